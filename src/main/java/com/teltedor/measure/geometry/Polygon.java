/*
 * Holds an ordered vertex list that callers edit directly through the public points field, and
 * derives values from it on each call. indexOfPoint finds vertices by PointF.equals and supports
 * containsAll; signedArea applies the shoelace formula, and centroid fans triangles from the first
 * vertex, weighting each by triangleSignedArea.
 */
package com.teltedor.measure.geometry;

import com.teltedor.measure.model.PointF;

import java.util.ArrayList;

public class Polygon {

    public ArrayList<PointF> points;

    public Polygon() {
        points = new ArrayList<>();
    }


    /**
     * 往开头or结尾添加点
     */
    public void addPoint(PointF p, boolean isStart) {
        if (isStart) {
            points.add(0, p);
        } else {
            points.add(p);
        }
    }

    /**
     * 返回给定坐标点的角标， -1表示不存在
     */
    public int indexOfPoint(PointF pointWithCoordinates) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).equals(pointWithCoordinates)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 多边形带符号面积，正负由顶点顺序决定
     * 顶点少于3个时返回0
     */
    public float signedArea() {
        // Fewer than three vertices enclose no area.
        if (this.points.size() < 3) {
            return 0;
        }

        float area = 0;
        int j = this.points.size();
        for (int i = 0; i < j; i++) {
            PointF contourPoint = this.points.get(i);
            PointF contourPointNext = this.points.get((i + 1) % j);
            // Shoelace terms; example: (0,0),(1,0),(1,1),(0,1) gives 0+1+1+0=2, halved to 1, and
            // the reverse order gives −1.
            area += contourPoint.x * contourPointNext.y - contourPointNext.x * contourPoint.y;
        }

        area *= 0.5f;
        return area;
    }

    /**
     * 是否包含给定多边形的所有点
     */
    public boolean containsAll(Polygon polygon) {
        // Order, count and duplicates are not compared, and an empty argument returns true.
        for (int i = 0; i < polygon.points.size(); i++) {
            int index = indexOfPoint(polygon.points.get(i));
            if (index == -1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 多边形重心, 顶点不足3个时返回null
     */
    public PointF centroid() {
        if (points.size() > 2) {
            PointF p1 = points.get(0);
            PointF p2 = points.get(1);

            float area = 0;
            float x = 0;
            float y = 0;

            // Each fan triangle (first, previous, current) adds its vertex sum weighted by signed
            // area, so non-convex shapes still balance; dividing by 3 turns vertex sums into
            // triangle centroids.
            for (int i = 2; i < points.size(); i++) {
                PointF p3 = points.get(i);

                float contourArea = triangleSignedArea(p1, p2, p3);
                area += contourArea;

                x += (p1.x + p2.x + p3.x) * contourArea;
                y += (p1.y + p2.y + p3.y) * contourArea;

                p2 = p3;
            }

            PointF centroid = new PointF();
            // Collinear vertices give a total area of 0, and the float division then yields NaN or
            // infinite coordinates.
            centroid.x = (float) ((x / area) / 3.0);
            centroid.y = (float) ((y / area) / 3.0);

            return centroid;
        }

        return null;
    }

    public float triangleSignedArea(PointF p1, PointF p2, PointF p3) {
        return (p1.x * p2.y + p2.x * p3.y + p3.x * p1.y - p2.x * p1.y - p3.x * p2.y - p1.x * p3.y) / 2f;
    }
}
