package com.teltedor.measure.model;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrawModel implements Serializable {
    
    private ArrayList<CornerModel> corners;
    private ArrayList<WallModel> walls;
    private ArrayList<RoomModel> rooms;
    private ArrayList<OpeningModel> openings;
    private ArrayList<BoxModel> boxes;
    private ArrayList<TextModel> texts;

    public ArrayList<LineSegment> outLines;

    public void mergeRoomOpeningWall(RoomModel roomModel) {
        if (roomModel != null && roomModel.realityWalls != null && roomModel.realityWalls.size() > 0) {
            if (roomModel.points == null) {
                return;
            }
            int wallSize = roomModel.realityWalls.size();
            WallModel curWall = null;
            int curIndex = -1;
            for (int i = 0; i < wallSize; i++) {
                WallModel w = roomModel.realityWalls.get(i);
                if (w.type == 1) {
                    curWall = w;
                    curIndex = i;
                    break;
                }
            }
            // There is no wall of type 1, so only opening ownership and per-wall fields are
            // refreshed and nothing is merged.
            if (curWall == null || curIndex == -1) {
                //没有孤凸墙体，进行一般性处理
                for (WallModel w : roomModel.realityWalls) {
                    ArrayList<OpeningModel> openingModels = getDoorByWall(w);
                    if (openingModels != null) {
                        //寻找门的归属墙体
                        for (OpeningModel openingModel : openingModels) {
                            // Only openings of type 1003 or 1005 take a wall name. When several
                            // walls return the same opening, the last wall in the loop wins.
                            if (openingModel.openingType == 1003 || openingModel.openingType == 1005) {
                                openingModel.connectWallName = w.name;
                            }
                        }
                    }
                }
                for (WallModel w : roomModel.realityWalls) {
                    if (w.height <= 0) {
                        w.height = AppConfig.DEFAULT_WALL_HEIGHT;
                    }
                    w.vector = getWallVector(w, roomModel);
                    w.roomName = roomModel.name;
                }
                return;
            }
            // Neighbours wrap around the closed outline. With 6 walls and curIndex 0, sw is wall 5
            // and ew is wall 1.
            WallModel sw = roomModel.realityWalls.get(((curIndex - 1) + wallSize) % wallSize);
            WallModel ew = roomModel.realityWalls.get(((curIndex + 1) + wallSize) % wallSize);
            boolean shouldMergeStart = GeometryUtils.segmentsIntersect(sw.startCorner.convertToPoint(),
                    sw.endCorner.convertToPoint(), curWall.startCorner.convertToPoint(),
                    curWall.endCorner.convertToPoint());
            boolean shouldMergeEnd = GeometryUtils.segmentsIntersect(ew.startCorner.convertToPoint(),
                    ew.endCorner.convertToPoint(), curWall.startCorner.convertToPoint(),
                    curWall.endCorner.convertToPoint());
            if (shouldMergeStart && shouldMergeEnd) {

                WallModel newWM = new WallModel();
                newWM.name = IdGenerator.generate();
                newWM.length = curWall.length;
                newWM.height = curWall.height;
                // Here the three distances are simply added, with no check against the drawn
                // length.
                newWM.distance = curWall.distance + sw.distance + ew.distance;
                newWM.startCorner = getCornerModel(roomModel.points.get(((curIndex - 1) + wallSize) % wallSize));
                newWM.startCornerName = newWM.startCorner.name;
                newWM.endCorner = getCornerModel(roomModel.points.get(((curIndex + 2) + wallSize) % wallSize));
                newWM.stopCornerName = newWM.endCorner.name;
                newWM.startCorner.type = 1;
                newWM.endCorner.type = 1;
                newWM.type = 0;

                getWalls().add(newWM);
                getWalls().remove(curWall);
                getWalls().remove(sw);
                getWalls().remove(ew);

                getCorners().remove(curWall.startCorner);
                getCorners().remove(curWall.endCorner);

                // Both points are captured before removal for the same reason: removing index
                // curIndex first would move nextPoint into that index.
                PointF curPoint = roomModel.points.get(curIndex);
                PointF nextPoint = roomModel.points.get(((curIndex + 1) + wallSize) % wallSize);
                roomModel.points.remove(curPoint);
                roomModel.points.remove(nextPoint);

                // This index arithmetic relies on realityWalls.get(i) running from points.get(i)
                // to points.get(i + 1). Sw's slot takes the merged wall, which spans points
                // curIndex - 1 to curIndex + 2.
                roomModel.realityWalls.set(((curIndex - 1) + wallSize) % wallSize, newWM);
                // Both walls are fetched before either is removed, and they are removed by
                // reference, so the first removal cannot shift the index of the second.
                WallModel remove1 = roomModel.realityWalls.get(curIndex);
                WallModel remove2 = roomModel.realityWalls.get(((curIndex + 1) + wallSize) % wallSize);
                roomModel.realityWalls.remove(remove1);
                roomModel.realityWalls.remove(remove2);

                getDoorConnectWallName(newWM);

            } else if (shouldMergeStart) {

                WallModel newWM = new WallModel();
                newWM.name = IdGenerator.generate();
                newWM.length = curWall.length;
                newWM.height = curWall.height;
                newWM.startCorner = getCornerModel(roomModel.points.get(((curIndex - 1) + wallSize) % wallSize));
                newWM.startCornerName = newWM.startCorner.name;
                newWM.endCorner = getCornerModel(roomModel.points.get(((curIndex + 1) + wallSize) % wallSize));
                newWM.stopCornerName = newWM.endCorner.name;
                // lineDistance is 10 times the drawn length. If it is within 10 of the summed
                // distances, the sum is kept: a sum of 3000 with lineDistance 3006 gives 3000, but
                // 3020 gives 3020.
                float lineDistance = 10 * GeometryUtils.distance(newWM.startCorner.convertToPoint(), newWM.endCorner.convertToPoint());
                float sum = curWall.distance + sw.distance;
                newWM.distance = Math.abs(lineDistance - sum) < 10 ? sum : lineDistance;
                newWM.startCorner.type = 1;
                newWM.endCorner.type = 1;
                newWM.type = 0;

                getWalls().add(newWM);

                getWalls().remove(curWall);
                getWalls().remove(sw);

                // The corner at points.get(curIndex) joins sw and curWall, and it disappears with
                // the merge.
                CornerModel removeC = getCornerModel(roomModel.points.get(curIndex));
                getCorners().remove(removeC);

                // newWM goes into curWall's slot before sw is removed. Removing sw (at curIndex -
                // 1) first would shift curWall's index down by one.
                roomModel.points.remove(curIndex);
                roomModel.realityWalls.set(curIndex, newWM);

                roomModel.realityWalls.remove(((curIndex - 1) + wallSize) % wallSize);

                getDoorConnectWallName(newWM);

            } else if (shouldMergeEnd) {

                WallModel newWM = new WallModel();
                newWM.name = IdGenerator.generate();
                newWM.length = curWall.length;
                newWM.height = curWall.height;
                newWM.startCorner = getCornerModel(roomModel.points.get((curIndex + wallSize) % wallSize));
                newWM.startCornerName = newWM.startCorner.name;
                newWM.endCorner = getCornerModel(roomModel.points.get((curIndex + 2 + wallSize) % wallSize));
                newWM.stopCornerName = newWM.endCorner.name;
                float lineDistance = 10 * GeometryUtils.distance(newWM.startCorner.convertToPoint(), newWM.endCorner.convertToPoint());
                float sum = curWall.distance + ew.distance;
                newWM.distance = Math.abs(lineDistance - sum) < 10 ? sum : lineDistance;
                newWM.startCorner.type = 1;
                newWM.endCorner.type = 1;
                newWM.type = 0;

                getWalls().add(newWM);

                getWalls().remove(curWall);
                getWalls().remove(ew);

                // The corner at points.get(curIndex + 1) joins curWall and ew, and it disappears
                // with the merge.
                CornerModel removeC = getCornerModel(roomModel.points.get((curIndex + 1) % wallSize));
                getCorners().remove(removeC);

                roomModel.points.remove((curIndex + 1) % wallSize);
                // CurWall's slot takes the merged wall, then ew's slot (curIndex + 1) is dropped.
                roomModel.realityWalls.set(curIndex, newWM);

                roomModel.realityWalls.remove((curIndex + 1) % wallSize);

                getDoorConnectWallName(newWM);

            } else {
                // Neither neighbour crosses the wall, so the geometry stays and only the wall and
                // corner types change.
                curWall.startCorner.type = 1;
                curWall.endCorner.type = 1;
                curWall.type = 0;
                getDoorConnectWallName(curWall);
            }
            // Indices and corners may have changed above. Every remaining wall of the room gets a
            // default height if unset, a fresh vector and the room name.
            for (WallModel w : roomModel.realityWalls) {
                if (w.height <= 0) {
                    w.height = AppConfig.DEFAULT_WALL_HEIGHT;
                }
                w.vector = getWallVector(w, roomModel);
                w.roomName = roomModel.name;
            }
        }
    }

    //重新刷新门的关联墙体
    public void getDoorConnectWallName(WallModel curWallModel) {
        // The scan starts from the most recently added opening and stops at the first match, so at
        // most one opening is reassigned per call. points.get(4) and get(5) must exist; for doors
        // from addEntranceDoor they equal startCorner and endCorner.
        for (int i = openings.size() - 1; i >= 0; i--) {
            OpeningModel curOpeningModel = openings.get(i);
            if (curOpeningModel.openingType != 1003 && curOpeningModel.openingType != 1005) {
                continue;
            }
            PointF sCorner = curWallModel.startCorner.convertToPoint();
            PointF eCorner = curWallModel.endCorner.convertToPoint();
            if (GeometryUtils.isOnSegment(sCorner, eCorner, curOpeningModel.points.get(4)) || GeometryUtils.isOnSegment(sCorner, eCorner, curOpeningModel.points.get(5))) {
                curOpeningModel.connectWallName = curWallModel.name;
                break;
            }
        }
    }

    public OpeningModel getEntranceDoor() {
        for (OpeningModel om : openings) {
            // Returns the first opening of type 1003 whose name starts with "00000", as set by
            // addEntranceDoor, or null if there is none.
            if (om.openingType == 1003 && om.name.startsWith("00000")) {
                return om;
            }
        }
        return null;
    }

    public void mergeRoomWall(RoomModel roomModel) {
        if (roomModel != null && roomModel.realityWalls != null && roomModel.points == null) {
            return;
        }
        int regionLines = 0;
        // rebuildRoomWall returns the outline to keep. An unchanged point count means there is
        // nothing to merge.
        ArrayList<PointF> newRegion = rebuildRoomWall(roomModel);
        regionLines = newRegion.size();
        if (regionLines == roomModel.points.size()) {
            return;
        }
        ArrayList<WallModel> newWalls = new ArrayList<>();
        int curWallCount = 0;
        for (int i = 0; i < regionLines; ++i) {
            PointF p1 = newRegion.get(i);
            PointF p2 = newRegion.get((i + 1) % regionLines);
            curWallCount = roomModel.realityWalls.size();
            int k = 0;
            // Looks for an old wall with both endpoints on the new edge p1–p2.
            for (k = 0; k < curWallCount; ++k) {
                WallModel m = roomModel.realityWalls.get(k);
                if (GeometryUtils.areBothOnSegment(p1, p2, m.startCorner.convertToPoint(), m.endCorner.convertToPoint())) {
                    break;
                }
            }
            //未找到重合墙体时取第一面墙
            if (k >= curWallCount) {
                // The fallback wall only supplies length and height, unless its length happens to
                // match within 2, in which case it is copied whole.
                k = 0;
            }

            WallModel tem = roomModel.realityWalls.get(k);
            float distance = GeometryUtils.distance(p1, p2);
            // If the edge length is within 2 of the old wall's, a deep copy of that wall is kept.
            // The copy is not added to getWalls() and is reversed if needed so it runs from p1 to
            // p2.
            if (Math.abs(distance - GeometryUtils.distance(tem.startCorner.convertToPoint(), tem.endCorner.convertToPoint())) < 2) {
                WallModel copy = tem.deepCopy();
                // This is an exact float comparison.
                if (copy.startCorner.convertToPoint().equals(p2.x, p2.y)) {
                    CornerModel tmp = copy.startCorner;
                    copy.startCorner = copy.endCorner;
                    copy.startCornerName = copy.stopCornerName;
                    copy.endCorner = tmp;
                    copy.stopCornerName = tmp.name;
                }
                newWalls.add(copy);
                copy.vector = getWallVector(copy, roomModel);
                continue;
            }
            WallModel wallModel = new WallModel();

            CornerModel startCorner = getCornerModel(p1);
            CornerModel endCorner = getCornerModel(p2);
            wallModel.name = IdGenerator.generate();
            wallModel.startCorner = startCorner;
            wallModel.endCorner = endCorner;
            wallModel.startCornerName = startCorner.name;
            wallModel.stopCornerName = endCorner.name;
            wallModel.length = tem.length;
            wallModel.height = tem.height;

            // This is the same distance conversion as in rebuildWall and isBuildNewWall; keep them
            // in step.
            wallModel.distance = AppUtils2.halfDimen(distance, FWApplication.getInstance()) / 0.05f;
            newWalls.add(wallModel);
            wallModel.vector = getWallVector(wallModel, roomModel);
            getWalls().add(wallModel);
        }

        List<WallModel> removeList = new ArrayList<>();
        for (int i = 0; i < roomModel.realityWalls.size(); ++i) {
            WallModel tem = roomModel.realityWalls.get(i);
            // Old walls not present in the new list are dropped from the drawing.
            if (!newWalls.contains(tem)) {
                removeList.add(tem);
            }
        }

        getWalls().removeAll(removeList);

        roomModel.realityWalls = newWalls;
        ArrayList<PointF> removes = roomModel.points;
        roomModel.points = newRegion;
        // Old points that are not part of the new outline lose their corners.
        removes.removeAll(newRegion);
        for (int i = 0; i < removes.size(); ++i) {
            CornerModel cornerModel = getCornerModel(removes.get(i));
            getCorners().remove(cornerModel);
        }
    }

    /**
     * 检查T字型墙体
     */

    public void checkTWallAndRectify(RoomModel roomModel) {
        try {
            if (roomModel.realityWalls == null) {
                roomModel.realityWalls = getWallModelsWithPoints(roomModel.points);
            }
            if (roomModel == null || roomModel.realityWalls == null || roomModel.points == null) {
                return;
            }
            int pointSize = roomModel.points.size();
            for (int i = 0; i < pointSize; ++i) {
                int p1Index = (i + pointSize - 1) % pointSize;
                int p2Index = (i + pointSize) % pointSize;
                int p3Index = (i + pointSize + 1) % pointSize;
                //根据叉积法判断是凹点还是凸点
                int flag1 = getWallTurningType(roomModel.points.get(p1Index),
                        roomModel.points.get(p2Index), roomModel.points.get(p3Index));
                // flag1 is the turn at point i and flag2 the turn at point i + 1. Two consecutive
                // turns of type 2 mark a T-shaped stub at wall i.
                p1Index = (i + 1 + pointSize - 1) % pointSize;
                p2Index = (i + 1 + pointSize) % pointSize;
                p3Index = (i + 1 + pointSize + 1) % pointSize;
                int flag2 = getWallTurningType(roomModel.points.get(p1Index),
                        roomModel.points.get(p2Index), roomModel.points.get(p3Index));
                // T型墙体出现
                if (flag1 == 2 && flag2 == 2) {
                    // Wall indices follow point indices, so realityWalls must have as many entries
                    // as points.
                    WallModel wall1 = roomModel.realityWalls.get((i + pointSize - 1) % pointSize);
                    WallModel wall2 = roomModel.realityWalls.get((i + pointSize) % pointSize);
                    WallModel wall3 = roomModel.realityWalls.get((i + 1 + pointSize) % pointSize);
                    // Only a stub with distance up to 500 has its own length and both neighbours'
                    // lengths set to that distance. Any exception in this method is swallowed.
                    if (wall2.distance <= 500.0f) {
                        wall3.length = wall2.distance;
                        wall2.length = wall2.distance;
                        wall1.length = wall2.distance;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    //根据叉积法判断是凹点还是凸点
    public int getWallTurningType(PointF p1, PointF p2, PointF p3) {
        if (p1 == null || p2 == null || p3 == null) {
            return -1;
        }
        // This is the cross product of p1→p2 and p2→p3. For (0,0),(1,0),(1,1) it is 1*1 - 0*0 = 1,
        // giving 2. A negative value gives 1; collinear points give -1.
        float flag = (p2.x - p1.x) * (p3.y - p2.y) - (p2.y - p1.y) * (p3.x - p2.x);
        if (flag > 0) {
            return 2;
        }
        if (flag < 0) {
            return 1;
        }
        return -1;
    }

    private void setRoomCornersToBind(RoomModel roomModel) {
        for (int i = 0; i < roomModel.realityWalls.size(); ++i) {
            WallModel wallModel = roomModel.realityWalls.get(i);
            wallModel.type = 0;
        }
    }

    /**
     * Skips any corner within 0.2 on both axes of an existing one.
     */
    public void addCorner(CornerModel corner) {
        boolean isExist = false;
        for (CornerModel m : corners) {
            if (isSameCorner(m, corner)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            corners.add(corner);
        }
    }

    public void addEntranceDoor(PointF point) {
        // These are three rows, 12 apart, of an 80 by 24 rectangle whose top-left is at point. 80
        // and 24 are one tenth of width 800 and thick 240. Pairs 4 and 5 give the start and end
        // corners.
        float[] p = new float[]{0, 24, 80, 24, 0, 12, 80, 12, 0, 0, 80, 0};
        Matrix rm = new Matrix();
        rm.setTranslate(point.x, point.y);
        rm.mapPoints(p);
        OpeningModel door = new OpeningModel(1003);
        // The "00000" prefix replaces the first five characters of a generated id so that
        // getEntranceDoor can find this door. The id must be at least five characters long or
        // substring throws.
        door.name = "00000" + IdGenerator.generate().substring(5);
        door.step = 0;
        door.width = 800;
        door.height = 2000;
        door.offGroundHeight = 0;
        door.openingName = "入户门(门外)";
        door.startCorner = new CornerModel(p[8], p[9]);
        door.startCorner.name = IdGenerator.generate();
        door.startCorner.type = 3;
        door.thick = 240;
        door.endCorner = new CornerModel(p[10], p[11]);
        door.endCorner.name = IdGenerator.generate();
        door.endCorner.type = 3;
        // These corners are added directly, bypassing addCorner's duplicate check.
        corners.add(door.startCorner);
        corners.add(door.endCorner);
        for (int i = 0; i < p.length; i += 2) {
            door.points.add(new PointF(p[i], p[i + 1]));
        }
        openings.add(door);
    }

    public boolean isSameCorner(CornerModel c1, CornerModel c2) {
        boolean x = false;
        boolean y = false;
        // Each axis is compared separately within 0.2 inclusive, which makes a square tolerance:
        // (0,0) and (0.2,0.2) match though they are 0.28 apart.
        if (Math.abs(c1.x - c2.x) <= 0.2) {
            x = true;
        }
        if (Math.abs(c1.y - c2.y) <= 0.2) {
            y = true;
        }
        return x && y;
    }

    /**
     * Returns the listed corner within tolerance, or otherwise a new type-1 corner that is not
     * added to corners.
     */
    public CornerModel getCornerModel(PointF point) {
        for (CornerModel curCM : corners) {
            CornerModel temCM = new CornerModel(point.x, point.y);
            if (isSameCorner(curCM, temCM)) {
                return curCM;
            }
        }
        CornerModel newCM = new CornerModel();
        newCM.x = point.x;
        newCM.y = point.y;
        newCM.name = IdGenerator.generate();
        newCM.type = 1;
        return newCM;
    }

    /**
     * This is the same lookup as getCornerModel but yields null instead of creating a corner.
     */
    public CornerModel hasCornerModel(PointF point) {
        for (CornerModel curCM : corners) {
            CornerModel temCM = new CornerModel(point.x, point.y);
            if (isSameCorner(curCM, temCM)) {
                return curCM;
            }
        }
        return null;
    }

    public void addWall(WallModel wall) {
        walls.add(wall);
    }

    public ArrayList<CornerModel> getCorners() {
        return corners;
    }

    public ArrayList<WallModel> getWalls() {
        return walls;
    }

    public ArrayList<RoomModel> getRooms() {
        return rooms;
    }

    /**
     * The lists are emptied, not nulled, so references from getCorners() and the other getters
     * stay the same objects.
     */
    public void removeAll() {
        if (corners != null) {
            corners.clear();
        }
        if (walls != null) {
            walls.clear();
        }
        if (openings != null) {
            openings.clear();
        }
        if (rooms != null) {
            rooms.clear();
        }
        if (boxes != null) {
            boxes.clear();
        }
        if (texts != null) {
            texts.clear();
        }

        if (outLines != null) {
            outLines.clear();
        }
    }

    /**
     * Copies through a JSON round trip of modelToJson(false). Any failure silently yields an empty
     * model.
     */
    public DrawModel deepCopy() {
        DrawModel drawModel = new DrawModel();
        try {
            JSONObject jsonObject = modelToJson(false);
            String s = jsonObject.toString();
            drawModel = new DrawModel(s);

        } catch (Exception e) {
        }
        return drawModel;
    }


    public void addOpeningModel(OpeningModel om) {
        // Duplicates are judged by OpeningModel.equals.
        if (!openings.contains(om)) {
            openings.add(om);
        }
    }

    public ArrayList<OpeningModel> getOpenings() {
        return openings;
    }

    /**
     * 点切墙
     */
    public boolean caluWallAndCornerOnCommit1(PointF lastPoint, PointF curPoint, KeyBoardModel o) {
        boolean hasCutWall = false;
        // The wall is found within 0.01 of curPoint. A wall can be cut only if it is not of type
        // 1, lastPoint is at one of its ends, and curPoint is off both ends.
        WallModel curWall = getSelectedWallBydistance(curPoint, 0.01f, getWalls(), false);
        if (curWall == null) {
            return hasCutWall;
        }
        PointF start = new PointF(curWall.startCorner.x, curWall.startCorner.y);
        PointF end = new PointF(curWall.endCorner.x, curWall.endCorner.y);
        if (curWall.type == 1) {
            return hasCutWall;
        }
        if (!GeometryUtils.isNearlyEqualPoint(lastPoint, start) &&
                !GeometryUtils.isNearlyEqualPoint(lastPoint, end)) {
            return hasCutWall;
        }
        if (GeometryUtils.isNearlyEqualPoint(curPoint, start) ||
                GeometryUtils.isNearlyEqualPoint(curPoint, end)) {
            return hasCutWall;
        }
        boolean intersectWall = GeometryUtils.isStrictlyOnSegment(start, end, curPoint);
        if (intersectWall) {
            rebuildWall(lastPoint, curPoint, curWall);
        }
        // true is returned once these checks pass, whether or not rebuildWall ran.
        return true;
    }

    public boolean isBuildNewWall(CornerModel cornerModel, PointF endPoint) {

        // Corners of type 3, such as entrance-door corners, never extend a wall.
        if (cornerModel.type == 3) {
            return false;
        }
        CornerModel targetCorner = null;
        WallModel nearByWall = null;
        // The latest wall touching the corner wins.
        for (int i = walls.size() - 1; i >= 0; --i) {
            WallModel curWall = walls.get(i);
            if (isSameCorner(curWall.startCorner, cornerModel)) {
                targetCorner = curWall.endCorner;
                nearByWall = curWall;
                break;
            } else if (isSameCorner(curWall.endCorner, cornerModel)) {
                targetCorner = curWall.startCorner;
                nearByWall = curWall;
                break;
            }
        }
        if (nearByWall == null) {
            return false;
        }
        PointF pStart = new PointF(cornerModel.x, cornerModel.y);
        PointF pEnd = endPoint;
        PointF pStart1 = new PointF(nearByWall.startCorner.x, nearByWall.startCorner.y);
        PointF pEnd1 = new PointF(nearByWall.endCorner.x, nearByWall.endCorner.y);

        // The wall is replaced by one running from its far end to endPoint only if the new stroke
        // overlaps it on the same line.
        boolean isSameAngle = GeometryUtils.segmentsOverlapCollinear(pStart, pEnd, pStart1, pEnd1);
        if (!isSameAngle) {
            return false;
        }
        WallModel newWall = new WallModel();
        newWall.startCorner = targetCorner;
        newWall.endCorner = buildCorner(endPoint);
        newWall.endCorner.type = 1;
        newWall.name = IdGenerator.generate();
        newWall.length = nearByWall.length;
        newWall.height = nearByWall.height;
        newWall.startCornerName = newWall.startCorner.name;
        newWall.stopCornerName = newWall.endCorner.name;
        newWall.isDismantle = true;
        newWall.vector = new Vector2();
        newWall.vector.x = newWall.endCorner.x - newWall.startCorner.x;
        newWall.vector.y = newWall.endCorner.y - newWall.startCorner.y;
        float distance = GeometryUtils.distance(new PointF(newWall.startCorner.x, newWall.startCorner.y),
                new PointF(newWall.endCorner.x, newWall.endCorner.y));
        newWall.distance = AppUtils2.halfDimen(distance, FWApplication.getInstance()) / 0.05f;
        addCorner(newWall.endCorner);
        removeWall(nearByWall);
        addWall(newWall);
        return true;
    }

    /**
     * Matches an opening when either of its corners is within 0.2 of the point.
     */
    private OpeningModel getOpengingMode(PointF tempCurPoint) {

        for (OpeningModel m : openings) {
            if (isSameCorner(m.startCorner, new CornerModel(tempCurPoint.x, tempCurPoint.y)) ||
                    isSameCorner(m.endCorner, new CornerModel(tempCurPoint.x, tempCurPoint.y))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only corners strictly between start and end are collected, not those at the ends.
     */
    private ArrayList<CornerModel> getAllCornerInLine(PointF start, PointF end) {
        ArrayList<CornerModel> shouldChangeCornerList = new ArrayList<>();
        for (CornerModel cornerModel : corners) {
            PointF pointF = new PointF(cornerModel.x, cornerModel.y);
            if (GeometryUtils.isStrictlyOnSegment(start, end, pointF)) {
                shouldChangeCornerList.add(cornerModel);
            }
        }
        return shouldChangeCornerList;
    }

    private void rebuildWall(PointF from, PointF to, WallModel nearbyWall) {

        WallModel sideWall = new WallModel();
        // The wall end matching from is dropped and the kept end runs to `to`, so the stretch
        // between from and to disappears. For example, wall A→B with from = B and to on AB gives
        // A→to.
        boolean isSame1 = isSameCorner(nearbyWall.startCorner, new CornerModel(from.x, from.y));
        if (!isSame1) {
            sideWall.startCorner = nearbyWall.startCorner;
            sideWall.endCorner = buildCorner(to);
            sideWall.endCorner.type = 1;
            sideWall.name = IdGenerator.generate();
            sideWall.length = nearbyWall.length;
            sideWall.height = nearbyWall.height;
            sideWall.startCornerName = sideWall.startCorner.name;
            sideWall.stopCornerName = sideWall.endCorner.name;
            sideWall.isDismantle = true;
        } else {
            sideWall.startCorner = nearbyWall.endCorner;
            sideWall.endCorner = buildCorner(to);
            sideWall.endCorner.type = 1;
            sideWall.name = IdGenerator.generate();
            sideWall.length = nearbyWall.length;
            sideWall.height = nearbyWall.height;
            sideWall.startCornerName = sideWall.startCorner.name;
            sideWall.stopCornerName = sideWall.endCorner.name;
            sideWall.isDismantle = true;
        }
        sideWall.vector = new Vector2();
        sideWall.vector.x = sideWall.endCorner.x - sideWall.startCorner.x;
        sideWall.vector.y = sideWall.endCorner.y - sideWall.startCorner.y;
        float distance = GeometryUtils.distance(new PointF(sideWall.startCorner.x, sideWall.startCorner.y),
                new PointF(sideWall.endCorner.x, sideWall.endCorner.y));
        sideWall.distance = AppUtils2.halfDimen(distance, FWApplication.getInstance()) / 0.05f;
        addCorner(sideWall.endCorner);
        removeWall(nearbyWall);
        addWall(sideWall);
    }

    private void rebuildWall(PointF point, WallModel wall, boolean newWallLarger) {
        WallModel wa = new WallModel();
        WallModel wb = new WallModel();

        wa.startCorner = wall.startCorner;
        wa.endCorner = buildCorner(point);
        wa.endCorner.type = 1;
        wa.name = IdGenerator.generate();
        wa.length = wall.length;
        wa.height = wall.height;
        wa.startCornerName = wa.startCorner.name;
        wa.stopCornerName = wa.endCorner.name;
        wa.isDismantle = false;

        wb.startCorner = wa.endCorner;
        wb.endCorner = wall.endCorner;
        wb.name = IdGenerator.generate();
        wb.length = wall.length;
        wb.height = wall.height;
        wb.startCornerName = wb.startCorner.name;
        wb.stopCornerName = wb.endCorner.name;
        wb.isDismantle = false;

        float wallDistance = GeometryUtils.distance(new PointF(wa.startCorner.x,
                wa.startCorner.y), new PointF(wa.endCorner.x, wa.endCorner.y));
        wa.distance = AppUtils2.halfDimen(wallDistance,
                FWApplication.getInstance()) / 0.05f;
        // wb gets the remainder so the halves keep the original total: 4000 with wa 1500 gives wb
        // 2500.
        wb.distance = wall.distance - wa.distance;
        if (newWallLarger) {
            // There must be at least one opening on the wall. All of them move to the half that
            // contains both points 0 and 1 of the first opening.
            ArrayList<OpeningModel> tem = getOpeningsWithWallName(wall.name);
            OpeningModel base = tem.get(0);
            String name = null;
            if (GeometryUtils.areBothOnSegment(new PointF(wa.startCorner.x,
                    wa.startCorner.y), new PointF(wa.endCorner.x,
                    wa.endCorner.y), base.points.get(0),
                    base.points.get(1))) {
                name = wa.name;
            } else {
                name = wb.name;
            }
            for (OpeningModel o : tem) {
                o.wallName = name;
            }
        }
        addCorner(wa.endCorner);
        removeWall(wall);
        addWall(wa);
        addWall(wb);
    }

    private void removeWall(WallModel nw) {
        walls.remove(nw);
    }

    /**
     * Works like getCornerModel, but the new corner's type is left unset. The callers shown set
     * the type and add the corner via addCorner.
     */
    private CornerModel buildCorner(PointF point) {

        for (CornerModel m : corners) {
            if (isSameCorner(m, new CornerModel(point.x, point.y))) {
                return m;
            }
        }
        CornerModel a = new CornerModel();
        a.x = point.x;
        a.y = point.y;
        a.name = IdGenerator.generate();
        return a;
    }


    private boolean isPointInOpeningMode(PointF curPoint, OpeningModel mode) {

        PointF start = new PointF(mode.startCorner.x, mode.startCorner.y);
        PointF end = new PointF(mode.endCorner.x, mode.endCorner.y);
        return GeometryUtils.isStrictlyOnSegment(start, end, curPoint);
    }

}
