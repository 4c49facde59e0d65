package com.teltedor.measure.model;

import android.content.Context;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DrawModel implements Serializable {
    /**
     * Read once, when the class is initialised, so FWApplication must already hold its context. As
     * a static field it is not part of the serialized state.
     */
    private static Context mContext = FWApplication.getAppContext();

    private ArrayList<RoomModel> rooms;

    private ArrayList<OpeningModel> openings;

    private ArrayList<BoxModel> boxes;


    /**
     * Builds a beam box from the wall nearest pointF to the walls its two perpendicular sides
     * reach. flag "1" returns "wall" and "boxModel". flag "0" means outside a room (placeholder
     * box) or a box that cannot be closed or leaves the room. flag "2" means no projection or
     * crossed sides.
     */
    private HashMap getBeam(PointF pointF, int boxesType) {
        HashMap map = new HashMap();
        float distance = 20;
        float boxDistance = 95;

        distance = AppUtils2.twiceDimen(distance, mContext);
        boxDistance = AppUtils2.twiceDimen(boxDistance, mContext);

        BoxModel boxModel = new BoxModel(boxesType);
        HashMap roomMap = isInRoomWithPoint(pointF, rooms);

        if (!"0".equals(roomMap.get("type"))) {
            String roomName = (String) roomMap.get("roomName");
            RoomModel roomModel = (RoomModel) roomMap.get("room");
            boxModel.roomName = roomName;
            ArrayList<WallModel> wallModels = roomModel.realityWalls;
            WallModel wallModel = getMinWallModelWithPoint(pointF, wallModels);
            boxModel.referWall1 = wallModel;

            PointF firstCorner = new PointF(wallModel.startCorner.x, wallModel.startCorner.y);
            PointF secondCorner = new PointF(wallModel.endCorner.x, wallModel.endCorner.y);
            PointF footPointOfPerpendicular = GeometryUtils.projectOntoSegment(pointF, firstCorner, secondCorner);
            // (0, 0) is taken as "no projection". A real foot point at the origin is rejected the
            // same way.
            if (footPointOfPerpendicular.equals(0, 0)) {
                map.put("flag", "2");
                return map;
            }

            // Pulls the foot back so half a thickness fits between it and the first corner. The
            // edge built below then stays on the wall.
            if (GeometryUtils.distance(footPointOfPerpendicular, firstCorner) < distance / 2) {
                Vector2 direction = new Vector2(footPointOfPerpendicular.x - firstCorner.x, footPointOfPerpendicular.y - firstCorner.y);
                direction = direction.normalize();
                PointF newPointF = new PointF(firstCorner.x + direction.x * distance / 2, firstCorner.y + direction.y * distance / 2);
                footPointOfPerpendicular = newPointF;
            }

            // Runs after the first clamp. On a wall shorter than distance, this clamp decides
            // where the foot ends up.
            if (GeometryUtils.distance(footPointOfPerpendicular, secondCorner) < distance / 2) {
                Vector2 direction = new Vector2(footPointOfPerpendicular.x - secondCorner.x, footPointOfPerpendicular.y - secondCorner.y);
                direction = direction.normalize();
                PointF newPointF = new PointF(secondCorner.x + direction.x * distance / 2, secondCorner.y + direction.y * distance / 2);
                footPointOfPerpendicular = newPointF;
            }

            // Corner order is 0 and 1 on the reference wall, near firstCorner and secondCorner,
            // then 2 opposite 1 and 3 opposite 0. drawBeam and circleCentre depend on this order.
            PointF oldPoints[] = new PointF[4];

            Vector2 dir1 = new Vector2(firstCorner.x - footPointOfPerpendicular.x, firstCorner.y - footPointOfPerpendicular.y);
            dir1 = dir1.normalize();
            // Points 0 and 1 lie half a thickness on either side of the foot, so the edge on the
            // wall is exactly distance long.
            PointF firstCornerCenter = new PointF(footPointOfPerpendicular.x + dir1.x * distance / 2, footPointOfPerpendicular.y + dir1.y * distance / 2);
            PointF p1 = new PointF(firstCornerCenter.x, firstCornerCenter.y);
            oldPoints[0] = p1;

            Vector2 dir2 = new Vector2(secondCorner.x - footPointOfPerpendicular.x, secondCorner.y - footPointOfPerpendicular.y);
            dir2 = dir2.normalize();
            PointF secondCornerCenter = new PointF(footPointOfPerpendicular.x + dir2.x * distance / 2, footPointOfPerpendicular.y + dir2.y * distance / 2);
            PointF p2 = new PointF(secondCornerCenter.x, secondCornerCenter.y);
            oldPoints[1] = p2;

            Vector2 oldFirstLineDir = new Vector2(firstCornerCenter.x - secondCornerCenter.x, firstCornerCenter.y - secondCornerCenter.y);

            // The perpendicular can point into or out of the room, and that is not known in
            // advance. So each ray is cast one way first, and its negation is tried only when
            // nothing is hit.
            Vector2 oldSecondLineDir = oldFirstLineDir.negatedOf(oldFirstLineDir);
            Vector2 oldFirstLineVerticalDir = oldFirstLineDir.rotated((float) 90.0);
            oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

            // 30000 only has to be longer than any room so the ray reaches the wall opposite the
            // reference wall. getIntersectPointWithPoint supplies both the hit point and the wall
            // it belongs to.
            PointF newLineOutsidePointF = new PointF(secondCornerCenter.x + oldFirstLineVerticalDir.x * 30000, secondCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
            HashMap mapHashMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
            boxModel.referWall2 = (WallModel) mapHashMap.get("returnWall");
            PointF intersectPoint = (PointF) mapHashMap.get("returnPoint");
            oldPoints[2] = intersectPoint;

            if (oldPoints[2] == null) {
                oldFirstLineVerticalDir = oldFirstLineDir.rotated((float) 90.0);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.negatedOf(oldFirstLineVerticalDir);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

                newLineOutsidePointF = new PointF(secondCornerCenter.x + oldFirstLineVerticalDir.x * 30000, secondCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
                mapHashMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
                boxModel.referWall2 = (WallModel) mapHashMap.get("returnWall");
                intersectPoint = (PointF) mapHashMap.get("returnPoint");
                oldPoints[2] = intersectPoint;

            }


            oldFirstLineVerticalDir = oldSecondLineDir.rotatedBack((float) 90.0);
            oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

            newLineOutsidePointF = new PointF(firstCornerCenter.x + oldFirstLineVerticalDir.x * 30000, firstCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
            mapHashMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
            boxModel.referWall3 = (WallModel) mapHashMap.get("returnWall");
            intersectPoint = (PointF) mapHashMap.get("returnPoint");
            oldPoints[3] = intersectPoint;

            if (oldPoints[3] == null) {
                oldFirstLineVerticalDir = oldSecondLineDir.rotatedBack((float) 90.0);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.negatedOf(oldFirstLineVerticalDir);
                oldFirstLineVerticalDir = oldFirstLineVerticalDir.normalize();

                newLineOutsidePointF = new PointF(firstCornerCenter.x + oldFirstLineVerticalDir.x * 30000, firstCornerCenter.y + oldFirstLineVerticalDir.y * 30000);
                mapHashMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
                boxModel.referWall3 = (WallModel) mapHashMap.get("returnWall");
                intersectPoint = (PointF) mapHashMap.get("returnPoint");
                oldPoints[3] = intersectPoint;
            }


            if (oldPoints[0] == null || oldPoints[1] == null || oldPoints[2] == null || oldPoints[3] == null) {
                map.put("flag", "0");
                return map;
            }


            // The mean of the four corners must lie in the room polygon. For corners (0,0),
            // (10,0), (10,100), (0,100) the mean is (5,50).
            PointF centerP = new PointF((oldPoints[0].x + oldPoints[1].x + oldPoints[2].x + oldPoints[3].x) / 4, (oldPoints[0].y + oldPoints[1].y + oldPoints[2].y + oldPoints[3].y) / 4);
            if (!GeometryUtils.isPointInPolygon(roomModel.points, centerP)) {
                map.put("flag", "0");
                return map;
            }

            Vector2 leftLine = new Vector2(oldPoints[2].x - oldPoints[1].x, oldPoints[2].y - oldPoints[1].y);
            Vector2 rightLine = new Vector2(oldPoints[3].x - oldPoints[0].x, oldPoints[3].y - oldPoints[0].y);

            // A negative cosine means the two side edges run to opposite sides of the wall. That
            // happens when the two rays resolved in opposite directions, which would give a
            // crossed quadrilateral, so flag "2" is returned.
            if (leftLine.cosAngle(rightLine) < 0) {
                map.put("flag", "2");
                return map;
            }

            float smallDistance = AppUtils2.twiceDimen((float) 2.5, mContext);

            // asymptotePoint2 is placed beside one wall corner. drawBeam measures the step from
            // whichever corner asymptotePoint2 is nearer, so this choice fixes the end the step is
            // counted from.
            if (GeometryUtils.distance(firstCorner, footPointOfPerpendicular) < GeometryUtils.distance(secondCorner, footPointOfPerpendicular)) {
                if (GeometryUtils.distance(firstCorner, firstCornerCenter) > GeometryUtils.distance(firstCorner, secondCornerCenter)) {
                    Vector2 direction = oldFirstLineDir.rotated((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    // The offset side is swapped when the first choice falls outside the room.
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = oldFirstLineDir.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(firstCorner.x + direction.x * smallDistance, firstCorner.y + direction.y * smallDistance);
                    // Exact float equality, so only identical coordinates trigger this fallback.
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = oldSecondLineDir.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = oldSecondLineDir.rotated((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        }

                        boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    }
                } else {
                    Vector2 direction = oldSecondLineDir.rotatedBack((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = oldSecondLineDir.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(firstCorner.x + direction.x * smallDistance, firstCorner.y + direction.y * smallDistance);
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = oldFirstLineDir.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = oldFirstLineDir.rotatedBack((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        }
                        boxModel.asymptotePoint2 = new PointF(firstCorner.x + direction.x * smallDistance, firstCorner.y + direction.y * smallDistance);
                    }
                }
            } else {
                Vector2 line = new Vector2(firstCornerCenter.x - secondCornerCenter.x, firstCornerCenter.y - secondCornerCenter.y);
                if (GeometryUtils.distance(firstCorner, firstCornerCenter) > GeometryUtils.distance(firstCorner, secondCornerCenter)) {
                    Vector2 direction = line.rotated((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = line.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = oldSecondLineDir.rotatedBack((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = oldSecondLineDir.rotated((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        }
                        boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    }
                } else {
                    Vector2 direction = oldSecondLineDir.rotatedBack((float) 90.0);
                    direction = direction.normalize();
                    boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    boolean bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                    if (!bIsIn) {
                        direction = oldSecondLineDir.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                    }

                    boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    if (boxModel.asymptotePoint1.equals(boxModel.asymptotePoint2)) {
                        direction = line.rotated((float) 90.0);
                        direction = direction.normalize();
                        boxModel.asymptotePoint1 = new PointF(firstCornerCenter.x + direction.x * smallDistance, firstCornerCenter.y + direction.y * smallDistance);
                        bIsIn = isInRoomWithPoint(boxModel.asymptotePoint1, roomModel);
                        if (!bIsIn) {
                            direction = line.rotatedBack((float) 90.0);
                            direction = direction.normalize();
                            boxModel.asymptotePoint1 = new PointF(secondCornerCenter.x + direction.x * smallDistance, secondCornerCenter.y + direction.y * smallDistance);
                        }
                        boxModel.asymptotePoint2 = new PointF(secondCorner.x + direction.x * smallDistance, secondCorner.y + direction.y * smallDistance);
                    }
                }
            }

            boxModel.points.clear();
            for (int i = 0; i < 4; i++) {
                boxModel.points.add(oldPoints[i]);
            }
            map.put("flag", "1");
            map.put("wall", wallModel);
            map.put("boxModel", boxModel);
        } else {
            // No room was hit, so this builds a free rectangle centred on pointF with corners in
            // (-w,+h), (-w,-h), (+w,-h), (+w,+h) order. If w and h were the unscaled 95/2 and
            // 20/2, the x offsets would be ±47.5 and the y offsets ±10.
            boxModel.points.add(new PointF(pointF.x - boxDistance / 2, pointF.y + distance / 2));
            boxModel.points.add(new PointF(pointF.x - boxDistance / 2, pointF.y - distance / 2));
            boxModel.points.add(new PointF(pointF.x + boxDistance / 2, pointF.y - distance / 2));
            boxModel.points.add(new PointF(pointF.x + boxDistance / 2, pointF.y + distance / 2));
            map.put("flag", "0");
            map.put("boxModel", boxModel);
        }

        return map;
    }


    /**
     * Rebuilds an existing beam from its width, step and reference wall. flag "0" means rejected,
     * "1" means offGroundHeight is above a reference wall, and "2" means rebuilt. "crossBeam" is
     * added when another beam crosses this one.
     */
    private Map drawBeam(BoxModel oldBoxModel) {
        Map map = new HashMap();

        // The 0.05 factor is undone at the length calculation below, where the scaled-back
        // distance is divided by 0.05.
        float distance = oldBoxModel.width * 0.05F;
        float distance1 = oldBoxModel.step * 0.05F;
        float oldHeight = oldBoxModel.offGroundHeight;
        WallModel oldWall = oldBoxModel.referWall1;

        distance = AppUtils2.twiceDimen(distance, mContext);
        distance1 = AppUtils2.twiceDimen(distance1, mContext);

        // Before scaling, 0.25 corresponds to a width of 5 (5 * 0.05), so narrower beams are
        // rejected.
        if (distance < AppUtils2.twiceDimen((float) 0.25, mContext)) {
            map.put("flag", "0");
            return map;
        }

        PointF firstCorner = new PointF(oldWall.startCorner.x, oldWall.startCorner.y);
        PointF secondCorner = new PointF(oldWall.endCorner.x, oldWall.endCorner.y);

        if (distance > GeometryUtils.distance(firstCorner, secondCorner)) {
            map.put("flag", "0");
            return map;
        }


        // The step plus the thickness must fit inside the wall's own distance, using the same 0.05
        // factor.
        if ((distance + distance1) > AppUtils2.twiceDimen(oldWall.distance * 0.05F, mContext)) {
            map.put("flag", "0");
            return map;
        }

        // centerOfBox is the midpoint of points 1 and 2, and centerOfBox2 the midpoint of points 0
        // and 3. The second point is only used to find a room when the first lies outside every
        // room.
        PointF p2 = oldBoxModel.points.get(1);
        PointF p1 = oldBoxModel.points.get(2);
        PointF p3 = oldBoxModel.points.get(0);
        PointF p4 = oldBoxModel.points.get(3);

        PointF centerOfBox = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        PointF centerOfBox2 = new PointF((p3.x + p4.x) / 2, (p3.y + p4.y) / 2);

        //修改参考墙
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel room = rooms.get(i);
            PointF firstCorner1 = new PointF(oldWall.startCorner.x, oldWall.startCorner.y);
            PointF secondCorner2 = new PointF(oldWall.endCorner.x, oldWall.endCorner.y);

            // Every pass tests centerOfBox against all rooms rather than against `room`. The last
            // wall that contains both ends of the original wall replaces oldWall. firstCorner and
            // secondCorner were copied before this loop, so the geometry below keeps using the
            // original wall's ends.
            HashMap mapHashMap = isInRoomWithPoint(centerOfBox, rooms);
            if ("1".equals(mapHashMap.get("type"))) {
                for (int j = 0; j < room.realityWalls.size(); j++) {
                    WallModel tempWall = room.realityWalls.get(j);
                    PointF p5 = new PointF(tempWall.startCorner.x, tempWall.startCorner.y);
                    PointF p6 = new PointF(tempWall.endCorner.x, tempWall.endCorner.y);


                    if (GeometryUtils.isOnSegment(p5, p6, firstCorner1) && GeometryUtils.isOnSegment(p5, p6, secondCorner2)) {
                        oldWall = tempWall;
                    }
                }
            }
        }

        HashMap mapHashMap = isInRoomWithPoint(centerOfBox, rooms);
        RoomModel room21 = (RoomModel) mapHashMap.get("room");

        HashMap mapHashMap2 = isInRoomWithPoint(centerOfBox2, rooms);
        RoomModel room22 = (RoomModel) mapHashMap2.get("room");


        ArrayList<WallModel> wallModels = new ArrayList<>();

        if (room21 != null) {
            wallModels = room21.realityWalls;
        } else {
            if (room22 != null) {
                wallModels = room22.realityWalls;
            } else {
                map.put("flag", "0");
                return map;
            }
        }


        PointF translate;

        // The step is counted from the corner nearest asymptotePoint2. The beam's near face sits
        // distance1 from that corner, and translate is its centre, half a thickness further.
        if (GeometryUtils.distance(oldBoxModel.asymptotePoint2, firstCorner) < GeometryUtils.distance(oldBoxModel.asymptotePoint2, secondCorner)) {
            Vector2 line = new Vector2(secondCorner.x - firstCorner.x, secondCorner.y - firstCorner.y);
            line = line.normalize();
            oldBoxModel.asymptotePoint1 = new PointF(oldBoxModel.asymptotePoint2.x + line.x * distance1, oldBoxModel.asymptotePoint2.y + line.y * distance1);
            // From here distance1 is no longer the step.
            distance1 = distance1 + distance / 2;
            //将新的translate作为移动后墙的位置
            translate = new PointF(distance1 * line.x + firstCorner.x, distance1 * line.y + firstCorner.y);
        } else {
            Vector2 line = new Vector2(firstCorner.x - secondCorner.x, firstCorner.y - secondCorner.y);
            line = line.normalize();
            oldBoxModel.asymptotePoint1 = new PointF(oldBoxModel.asymptotePoint2.x + line.x * distance1, oldBoxModel.asymptotePoint2.y + line.y * distance1);
            distance1 = distance1 + distance / 2;
            //将新的translate作为移动后墙的位置
            translate = new PointF(distance1 * line.x + secondCorner.x, distance1 * line.y + secondCorner.y);
        }

        float boxHeight = distance;

        PointF newPoints[] = new PointF[4];

        Vector2 dir1 = new Vector2(firstCorner.x - translate.x, firstCorner.y - translate.y);
        dir1 = dir1.normalize();
        PointF firstCornerCenter = new PointF(translate.x + dir1.x * boxHeight / 2, translate.y + dir1.y * boxHeight / 2);
        PointF point0 = new PointF(firstCornerCenter.x, firstCornerCenter.y);
        newPoints[0] = point0;


        Vector2 dir2 = new Vector2(secondCorner.x - translate.x, secondCorner.y - translate.y);
        dir2 = dir2.normalize();
        PointF secondCornerCenter = new PointF(translate.x + dir2.x * boxHeight / 2, translate.y + dir2.y * boxHeight / 2);
        PointF point1 = new PointF(secondCornerCenter.x, secondCornerCenter.y);

        newPoints[1] = point1;


        Vector2 newFirstLineDir = new Vector2(firstCornerCenter.x - secondCornerCenter.x, firstCornerCenter.y - secondCornerCenter.y);
        Vector2 newSecondLineDir = newFirstLineDir.negatedOf(newFirstLineDir);
        Vector2 newFirstLineVerticalDir = newFirstLineDir.rotated((float) 90.0);
        newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();


        PointF newLineOutsidePointF = new PointF(secondCornerCenter.x + newFirstLineVerticalDir.x * 30000, secondCornerCenter.y + newFirstLineVerticalDir.y * 30000);
        HashMap tempMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
        oldBoxModel.referWall2 = (WallModel) tempMap.get("returnWall");
        PointF intersectPoint = (PointF) tempMap.get("returnPoint");
        newPoints[2] = intersectPoint;

        //如果第一次没返回点，则从反向求点
        if (newPoints[2] == null) {
            newFirstLineVerticalDir = newFirstLineDir.rotated((float) 90.0);
            newFirstLineVerticalDir = newFirstLineVerticalDir.negatedOf(newFirstLineVerticalDir);
            newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();
            newLineOutsidePointF = new PointF(secondCornerCenter.x + newFirstLineVerticalDir.x * 30000, secondCornerCenter.y + newFirstLineVerticalDir.y * 30000);
            tempMap = getIntersectPointWithPoint(secondCornerCenter, newLineOutsidePointF, wallModels);
            oldBoxModel.referWall2 = (WallModel) tempMap.get("returnWall");
            intersectPoint = (PointF) tempMap.get("returnPoint");
            newPoints[2] = intersectPoint;

        }

        // Same perpendicular cast as above, this time from point 0, with the reversed direction
        // tried only on a miss.
        newFirstLineVerticalDir = newSecondLineDir.rotatedBack((float) 90.0);
        newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();
        newLineOutsidePointF = new PointF(firstCornerCenter.x + newFirstLineVerticalDir.x * 30000, firstCornerCenter.y + newFirstLineVerticalDir.y * 30000);
        tempMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
        oldBoxModel.referWall3 = (WallModel) tempMap.get("returnWall");
        intersectPoint = (PointF) tempMap.get("returnPoint");
        newPoints[3] = intersectPoint;

        //如果第一次没返回点，则从反向求点
        if (newPoints[3] == null) {
            newFirstLineVerticalDir = newSecondLineDir.rotatedBack((float) 90.0);
            newFirstLineVerticalDir = newFirstLineVerticalDir.negatedOf(newFirstLineVerticalDir);
            newFirstLineVerticalDir = newFirstLineVerticalDir.normalize();
            newLineOutsidePointF = new PointF(firstCornerCenter.x + newFirstLineVerticalDir.x * 30000, firstCornerCenter.y + newFirstLineVerticalDir.y * 30000);
            tempMap = getIntersectPointWithPoint(firstCornerCenter, newLineOutsidePointF, wallModels);
            oldBoxModel.referWall3 = (WallModel) tempMap.get("returnWall");
            intersectPoint = (PointF) tempMap.get("returnPoint");
            newPoints[3] = intersectPoint;
        }


        // "wall" is oldWall after the loop above may have replaced it, not necessarily referWall1.
        map.put("flag", "2");
        map.put("wall", oldWall);

        // From here on the map holds oldBoxModel itself. On a flag "1" return, referWall2,
        // referWall3 and asymptotePoint1 have already been overwritten, but points still hold the
        // previous corners.
        map.put("boxModel", oldBoxModel);
        //离地高度高于参考墙时返回 1
        if (oldHeight > oldBoxModel.referWall1.height) {
            map.put("flag", "1");
            return map;
        }

        if (oldBoxModel.referWall2 != null) {
            if (oldHeight > oldBoxModel.referWall2.height) {
                map.put("flag", "1");
                return map;
            }
        }


        if (oldBoxModel.referWall3 != null) {
            if (oldHeight > oldBoxModel.referWall3.height) {
                map.put("flag", "1");
                return map;
            }
        }
        // points is cleared before each corner is checked. A null corner returns flag "0" with
        // only the corners before it added.
        oldBoxModel.points.clear();
        for (int i = 0; i < 4; i++) {
            if (newPoints[i] == null) {
                map.put("flag", "0");
                return map;
            }
            oldBoxModel.points.add(newPoints[i]);
        }

        // box is oldBoxModel. The centre is the midpoint of the midpoints of edges 0-3 and 1-2.
        // For (0,0), (10,0), (10,4), (0,4) those are (0,2) and (10,2), giving (5,2).
        BoxModel box = (BoxModel) map.get("boxModel");
        if (box != null && box.points.size() > 0) {
            float point1X = box.points.get(0).x + (box.points.get(3).x - box.points.get(0).x) / 2;
            float point1Y = box.points.get(0).y + (box.points.get(3).y - box.points.get(0).y) / 2;
            float point2X = box.points.get(1).x + (box.points.get(2).x - box.points.get(1).x) / 2;
            float point2Y = box.points.get(1).y + (box.points.get(2).y - box.points.get(1).y) / 2;
            float pointX = (point2X - point1X) / 2 + point1X;
            float pointY = (point2Y - point1Y) / 2 + point1Y;
            box.circleCentre = new PointF(pointX, pointY);
        }


        oldBoxModel.boxName = "\u623f\u6881";

        // Distances are truncated to int before halfDimen and then divided by 0.05. The longer of
        // the two side edges becomes the length.
        float point31X = AppUtils2.halfDimen((int) GeometryUtils.distance(newPoints[0], newPoints[3]), mContext) / 0.05F;
        float point32X = AppUtils2.halfDimen((int) GeometryUtils.distance(newPoints[1], newPoints[2]), mContext) / 0.05F;
        BoxModel associatedBox = null;

        oldBoxModel.length = point31X > point32X ? point31X : point32X;
        float distance1310 = Float.MAX_VALUE;
        // Midpoints of edge 0-1 and edge 2-3, so this segment is the beam's centre line.
        PointF box1PointF = new PointF((oldBoxModel.points.get(0).x + oldBoxModel.points.get(1).x) / 2, (oldBoxModel.points.get(0).y + oldBoxModel.points.get(1).y) / 2);
        PointF box1PointF1 = new PointF((oldBoxModel.points.get(2).x + oldBoxModel.points.get(3).x) / 2, (oldBoxModel.points.get(2).y + oldBoxModel.points.get(3).y) / 2);

        // Among type-2003 boxes in the same room, keeps the one whose centre line crosses this one
        // nearest the wall end. (0,0) and (-1,-1) from segmentIntersectionPoint count as no
        // crossing.
        for (BoxModel associatedBoxModel : boxes) {
            if (associatedBoxModel.boxesType == 2003 && associatedBoxModel.roomName.equals(oldBoxModel.roomName)) {
                PointF box29PointF = new PointF((associatedBoxModel.points.get(0).x + associatedBoxModel.points.get(1).x) / 2, (associatedBoxModel.points.get(0).y + associatedBoxModel.points.get(1).y) / 2);
                PointF box210PointF = new PointF((associatedBoxModel.points.get(2).x + associatedBoxModel.points.get(3).x) / 2, (associatedBoxModel.points.get(2).y + associatedBoxModel.points.get(3).y) / 2);
                PointF intersectPointF = GeometryUtils.segmentIntersectionPoint(box1PointF, box1PointF1, box29PointF, box210PointF);
                if (!intersectPointF.equals(0, 0) && !intersectPointF.equals(-1, -1)) {
                    float distance9 = GeometryUtils.distance(intersectPointF, box1PointF);
                    if (distance9 < distance1310) {
                        associatedBox = associatedBoxModel;
                        distance1310 = distance9;
                    }
                }
            }
        }

        //添加参考的tBox
        if (associatedBox != null) {
            map.put("crossBeam", associatedBox);
        }
        return map;

    }


    /**
     * Cuts box3's far end to where its sides 0-3 and 1-2 meet tempBox2, using whichever of
     * tempBox2's edges is hit nearer box3's point 0. Points 3 and 2 are changed in place with set,
     * so anything holding those PointF objects sees the new values.
     */
    public void getNewPointsOfTBeam(BoxModel box3, BoxModel tempBox2) {
        //先获取交点
        PointF tmpPointF1 = GeometryUtils.segmentIntersectionPoint(box3.points.get(0), box3.points.get(3), tempBox2.points.get(0), tempBox2.points.get(3));
        PointF tmpPointF2 = GeometryUtils.segmentIntersectionPoint(box3.points.get(0), box3.points.get(3), tempBox2.points.get(1), tempBox2.points.get(2));
        float distance1 = GeometryUtils.distance(tmpPointF1, box3.points.get(0));
        float distance2 = GeometryUtils.distance(tmpPointF2, box3.points.get(0));
        // (0,0) and (-1,-1) are the no-intersection results. If either side misses, box3 is left
        // unchanged, and the distances computed above go unused.
        if (tmpPointF1.equals(0, 0) || tmpPointF1.equals(-1, -1) || tmpPointF2.equals(0, 0) || tmpPointF2.equals(-1, -1)) {
            //如果有一个没有获取到点，则不修改
        } else {
            //没有获取到 0，0
            if (distance1 < distance2) {
                box3.points.get(3).set(tmpPointF1);
                tmpPointF1 = GeometryUtils.segmentIntersectionPoint(box3.points.get(1), box3.points.get(2), tempBox2.points.get(0), tempBox2.points.get(3));
                box3.points.get(2).set(tmpPointF1);

            } else {
                box3.points.get(3).set(tmpPointF2);
                tmpPointF1 = GeometryUtils.segmentIntersectionPoint(box3.points.get(1), box3.points.get(2), tempBox2.points.get(1), tempBox2.points.get(2));
                box3.points.get(2).set(tmpPointF1);
            }

        }
    }

    //判断点是否在其他点的线段上
    public boolean isContainOtherOpening(PointF pointF1, PointF pointF2) {
        //遍历门窗，与任一门窗的位置重叠则返回true
        for (int i = 0; i < openings.size(); i++) {
            // True when either end of an opening lies on pointF1-pointF2, or either end of that
            // segment lies on the opening. With no openings the result is false.
            OpeningModel openingModel = openings.get(i);
            PointF newPoint3 = new PointF(openingModel.startCorner.x, openingModel.startCorner.y);
            PointF newPoint4 = new PointF(openingModel.endCorner.x, openingModel.endCorner.y);
            //被线段包含
            if (GeometryUtils.isOnSegment(pointF1, pointF2, newPoint3)
                    || GeometryUtils.isOnSegment(pointF1, pointF2, newPoint4)) {
                return true;
            }
            //线段包含
            if (GeometryUtils.isOnSegment(newPoint3, newPoint4, pointF1)
                    || GeometryUtils.isOnSegment(newPoint3, newPoint4, pointF2)) {
                return true;
            }

        }
        return false;
    }
}
