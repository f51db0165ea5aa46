/*
 * Holds a text and its width, tied to the ListSource given at construction.
 */
package unnamed;

public final class LabelCell {
    public ListSource source;
    public String text;
    public short width;

    public LabelCell(ListSource source) {
        this.source = source;
    }
}
