package com.teltedor.measure.model;

import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.geometry.WallGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawModel implements Serializable {

    /**
     * 把柱子的两段墙转换为方柱，求不出交点时返回null
     */
    private BoxModel convertWallOfPillar2(RoomModel room, ArrayList<WallModel> walls, int index) {
        ArrayList<WallModel> allWalls = room.realityWalls;
        int size = allWalls.size();
        // The neighbours are one before index and two after it, so the pillar's two walls are
        // expected at index and index+1. The modulo wraps around the closed wall list. For
        // example, with size 6 and index 0, referWall1 is at 5; with index 4, referWall2 is at
        // (4+2+6)%6 = 0.
        WallModel referWall1 = allWalls.get((index - 1 + size) % size);
        WallModel referWall2 = allWalls.get((index + 2 + size) % size);
        PointF sect = GeometryUtils.lineIntersection(referWall1.startCorner.convertToPoint(), referWall1
                .endCorner.convertToPoint(), referWall2.startCorner.convertToPoint(), referWall2
                .endCorner.convertToPoint());
        // (0,0)和(-1,-1)表示没有交点
        if (sect.equals(0.0F, 0.0F) || sect.equals(-1.0F, -1.0F)) {
            return null;
        }

        // These copies are taken before step 1 moves referWall1's end corner. The box therefore
        // keeps the pillar's original positions even when corner objects are shared between walls.
        PointF s1 = new PointF(walls.get(0).startCorner.x, walls.get(0).startCorner.y);
        PointF e1 = new PointF(walls.get(0).endCorner.x, walls.get(0).endCorner.y);
        PointF e2 = new PointF(walls.get(1).endCorner.x, walls.get(1).endCorner.y);

        // 1.修改referWall1,referWall2
        referWall1.endCorner.set(sect.x, sect.y);
        // From here on, referWall2's start and referWall1's end are the same corner object, so
        // moving one also moves the other.
        referWall2.startCorner = referWall1.endCorner;
        referWall2.startCornerName = referWall1.endCorner.name;

        // Distances are kept as ten times the geometric length, truncated. For example, 123.47
        // becomes 1234.
        referWall1.distance = (int) (GeometryUtils.distance(referWall1.startCorner, referWall1.endCorner) * 10);
        referWall2.distance = (int) (GeometryUtils.distance(referWall2.startCorner, referWall2.endCorner) * 10);

        // 2.删除柱子的两段墙
        removeWall(walls.get(0));
        removeWall(walls.get(1));
        room.realityWalls.remove(walls.get(0));
        room.realityWalls.remove(walls.get(1));

        // 删除中间的两点
        removeCornerByName(walls.get(0).endCorner.name);
        removeCornerByName(walls.get(1).endCorner.name);

        // 重建房间的点
        ArrayList<PointF> points = getRoomPointsByRealityWalls(room.realityWalls);
        if (points != null) {
            room.points.clear();
            room.points.addAll(points);
        }

        // 创建方柱
        BoxModel boxModel = new BoxModel(2002);
        boxModel.name = IdGenerator.generate();
        boxModel.boxName = "方柱";
        boxModel.roomName = room.name;
        boxModel.points = new ArrayList<>();
        // s2 is the fourth corner of the parallelogram, s2 = s1 + (e2 - e1). For example, s1(0,0),
        // e1(0,10) and e2(5,10) give s2(5,0), and the box corners are stored in the order s2, s1,
        // e1, e2.
        PointF s2 = new PointF(s1.x + (e2.x - e1.x), s1.y + (e2.y - e1.y));
        boxModel.points.add(s2);// 新增元素
        boxModel.points.add(s1);
        boxModel.points.add(e1);
        boxModel.points.add(e2);

        boxModel.step = 0;
        // Both sides are stored as ten times the length, truncated by the int cast. In the example
        // above, width = |s2e2| = 10, stored as 100, and length = |s2s1| = 5, stored as 50.
        boxModel.width = (int) (GeometryUtils.distance(s2, e2) * 10);
        boxModel.length = (int) (GeometryUtils.distance(s2, s1) * 10);
        // The two asymptote points start as the same position, the midpoint of side s2-e2, here
        // (5,5). The second point is a separate object.
        boxModel.asymptotePoint1 = new PointF((s2.x + e2.x) / 2, (s2.y + e2.y) / 2);
        boxModel.asymptotePoint2 = new PointF(boxModel.asymptotePoint1);
        // The centre is the average of the four corners, here (2.5,5).
        boxModel.circleCentre = new PointF((s1.x + e1.x + e2.x + s2.x) / 4,
                (s1.y + s2.y + e1.y + e2.y) / 4);
        boxModel.referWall1 = referWall1;

        // 保存方柱
        addBoxModel(boxModel);

        return boxModel;
    }

    /**
     * Returns null for a null list and an empty list for an empty one. The points are new objects,
     * so later edits to corners do not move them.
     */
    private ArrayList<PointF> getRoomPointsByRealityWalls(ArrayList<WallModel> realityWalls) {
        if (realityWalls != null) {
            ArrayList<PointF> ret = new ArrayList<>();
            for (WallModel wallModel : realityWalls) {
                ret.add(new PointF(wallModel.startCorner.x, wallModel.startCorner.y));
            }
            return ret;
        } else {
            return null;
        }
    }

    public void buildNewRoomWithTWalls(ArrayList<WallGroup> preCleanWalls) {
        if (preCleanWalls == null) {
            // A null list leaves the model untouched.
            return;
        }

        // Groups are handled in pairs (0,1), (2,3) and so on, the order getRoomWallsDoors
        // produces. An odd count makes get(i+1) throw IndexOutOfBoundsException on the last group.
        for (int i = 0; i < preCleanWalls.size(); i += 2) {
            WallGroup wallgroup1 = preCleanWalls.get(i);
            WallGroup wallgroup2 = preCleanWalls.get((i + 1));

            // In each group, walls.get(1) is the middle wall, and walls.get(0) and walls.get(2)
            // are the walls before and after it.
            PointF a1 = wallgroup1.walls.get(1).startCorner.convertToPoint();
            PointF b1 = wallgroup1.walls.get(1).endCorner.convertToPoint();
            PointF a2 = wallgroup2.walls.get(1).startCorner.convertToPoint();
            PointF b2 = wallgroup2.walls.get(1).endCorner.convertToPoint();

            // The group whose middle wall is shorter is projected onto the other's line, and its
            // outer walls are reattached. A tie goes to wallgroup1.
            if (wallgroup1.walls.get(1).distance <= wallgroup2.walls.get(1).distance) {
                PointF a1InA2B2 = GeometryUtils.projectOntoLine(a1, a2, b2);
                PointF b1InA2B2 = GeometryUtils.projectOntoLine(b1, a2, b2);
                // The comparison is exact on floats, so any rounding in the projection sends the
                // pair to the partial-overlap branch.
                if (a1InA2B2.equals(a2) && b1InA2B2.equals(b2)) {// 完全重叠
                    // Group 1's outer walls now bridge onto group 2's middle corners: the wall
                    // before ends at its start, and the wall after begins at its end.
                    wallgroup1.walls.get(0).endCorner = wallgroup2.walls.get(1).startCorner;
                    wallgroup1.walls.get(0).stopCornerName = wallgroup2.walls.get(1).startCornerName;
                    wallgroup1.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(0).startCorner, wallgroup1.walls.get(0).endCorner) * 10);

                    wallgroup1.walls.get(2).startCorner = wallgroup2.walls.get(1).endCorner;
                    wallgroup1.walls.get(2).startCornerName = wallgroup2.walls.get(1).stopCornerName;
                    wallgroup1.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(2).startCorner, wallgroup1.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.generate();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup1.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    // step is read after the distance has been recomputed above, so it uses the
                    // new length of the host wall.
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    // Points are stored as facing pairs: the start points, then the two midpoints,
                    // then the end points.
                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF(b1));
                    porchModel.points.add(new PointF(b2));

                    // asymptotePoint1 -> 点a1映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a1.x - b1.x, a1.y - b1.y);
                    // The point is a1 pushed half the segment length away from b1. For example,
                    // a1(0,0) and b1(0,10) give av(0,-10) and a point at (0,-5).
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a1.x, av.y / 2 + a1.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup1.walls.get(0).startCorner.x, av.y / 2 + wallgroup1
                            .walls.get(0).startCorner.y);
                    // The width is the gap between the two facing walls, measured between their
                    // start points and stored times ten.
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup1.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);

                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup1.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup1.walls.get(1).stopCornerName);
                } else if (a1InA2B2.equals(b2) && b1InA2B2.equals(a2)) { // 完全重叠,反向
                    wallgroup1.walls.get(0).endCorner = wallgroup2.walls.get(1).endCorner;
                    wallgroup1.walls.get(0).stopCornerName = wallgroup2.walls.get(1).stopCornerName;
                    wallgroup1.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(0).startCorner, wallgroup1.walls.get(0).endCorner) * 10);

                    wallgroup1.walls.get(2).startCorner = wallgroup2.walls.get(1).startCorner;
                    wallgroup1.walls.get(2).startCornerName = wallgroup2.walls.get(1).startCornerName;
                    wallgroup1.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(2).startCorner, wallgroup1.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.generate();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup1.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF(b1));
                    porchModel.points.add(new PointF(a2));

                    // asymptotePoint1 -> 点a1映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a1.x - b1.x, a1.y - b1.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a1.x, av.y / 2 + a1.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup1.walls.get(0).startCorner.x, av.y / 2 + wallgroup1
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup1.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);

                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup1.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup1.walls.get(1).stopCornerName);
                } else {// 部分重叠
                    // For partial overlap, the outer walls are joined to the projected points
                    // instead of to the other group's corners.
                    CornerModel cornerModel1 = getCornerModel(a1InA2B2);
                    wallgroup1.walls.get(0).endCorner = cornerModel1;
                    wallgroup1.walls.get(0).stopCornerName = cornerModel1.name;
                    wallgroup1.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(0).startCorner, wallgroup1.walls.get(0).endCorner) * 10);

                    // 构建1个墙
                    float distance1 = GeometryUtils.distance(a1InA2B2, a2);
                    float distance2 = GeometryUtils.distance(a1InA2B2, b2);
                    float minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel = new WallModel();
                        pillarModel.name = IdGenerator.generate();
                        pillarModel.startCorner = cornerModel1;
                        pillarModel.startCornerName = pillarModel.startCorner.name;
                        pillarModel.length = wallgroup1.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel.distance = (int) (distance1 * 10);
                            pillarModel.endCorner = wallgroup2.walls.get(1).startCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        } else {
                            pillarModel.distance = (int) (distance2 * 10);
                            pillarModel.endCorner = wallgroup2.walls.get(1).endCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        }
                    }

                    CornerModel cornerModel2 = getCornerModel(b1InA2B2);
                    wallgroup1.walls.get(2).startCorner = cornerModel2;
                    wallgroup1.walls.get(2).startCornerName = cornerModel2.name;
                    wallgroup1.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup1
                            .walls.get(2).startCorner, wallgroup1.walls.get(2).endCorner) * 10);

                    // 构建1个墙
                    distance1 = GeometryUtils.distance(b1InA2B2, a2);
                    distance2 = GeometryUtils.distance(b1InA2B2, b2);
                    minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel2 = new WallModel();
                        pillarModel2.name = IdGenerator.generate();
                        pillarModel2.startCorner = cornerModel2;
                        pillarModel2.startCornerName = pillarModel2.startCorner.name;
                        pillarModel2.length = wallgroup1.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel2.distance = (int) (distance1 * 10);
                            pillarModel2.endCorner = wallgroup2.walls.get(1).startCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        } else {
                            pillarModel2.distance = (int) (distance2 * 10);
                            pillarModel2.endCorner = wallgroup2.walls.get(1).endCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        }

                    }

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.generate();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup1.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF(a1InA2B2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF((a1InA2B2.x + b1InA2B2.x) / 2, (a1InA2B2.y + b1InA2B2.y) / 2));
                    porchModel.points.add(new PointF(b1));
                    porchModel.points.add(new PointF(b1InA2B2));

                    // asymptotePoint1 -> 点a1映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a1.x - b1.x, a1.y - b1.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a1.x, av.y / 2 + a1.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup1.walls.get(0).startCorner.x, av.y / 2 + wallgroup1
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup1.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);
                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));
                    // 删除中间的两点
                    removeCornerByName(wallgroup1.walls.get(1).startCorner.name);
                    removeCornerByName(wallgroup1.walls.get(1).endCorner.name);
                }
            } else {
                // This mirrors the branch above with the roles swapped: group 1's middle wall is
                // longer here, so group 2's walls are projected and reattached.
                PointF a2InA1B1 = GeometryUtils.projectOntoLine(a2, a1, b1);
                PointF b2InA1B1 = GeometryUtils.projectOntoLine(b2, a1, b1);
                if (a2InA1B1.equals(a1) && b2InA1B1.equals(b1)) { // 完全重叠
                    wallgroup2.walls.get(0).endCorner = wallgroup1.walls.get(1).startCorner;
                    wallgroup2.walls.get(0).stopCornerName = wallgroup1.walls.get(1).startCornerName;
                    wallgroup2.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(0).startCorner, wallgroup2.walls.get(0).endCorner) * 10);

                    wallgroup2.walls.get(2).startCorner = wallgroup1.walls.get(1).endCorner;
                    wallgroup2.walls.get(2).startCornerName = wallgroup1.walls.get(1).stopCornerName;
                    wallgroup2.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(2).startCorner, wallgroup2.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.generate();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup2.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF(b1));

                    // asymptotePoint1 -> 点a2映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a2.x - b2.x, a2.y - b2.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a2.x, av.y / 2 + a2.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup2.walls.get(0).startCorner.x, av.y / 2 + wallgroup2
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup2.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);
                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));
                    // 删除中间的两点
                    removeCornerByName(wallgroup2.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup2.walls.get(1).stopCornerName);
                } else if (a2InA1B1.equals(b1) && b2InA1B1.equals(a1)) {// 完全重叠，反向
                    wallgroup2.walls.get(0).endCorner = wallgroup1.walls.get(1).endCorner;
                    wallgroup2.walls.get(0).stopCornerName = wallgroup1.walls.get(1).stopCornerName;
                    wallgroup2.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(0).startCorner, wallgroup2.walls.get(0).endCorner) * 10);

                    wallgroup2.walls.get(2).startCorner = wallgroup1.walls.get(1).startCorner;
                    wallgroup2.walls.get(2).startCornerName = wallgroup1.walls.get(1).startCornerName;
                    wallgroup2.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(2).startCorner, wallgroup2.walls.get(2).endCorner) * 10);

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.generate();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup2.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF(a1));
                    porchModel.points.add(new PointF((a2.x + b2.x) / 2, (a2.y + b2.y) / 2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF(b1));

                    // asymptotePoint1 -> 点b2映射点
                    // [(bx-ax)/2, (by-ay)/2]
                    Vector2 av = new Vector2(b2.x - a2.x, b2.y - a2.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + b2.x, av.y / 2 + b2.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup2.walls.get(0).startCorner.x, av.y / 2 + wallgroup2
                            .walls.get(0).startCorner.y);
                    // In the reversed case b2 faces a1, so the width is measured between that
                    // facing pair.
                    porchModel.width = (int) (GeometryUtils.distance(a1, b2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup2.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);

                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup2.walls.get(1).startCornerName);
                    removeCornerByName(wallgroup2.walls.get(1).stopCornerName);
                } else {  // 部分重叠

                    CornerModel cornerModel1 = getCornerModel(a2InA1B1);
                    wallgroup2.walls.get(0).endCorner = cornerModel1;
                    wallgroup2.walls.get(0).stopCornerName = cornerModel1.name;
                    wallgroup2.walls.get(0).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(0).startCorner, wallgroup2.walls.get(0).endCorner) * 10);

                    // 构建1个墙
                    float distance1 = GeometryUtils.distance(a2InA1B1, a1);
                    float distance2 = GeometryUtils.distance(a2InA1B1, b1);
                    float minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel = new WallModel();
                        pillarModel.name = IdGenerator.generate();
                        pillarModel.startCorner = cornerModel1;
                        pillarModel.startCornerName = pillarModel.startCorner.name;
                        pillarModel.length = wallgroup2.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel.distance = (int) (distance1 * 10);
                            pillarModel.endCorner = wallgroup1.walls.get(1).startCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        } else {
                            pillarModel.distance = (int) (distance2 * 10);
                            pillarModel.endCorner = wallgroup1.walls.get(1).endCorner;
                            pillarModel.stopCornerName = pillarModel.endCorner.name;
                        }
                    }

                    CornerModel cornerModel2 = getCornerModel(b2InA1B1);
                    wallgroup2.walls.get(2).startCorner = cornerModel2;
                    wallgroup2.walls.get(2).startCornerName = cornerModel2.name;
                    wallgroup2.walls.get(2).distance = (int) (GeometryUtils.distance(wallgroup2
                            .walls.get(2).startCorner, wallgroup2.walls.get(2).endCorner) * 10);

                    // 构建1个墙
                    distance1 = GeometryUtils.distance(b2InA1B1, a1);
                    distance2 = GeometryUtils.distance(b2InA1B1, b1);
                    minDis = Math.min(distance1, distance2);
                    if (minDis > 0) {
                        WallModel pillarModel2 = new WallModel();
                        pillarModel2.name = IdGenerator.generate();
                        pillarModel2.startCorner = cornerModel2;
                        pillarModel2.startCornerName = pillarModel2.startCorner.name;
                        pillarModel2.length = wallgroup2.walls.get(0).length;
                        if (distance1 < distance2) {
                            pillarModel2.distance = (int) (distance1 * 10);
                            pillarModel2.endCorner = wallgroup1.walls.get(1).startCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        } else {
                            pillarModel2.distance = (int) (distance2 * 10);
                            pillarModel2.endCorner = wallgroup1.walls.get(1).endCorner;
                            pillarModel2.stopCornerName = pillarModel2.endCorner.name;
                        }

                    }

                    // 生成过道
                    OpeningModel porchModel = new OpeningModel();
                    porchModel.name = IdGenerator.generate();
                    porchModel.openingType = 1003;
                    porchModel.wallModel = wallgroup2.walls.get(0);
                    porchModel.wallName = porchModel.wallModel.name;
                    porchModel.step = porchModel.wallModel.distance;
                    porchModel.points = new ArrayList<>();

                    porchModel.points.add(new PointF(a2));
                    porchModel.points.add(new PointF(a2InA1B1));
                    porchModel.points.add(new PointF((a2InA1B1.x + b2InA1B1.x) / 2, (a2InA1B1.y + b2InA1B1.y) / 2));
                    porchModel.points.add(new PointF((a1.x + b1.x) / 2, (a1.y + b1.y) / 2));
                    porchModel.points.add(new PointF(b2));
                    porchModel.points.add(new PointF(b2InA1B1));

                    // asymptotePoint1 -> 点a2映射点
                    // [(ax-bx)/2, (ay-by)/2]
                    Vector2 av = new Vector2(a2.x - b2.x, a2.y - b2.y);
                    porchModel.asymptotePoint1 = new PointF(av.x / 2 + a2.x, av.y / 2 + a2.y);
                    porchModel.asymptotePoint2 = new PointF(av.x / 2 + wallgroup2.walls.get(0).startCorner.x, av.y / 2 + wallgroup2
                            .walls.get(0).startCorner.y);
                    porchModel.width = (int) (GeometryUtils.distance(a1, a2) * 10);
                    porchModel.height = AppConfig.DRAW_LIMIT;
                    porchModel.thick = wallgroup2.walls.get(0).length;

                    // 保存过道
                    addOpeningModel(porchModel);
                    removeWall(wallgroup1.walls.get(1));
                    removeWall(wallgroup2.walls.get(1));

                    // 删除中间的两点
                    removeCornerByName(wallgroup2.walls.get(1).startCorner.name);
                    removeCornerByName(wallgroup2.walls.get(1).endCorner.name);
                }
            }
        }
        // This runs once after all pairs, including for an empty list. A null list returns before
        // it, so no rebuild happens then.
        rebuildRoom();// 完成后整体重构房间
    }

    /**
     * 1、首先找出房间内T型墙组
     * 2、然后确定门窗墙组
     */
    public ArrayList<WallGroup> getRoomWallsDoors(RoomModel roomModel){
        ArrayList<WallGroup> wallGroups = getRoomTWalls(roomModel);
        if (wallGroups != null && wallGroups.size() > 0){
            int groupNum = wallGroups.size();
            ArrayList<WallGroup> ret = new ArrayList<WallGroup>();
            for(int i=0;i<groupNum;i++){
                WallGroup wallGroup1 = wallGroups.get(i);
                // A group already taken as some earlier group's partner is not used again to start
                // a pair.
                if (ret.contains(wallGroup1)){
                    continue;
                }
                for(int j=1;j<groupNum;j++){
                    WallGroup wallGroup2 = wallGroups.get(j);
                    if (ret.contains(wallGroup2)){
                        continue;
                    }
                    if (wallGroup1.axis != wallGroup2.axis){ // 轴不同，不可能平行
                        continue;
                    }
                    if ((wallGroup1.axis == 0 && wallGroup1.direction + wallGroup2.direction == 3)|| (wallGroup1.axis == 1 && wallGroup1.direction + wallGroup2.direction == 7)) { // 轴相同时，axis=0方向相加为3,axis=1时方向相加为7
                        float offset = wallGroup1.computeOffset(wallGroup2);
                        if (offset <= 120.0F){// 门窗中线最大距离
                            // Being close and facing is not enough on its own; the two groups must
                            // also overlap along the axis.
                            if (wallGroup1.isOverlapping(wallGroup2)){ // 两墙组有重叠部分
                                if (!ret.contains(wallGroup1)){
                                    ret.add(wallGroup1);
                                    ret.add(wallGroup2);
                                }
                                // The first matching partner in list order is taken, not the
                                // nearest one. Each pair is appended as (this group, partner),
                                // which is the adjacent order buildNewRoomWithTWalls relies on.
                                break;
                            }
                        }
                    }
                }
            }
            // When T groups exist but none pair up, an empty list is returned. Null is returned
            // only when there are no T groups at all.
            if (ret.size() >= 0 && ret.size() % 2 == 0) { // 门窗成对存在
                return ret;
            }
        }
        return null;
    }

}
