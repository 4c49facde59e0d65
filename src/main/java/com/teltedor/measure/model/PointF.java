/*
 * Extends the Android float point so it can be serialized, copied with NaN coordinates replaced by
 * 0, and compared with a tolerance of 0.1 on each axis; copyPoints builds a list of separate
 * copies.
 */
package com.teltedor.measure.model;

import android.graphics.Point;

import java.io.Serializable;
import java.util.ArrayList;

public class PointF extends android.graphics.PointF implements Serializable {

    public PointF() {
    }

    public PointF(float x, float y) {
        super(x, y);
    }

    public PointF(Point p) {
        super(p);
    }

    /**
     * Copies ref, treating NaN coordinates as 0; the 0 is also written back into ref itself. A
     * null ref gives (0, 0).
     */
    public PointF(PointF ref) {
        if (ref != null) {
            if (Float.isNaN(ref.x)) {
                ref.x = 0;
            }
            if (Float.isNaN(ref.y)) {
                ref.y = 0;
            }

            this.x = ref.x;
            this.y = ref.y;
        } else {
            this.x = 0;
            this.y = 0;
        }
    }

    /**
     * Points are equal only when both are this exact class and each coordinate differs by less
     * than 0.1: (1.0, 2.0) equals (1.05, 2.0) but not (1.2, 2.0).
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PointF other = (PointF) obj;
        if (Math.abs(other.x - this.x) >= 0.1)
            return false;
        if (Math.abs(other.y - this.y) >= 0.1)
            return false;
        return true;
    }

    /**
     * A null list gives an empty list; each element is copied with the NaN-to-0 rule of the copy
     * constructor.
     */
    public static ArrayList<PointF> copyPoints(ArrayList<PointF> points) {
        ArrayList<PointF> newPoints = new ArrayList<PointF>();
        if (points == null) {
            return newPoints;
        }
        for (PointF point : points) {
            newPoints.add(new PointF(point));
        }
        return newPoints;
    }

}
