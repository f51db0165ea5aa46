/*
 * One entry of the stop-name file: the stop's id and its decoded name.
 */
package unnamed;

public final class StopName {
    public String name;
    public short index;
}
