/*
 * Holds a row's text and its line count and flags, tied to the ListSource given at construction.
 */
package unnamed;

public final class ItemCell {
    public ListSource source;
    public String text;
    public short lineCount;
    public short recordId;
    public boolean continuation;
    public boolean selectable;
    public boolean wrapped;

    public ItemCell(ListSource source) {
        this.source = source;
    }
}
