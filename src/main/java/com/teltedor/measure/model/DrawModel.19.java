package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 组成户型图的数据结构
 */
public class DrawModel implements Serializable {
    /**
     * The static Context is not part of the serialized state. It is read once, when the class is
     * loaded.
     */
    private static Context mContext = FWApplication.getContext();
    /**
     * Corners are matched to walls by name. The coordinates used come from each wall's startCorner
     * and endCorner.
     */
    private ArrayList<CornerModel> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<RoomModel> rooms;
    private ArrayList<OpeningModel> openings;

    /**
     * 计算每面墙体的四个角点
     */
    private void calculateWallCorner() {
        // All four points are reset first so that a corner with no usable intersection leaves
        // (0,0), not a value from an earlier run. A corner with no walls attached touches nothing.
        for (int w = 0; w < walls.size(); w++) {
            WallModel wall = walls.get(w);
            wall.bottomLeftPoint = new PointF(0, 0);
            wall.bottomRightPoint = new PointF(0, 0);
            wall.topLeftPoint = new PointF(0, 0);
            wall.topRightPoint = new PointF(0, 0);
        }
        for (int c = 0; c < corners.size(); c++) {
            String cornerName = corners.get(c).name;
            // 收集与该墙角相连的墙体及其两条边线
            ArrayList<WallCornerModel> cornerWalls = new ArrayList<>();
            for (int w = 0; w < walls.size(); w++) {
                WallModel wm = walls.get(w);
                // Half of the converted thickness is the offset for each edge line. For a wall of
                // length 200, twiceDimen receives 10 and the result is halved.
                float wallThickness = AppUtils2.twiceDimen(wm.length * 0.05f, mContext) / 2;
                if (cornerName.equals(wm.startCornerName)) {
                    PointF otherCorner = new PointF(wm.endCorner.x, wm.endCorner.y);
                    PointF currentCorner = new PointF(wm.startCorner.x, wm.startCorner.y);
                    //从墙角指向墙体另一端的向量
                    Vector2 wallDirection = new Vector2(otherCorner.x - currentCorner.x,
                            otherCorner.y - currentCorner.y);
                    // The angle and direction always point away from this corner. They do not
                    // follow the wall's start-to-end order, so the same wall sorts differently at
                    // its two corners.
                    double wallAngle = Math.atan2(wallDirection.y, wallDirection.x);
                    Vector2 unitDirection = wallDirection.normalized();
                    LineSegment lineLeft = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 0);
                    LineSegment lineRight = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 1);
                    WallCornerModel cornerModel = new WallCornerModel();
                    cornerModel.leftLine = lineLeft;
                    cornerModel.rightLine = lineRight;
                    cornerModel.wallModel = wm;
                    cornerModel.angle = (float) wallAngle;
                    cornerModel.vecotr = unitDirection;
                    cornerWalls.add(cornerModel);
                } else if (cornerName.equals(wm.stopCornerName)) {
                    PointF otherCorner = new PointF(wm.startCorner.x, wm.startCorner.y);
                    PointF currentCorner = new PointF(wm.endCorner.x, wm.endCorner.y);
                    //从墙角指向墙体另一端的向量
                    Vector2 wallDirection = new Vector2(otherCorner.x - currentCorner.x,
                            otherCorner.y - currentCorner.y);
                    double wallAngle = Math.atan2(wallDirection.y, wallDirection.x);
                    Vector2 unitDirection = wallDirection.normalized();
                    LineSegment lineLeft = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 0);
                    LineSegment lineRight = GeometryUtils.parallelSegment(wallThickness, currentCorner, otherCorner, 1);
                    WallCornerModel cornerModel = new WallCornerModel();
                    cornerModel.leftLine = lineLeft;
                    cornerModel.rightLine = lineRight;
                    cornerModel.wallModel = wm;
                    cornerModel.angle = (float) wallAngle;
                    cornerModel.vecotr = unitDirection;
                    cornerWalls.add(cornerModel);
                }
            }
            // The pairing below treats consecutive entries in SortByAngle order as the walls on
            // either side of one gap, so this sort must run before the loop over cornerCount.
            Collections.sort(cornerWalls, new SortByAngle());
            int cornerCount = cornerWalls.size();

            // A free wall end has no neighbour to intersect with. Its two points are the corner's
            // perpendicular feet on the two edge lines.
            if (cornerCount == 1) {
                WallCornerModel wc = cornerWalls.get(0);
                WallModel wallModel = wc.wallModel;
                // 左右两边
                LineSegment lineLeft = wc.leftLine;
                LineSegment lineRight = wc.rightLine;
                if (cornerName.equals(wallModel.startCornerName)) {
                    PointF currentCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                    wallModel.bottomLeftPoint = GeometryUtils.projectOntoLine(currentCorner, lineLeft);
                    wallModel.bottomRightPoint = GeometryUtils.projectOntoLine(currentCorner, lineRight);
                } else if (cornerName.equals(wallModel.stopCornerName)) {
                    PointF currentCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                    // At the stop corner the direction vector runs from end to start, so its left
                    // line is the wall's right side. That is why lineLeft fills topRightPoint
                    // here, while at the start corner it fills bottomLeftPoint.
                    wallModel.topRightPoint = GeometryUtils.projectOntoLine(currentCorner, lineLeft);
                    wallModel.topLeftPoint = GeometryUtils.projectOntoLine(currentCorner, lineRight);
                }
            }
            // 相邻两面墙体的边线交点作为两者共用的角点
            for (int i = 0; i < cornerCount; i++) {
                // Neighbours wrap around: the last wall in angle order is paired with the first.
                // With two walls each pair is visited twice, once in each role, so both sides of
                // the joint get a point. With one wall, nextIndex equals i and the loop only
                // skips.
                int preIndex = i + 1;
                int nextIndex = preIndex % cornerCount;
                if (i == nextIndex) {
                    //只有一面墙
                    continue;
                }
                WallCornerModel wcModel1 = cornerWalls.get(i);
                WallCornerModel wcModel2 = cornerWalls.get(nextIndex);
                WallModel wallModel1 = wcModel1.wallModel;
                WallModel wallModel2 = wcModel2.wallModel;
                // 左右两边
                LineSegment lineLeft = wcModel1.leftLine;
                LineSegment lineRight = wcModel2.rightLine;
                PointF intersection = GeometryUtils.segmentIntersectionPoint(lineLeft, lineRight);
                // segmentIntersectionPoint signals no crossing with (0,0) or (-1,-1), so both
                // values count as a miss here. The fallback takes a shared end point when the edge
                // lines touch end to end; otherwise the pair is skipped and those wall points keep
                // their earlier value.
                if (intersection.equals(new PointF(0, 0)) || intersection.equals(new PointF(-1, -1))) {
                    if (lineLeft.start.equals(lineRight.start)) {
                        intersection = lineLeft.start;
                    } else if (lineLeft.start.equals(lineRight.end)) {
                        intersection = lineLeft.end;
                    } else {
                        continue;
                    }
                }
                // The left edge of the first wall meets the right edge of the second. Seen from
                // the start corner these are the wall's bottom-left and bottom-right sides. At the
                // stop corner the direction is reversed, so they become top-right and top-left.
                if (cornerName.equals(wallModel1.startCornerName)) {
                    wallModel1.bottomLeftPoint = intersection;
                } else if (cornerName.equals(wallModel1.stopCornerName)) {
                    wallModel1.topRightPoint = intersection;
                }
                if (cornerName.equals(wallModel2.startCornerName)) {
                    wallModel2.bottomRightPoint = intersection;
                } else if (cornerName.equals(wallModel2.stopCornerName)) {
                    wallModel2.topLeftPoint = intersection;
                }
            }
        }
    }

    /**
     * 根据开口类型计算每个开口的临时点
     */
    private void calculateOpening() {
        for (int o = 0; o < openings.size(); o++) {
            OpeningModel opening = openings.get(o);
            // Every opening needs at least two entries in points. In case 1004, if either
            // projection fails, indexes 1 to 5 are read, so six entries are needed there.
            PointF currentXYZ = opening.points.get(0);
            PointF targetXYZ = opening.points.get(1);
            //每个开口都在某面墙体上
            WallModel wm = getWallByName(opening.wallName);
            // An opening whose wallName matches no wall is left untouched, and its tempPoints are
            // not cleared.
            if (wm != null) {
                switch (opening.openingType) {
                    case 1001:
                    case 1003: {
                        PointF currentCorner = wm.bottomLeftPoint;
                        PointF targetCorner = wm.topLeftPoint;
                        // Layout: [3] and [5] are the left-edge and right-edge points at the first
                        // input point, and [0] is their midpoint. [2], [4] and [1] are the same
                        // for the second input point.
                        PointF[] points = new PointF[6];
                        PointF projCurrent = GeometryUtils.projectOntoSegment(currentXYZ, currentCorner, targetCorner);
                        // A projection result of (0,0) is treated as falling off the segment. In
                        // that case the clamped closest point on the left edge is used and carried
                        // across to the right edge.
                        if (projCurrent.equals(0, 0)) {
                            points[3] = GeometryUtils.closestPointOnSegment(currentXYZ, currentCorner, targetCorner);
                            currentCorner = wm.bottomRightPoint;
                            targetCorner = wm.topRightPoint;
                            points[5] = GeometryUtils.projectOntoSegment(points[3], currentCorner, targetCorner);
                            points[0] = new PointF((points[3].x + points[5].x) / 2,
                                    (points[3].y + points[5].y) / 2);
                        } else {
                            // When the left projection succeeds, the right edge is used as the
                            // base and the point is projected back onto the left edge. The
                            // projection computed above is not used.
                            points[5] = GeometryUtils.closestPointOnSegment(currentXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            points[3] = GeometryUtils.projectOntoSegment(points[5],
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            points[0] = new PointF((points[3].x + points[5].x) / 2,
                                    (points[3].y + points[5].y) / 2);
                        }
                        PointF projTarget = GeometryUtils.projectOntoSegment(targetXYZ,
                                wm.bottomLeftPoint, wm.topLeftPoint);
                        if (projTarget.equals(0, 0)) {
                            currentCorner = wm.bottomLeftPoint;
                            targetCorner = wm.topLeftPoint;
                            points[2] = GeometryUtils.closestPointOnSegment(targetXYZ, currentCorner, targetCorner);
                            currentCorner = wm.bottomRightPoint;
                            targetCorner = wm.topRightPoint;
                            points[4] = GeometryUtils.projectOntoSegment(points[2], currentCorner, targetCorner);
                            points[1] = new PointF((points[2].x + points[4].x) / 2,
                                    (points[2].y + points[4].y) / 2);
                        } else {
                            points[4] = GeometryUtils.closestPointOnSegment(targetXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            points[2] = GeometryUtils.projectOntoSegment(points[4], wm.bottomLeftPoint, wm.topLeftPoint);
                            points[1] = new PointF((points[2].x + points[4].x) / 2,
                                    (points[2].y + points[4].y) / 2);
                        }
                        // 步长小于墙长一半时，所有点沿墙方向按步长平移
                        if (opening.step < wm.length / 2) {
                            Vector2 wallVector = new Vector2(points[1].x - points[0].x, points[1].y - points[0].y);
                            wallVector = wallVector.normalized();
                            // The shift runs along the direction from [0] to [1], with a length of
                            // twiceDimen(step * 0.05). A step of 40 passes 2.
                            float moveDistance = AppUtils2.twiceDimen(opening.step * 0.05f, mContext);
                            wallVector = wallVector.scaled(moveDistance);
                            // Each call replaces tempPoints completely; nothing from a previous
                            // run remains.
                            PointF tempPoint = null;
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            for (int n = 0; n < 6; n++) {
                                PointF mp = points[n];
                                tempPoint = new PointF(wallVector.x + mp.x, wallVector.y + mp.y);
                                opening.tempPoints.add(tempPoint);
                            }
                        } else {
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            // Without a shift, the array's point objects are added directly and
                            // are not copied.
                            for (int n = 0; n < 6; n++) {
                                PointF mp = points[n];
                                opening.tempPoints.add(mp);
                            }
                        }
                        break;
                    }

                    case 1002: {
                        // 墙体左侧边的中点
                        PointF midPoint = new PointF(
                                (wm.bottomLeftPoint.x + wm.topLeftPoint.x) / 2,
                                (wm.bottomLeftPoint.y + wm.topLeftPoint.y) / 2);
                        // 窗台板宽度
                        float windowSillWidth = AppUtils2.twiceDimen(22.5f, mContext);
                        // 窗台板厚度
                        float windowSillHeight = AppUtils2.twiceDimen(5f, mContext);
                        float windowSillDepth = AppUtils2.twiceDimen(5f, mContext);
                        // Layout: [0] and [1] are on the edge; [2] and [3] are pulled inward along
                        // it; [4] and [5] are the outer sill line; [6] and [7] are the inner line,
                        // one sill depth short of the outer line.
                        PointF[] points = new PointF[8];
                        // isInRoomWithPoint returns an empty roomName when the midpoint lies in no
                        // room. That case, like a room other than the opening's, selects the right
                        // edge. opening.roomName must not be null.
                        HashMap mapResult = isInRoomWithPoint(midPoint, rooms);
                        String roomName = (String) mapResult.get("roomName");
                        // 左侧边位于开口所在房间时以左侧边为基准，否则以右侧边为基准
                        if (!"".equals(roomName) && opening.roomName.equals(roomName)) {
                            PointF currentPoint = new PointF(
                                    (currentXYZ.x + targetXYZ.x) / 2, (currentXYZ.y + targetXYZ.y) / 2);
                            PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint,
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            // This normal runs from the edge toward the midpoint of the two input
                            // points. Points [4] to [7] are therefore pushed away from the edge on
                            // the side where the opening was placed.
                            Vector2 wallDirection = new Vector2(
                                    currentPoint.x - perpendicularPoint.x,
                                    currentPoint.y - perpendicularPoint.y);
                            wallDirection = wallDirection.normalized();
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentXYZ,
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            if (projCurrent.equals(0, 0)) {
                                projCurrent = GeometryUtils.closestPointOnSegment(currentXYZ,
                                        wm.bottomLeftPoint, wm.topLeftPoint);
                            }
                            PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                            points[0] = projCurrent;

                            PointF projTarget = GeometryUtils.projectOntoSegment(targetXYZ,
                                    wm.bottomLeftPoint, wm.topLeftPoint);
                            if (projTarget.equals(0, 0)) {
                                projTarget = GeometryUtils.closestPointOnSegment(targetXYZ,
                                        wm.bottomLeftPoint, wm.topLeftPoint);
                            }
                            PointF pTarget = new PointF(projTarget.x, projTarget.y);
                            points[1] = projTarget;

                            //与墙平行的向量
                            Vector2 vector = new Vector2(pCurrent.x - pTarget.x, pCurrent.y - pTarget.y);
                            Vector2 vector2 = new Vector2(pTarget.x - pCurrent.x, pTarget.y - pCurrent.y);

                            Vector2 vec1 = vector.normalized();
                            Vector2 vec2 = vector2.normalized();

                            PointF p0 = new PointF(pCurrent.x + vec2.x * windowSillHeight,
                                    pCurrent.y + vec2.y * windowSillHeight);
                            PointF p1 = new PointF(p0.x, p0.y);

                            points[2] = p0;
                            PointF p2 = new PointF(pTarget.x + vec1.x * windowSillHeight,
                                    pTarget.y + vec1.y * windowSillHeight);
                            PointF p3 = new PointF(p2.x, p2.y);
                            points[3] = p2;
                            PointF p4 = new PointF(pCurrent.x + wallDirection.x * windowSillWidth,
                                    pCurrent.y + wallDirection.y * windowSillWidth);
                            PointF p5 = new PointF(pTarget.x + wallDirection.x * windowSillWidth,
                                    pTarget.y + wallDirection.y * windowSillWidth);
                            points[4] = p4;
                            points[5] = p5;

                            // p1 and p3 are copies of [2] and [3], so [6] and [7] start from the
                            // pulled-in points. The offset is the converted width minus the
                            // converted depth.
                            PointF p6 = new PointF(p1.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p1.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            PointF p7 = new PointF(p3.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p3.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            points[6] = p6;
                            points[7] = p7;
                        } else {
                            PointF currentPoint = new PointF(
                                    (currentXYZ.x + targetXYZ.x) / 2, (currentXYZ.y + targetXYZ.y) / 2);
                            PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            Vector2 wallDirection = new Vector2(
                                    currentPoint.x - perpendicularPoint.x,
                                    currentPoint.y - perpendicularPoint.y);
                            wallDirection = wallDirection.normalized();
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            if (projCurrent.equals(0, 0)) {
                                projCurrent = GeometryUtils.closestPointOnSegment(currentXYZ,
                                        wm.bottomRightPoint, wm.topRightPoint);
                            }
                            PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                            points[0] = projCurrent;

                            PointF projTarget = GeometryUtils.projectOntoSegment(targetXYZ,
                                    wm.bottomRightPoint, wm.topRightPoint);
                            if (projTarget.equals(0, 0)) {
                                projTarget = GeometryUtils.closestPointOnSegment(targetXYZ,
                                        wm.bottomRightPoint, wm.topRightPoint);
                            }
                            PointF pTarget = new PointF(projTarget.x, projTarget.y);
                            points[1] = projTarget;

                            //与墙平行的向量
                            Vector2 vector = new Vector2(pCurrent.x - pTarget.x, pCurrent.y - pTarget.y);
                            Vector2 vector2 = new Vector2(pTarget.x - pCurrent.x, pTarget.y - pCurrent.y);

                            Vector2 vec1 = vector.normalized();
                            Vector2 vec2 = vector2.normalized();

                            PointF p0 = new PointF(pCurrent.x + vec2.x * windowSillHeight,
                                    pCurrent.y + vec2.y * windowSillHeight);
                            PointF p1 = new PointF(p0.x, p0.y);

                            points[2] = p0;
                            PointF p2 = new PointF(pTarget.x + vec1.x * windowSillHeight,
                                    pTarget.y + vec1.y * windowSillHeight);
                            PointF p3 = new PointF(p2.x, p2.y);
                            points[3] = p2;
                            PointF p4 = new PointF(pCurrent.x + wallDirection.x * windowSillWidth,
                                    pCurrent.y + wallDirection.y * windowSillWidth);
                            PointF p5 = new PointF(pTarget.x + wallDirection.x * windowSillWidth,
                                    pTarget.y + wallDirection.y * windowSillWidth);
                            points[4] = p4;
                            points[5] = p5;

                            PointF p6 = new PointF(p1.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p1.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            PointF p7 = new PointF(p3.x + wallDirection.x * (windowSillWidth - windowSillDepth),
                                    p3.y + wallDirection.y * (windowSillWidth - windowSillDepth));
                            points[6] = p6;
                            points[7] = p7;
                        }

                        // 步长小于墙长一半时，所有点沿墙方向按步长平移
                        if (opening.step < wm.length / 2) {
                            Vector2 wallVector = new Vector2(
                                    points[1].x - points[0].x, points[1].y - points[0].y);
                            wallVector = wallVector.normalized();
                            float moveDistance = AppUtils2.twiceDimen(opening.step * 0.05f, mContext);
                            wallVector = wallVector.scaled(moveDistance);
                            PointF tempPoint = null;
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            for (int n = 0; n < 8; n++) {
                                PointF mp = points[n];
                                tempPoint = new PointF(wallVector.x + mp.x, wallVector.y + mp.y);
                                opening.tempPoints.add(tempPoint);
                            }
                        } else {
                            if (opening.tempPoints != null) {
                                opening.tempPoints.clear();
                            }
                            for (int n = 0; n < 8; n++) {
                                PointF mp = points[n];
                                opening.tempPoints.add(mp);
                            }
                        }
                        break;
                    }

                    case 1004: {
                        float defaultHeight;
                        // For these two named openings the depth comes from opening.height. All
                        // other openings use a fixed input of 20.
                        if ("强电箱".equals(opening.openingName) || "弱电箱".equals(opening.openingName)) {
                            defaultHeight = AppUtils2.twiceDimen(opening.height * 0.05f, mContext);
                        } else {
                            defaultHeight = AppUtils2.twiceDimen(20f, mContext);
                        }
                        RoomModel selectedRoom = getRoomByName(opening.roomName);
                        // When the opening's room exists, the wall is replaced by the one
                        // rebuildWall returns. Its corners are recomputed only when the map
                        // carries a "p1" point. Later steps use this replacement, not the wall
                        // from wallName.
                        if (selectedRoom != null) {
                            HashMap mapResult = rebuildWall(selectedRoom, wm);
                            wm = (WallModel) mapResult.get("tempWall");
                            PointF tempWallCurrent = (PointF) mapResult.get("p1");
                            PointF tempWallTarget = (PointF) mapResult.get("p2");
                            ArrayList<WallModel> modifyWalls = (ArrayList<WallModel>) mapResult
                                    .get("walls");
                            if (tempWallCurrent != null) {
                                // 计算临时墙的各个顶点
                                wm = calcTempWallCorners(tempWallCurrent, tempWallTarget,
                                        modifyWalls, wm);
                            }
                        }

                        PointF currentPoint = opening.points.get(0);
                        PointF targetPoint = opening.points.get(1);
                        AppUtils2.twiceDimen(opening.width * 0.05f, mContext);

                        // 墙体左侧边的中点
                        PointF middlePoint = new PointF(
                                (wm.bottomLeftPoint.x + wm.topLeftPoint.x) / 2,
                                (wm.bottomLeftPoint.y + wm.topLeftPoint.y) / 2);
                        HashMap mapResult = isInRoomWithPoint(middlePoint, rooms);
                        String roomName = (String) mapResult.get("roomName");

                        float moveDistance = AppUtils2.twiceDimen(opening.step * 0.05f, mContext);
                        PointF tempPoint = null;
                        if (opening.tempPoints != null) {
                            opening.tempPoints.clear();
                        }
                        // 左侧边位于开口所在房间时以左侧边为基准，否则以右侧边为基准
                        if (opening.roomName.equals(roomName)) {
                            PointF currentCorner = wm.bottomLeftPoint;
                            PointF targetCorner = wm.topLeftPoint;
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentPoint,
                                    currentCorner, targetCorner);
                            PointF projTarget = GeometryUtils.projectOntoSegment(targetPoint,
                                    currentCorner, targetCorner);
                            // Both input points must project inside the edge. The closest-point
                            // fallbacks inside this branch handle the same (0,0) result.
                            if (!projCurrent.equals(0, 0) && !projTarget.equals(0, 0)) {
                                // 两点中点指向墙边垂足的方向
                                PointF currentPoint2 = new PointF(
                                        (currentPoint.x + targetPoint.x) / 2,
                                        (currentPoint.y + targetPoint.y) / 2);
                                PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint2,
                                        currentCorner, targetCorner);
                                // Here the normal points from the input midpoint toward the edge,
                                // the reverse of case 1002. The depth points are laid out from the
                                // edge along that direction.
                                Vector2 wallDirection = new Vector2(
                                        perpendicularPoint.x - currentPoint2.x,
                                        perpendicularPoint.y - currentPoint2.y);
                                wallDirection = wallDirection.normalized();

                                if (projCurrent.equals(0, 0)) {
                                    projCurrent = GeometryUtils.closestPointOnSegment(currentPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                                // Order of the six points: the two edge points, the target and
                                // current points at half depth, then the target and current points
                                // at full depth.
                                opening.tempPoints.add(projCurrent);

                                if (projTarget.equals(0, 0)) {
                                    projTarget = GeometryUtils.closestPointOnSegment(targetPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pTarget = new PointF(projTarget.x, projTarget.y);
                                opening.tempPoints.add(projTarget);

                                PointF p5 = new PointF(pTarget.x + wallDirection.x * defaultHeight / 2,
                                        pTarget.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p5);
                                PointF p6 = new PointF(pCurrent.x + wallDirection.x * defaultHeight / 2,
                                        pCurrent.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p6);

                                PointF p7 = new PointF(pTarget.x + wallDirection.x * defaultHeight,
                                        pTarget.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p7);
                                PointF p8 = new PointF(pCurrent.x + wallDirection.x * defaultHeight,
                                        pCurrent.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p8);
                            } else {
                                // 从离近似点较近的墙端沿墙方向按步长移动，其余点随之平移
                                if (GeometryUtils.distance(opening.asymptotePoint2, currentCorner)
                                        < GeometryUtils.distance(opening.asymptotePoint2, targetCorner)) {
                                    Vector2 wallVector = new Vector2(targetCorner.x - currentCorner.x,
                                            targetCorner.y - currentCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + currentCorner.x,
                                            wallVector.y + currentCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    // The offset that moves points[0] onto the new first point is
                                    // applied to points 1 to 5. This keeps the shape of the stored
                                    // outline and gives six points in total.
                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                } else {
                                    Vector2 wallVector = new Vector2(currentCorner.x - targetCorner.x,
                                            currentCorner.y - targetCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + targetCorner.x,
                                            wallVector.y + targetCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                }
                            }
                        } else {
                            // The right-edge branch repeats the left-edge rules with
                            // bottomRightPoint and topRightPoint.
                            PointF currentCorner = wm.bottomRightPoint;
                            PointF targetCorner = wm.topRightPoint;
                            PointF projCurrent = GeometryUtils.projectOntoSegment(currentPoint,
                                    currentCorner, targetCorner);
                            PointF projTarget = GeometryUtils.projectOntoSegment(targetPoint,
                                    currentCorner, targetCorner);
                            if (!projCurrent.equals(0, 0) && !projTarget.equals(0, 0)) {
                                // 两点中点指向墙边垂足的方向
                                PointF currentPoint2 = new PointF(
                                        (currentPoint.x + targetPoint.x) / 2,
                                        (currentPoint.y + targetPoint.y) / 2);
                                PointF perpendicularPoint = GeometryUtils.projectOntoSegment(currentPoint2,
                                        currentCorner, targetCorner);
                                Vector2 wallDirection = new Vector2(
                                        perpendicularPoint.x - currentPoint2.x,
                                        perpendicularPoint.y - currentPoint2.y);
                                wallDirection = wallDirection.normalized();

                                if (projCurrent.equals(0, 0)) {
                                    projCurrent = GeometryUtils.closestPointOnSegment(currentPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pCurrent = new PointF(projCurrent.x, projCurrent.y);
                                opening.tempPoints.add(projCurrent);

                                if (projTarget.equals(0, 0)) {
                                    projTarget = GeometryUtils.closestPointOnSegment(targetPoint,
                                            currentCorner, targetCorner);
                                }
                                PointF pTarget = new PointF(projTarget.x, projTarget.y);
                                opening.tempPoints.add(projTarget);

                                PointF p5 = new PointF(pTarget.x + wallDirection.x * defaultHeight / 2,
                                        pTarget.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p5);
                                PointF p6 = new PointF(pCurrent.x + wallDirection.x * defaultHeight / 2,
                                        pCurrent.y + wallDirection.y * defaultHeight / 2);
                                opening.tempPoints.add(p6);

                                PointF p7 = new PointF(pTarget.x + wallDirection.x * defaultHeight,
                                        pTarget.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p7);
                                PointF p8 = new PointF(pCurrent.x + wallDirection.x * defaultHeight,
                                        pCurrent.y + wallDirection.y * defaultHeight);
                                opening.tempPoints.add(p8);
                            } else {
                                // 从离近似点较近的墙端沿墙方向按步长移动，其余点随之平移
                                if (GeometryUtils.distance(opening.asymptotePoint2, currentCorner)
                                        < GeometryUtils.distance(opening.asymptotePoint2, targetCorner)) {
                                    Vector2 wallVector = new Vector2(targetCorner.x - currentCorner.x,
                                            targetCorner.y - currentCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + currentCorner.x,
                                            wallVector.y + currentCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                } else {
                                    Vector2 wallVector = new Vector2(currentCorner.x - targetCorner.x,
                                            currentCorner.y - targetCorner.y);
                                    wallVector = wallVector.normalized();
                                    wallVector = wallVector.scaled(moveDistance);
                                    tempPoint = new PointF(wallVector.x + targetCorner.x,
                                            wallVector.y + targetCorner.y);
                                    opening.tempPoints.add(tempPoint);

                                    Vector2 tempVector = new Vector2(tempPoint.x - currentPoint.x,
                                            tempPoint.y - currentPoint.y);

                                    for (int i = 1; i < 6; i++) {
                                        PointF mp = opening.points.get(i);
                                        tempPoint = new PointF(tempVector.x + mp.x,
                                                tempVector.y + mp.y);
                                        opening.tempPoints.add(tempPoint);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }
}
