package com.teltedor.measure.model;

import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.WallGroup;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawModel implements Serializable {
    public class WallMark {
        public ArrayList<PointF> points;
        public ArrayList<Float> distance;

        public WallMark(){}
        public WallMark(ArrayList<PointF> points, ArrayList<Float> distance) {
            this.points = points;
            this.distance = distance;
        }
    }

    /**
     * Returns null when the room or its wall list is null, and an empty list when the room has
     * four or fewer walls. Each group holds three consecutive walls, wrapping past the end of the
     * list, tagged with the first wall's type.
     */
    private ArrayList<WallGroup> getRoomTWalls(RoomModel room) {
        if (room != null && room.realityWalls != null) {
            ArrayList<WallGroup> ret = new ArrayList<>();
            int size = room.realityWalls.size();
            if (size <= 4)
                return ret;

            Vector2 vF1 = new Vector2();
            Vector2 vF2 = new Vector2();
            Vector2 vF3 = new Vector2();
            for (int iWall = 0; iWall < size; ++iWall) {
                WallModel curWall = room.realityWalls.get((iWall + size) % size);
                WallModel nxtWall = room.realityWalls.get((iWall + 1 + size) % size);
                if (curWall == null || nxtWall == null) {
                    continue;
                }
                int curType = getWallLineType(curWall);
                int nxtType = getWallLineType(nxtWall);
                if (!isHororVecOfWallType(curType) || !isHororVecOfWallType(nxtType)) //检查 1 全为横墙或竖墙
                    continue;
                vF1.setXY(curWall.endCorner.x - curWall.startCorner.x, curWall.endCorner.y - curWall.startCorner.y);
                vF2.setXY(nxtWall.endCorner.x - nxtWall.startCorner.x, nxtWall.endCorner.y - nxtWall.startCorner.y);
                // A positive cross product means the turn from cur to nxt keeps the same sign as
                // the turn from nxt to next1 checked below. Any other value, including zero for
                // parallel walls, skips this start wall.
                if (!(vF1.cross(vF2) > 0)) //检查 2 cur 与 nxt 的叉积为正
                    continue;
                WallModel next1Wall = room.realityWalls.get((iWall + 2 + size) % size);
                if (next1Wall != null && isHororVecOfWallType(getWallLineType(next1Wall))) { //检查 3 还是横墙或竖墙
                    vF3.setXY(next1Wall.endCorner.x - next1Wall.startCorner.x, next1Wall.endCorner.y - next1Wall.startCorner.y);
                    // The middle wall's distance must be at most 500 for the three walls to form a
                    // group.
                    if (vF2.cross(vF3) > 0 && nxtWall.distance <= 500) { //检查 4 nxt 与 next1 的叉积为正
                        ArrayList<WallModel> wallModels = new ArrayList<>();
                        wallModels.add(curWall);
                        wallModels.add(nxtWall);
                        wallModels.add(next1Wall);
                        ret.add(new WallGroup(wallModels, curType));
                    }
                }
                // 跳过已检查过的下一面墙
                iWall = iWall + 1;
            }

            return ret;
        }
        return null;
    }

    /**
     * 确认第一个房间相对门的位置（start，end）的方向
     * @return if door is inside room return-true else return-false;
     */
    public boolean checkRoomDirection() {
        // Throws if getRooms() is empty. A null first room returns false.
        RoomModel firstRoom = getRooms().get(0);
        OpeningModel openingModel = getEntranceDoor();

        if (firstRoom == null || openingModel == null)
            return false;
        String wallName = openingModel.wallName;
        boolean findDoor = false;
        for (WallModel wall : firstRoom.realityWalls) {
            if (wall.name.equals(wallName)) {
                findDoor = true;
                break;
            }
        }

        if (findDoor) {
            // The test point is the midpoint of door points 2 and 3. It is checked only when the
            // door's wall belongs to the first room.
            PointF point = new PointF((openingModel.points.get(2).x + openingModel.points.get(3).x) * 0.5f,
                    (openingModel.points.get(2).y + openingModel.points.get(3).y) * 0.5f);

            if (GeometryUtils.isPointInPolygon(firstRoom.points, point)) {
                return true;
            }
            else {
                return false;
            }
        }

        return false;
    }

    /**
     * 翻转正门
     * @return 是否操作成功
     */
    public boolean reSetEntanceDoor() {
        OpeningModel openingModel = getEntranceDoor();
        if (openingModel != null) {
            // A 180° turn negates the offset, mirroring points 4 and 5 across the 0–1 edge. For
            // example, an offset of (0, 30) becomes (0, -30). Points 0 to 5 must exist.
            Vector2 vector2  = new Vector2(openingModel.points.get(4).x - openingModel.points.get(0).x,
                    openingModel.points.get(4).y - openingModel.points.get(0).y);

            vector2.rotateInverse(180);

            openingModel.points.get(4).x = openingModel.points.get(0).x + vector2.x;
            openingModel.points.get(4).y = openingModel.points.get(0).y + vector2.y;

            openingModel.points.get(5).x = openingModel.points.get(1).x + vector2.x;
            openingModel.points.get(5).y = openingModel.points.get(1).y + vector2.y;

            vector2 = new Vector2(openingModel.points.get(2).x - openingModel.points.get(0).x,
                    openingModel.points.get(2).y - openingModel.points.get(0).y);
            vector2.rotateInverse(180);

            openingModel.points.get(2).x = openingModel.points.get(0).x + vector2.x;
            openingModel.points.get(2).y = openingModel.points.get(0).y + vector2.y;

            openingModel.points.get(3).x = openingModel.points.get(1).x + vector2.x;
            openingModel.points.get(3).y = openingModel.points.get(1).y + vector2.y;

            // The center uses the already flipped 2-to-0 offset.
            openingModel.centerPoint.x = (openingModel.points.get(0).x + openingModel.points.get(1).x) / 2.0f + vector2.x;
            openingModel.centerPoint.y = (openingModel.points.get(0).y + openingModel.points.get(1).y) / 2.0f + vector2.y;

            return true;
        }

        return false;
    }

    public boolean isHororVecOfWallType(int type) {
        return type == 0 ||
                type == 1;
    }

    /**
     * Both bounds are excluded, so isInRange(0, 10, 10) is false.
     */
    public boolean isInRange(float begin, float end, float data) {
        return data > begin && data < end;
    }
}
