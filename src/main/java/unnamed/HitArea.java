package unnamed;

/** A screen rectangle that a tap can hit. */
public final class HitArea {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Edges are inclusive: Screen.pointerPressed accepts a tap exactly on any edge.
     */
    public HitArea(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
