package com.teltedor.measure.model;
import android.graphics.RectF;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DrawModel implements Serializable {

    private ArrayList<WallModel> walls; // 墙体
    private ArrayList<OpeningModel> openings; // 门窗
    private ArrayList<CornerModel> corners;// 交点列表
    private ArrayList<RoomModel> rooms;// 房间列表
    private ArrayList<BoxModel> boxes;// 梁列表
    private ArrayList<TextModel> texts;//文字集合

    public float getRoomLength(String roomname) {

        float roomLength = 0;
        int size = rooms.size();

        if (size > 0) {

            for (RoomModel room : rooms) {

                if (roomname.equals(room.funcName)) {
                    // The int cast truncates after every addition, not just at the end. For
                    // example, 2.7 then 3.6 gives 2, then 5 (not 6.3).
                    roomLength = (int) (roomLength + getRoomLength(room));
                }
            }
        }

        return roomLength;
    }

    public float getRoomArea(String roomname) {

        float roomArea = 0;
        int size = rooms.size();

        if (size > 0) {

            for (RoomModel room : rooms) {

                if (roomname.equals(room.funcName)) {
                    roomArea = roomArea + getRoomArea(room);
                }
            }
        }

        return roomArea;
    }

    /**
     * 获得房间墙面面积
     */
    public float getRoomWallArea(RoomModel room) {

        float roomWallArea = 0;

        if (room != null) {

            ArrayList<WallModel> realityWalls = room.realityWalls;

            if (realityWalls != null && realityWalls.size() > 0) {

                for (WallModel wall : realityWalls) {

                    // Arc walls use arc length times height and subtract no openings. Only
                    // straight walls deduct opening area.
                    if (wall.isArcwall == 1) {

                        float arc = getArcLength(wall.distance, wall.stretchLength);
                        roomWallArea = roomWallArea + arc * wall.height;

                    } else {

                        float openingArea = getOpeningAreaInWall(wall);//门窗的面积

                        float wallArea = wall.distance * wall.height;

                        roomWallArea = roomWallArea + (wallArea - openingArea);
                    }
                }
            }
        }

        // Sums are divided by one million. A 4000 × 2800 wall with no openings gives 11.2.
        return roomWallArea / 1e6f;

    }

    public float getOpeningAreaInWall(WallModel wall) {
        //获得门
        ArrayList<OpeningModel> newOpeningList = getOpeningsWithWallName(wall.name);
        ArrayList<OpeningModel> openingList = getDoorByWall(wall);

        for (OpeningModel opening : openingList) {
            if (!newOpeningList.contains(opening)) {
                newOpeningList.add(opening);
            }
        }

        float openingArea = 0;

        for (int i = 0; i < newOpeningList.size(); i++) {

            OpeningModel subOpening = newOpeningList.get(i);

            // Type 1004 is never deducted, even when it comes in through the name lookup.
            if (subOpening.openingType != 1004) {

                openingArea = openingArea + subOpening.height * subOpening.width;
            }
        }

        return openingArea;
    }

    public float getRoomWallArea(String roomname) {

        double roomArea = 0;
        int size = rooms.size();

        if (size > 0) {

            for (RoomModel room : rooms) {

                if (roomname.equals(room.funcName)) {
                    roomArea = roomArea + getRoomWallArea(room);
                }
            }
        }

        DecimalFormat df = new DecimalFormat("#.##");
        String ff = df.format(roomArea);

        // Rounds to at most two decimals before parsing back. For example, 12.3456 becomes 12.35.
        return Float.parseFloat(ff);
    }

    //两点相连，包含的所有墙
    public ArrayList<WallModel> getRoomWall(PointF p1, PointF p2, RoomModel room) {
        //仅获得当前房间的墙才合法

        ArrayList<PointF> points = room.points;

        // Only walls built from this room's points are candidates. Both ends of a wall must lie on
        // p1–p2.
        ArrayList<WallModel> walls = getWallModelsWithPoints(points);

        ArrayList<WallModel> newWalls = new ArrayList<>();

        for (WallModel wall : walls) {

            PointF wp1 = new PointF(wall.startCorner.x, wall.startCorner.y);
            PointF wp2 = new PointF(wall.endCorner.x, wall.endCorner.y);

            if (GeometryUtils.areBothOnSegment(p1, p2, wp1, wp2)) {
                newWalls.add(wall);
            }
        }

        return newWalls;
    }

    //墙体需要重新排列 删除无用的点 保证所有的点都是交点
    public ArrayList<PointF> rebuildRoomWall(RoomModel room) {

        ArrayList<PointF> points = room.points;

        ArrayList<PointF> newPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {

            PointF current = points.get(i);

            PointF pre;
            PointF next;

            if (i == 0) {
                pre = points.get(points.size() - 1);
            } else {
                pre = points.get(i - 1);
            }

            if (i == points.size() - 1) {
                next = points.get(0);
            } else {
                next = points.get(i + 1);
            }

            // The list is a closed ring: index 0's predecessor is the last point. A point strictly
            // between its neighbours is dropped, so only true corners remain.
            boolean isSave = !GeometryUtils.isStrictlyOnSegment(pre, next, current);

            if (isSave) {
                newPoints.add(current);
            }
        }

        return newPoints;
    }

    //墙体需要重新排列
    public HashMap rebuildWall(RoomModel room, WallModel tempWall) {
        // "tempWall" is always present. "p1", "p2" and "walls" are added only when the temp wall
        // shares a simplified edge with at least one other wall, so callers must check for these
        // keys. The first matching edge wins.
        HashMap map = new HashMap();

        map.put("tempWall", tempWall);

        ArrayList<PointF> points = rebuildRoomWall(room);

        for (int i = 0; i < points.size(); i++) {
            //获得两点之间的
            PointF p1 = points.get(i);
            PointF p2;

            if (i == points.size() - 1) {
                p2 = points.get(0);
            } else {
                p2 = points.get(i + 1);
            }

            ArrayList<WallModel> findWalls = getRoomWall(p1, p2, room);

            if (findWalls.size() > 1) {

                for (WallModel findWall : findWalls) {

                    if (findWall.name.equals(tempWall.name)) {

                        WallModel newTempWall = new WallModel();
                        newTempWall.name = tempWall.name;

                        newTempWall.startCorner = new CornerModel(p1.x, p1.y);
                        newTempWall.endCorner = new CornerModel(p2.x, p2.y);

                        map.put("tempWall", newTempWall);

                        map.put("p1", p1);
                        map.put("p2", p2);

                        map.put("walls", findWalls);

                        return map;
                    }
                }
            }
        }

        return map;
    }

    //根据首尾两面墙的边线确定临时墙的四个角点
    public WallModel calcTempWallCorners(PointF p1, PointF p2, ArrayList<WallModel> findWalls, WallModel tempWall) {

        // findWalls must be non-empty. The first and last entries supply the temp wall's two ends.
        WallModel wall1 = findWalls.get(0);

        WallModel wall2 = findWalls.get(findWalls.size() - 1);
        if (GeometryUtils.isNearlyEqualPoint(p1, new PointF(wall1.startCorner.x, wall1.startCorner.y))
                || GeometryUtils.isNearlyEqualPoint(p1, new PointF(wall1.endCorner.x, wall1.endCorner.y))) {

            if (GeometryUtils.distance(p1, wall1.topLeftPoint) < GeometryUtils.distance(p1, wall1.bottomLeftPoint)) {
                tempWall.topLeftPoint = wall1.topLeftPoint;
                tempWall.topRightPoint = wall1.topRightPoint;
            } else {
                tempWall.topLeftPoint = wall1.bottomLeftPoint;
                tempWall.topRightPoint = wall1.bottomRightPoint;
            }

            if (GeometryUtils.distance(p2, wall2.topLeftPoint) < GeometryUtils.distance(p2, wall2.bottomLeftPoint)) {
                tempWall.bottomLeftPoint = wall2.topLeftPoint;
                tempWall.bottomRightPoint = wall2.topRightPoint;
            } else {
                tempWall.bottomLeftPoint = wall2.bottomLeftPoint;
                tempWall.bottomRightPoint = wall2.bottomRightPoint;
            }
        } else {
            if (GeometryUtils.distance(p1, wall2.topLeftPoint) < GeometryUtils.distance(p1, wall2.bottomLeftPoint)) {
                tempWall.topLeftPoint = wall2.topLeftPoint;
                tempWall.topRightPoint = wall2.topRightPoint;
            } else {
                tempWall.bottomLeftPoint = wall2.bottomLeftPoint;
                tempWall.bottomRightPoint = wall2.bottomRightPoint;
            }

            if (GeometryUtils.distance(p2, wall1.topLeftPoint) < GeometryUtils.distance(p2, wall1.bottomLeftPoint)) {
                tempWall.topLeftPoint = wall1.topLeftPoint;
                tempWall.topRightPoint = wall1.topRightPoint;
            } else {
                tempWall.bottomLeftPoint = wall1.bottomLeftPoint;
                tempWall.bottomRightPoint = wall1.bottomRightPoint;
            }
        }

        //4个交点混乱的话，交换bottomLeft和bottomRight
        PointF checkP = GeometryUtils.lineIntersection(tempWall.topLeftPoint, tempWall.bottomLeftPoint,
                tempWall.topRightPoint, tempWall.bottomRightPoint);

        boolean isZero = checkP.equals(0, 0);

        // Any result other than (0,0) is taken to mean the two sides cross, so the bottom pair is
        // swapped.
        if (!isZero) {

            //交换

            PointF tempP = tempWall.bottomLeftPoint;

            tempWall.bottomLeftPoint = tempWall.bottomRightPoint;

            tempWall.bottomRightPoint = tempP;
        }

        return tempWall;
    }

    public ArrayList<WallModel> getNewWall(WallModel wall) {

        if (wall.type == 1) { //无效墙
            // Walls of type 1 yield null rather than an empty list, so callers must null-check.
            return null;
        }

        ArrayList<WallModel> newWalls = new ArrayList<>();

        if (wall.isArcwall == 1) {
            //圆弧墙直接添加到新的墙集合
            newWalls.add(wall);

            return newWalls;
        }

        ArrayList<OpeningModel> ops = getOpeningsWithWallName(wall.name);

        this.getBoxsWithWallName(wall.name);

        ArrayList<CornerModel> newPoints = new ArrayList<CornerModel>();

        if (ops != null && ops.size() > 0) {
            newPoints.add(wall.startCorner.deepCopy());
            newPoints.add(wall.endCorner.deepCopy());
            for (int j = 0; j < ops.size(); j++) {

                OpeningModel op = ops.get(j);

                // For these types, points 0/1 mark the opening on one face of the wall and 4/5 on
                // the other. Whichever pair lies on the centreline segment is used.
                if (op.openingType == 1003 || op.openingType == 1001 || op.openingType == 1005) {

                    PointF wp1 = new PointF(wall.startCorner.x, wall.startCorner.y);
                    PointF wp2 = new PointF(wall.endCorner.x, wall.endCorner.y);

                    PointF p1 = op.points.get(0);

                    boolean isOnSegment = GeometryUtils.isOnSegment(wp1, wp2, p1);

                    if (isOnSegment) {
                        newPoints.add(new CornerModel(op.points.get(0).x, op.points.get(0).y));
                        newPoints.add(new CornerModel(op.points.get(1).x, op.points.get(1).y));

                    } else {
                        newPoints.add(new CornerModel(op.points.get(4).x, op.points.get(4).y));
                        newPoints.add(new CornerModel(op.points.get(5).x, op.points.get(5).y));
                    }

                } else {
                    newPoints.add(op.startCorner.deepCopy());
                    newPoints.add(op.endCorner.deepCopy());
                }
            }
        }

        if (newPoints.size() == 0) {
            newWalls.add(wall);
            return newWalls;
        }

        // After this sort the list runs from farthest to nearest relative to the start corner, so
        // consecutive pairs form adjacent, non-overlapping spans along the wall.
        sortPoints(newPoints);

        for (int i = 0; i < newPoints.size() - 1; i++) {
            WallModel newWall = new WallModel();
            newWall.startCorner = new CornerModel(newPoints.get(i).x, newPoints.get(i).y);
            newWall.endCorner = new CornerModel(newPoints.get(i + 1).x, newPoints.get(i + 1).y);
            // 墙长度 = 两点的距离
            float distances = AppUtils2.halfDimen(GeometryUtils.distance(new PointF(newPoints.get(i).x, newPoints.get(i).y), new PointF(newPoints.get(i + 1).x, newPoints.get(i + 1).y)), FWApplication.getContext());

            // Each span becomes its own wall piece, so k openings give 2k + 2 points and 2k + 1
            // pieces. For example, a halfDimen result of 10 gives a distance of 200.
            newWall.distance = distances / 0.05f;
            newWalls.add(newWall);
        }

        return newWalls;
    }

    public void sortPoints(ArrayList<CornerModel> pointList) {

        // The reference corner is captured before sorting, so distances are measured from whatever
        // sits at index 0 on entry. An empty list throws here.
        final CornerModel corner = pointList.get(0);

        Collections.sort(pointList, new Comparator<CornerModel>() {

            @Override
            public int compare(CornerModel lhs, CornerModel rhs) {
                if (GeometryUtils.distance(new PointF(corner.x, corner.y), new PointF(lhs.x, lhs.y)) < GeometryUtils.distance(new PointF(corner.x, corner.y), new PointF(rhs.x, rhs.y))) {
                    // A closer lhs sorts after rhs, so the order is by descending distance. The
                    // comparator never returns 0.
                    return 1;
                }

                return -1;
            }
        });
    }

    //计算两个点的角度
    public float getAngleOfLineWithStartPoint(PointF p1, PointF p2) {

        // Returns radians in [0, 6.28) using 3.14 for pi, with y growing downward. For example,
        // (0,0)→(1,1) gives 0.785 and (0,0)→(-1,-1) gives 3.925. Near-vertical and near-horizontal
        // lines snap to exact quarter turns.
        float y = p2.y - p1.y;//正值在下
        float x = p2.x - p1.x;//正值在右

        if (GeometryUtils.isNearlyEqual(p1.x, p2.x)) {
            if (y >= 0) {
                return 1.57f;
            } else {
                return 4.71f;
            }
        } else if (GeometryUtils.isNearlyEqual(p1.y, p2.y)) {
            if (x >= 0) {
                return 0;
            } else {
                return 3.14f;
            }
        }

        //锐角
        if (x >= 0) {
            if (y >= 0) {
                float radian = (float) Math.atan(Math.abs(y / x));
                return radian;
            } else {
                return 6.28f - (float) Math.atan(Math.abs(y / x));
            }
        } else {//第二 第三
            if (y >= 0) {
                return 3.14f - (float) Math.atan(Math.abs(y / x));
            } else {
                return (float) Math.atan(Math.abs(y / x)) + 3.14f;
            }
        }
    }

    //弯折窗 寻找斜线角度
    public float getAngleOffFlutterWindowWithOpening(OpeningModel openingModel) {

        // Only the first room holding the parent wall is searched, and having no such room throws.
        // Returning 0 when no edge holds both points looks the same as a horizontal edge.
        PointF startPoint = openingModel.points.get(0);
        PointF endPoint = openingModel.points.get(1);

        WallModel parentWall = this.getWallByName(openingModel.wallName);

        ArrayList<RoomModel> rooms = this.getRoomsWithWall(parentWall);

        RoomModel room = rooms.get(0);

        ArrayList<PointF> points = rebuildRoomWall(room.deepCopy());

        for (int i = 0; i < points.size(); i++) {

            PointF start;
            PointF end;

            if (i == points.size() - 1) {
                start = new PointF(points.get(i).x, points.get(i).y);
                end = new PointF(points.get(0).x, points.get(0).y);
            } else {
                start = new PointF(points.get(i).x, points.get(i).y);
                end = new PointF(points.get(i + 1).x, points.get(i + 1).y);
            }

            boolean isOnSegment = GeometryUtils.isOnSegment(start, end, startPoint);

            boolean isOnSegment2 = GeometryUtils.isOnSegment(start, end, endPoint);

            if (isOnSegment && isOnSegment2) {
                //获取线段的角度
                float angle = (getAngleOfLineWithStartPoint(end, start) / 3.14f) * 180 + 180;
                angle = angle % 360;//0-360

                return angle;
            }
        }

        return 0;
    }

    /**
     * 获得参考墙为该墙的 box
     */
    public ArrayList<BoxModel> getBoxsWithWallName(String wallName) {
        ArrayList<BoxModel> boxs = new ArrayList<BoxModel>();
        for (int i = 0; i < this.boxes.size(); i++) {
            BoxModel box = this.boxes.get(i);
            if (wallName.equals(box.referWall1.name)) {
                boxs.add(this.boxes.get(i));
            }
        }
        return boxs;
    }

    //点是否在房间功能名称区域内
    public boolean isPointInRoomFunNameRect(PointF point, RoomModel room) {

        // The hit box is 80 × 80, centred on the label. RectF.contains includes the left and top
        // edges but excludes the right and bottom.
        float drawX = room.labelX;
        float drawY = room.labelY;

        RectF rect = new RectF();
        rect.left = drawX - 40;
        rect.top = drawY - 40;
        rect.right = drawX + 40;
        rect.bottom = drawY + 40;

        boolean isInside = rect.contains(point.x, point.y);

        if (isInside) {//在功能区域
            return true;
        }

        return false;
    }

    public void removeBoxes(ArrayList<BoxModel> boxs) {

        // The argument must not be this.boxes itself, or removing while iterating throws. A box's
        // corners are dropped only when no wall still uses them.
        for (BoxModel box : boxs) {

            CornerModel startCorner = box.startCorner;
            CornerModel endCorner = box.endCorner;

            if (!this.isCornerInWallMode(this.walls, startCorner)) {
                removeCorner(startCorner, this.corners);
            }

            if (!this.isCornerInWallMode(this.walls, endCorner)) {
                removeCorner(endCorner, this.corners);
            }

            this.boxes.remove(box);
        }
    }

    //找到一段墙的梁
    public ArrayList<BoxModel> getBeam(String wallName) {
        // Only type 2003 boxes are checked. The else-if chain adds a box at most once, even if it
        // refers to the wall twice. referWall3 may be null, but referWall1 and referWall2 are
        // assumed set.
        ArrayList<BoxModel> resultBoxs = new ArrayList<>();
        for (int i = 0; i < this.boxes.size(); i++) {
            BoxModel box = this.boxes.get(i);
            if (box.boxesType == 2003) {
                if (wallName.equals(box.referWall1.name)) {
                    resultBoxs.add(box);
                } else if (wallName.equals(box.referWall2.name)) {
                    resultBoxs.add(box);
                } else if (box.referWall3 != null) {
                    if (wallName.equals(box.referWall3.name)) {
                        resultBoxs.add(box);
                    }
                }
            }
        }
        return resultBoxs;
    }

    public void removeBeams(ArrayList<BoxModel> boxes) {
        // As with removeBoxes, passing this.boxes itself would fail mid-loop.
        for (BoxModel box : boxes) {
            this.boxes.remove(box);
        }
    }

    //文字标注
    public HashMap<String, Object> drawTextPre(PointF point) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("flag", "1");
        TextModel t1 = new TextModel();
        // The callout sits 20 up-left of the touch, and the text box 150 above the callout.
        t1.calloutPoint = new PointF(point.x - 20, point.y - 20);
        t1.textPoint = new PointF(point.x - 20, point.y - 170);
        map.put("textModel", t1);
        return map;
    }

    //添加文字标注
    public void addTextModel(TextModel textModel) {
        texts.add(textModel);
    }

    //获得文字标注集合
    public ArrayList<TextModel> getTexts() {
        return texts;
    }

    //根据点击获得文字标注
    public TextModel getSelectedTextModelByPoint(PointF point) {
        // The first match in list order wins: within radius + 10 of the callout, or inside the
        // text box.
        for (TextModel textModel : texts) {
            float distance = GeometryUtils.distance(point, textModel.calloutPoint);
            if (distance <= textModel.radius + 10) {
                return textModel;
            }
            if (textModel.getTextRectF().contains(point.x, point.y)) {
                return textModel;
            }
        }
        return null;
    }

    public void removeTextModel(TextModel textModel) {
        texts.remove(textModel);
    }

    public void changeTextModelPosition(PointF point, TextModel textModel) {
        // Moves whichever anchor is nearer the touch. A tie moves the text box.
        if (GeometryUtils.distance(textModel.calloutPoint, point) < GeometryUtils.distance(textModel.textPoint, point)) {
            // 指示箭头的位置
            textModel.calloutPoint = point;
        } else {
            // 文字框的位置
            textModel.textPoint = point;
        }
    }

    public float getAngleOffBeamWithOpening(BoxModel boxModel) {
        float angle = (getAngleOfLineWithStartPoint(boxModel.points.get(1), boxModel.points.get(2)) / 3.14f) * 180 + 180;
        angle = angle % 360;//0-360
        return angle;
    }

    public float getAngleWithOpening(OpeningModel opening) {
        float detaY = opening.endCorner.y - opening.startCorner.y;
        float detaX = opening.endCorner.x - opening.startCorner.x;
        // Unlike the 3.14-based helpers, this uses exact pi and returns degrees in (-180, 180].
        return (float) (Math.atan2(detaY, detaX) * 180 / Math.PI);
    }

    private boolean isOutOfRoom(PointF pt, WallModel wall) {
        RoomModel room = getRoomByPoint(new PointF(wall.startCorner.x, wall.startCorner.y));
        if (room == null) {
            // A wall whose start is no room vertex counts as inside.
            return false;
        }

        return !GeometryUtils.isPointInPolygon(room.points, pt);
    }

    private RoomModel getRoomByPoint(PointF pt) {
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel room = rooms.get(i);
            // Matches only when a room vertex equals the point exactly, with float equality and no
            // tolerance.
            if (room.points.contains(pt)) {
                return room;
            }
        }
        return null;
    }

    /**
     * 根据交点获取门
     */
    public HashMap<String, Object> getDoorByCorner(CornerModel corner) {
        for (OpeningModel opening : openings) {
            // 过滤门
            if (opening.openingType == 1003 || opening.openingType == 1005) {
                for (int i = 0; i < opening.points.size(); i++) {
                    PointF subPoint = opening.points.get(i);
                    CornerModel openingCorner = new CornerModel(subPoint.x, subPoint.y);
                    if (isSameCorner(corner, openingCorner)) {
                        HashMap<String, Object> resultMap = new HashMap<>();
                        resultMap.put("open", opening);
                        // Corner pairs 2↔3 and 4↔5 give the opposite point as the centre. A match
                        // at point 0 or 1 returns without "centerPoint", and no match returns
                        // null.
                        if (i == 2) {
                            resultMap.put("centerPoint", opening.points.get(3));
                        } else if (i == 3) {
                            resultMap.put("centerPoint", opening.points.get(2));
                        } else if (i == 4) {
                            resultMap.put("centerPoint", opening.points.get(5));
                        } else if (i == 5) {
                            resultMap.put("centerPoint", opening.points.get(4));
                        }
                        return resultMap;
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<OpeningModel> getDoorByWall(WallModel selectedWall) {
        return getDoorByWall(selectedWall, false);
    }

    /**
     * 根据墙获取门
     */
    public ArrayList<OpeningModel> getDoorByWall(WallModel selectedWall, boolean filter1004) {
        ArrayList<OpeningModel> resultList = new ArrayList<>();
        for (OpeningModel opening : openings) {
            // 过滤窗、过滤门
            if (opening.openingType == 1003 || opening.openingType == 1001 || opening.openingType == 1002 || opening.openingType == 1005 || opening.openingType == 1006 || (filter1004 ? opening.openingType == 1004 : false)) {

                if (opening.points != null) {
                    // An opening belongs to the wall when both points 0 and 1, or both points 4
                    // and 5, lie on it. Openings need at least six points.
                    if (GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(0)) && GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(1))

                            ) {
                        resultList.add(opening);
                    } else if (GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(4)) && GeometryUtils.isOnSegment(new PointF(selectedWall.startCorner.x, selectedWall.startCorner.y), new PointF(selectedWall.endCorner.x, selectedWall.endCorner.y), opening.points.get(5))

                            ) {
                        resultList.add(opening);
                    }
                }
            }

        }
        return resultList;
    }

    /**
     * 根据交点获取与其相连的墙（从后往前）
     */
    public ArrayList<WallModel> getDoorBeginWallByCorner(CornerModel corner) {
        ArrayList<WallModel> resultWalls = new ArrayList<>();
        // Walking backwards puts the most recently added walls first. Corners are compared with
        // isSameCorner, not by name.
        for (int i = walls.size() - 1; i >= 0; i--) {
            WallModel subWall = walls.get(i);
            if (isSameCorner(corner, subWall.startCorner) || isSameCorner(corner, subWall.endCorner)) {
                if (!resultWalls.contains(subWall)) {
                    resultWalls.add(subWall);
                }
            }
        }
        return resultWalls;
    }

    /**
     * 获得只连接一面墙且不在门上的孤立交点
     */
    public CornerModel getLoneCorner() {
        //没有房间时，交点集合中最后一个就是结果
        if (rooms.size() == 0 && corners.size() != 0) {
            // With corners present but no rooms, the last corner is returned unchecked. No rooms
            // and no corners falls through to null.
            return corners.get(corners.size() - 1);
        }

        ArrayList<CornerModel> loneCorners = new ArrayList<>();

        for (CornerModel corner : corners) {
            // Only type 1 corners touching exactly one wall, matched by corner name, are
            // candidates. Those sitting on a door's point 4 or 5 are skipped, and the first
            // remaining one is returned.
            if (corner.type == 1) {
                ArrayList<WallModel> wallModels = getWallModelsWithPoint(corner);
                if (wallModels.size() == 1) {
                    loneCorners.add(corner);
                }
            }
        }

        if (loneCorners.size() >= 1) {

            int resultIdx = -1;

            //查找当前点上是否有门
            for (int i = 0; i < loneCorners.size(); i++) {

                CornerModel subCorner = loneCorners.get(i);

                boolean isFindDoor = false;

                for (OpeningModel openingModel : openings) {

                    if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {

                        boolean isInOpeningRect = (GeometryUtils.isNearlyEqualPoint(new PointF(subCorner.x, subCorner.y), openingModel.points.get(4)) || GeometryUtils.isNearlyEqualPoint(new PointF(subCorner.x, subCorner.y), openingModel.points.get(5)));

                        if (isInOpeningRect) {
                            isFindDoor = true;
                            break;
                        }
                    }
                }

                if (!isFindDoor) {
                    resultIdx = i;
                    break;
                }
            }

            if (resultIdx >= 0) {
                return loneCorners.get(resultIdx);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据点获得所有墙
     */
    public ArrayList<WallModel> getWallModelsWithPoint(CornerModel corner) {
        ArrayList<WallModel> cornerInWalls = new ArrayList<>();
        for (WallModel wall : walls) {
            if (wall.startCorner.name.equals(corner.name) || wall.endCorner.name.equals(corner.name)) {
                if (!cornerInWalls.contains(wall)) {
                    cornerInWalls.add(wall);
                }
            }
        }

        return cornerInWalls;
    }

    public WallModel getWallWithPoint(CornerModel corner, WallModel excludeWall) {
        ArrayList<WallModel> cornerInWalls = new ArrayList<>();
        for (WallModel wall : walls) {

            if (wall.startCorner.name.equals(corner.name) || wall.endCorner.name.equals(corner.name)) {
                // Returns the first other wall sharing the corner by name, or null when
                // excludeWall is the only one.
                if (!wall.equals(excludeWall)) {
                    return wall;
                }
            }
        }
        return null;
    }

    /**
     * 当前墙是否是房间的墙
     */
    public boolean isRoomWall(WallModel wallModel) {
        if (rooms.size() == 0) {
            return false;
        }

        for (RoomModel roomModel : rooms) {
            for (WallModel subWall : roomModel.realityWalls) {
                if (subWall.name.equals(wallModel.name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获得当前交点连接几条墙
     */
    public int getWallSizeByCorner(CornerModel cornerModel) {
        int wallSize = 0;
        for (int i = 0; i < walls.size(); i++) {
            WallModel wallModel = walls.get(i);
            // A wall whose both ends match still counts once.
            if (isSameCorner(wallModel.startCorner, cornerModel) || isSameCorner(wallModel.endCorner, cornerModel)) {
                wallSize++;
            }
        }
        return wallSize;
    }

    /**
     * 用墙列表中同名的墙替换房间的实际墙
     */
    public void reCalculRoomWalls() {
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel room = rooms.get(i);
            for (int j = 0; j < room.tempRealityWalls.size(); j++) {
                WallModel currentWall = room.tempRealityWalls.get(j);
                for (int k = 0; k < walls.size(); k++) {
                    WallModel findWall = walls.get(k);
                    if (currentWall.name.equals(findWall.name)) {
                        try {
                            // Assumes tempRealityWalls and realityWalls are aligned by index. An
                            // index out of range is swallowed, leaving that slot unchanged. The
                            // first same-named wall in the walls list wins.
                            room.realityWalls.set(j, findWall);
                        } catch (Exception e) {
                            // ignored
                        }
                        break;
                    }
                }
            }
        }
    }

}
