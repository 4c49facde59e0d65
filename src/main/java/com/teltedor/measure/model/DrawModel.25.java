package com.teltedor.measure.model;

import android.graphics.PointF;
import android.graphics.RectF;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>Description:设计板绘制逻辑数据</p>
 */
public class DrawModel implements Serializable {

    private ArrayList<WallModel> walls = null;

    private ArrayList<OpeningModel> openings = null;

    public int getTwoLineAngle(PointF pfA1, PointF pfA2, PointF pfB1, PointF pfB2) {
        if (pfA1 == null || pfB1 == null || pfA2 == null || pfB2 == null) {
            return -1;
        } else {
            //向量A1--A2
            Vector2 vector2A = new Vector2(pfA2.x - pfA1.x, pfA2.y - pfA1.y);
            Vector2 vector2B = new Vector2(pfB2.x - pfB1.x, pfB2.y - pfB1.y);
            double angle = vector2A.angleTo(vector2B);
            angle = Math.toDegrees(angle);
            // The angle is truncated toward zero, so 89.9° becomes 89. -1 is also returned when
            // any point is null.
            return (int) angle;
        }
    }

    public WallModel getWallByCornerName(String s) {
        // A null or empty name, or no walls, gives null.
        if (s == null || s.equals("") || walls == null || walls.size() <= 0) {
            return null;
        } else {
            // Scans from the newest wall backward, so the latest wall touching that corner wins.
            for (int i = walls.size() - 1; i >= 0; i--) {
                WallModel w = walls.get(i);
                if (w != null && (s.equals(w.startCornerName) || s.equals(w.stopCornerName))) {
                    return w;
                }
            }
            return null;
        }
    }

    /**
     * 绘制正在绘制的房间
     *
     * @return HashMap<String, Object>
     * HashMap.get("flag"),0房间未闭合，1房间闭合
     * HashMap.get("model"),当前的房间
     */
    public HashMap<String, Object> drawRoomPre(PointF pf, RoomModel curRoomMd) {
        //是否闭合
        HashMap<String, Object> result = new HashMap<>();
        result.put("flag", "0");
        if (curRoomMd == null && this.getCorners() != null && this.getCorners().size() > 1) {//判断房间是否闭合
            for (int i = walls.size() - 1; i > 0; i--) {
                WallModel wMd = walls.get(i);
                if (wMd == null || !isErrorWall(wMd)) {
                    ArrayList<RoomModel> crList = this.getRoomsWithWall(wMd);
                    if (crList.size() == 0) {
                        boolean isOpen = false;
                        PointF pf1 = new PointF(wMd.startCorner.x, wMd.startCorner.y);
                        PointF pf2 = new PointF(wMd.endCorner.x, wMd.endCorner.y);
                        for (OpeningModel op : openings) {
                            // Only opening types 1003 and 1005 are considered.
                            if ((1003 == op.openingType || op.openingType == 1005)) {
                                // A wall with no room counts as bridged only when its ends equal
                                // points 4 and 5 of such an opening, in either order.
                                // PointF.equals compares exact floats.
                                if ((pf1.equals(op.points.get(4)) && pf2.equals(op.points.get(5)))
                                        || (pf1.equals(op.points.get(5)) && pf2.equals(op.points.get(4)))) {
                                    isOpen = true;
                                }
                            }
                        }
                        if (!isOpen) {
                            // One unbridged wall is enough to report flag "0" with no model.
                            return result;
                        }
                    }
                }
            }
        }
        //房间尺寸
        float roomWidth = AppUtils2.twiceDimen(125.0F, FWApplication.getAppContext());
        float roomHeight = AppUtils2.twiceDimen(125.0F, FWApplication.getAppContext());
        //修正中心点，
        pf.x = pf.x - 0;
        // This shifts the caller's point in place, 150 units up.
        pf.y = pf.y - 150;
        //构造默认房间
        RoomModel resultRoom = new RoomModel();
        OpeningModel tempOpening = null;
        // The current room's door is kept while pf stays near it. Otherwise the first qualifying
        // opening is used.
        if (curRoomMd != null && checkOpen(curRoomMd.door, pf, roomHeight)) {
            tempOpening = curRoomMd.door;
        }
        ArrayList<OpeningModel> openings = this.getOpenings();//获取当前的所有openings
        if (tempOpening == null && openings != null && openings.size() > 0) {
            for (OpeningModel openingModel : openings) {
                if (1003 == openingModel.openingType || openingModel.openingType == 1005) {
                    if (checkOpen(openingModel, pf, roomHeight)) {
                        tempOpening = openingModel;
                        break;
                    }
                }
            }
        }
        if (tempOpening != null) {//自动适配
            PointF pf1, pf2, pf3, pf4;
            Vector2 oe = new Vector2(tempOpening.points.get(4).x - tempOpening.points.get(0).x, tempOpening.points.get(4).y - tempOpening.points.get(0).y);
            // This is the vector from the midpoint of points 0–1 to the midpoint of 4–5, stretched
            // by 1.1. The test centre therefore lies 10% past the 4–5 edge, and if that spot is
            // already inside a room, the default square is used.
            Vector2 roomF = new Vector2(((tempOpening.points.get(4).x + tempOpening.points.get(5).x) / 2 - (tempOpening.points.get(0).x + tempOpening.points.get(1).x) / 2),
                    ((tempOpening.points.get(4).y + tempOpening.points.get(5).y) / 2) - ((tempOpening.points.get(0).y + tempOpening.points.get(1).y) / 2));
            roomF = roomF.scale(1.1f);
            PointF pfRoomCenter = new PointF((tempOpening.points.get(0).x + tempOpening.points.get(1).x) / 2 + roomF.x
                    , (tempOpening.points.get(0).y + tempOpening.points.get(1).y) / 2 + roomF.y);
            boolean isInRoom = false;
            for (RoomModel r : getRooms()) {
                if (GeometryUtils.isPointInPolygon(r.points, pfRoomCenter)) {
                    isInRoom = true;
                    break;
                }
            }
            if (!isInRoom) {
                // Example: width 900 gives 90. The edge along the opening is then 180 when inLine,
                // and the room depth is always 2·90 = 180.
                float halfDisC = tempOpening.width / 10.0F;
                PointF projectPF = GeometryUtils.projectOntoLine(pf, tempOpening.points.get(4), tempOpening.points.get(5));
                boolean inLine = GeometryUtils.isOnSegment(tempOpening.points.get(4), tempOpening.points.get(5), projectPF);
                float dis4 = GeometryUtils.distance(projectPF, tempOpening.points.get(4));
                float dis5 = GeometryUtils.distance(projectPF, tempOpening.points.get(5));
                Vector2 ef;
                // The projection is off the opening, so the edge runs from the far end to one
                // opening length beyond the near end. Example: point 4 (100,0) and point 5 (0,0),
                // nearer 4, give an edge from (0,0) to (200,0).
                if (!inLine) {
                    Logger.e("inLine", "false--------");
                    PointF centerPF = dis4 < dis5 ? tempOpening.points.get(5) : tempOpening.points.get(4);
                    if (dis4 < dis5) {
                        ef = new Vector2(tempOpening.points.get(4).x - tempOpening.points.get(5).x, tempOpening.points.get(4).y - tempOpening.points.get(5).y);
                        ef = ef.scale(2);
                        pf2 = new PointF(ef.x + tempOpening.points.get(5).x, ef.y + tempOpening.points.get(5).y);
                        pf1 = centerPF;
                        pf3 = tempOpening.points.get(4);
                        pf4 = pf2;
                    } else {
                        ef = new Vector2(tempOpening.points.get(5).x - tempOpening.points.get(4).x, tempOpening.points.get(5).y - tempOpening.points.get(4).y);
                        ef = ef.scale(2);
                        pf1 = new PointF(ef.x + tempOpening.points.get(4).x, ef.y + tempOpening.points.get(4).y);
                        pf2 = centerPF;
                        pf3 = tempOpening.points.get(5);
                        pf4 = pf1;
                    }
                } else {
                    Logger.e("inLine", "true--------");
                    // The projection is on the opening, so the edge is centred on it with halfDisC
                    // to each side, and pf2 lies toward point 4.
                    Vector2 ae = new Vector2(tempOpening.points.get(4).x - projectPF.x, tempOpening.points.get(4).y - projectPF.y);
                    ae = ae.normalized();
                    ae = ae.scaled(halfDisC);
                    pf2 = new PointF(ae.x + projectPF.x, ae.y + projectPF.y);
                    ef = ae.rotated(180);
                    pf1 = new PointF(ef.x + projectPF.x, ef.y + projectPF.y);
                    if (dis4 < dis5) {
                        pf3 = tempOpening.points.get(4);
                        pf4 = pf2;
                    } else {
                        pf3 = tempOpening.points.get(5);
                        pf4 = pf1;
                    }
                }
                // ef is overwritten here and now holds pf1→pf2, whichever branch built it.
                ef.x = pf2.x - pf1.x;
                ef.y = pf2.y - pf1.y;
                Vector2 eNormal = ef.rotated(90);
                eNormal = eNormal.normalized();
                //左右法则
                boolean left = eNormal.dot(oe.normalized()) < 0;
                Vector2 eOffset = left ? ef.rotated(-90).normalized() : eNormal;
                eOffset = eOffset.scaled(halfDisC * 2);
                PointF eP1 = new PointF(eOffset.x + pf1.x, eOffset.y + pf1.y);
                ef.x = pf1.x - pf2.x;
                ef.y = pf1.y - pf2.y;
                Vector2 fNormal = ef.rotated(90);
                fNormal = fNormal.normalized();

                left = fNormal.dot(oe.normalized()) < 0;
                Vector2 fOffset = left ? ef.rotated(-90).normalized() : fNormal;
                fOffset = fOffset.scaled(halfDisC * 2);
                PointF fP2 = new PointF(fOffset.x + pf2.x, fOffset.y + pf2.y);
                // The order eP1, fP2, pf2, pf1 puts the edge on the opening at indices 2 and 3.
                // getQuickRoomPointsByInputValue reads that pair as the door edge.
                ArrayList<PointF> pfListB1 = new ArrayList<>();
                pfListB1.add(eP1);
                pfListB1.add(fP2);
                pfListB1.add(pf2);
                pfListB1.add(pf1);
                resultRoom.points = pfListB1;
                resultRoom.door = tempOpening;
                // Records the opening end nearest pf. getQuickRoomPointsByInputValue compares it
                // with door point 4 to pick which end the step is measured from.
                resultRoom.asymptotePoint1 = pf3;
                resultRoom.asymptotePoint2 = pf4;
                result.put("flag", "1");
                result.put("model", resultRoom);
                return result;
            }
        }
        // This is the fallback: a roomWidth × roomHeight square centred on the shifted pf, and
        // flag stays "0".
        float w2 = roomWidth / 2;
        float h2 = roomHeight / 2;
        PointF pf1 = new PointF(pf.x - w2, pf.y - h2);
        PointF pf2 = new PointF(pf.x + w2, pf.y - h2);
        PointF pf3 = new PointF(pf.x + w2, pf.y + h2);
        PointF pf4 = new PointF(pf.x - w2, pf.y + h2);
        ArrayList<PointF> pfList = new ArrayList<>();
        pfList.add(pf1);
        pfList.add(pf2);
        pfList.add(pf3);
        pfList.add(pf4);
        resultRoom.points = pfList;
        result.put("model", resultRoom);
        return result;
    }

    public boolean checkOpen(OpeningModel openingModel, PointF pf, float roomHeight) {
        if (openingModel == null) {
            return false;
        }
        // Expects the opening to have at least six points.
        PointF pfCenter = new PointF((openingModel.points.get(4).x + openingModel.points.get(5).x) / 2
                , (openingModel.points.get(4).y + openingModel.points.get(5).y) / 2);
        PointF pf0 = new PointF(pf.x, pf.y);
        float dis = GeometryUtils.distance(pfCenter, pf0);
        // roomHeight does not affect the result. The opening qualifies when pf is within 120 units
        // of the midpoint of points 4 and 5.
        return (dis <= 120.0F);
    }

    /**
     * 绘制一个房间
     *
     * @param roomModel RoomModel，用户绘制的原模型数据
     * @return HashMap<String, Object>
     * HashMap.get("flag"),0房间未闭合，1房间闭合，2房间相交
     * HashMap.get("conflitRooms"),(HashMap.get("flag")==2)存在该值，相交房间的名称，多个名称间，相连。
     * 会对roomModel的points进行修正适配。
     */
    public HashMap<String, Object> drawRoom(RoomModel roomModel) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("flag", "0");
        if (roomModel == null || roomModel.points == null) {
            return map;
        }
        // With at most one corner, the room is fitted as a rectangle and flag becomes "1".
        // Execution still continues to the door check.
        if (this.getCorners().size() <= 1) {//说明是第一个房间
            this.getQuickRoomPointsByInputValue(roomModel);
            map.put("flag", "1");
        }
        if (roomModel.door == null) {
            return map;
        }
        // Any return from here on first refits roomModel.points in place.
        if (!this.getQuickRoomPointsByInputValue(roomModel)) {
            return map;
        }
        ArrayList<RoomModel> conflicts = this.checkInterSectRoom(roomModel);//获取所有相交的房间
        if (conflicts != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < conflicts.size(); i++) {
                builder.append(conflicts.get(i).funcName);
                if (i != (conflicts.size() - 1)) {
                    builder.append(",");
                }
            }
            // Joins the funcName of every crossing room, separated by commas.
            map.put("conflitRooms", builder.toString());
            map.put("flag", "2");
            return map;
        }
        map.put("flag", "1");
        return map;
    }

    /***
     *  根据roomModel.points, roomModel.door, roomModel.asymptotePoint1, roomModel.distance1, roomModel.distance2, roomModel.step 修正roomModel.points
     * @return 成功：true  失败：false
     */
    private boolean getQuickRoomPointsByInputValue(RoomModel roomModel) {
        if (this.getCorners().size() <= 1 && roomModel != null && roomModel.points != null) {//默认添加房间 矩形
            // This is the first room: an axis-aligned rectangle distance1 by distance2 around the
            // centroid of four points. Example: centroid (0,0) with draw lengths 400 and 300 gives
            // (-200,-150)…(200,150).
            PointF pf8 = new PointF((roomModel.points.get(0).x + roomModel.points.get(1).x + roomModel.points.get(2).x + roomModel.points.get(3).x) / 4,
                    (roomModel.points.get(0).y + roomModel.points.get(1).y + roomModel.points.get(2).y + roomModel.points.get(3).y) / 4);
            float f = IdGenerator.toDrawLength(roomModel.distance1);
            float g = IdGenerator.toDrawLength(roomModel.distance2);
            float w2 = f / 2;
            float h2 = g / 2;
            PointF pf1 = new PointF(pf8.x - w2, pf8.y - h2);
            PointF pf2 = new PointF(pf8.x + w2, pf8.y - h2);
            PointF pf3 = new PointF(pf8.x + w2, pf8.y + h2);
            PointF pf4 = new PointF(pf8.x - w2, pf8.y + h2);
            roomModel.points.clear();
            roomModel.points.add(pf1);
            roomModel.points.add(pf2);
            roomModel.points.add(pf3);
            roomModel.points.add(pf4);
            return true;
        } else if (roomModel != null && roomModel.points != null && roomModel.door != null) {//逆向设置
            // pf8 is the midpoint of the door edge 2–3. The new corners 2 and 3 sit a/2 on either
            // side of it, so that edge becomes a long. Corners 1 and 4 are then pushed b along the
            // old 2→1 and 3→0 directions.
            PointF pf8 = new PointF((roomModel.points.get(2).x + roomModel.points.get(3).x) / 2,
                    (roomModel.points.get(2).y + roomModel.points.get(3).y) / 2);
            float a = IdGenerator.toDrawLength(roomModel.distance1);
            float b = IdGenerator.toDrawLength(roomModel.distance2);
            Vector2 cf = new Vector2(roomModel.points.get(2).x - pf8.x, roomModel.points.get(2).y - pf8.y);
            cf = cf.normalized();
            cf = cf.scaled(a / 2);
            PointF pf2 = new PointF(cf.x + pf8.x, cf.y + pf8.y);
            Vector2 df = new Vector2(roomModel.points.get(3).x - pf8.x, roomModel.points.get(3).y - pf8.y);
            df = df.normalized();
            df = df.scaled(a / 2);
            PointF pf3 = new PointF(df.x + pf8.x, df.y + pf8.y);
            cf = new Vector2(roomModel.points.get(1).x - roomModel.points.get(2).x, roomModel.points.get(1).y - roomModel.points.get(2).y);
            cf = cf.normalized();
            cf = cf.scaled(b);
            PointF pf1 = new PointF(cf.x + pf2.x, cf.y + pf2.y);
            df = new Vector2(roomModel.points.get(0).x - roomModel.points.get(3).x, roomModel.points.get(0).y - roomModel.points.get(3).y);
            df = df.normalized();
            df = df.scaled(b);
            PointF pf4 = new PointF(df.x + pf3.x, df.y + pf3.y);
            //------------------------------缩进
            float c = IdGenerator.toDrawLength(roomModel.step);
            // Moves all four corners along the line from door point 4 (or 5) to pf2 (or pf3) by
            // unit(ddf)·c − ddf, so that corner ends up exactly c from the door point. Example:
            // pf2 is 50 from point 4 and c is 20, so every corner shifts 30 back toward the door.
            // The points are changed in place.
            if (roomModel.door.points.get(4).equals(roomModel.asymptotePoint1)) {
                Vector2 ddf = new Vector2(pf2.x - roomModel.door.points.get(4).x, pf2.y - roomModel.door.points.get(4).y);
                Vector2 offset = ddf.normalized();
                offset = offset.scaled(c);
                offset.setXYFromPair(offset.x - ddf.x, offset.y - ddf.y);
                pf1.set(pf1.x + offset.x, pf1.y + offset.y);
                pf2.set(pf2.x + offset.x, pf2.y + offset.y);
                pf3.set(pf3.x + offset.x, pf3.y + offset.y);
                pf4.set(pf4.x + offset.x, pf4.y + offset.y);
            } else {
                Vector2 ddf = new Vector2(pf3.x - roomModel.door.points.get(5).x, pf3.y - roomModel.door.points.get(5).y);
                Vector2 offset = ddf.normalized();
                offset = offset.scaled(c);
                offset.setXYFromPair(offset.x - ddf.x, offset.y - ddf.y);
                pf1.set(pf1.x + offset.x, pf1.y + offset.y);
                pf2.set(pf2.x + offset.x, pf2.y + offset.y);
                pf3.set(pf3.x + offset.x, pf3.y + offset.y);
                pf4.set(pf4.x + offset.x, pf4.y + offset.y);
            }
            // Starting the list at pf4 keeps the door edge pf2–pf3 at indices 2 and 3, the same as
            // in the input.
            ArrayList<PointF> pfListB1 = new ArrayList<>();
            pfListB1.add(pf4);
            pfListB1.add(pf1);
            pfListB1.add(pf2);
            pfListB1.add(pf3);
            roomModel.points = pfListB1;
            return true;
        } else {
            return false;
        }
    }


    /**
     * @param roomModel RoomModel
     * @return ArrayList<RoomModel> 相交的房间集合
     */
    private ArrayList<RoomModel> checkInterSectRoom(RoomModel roomModel) {
        if (roomModel == null) {
            return null;
        } else if (this.getRooms().size() <= 0) {
            return null;
        } else {
            ArrayList<RoomModel> list = new ArrayList<>();//记录所有相交房间
            ArrayList<RoomModel> removeList = new ArrayList<>();
            // true forces the new room's box to be recomputed because its points were just
            // refitted. Existing rooms reuse their cached box.
            RectF outRectA = this.getRoomOutRect(roomModel, true);
            // The cheap bounding-box test filters candidates first, and only those get the full
            // edge-crossing test.
            for (int i = 0, count = this.getRooms().size(); i < count; i++) {
                RoomModel rmB = this.getRooms().get(i);
                RectF outRectB = this.getRoomOutRect(rmB, false);
                if (outRectB != null && crossRect(outRectB, outRectA)) {
                    list.add(rmB);
                }
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    RoomModel m = list.get(i);
                    boolean crossRoom = crossRoom(roomModel, m);
                    if (!crossRoom) {
                        removeList.add(m);
                    }
                }
                list.removeAll(removeList);
            }
            // Returns null, never an empty list, when nothing crosses. drawRoom reads null as no
            // conflict.
            return (list.size() > 0) ? list : null;
        }
    }

    /**
     * 获取roomModel的外接矩形
     *
     * @param roomModel RoomModel
     * @param rest      boolean true时重新计算
     * @return RectF 外接矩形
     */
    public RectF getRoomOutRect(RoomModel roomModel, boolean rest) {
        if (roomModel == null || roomModel.points == null || roomModel.points.size() <= 0) {
            return null;
        } else if (roomModel.outRect != null && !rest) {
            return roomModel.outRect;
        } else {
            float left, right, top, bottom;
            int size = roomModel.points.size();
            left = roomModel.points.get(0).x;
            top = roomModel.points.get(0).y;
            right = roomModel.points.get(0).x;
            bottom = roomModel.points.get(0).y;
            for (int i = 1; i < size; i++) {//取值
                PointF pf = roomModel.points.get(i);
                if (pf.x < left) {
                    left = pf.x;
                }
                if (pf.x > right) {
                    right = pf.x;
                }
                if (pf.y < top) {
                    top = pf.y;
                }
                if (pf.y > bottom) {
                    bottom = pf.y;
                }
            }
            roomModel.outRect = new RectF(left, top, right, bottom);
            return roomModel.outRect;
        }
    }

    public boolean crossRect(final RectF r1, final RectF r2) {
        PointF p1 = new PointF((r1.left + r1.right) / 2, (r1.top + r1.bottom) / 2);
        PointF p2 = new PointF((r2.left + r2.right) / 2, (r2.top + r2.bottom) / 2);

        float r1Width = Math.abs(r1.left - r1.right);
        float r1Height = Math.abs(r1.top - r1.bottom);

        float r2Width = Math.abs(r2.left - r2.right);
        float r2Height = Math.abs(r2.top - r2.bottom);

        float distanWidth = Math.abs(p1.x - p2.x);

        float distanHeight = Math.abs(p1.y - p2.y);

        // Each axis must overlap by more than 1 unit. Example: two 10-wide boxes with centres 9
        // apart give 9 < (10+10)/2 − 1 = 9, which is false, so a 1-unit overlap is not a cross.
        return distanWidth < (r1Width + r2Width) / 2 - 1 && distanHeight < (r1Height + r2Height) / 2 - 1;
    }

    public boolean crossPolygon(final ArrayList<PointF> listA, final ArrayList<PointF> listB) {
        if (listA == null || listB == null) {
            return false;
        }
        int sizeA = listA.size();
        int sizeB = listB.size();
        for (int i = 0; i < sizeA; i++) {
            // The modulo wraps the last vertex back to the first, which closes the polygon. (i +
            // sizeA) % sizeA is simply i inside the loop.
            PointF pfA1 = listA.get((i + sizeA) % sizeA);
            PointF pfA2 = listA.get((i + 1 + sizeA) % sizeA);
            for (int j = 0; j < sizeB; j++) {
                PointF pfB1 = listB.get((j + sizeB) % sizeB);
                PointF pfB2 = listB.get((j + 1 + sizeB) % sizeB);
                PointF pfResult = GeometryUtils.segmentIntersectionPoint(pfA1, pfA2, pfB1, pfB2);
                // A result of (-1,-1) is read as overlapping edges and counts as a cross at once.
                // A result of (0,0) is read as no intersection.
                if (pfResult.equals(0f, 0f) || pfResult.equals(-1f, -1f)) {
                    if (pfResult.equals(-1f, -1f)) {//重合
                        return true;
                    }
                } else {
                    // A crossing counts only if both checks pass, so a point that lies on just one
                    // of the two edges is ignored.
                    if (GeometryUtils.isStrictlyOnSegment(pfA1, pfA2, pfResult)
                            && GeometryUtils.isStrictlyOnSegment(pfB1, pfB2, pfResult)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断房间相交
     *
     * @param rA RoomModel
     * @param rB RoomModel
     */
    public boolean crossRoom(RoomModel rA, RoomModel rB) {
        if (rA == null || rB == null || rA.points == null || rB.points == null) {
            return false;
        }
        return crossPolygon(rA.points, rB.points);
    }

    private void getOutPoint(RoomModel roomModel) {//外点
        PointF pf8 = new PointF((roomModel.points.get(0).x + roomModel.points.get(1).x + roomModel.points.get(2).x + roomModel.points.get(3).x) / 4,
                (roomModel.points.get(0).y + roomModel.points.get(1).y + roomModel.points.get(2).y + roomModel.points.get(3).y) / 4);
        float a = IdGenerator.toDrawLength(roomModel.length);
        float b = GeometryUtils.distance(pf8, new PointF((roomModel.points.get(2).x + roomModel.points.get(3).x) / 2, (roomModel.points.get(2).y + roomModel.points.get(3).y) / 2));
        // g is the ratio of length to the centre-to-edge distance, and every corner moves outward
        // by g + 1. Example: b = 100 and a = 20 put each corner at 1.2 times its distance from the
        // centroid.
        float g = a / b;
        Vector2 af = new Vector2(roomModel.points.get(0).x - pf8.x, roomModel.points.get(0).y - pf8.y);
        af = af.scaled(g + 1.0F);
        PointF pf9 = new PointF(af.x + pf8.x, af.y + pf8.y);
        Vector2 bf = new Vector2(roomModel.points.get(1).x - pf8.x, roomModel.points.get(1).y - pf8.y);
        bf = bf.scaled(g + 1.0F);
        PointF pf10 = new PointF(bf.x + pf8.x, bf.y + pf8.y);
        Vector2 cf = new Vector2(roomModel.points.get(2).x - pf8.x, roomModel.points.get(2).y - pf8.y);
        cf = cf.scaled(g + 1.0F);
        PointF pf11 = new PointF(cf.x + pf8.x, cf.y + pf8.y);
        Vector2 df = new Vector2(roomModel.points.get(3).x - pf8.x, roomModel.points.get(3).y - pf8.y);
        df = df.scaled(g + 1.0F);
        PointF pf12 = new PointF(df.x + pf8.x, df.y + pf8.y);
        ArrayList<PointF> pfListB1 = new ArrayList<>();
        pfListB1.add(pf9);
        pfListB1.add(pf10);
        pfListB1.add(pf11);
        pfListB1.add(pf12);
        roomModel.points = pfListB1;
    }
}
