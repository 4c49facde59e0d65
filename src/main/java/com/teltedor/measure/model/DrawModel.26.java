package com.teltedor.measure.model;

import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.util.Logger;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 绘图数据类
 */

public class DrawModel implements Serializable {

    /**
     * As built by getLineMark, points holds one more entry than distance. Distance i is the gap
     * from point i to the next sorted coordinate.
     */
    public class WallMark {
        public ArrayList<PointF> points;    //标注每个点
        public ArrayList<Float> distance;   //点之间的距离

        public WallMark() {

        }

        public WallMark(ArrayList<PointF> points, ArrayList<Float> distance) {
            this.points = points;
            this.distance = distance;
        }
    }

    private ArrayList<RoomModel> rooms; //房间

    /**
     * 快速绘制生成墙，如果有重叠矫正
     *
     * @param roomModel 房子模型
     */
    public void crateWallsByQuickRoom(RoomModel roomModel, boolean isNeedToCalcuDistance, boolean isNeedToCheckNetPoint) {
        // Points must hold at least four entries, read as corners A, B, C and D.
        if (roomModel != null && roomModel.points != null) {
            CornerModel a = getCornerModel(roomModel.points.get(0));
            CornerModel b = getCornerModel(roomModel.points.get(1));
            CornerModel c = getCornerModel(roomModel.points.get(2));
            CornerModel d = getCornerModel(roomModel.points.get(3));
            // With at most one corner present, this is treated as the first room. The corners are
            // reset and the room takes the canvas limits as its height and length.
            if (getCorners().size() <= 1) {
                //第一次生成房子模型
                getCorners().clear();
                roomModel.height = AppConfig.CANVAS_HEIGHT_LIMIT;
                roomModel.length = AppConfig.CANVAS_WIDTH_LIMIT;
            }

            if (isNeedToCalcuDistance) {
                // distance1 spans A to B and distance2 spans B to C, both rounded.
                roomModel.distance1 = IdGenerator.roundDistance(GeometryUtils.distance(roomModel.points.get(0), roomModel.points.get(1)));
                roomModel.distance2 = IdGenerator.roundDistance(GeometryUtils.distance(roomModel.points.get(2), roomModel.points.get(1)));
            }
            addCorner(a);
            addCorner(b);
            addCorner(c);
            addCorner(d);


            WallModel wallModelAB = new WallModel(); //AB墙
            wallModelAB.distance = roomModel.distance1;
            wallModelAB.length = roomModel.length;
            wallModelAB.height = roomModel.height;
            wallModelAB.name = IdGenerator.generateId();
            wallModelAB.startCorner = a;
            wallModelAB.endCorner = b;
            wallModelAB.startCornerName = a.name;
            wallModelAB.stopCornerName = b.name;
            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(roomModel.points.get(1), roomModel.points.get(2));
                if (netPoint != null) {
                    c.set(netPoint.x, netPoint.y);
                    wallModelAB.distance = (int) (GeometryUtils.distance(a.convertToPoint(), b.convertToPoint()) * 10);
                }
            }
            WallModel wallModelBC = new WallModel(); //BC墙
            wallModelBC.length =  roomModel.length;
            wallModelBC.height = roomModel.height;
            wallModelBC.name = IdGenerator.generateId();
            wallModelBC.startCorner = b;
            wallModelBC.endCorner = c;
            // The wall distance is the corner distance times 10, truncated to int, so 3.27 gives
            // 32.
            wallModelBC.distance = (int) (GeometryUtils.distance(b.convertToPoint(), c.convertToPoint()) * 10);
            wallModelBC.startCornerName = b.name;
            wallModelBC.stopCornerName = c.name;
            addWall(wallModelBC);
            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(c.convertToPoint(), roomModel.points.get(3));
                if (netPoint != null) {
                    d.set(netPoint.x, netPoint.y);
                    wallModelBC.distance = (int) (GeometryUtils.distance(b.convertToPoint(), c.convertToPoint()) * 10);
                }
            }
            WallModel wallModelCD = new WallModel();//CD墙
            wallModelCD.distance = (int) (GeometryUtils.distance(c.convertToPoint(), d.convertToPoint()) * 10);
            wallModelCD.length = roomModel.length;
            wallModelCD.height = roomModel.height;
            wallModelCD.name = IdGenerator.generateId();
            wallModelCD.startCorner = c;
            wallModelCD.endCorner = d;
            wallModelCD.startCornerName = c.name;
            wallModelCD.stopCornerName = d.name;
            addWall(wallModelCD);
            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(d.convertToPoint(), a.convertToPoint());
                if (netPoint != null) {
                    a.set(netPoint.x, netPoint.y);
                    wallModelCD.distance = (int) (GeometryUtils.distance(c.convertToPoint(), d.convertToPoint()) * 10);
                }
            }
            WallModel wallModelDA = new WallModel();//DA墙
            wallModelDA.distance = (int) (GeometryUtils.distance(d.convertToPoint(), a.convertToPoint()) * 10);
            wallModelDA.length =  roomModel.length;
            wallModelDA.height = roomModel.height;
            wallModelDA.name = IdGenerator.generateId();
            wallModelDA.startCorner = d;
            wallModelDA.endCorner = a;
            wallModelDA.startCornerName = d.name;
            wallModelDA.stopCornerName = a.name;
            addWall(wallModelDA);

            if (isNeedToCheckNetPoint) {
                PointF netPoint = checkWallPoint(a.convertToPoint(), b.convertToPoint());
                if (netPoint != null) {
                    b.set(netPoint.x, netPoint.y);
                    wallModelAB.distance = (int) (GeometryUtils.distance(a.convertToPoint(), b.convertToPoint()) * 10);
                    wallModelBC.distance = (int) (GeometryUtils.distance(b.convertToPoint(), c.convertToPoint()) * 10);
                    wallModelDA.distance = (int) (GeometryUtils.distance(d.convertToPoint(), a.convertToPoint()) * 10);
                }
            }
            // AB is added only now because the last net-point check may move corner b. Moving b
            // also changes the AB, BC and DA distances recomputed just above.
            addWall(wallModelAB);
            // Corners may have been snapped to net points. The room's own points are rewritten
            // from them before wall lengths are checked, and later corrections read them from
            // here.
            roomModel.points.get(0).set( a.x, a.y);
            roomModel.points.get(1).set( b.x, b.y);
            roomModel.points.get(2).set( c.x, c.y);
            roomModel.points.get(3).set( d.x, d.y);
            float lengthAB = checkAndCorrectWallLength(roomModel.points.get(0), roomModel.points.get(1));
            // A non-positive result leaves roomModel.length in place.
            if (lengthAB > 0) {
                wallModelAB.length = lengthAB;
            }
            float lengthBC = checkAndCorrectWallLength(roomModel.points.get(1), roomModel.points.get(2));
            if (lengthBC > 0) {
                wallModelBC.length = lengthBC;
            }
            float lengthCD = checkAndCorrectWallLength(roomModel.points.get(2), roomModel.points.get(3));
            if (lengthCD > 0) {
                wallModelCD.length = lengthCD;
            }
            float lengthDA = checkAndCorrectWallLength(roomModel.points.get(3), roomModel.points.get(0));
            if (lengthDA > 0) {
                wallModelDA.length = lengthDA;
            }
            if (roomModel.door != null) {
                // The door must hold at least six points; its points 4 and 5 mark their corners as
                // type 1.
                PointF doorP1 = roomModel.door.points.get(4);
                PointF doorP2 = roomModel.door.points.get(5);
                getCornerModel(doorP1).type = 1;
                getCornerModel(doorP2).type = 1;
            }
        }
    }

    /**
     * Returns null when there are no rooms or no conflicting wall. Otherwise it returns the
     * three-element list built below.
     */
    private ArrayList<ArrayList<WallModel>> checkIfCorrect(RoomModel roomModel) {
        ArrayList<RoomModel> rooms = getRooms();
        PointF AP = roomModel.points.get(0); //roomModel的AB边
        PointF BP = roomModel.points.get(1);
        PointF CP = roomModel.points.get(2); //roomModel的CD边
        PointF DP = roomModel.points.get(3);
        float length = roomModel.length;


        ArrayList<WallModel> crashWallAB = new ArrayList<>();
        ArrayList<WallModel> crashWallBC = new ArrayList<>();
        ArrayList<WallModel> crashWallDA = new ArrayList<>();
        if (rooms != null && rooms.size() > 0) {			     // 第一步：命中检测
            int roomCount = rooms.size();
            boolean isNeedToCheckAB = true;
            boolean isNeedToCheckBC = true;
            boolean isNeedToCheckDA = true;
            for (int i = 0; i < roomCount; i++) {
                ArrayList<WallModel> realityWalls = rooms.get(i).realityWalls;
                if (realityWalls != null && realityWalls.size() > 0) {
                    int countWall = realityWalls.size();
                    for (int j = 0; j < countWall; j++) {
                        WallModel wall = realityWalls.get(j);
                        float currentLength = wall.length;
                        PointF startPoint = wall.startCorner.convertToPoint();
                        PointF stopPoint = wall.endCorner.convertToPoint();
                        // This stamps the owning room name on the wall, which getWallVecInRoom
                        // later uses to orient it.
                        wall.roomName = rooms.get(i).name;
                        // The threshold is half the summed length values of the existing wall and
                        // the new room, passed through toLengthUnit.
                        float lengthResult = IdGenerator.toLengthUnit((currentLength + length) / 2);
                        // Each wall is tested against BC, then DA, then AB, and a hit on one edge
                        // skips the later edges for that wall. A result of 2 keeps only that wall
                        // for the edge and stops all further checks against that edge.
                        if (isNeedToCheckBC) {  //是否需要与bc边进行比较重叠
                            //BC墙壁比较，发现有交点的墙
                            int resultBC = checkIfErrorWall(startPoint, stopPoint, BP, CP, lengthResult);
                            if (resultBC != 0) {
                                if (resultBC == 2) {
                                    //肯定有问题,所有的墙算法重置
                                    crashWallBC.clear();
                                    crashWallBC.add(wall);
                                    isNeedToCheckBC = false;
                                    continue;
                                }
                                crashWallBC.add(wall);
                                continue;
                            }
                        }

                        if (isNeedToCheckDA) {     //是否需要与da边进行比较重叠
                            //DA墙壁比较，发现有交点的墙
                            int resultDA = checkIfErrorWall(startPoint, stopPoint, AP, DP, lengthResult);
                            if (resultDA != 0) {
                                if (resultDA == 2) {
                                    crashWallDA.clear();
                                    crashWallDA.add(wall);
                                    isNeedToCheckDA = false;
                                    continue;
                                }
                                crashWallDA.add(wall);
                                continue;
                            }
                        }
                        if (isNeedToCheckAB) {     //是否需要与ab边进行比较重叠
                            //AB墙壁比较，发现有交点的墙
                            int resultAB = checkIfErrorWall(startPoint, stopPoint, AP, BP, lengthResult);
                            if (resultAB != 0) {
                                if (resultAB == 2) {
                                    crashWallAB.clear();
                                    crashWallAB.add(wall);
                                    isNeedToCheckAB = false;
                                    continue;
                                }
                                crashWallAB.add(wall);
                            }
                        }
                    }
                }
            }
            if (crashWallAB.size() == 0 && crashWallBC.size() == 0 && crashWallDA.size() == 0) {      //三组干扰墙都为空则直接跳过第二步
                return null;
            }
            if (crashWallAB.size() > 1) {
                // This runs from the midpoint of AB to the midpoint of CD and is scaled to length
                // 5. For A(0,0), B(10,0), C(10,8), D(0,8) it is (0,8), scaled to (0,5), pointing
                // into the room.
                Vector2 vector2AB = new Vector2((CP.x + DP.x - AP.x - BP.x)/2, (CP.y + DP.y - AP.y - BP.y) / 2).normalize().multiply(5);
                WallModel wallModel = getBestConflictWall(crashWallAB, vector2AB);
                crashWallAB.clear();
                crashWallAB.add(wallModel);
            }

            if (crashWallDA.size() > 1) {
                // This runs from the midpoint of DA to the midpoint of BC, with length 5.
                Vector2 vector2DA = new Vector2((CP.x + BP.x - AP.x - DP.x)/2, (CP.y + BP.y - AP.y - DP.y) / 2).normalize().multiply(5);
                WallModel wallModel = getBestConflictWall(crashWallDA, vector2DA);
                crashWallDA.clear();
                crashWallDA.add(wallModel);
            }

            if (crashWallBC.size() > 1) {
                // This runs from the midpoint of BC to the midpoint of DA, with length 5.
                Vector2 vector2BC = new Vector2((AP.x + DP.x - CP.x - BP.x)/2, (AP.y + DP.y - CP.y - BP.y) / 2).normalize().multiply(5);
                WallModel wallModel = getBestConflictWall(crashWallBC, vector2BC);
                crashWallBC.clear();
                crashWallBC.add(wallModel);
            }
            // The order is AB, BC, DA, and correctQuickRoom reads indexes 0, 1 and 2 in that same
            // order. Each list holds at most one wall here.
            ArrayList<ArrayList<WallModel>> result = new ArrayList<>();
            result.add(crashWallAB);
            result.add(crashWallBC);
            result.add(crashWallDA);
            return result;
        }
        return null;
    }


    /**
     * 判断二墙是否冲突
     *
     * @param src1     第一个墙壁起点
     * @param src2     第一个墙壁终点
     * @param dest1    二墙壁起点
     * @param dest2    二墙壁终点
     * @param distance 二墙壁的距离
     * @return 是否可能有冲突
     * 0 不可能有冲突
     * 1 可能有冲突
     * 2 一定有冲突
     */
    private int checkIfErrorWall(PointF src1, PointF src2, PointF dest1, PointF dest2, float distance) {
        if (GeometryUtils.segmentsIntersect(src1, src2, dest1, dest2)) {
            float disctance = GeometryUtils.distanceToLine(dest1, src1, src2);
            Logger.e("disctance", "dis is " + disctance);
            // This is only reached for intersecting segments. The distance is from dest1 to the
            // line through src1 and src2. A distance above 0.01 but at most 0.05, or one at or
            // above the threshold, yields 0.
            if (disctance > 0.05 && disctance < distance) {
                //两个点不在一条线上,需要排除是否是平行
                int result = isParallelWallCoincide(src1, src2, dest1, dest2);
                if (result == 2) {
                    /* 平行共线，有交点 */
                    return 2;
                } else if (result == 1) {
                    //平行不共线
                    return 1;
                }
            } else if (disctance <= 0.01) {
                // A crossing point of (-1, -1) is treated as a possible conflict.
                PointF crossPoint = GeometryUtils.segmentIntersectionPoint(src1, src2, dest1, dest2);
                if (crossPoint.equals(-1, -1)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 即将被删除的最佳墙  [较亮墙]
     *
     * @param lists 各个墙和data
     * @return 返回的是相对和data墙的夹角较小的墙
     */
    private WallModel getBestConflictWall(ArrayList<WallModel> lists, Vector2 vector2) {
        if (lists.size() == 1) {
            return lists.get(0);
        } else {
            // Picks the first wall whose inward vector points the same way as vector2, and falls
            // back to the first wall. Computing the vector also caches it on the wall.
            for (WallModel wallModel : lists) {
                Vector2 vector2Checked = getWallVecInRoom(wallModel, wallModel.roomName);
                if (vector2Checked.dot(vector2) > 0) {
                    return wallModel;
                }
            }
            return lists.get(0);
        }
    }

    /**
     * 两条线段是否有交集 ，是否共线
     *
     * @param src1    源点1
     * @param src2    源点2
     * @param dest1   比较点1
     * @param dest2   比较点2
     * @return
     * 0 有没交集
     * 1 平行不共线
     * 2 平行共线
     */
    private int isParallelWallCoincide(PointF src1, PointF src2, PointF dest1, PointF dest2) {
        float mix1, max1, mix2, max2;
        //先预计算最大值和最小值
        if (src1.x < src2.x) {
            mix1 = src1.x;
            max1 = src2.x;
        } else {
            mix1 = src2.x;
            max1 = src1.x;
        }

        if (src1.y < src2.y) {
            mix2 = src1.y;
            max2 = src2.y;
        } else {
            mix2 = src2.y;
            max2 = src1.y;
        }
        // mix1 and max1 span the source x range, and mix2 and max2 its y range. An x span under
        // 0.5 counts as a vertical source: the result is 2 when a dest y lies strictly inside, and
        // 1 when a dest y is within 55 of either end.
        if (Math.abs(mix1 - max1) < 0.5) {
            if ((dest1.y > mix2 && dest1.y < max2) || (dest2.y > mix2 && dest2.y < max2)) {
                return 2; //一定有交集共线
            } else if (Math.abs(mix2 - dest1.y) < 55 || Math.abs(mix2 - dest2.y) < 55 || Math.abs(max2 - dest1.y) < 55 || Math.abs(max2 - dest2.y) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        }

        // This is the same test for a horizontal source, applied on x.
        if (Math.abs(mix2 - max2) < 0.5) {
            if ((dest1.x > mix1 && dest1.x < max1) || (dest2.x > mix1 && dest2.x < max1)) {
                return 2; //一定有交集共线
            } else if (Math.abs(mix1 - dest1.x) < 55 || Math.abs(mix1 - dest2.x) < 55 || Math.abs(max1 - dest1.x) < 55 || Math.abs(max1 - dest2.x) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        }

        // For a slanted source, a dest endpoint strictly inside its bounding box means 2.
        // Otherwise the 55 tolerance is applied along the axis with the larger span.
        if ((dest1.x > mix1 && dest1.x < max1) && (dest1.y > mix2 && dest1.y < max2)) {
            return 2;
        } else if ((dest2.x > mix1 && dest2.x < max1) && (dest2.y > mix2 && dest2.y < max2)) {
            return 2;
        } else if (Math.abs(mix2 - max2) < Math.abs(mix1 - max1)) {
            if (Math.abs(mix1 - dest1.x) < 55 || Math.abs(mix1 - dest2.x) < 55 || Math.abs(max1 - dest1.x) < 55 || Math.abs(max1 - dest2.x) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        } else {
            if (Math.abs(mix2 - dest1.y) < 55 || Math.abs(mix2 - dest2.y) < 55 || Math.abs(max2 - dest1.y) < 55 || Math.abs(max2 - dest2.y) < 55) {
                return 1; //可能有问题,平行不共线
            }
            return 0;
        }
    }

    /**
     * 矫正自定义房间
     *
     * @param roomModel 房间
     * @param lists     最准确的乱线段
     * @return 是否进行了矫正且门点合法
     */
    public boolean correctQuickRoom(RoomModel roomModel, ArrayList lists) {
        if (roomModel == null || lists == null) {
            return false;
        }
        boolean result = false;
        if (roomModel != null && roomModel.points != null) {
            ArrayList<PointF> points = roomModel.points;
            // These casts are unchecked, so lists must hold three ArrayList<WallModel> entries.
            ArrayList<WallModel> lists0 = (ArrayList<WallModel>) lists.get(0);
            ArrayList<WallModel> lists1 = (ArrayList<WallModel>) lists.get(1);
            ArrayList<WallModel> lists2 = (ArrayList<WallModel>) lists.get(2);
            // The lists come from checkIfCorrect in AB, BC, DA order. An AB correction alone sets
            // true without a door check.
            if (lists0 != null && lists0.size() > 0) {
                result = true;
                WallModel wallModelAB = lists0.get(0);
                Vector2 vector2AB = wallModelAB.vector;
                Vector2 vector2 = (new Vector2((points.get(2).x + points.get(3).x - points.get(0).x - points.get(1).x)/2, (points.get(2).y + points.get(3).y - points.get(0).y - points.get(1).y) / 2));
                float distance = GeometryUtils.distanceToLine(points.get(0), wallModelAB.startCorner.convertToPoint(), wallModelAB.endCorner.convertToPoint());
                changePointPosition(vector2.normalize(), vector2AB, distance, points, wallModelAB, roomModel, 0, 1);
            }

            if (lists1 != null && lists1.size() > 0) {
                WallModel wallModelBC = lists1.get(0);
                Vector2 vector2BC = wallModelBC.vector;
                Vector2 vector2 = (new Vector2((points.get(0).x + points.get(3).x - points.get(1).x - points.get(2).x)/2, (points.get(0).y + points.get(3).y - points.get(1).y - points.get(2).y) / 2));
                float distance = GeometryUtils.distanceToLine(points.get(1), wallModelBC.startCorner.convertToPoint(), wallModelBC.endCorner.convertToPoint());
                changePointPosition(vector2.normalize(), vector2BC, distance, points, wallModelBC, roomModel ,1, 2);
                // After B and C move, the room is rejected at once if C or D lies strictly on the
                // door segment.
                result = checkQuickRoomIfOutDoor(roomModel);
                if (!result) {
                    return result;
                }
            }

            if (lists2 != null && lists2.size() > 0) {
                WallModel wallModelDA = lists2.get(0);
                Vector2 vector2DA = wallModelDA.vector;
                Vector2 vector2 = (new Vector2((points.get(2).x + points.get(1).x - points.get(0).x - points.get(3).x)/2, (points.get(2).y + points.get(1).y - points.get(0).y - points.get(3).y) / 2));
                float distance = GeometryUtils.distanceToLine(points.get(0), wallModelDA.startCorner.convertToPoint(), wallModelDA.endCorner.convertToPoint());
                // The DA correction moves points 3 and 0, with the distance measured from point 0.
                changePointPosition(vector2.normalize(), vector2DA, distance, points, wallModelDA, roomModel, 3, 0);
                result = checkQuickRoomIfOutDoor(roomModel);
                if (!result) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 检测房间内门是否有点暴露在外面
     *
     * @param roomModel 房间模型
     * @return 是否合法
     */
    private boolean checkQuickRoomIfOutDoor(RoomModel roomModel) {
        if (roomModel.door == null) {
            return true;
        }
        PointF doorP1 = roomModel.door.points.get(4);
        PointF doorP2 = roomModel.door.points.get(5);
        PointF roomPointC = roomModel.points.get(2);
        PointF roomPointD = roomModel.points.get(3);
        if (GeometryUtils.isStrictlyOnSegment(doorP1, doorP2, roomPointC) || GeometryUtils.isStrictlyOnSegment(doorP1, doorP2, roomPointD)) {
            return false;
        }
        return true;
    }


    /**
     * 移动到正确位置
     *
     * @param vector2     计算出来的向量
     * @param vector2AB   墙的向量
     * @param distance    点到线段的距离
     * @param points      原始点
     * @param wallModelCD 墙模型
     * @param roomModel   房间
     * @param index1      被修缮第一个点index
     * @param index2      被修缮第二个点index
     */
    public void changePointPosition(Vector2 vector2, Vector2 vector2AB, float distance, ArrayList<PointF> points, WallModel wallModelCD, RoomModel roomModel, int index1, int index2) {
        // vector2 must be a unit vector because it is scaled by distance; the callers normalize it
        // first.
        if (vector2.dot(vector2AB) > 0) {
            //两个向量方向一致
            Vector2 vector2Checked = vector2.multiply(distance);
            PointF nowPointC = new PointF(points.get(index1).x + vector2Checked.x, points.get(index1).y + vector2Checked.y);
            //计算移动后的C点到当前线段的距离
            float distanceNowPointC = GeometryUtils.distanceToLine(nowPointC, wallModelCD.startCorner.convertToPoint(), wallModelCD.endCorner.convertToPoint());
            // The move is kept only if the first point lands within 0.5 of the wall line.
            // Otherwise both points are moved the same distance the opposite way.
            if (distanceNowPointC < 0.5) {
                roomModel.points.get(index1).set(nowPointC.x, nowPointC.y);
                PointF nowPointD = new PointF(points.get(index2).x + vector2Checked.x, points.get(index2).y + vector2Checked.y);
                roomModel.points.get(index2).set(nowPointD.x, nowPointD.y);
            } else {
                Vector2 vector2Croundy = vector2Checked.negate(vector2Checked);
                nowPointC = new PointF(points.get(index1).x + vector2Croundy.x, points.get(index1).y + vector2Croundy.y);
                roomModel.points.get(index1).set(nowPointC.x, nowPointC.y);
                PointF nowPointD = new PointF(points.get(index2).x + vector2Croundy.x, points.get(index2).y + vector2Croundy.y);
                roomModel.points.get(index2).set(nowPointD.x, nowPointD.y);
            }
        } else {
            //两个向量方向不一致
            float lengthChecked = IdGenerator.toLengthUnit((roomModel.length + wallModelCD.length) / 2);
            // Points move only when the current distance is short of half the combined lengths.
            // With a target of 12 and a distance of 5, both points move 7 along vector2.
            distance = lengthChecked - distance;
            Vector2 vector2Checked = vector2.multiply(distance);
            if (distance > 0) {
                PointF nowPointC = new PointF(points.get(index1).x + vector2Checked.x, points.get(index1).y + vector2Checked.y);
                roomModel.points.get(index1).set(nowPointC.x, nowPointC.y);
                PointF nowPointD = new PointF(points.get(index2).x + vector2Checked.x, points.get(index2).y + vector2Checked.y);
                roomModel.points.get(index2).set(nowPointD.x, nowPointD.y);
            }
        }
    }

    /**
     * 获得墙的想量，且是正确朝向方向的想量
     *
     * @param wallModel 需要判断朝向的墙模型
     * @param roomName  房间名
     * @return 返回向量结果
     */
    public Vector2 getWallVecInRoom(WallModel wallModel, String roomName) {
        // A cached non-zero vector is reused, so the orientation is computed once per wall.
        if (wallModel.vector != null && !wallModel.vector.equals(new Vector2(0.0f, 0.0f))) {
            return wallModel.vector;
        }

        RoomModel roomModel = getRoomByName(roomName);
        //默认生成AB边的垂直向量
        Vector2 vector2 = new Vector2((wallModel.startCorner.x - wallModel.endCorner.x)/2, (wallModel.startCorner.y - wallModel.endCorner.y) / 2).normalize().multiply(5).rotate(90);
        PointF testP1 = new PointF(vector2.x + (wallModel.startCorner.x + wallModel.endCorner.x) / 2, vector2.y + (wallModel.startCorner.y + wallModel.endCorner.y) / 2);
        // The probe point sits 5 units off the wall midpoint. If it falls inside the room the
        // vector is kept, otherwise it is negated, so the result points into roomName's room.
        // roomName must name an existing room, because the lookup result is used directly.
        if (GeometryUtils.isPointInPolygon(roomModel.points, testP1)) {
            wallModel.vector = vector2;
            return vector2;
        } else {
            vector2 = vector2.negate(vector2);
            wallModel.vector = vector2;
            return vector2;
        }
    }


    /**
     * 计算房间面积
     *
     * @return 多个房间的面积
     */
    public String calcuRoomlAreas() {
        // Any failure yields null instead of JSON.
        try {
            ArrayList<RoomAreaModel> lists = new ArrayList<>();
            ArrayList<RoomModel> roomModels = getRooms();
            float length = 0;
            float areas = 0;
            float wallAreas = 0;
            float heightLength = 0;
            for (int i = 0; i < roomModels.size(); i++) {
                RoomModel roomModel = roomModels.get(i);
                float areaChild = getRoomArea(roomModel);
                float wallAreasChild = getRoomWallArea(roomModel);
                float lengthChild = getRoomLength(roomModel);
                float heightLengthChild = getRoomTopLength(roomModel);
                DecimalFormat formata = new DecimalFormat("#.##");
                // Each figure is made absolute and rounded to two decimals, so 12.3456 becomes
                // 12.35. The totals are summed from the rounded values.
                areaChild = Float.parseFloat(formata.format(Math.abs(areaChild)));
                wallAreasChild = Float.parseFloat(formata.format(Math.abs(wallAreasChild)));
                lengthChild = Float.parseFloat(formata.format(Math.abs(lengthChild)));
                heightLengthChild = Float.parseFloat(formata.format(Math.abs(heightLengthChild)));
                lists.add(new RoomAreaModel(roomModel.name, roomModel.funcName, areaChild, wallAreasChild, lengthChild, heightLengthChild));
                areas += areaChild;
                wallAreas += wallAreasChild;
                length += lengthChild;
                heightLength += heightLengthChild;
            }
            if (lists.size() > 0) {
                // The total row goes first, and only when there is at least one room. With no
                // rooms the result is an empty JSON array.
                lists.add(0, new RoomAreaModel("", "总面积", areas, wallAreas, length, heightLength));
            }
            return IdGenerator.gson().toJson(lists);
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * 获取房间的垂直标注
     *
     * @param pointF 中心点
     * @return 左、上、右、下四个方向的标注
     */
    public ArrayList<WallMark> getInnerWallNumberMark(PointF pointF, float offset) {
        ArrayList<RoomModel> rooms = getRooms();
        // Returns null when there are no rooms, no centre point, or a centre at exactly (0, 0).
        if (IdGenerator.isEmpty(rooms) || pointF == null || pointF.equals(0, 0)) {
            return null;
        }
        //左上右下
        ArrayList<Float> verticalLineLeft = new ArrayList<>();
        ArrayList<Float> verticalLineTop= new ArrayList<>();
        ArrayList<Float> verticalLineRight = new ArrayList<>();
        ArrayList<Float> verticalLineBottom = new ArrayList<>();

        for (RoomModel roomModel : rooms) {
            getMarkByCenterPoint(pointF, verticalLineLeft, verticalLineTop, verticalLineRight, verticalLineBottom, roomModel.points);
        }
        // The lists are sorted ascending so that getLineMark measures gaps between neighbours.
        Collections.sort(verticalLineLeft);
        Collections.sort(verticalLineTop);
        Collections.sort(verticalLineRight);
        Collections.sort(verticalLineBottom);
        float[] rect = getHouseBorder();
        if (rect != null) {
            // rect is read as left, top, right, bottom. The offset moves each mark line outward
            // from the house border.
            float left = rect[0] - offset;
            float top = rect[1] - offset;
            float right = rect[2] + offset;
            float bottom = rect[3] + offset;

            ArrayList<WallMark> marks = new ArrayList<>();
            // The result order is left, top, right, bottom. Left and right use type 0, a vertical
            // line at a fixed x.
            marks.add(getLineMark(verticalLineLeft, left, 0));
            marks.add(getLineMark(verticalLineTop, top, 1));
            marks.add(getLineMark(verticalLineRight, right, 0));
            marks.add(getLineMark(verticalLineBottom, bottom, 1));
            return marks;
        }
        return null;
    }

    /**
     * 获取具体的标注
     *
     * @param zX     点集横纵标注点位置
     * @param basePo 标注基本位置
     * @param type   0 或者 1
     */
    public WallMark getLineMark(ArrayList<Float> zX, float basePo, int type) {
        ArrayList<PointF> result = new ArrayList<>();
        ArrayList<Float> distance = new ArrayList<>();
        WallMark mark = new WallMark(result, distance);

        // Neighbours closer than 24 are merged by dropping the earlier one. Each kept coordinate
        // adds a point, plus its gap times 10 as a distance. For [0, 10, 100] the result is points
        // at 10 and 100 with distance [900].
        for (int i = 0; i < zX.size() - 1; i++) {
            float n1 = zX.get(i);
            float n2 = zX.get(i + 1);
            float resultf = n1 - n2;
            if (Math.abs(resultf) < 24 ) {
                continue;
            } else {
                // Type 1 gives a horizontal row, with x from the coordinate and y fixed at basePo.
                if (type == 1) {
                    result.add(new PointF(n1, basePo));
                } else {
                    result.add(new PointF(basePo, n1));
                }
                distance.add(Math.abs(resultf)*10);
            }
        }
        // The last coordinate is always appended without a distance, so points has one more entry
        // than distance. zX must not be empty.
        float nbef = zX.get(zX.size() - 1);
        if (type == 1) {
            result.add(new PointF(nbef, basePo));
        } else {
            result.add(new PointF(basePo, nbef));
        }
        return mark;
    }
}
