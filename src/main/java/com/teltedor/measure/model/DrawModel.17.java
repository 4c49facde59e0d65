package com.teltedor.measure.model;

import android.content.Context;
import android.view.WindowManager;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.common.DimensionUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawModel implements Serializable {

    private static Context mContext;
    private ArrayList<CornerModel> corners;
    private ArrayList<WallModel> walls;

    private ArrayList<OpeningModel> openings;
    private ArrayList<BoxModel> boxes;
    private ArrayList<RoomModel> rooms;
    private SettingModel settings;

    static {
        // The static context is fetched once at class load and is not serialized with the model.
        // getMiddleCorners uses it for pixel conversion.
        mContext = FWApplication.getAppContext();
    }

    /**
     * 获取点选的孔洞
     */
    public OpeningModel isOpeningPointWithPoint(PointF point) {
        for (int i = 0; i < openings.size(); i++) {
            OpeningModel openingModel = openings.get(i);
            // Only six-point openings are checked, and points 4 and 5 must equal the tap point
            // exactly.
            if (openingModel.points.size() == 6) {
                if (point.equals(openingModel.points.get(4)) || point.equals(openingModel.points.get(5))) {
                    return openingModel;
                }
            }
        }
        return null;
    }

    /**
     * 根据某点获取其所对应的点的类型
     *
     * @param point 墙体结构点
     * @return 点的类型
     */
    public int getPointType(PointF point) {
        boolean x;
        boolean y;

        for (CornerModel cornerModel : corners) {
            x = GeometryUtils.isFloatEqual(point.x, cornerModel.x);
            y = GeometryUtils.isFloatEqual(point.y, cornerModel.y);
            // The first corner within the isFloatEqual tolerance on both axes wins. When none
            // matches, the result is 0.
            if (x && y) return cornerModel.type;
        }
        return 0;
    }

    /**
     * 获取空间的中心点坐标
     */
    public PointF getCenterPoint() {
        // Corners at exactly (0,0) are skipped as unset. With no other corners, min and max stay
        // at ±1e10 and the centre comes out as (0,0).
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;

        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            if (cornerModel.x == 0 && cornerModel.y == 0) {

            } else {
                if (cornerModel.x < min) min = cornerModel.x;
                if (cornerModel.x > max) max = cornerModel.x;
                if (cornerModel.y < miny) miny = cornerModel.y;
                if (cornerModel.y > maxy) maxy = cornerModel.y;
            }

        }
        return new PointF((min + max) / 2, (miny + maxy) / 2);
    }

    public float getScale() {
        return getScale(0f);
    }

    /**
     * 获取绘制得缩放比例
     *
     * @param scale 四周预留的边距
     */
    public float getScale(float scale) {
        int width = 0;
        int height = 0;
        try {
            WindowManager wm = (WindowManager) FWApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
            // 100 px of width and 550 px of height are held back from the display size.
            width = wm.getDefaultDisplay().getWidth() - 100;
            height = wm.getDefaultDisplay().getHeight() - 550;
            float[] data = getHouseSize();
            // The result only ever shrinks the drawing. When the house plus twice the margin fits,
            // it is 1.
            if (!(data[0] + scale * 2 > width) && !(data[1] + scale * 2 > height)) return 1;
            float scaleX = width / (data[0] + scale * 2);
            if (scaleX <= 0)
                scaleX = 1;
            float scaleY = height / (data[1] + scale * 2);
            if (scaleY <= 0)
                scaleY = 1;
            // Example: a 2000×1000 house with margin 50 on a 980×1370 area gives scaleX = 980/2100
            // ≈ 0.467 and scaleY = 1370/1100 ≈ 1.245. The smaller value, 0.467, is returned.
            if (scaleX < scaleY) return scaleX;
            return scaleY;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * 获取点集的宽高及中心点坐标
     */
    public float[] getPointsSizeAndCenter(ArrayList<PointF> points) {
        if (points == null || points.size() <= 0) return null;
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;
        for (int i = 0; i < points.size(); i++) {
            PointF cornerModel = points.get(i);
            if (cornerModel.x == 0 && cornerModel.y == 0) {
                ;
            } else {
                if (cornerModel.x < min) min = cornerModel.x;
                if (cornerModel.x > max) max = cornerModel.x;
                if (cornerModel.y < miny) miny = cornerModel.y;
                if (cornerModel.y > maxy) maxy = cornerModel.y;
            }

        }
        // When every point is at the origin, width and height come out as -1e10 - 1e10 = -2e10.
        return new float[]{max - min, maxy - miny, (min + max) / 2, (miny + maxy) / 2};
    }

    /**
     * 获取空间的大小
     */
    public float[] getHouseSize() {
        // The check is on rooms but the extent comes from corners, so corners with no room give
        // {0, 0}.
        if (rooms.size() <= 0) {
            return new float[]{0, 0};
        }
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;
        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            if (cornerModel.x == 0 && cornerModel.y == 0) {
                ;
            } else {
                if (cornerModel.x < min) min = cornerModel.x;
                if (cornerModel.x > max) max = cornerModel.x;
                if (cornerModel.y < miny) miny = cornerModel.y;
                if (cornerModel.y > maxy) maxy = cornerModel.y;
            }

        }
        return new float[]{max - min, maxy - miny};
    }

    /**
     * 获取房间的大小和中心点坐标
     */
    public float[] getRoomSizeAndCenterPoint(RoomModel room) {
        // Returns null for a missing room or no points, otherwise {width, height, centerX,
        // centerY}.
        if (room == null || room.points == null || room.points.size() <= 0) return null;
        int size = room.points.size();
        float max = -10000000000.0f;
        float min = 10000000000.0f;
        float maxy = -10000000000.0f;
        float miny = 10000000000.0f;
        for (int i = 0; i < size; i++) {
            PointF pointF = room.points.get(i);

            if (pointF.x == 0 && pointF.y == 0) {

            } else {
                if (pointF.x < min) min = pointF.x;
                if (pointF.x > max) max = pointF.x;
                if (pointF.y < miny) miny = pointF.y;
                if (pointF.y > maxy) maxy = pointF.y;
            }

        }
        return new float[]{max - min, maxy - miny, (max + min) / 2, (maxy + miny) / 2};
    }

    /**
     * 删除孔洞及其不属于墙体的端点
     *
     * @param openings 需要删除的孔洞
     */
    public void removeOpenings(ArrayList<OpeningModel> openings) {
        // The loop runs over the argument while removing from this.openings, so the argument must
        // be a separate list from the field.
        for (OpeningModel opening : openings) {
            CornerModel cornerOpendingStart = opening.startCorner;
            CornerModel cornerOpendingStop = opening.endCorner;

            // 开始结束点被散墙模式选中时,对应点不删除
            if (!isCornerInWallMode(walls, cornerOpendingStart))
                removeCorner(cornerOpendingStart, corners);
            if (!isCornerInWallMode(walls, cornerOpendingStop))
                removeCorner(cornerOpendingStop, corners);

            this.openings.remove(opening);
        }
    }

    /**
     * judge whether corner is wall mode selected
     */
    private boolean isCornerInWallMode(ArrayList<WallModel> walls, CornerModel corner) {
        for (WallModel wall : walls) {
            if (isSameCorner(corner, wall.startCorner)
                    || isSameCorner(corner, wall.endCorner))
                return true;
        }
        return false;
    }

    /**
     * 从room里边删除wall
     */
    public void removeWallFromRooms(ArrayList<RoomModel> rooms, WallModel wall) {
        for (RoomModel room : rooms) {
            room.realityWalls.remove(wall);
        }
    }

    /**
     * 删除墙体端点中不再被其他墙体使用的点
     *
     * @param wall 墙体
     */
    public void removeCornerFromWall(WallModel wall) {
        CornerModel startCorner = wall.startCorner;
        CornerModel endCorner = wall.endCorner;
        int startCount = 0;
        int endCount = 0;
        for (WallModel wallModel : walls) {
            if (isSameCorner(wallModel.startCorner, startCorner) ||
                    isSameCorner(wallModel.endCorner, startCorner)) {
                startCount++;
            }
            if (isSameCorner(wallModel.startCorner, endCorner) ||
                    isSameCorner(wallModel.endCorner, endCorner)) {
                endCount++;
            }
            // Each count includes the wall itself while it is still in walls, so a count below 2
            // means no other wall uses that corner. Call this before the wall is removed from
            // walls. The loop stops early once both ends are known to be shared.
            if (startCount >= 2 && endCount >= 2) {
                break;
            }
        }

        Logger.e("remove", "oldcornersize:" + corners.size());
        if (startCount < 2)
            Logger.e("remove", "remove start corner---" + removeCorner(wall.startCorner, corners));
        if (endCount < 2)
            Logger.e("remove", "remove end corner---" + removeCorner(wall.endCorner, corners));
        Logger.e("remove", "newcornersize:" + corners.size());
        Logger.e("remove", "newwallsize:" + walls.size());
    }

    /**
     * Only the first corner matching by isSameCorner is removed. The return value tells whether
     * one was found.
     */
    public boolean removeCorner(CornerModel cornerModel, ArrayList<CornerModel> corners) {
        int index = -1;
        for (int i = 0; i < corners.size(); i++) {
            if (isSameCorner(corners.get(i), cornerModel)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            corners.remove(index);
            return true;
        }
        return false;
    }

    /**
     * 根据名称删除点
     */
    public void removeCornerByName(String cornerName) {
        if (cornerName == null) return;
        int index = 0;
        for (CornerModel cornerModel : corners) {
            if (cornerName.equals(cornerModel.name)) {
                break;
            }
            index++;
        }
        // The index reaches corners.size() when no name matches, so nothing is removed. Only the
        // first corner with that name goes.
        if (index < corners.size())
            corners.remove(index);
    }

    /**
     * 获取区域包含该点的门模型对象
     */
    public OpeningModel getSelectedDoorBydistance(PointF pointF, int distance, ArrayList<OpeningModel> openings) {
        OpeningModel opening = null;
        for (int i = 0; i < openings.size(); i++) {
            OpeningModel opendingModel = openings.get(i);

            // 选中门
            if (opendingModel.points != null && opendingModel.points.size() == 6) {
                ArrayList<PointF> arrayList = new ArrayList<>();
                // Points are taken in the order 0, 1, 5, 4 so the quadrilateral's edges do not
                // cross.
                arrayList.add(opendingModel.points.get(0));
                arrayList.add(opendingModel.points.get(1));
                arrayList.add(opendingModel.points.get(5));
                arrayList.add(opendingModel.points.get(4));
                // There is no break, so when several doors contain the point the last one in the
                // list wins.
                if (GeometryUtils.isPointInPolygon(arrayList, pointF)) {
                    opening = opendingModel;
                }
            }

        }
        return opening;
    }

    /**
     * 获取区域包含该点或距离点位距离小于distance的模型对象
     */
    public ArrayList<OpeningModel> getSelectedOpeningsBydistance(PointF point, int distance, ArrayList<OpeningModel> openings) {
        ArrayList<OpeningModel> selectOpenings = new ArrayList<>();
        for (int i = 0; i < openings.size(); i++) {
            OpeningModel openingModel = openings.get(i);

            // Types 1002, 1001, 1003 and 1005 return as soon as one opening is hit, giving at most
            // one result. Types 1006, 1007 and the fallback keep collecting.
            if (openingModel.openingType == 1002) {

                // This type needs exactly eight points, although only points 0, 1, 5 and 4 form
                // the hit area.
                if (openingModel.points == null || openingModel.points.size() != 8) continue;

                ArrayList<PointF> arrayList = new ArrayList<>();
                arrayList.add(openingModel.points.get(0));
                arrayList.add(openingModel.points.get(1));
                arrayList.add(openingModel.points.get(5));
                arrayList.add(openingModel.points.get(4));
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                    return selectOpenings;
                }
            } else if (openingModel.openingType == 1006) {
                if (openingModel.wallModel == null || openingModel.wallModel.isArcwall != 1)
                    continue;
                // This branch reads points 0 to 5 without a size check, so the opening must
                // already hold at least six points.
                ArrayList<PointF> list = openingModel.points;

                ArrayList<PointF> arrayList = new ArrayList<PointF>();
                /** 计算圆弧弧度最高点*/
                float x = (list.get(2).x + list.get(3).x) / 2 - (list.get(0).x + list.get(1).x) / 2;
                float y = (list.get(2).y + list.get(3).y) / 2 - (list.get(0).y + list.get(1).y) / 2;
                Vector2 v = new Vector2(x, y).normalize().scaled(openingModel.wallModel.stretchLength / 20.0f);

                PointF bottomCenterPointF = new PointF((list.get(4).x + list.get(5).x) / 2 + v.getX(), (list.get(4).y + list.get(5).y) / 2 + v.getY());
                PointF topCenterPointF = new PointF((list.get(0).x + list.get(1).x) / 2 + v.getX(), (list.get(0).y + list.get(1).y) / 2 + v.getY());
                // The hexagon runs 0, top bulge, 1, 5, bottom bulge, 4, so its edges do not cross.
                arrayList.add(openingModel.points.get(0));
                arrayList.add(topCenterPointF);
                arrayList.add(openingModel.points.get(1));
                arrayList.add(openingModel.points.get(5));
                arrayList.add(bottomCenterPointF);
                arrayList.add(openingModel.points.get(4));
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                }

            } else if (openingModel.openingType == 1005
                    || openingModel.openingType == 1003
                    || openingModel.openingType == 1001) {
                if (openingModel.points == null || openingModel.points.size() != 6) continue;

                ArrayList<PointF> arrayList = new ArrayList<>();
                arrayList.add(openingModel.points.get(0));
                arrayList.add(openingModel.points.get(1));
                arrayList.add(openingModel.points.get(5));
                arrayList.add(openingModel.points.get(4));
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                    return selectOpenings;
                }
            } else if (openingModel.openingType == 1007) {
                if (openingModel.points == null || openingModel.points.size() != 10)
                    continue;

                ArrayList<PointF> arrayList = new ArrayList<>();
                // The hit area is points 5 to 9 closed by centerPoint.
                for (int j = 5; j < 10; j++)
                    arrayList.add(openingModel.points.get(j));
                arrayList.add(openingModel.centerPoint);
                if (GeometryUtils.isPointInPolygon(arrayList, point)) {
                    selectOpenings.add(openingModel);
                }
            } else {
                // 其他类型按点到前两个点所成线段的距离判断
                if (openingModel.points == null || openingModel.points.size() < 2) continue;
                float dis = GeometryUtils.pointToLineDistance(point, openingModel.points.get(0), openingModel.points.get(1));
                // The comparison is strict, so a point exactly `distance` away is not selected.
                if (dis < distance)
                    selectOpenings.add(openingModel);
            }
        }
        return selectOpenings;
    }

    /**
     * 根据点位查找其对应的模型
     */
    public CornerModel getCornerByPoint(PointF point) {

        if (point != null) {
            for (CornerModel cornerModel : corners) {
                // A null point, or one matching no corner, gives null.
                if (GeometryUtils.isSamePoint(point, cornerModel.convertToPoint()))
                    return cornerModel;

            }
        }
        return null;
    }

    /**
     * 删除门窗的同时删除其对应的点
     */
    public void removeOpening(OpeningModel openingModel) {
        removeOpening(openingModel, true);
    }

    /**
     * 删除门窗的同时删除其对应的点
     */
    public void removeOpening(OpeningModel openingModel, boolean needRemoveCorner) {
        CornerModel cornerOpendingStart = openingModel.startCorner;
        CornerModel cornerOpendingStop = openingModel.endCorner;

        // 开始和结束点被散墙选中暂时不被删除
        if (!isCornerInWallMode(walls, cornerOpendingStart))
            corners.remove(cornerOpendingStart);
        if (!isCornerInWallMode(walls, cornerOpendingStop))
            corners.remove(cornerOpendingStop);

        // 类型为1003和1005的孔洞同时删除其所属墙体以及相关点
        if (openingModel.openingType == 1003 ||
                openingModel.openingType == 1005) {
            // The owning wall is removed first, so its own endpoints no longer count as in use
            // when the four corner points below are checked.
            WallModel wallModel = getWallByName(openingModel.ownWallName);

            if (wallModel != null && wallModel.type == 1) {
                removeWall(wallModel);
            }

            // Reads points 0, 1, 4 and 5, so these types must hold at least six points.
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(5).x, openingModel.points.get(5).y)))
                removeCorner(new CornerModel(openingModel.points.get(5).x, openingModel.points.get(5).y), corners);
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(4).x, openingModel.points.get(4).y)))
                removeCorner(new CornerModel(openingModel.points.get(4).x, openingModel.points.get(4).y), corners);
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(0).x, openingModel.points.get(0).y)))
                removeCorner(new CornerModel(openingModel.points.get(0).x, openingModel.points.get(0).y), corners);
            if (!isCornerInWallMode(walls, new CornerModel(openingModel.points.get(1).x, openingModel.points.get(1).y)))
                removeCorner(new CornerModel(openingModel.points.get(1).x, openingModel.points.get(1).y), corners);
        }

        for (OpeningModel modeld : openings) {
            if (modeld.name.equals(openingModel.name)) {
                boolean b = openings.remove(modeld);
                Logger.e("removeopen", "" + b);
                // Breaking right after the removal keeps the for-each loop from continuing over a
                // list it has just changed.
                break;
            }
        }
    }

    /**
     * 获取设置信息
     *
     * @return SettingModel
     */
    public SettingModel getSettingModel() {
        return settings;
    }

    /**
     * 增加方体对象
     */
    public void addBoxModel(BoxModel boxModel) {
        boxes.add(boxModel);
    }

    /**
     * 获取方体对象列表
     */
    public ArrayList<BoxModel> getBoxes() {
        return boxes;
    }

    public void calculatePlane() {
        List<CornerModel> middleCorners = getMiddleCorners();
        calculateWallCornerByMiddleCorner(middleCorners);
    }

    /**
     * 获取各个中心线的交点
     */
    public List<CornerModel> getMiddleCorners() {
        List<CornerModel> corners2 = new ArrayList<>();

        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            String cornerName = cornerModel.name;
            // The work is done on a deep copy, so the live corners list is never moved. The result
            // holds one entry per corner, in the same order.
            CornerModel oldCorner = cornerModel.deepCopy();
            List<WallCornerModel> list = new ArrayList<>();

            for (int j = 0; j < walls.size(); j++) {
                WallModel wallModel = walls.get(j);
                // Half the offset is toPixels(0.05 × length). For a wall of length 400 that is
                // toPixels(20) / 2.
                float wallWidth = DimensionUtils.toPixels(0.05f * wallModel.length, mContext) / 2;
                if ((cornerName.equals(wallModel.startCornerName)) ||
                        (cornerName.equals(wallModel.stopCornerName))) {
                    PointF pointF1 = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
                    PointF pointF2 = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
                    Vector2 vector2 = new Vector2(pointF1.x - pointF2.x, pointF1.y - pointF2.y).normalized();
                    LineSegment upLine = GeometryUtils.getParallelLine(wallWidth, pointF2, pointF1, 0);
                    LineSegment downLine = GeometryUtils.getParallelLine(wallWidth, pointF2, pointF1, 1);
                    WallCornerModel wallCornerModel = new WallCornerModel();
                    PointF upPointF = new PointF((upLine.start.x + upLine.end.x) / 2, (upLine.start.y + upLine.end.y) / 2);
                    PointF downPointF = new PointF((downLine.start.x + downLine.end.x) / 2, (downLine.start.y + downLine.end.y) / 2);
                    PointF middlePointF = new PointF((wallModel.startCorner.x + wallModel.endCorner.x) / 2, (wallModel.startCorner.y + wallModel.endCorner.y) / 2);
                    Vector2 v1 = new Vector2(upPointF.x - middlePointF.x, upPointF.y - middlePointF.y).normalized();
                    Vector2 v2 = new Vector2(downPointF.x - middlePointF.x, downPointF.y - middlePointF.y).normalized();

                    PointF p1 = new PointF(middlePointF.x + v1.x * 1, middlePointF.y + v1.y * 1);
                    PointF p2 = new PointF(middlePointF.x + v2.x * 1, middlePointF.y + v2.y * 1);
                    /**判断是上平行线还是下平行线*/
                    if (isOutOfRoom(p1, wallModel)) {//上平行线
                        wallCornerModel.middleLine = upLine;
                    } else if (isOutOfRoom(p2, wallModel)) {
                        wallCornerModel.middleLine = downLine;
                    } else
                        wallCornerModel.middleLine = new LineSegment(pointF2, pointF1);
                    wallCornerModel.wallModel = wallModel;
                    wallCornerModel.vecotr = vector2;
                    list.add(wallCornerModel);
                }
            }
            int size = list.size();
            // A corner with a single wall has nothing to intersect, so it keeps its position. A
            // corner with no wall skips the pair loop and is also added unchanged.
            if (size == 1) {
                corners2.add(oldCorner);
                continue;
            }
            // Each wall is paired with the next one in the list, wrapping to the first, and only
            // the first pair that resolves to a point is used. When no pair resolves, the corner
            // keeps its original coordinates.
            for (int k = 0; k < size; k++) {
                int j = 1;
                if (k != ((k + j) % size)) {
                    WallCornerModel wallCornerModel = list.get(k);
                    WallCornerModel wallCornerModel2 = list.get((k + j) % size);
                    LineSegment line1 = wallCornerModel.middleLine;
                    LineSegment line2 = wallCornerModel2.middleLine;
                    PointF a = GeometryUtils.getLineIntersection(line1, line2);//交点
                    // getLineIntersection results of (0,0) and (-1,-1) are treated as parallel
                    // lines. The corner then falls back to an endpoint the two offset lines share,
                    // and otherwise the next pair is tried.
                    if (a.equals(new PointF(0, 0)) || a.equals(new PointF(-1, -1))) {// 平行
                        if (GeometryUtils.isSamePoint(line1.start, line2.start)) {
                            a = line1.start;
                        } else if (GeometryUtils.isSamePoint(line1.start, line2.end)) {
                            a = line1.start;
                        } else if (GeometryUtils.isSamePoint(line1.end, line2.end)) {
                            a = line1.end;
                        } else if (GeometryUtils.isSamePoint(line1.end, line2.start)) {
                            a = line1.end;
                        } else {
                            continue;
                        }
                    }

                    oldCorner.x = a.x;
                    oldCorner.y = a.y;
                    oldCorner.name = cornerName;
                    break;
                }
            }
            corners2.add(oldCorner);//保存
        }

        return corners2;
    }

    /**
     * 根据名称获取点的坐标
     */
    public PointF getMiddlePointByCornerName(String cornerName, List<CornerModel> corners) {
        for (int i = 0; i < corners.size(); i++) {
            CornerModel cornerModel = corners.get(i);
            if (cornerModel.name.equals(cornerName)) {
                return new PointF(cornerModel.x, cornerModel.y);
            }
        }
        // A name that is not found gives (0,0), the same value the bounding-box methods skip as
        // unset.
        return new PointF(0, 0);
    }
}
