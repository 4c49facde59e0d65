/*
 * Static helpers for 2D geometry on float coordinates: distances, tolerance-based comparisons,
 * point-on-segment tests, line and segment intersection, projections, point-in-polygon tests,
 * offset segments and mapping points through an Android Matrix. Most predicates use fixed absolute
 * tolerances (0.1 for isNearlyEqual, 1 for isOnSegment, 0.01 for isOnSegmentPrecise), so their
 * behaviour depends on coordinate scale. Intersection results carry sentinel points:
 * lineIntersection returns (0,0) for no crossing and (-1,-1) for coinciding lines, and
 * segmentIntersectionPoint, findIntersection and segmentsIntersectWithin branch on those values,
 * so a crossing exactly at the origin reads the same as no crossing.
 */
package com.teltedor.measure.geometry;

import android.graphics.Matrix;

import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.PointF;

import java.util.ArrayList;

public class GeometryUtils {

    /**
     * 判断线段pq包含点r,误差不超过1
     */
    public static boolean isOnSegment(PointF p, PointF q, PointF r) {
        // By the triangle inequality, the two distances through r add up to the segment length
        // only when r lies on pq; the slack of 1 accepts points slightly off. Example: p=(0,0),
        // q=(10,0), r=(5,0) gives 5+5-10=0, true; r=(5,3) gives 5.83+5.83-10=1.66, false.
        return Math.abs(distance(p, r) + distance(r, q) - distance(p, q)) <= 1;
    }

    public static boolean isOnSegmentPrecise(PointF p, PointF q, PointF r) {
        // Same distance-sum test with a slack of 0.01, used by isPointOnPolygonEdge.
        return Math.abs(distance(p, r) + distance(r, q) - distance(p, q)) <= 0.01;
    }

    /**
     * 判断线段中间包含点(不含端点)
     */
    public static boolean isStrictlyOnSegment(PointF p, PointF q, PointF r) {
        // Endpoint exclusion uses PointF.equals, while the containment test allows a slack of 1,
        // so a point close to but not equal to an endpoint still counts as strictly inside.
        boolean onSegment = isOnSegment(p, q, r);
        if (onSegment) {
            return !r.equals(p) && !r.equals(q);
        }
        return false;
    }

    /**
     * 两点间距离
     */
    public static float distance(PointF p, PointF q) {
        return (float) Math.sqrt((q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y));
    }

    /**
     * 两个角点间距离
     */
    public static float distance(CornerModel p, CornerModel q) {
        return (float) Math.sqrt((q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y));
    }

    /**
     * 判断两数是否近似相等(误差小于0.1)
     */
    public static boolean isNearlyEqual(float a, float b) {
        // Strict and absolute: a difference of exactly 0.1 is not equal, and no scaling by
        // magnitude is applied.
        return Math.abs(a - b) < 0.1;
    }

    public static boolean isNearlyEqualWithin(float a, float b, float d) {
        // With d at or below zero this is false even for identical values.
        return Math.abs(a - b) < d;
    }

    public static boolean isNearlyEqualPrecise(float a, float b) {
        return Math.abs(a - b) < 1e-05;
    }

    /**
     * 是否三点共线
     */
    public static boolean isCollinear(PointF p, PointF q, PointF r) {
        float ax = p.x;
        float ay = p.y;
        float bx = q.x;
        float by = q.y;
        float cx = r.x;
        float cy = r.y;
        // When p and q share an x within 0.1, the line is vertical and the slope form would divide
        // by nearly zero, so r is collinear only if its x matches as well.
        if (isNearlyEqual(ax, bx)) {
            if (isNearlyEqual(ax, cx)) {
                return true;
            } else {
                return false;
            }
        } else {
            // Cross-multiplied slopes, so no division is needed; the 0.1 tolerance applies to the
            // products and tightens relative to longer segments. Example: p=(0,0), q=(2,2),
            // r=(5,5) gives 5*2 and 2*5, true.
            if (isNearlyEqual((cy - ay) * (bx - ax), (by - ay) * (cx - ax))) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 从起点o看, p与q是否在同一方向(向量op与oq夹角小于90度)
     */
    public static boolean isSameDirection(PointF o, PointF p, PointF q) {
        // Positive dot product of op and oq; a right angle, or o coinciding with p or q, gives
        // false.
        return (p.x - o.x) * (q.x - o.x) + (p.y - o.y) * (q.y - o.y) > 0;
    }

    /**
     * 直线ab和cd的交点
     * (0,0)为交点不存在
     * (-1,-1)为两线段重合
     */
    public static PointF lineIntersection(PointF a, PointF b, PointF c, PointF d) {
        float p0_x = a.x;
        float p0_y = a.y;
        float p1_x = b.x;
        float p1_y = b.y;
        float p2_x = c.x;
        float p2_y = c.y;
        float p3_x = d.x;
        float p3_y = d.y;

        // 两线段重合
        if (segmentsOverlapCollinear(a, b, c, d)) {
            return new PointF(-1, -1);
        }

        // 两条线都是水平线
        if (isNearlyEqual(p0_y, p1_y) && isNearlyEqual(p2_y, p3_y)) {
            return new PointF(0, 0);
        }

        // 两条线都是垂直线
        if (isNearlyEqual(p0_x, p1_x) && isNearlyEqual(p2_x, p3_x)) {
            return new PointF(0, 0);
        }

        // 两条平行线
        if (!isNearlyEqual(p2_y, p3_y) && !isNearlyEqual(p2_x, p3_x)
                && isNearlyEqual((p1_x - p0_x) * (p3_y - p2_y), (p1_y - p0_y) * (p3_x - p2_x))) {
            return new PointF(0, 0);
        }

        float mx = 0, my = 0;
        boolean ab_vertical = isNearlyEqual(p0_x, p1_x);
        boolean dc_vertical = isNearlyEqual(p2_x, p3_x);

        // For a vertical ab, x is fixed at a.x and y is read off cd's slope form; cd cannot also
        // be vertical because that case returned earlier.
        if (ab_vertical) {
            my = (p2_y - p3_y) / (p2_x - p3_x) * (p0_x - p2_x) + p2_y;
            mx = p0_x;
        } else if (dc_vertical) {
            my = (p0_y - p1_y) / (p0_x - p1_x) * (p2_x - p0_x) + p0_y;
            mx = p2_x;
        } else {
            // Solves kab(x-a.x)+a.y = kcd(x-c.x)+c.y for x. Example: a=(0,0), b=(2,2), c=(0,2),
            // d=(2,0) gives kab=1, kcd=-1, mx=(0-0+2-0)/2=1, my=1, so (1,1).
            float kab = (p0_y - p1_y) / (p0_x - p1_x);
            float kcd = (p2_y - p3_y) / (p2_x - p3_x);
            mx = (kab * p0_x - p2_x * kcd + p2_y - p0_y) / (kab - kcd);
            my = p0_y + (mx - p0_x) * kab;
        }

        return new PointF(mx, my);
    }

    /**
     * 判断线段ab和cd是否平行
     * (重合、同为水平线或同为垂直线也算平行)
     */
    public static boolean areParallel(PointF p1, PointF p2, PointF p3, PointF p4) {
        // Same early checks as lineIntersection, returning true where that method returns a
        // sentinel.
        float p0_x = p1.x;
        float p0_y = p1.y;
        float p1_x = p2.x;
        float p1_y = p2.y;
        float p2_x = p3.x;
        float p2_y = p3.y;
        float p3_x = p4.x;
        float p3_y = p4.y;

        // 两线段重合
        if (segmentsOverlapCollinear(p1, p2, p3, p4)) {
            return true;
        }

        // 两条线都是水平线
        if (isNearlyEqual(p0_y, p1_y) && isNearlyEqual(p2_y, p3_y)) {
            return true;
        }

        // 两条线都是垂直线
        if (isNearlyEqual(p0_x, p1_x) && isNearlyEqual(p2_x, p3_x)) {
            return true;
        }

        // 两条平行线
        return !isNearlyEqual(p2_y, p3_y) && !isNearlyEqual(p2_x, p3_x)
                && isNearlyEqual((p1_x - p0_x) * (p3_y - p2_y), (p1_y - p0_y) * (p3_x - p2_x));
    }

    public static PointF lineIntersection(LineSegment ab, LineSegment cd) {
        return lineIntersection(ab.start, ab.end, cd.start, cd.end);
    }

    /**
     * 重合并且存在公共部分
     * 也包含一条线是另一条线的一部分
     */
    public static boolean segmentsOverlapCollinear(PointF ab_start, PointF ab_end, PointF cd_start, PointF cd_end) {

        // Only tests that both segments lie on the same infinite line; their extents are not
        // compared, so (0,0)-(1,0) and (5,0)-(6,0) return true. Callers such as
        // segmentIntersectionPoint test endpoints afterwards.
        float p0_x = ab_start.x;
        float p0_y = ab_start.y;
        float p1_x = ab_end.x;
        float p1_y = ab_end.y;
        float p2_x = cd_start.x;
        float p2_y = cd_start.y;
        float p3_x = cd_end.x;
        float p3_y = cd_end.y;

        // Two horizontal lines coincide exactly when their heights match.
        if (isNearlyEqual(p0_y, p1_y) && isNearlyEqual(p2_y, p3_y)) {
            if (isNearlyEqual(p0_y, p2_y)) {
                return true;
            } else {
                return false;
            }
        }

        if (isNearlyEqual(p0_x, p1_x) && isNearlyEqual(p2_x, p3_x)) {
            if (isNearlyEqual(p0_x, p2_x)) {
                return true;
            } else {
                return false;
            }
        }

        //平行
        if (!isNearlyEqual(p2_y, p3_y) && !isNearlyEqual(p2_x, p3_x)
                && isNearlyEqual((p1_x - p0_x) * (p3_y - p2_y), (p1_y - p0_y) * (p3_x - p2_x))) {
            // 是否同一直线上
            if (isCollinear(ab_start, cd_start, cd_end)) {
                return true;
            }
        }

        return false;

    }

    public static boolean segmentsOverlapCollinear(LineSegment ab, LineSegment cd) {
        return segmentsOverlapCollinear(ab.start, ab.end, cd.start, cd.end);
    }

    /**
     * 线段cd的两个端点是否都在线段ab上
     */
    public static boolean areBothOnSegment(PointF ab_start, PointF ab_end, PointF cd_start, PointF cd_end) {
        // Both ends of cd within isOnSegment's slack of ab means cd lies inside ab.
        return (isOnSegment(ab_start, ab_end, cd_start) && isOnSegment(ab_start, ab_end, cd_end));
    }

    public static boolean areBothOnSegment(LineSegment ab, LineSegment cd) {
        return areBothOnSegment(ab.start, ab.end, cd.start, cd.end);
    }

    /**
     * 求点到线段的距离
     */
    public static float distanceToSegment(PointF point, PointF start, PointF end) {
        // The dot product of ap with ab locates the foot of the perpendicular: at or below 0 it
        // falls before start, at or above |ab|² past end, and in between at t = dot/|ab|².
        // Example: segment (0,0)-(10,0), point (15,3): dot 150 ≥ 100, so the distance to (10,0) is
        // 5.83; point (4,3): t=0.4, foot (4,0), distance 3.
        float p_x = point.x;
        float p_y = point.y;
        float a_x = start.x;
        float a_y = start.y;
        float b_x = end.x;
        float b_y = end.y;

        float vec_x = b_x - a_x;
        float vec_y = b_y - a_y;
        double dotProduct = (p_x - a_x) * vec_x + (p_y - a_y) * vec_y;
        // A zero-length segment gives a dot product of 0 and returns here, before any division by
        // the zero length.
        if (dotProduct <= 0) {
            return (float) Math.sqrt((p_x - a_x) * (p_x - a_x) + (p_y - a_y) * (p_y - a_y));
        }
        double l2 = vec_x * vec_x + vec_y * vec_y;
        if (dotProduct >= l2) {
            return (float) Math.sqrt((p_x - b_x) * (p_x - b_x) + (p_y - b_y) * (p_y - b_y));
        }
        double t = dotProduct / l2;
        double dx = p_x - (a_x + vec_x * t);
        double dy = p_y - (a_y + vec_y * t);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 求点到线段的垂直距离
     * 垂足不在线段内时返回-1
     */
    public static float perpendicularDistance(PointF point, PointF start, PointF end) {
        // Same projection as distanceToSegment, but a foot outside the open segment, exactly on an
        // endpoint, or on a zero-length segment returns -1 instead of an endpoint distance.
        float p_x = point.x;
        float p_y = point.y;
        float a_x = start.x;
        float a_y = start.y;
        float b_x = end.x;
        float b_y = end.y;

        float vec_x = b_x - a_x;
        float vec_y = b_y - a_y;
        double dotProduct = (p_x - a_x) * vec_x + (p_y - a_y) * vec_y;
        if (dotProduct <= 0) {
            return -1;
        }
        double l2 = vec_x * vec_x + vec_y * vec_y;
        if (dotProduct >= l2) {
            return -1;
        }
        double t = dotProduct / l2;
        double dx = p_x - (a_x + vec_x * t);
        double dy = p_y - (a_y + vec_y * t);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 点到直线的距离
     */
    public static float distanceToLine(PointF point, PointF start, PointF end) {
        // Unclamped projection onto the infinite line; when start equals end, l2 is 0 and t
        // becomes 0/0, so the result is NaN.
        float p_x = point.x;
        float p_y = point.y;
        float a_x = start.x;
        float a_y = start.y;
        float b_x = end.x;
        float b_y = end.y;

        float vec_x = b_x - a_x;
        float vec_y = b_y - a_y;
        double dotProduct = (p_x - a_x) * vec_x + (p_y - a_y) * vec_y;
        double l2 = vec_x * vec_x + vec_y * vec_y;

        double t = dotProduct / l2;
        double dx = p_x - (a_x + vec_x * t);
        double dy = p_y - (a_y + vec_y * t);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 点spot在直线ab上的垂足
     */
    public static PointF projectOntoLine(PointF spot, PointF a, PointF b) {
        // The foot is a + t·(b−a) with t unbounded, so it can lie beyond either end; equal a and b
        // give NaN coordinates.
        float a_x = a.x;
        float a_y = a.y;
        float b_x = b.x;
        float b_y = b.y;
        float p_x = spot.x;
        float p_y = spot.y;

        float vec_x = b_x - a_x;
        float vec_y = b_y - a_y;
        double dotProduct = (p_x - a_x) * vec_x + (p_y - a_y) * vec_y;
        double l2 = vec_x * vec_x + vec_y * vec_y;
        double t = dotProduct / l2;

        return new PointF((float) (a_x + vec_x * t), (float) (a_y + vec_y * t));
    }

    /**
     * 点到线上的垂直交点
     */
    public static PointF projectOntoLine(PointF spot, LineSegment line) {
        return projectOntoLine(spot, line.start, line.end);
    }

    /**
     * 点在线段ab上的垂足, 垂足不在线段上时返回(0,0)
     */
    public static PointF projectOntoSegment(PointF spot, PointF a, PointF b) {
        // The same (0,0) object is both the "foot outside the segment" result and, filled in
        // below, the returned foot.
        PointF crossingPoint = new PointF(0, 0);

        float p_x = spot.x;
        float p_y = spot.y;
        float a_x = a.x;
        float a_y = a.y;
        float b_x = b.x;
        float b_y = b.y;

        float vec_x = b_x - a_x;
        float vec_y = b_y - a_y;
        float dotProduct = (p_x - a_x) * vec_x + (p_y - a_y) * vec_y;
        // Strict comparison, so a foot exactly at a proceeds to the checks below.
        if (dotProduct < 0) {
            return crossingPoint;
        }

        double l2 = vec_x * vec_x + vec_y * vec_y;
        if (dotProduct > l2) {
            return crossingPoint;
        }

        // The first check is −dot ≈ 0, so a is returned only when dot and the squared length are
        // both near zero (a near-zero-length segment, which also avoids dividing by zero); the
        // second is l2 − dot ≈ 0, which returns b. The caller's own a or b object is returned.
        if (isNearlyEqual(dotProduct, (float) l2)) {
            if (isNearlyEqual((a_x - p_x) * vec_x + (a_y - p_y) * vec_y, 0)) {
                return a;
            } else if (isNearlyEqual(vec_x * (b_x - p_x) + vec_y * (b_y - p_y), 0)) {
                return b;
            }
            return crossingPoint;
        }

        // Example: a=(0,0), b=(10,0), spot (4,3): dot 40, l2 100, t=0.4, foot (4,0).
        double t = dotProduct / l2;
        crossingPoint.x = (float) (a_x + vec_x * t);
        crossingPoint.y = (float) (a_y + vec_y * t);
        return crossingPoint;
    }

    /*
     * 线段ab上距离点最近的点
     * 垂足不在线段上时取较近的端点
     */
    public static PointF closestPointOnSegment(PointF dimensionPoint, PointF a, PointF b) {
        // A (0,0) result from projectOntoSegment is taken to mean the foot lies off the segment.
        PointF center = projectOntoSegment(dimensionPoint, a, b);
        if (!center.equals(new PointF(0, 0))) {
            return center;
        }

        float maxDistanceA = distance(dimensionPoint, a);
        float maxDistanceB = distance(dimensionPoint, b);

        // Ties go to a.
        if (maxDistanceA > maxDistanceB) {
            return b;
        } else {
            return a;
        }
    }

    /**
     * 求线段的交点
     */
    public static PointF segmentIntersectionPoint(PointF a, PointF b, PointF c, PointF d) {
        // Intersects the infinite lines first, then keeps the point only if it lies on both
        // segments within isOnSegment's slack of 1.
        PointF p = lineIntersection(a, b, c, d);
        if (p.equals(new PointF(0, 0))) {
            return p;
        }

        // 两线段重合
        if (p.equals(new PointF(-1, -1))) {
            // The lines coincide; (-1,-1) means the segments touch or overlap, shown by some
            // endpoint of one lying on the other, otherwise they are disjoint pieces of one line.
            if (isOnSegment(a, b, c) || isOnSegment(a, b, d)
                    || isOnSegment(c, d, a) || isOnSegment(c, d, b)) {
                return p;
            } else {
                return new PointF(0, 0);
            }
        } else {
            // Example: a=(0,0), b=(0.5,0.5), c=(0,2), d=(2,0): the lines cross at (1,1), but
            // 1.414+0.707−0.707 = 1.414 > 1, so (0,0) is returned.
            if (!(isOnSegment(a, b, p) && isOnSegment(c, d, p))) {
                return new PointF(0, 0);
            }

            return p;
        }
    }


    /**
     * Like segmentIntersectionPoint, but for collinear segments that share only an end it returns
     * that endpoint rather than (-1,-1).
     */
    public static PointF findIntersection(PointF a, PointF b, PointF c, PointF d) {
        PointF p = lineIntersection(a, b, c, d);
        if (p.equals(new PointF(0, 0))) {
            return p;
        }

        // 两线段重合
        if (p.equals(new PointF(-1, -1))) {
            if (isOnSegment(a, b, c) || isOnSegment(a, b, d)
                    || isOnSegment(c, d, a) || isOnSegment(c, d, b)) {
                // One segment containing both ends of the other is a real overlap and keeps
                // (-1,-1).
                if (areBothOnSegment(a, b, c, d) || areBothOnSegment(c, d, a, b)) {
                    return p;
                } else {
                    // Example: a=(0,0), b=(5,0), c=(5,0), d=(9,0): neither contains the other, and
                    // c equals b, so (5,0) is returned. Partial overlaps without a shared end stay
                    // (-1,-1).
                    if (c.equals(a) || c.equals(b)) {
                        return c;
                    } else if (d.equals(a) || d.equals(b)) {
                        return d;
                    } else {
                        return p;
                    }
                }
            } else {
                return new PointF(0, 0);
            }
        } else {
            if (!(isOnSegment(a, b, p) && isOnSegment(c, d, p))) {
                return new PointF(0, 0);
            }

            return p;
        }
    }

    /**
     * 判断线段ab和cd是否相交(交点在两线段上的误差不超过tolerance)
     */
    public static boolean segmentsIntersectWithin(PointF a, PointF b, PointF c, PointF d, float tolerance) {
        // Same decisions as segmentIntersectionPoint, but as a boolean with the caller's slack
        // instead of 1.
        PointF p = lineIntersection(a, b, c, d);
        if (p.equals(new PointF(0, 0))) {
            return false;
        }

        // 两线段重合
        if (p.equals(new PointF(-1, -1))) {
            return isOnSegmentWithin(a, b, c, tolerance) || isOnSegmentWithin(a, b, d, tolerance)
                    || isOnSegmentWithin(c, d, a, tolerance) || isOnSegmentWithin(c, d, b, tolerance);
        }
        return isOnSegmentWithin(a, b, p, tolerance) && isOnSegmentWithin(c, d, p, tolerance);
    }

    private static boolean isOnSegmentWithin(PointF p, PointF q, PointF r, float tolerance) {
        return Math.abs(distance(p, r) + distance(r, q) - distance(p, q)) <= tolerance;
    }

    public static PointF segmentIntersectionPoint(LineSegment self, LineSegment other) {
        return segmentIntersectionPoint(self.start, self.end, other.start, other.end);
    }

    /**
     * 判断两点是否相同（容差0.1）
     */
    public static boolean isNearlyEqualPoint(PointF a, PointF b) {
        return isWithinTolerance(a, b, 0.1f);
    }

    public static boolean isWithinTolerance(PointF p1, PointF p2, float tolerance) {
        if (tolerance < 0) {
            tolerance = 0;
        }
        // Per-axis box, inclusive: (0,0) and (0.1,0.1) match at tolerance 0.1 although they are
        // 0.141 apart.
        if (Math.abs(p1.x - p2.x) <= tolerance
                && Math.abs(p1.y - p2.y) <= tolerance) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点p是否在poly多边形内
     */
    public static boolean isPointInPolygon(ArrayList<PointF> poly, PointF p) {
        // Ray casting: counts edges crossed by a horizontal ray running right from p; an odd count
        // means inside. The modulo closes the polygon, and an empty list returns false.
        int i, cnt = 0;
        int n = poly.size();
        for (i = 0; i < n; i++) {
            PointF p1 = poly.get(i);
            PointF p2 = poly.get((i + 1) % n);
            // Horizontal edges are skipped; they never cross the ray at one point and would divide
            // by zero below.
            if (p1.y == p2.y)
                continue;
            // The half-open range [min, max) counts a vertex shared by two edges only once when
            // the ray passes through it.
            if (p.y < Math.min(p1.y, p2.y))
                continue;
            if (p.y >= Math.max(p1.y, p2.y))
                continue;
            // Example: square (0,0),(10,0),(10,10),(0,10) with p=(5,5): edge (10,0)-(10,10) gives
            // tx=10 > 5 and counts, edge (0,10)-(0,0) gives tx=0 and does not, so the count is 1,
            // inside.
            float tx = (p.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            if (tx > p.x)
                cnt++;
        }
        return (cnt % 2 == 1);
    }

    /**
     * 点p是否在polygon中,
     * 所有元素的个数必须为偶数，且不为0
     */
    public static boolean isPointInPolygon(float[] polygon, PointF p) {
        // Coordinates are interleaved x0,y0,x1,y1,…; null, empty or odd-length input, or a null p,
        // returns false.
        if (polygon != null && polygon.length > 0 && polygon.length % 2 == 0 && p != null) {
            int i, cnt = 0;
            PointF p1 = new PointF();
            PointF p2 = new PointF();
            int n = polygon.length;
            for (i = 0; i < n; i += 2) {
                p1.set(polygon[i % n], polygon[(i + 1) % n]);
                // Wraps to the first vertex for the last edge: with 8 values and i=6, p2 reads
                // indices 0 and 1.
                p2.set(polygon[(i + 2) % n], polygon[(i + 3) % n]);
                if (p1.y == p2.y)
                    continue;
                if (p.y < Math.min(p1.y, p2.y))
                    continue;
                if (p.y >= Math.max(p1.y, p2.y))
                    continue;
                float tx = (p.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
                if (tx > p.x)
                    cnt++;
            }
            return (cnt % 2 == 1);
        }
        return false;
    }

    /**
     * 求线段p1p2一侧的平行线
     *
     * @param distance 平行线相距distance
     * @param leftOrRightOfSegment 0与非0分别向线段的两侧平移
     */
    public static LineSegment parallelSegment(float distance, PointF p1, PointF p2, int leftOrRightOfSegment) {
        // The unit direction is turned a quarter turn with rotatedBack or rotated depending on the
        // flag, scaled to distance and added to p1; pp2 adds the original vector to pp1, so length
        // and direction are kept.
        Vector2 vector = new Vector2(p2.x - p1.x, p2.y - p1.y);
        Vector2 perpendicular = vector.normalized();
        perpendicular = (leftOrRightOfSegment == 0? perpendicular.rotatedBack(90f) : perpendicular.rotated(90f));
        perpendicular = perpendicular.scaled(distance);
        PointF pp1, pp2;
        pp1 = new PointF(perpendicular.x + p1.x, perpendicular.y + p1.y);
        pp2 = new PointF(vector.x + pp1.x, vector.y + pp1.y);

        return new LineSegment(pp1, pp2);
    }

    /**
     * 判断点是不是在多边形的边上
     */
    public static boolean isPointOnPolygonEdge(PointF point, ArrayList<PointF> polygon) {
        // The modulo includes the closing edge from the last vertex to the first; an empty list
        // returns false.
        for (int i = 0; i < polygon.size(); i++) {
            if (isOnSegmentPrecise(polygon.get(i), polygon.get((i + 1) % polygon.size()), point)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断线段ab和cd是否平行
     * (重合、同为水平线或同为垂直线也算平行)
     *
     * @param tolerance 判断平行的容差
     */
    public static boolean areParallelWithin(PointF p1, PointF p2, PointF p3, PointF p4, float tolerance) {
        // The overlap check uses the fixed 0.1 of segmentsOverlapCollinear, while tolerance
        // applies both to the coordinate comparisons and to the cross-multiplied product, which is
        // in squared length units.
        float p0_x = p1.x;
        float p0_y = p1.y;
        float p1_x = p2.x;
        float p1_y = p2.y;
        float p2_x = p3.x;
        float p2_y = p3.y;
        float p3_x = p4.x;
        float p3_y = p4.y;

        // 两线段重合
        if (segmentsOverlapCollinear(p1, p2, p3, p4)) {
            return true;
        }

        // 两条线都是水平线
        if (isNearlyEqualWithin(p0_y, p1_y, tolerance) && isNearlyEqualWithin(p2_y, p3_y, tolerance)) {
            return true;
        }

        // 两条线都是垂直线
        if (isNearlyEqualWithin(p0_x, p1_x, tolerance) && isNearlyEqualWithin(p2_x, p3_x, tolerance)) {
            return true;
        }

        // 两条平行线
        return !isNearlyEqualWithin(p2_y, p3_y, tolerance) && !isNearlyEqualWithin(p2_x, p3_x, tolerance)
                && isNearlyEqualWithin((p1_x - p0_x) * (p3_y - p2_y), (p1_y - p0_y) * (p3_x - p2_x), tolerance);
    }

    /**
     * 判断两线线段是否重合, 有一条是另一条的部分也算重合
     *
     * @param line0_start 线0的起点坐标
     * @param line0_end   线0的终点坐标
     * @param line1_start 线1的起点坐标
     * @param line1_end   线1的终点坐标
     * @return boolean 是否重合
     */
    public static boolean segmentsOverlap(PointF line0_start, PointF line0_end,
                                          PointF line1_start, PointF line1_end) {
        // Only extents along one axis are compared (y when line0 is vertical, x otherwise); the
        // segments are not checked to share a line, so (0,0)-(10,0) and (5,100)-(15,100) return
        // true.
        if (line0_start == null || line0_end == null || line1_start == null || line1_end == null) {
            return false;
        }

        // 线段0是否为纵向线段
        if (isNearlyEqual(line0_start.x, line0_end.x)) {
            float line0_min_y = line0_start.y < line0_end.y ? line0_start.y : line0_end.y;
            float line0_max_y = line0_start.y < line0_end.y ? line0_end.y : line0_start.y;

            // 判断两条线段在y轴上的投影是否相交
            // 线段1的起点或终点在线段0的y轴投影区间内
            if ((line1_start.y > line0_min_y && line1_start.y < line0_max_y)
                    || (line1_end.y > line0_min_y && line1_end.y < line0_max_y)) {
                return true;
            }

            float line1_min_y = line1_start.y < line1_end.y ? line1_start.y : line1_end.y;
            float line1_max_y = line1_start.y < line1_end.y ? line1_end.y : line1_start.y;

            // 线段0的起点或终点在线段1的y轴投影区间内
            if ((line0_start.y > line1_min_y && line0_start.y < line1_max_y)
                    || (line0_end.y > line1_min_y && line0_end.y < line1_max_y)) {
                return true;
            }

            // 最特殊的情况，两条线段的2端点完全相等
            if ((isNearlyEqual(line0_start.y, line1_start.y) && isNearlyEqual(line0_end.y, line1_end.y))
                    || (isNearlyEqual(line0_start.y, line1_end.y) && isNearlyEqual(line0_end.y, line1_start.y))) {
                return true;
            }

        } else {
            // 横向线段或斜线段
            float line0_min_x = line0_start.x < line0_end.x ? line0_start.x : line0_end.x;
            float line0_max_x = line0_start.x < line0_end.x ? line0_end.x : line0_start.x;

            // 判断两条线段在X轴上的投影是否相交
            // 线段1的起点或终点在线段0的x轴投影区间内
            if ((line1_start.x > line0_min_x && line1_start.x < line0_max_x)
                    || (line1_end.x > line0_min_x && line1_end.x < line0_max_x)) {
                return true;
            }

            float line1_min_x = line1_start.x < line1_end.x ? line1_start.x : line1_end.x;
            float line1_max_x = line1_start.x < line1_end.x ? line1_end.x : line1_start.x;

            // 线段0的起点或终点在线段1的x轴投影区间内
            if ((line0_start.x > line1_min_x && line0_start.x < line1_max_x)
                    || (line0_end.x > line1_min_x && line0_end.x < line1_max_x)) {
                return true;
            }

            // 最特殊的情况，两条线段的2端点完全相等
            if ((isNearlyEqual(line0_start.x, line1_start.x) && isNearlyEqual(line0_end.x, line1_end.x))
                    || (isNearlyEqual(line0_start.x, line1_end.x) && isNearlyEqual(line0_end.x, line1_start.x))) {
                return true;
            }
        }

        return false;

    }

    /**
     * 求中点
     */
    public static PointF midpoint(float x1, float y1, float x2, float y2) {
        return new PointF((x1 + x2) / 2, (y1 + y2) / 2);
    }

    /*
    两点间距离
     */
    public static float distanceBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * 经过矩阵matrix映射返回映射的points点,
     * 结果数组中依次为各点的x、y坐标
     */
    public static float[] mapPointsToArray(Matrix matrix, ArrayList<PointF> points) {
        // Points are packed as interleaved x,y, mapped in place by Matrix.mapPoints and returned;
        // the list itself is not changed. Null or empty input returns null.
        if (matrix != null && points != null && points.size() >= 1) {
            float[] bounds = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                bounds[i * 2] = points.get(i).x;
                bounds[i * 2 + 1] = points.get(i).y;
            }
            matrix.mapPoints(bounds);
            return bounds;
        }
        return null;
    }

    /**
     * 经过矩阵matrix映射points点,
     * 映射结果替换points中原有的点
     */
    public static void transformPointsInPlace(Matrix matrix, ArrayList<PointF> points) {
        if (matrix != null && points != null && points.size() >= 1) {
            float[] bounds = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                bounds[i * 2] = points.get(i).x;
                bounds[i * 2 + 1] = points.get(i).y;
            }
            matrix.mapPoints(bounds);
            // The list is refilled with new PointF objects, so references to the old elements keep
            // the old coordinates.
            points.clear();
            for (int i = 0; i < bounds.length; i += 2) {
                points.add(new PointF(bounds[i], bounds[i + 1]));
            }
        }
    }

    /**
     * 经过矩阵matrix映射points点,
     * 映射结果放入outPoints
     */
    public static void transformPointsTo(Matrix matrix, ArrayList<PointF> points, ArrayList<PointF> outPoints) {
        // Coordinates are copied into the array before outPoints is cleared, so passing the same
        // list as points and outPoints still works; with null or empty input outPoints is left as
        // it was.
        if (matrix != null && points != null && outPoints != null && points.size() >= 1) {
            float[] bounds = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                bounds[i * 2] = points.get(i).x;
                bounds[i * 2 + 1] = points.get(i).y;
            }
            matrix.mapPoints(bounds);
            outPoints.clear();
            for (int i = 0; i < bounds.length; i += 2) {
                outPoints.add(new PointF(bounds[i], bounds[i + 1]));
            }
        }
    }

    /**
     * point 乘上 矩阵
     */
    public static void transformPoint(PointF point, Matrix matrix) {
        if (matrix != null && point != null) {
            float[] bounds = new float[2];
            bounds[0] = point.x;
            bounds[1] = point.y;
            matrix.mapPoints(bounds);
            // Mutates the given point instead of returning a new one.
            point.set(bounds[0], bounds[1]);
        }
    }

    /**
     * 判断线段P1P2是否接近水平或垂直
     */
    public static boolean isNearlyAxisAligned(PointF p1, PointF p2) {
        // A missing endpoint counts as axis-aligned.
        if (p1 == null || p2 == null) {
            return true;
        }

        float abs_y = Math.abs(p1.y - p2.y);
        float abs_x = Math.abs(p1.x - p2.x);

        // An exact zero difference returns here, which also avoids 0/0 when the points coincide.
        if (abs_x == 0 || abs_y == 0) {
            return true;
        }

        // Smaller over larger difference is the tangent of the angle to the nearest axis, within
        // (0,1]. Example: dx=100, dy=4 gives 0.04, true; dy=6 gives 0.06, false.
        float tangent = abs_x > abs_y ? abs_y / abs_x : abs_x / abs_y;

        if (tangent < 0.0524f) {// 约为tan3度
            return true;
        } else {
            return false;
        }
    }

    public static float scaleUp(float x) {
        return x * 10.0F;
    }

    public static float scaleDown(float x) {
        return x / 10.0F;
    }

    public float max(float a, float b) {
        return a > b ? a : b;
    }

    public float min(float a, float b) {
        return a < b ? a : b;
    }
}
