package com.teltedor.measure.model;

import android.content.Context;
import android.graphics.Matrix;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//models of sketch
public class DrawModel implements Serializable {
    /**
     * Taken once at class load; used for the dimension conversions that do not fetch the
     * application again.
     */
    private static Context mContext = FWApplication.getInstance();

    private ArrayList<CornerModel> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<RoomModel> rooms;
    private ArrayList<OpeningModel> openings;

    /**
     * Moves the first corner, searching from the last wall back, that lies near oldPoints; a
     * wall's start is matched before its end. Both the wall's corner object and the corner of the
     * same name in corners are updated. oldPoints is overwritten so the next drag step matches the
     * moved corner.
     */
    public boolean changeStartPoint(PointF oldPoints, PointF newPoint) {
        WallModel wall = null;
        CornerModel changeCor = null;
        for (int j = walls.size() - 1; j >= 0; j--) {
            WallModel wall2 = walls.get(j);
            if (GeometryUtils.isNearlyEqualPoint(wall2.startCorner.convertToPoint(), oldPoints)) {
                wall = wall2;
                changeCor = wall2.startCorner;
                break;
            } else if (GeometryUtils.isNearlyEqualPoint(wall2.endCorner.convertToPoint(), oldPoints)) {
                wall = wall2;
                changeCor = wall2.endCorner;
                break;
            }
        }
        if (wall != null) {

            changeCor.x = newPoint.x;
            changeCor.y = newPoint.y;
            float sizeLength1 = AppUtils2.halfDimen(GeometryUtils.distance(oldPoints, newPoint), FWApplication.getInstance());
            CornerModel changeCor2 = this.getCornerByName(changeCor.name);
            changeCor2.x = newPoint.x;
            changeCor2.y = newPoint.y;
            float sizeLength2 = AppUtils2.halfDimen(GeometryUtils.distance(wall.startCorner.convertToPoint(),
                    wall.endCorner.convertToPoint()), FWApplication.getInstance());
            // Wall length in model units: a halfDimen result of 10 gives 200.
            wall.distance = sizeLength2 / 0.05F;
            oldPoints.x = newPoint.x;
            oldPoints.y = newPoint.y;

            return true;
        }
        return false;
    }

    // corner model of drawline close room 与直线闭合的墙
    public CornerModel getShouldCloseCorner() {
        CornerModel popcorn = null;
        // The loop stops before index 0, so the first corner is never returned. The result is the
        // latest type 3 corner with exactly one wall attached.
        for (int i = corners.size() - 1; i > 0; i--) {
            popcorn = this.getCorners().get(i);
            if (popcorn.type == 3) {
                List<WallModel> mwalls = this.getWallsByCornerName(popcorn.name);
                if (mwalls != null && mwalls.size() == 1) {
                    return popcorn;
                }
            }
        }

        return null;
    }

    /**
     * Result flags: "1" means no usable crossing or the wrong distance, "3 " (with a trailing
     * space) means the crossings disagree, "0" means the crossing lies on an opening, and "2" adds
     * centerPoint and length.
     */
    public Map drawLineClose(PointF closePoint, PointF startPoint,
                             int viewLength, int viewHeight) {

        Logger.e("points", corners.toString());
        Logger.e("points", "startPoints:---" + startPoint.toString());
        Map<String, Object> map = new HashMap<String, Object>();

        //墙之间需要的最小距离
        float limitArea = AppUtils2.twiceDimen(viewLength
                * 0.05F, mContext);
        ArrayList<PointF> tempPoints = new ArrayList<PointF>();
        PointF vertexPoint = null;
        // 交点
        for (int i = 0; i < walls.size(); i++) {
            PointF wal_S = new PointF(walls.get(i).startCorner.x,
                    walls.get(i).startCorner.y);
            PointF wal_E = new PointF(walls.get(i).endCorner.x,
                    walls.get(i).endCorner.y);
            PointF tem = GeometryUtils.findIntersection(startPoint, closePoint,
                    wal_S, wal_E);
            // (0, 0) and (-1, -1) from findIntersection are treated as no crossing, as is a
            // crossing at the start point itself.
            if (!tem.equals(0, 0)
                    && !GeometryUtils.isNearlyEqualPoint(startPoint, tem)
                    && !tem.equals(-1, -1)) {
                tempPoints.add(tem);
                float distanceStart = GeometryUtils.distance(tem, wal_S);
                float distanceEnd = GeometryUtils.distance(tem, wal_E);
                // When a crossing is within 5 of a wall end, the length is measured to that corner
                // instead. The end is tested after the start, so it wins, and a later wall
                // overrides an earlier one.
                if (distanceStart < 5.0f) {
                    vertexPoint = wal_S;
                }
                if (distanceEnd < 5.0f) {
                    vertexPoint = wal_E;
                }
            }
        }
        if (tempPoints.size() == 0) {
            map.put("flag", "1");
        } else {
            boolean flag = true;
            if (tempPoints.size() > 1) {
                // Only neighbouring crossings are compared, so all must be nearly the same point
                // to continue.
                for (int k = 0; k < tempPoints.size() - 1; k++) {
                    if (!GeometryUtils.isNearlyEqualPoint(tempPoints.get(k),
                            tempPoints.get(k + 1))) {
                        map.put("flag", "3 ");
                        flag = false;
                        break;
                    }
                    flag = true;
                }
            }
            if (flag) {
                for (int j = 0; j < openings.size(); j++) {
                    OpeningModel openmodel = openings.get(j);
                    if (GeometryUtils.isStrictlyOnSegment(
                            openmodel.points.get(0),
                            openmodel.points.get(1), tempPoints.get(0))) {

                        map.put("flag", "0");
                        return map;
                    }
                }
                PointF judgePoint = tempPoints.get(0);
                float distance = GeometryUtils.distance(tempPoints.get(0),
                        startPoint);

                // Only a crossing within 1 of limitArea from the start point counts as a close.
                if (Math.abs(limitArea - distance) > 1.0f) {
                    map.put("flag", "1");
                } else {
                    map.put("flag", "2");
                    map.put("centerPoint", tempPoints.get(0));

                    if (vertexPoint != null) {

                        Logger.e("points", vertexPoint.toString());
                        judgePoint = vertexPoint;
                        distance = GeometryUtils.distance(judgePoint,
                                startPoint);
                    }
                    // Same conversion as wall.distance: a halfDimen of 10 gives a length of 200.
                    map.put("length", (float) Math.round(AppUtils2.halfDimen(distance, FWApplication.getInstance())
                            / 0.05F));
                    Logger.e("points", corners.toString());
                    Logger.e("tempPoints", tempPoints.get(0).toString());

                }
            }

        }

        return map;
    }

    /**
     * 判断触点碰到图上哪个点
     */
    public CornerModel isTouchInPoint(PointF point) {
        if (corners == null || corners.size() == 0) {
            return null;
        }
        // Hit box of half-width twiceDimen(18) around each corner. Type 0 corners are never hit.
        // Among hits, the nearest wins; on a tie, the later corner in the list wins.
        float tt = AppUtils2.twiceDimen(18, mContext);
        CornerModel pointResult = null;
        int i = -1;
        float len = 9999999f;
        for (int j = corners.size() - 1; j >= 0; j--) {
            CornerModel pointTemp = corners.get(j);
            if (pointTemp.type == 0) {
                continue;
            }
            float cx = point.x - pointTemp.x;
            float cy = point.y - pointTemp.y;
            float cl = cx * cx + cy * cy;
            if (Math.abs(cx) < tt && Math.abs(cy) < tt && cl < len) {
                len = cl;
                i = j;
            }

        }
        if (i != -1) {
            pointResult = corners.get(i);
        }
        return pointResult;
    }

    public boolean isTouchInStartPoint(PointF pointTemp, PointF point,
                                       int length) {
        float cx = pointTemp.x - point.x;
        float cy = pointTemp.y - point.y;
        float tt = AppUtils2.twiceDimen(length, FWApplication.getInstance());
        // Strict comparison: a touch exactly at the box edge is a miss.
        if (Math.abs(cx) < tt && Math.abs(cy) < tt) {
            return true;
        }
        return false;
    }

    /**
     * Snaps the drag from a corner. The reference direction is the other end of the corner's wall,
     * or opening points 4 and 5 when no wall uses the corner. Returns null when there is no
     * reference or nothing is within 6 degrees, unless isForceClose is set.
     */
    public PointF getClosePonit(CornerModel pointTemp, PointF point,
                                boolean isForceClose) {
        // 判断是否靠近平行线或其延长线
        PointF touchResult = null;
        Vector2 touchVector = new Vector2(point.x - pointTemp.x, point.y
                - pointTemp.y);
        boolean equal = false;
        PointF cornersPoint = pointTemp.convertToPoint();
        WallModel wall = this.getWallByCornerName(pointTemp.name);
        OpeningModel openModel = null;
        if (wall == null) {
            openModel = isOpeningPoint(pointTemp.convertToPoint());
        }
        PointF wall_point = null;
        if (wall != null) {
            PointF startCorn = wall.startCorner.convertToPoint();
            wall_point = startCorn.equals(cornersPoint) ? wall.endCorner
                    .convertToPoint() : wall.startCorner.convertToPoint();

        } else if (openModel != null) {

            wall_point = openModel.points.get(4).equals(cornersPoint) ? openModel.points
                    .get(5) : openModel.points.get(4);
        }
        if (wall_point == null) {
            return null;
        }

        // A reference segment within 0.1 of horizontal or vertical snaps only to the axes. If |x|
        // equals |y|, the general branch below is used instead.
        if (Math.abs(wall_point.x - cornersPoint.x) <= 0.1f
                || Math.abs(wall_point.y - cornersPoint.y) <= 0.1f) {
            equal = true;

        }
        if (Math.abs(touchVector.x) > Math.abs(touchVector.y) && equal) {
            float temp = (float) (touchVector.angleTo(new Vector2(
                    touchVector.x * 5, 0)) / Math.PI * 180);
            if (temp < 6f || isForceClose) {
                if (touchVector.x / touchVector.y > 0) {
                    touchVector.rotatedBack(temp);
                } else {
                    touchVector.rotated(temp);

                }

                touchResult = new PointF(pointTemp.x + touchVector.x,
                        pointTemp.y);
            }
        } else if (Math.abs(touchVector.x) < Math.abs(touchVector.y) && equal) {
            float temp = (float) (touchVector.angleTo(new Vector2(0,
                    touchVector.y * 5)) / Math.PI * 180);
            if (temp < 6f || isForceClose) {
                if (touchVector.y / touchVector.x < 0) {
                    touchVector.rotatedBack(temp);
                } else {
                    touchVector.rotated(temp);

                }

                touchResult = new PointF(pointTemp.x, pointTemp.y
                        + touchVector.y);
            }
        } else {

            // wallVector points from the far end through the corner, so snapping to it extends the
            // wall.
            Vector2 wallVector = new Vector2(cornersPoint.x - wall_point.x,
                    cornersPoint.y - wall_point.y);

            Vector2 verticalVector = wallVector.rotated(90);
            float wallsAngle = (float) (touchVector.angleTo(wallVector)
                    / Math.PI * 180);
            float verticalAngle = (float) (touchVector.angleTo(verticalVector)
                    / Math.PI * 180);

            // 超过90度时取补角，并取反方向
            if (verticalAngle > 90) {
                verticalAngle = 180 - verticalAngle;
                verticalVector = verticalVector.negatedOf(verticalVector);
            }

            // Forced close picks whichever of the wall and its perpendicular is closer, keeping
            // the drag length.
            if (isForceClose) {

                if (wallsAngle < verticalAngle) {
                    Vector2 resultAngle = new Vector2(wallVector).normalize()
                            .scale(GeometryUtils.distance(cornersPoint, point));
                    touchResult = new PointF(resultAngle.x + pointTemp.x,
                            resultAngle.y + pointTemp.y);
                } else {

                    Vector2 resultAngle = new Vector2(verticalVector)
                            .normalize().scale(
                                    GeometryUtils.distance(cornersPoint, point));
                    touchResult = new PointF(resultAngle.x + pointTemp.x,
                            resultAngle.y + pointTemp.y);

                }

            } else if (wallsAngle < 6f) {
                Vector2 resultAngle = new Vector2(wallVector).normalize().scale(
                        GeometryUtils.distance(cornersPoint, point));
                touchResult = new PointF(resultAngle.x + pointTemp.x,
                        resultAngle.y + pointTemp.y);

            } else if (verticalAngle < 6f) {

                Vector2 resultAngle = new Vector2(verticalVector).normalize()
                        .scale(GeometryUtils.distance(cornersPoint, point));
                touchResult = new PointF(resultAngle.x + pointTemp.x,
                        resultAngle.y + pointTemp.y);

            } else {
                // 判断是否靠近水平线或垂直线
                float temp = (float) (touchVector.angleTo(new Vector2(
                        touchVector.x * 5, 0)) / Math.PI * 180);
                if (temp < 6f) {
                    if (touchVector.x / touchVector.y > 0) {
                        touchVector.rotatedBack(temp);
                    } else {
                        touchVector.rotated(temp);

                    }

                    touchResult = new PointF(pointTemp.x + touchVector.x,
                            pointTemp.y);
                } else {
                    temp = (float) (touchVector.angleTo(new Vector2(0,
                            touchVector.y * 5)) / Math.PI * 180);
                    if (temp < 6f) {
                        if (touchVector.y / touchVector.x < 0) {
                            touchVector.rotatedBack(temp);
                        } else {
                            touchVector.rotated(temp);

                        }
                        touchResult = new PointF(pointTemp.x, pointTemp.y
                                + touchVector.y);
                    }
                }
            }

        }

        return touchResult;
    }


    /**
     * 创建门窗
     *
     * @param type 门窗种类
     */
    public HashMap drawOpeningPre(PointF pointCenter, int type, float width) {
        // A zero width is replaced by 1 before building any opening.
        if (width == 0) {
            width = 1;
        }
        switch (type) {
            case 1001:
                return getDoor(pointCenter, type, width);
            case 1002:
                return getFlutterWindow(pointCenter, type, width);
            case 1003:
                return getDoor(pointCenter, type, width);
            case 1004:
                return getStrongElectricityBox(pointCenter, type, width);
            case 1005:
                return getDoor(pointCenter, type, width);
            case 1006:
                // Arc and corner windows ignore the width argument.
                return getArcWindowPre(pointCenter, type);
            case 1007:
                return getCornerWindowPre(pointCenter, type);
            default:
                return getStraightWindow(pointCenter, type, width);
        }
    }


    /**
     * Returns flag "-1" with an unattached window unless the point lies within 30 of a room wall's
     * start corner. It returns "1" only when that corner joins a type 0 wall and a type 1 wall.
     */
    private HashMap getCornerWindowPre(PointF pointCenter, int type) {
        HashMap openMap = new HashMap();
        openMap.put("flag", "-1");
        // This shifts the caller's point in place, and the later corner search uses the shifted
        // position.
        pointCenter.x -= 20f;
        pointCenter.y -= 20f;

        //新增门窗数据
        OpeningModel openModel = new OpeningModel(type);
        openModel.name = IdGenerator.generate();
        openModel.centerPoint = pointCenter;
        openModel.width = 500;
        openModel.anotherWidth = 500;
        openModel.stretchLength = 250;
        openModel.offGroundHeight = 500;
        openModel.openingName = "拐角飘窗";
        ArrayList<PointF> points = new ArrayList<PointF>();
        openModel.points = points;
        getCornerWindowPoints(pointCenter, openModel, points, null, null);
        openMap.put("openModel", openModel);
        if (rooms != null && rooms.size() > 0) {

            WallModel wall1 = null;
            WallModel wall2 = null;
            RoomModel room = null;
            for (RoomModel temp : rooms) {
                if (temp.realityWalls != null && temp.realityWalls.size() > 0) {
                    int size = temp.realityWalls.size();
                    for (int i = 0; i < size; i++) {
                        WallModel wallTemp = temp.realityWalls.get(i);
                        if (GeometryUtils.distance(pointCenter, wallTemp.startCorner.convertToPoint()) <= 30) {
                            // Adding size before the modulo wraps index 0 to the last wall, so
                            // wall1 is always the wall that ends at this corner.
                            wall1 = temp.realityWalls.get(((i - 1) + size) % size);
                            wall2 = wallTemp;
                            room = temp;
                            break;
                        }

                    }
                }
                if (wall1 != null && wall2 != null && room != null) {
                    break;
                }

            }
            if (wall1 == null || wall2 == null || room == null) {
                return openMap;
            } else {
                int wall1Type = getWallLineType(wall1);

                int wall2Type = getWallLineType(wall2);
                // The two line types must sum to exactly 1; any other pair leaves the window
                // unattached.
                if (wall1Type + wall2Type != 1) {

                    return openMap;
                }
                float distance = Math.min(wall1.distance, wall2.distance);
                // Walls shorter than 1000 shrink both legs to half the shorter wall, e.g. 800
                // gives 400 and 400.
                if (distance < 1000) {
                    openModel.width = distance / 2f;
                    openModel.anotherWidth = openModel.width;
                }

                openModel.centerPoint = wall2.startCorner.convertToPoint();
                openModel.roomName = room.name;
                // After the swap, wall1 is the type 0 wall, which the orientation test in
                // getCornerWindowPoints relies on.
                if (wall1Type != 0) {
                    WallModel temp = wall1;
                    wall1 = wall2;
                    wall2 = temp;
                }
                getCornerWindowPoints(pointCenter, openModel, points, wall1, wall2);
            }
        } else {
            return openMap;
        }
        openMap.put("flag", "1");
        return openMap;
    }

    /**
     * Builds ten points around the centre in model units divided by 10: indices 0 to 4 trace the
     * inner outline, 5 to 9 the outer one. With the defaults 500, 500 and 250, anolher is 50,
     * yLength2 is 45 and xLength3 is 20, so the inner corner points are (cx-45, cy), (cx-45,
     * cy+20), (cx+20, cy+20), (cx+20, cy-45) and (cx, cy-45), and the outer ones are (cx-50, cy),
     * (cx-50, cy+25), (cx+25, cy+25), (cx+25, cy-50) and (cx, cy-50). Offsets are truncated to
     * int.
     */
    private void getCornerWindowPoints(PointF pointCenter, OpeningModel openModel, ArrayList<PointF> points, WallModel wall1, WallModel wall2) {
        // pointCenter is the caller's object, so this also moves the caller's point onto the
        // window centre.
        pointCenter.set(openModel.centerPoint);
        float anolher = Math.min(Math.min(openModel.width * 0.2f, openModel.anotherWidth * 0.2f), openModel.stretchLength * 0.2f);
        float xLength1 = anolher / 10;
        float yLength1 = openModel.width / 10;
        float xLength2 = anolher / 10;
        int yLength2 = (int) (openModel.anotherWidth / 10 - xLength2);
        int xLength3 = (int) (openModel.stretchLength / 10 - xLength2);
        // The list is cleared first, so a second call with the walls replaces the unrotated
        // points.
        points.clear();

        int locationX1 = (int) (yLength1 - xLength1);
        int locationY1 = 0;
        points.add(new PointF(pointCenter.x - locationX1, pointCenter.y + locationY1));

        int locationX2 = (int) (yLength1 - xLength1);
        int locationY2 = (int) (xLength3);
        points.add(new PointF(pointCenter.x - locationX2, pointCenter.y + locationY2));

        int locationX3 = (int) (xLength3);
        int locationY3 = (int) (xLength3);
        points.add(new PointF(pointCenter.x + locationX3, pointCenter.y + locationY3));

        int locationX4 = (int) (xLength3);
        int locationY4 = (int) (-yLength2);
        points.add(new PointF(pointCenter.x + locationX4, pointCenter.y + locationY4));

        int locationX5 = 0;
        int locationY5 = (int) (-yLength2);
        points.add(new PointF(pointCenter.x + locationX5, pointCenter.y + locationY5));

        int locationX6 = (int) (openModel.width / 10);
        int locationY6 = 0;
        points.add(new PointF(pointCenter.x - locationX6, pointCenter.y + locationY6));

        int locationX7 = (int) (openModel.width / 10);
        int locationY7 = (int) (openModel.stretchLength / 10);
        points.add(new PointF(pointCenter.x - locationX7, pointCenter.y + locationY7));

        int locationX8 = (int) (openModel.stretchLength / 10);
        int locationY8 = (int) (openModel.stretchLength / 10);
        points.add(new PointF(pointCenter.x + locationX8, pointCenter.y + locationY8));

        int locationX9 = (int) (openModel.stretchLength / 10);
        int locationY9 = (int) (-openModel.anotherWidth / 10);
        points.add(new PointF(pointCenter.x + locationX9, pointCenter.y + locationY9));

        int locationX10 = 0;
        int locationY10 = (int) (-openModel.anotherWidth / 10);
        points.add(new PointF(pointCenter.x + locationX10, pointCenter.y + locationY10));

        if (wall1 == null || wall2 == null) {
            return;
        }
        // 按两面墙的走向旋转或镜像窗的点
        Matrix matrix = null;
        // Mirrors or rotates the points about the centre to match the two walls' directions. Any
        // direction pair not listed here, including equal coordinates, keeps the untransformed
        // layout.
        if (wall1.startCorner.x > wall1.endCorner.x && wall2.startCorner.y < wall2.endCorner.y) {
            matrix = new Matrix();
            matrix.postRotate(180f, openModel.centerPoint.x, openModel.centerPoint.y);

        } else if (wall1.startCorner.x > wall1.endCorner.x && wall2.startCorner.y > wall2.endCorner.y) {
            matrix = new Matrix();
            matrix.postScale(1, -1, openModel.centerPoint.x, openModel.centerPoint.y);

        } else if (wall1.startCorner.x < wall1.endCorner.x && wall2.startCorner.y < wall2.endCorner.y) {
            matrix = new Matrix();
            matrix.postScale(-1, 1, openModel.centerPoint.x, openModel.centerPoint.y);

        }
        if (matrix != null) {
            GeometryUtils.transformPointsInPlace(matrix, points);
        }

    }

}
