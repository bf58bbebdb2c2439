/*
 * Axis-aligned rectangle with inclusive edges. set keeps left <= right and top <= bottom, and a
 * left of Integer.MIN_VALUE marks it empty.
 */
package unnamed;

public final class Rect{
    public int left, top, right, bottom;
    
    public Rect() {
        clear();
    }
    
    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }
    
    /**
     * Corners may come in any order: set(10, 5, 2, 8) gives left 2, right 10, top 5, bottom 8.
     */
    public final void set(int x1, int y1, int x2, int y2){
        if (x1 < x2){
            left = x1;
            right = x2;
        }else{
            left = x2;
            right = x1;
        }

        if (y1 < y2){
            top = y1;
            bottom = y2;
        }else{
            top = y2;
            bottom = y1;
        }
    }
    
    public final void clear() {
        left = right = top = bottom = Integer.MIN_VALUE;
    }
    
    /**
     * Only left is tested, so clear() must be used to empty it.
     */
    public final boolean isEmpty() {
        return left == Integer.MIN_VALUE;
    }
    
    /**
     * Empty rectangles never intersect; edges are inclusive, so rectangles that merely touch count
     * as intersecting.
     */
    public final boolean intersects(Rect r) {
        if (isEmpty() || r.isEmpty())
            return false;

        if (left > r.right || r.left > right)
            return false;
        if (top > r.bottom || r.top > bottom)
            return false;
        return true;
    }
    
    public final boolean contains(int x, int y) {
        return (left <= x)&&(x <= right) && (top <= y)&&(y <= bottom);
    }
    
    /**
     * Returns bottom - top, so a one-row rect has height 0 even though contains accepts points on
     * that row.
     */
    public final int height() {
        return (bottom - top);
    }
}
