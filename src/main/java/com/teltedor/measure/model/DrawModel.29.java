package com.teltedor.measure.model;

import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Polygon;
import com.teltedor.measure.geometry.Vector2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DrawModel implements Serializable{

    private ArrayList<WallModel> walls;

    /**
     * Merges otherroom's outline into endroom. The result is written back into endroom under
     * "points" and "lines", and every path returns null, so callers read endroom rather than the
     * return value. otherroom's lists are also changed.
     */
    private ArrayList<Polygon> mergeRoomOutLines(HashMap<String, Object> endroom, HashMap<String, Object> otherroom,
                                                 boolean isUnion) {
        if(endroom==null || otherroom==null) return null;
        ArrayList<LineSegment> carAreaOtherLines = (ArrayList) otherroom.get("lines");
        ArrayList<LineSegment> carAreaEndLines = (ArrayList) endroom.get("lines");
        ArrayList<PointF> carAreaOtherPoints = (ArrayList) otherroom.get("points");
        ArrayList<PointF> carAreaEndPoints = (ArrayList) endroom.get("points");
        // A missing points entry becomes an empty list, so the sampling loop and the rewrite below
        // still run. The line lists and otherroom's points must be present.
        if(carAreaEndPoints==null) carAreaEndPoints = new ArrayList<>();

        // 收集carAreaEndPoints中的x与y的样值
        ArrayList<Float> xSample = new ArrayList<>();
        ArrayList<Float> ySample = new ArrayList<>();
        for (PointF point : carAreaEndPoints) {
            if (!xSample.contains(point.x)) xSample.add(point.x);
            if (!ySample.contains(point.y)) ySample.add(point.y);
        }
        // 收集carAreaOtherLines中的线段的两端点中的x与y的样值
        for (LineSegment line : carAreaOtherLines) {
            hasSampleX(xSample, line.start);
            hasSampleY(ySample, line.start);
            hasSampleX(xSample, line.end);
            hasSampleY(ySample, line.end);
        }
        // 收集carAreaOtherPoints中的x与y的样值
        for (PointF point : carAreaOtherPoints) {
            hasSampleX(xSample, point);
            hasSampleY(ySample, point);
        }

        // The counts are kept by hand because the loops below append split pieces to the same
        // lists they walk. Raising numEndLines or numOtherLines lets the outer or inner loop reach
        // those pieces, so a piece can be split again against later lines. A counter grows only
        // when addLineInRoom returns true.
        int numEndLines = carAreaEndLines.size();
        int numOtherLines = carAreaOtherLines.size();
        ArrayList<LineSegment> poplines1 = new ArrayList<>();
        ArrayList<LineSegment> poplines2 = new ArrayList<>();
        for (int i = 0; i < numEndLines; i++) {
            LineSegment line1 = carAreaEndLines.get(i);
            // Lines already replaced by pieces are skipped but not yet removed.
            if(poplines1.contains(line1)) continue;
            PointF pt11 = line1.start;
            PointF pt12 = line1.end;
            for (int j = 0; j < numOtherLines; j++) {
                LineSegment line2 = carAreaOtherLines.get(j);
                if(poplines2.contains(line2)) continue;
                PointF pt21 = line2.start;
                PointF pt22 = line2.end;
                PointF intersectPt12 = GeometryUtils.segmentIntersectionPoint(pt11, pt12, pt21, pt22);
                // (-1,-1) is handled as the case with no single crossing point. The segments may
                // then be the same edge, overlapping, or apart.
                if (intersectPt12.equals(-1.0F, -1.0F)) {
                    // Segments that match end to end within 0.08, in either direction, count as
                    // the same edge. Both are left as they are.
                    if(GeometryUtils.isWithinTolerance(pt11, pt21, 0.08F) && GeometryUtils.isWithinTolerance(pt12, pt22, 0.08F)
                            ||(    GeometryUtils.isWithinTolerance(pt11, pt22, 0.08F) && GeometryUtils.isWithinTolerance(pt12, pt21, 0.08F))
                            ){

                    }else if(GeometryUtils.segmentsOverlapCollinear(line1, line2)){
                        // 两条直线重叠,连接两个顶点成为附加线段
                        if(GeometryUtils.distance(pt11, pt21)<GeometryUtils.distance(pt11, pt22)){ // 相距较近的端点连接成为附加线段 pt11-pt21 与 pt22-pt12
                            // line1 is replaced in the end set by three pieces: pt11 to the end of
                            // line2 nearer to pt11, line2 itself, then its far end to pt12. line2
                            // leaves the other set.
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt21))){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, line2)){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt22, pt12))){
                                numEndLines++;
                            }
                            poplines2.add(line2);
                            poplines1.add(line1);
                            // Once line1 is replaced it is not compared again; its pieces are
                            // compared when the outer loop reaches them.
                            break;

                        }else{ // pt11-pt22 与 pt22-pt21 与 pt21-pt12
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt22))){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt22, pt21))){
                                numEndLines++;
                            }
                            if(addLineInRoom(carAreaEndLines, new LineSegment(pt21, pt12))){
                                numEndLines++;
                            }
                            poplines2.add(line2);
                            poplines1.add(line1);
                            break;
                        }
                    }else if(GeometryUtils.segmentsOverlapCollinear(line2, line1)){
                        // 不分伯仲
                        if(GeometryUtils.distance(pt21, pt11)<GeometryUtils.distance(pt21, pt12)){
                            // Mirror of the case above: the pieces go into the other set, running
                            // from pt21 through line1 to pt22.
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt21, pt11))){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, line1)){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt22))){
                                ++numOtherLines;
                            }
                            poplines1.add(line1);
                            poplines2.add(line2);
                            break;
                        }else{
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt21, pt12))){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt11))){
                                ++numOtherLines;
                            }
                            if(addLineInRoom(carAreaOtherLines, new LineSegment(pt11, pt22))){
                                ++numOtherLines;
                            }
                            poplines1.add(line1);
                            poplines2.add(line2);
                            break;
                        }
                    }else {
                        // 不分伯仲
                        if (GeometryUtils.distance(pt11, pt21) < GeometryUtils.distance(pt11, pt22)) {
                            // Nothing is added when pt12 already meets pt21 within 0.08. The break
                            // below still runs, so line1 is not compared with any later other
                            // line.
                            if (!GeometryUtils.isWithinTolerance(pt12, pt21, 0.08F)) {
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt21))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt21, pt12))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt22))){
                                    ++numOtherLines;
                                }
                                poplines1.add(line1);
                                poplines2.add(line2);
                            }
                            break;
                        } else {
                            // 不能重合
                            if (!GeometryUtils.isWithinTolerance(pt12, pt22, 0.08F)) {
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt11, pt22))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaEndLines, new LineSegment(pt22, pt12))){
                                    ++numEndLines;
                                }
                                if(addLineInRoom(carAreaOtherLines, new LineSegment(pt12, pt21))){
                                    ++numOtherLines;
                                }
                                poplines1.add(line1);
                                poplines2.add(line2);
                            }
                            break;
                        }
                    }

                } else if (!intersectPt12.equals(0.0F, 0.0F)) {
                    // (0,0) is also rejected as a crossing point. The strict test means a crossing
                    // at an endpoint does not split that line.
                    boolean isLine1IntersectPt = GeometryUtils.isStrictlyOnSegment(pt11, pt12, intersectPt12);
                    boolean isLine2IntersectPt = GeometryUtils.isStrictlyOnSegment(pt21, pt22, intersectPt12);
                    // 分别在线中增加交点
                    if (isLine1IntersectPt) {
                        // A line is popped only if at least one of its pieces was actually added.
                        // Otherwise it stays whole.
                        boolean addFlag = false;
                        if (addLineInRoom(carAreaEndLines, new LineSegment(pt11, intersectPt12))) {
                            numEndLines++;
                            addFlag = true;
                        }
                        if (addLineInRoom(carAreaEndLines, new LineSegment(intersectPt12, pt12))) {
                            numEndLines++;
                            addFlag = true;
                        }
                        if(addFlag) {
                            poplines1.add(line1);
                        }
                    }
                    if (isLine2IntersectPt) {
                        boolean addFlag = false;
                        if (addLineInRoom(carAreaOtherLines, new LineSegment(pt21, intersectPt12))) {
                            numOtherLines++;
                            addFlag = true;
                        }
                        if (addLineInRoom(carAreaOtherLines, new LineSegment(intersectPt12, pt22))) {
                            numOtherLines++;
                            addFlag = true;
                        }
                        if(addFlag) {
                            poplines2.add(line2);
                        }
                    }
                }
            }
        }
        // Replaced lines stay in the lists until here so indices stay valid while pieces are
        // appended. removeAll drops every entry equal to a popped line.
        carAreaEndLines.removeAll(poplines1);
        carAreaOtherLines.removeAll(poplines2);
        // 在endroom边界线集中找第一条两端点都不在otherroom多边形内的线，作为此后拼接计算的起始线
        LineSegment firstLine = null;
        for (LineSegment line : carAreaEndLines) {
            if (GeometryUtils.isPointInPolygon(carAreaOtherPoints, line.start)
                    || GeometryUtils.isPointInPolygon(carAreaOtherPoints, line.end)) {
                continue;
            }
            firstLine = line;
            break;
        }
        // Moving this line to the front makes mergeLines start from it. If every end line touches
        // the other polygon, the order is unchanged.
        if (firstLine != null) {
            carAreaEndLines.remove(firstLine);
            carAreaEndLines.add(0, firstLine);
        }

        // 拼接
        ArrayList<LineSegment> mergeLines = mergeLines(carAreaEndLines, carAreaOtherLines);

        // 更新默认的房间的顶点坐标数组
        carAreaEndPoints.clear();
        // Vertices are the start points of the merged chain, in chain order.
        for (int i = 0; i < mergeLines.size(); i++) {
            carAreaEndPoints.add(mergeLines.get(i).start);
        }
        endroom.put("points", carAreaEndPoints);
        endroom.put("lines", mergeLines);
        return null;
    }

    // 按照线的端点首尾相接，将两组线段拼接成一条连续的边界
    private ArrayList<LineSegment> mergeLines(ArrayList<LineSegment> lines1, ArrayList<LineSegment> lines2) {
        ArrayList<LineSegment> newLines = new ArrayList<>();
        // With either set empty the result is empty, and mergeRoomOutLines then writes empty
        // points and lines into endroom.
        if (lines1.size() <= 0 || lines2.size() <= 0) return newLines;
        LineSegment firstLine = lines1.get(0);
        newLines.add(firstLine);
        lines1.remove(0);
        LineSegment fittingSide = firstLine;
        // The loop ends when both sets are used up, when no line starts within 0.08 of the current
        // end point, or when getRightLine rejects every candidate. Lines still left in either set
        // are not in the result.
        while(!lines1.isEmpty() || !lines2.isEmpty()){
            PointF endPoint = fittingSide.end;

            ArrayList<LineSegment> lines1WithStartPt = getCYLineWithSaveStartPoint(endPoint, lines1);
            ArrayList<LineSegment> lines2WithStartPt = getCYLineWithSaveStartPoint(endPoint, lines2);
            // Candidates from both sets compete together at each vertex.
            lines1WithStartPt.addAll(lines2WithStartPt);

            LineSegment rightLine = null;
            if ( lines1WithStartPt.size()==0) {
                break;
            } else if ( lines1WithStartPt.size()==1) {
                rightLine =  lines1WithStartPt.get(0);
            } else if ( lines1WithStartPt.size()>1) {
                rightLine = getRightLine(fittingSide, lines1WithStartPt);
            }
            if (rightLine == null) {
                break;
            }

            fittingSide = rightLine;
            newLines.add(rightLine);
            // Every line that starts at this vertex is discarded, not just the chosen one, so a
            // branch not taken here is never tried later.
            lines1.removeAll(lines1WithStartPt);
            lines2.removeAll(lines2WithStartPt);
        }
        return newLines;
    }

    /**
     * Among candidates whose cross product with the current direction is non-negative, picks the
     * one with the smallest turn (largest cosine). Returns null when every candidate has a
     * negative cross product. Example: for direction (1,0), candidates (0,1) and (1,1) pass with
     * cosines 0 and about 0.71, so (1,1) wins, while (0,-1) is excluded.
     */
    private LineSegment getRightLine(LineSegment thisSide, ArrayList<LineSegment> rightLines) {
        LineSegment rightLine = null;
        // Starts below the lowest possible cosine of -1, so the first passing candidate is always
        // taken.
        float maxCosTheta = -100000000.0F;
        Vector2 thisDirection = new Vector2(thisSide.end.x-thisSide.start.x, thisSide.end.y -thisSide.start.y);
        for (LineSegment line : rightLines) {
            Vector2 direction = new Vector2(line.end.x-line.start.x, line.end.y -line.start.y);
            if (thisDirection.cross(direction) >= 0) {
                float cosTheta = thisDirection.cosAngle(direction);
                if (cosTheta>maxCosTheta) {
                    rightLine = line;
                    maxCosTheta = cosTheta;
                }
            }
        }
        return rightLine;
    }

    // 取出起点与给定点重合的线段
    private ArrayList<LineSegment> getCYLineWithSaveStartPoint(PointF startPt, ArrayList<LineSegment> lines) {
        ArrayList<LineSegment> linesWithStartPt = new ArrayList<>();
        for (LineSegment line : lines) {
            // Starts match within 0.08 on each axis separately. Null starts are skipped.
            if (line.start != null
                    && Math.abs(line.start.x-startPt.x) <= 0.08
                    && Math.abs(line.start.y-startPt.y) <= 0.08
                    && !linesWithStartPt.contains(line)
                    ) {
                linesWithStartPt.add(line);
            }
        }
        return linesWithStartPt;
    }

    /**
     * Offsets each temporary reality wall by 24 with parallelSegment and intersects consecutive
     * offset lines to get the outer corners. The map uses the "points" and "lines" keys that
     * mergeRoomOutLines reads.
     */
    public HashMap<String, Object> getRoomOutPoints(RoomModel room) {
        if(room==null || room.points==null) return null;
        int raw = room.tempRealityWalls.size();
        ArrayList<LineSegment> walls = new ArrayList();
        for(int i=0; i<raw; ++i){
            WallModel item = room.tempRealityWalls.get(i);
            LineSegment line = GeometryUtils.parallelSegment(24.0F,
                    item.startCorner.convertToPoint(), item.endCorner.convertToPoint(),
                    1);
            walls.add(line);
        }
        ArrayList<PointF> corners = new ArrayList<>();
        int s = walls.size();
        for (int i = 0; i < s; i++) {
            // Corner i comes from offset walls i and i+1. The modulo wraps the last wall to the
            // first: with 4 walls, corner 3 uses walls 3 and 0.
            corners.add(GeometryUtils.intersectionOfLines(walls.get((i+s)%s), walls.get((i+1+s)%s)));
        }
        walls.clear();
        int s2 = corners.size();
        for (int i = 0; i < s2; i++) {
            LineSegment line = new LineSegment();
            line.start = corners.get((i+s2)%s2);
            line.end = corners.get((i+1+s2)%s2);
            walls.add(line);
        }
        HashMap<String, Object> outBorder = new HashMap<String, Object>();
        outBorder.put("points", corners);
        outBorder.put("lines", walls);
        return outBorder;
    }

    /**
     * p1 and p2 count as aligned when their x (or y) values differ by at most 1; x is checked
     * first. A 100-unit probe from p2 toward smaller y or smaller x is tested against the walls in
     * list order. The first wall it crosses whose aligned point lies within 15 of p2 is returned.
     */
    public WallModel getAlignWall(PointF p1, PointF p2) {
        if(p1==null || p2==null) return null;
        boolean alignX = (Math.abs(p1.x-p2.x)<=1F);
        boolean alignY = (Math.abs(p1.y-p2.y)<=1F);
        if(!alignX && !alignY){
            return null;
        }
        PointF alignRefP2 = null;
        if(alignX){
            alignRefP2 = new PointF(p2.x-100, p2.y);
        }else{ // alignY
            alignRefP2 = new PointF(p2.x, p2.y-100);
        }
        for(WallModel wall : walls){
            PointF w1 = wall.startCorner.convertToPoint();
            PointF w2 = wall.endCorner.convertToPoint();
            if(GeometryUtils.segmentsIntersect(w1, w2, p2, alignRefP2)){
                PointF pointOnWall = getAlignPoint(p2, wall);
                float dist = GeometryUtils.distance(pointOnWall,p2);
                if(dist<=15.0F){
                    return wall;
                }
            }
        }
        return null;
    }

    /**
     * alignType 1 gives a vertical line through start and 0 a horizontal one, the same codes
     * getWallLineType returns. The ±1000000 span stands in for an unbounded line. Any other type
     * gives null.
     */
    public float[] getAsynptoresOfAlignLine(PointF start, int alignType) {
        if(start==null) return null;
        if(alignType==1){
            return new float[]{start.x, start.y-1000000F, start.x, start.y+1000000F};
        }else if(alignType==0){
            return new float[]{start.x-1000000F, start.y,start.x+1000000F, start.y};
        }
        return null;
    }

    /**
     * Moves p2 onto the wall's axis without clamping to the wall's ends. Example: a vertical wall
     * at x=50 and p2=(30,80) give (50,80). Slanted walls give null.
     */
    public PointF getAlignPoint(PointF p2, WallModel refWall) {
        if(p2==null || refWall==null) return null;
        PointF refP1 = refWall.startCorner.convertToPoint();
        PointF refP2 = refWall.endCorner.convertToPoint();
        if(refP1==null || refP2==null) return null;
        boolean alignX = (Math.abs(refP1.x-refP2.x)<=1F);
        boolean alignY = (Math.abs(refP1.y-refP2.y)<=1F);
        if (alignX)
        {
            return new PointF(refP1.x, p2.y);
        }
        else if (alignY)
        {
            return new PointF(p2.x, refP1.y);
        }
        return null;
    }

    /**
     * Returns 1 when the ends differ by at most 1 in x, 0 when they differ by at most 1 in y, and
     * -1 otherwise. A wall within 1 on both axes gives 1.
     */
    public int getWallLineType(WallModel wall) {
        if(wall==null) return -1;
        PointF w1 = wall.startCorner.convertToPoint();
        PointF w2 = wall.endCorner.convertToPoint();
        if(w1==null || w2==null) return -1;
        boolean alignX = (Math.abs(w1.x-w2.x)<=1F);
        if(alignX){
            return 1;
        }else{
            boolean alignY = (Math.abs(w1.y-w2.y)<=1F);
            if(alignY){
                return 0;
            }
        }
        return -1;
    }

    /**
     * 根据房间的真实墙体结构，找出可能构成方柱的墙体组合。
     * @return 可能构成方柱的墙体数组列表
     */
    public ArrayList<Object> getRoomPillarWall(RoomModel room){
        ArrayList<Object> result = new ArrayList();
        if(room==null || room.realityWalls==null) return result;
        int sum = room.realityWalls.size();
        // Rooms with four or fewer walls never yield pillar groups.
        if(sum<=4) return result;
        Vector2 vec1 = new Vector2();
        Vector2 vec2 = new Vector2();
        Vector2 vec3 = new Vector2();
        for(int i=0; i<sum; ++i){
            WallModel wall1 = room.realityWalls.get((i+sum)%sum);
            WallModel wall2 = room.realityWalls.get((i+1+sum)%sum);
            if(wall1==null || wall2==null) continue;
            int wallType1 = getWallLineType(wall1);
            int wallType2 = getWallLineType(wall2);

            if(DrawModel.this.isHororVecOfWallType(wallType1) && DrawModel.this.isHororVecOfWallType(wallType2)){
                vec1.set(wall1.endCorner.x-wall1.startCorner.x,
                        wall1.endCorner.y-wall1.startCorner.y);
                vec2.set(wall2.endCorner.x-wall2.startCorner.x,
                        wall2.endCorner.y-wall2.startCorner.y);
                // Requires wall2 to turn to the positive-cross side of wall1. Vectors use corner
                // coordinates.
                if(vec1.cross(vec2)>0){                                 // 有夹角
                    if(Math.abs(wall1.distance-wall2.distance)<=600){   // wall1与wall2的长度之差不超过600
                        if(Math.max(wall1.distance, wall2.distance)<=1000) {    // wall1与wall2中较长者不超过1000
                            ArrayList<WallModel> weilier = new ArrayList();
                            weilier.add(wall1);
                            weilier.add(wall2);
                            result.add(weilier);

                            // 继续判断下一面墙是否也属于该方柱
                            WallModel wall3 = room.realityWalls.get((i+2+sum)%sum);
                            // A third wall joins only when its length exactly equals wall1's.
                            if(wall3!=null && DrawModel.this.isHororVecOfWallType(getWallLineType(wall3))){
                                vec3.set(wall3.endCorner.x-wall3.startCorner.x,
                                        wall3.endCorner.y-wall3.startCorner.y);
                                if(vec2.cross(vec3)>0){                                 // 有夹角
                                    if(Math.abs(wall1.distance-wall3.distance)==0){   // wall1与wall3的长度相等
                                        weilier.add(wall3);
                                        ++i;
                                    }
                                }
                            }
                            // 跳过已归入方柱的墙
                            ++i;

                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 将墙体对象转化为方柱盒子对象
     * @param room 所在房间
     * @param wallsOfPillargift 需转化的方柱墙集
     * @return 转化后的方柱盒子对象
     */
    public BoxModel convertWallsToPillars(RoomModel room, ArrayList<WallModel> wallsOfPillargift) {
        if (wallsOfPillargift==null || room==null || room.realityWalls==null) {
            return null;
        }
        if (wallsOfPillargift!=null && wallsOfPillargift.size()>0) {
            // Groups not found in the room, or not of 2 or 3 walls, give null.
            int start = room.realityWalls.indexOf(wallsOfPillargift.get(0));
            if (start >= 0) {
                if (wallsOfPillargift.size()==2) {  // 两面墙
                    return convertWallOfPillar2(room, wallsOfPillargift, start);
                } else if (wallsOfPillargift.size()==3) {   // 三面墙
                    return convertWallOfPillar3(room, wallsOfPillargift, start);
                }
            }
        }
        return null;

    }

    /**
     * Each box needs at least one point and non-null asymptote points. step becomes ten times the
     * distance from the first box point to the nearer end of referWall1, truncated, with ties
     * going to the start: 12.34 gives 123. asymptotePoint2 is asymptotePoint1 moved by the vector
     * from that first point to that wall end.
     */
    public void changePillarStep(ArrayList<BoxModel> boxs){
        for(BoxModel box : boxs) {
            if(box.referWall1==null) continue;
            PointF start = box.referWall1.startCorner.convertToPoint();
            PointF end = box.referWall1.endCorner.convertToPoint();
            float d1 = GeometryUtils.distance(start, box.points.get(0));
            float d2 = GeometryUtils.distance(end, box.points.get(0));
            if(d1<=d2){ // 取方柱角点与墙start的距离作为平移的始点
                box.step = (int)(d1*10);
                box.asymptotePoint2
                        .set(box.asymptotePoint1.x+start.x-box.points.get(0).x,
                                box.asymptotePoint1.y+start.y-box.points.get(0).y);
            }else{  // 取方柱角点与墙end的距离作为平移的始点
                box.step = (int)(d2*10);
                box.asymptotePoint2
                        .set(box.asymptotePoint1.x+end.x-box.points.get(0).x,
                                box.asymptotePoint1.y+end.y-box.points.get(0).y);

            }
        }
    }

    /**
     * 转换墙为方柱的方法，墙有3面
     */
    private BoxModel convertWallOfPillar3(RoomModel room, ArrayList<WallModel> wallsOfPillargift, int start) {
        int allsum = room.realityWalls.size();
        WallModel rwall0 = room.realityWalls.get((start-1+allsum)%allsum);
        WallModel rwall1 = room.realityWalls.get((start+2+allsum)%allsum);
        WallModel rwall2 = room.realityWalls.get((start+3+allsum)%allsum);
        PointF iPoint = GeometryUtils.lineIntersection(rwall0.startCorner.convertToPoint(), rwall0.endCorner.convertToPoint(),
                                                        rwall1.startCorner.convertToPoint(), rwall1.endCorner.convertToPoint());

        if(iPoint.equals(0,0) || iPoint.equals(-1,-1)) return null;

        // Corners are copied before walls and corners are removed below.
        PointF p1 = new PointF(wallsOfPillargift.get(0).startCorner.x,
                                    wallsOfPillargift.get(0).startCorner.y);
        PointF p2 = new PointF(wallsOfPillargift.get(0).endCorner.x,
                                    wallsOfPillargift.get(0).endCorner.y);
        PointF p3 = new PointF(wallsOfPillargift.get(1).endCorner.x,
                                    wallsOfPillargift.get(1).endCorner.y);
        PointF p4 = new PointF(wallsOfPillargift.get(2).endCorner.x,
                                    wallsOfPillargift.get(2).endCorner.y);
        // Lengths are taken before rwall0 is stretched.
        float l0 = rwall0.distance;
        float l2 = rwall2.distance;

        // 删除
        rwall0.endCorner = rwall2.endCorner;
        rwall0.stopCornerName = rwall2.stopCornerName;
        rwall0.distance = (int)(GeometryUtils.cornerDistance(rwall0.startCorner, rwall0.endCorner)*10);
        removeWall(wallsOfPillargift.get(0));
        removeWall(wallsOfPillargift.get(1));
        removeWall(wallsOfPillargift.get(2));
        removeWall(rwall2);
        room.realityWalls.remove(wallsOfPillargift.get(0));
        room.realityWalls.remove(wallsOfPillargift.get(1));
        room.realityWalls.remove(wallsOfPillargift.get(2));
        room.realityWalls.remove(rwall2);

        removeCornerByName(wallsOfPillargift.get(0).startCornerName);
        removeCornerByName(wallsOfPillargift.get(0).endCorner.name);
        removeCornerByName(wallsOfPillargift.get(1).endCorner.name);
        removeCornerByName(wallsOfPillargift.get(2).endCorner.name);
        // 更新房间多边形信息
        ArrayList<PointF> pts4Poly = getRoomPointsByRealityWalls(room.realityWalls);
        if (pts4Poly!=null) {
            room.points.clear();
            room.points.addAll(pts4Poly);
        }

        BoxModel box = new BoxModel(2002);
        box.name = IdGenerator.newId();
        box.boxName = "方柱";
        box.roomName = room.name;
        box.points = new ArrayList<>();

        // The box starts from the corner on the shorter neighbour's side; equal lengths take the
        // second branch.
        if (l0 < l2) {
            box.points.add(p1);
            box.points.add(p4);
            box.points.add(p3);
            box.points.add(p2);
            box.step = l0;
            PointF asymptote = new PointF((p2.x+p1.x)/2.0F, (p2.y+p1.y)/2.0F);
            box.asymptotePoint1 = asymptote; // 未投影渐近线
            // Exact x equality decides the orientation. Example: p1=(0,0), p2=(0,30), p4=(40,0)
            // give width 300 and length 400.
            if (p1.x==p2.x) { // 纵向平面
                box.width = (int)(10*GeometryUtils.distance(p1,p2));
                box.length = (int)(10*GeometryUtils.distance(p4,p1));
            } else { // 横向平面
                box.length = (int)(10*GeometryUtils.distance(p1,p2));
                box.width = (int)(10*GeometryUtils.distance(p4,p1));
            }
            box.circleCentre = new PointF((p1.x+p2.x+p3.x+p4.x)/4.0F,
                    (p1.y+p4.y+p2.y+p3.y)/4.0F);
        } else {
            box.points.add(p4);
            box.points.add(p1);
            box.points.add(p2);
            box.points.add(p3);
            box.step = l2;
            box.asymptotePoint1 = new PointF((p4.x+p3.x)/2.0F, (p4.y+p3.y)/2.0F); // 未投影渐近线
            if (p4.x==p3.x) { // 纵向平面
                box.width = (int)(10*GeometryUtils.distance(p4,p3));
                box.length = (int)(10*GeometryUtils.distance(p4,p1));
            } else { // 横向平面
                box.length = (int)(10*GeometryUtils.distance(p4,p3));
                box.width = (int)(10*GeometryUtils.distance(p4,p1));
            }
            box.circleCentre = new PointF((p1.x+p2.x+p3.x+p4.x)/4.0F,
                    (p1.y+p4.y+p2.y+p3.y)/4.0F);
        }

        // The wall before the stretched rwall0 serves as the reference for the projected
        // asymptote. If the projection is null, asymptotePoint2 stays unset.
        int sum = room.realityWalls.indexOf(rwall0);
        if (sum>=0) {
            WallModel refWall = room.realityWalls.get((sum-1+room.realityWalls.size())%room.realityWalls.size());
            if (refWall!=null) {
                PointF proPoint = GeometryUtils.projectOntoLine(box.asymptotePoint1,
                        refWall.startCorner.convertToPoint(), refWall.endCorner.convertToPoint());
                if (proPoint!=null) {
                    box.asymptotePoint2 = proPoint;
                }
            }
        } else {
            box.asymptotePoint2 = new PointF(box.asymptotePoint1);
        }
        box.referWall1 = rwall0;
        addBoxModel(box);
        return box;
    }

}
