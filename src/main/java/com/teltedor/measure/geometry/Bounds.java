/*
 * Holds an axis-aligned rectangle as left, top, right and bottom edges, normalised at construction
 * so that left never exceeds right and top never exceeds bottom; overlaps compares another
 * rectangle against this one's left and top edges.
 */
package com.teltedor.measure.geometry;

public class Bounds {

    private float left;
    private float top;
    private float right;
    private float bottom;

    /**
     * Corners may come in any order: Bounds(5, 1, 2, 3) swaps the x values to give left 2 and
     * right 5, and keeps top 1 and bottom 3.
     */
    public Bounds(float x1, float y1, float x2, float y2) {
        if (x1 > x2) {
            float temp = x1;
            x1 = x2;
            x2 = temp;
        }
        if (y1 > y2) {
            float temp = y1;
            y1 = y2;
            y2 = temp;
        }
        left = x1;
        top = y1;
        right = x2;
        bottom = y2;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public boolean overlaps(Bounds bounds) {
        // 点集合没有交错
        return bounds.getLeft() > getLeft() && bounds.getRight() > getLeft()
                || bounds.getLeft() < getLeft() && bounds.getRight() < getLeft()
                || bounds.getTop() > getTop() && bounds.getBottom() > getTop()
                || bounds.getTop() < getTop() && bounds.getBottom() < getTop();
    }
}
