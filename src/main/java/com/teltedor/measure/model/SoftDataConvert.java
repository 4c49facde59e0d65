/*
 * Rewrites a DrawModel's walls, corners and openings in place. It first binds each room's wall
 * entries to the model's wall objects and pairs every wall name with its start and end middle
 * corners. It then finds walls that lie on or beside each other and aligns, merges or splits them
 * into new walls with generated ids. Replaced walls gather in a delete list and are removed at the
 * end, and openings on replaced walls move to the new walls or wait for a later match. Other
 * passes drop very short walls, unify the corner names of walls that meet at one point, and
 * re-centre and trim openings against their wall's axis. Most lookups go through cornerMap, so
 * dataBinding has to fill it before the other passes give meaningful results.
 */
package com.teltedor.measure.model;

import android.text.TextUtils;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds the working state of one conversion. Both maps are keyed by wall name, so two walls that
 * share a name share one entry and the later put wins.
 */
public class SoftDataConvert {

    /**
     * Wall name to wall object. dataBinding fills it from the model, and the merge and split
     * branches add each new wall and the wall that survives. dealAllCorners edits corner names
     * through the objects it finds here.
     */
    private HashMap<String, WallModel> wallMap;
    /**
     * Wall name to a two-element list, [start corner, end corner], taken from middleCorners by
     * name. The CornerModel objects are shared between walls, so moving one corner's x and y in
     * resetErrorMiddleCorner moves that end for every wall whose list holds it. An entry may hold
     * null when no middle corner has the wall's corner name.
     */
    private HashMap<String, ArrayList<CornerModel>> cornerMap;
    /**
     * The model that every pass reads and changes in place. Only the DrawModel constructor sets
     * it, so the passes need an instance built that way.
     */
    private DrawModel mDrawModel;

    /**
     * Set from the model's middle corners when built with a model. This list is read by
     * getCornerByName in dataBinding and getMiddlePoint, and iterated by dealAllCorners.
     * changeMiddleCorners fills the model's list, not this one.
     */
    private ArrayList<CornerModel> middleCorners;
    /**
     * Walls replaced during merging or splitting. isDeleteWall matches them by name, and
     * getMutualWall removes them from the model in one step at the end. After that, getMutualWall
     * reuses the field for walls that belong to no room.
     */
    private ArrayList<WallModel> mDeleteWalls = new ArrayList<>();

    /**
     * Openings whose ends only partly project onto a replacement wall. manuOpenings collects each
     * one once, and dealOpenings later tries to match them against all walls.
     */
    private ArrayList<OpeningModel> mTempOpens = new ArrayList<>();

    /**
     * Walls that turned out to lie inside a collinear partner, the case dealWithConincideWalls
     * does not handle directly. getMutualWall runs each of them through dealProblemWalls again.
     */
    private ArrayList<WallModel> mProblemWalls = new ArrayList<>();
    /**
     * Partner walls recorded when the source wall was already in mProblemWalls. getMutualWall
     * re-runs them after the problem walls.
     */
    private ArrayList<WallModel> mErrorWalls = new ArrayList<>();

    /**
     * Names of the walls dealAllWall kept, joined with no separator. dealOpenings keeps an opening
     * only when its wallName occurs as a substring of this text, or keeps every opening when the
     * text is empty.
     */
    private StringBuilder wallNamesStr = new StringBuilder();
    /**
     * Leaves mDrawModel and middleCorners null, so only the map fields are usable from this
     * constructor.
     */
    public SoftDataConvert () {
        wallMap = new HashMap<>();
        cornerMap = new HashMap<>();
    }

    public SoftDataConvert (DrawModel drawModel) {
        this.mDrawModel = drawModel;
        // The cast requires getMiddleCorners to return an ArrayList; any other List type throws
        // ClassCastException here.
        middleCorners = (ArrayList<CornerModel>) drawModel.getMiddleCorners();
        wallMap = new HashMap<>();
        cornerMap = new HashMap<>();
    }

    public DrawModel convert () {
        return null;
    }

    /**
     * Measures each wall from its cornerMap pair with GeometryUtils.distance on the raw points. A
     * wall of length up to 2 is removed from the model, and a longer one has its name appended to
     * wallNamesStr. For example, corners (0,0) and (1,1) give about 1.41, so that wall is removed,
     * while (0,0) and (5,0) give 5, so its name is recorded. A wall without a full pair is neither
     * removed nor recorded. Any exception ends the pass at that point and is logged.
     */
    private void dealAllWall () {
        try {
            ArrayList<WallModel> shortLenthWalls = new ArrayList<>();
            // Starts the name list afresh, so a repeated call does not keep names from an earlier
            // run.
            wallNamesStr = new StringBuilder();
            for (int i = 0; i < mDrawModel.getWalls().size(); i++) {
                WallModel wall = mDrawModel.getWalls().get(i);
                ArrayList<CornerModel> pairCorners = cornerMap.get(wall.name);
                if(pairCorners != null && pairCorners.get(0) != null && pairCorners.get(1) != null){
                    float length = GeometryUtils.distance(pairCorners.get(0).convertToPoint(), pairCorners.get(1).convertToPoint());
                    Logger.e("dealAllWall", length + "");
                    // This threshold applies to the unscaled point distance, unlike the
                    // halfDimen-scaled lengths that isConincideWall compares.
                    if(length <= 2){
                        shortLenthWalls.add(wall);
                    }else {
                        wallNamesStr.append(wall.name);
                    }
                }
            }
            // Removal waits until after the loop, so the index walk over getWalls() is not shifted
            // while it runs.
            if(shortLenthWalls.size()>0){
                mDrawModel.getWalls().removeAll(shortLenthWalls);
                shortLenthWalls.clear();
            }
        } catch (Exception e) {
            Logger.d("dealAllWall", e.getMessage().toString());
        }
    }

    /**
     * Collects every distinct CornerModel from all cornerMap lists and replaces the model's
     * middleCorners with them. contains relies on equals, so a corner shared by several walls is
     * added once, and a null entry is kept once. The order follows HashMap iteration and is
     * unspecified. When the map yields no corners, the model's list is left as it was.
     */
    private void changeMiddleCorners(){
        if(cornerMap != null){
            ArrayList<CornerModel> corners = new ArrayList<>();
            Iterator iterator = cornerMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, ArrayList<CornerModel>> entry= (Map.Entry<String, ArrayList<CornerModel>>) iterator.next();
                ArrayList<CornerModel> values = entry.getValue();
                if(values != null){
                    for (CornerModel temp : values){
                        if(!corners.contains(temp)){
                            corners.add(temp);
                        }
                    }
                }
            }
            if(corners.size() > 0){
                mDrawModel.middleCorners = new ArrayList<>();
                mDrawModel.middleCorners.addAll(corners);
            }
        }
    }

    /**
     * Moves each room polygon point onto the middle corner that has the same name as the model
     * corner found at that point. The PointF objects in room.points are changed in place rather
     * than replaced. A point with no match keeps its coordinates.
     */
    private void convertRoomPoints(){
        ArrayList<RoomModel> mRooms = mDrawModel.getRooms();
        for (int i = 0; i < mRooms.size(); i++) {
            ArrayList<PointF> points = mRooms.get(i).points;
            for (int j = 0; j < points.size(); j++) {
                PointF point =  points.get(j);
                PointF temp =  getMiddlePoint(point);
                if(temp != null){
                    point.x = temp.x;
                    point.y = temp.y;
                }
            }
        }
    }

    /**
     * Finds the model corner at the point, then the middle corner with that corner's name. The
     * loop index is not used, so every iteration repeats the same lookup, and an empty corner list
     * gives null without any lookup.
     */
    private PointF getMiddlePoint(PointF point) {
        for(int i = 0 ; i < mDrawModel.getCorners().size(); i++){
           CornerModel corner = mDrawModel.getCornerModel(point);
            if(corner != null){
                CornerModel findCorner = getCornerByName(corner.name, middleCorners);
                if(findCorner != null){
                    return findCorner.convertToPoint();
                }
            }
        }
        return null;
    }

    /**
     * Main overlap pass. Each wall is compared against every other live wall with the six-argument
     * isConincideWall, which returns 1 for a collinear wall and 2 for a parallel nearby wall.
     * Nearby walls are first aligned by resetErrorMiddleCorner and then merged together with the
     * collinear ones by dealWithConincideWalls. Problem and error walls found along the way are
     * re-run, replaced walls are removed, and any wall that no room lists in realityWalls is
     * dropped.
     */
    private void getMutualWall() {
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        for (int i = 0; i < walls.size(); i++) {
            WallModel wall = walls.get(i);
            ArrayList<WallModel> otherConincideWalls = new ArrayList<>();
            ArrayList<WallModel> otherNearbyWalls = new ArrayList<>();
            for (int j = 0; j < walls.size(); j++) {
                WallModel tmepWall = walls.get(j);
                // Skips the wall itself, matched by name, and any wall already replaced, so a
                // deleted wall is never used as either side of a comparison.
                if(!wall.name.equals(tmepWall.name)&& !isDeleteWall(wall) && !isDeleteWall(tmepWall)){
                    int flag = isConincideWall(
                            getWallMiddleCorner(wall.name,0),
                            getWallMiddleCorner(wall.name,1),
                            getWallMiddleCorner(tmepWall.name,0),
                            getWallMiddleCorner(tmepWall.name,1),
                            wall,
                            tmepWall);
                    if(flag == 1){
                        otherConincideWalls.add(tmepWall);
                    }else if(flag == 2){
                        // A wall is queued as nearby at most once, so resetErrorMiddleCorner does
                        // not move its corners twice.
                        if(!otherNearbyWalls.contains(tmepWall)){
                            otherNearbyWalls.add(tmepWall);
                        }
                    }
                }
            }
            // Alignment comes before merging, so dealWithConincideWalls reads the moved corners.
            // The flag-2 list is passed in the coincidentWalls position and the flag-1 list in the
            // nearbyWalls position.
            if(otherNearbyWalls.size() > 0){
                resetErrorMiddleCorner(wall, otherNearbyWalls, otherConincideWalls);
                otherConincideWalls.addAll(otherNearbyWalls);
            }
            dealWithConincideWalls(wall, otherConincideWalls);
        }
        // size() is read on every pass, so walls that dealProblemWalls adds to mProblemWalls
        // during this loop are processed too.
        for (int i = 0; i < mProblemWalls.size(); i++) {
            WallModel wall = mProblemWalls.get(i);
            dealProblemWalls(wall,walls);
        }

        // Runs after the problem walls, for partners recorded as errors, including any added while
        // those re-runs were going on.
        if(mErrorWalls.size() > 0){
            for (int i = 0; i < mErrorWalls.size(); i++) {
                WallModel wall = mErrorWalls.get(i);
                dealProblemWalls(wall,walls);
            }
        }

        // Removal is deferred until here; until then isDeleteWall is what keeps replaced walls out
        // of the comparisons.
        if(mDeleteWalls.size()>0){
            walls.removeAll(mDeleteWalls);
        }
        //删除没有开发区域的walls
        mDeleteWalls = new ArrayList<>();
        for (int i = 0; i < walls.size(); i++) {
            WallModel wallModel = walls.get(i);
            RoomModel roomModel = getRoomWithWallName(wallModel.name);
            if(roomModel == null){
                mDeleteWalls.add(walls.get(i));
            }
        }
        if(mDeleteWalls.size()>0){
            walls.removeAll(mDeleteWalls);
        }

    }

    /**
     * Repeats one outer iteration of getMutualWall for a single wall against the given list: it
     * finds collinear and nearby partners, aligns the nearby ones, then merges or splits. Any new
     * problem or error walls it finds land in the same shared lists.
     */
    private void dealProblemWalls(WallModel wall, ArrayList<WallModel> walls){
        ArrayList<WallModel> otherConincideWalls = new ArrayList<>();
        ArrayList<WallModel> otherNearbyWalls = new ArrayList<>();
        for (int j = 0; j < walls.size(); j++) {
            WallModel tmepWall = walls.get(j);
            if(!wall.name.equals(tmepWall.name)&& !isDeleteWall(wall) && !isDeleteWall(tmepWall)){
                int flag = isConincideWall(
                        getWallMiddleCorner(wall.name,0),
                        getWallMiddleCorner(wall.name,1),
                        getWallMiddleCorner(tmepWall.name,0),
                        getWallMiddleCorner(tmepWall.name,1),
                        wall,
                        tmepWall);
                if(flag == 1){
                    otherConincideWalls.add(tmepWall);
                }else if(flag == 2){
                    if(!otherNearbyWalls.contains(tmepWall)){
                        otherNearbyWalls.add(tmepWall);
                    }
                }
            }
        }
        if(otherNearbyWalls.size() > 0){
            resetErrorMiddleCorner(wall, otherNearbyWalls, otherConincideWalls);
            otherConincideWalls.addAll(otherNearbyWalls);
        }
        dealWithConincideWalls(wall, otherConincideWalls);

    }

    /**
     * Same scan as dealProblemWalls for each wall in the given list, with two differences: nearby
     * partners are not de-duplicated, and alignment runs even when there are none. With no nearby
     * partners, resetErrorMiddleCorner receives an empty first list and moves nothing.
     */
    private void reSetErrorWalls(ArrayList<WallModel> errorWalls){
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        for (int i = 0; i < errorWalls.size(); i++) {
            WallModel wall = errorWalls.get(i);
            ArrayList<WallModel> otherConincideWalls = new ArrayList<>();
            ArrayList<WallModel> otherNearbyWalls = new ArrayList<>();
            for (int j = 0; j < walls.size(); j++) {
                WallModel tmepWall = walls.get(j);
                if(!wall.name.equals(tmepWall.name)&& !isDeleteWall(wall) && !isDeleteWall(tmepWall)){
                    int flag = isConincideWall(
                            getWallMiddleCorner(wall.name,0),
                            getWallMiddleCorner(wall.name,1),
                            getWallMiddleCorner(tmepWall.name,0),
                            getWallMiddleCorner(tmepWall.name,1),
                            wall,
                            tmepWall);
                    if(flag == 1){
                        otherConincideWalls.add(tmepWall);
                    }else if(flag == 2){
                        otherNearbyWalls.add(tmepWall);
                    }
                }
            }

            resetErrorMiddleCorner(wall, otherNearbyWalls, otherConincideWalls);
            otherConincideWalls.addAll(otherNearbyWalls);
            dealWithConincideWalls(wall, otherConincideWalls);
        }

    }

    /**
     * Matches by name, so a different object that carries a deleted wall's name also counts as
     * deleted. The check is a linear scan of mDeleteWalls.
     */
    private boolean isDeleteWall(WallModel wall){
        if(mDeleteWalls != null && mDeleteWalls.size() > 0){
            for (WallModel w : mDeleteWalls){
                if(w.name.equals(wall.name)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps a working set that starts with the given wall. For each candidate, the first set
     * member that is exactly collinear with it becomes the source. There are then three cases: the
     * candidate lies within the source, so the source is replaced or split around it; the source
     * lies within the candidate, so the pair is queued for a re-run; or the walls belong to
     * different rooms and overlap partly, so both are split at the overlap and the method returns.
     * Openings on every replaced wall are passed to manuOpenings.
     */
    private void dealWithConincideWalls(WallModel wall, ArrayList<WallModel> conincideWalls){
        if(conincideWalls.size() == 0){
            return;
        }
        Logger.e("conincide","wall_name:"+wall.name + "-----conincidewalls:"+conincideWalls.size());
        // Only walls listed by some room are reshaped, because the new walls are added to that
        // room's realityWalls.
        RoomModel wallRoom = getRoomWithWallName(wall.name);
        if(wallRoom == null){
            return ;
        }

        ArrayList<WallModel> dealWallConinces = new ArrayList<>();
        dealWallConinces.add(wall);
        for (WallModel conincideWall : conincideWalls){
            WallModel modifyWall = null;
            for (WallModel w : dealWallConinces){
                // The four-argument form passes no walls, so it can return only 1, for the exact
                // collinear test, or 0; nearby pairs never match here.
                if(isConincideWall(
                        getWallMiddleCorner(w.name,0),
                        getWallMiddleCorner(w.name,1),
                        getWallMiddleCorner(conincideWall.name,0),
                        getWallMiddleCorner(conincideWall.name,1)
                ) == 1){
                    modifyWall = w;
                    break;
                }
            }

            // A candidate not exactly collinear with any current set member is left untouched.
            if(modifyWall == null){
                continue;
            }
            RoomModel otherRoom = getRoomWithWallName(conincideWall.name);
            if(otherRoom == null){
                continue;
            }
            // Copies the current corner coordinates into new points, so the comparisons below are
            // not affected when shared corners move later.
            PointF srcPoint1 = new PointF(getWallMiddleCorner(modifyWall.name,0).x, getWallMiddleCorner(modifyWall.name,0).y);
            PointF srcPoint2 = new PointF(getWallMiddleCorner(modifyWall.name,1).x, getWallMiddleCorner(modifyWall.name,1).y);
            PointF destPoint1 = new PointF(getWallMiddleCorner(conincideWall.name,0).x, getWallMiddleCorner(conincideWall.name,0).y);
            PointF destPoint2 = new PointF(getWallMiddleCorner(conincideWall.name,1).x, getWallMiddleCorner(conincideWall.name,1).y);
            // This branch handles both ends of the coincide wall testing as on the source segment.
            // The spans count as equal when the lengths match exactly or when both ends coincide
            // as tested by isNearlyEqualPoint.
            if(GeometryUtils.areBothOnSegment(srcPoint1,srcPoint2,destPoint1,destPoint2)){
                if(GeometryUtils.distance(srcPoint1,srcPoint2) == GeometryUtils.distance(destPoint1,destPoint2)
                        || (GeometryUtils.isNearlyEqualPoint(srcPoint1,destPoint1) && GeometryUtils.isNearlyEqualPoint(srcPoint2,destPoint2))
                        || (GeometryUtils.isNearlyEqualPoint(srcPoint1,destPoint2) && GeometryUtils.isNearlyEqualPoint(srcPoint2,destPoint1))){
                    // Skips a pair when either wall was already replaced, so one wall is never
                    // swapped out twice.
                    if (mDeleteWalls.contains(conincideWall) || mDeleteWalls.contains(modifyWall)){
                        continue;
                    }
                    Logger.e("testsss","in.........-1");
                    // Equal spans: the candidate takes the source's place in wallMap and in the
                    // room, the source is marked deleted, and the source's openings are offered to
                    // the candidate.
                    wallMap.remove(modifyWall.name);
                    wallMap.put(conincideWall.name,conincideWall);
                    wallRoom.realityWalls.remove(modifyWall);
                    wallRoom.realityWalls.add(conincideWall);
                    mDeleteWalls.add(modifyWall);
                    dealWallConinces.add(conincideWall);
                    ArrayList<WallModel> tmepWalls = new ArrayList<>();
                    tmepWalls.add(conincideWall);
                    manuOpenings(modifyWall, tmepWalls);
                }else {

                    // The candidate shares the source's start, so only the rest of the source
                    // needs a new wall. Example: source (0,0)-(100,0) and candidate (0,0)-(60,0)
                    // give a new wall from the candidate's end (60,0) to the source's end (100,0).
                    // The room then lists the new wall and the candidate in place of the source.
                    if(GeometryUtils.isNearlyEqualPoint(srcPoint1,destPoint1)){
                        Logger.e("testsss","in.........-2 ----walldis:"+modifyWall.distance+"---conwalldis:"+conincideWall.distance+"---roomname:"+wallRoom.funcName+"----room1name:"+otherRoom.funcName);
                        // The piece starts as a copy of the source, so it keeps the source's other
                        // properties, such as length; only its name and corners are set here.
                        WallModel newWall1 = modifyWall.deepCopy();
                        newWall1.name = IdGenerator.randomUuid();
                        newWall1.startCornerName = conincideWall.stopCornerName;
                        newWall1.stopCornerName = modifyWall.stopCornerName;

                        newWall1.startCorner = conincideWall.endCorner;
                        newWall1.endCorner = modifyWall.endCorner;

                        wallMap.put(newWall1.name, newWall1);
                        wallMap.put(conincideWall.name, conincideWall);
                        ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                        pointlist11.add(getWallMiddleCorner(conincideWall.name,1));
                        pointlist11.add(getWallMiddleCorner(modifyWall.name,1));
                        // The piece's cornerMap entry reuses the existing shared corner objects.
                        // It has to be in place before manuOpenings, because getWallMiddleCorner
                        // gives a detached (0,0) corner for any name not yet in the map.
                        cornerMap.put(newWall1.name,pointlist11);

                        wallRoom.realityWalls.add(newWall1);
                        wallRoom.realityWalls.add(conincideWall);
                        wallRoom.realityWalls.remove(modifyWall);
                        dealWallConinces.add(newWall1);
                        dealWallConinces.add(conincideWall);
                        dealWallConinces.remove(modifyWall);
                        mDrawModel.addWall(newWall1);
                        mDeleteWalls.add(modifyWall);
                        ArrayList<WallModel> tmepWalls = new ArrayList<>();
                        tmepWalls.add(newWall1);
                        tmepWalls.add(conincideWall);
                        manuOpenings(modifyWall, tmepWalls);
                    }else if(GeometryUtils.isNearlyEqualPoint(srcPoint1,destPoint2)){
                        Logger.e("testsss","in.........-3");
                        WallModel newWall1 = modifyWall.deepCopy();
                        newWall1.name = IdGenerator.randomUuid();
                        newWall1.startCornerName = conincideWall.startCornerName;
                        newWall1.stopCornerName = modifyWall.stopCornerName;

                        newWall1.startCorner = conincideWall.startCorner;
                        newWall1.endCorner = modifyWall.endCorner;

                        wallMap.put(newWall1.name, newWall1);
                        wallMap.put(conincideWall.name, conincideWall);
                        ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                        pointlist11.add(getWallMiddleCorner(conincideWall.name,0));
                        pointlist11.add(getWallMiddleCorner(modifyWall.name,1));
                        cornerMap.put(newWall1.name,pointlist11);

                        wallRoom.realityWalls.add(newWall1);
                        wallRoom.realityWalls.add(conincideWall);
                        wallRoom.realityWalls.remove(modifyWall);
                        dealWallConinces.add(newWall1);
                        dealWallConinces.add(conincideWall);
                        mDeleteWalls.add(modifyWall);
                        mDrawModel.addWall(newWall1);
                        dealWallConinces.remove(modifyWall);
                        ArrayList<WallModel> otherWalls = new ArrayList<>();
                        otherWalls.add(newWall1);
                        otherWalls.add(conincideWall);

                        manuOpenings(modifyWall, otherWalls);

                    }else if(GeometryUtils.isNearlyEqualPoint(srcPoint2,destPoint1)){
                        Logger.e("testsss","in.........-4");
                        WallModel newWall1 = modifyWall.deepCopy();
                        newWall1.name = IdGenerator.randomUuid();
                        newWall1.startCornerName = conincideWall.stopCornerName;
                        newWall1.stopCornerName = modifyWall.startCornerName;

                        newWall1.startCorner = conincideWall.endCorner;
                        newWall1.endCorner = modifyWall.startCorner;

                        wallMap.put(newWall1.name, newWall1);
                        wallMap.put(conincideWall.name, conincideWall);
                        ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                        pointlist11.add(getWallMiddleCorner(conincideWall.name,1));
                        pointlist11.add(getWallMiddleCorner(modifyWall.name,0));
                        cornerMap.put(newWall1.name,pointlist11);

                        wallRoom.realityWalls.add(newWall1);
                        wallRoom.realityWalls.add(conincideWall);
                        wallRoom.realityWalls.remove(modifyWall);
                        dealWallConinces.add(newWall1);
                        dealWallConinces.add(conincideWall);
                        dealWallConinces.remove(modifyWall);
                        mDeleteWalls.add(modifyWall);
                        mDrawModel.addWall(newWall1);
                        ArrayList<WallModel> tempWalls = new ArrayList<>();
                        tempWalls.add(newWall1);
                        tempWalls.add(conincideWall);
                        manuOpenings(modifyWall, tempWalls);
                    }else if(GeometryUtils.isNearlyEqualPoint(srcPoint2,destPoint2)){
                        Logger.e("testsss","in.........-5");
                        WallModel newWall1 = modifyWall.deepCopy();
                        newWall1.name = IdGenerator.randomUuid();
                        newWall1.startCornerName = conincideWall.startCornerName;
                        newWall1.stopCornerName = modifyWall.startCornerName;

                        newWall1.startCorner = conincideWall.startCorner;
                        newWall1.endCorner = modifyWall.startCorner;

                        wallMap.put(newWall1.name, newWall1);
                        wallMap.put(conincideWall.name, conincideWall);
                        ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                        pointlist11.add(getWallMiddleCorner(conincideWall.name,0));
                        pointlist11.add(getWallMiddleCorner(modifyWall.name,0));
                        cornerMap.put(newWall1.name,pointlist11);

                        wallRoom.realityWalls.add(newWall1);
                        wallRoom.realityWalls.add(conincideWall);
                        wallRoom.realityWalls.remove(modifyWall);
                        mDrawModel.addWall(newWall1);
                        mDeleteWalls.add(modifyWall);
                        dealWallConinces.remove(modifyWall);
                        dealWallConinces.add(newWall1);
                        dealWallConinces.add(conincideWall);
                        ArrayList<WallModel> otherWalls = new ArrayList<>();
                        otherWalls.add(newWall1);
                        otherWalls.add(conincideWall);

                        manuOpenings(modifyWall, otherWalls);
                    }else if(GeometryUtils.distance(srcPoint1,destPoint1) < GeometryUtils.distance(srcPoint1,destPoint2)){
                        Logger.e("testsss","in.........-6");
                        WallModel newWall1 = modifyWall.deepCopy();
                        newWall1.name = IdGenerator.randomUuid();
                        newWall1.startCornerName = conincideWall.startCornerName;
                        newWall1.stopCornerName = modifyWall.startCornerName;

                        newWall1.startCorner = conincideWall.startCorner;
                        newWall1.endCorner = modifyWall.startCorner;

                        WallModel newWall2 = modifyWall.deepCopy();
                        newWall2.name = IdGenerator.randomUuid();
                        newWall2.startCornerName = conincideWall.stopCornerName;
                        newWall2.stopCornerName = modifyWall.stopCornerName;

                        newWall2.startCorner = conincideWall.endCorner;
                        newWall2.endCorner = modifyWall.endCorner;

                        wallMap.put(newWall1.name, newWall1);
                        ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                        pointlist11.add(getWallMiddleCorner(conincideWall.name,0));
                        pointlist11.add(getWallMiddleCorner(modifyWall.name,0));
                        cornerMap.put(newWall1.name,pointlist11);

                        wallMap.put(newWall2.name, newWall2);
                        ArrayList<CornerModel> pointlist2 = new ArrayList<>();
                        pointlist2.add(getWallMiddleCorner(conincideWall.name,1));
                        pointlist2.add(getWallMiddleCorner(modifyWall.name,1));
                        cornerMap.put(newWall2.name,pointlist2);
                        wallRoom.realityWalls.add(newWall1);
                        wallRoom.realityWalls.add(newWall2);
                        wallRoom.realityWalls.add(conincideWall);
                        wallRoom.realityWalls.remove(modifyWall);
                        dealWallConinces.add(newWall1);
                        dealWallConinces.add(newWall2);
                        dealWallConinces.add(conincideWall);
                        dealWallConinces.remove(modifyWall);
                        mDrawModel.addWall(newWall1);
                        mDrawModel.addWall(newWall2);
                        mDeleteWalls.add(modifyWall);
                        ArrayList<WallModel> tempWalls = new ArrayList<>();
                        tempWalls.add(newWall1);
                        tempWalls.add(newWall2);
                        tempWalls.add(conincideWall);
                        manuOpenings(modifyWall, tempWalls);

                    }else{
                        Logger.e("testsss","in.........-7");
                        WallModel newWall1 = modifyWall.deepCopy();
                        newWall1.name = IdGenerator.randomUuid();
                        newWall1.startCornerName = conincideWall.stopCornerName;
                        newWall1.stopCornerName = modifyWall.startCornerName;

                        newWall1.startCorner = conincideWall.endCorner;
                        newWall1.endCorner = modifyWall.startCorner;

                        WallModel newWall2 = modifyWall.deepCopy();
                        newWall2.name = IdGenerator.randomUuid();
                        newWall2.startCornerName = conincideWall.startCornerName;
                        newWall2.stopCornerName = modifyWall.stopCornerName;

                        newWall2.startCorner = conincideWall.startCorner;
                        newWall2.endCorner = modifyWall.endCorner;

                        wallMap.put(newWall1.name, newWall1);
                        ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                        pointlist11.add(getWallMiddleCorner(conincideWall.name,1));
                        pointlist11.add(getWallMiddleCorner(modifyWall.name,0));
                        cornerMap.put(newWall1.name,pointlist11);

                        wallMap.put(newWall2.name, newWall2);
                        ArrayList<CornerModel> pointlist2 = new ArrayList<>();
                        pointlist2.add(getWallMiddleCorner(conincideWall.name,0));
                        pointlist2.add(getWallMiddleCorner(modifyWall.name,1));
                        cornerMap.put(newWall2.name,pointlist2);
                        wallRoom.realityWalls.add(newWall1);
                        wallRoom.realityWalls.add(newWall2);
                        wallRoom.realityWalls.add(conincideWall);
                        wallRoom.realityWalls.remove(modifyWall);
                        mDrawModel.addWall(newWall1);
                        mDrawModel.addWall(newWall2);

                        dealWallConinces.add(newWall1);
                        dealWallConinces.add(newWall2);
                        dealWallConinces.add(conincideWall);
                        dealWallConinces.remove(modifyWall);
                        mDeleteWalls.add(modifyWall);
                        ArrayList<WallModel> tempWalls = new ArrayList<>();
                        tempWalls.add(newWall1);
                        tempWalls.add(newWall2);
                        tempWalls.add(conincideWall);
                        manuOpenings(modifyWall, tempWalls);
                    }
                }
            }else if(GeometryUtils.areBothOnSegment(destPoint1,destPoint2,srcPoint1,srcPoint2)){
                if(!mProblemWalls.contains(modifyWall)){
                    Logger.e("problem","-----------------------------10");
                    mProblemWalls.add(modifyWall);
                }else if(!mErrorWalls.contains(conincideWall)){
                    mErrorWalls.add(conincideWall);
                }
            }else if(!wallRoom.name.equals(otherRoom.name)){

                // Projects each end onto the other segment. The code treats a (0,0) result as no
                // projection and picks the first pair of ends where both projections exist.
                PointF pointF1 = GeometryUtils.projectOntoSegment(srcPoint1,destPoint1,destPoint2);
                PointF pointF2 = GeometryUtils.projectOntoSegment(srcPoint2,destPoint1,destPoint2);
                PointF pointF3 = GeometryUtils.projectOntoSegment(destPoint1,srcPoint1,srcPoint2);
                PointF pointF4 = GeometryUtils.projectOntoSegment(destPoint2,srcPoint1,srcPoint2);

                // Stays negative when no pair of projections exists, and the length check below is
                // then skipped.
                float disPoint=-222f;

                if(!pointF1.equals(0f,0f) && !pointF3.equals(0f,0f)){
                    disPoint = GeometryUtils.distance(pointF1, pointF3);
                }else if(!pointF1.equals(0f,0f) && !pointF4.equals(0f,0f)){
                    disPoint = GeometryUtils.distance(pointF1, pointF4);
                }else if(!pointF2.equals(0f,0f) && !pointF4.equals(0f,0f)){
                    disPoint = GeometryUtils.distance(pointF2, pointF4);
                }else if(!pointF2.equals(0f,0f) && !pointF3.equals(0f,0f)){
                    disPoint = GeometryUtils.distance(pointF2, pointF3);
                }

                if(disPoint>0f){
                    // The gap is scaled the same way as the lengths in isConincideWall and
                    // compared with the sum of both wall lengths. Example: a scaled gap of 150
                    // with lengths 100 and 80 gives 150 - 180 <= 0, so the pair is skipped.
                    disPoint= AppUtils2.halfDimen(disPoint,FWApplication.getInstance())/0.05f;
                    if((disPoint - (modifyWall.length + conincideWall.length))<=0){
                        continue;
                    }
                }

                // The candidate's start lies on the source, so the source is cut there into
                // start-to-point and point-to-end pieces, both kept in the source's room.
                if(GeometryUtils.isOnSegment(srcPoint1,srcPoint2,destPoint1)){

                    WallModel newWall1 = modifyWall.deepCopy();
                    newWall1.name = IdGenerator.randomUuid();
                    newWall1.startCornerName = modifyWall.startCornerName;
                    newWall1.stopCornerName = conincideWall.startCornerName;

                    newWall1.startCorner = modifyWall.startCorner;
                    newWall1.endCorner = conincideWall.startCorner;

                    WallModel newWall2 = modifyWall.deepCopy();
                    newWall2.name = IdGenerator.randomUuid();
                    newWall2.startCornerName = conincideWall.startCornerName;
                    newWall2.stopCornerName = modifyWall.stopCornerName;

                    newWall2.startCorner = conincideWall.startCorner;
                    newWall2.endCorner = modifyWall.endCorner;

                    wallMap.put(newWall1.name, newWall1);
                    ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                    pointlist11.add(getWallMiddleCorner(modifyWall.name,0));
                    pointlist11.add(getWallMiddleCorner(conincideWall.name,0));
                    cornerMap.put(newWall1.name,pointlist11);

                    wallMap.put(newWall2.name, newWall2);
                    ArrayList<CornerModel> pointlist2 = new ArrayList<>();
                    pointlist2.add(getWallMiddleCorner(conincideWall.name,0));
                    pointlist2.add(getWallMiddleCorner(modifyWall.name,1));
                    cornerMap.put(newWall2.name, pointlist2);
                    wallRoom.realityWalls.add(newWall1);
                    wallRoom.realityWalls.add(newWall2);
                    mDrawModel.addWall(newWall1);
                    mDrawModel.addWall(newWall2);
                    wallRoom.realityWalls.remove(modifyWall);
                    mDeleteWalls.add(modifyWall);


                    // The source's start also lies on the candidate, so the part they share is
                    // newWall1. The other room gets that shared piece plus newWall3, the rest of
                    // the candidate, in place of the candidate.
                    if(GeometryUtils.isOnSegment(destPoint1,destPoint2,srcPoint1)){
                        WallModel newWall3 = modifyWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = modifyWall.startCornerName;
                        newWall3.stopCornerName = conincideWall.stopCornerName;

                        newWall3.startCorner = modifyWall.startCorner;
                        newWall3.endCorner = conincideWall.endCorner;

                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> pointlist3 = new ArrayList<>();
                        pointlist3.add(getWallMiddleCorner(modifyWall.name,0));
                        pointlist3.add(getWallMiddleCorner(conincideWall.name,1));
                        cornerMap.put(newWall3.name,pointlist3);

                        otherRoom.realityWalls.add(newWall1);
                        otherRoom.realityWalls.add(newWall3);
                        otherRoom.realityWalls.remove(conincideWall);
                        mDrawModel.addWall(newWall3);
                        mDeleteWalls.add(conincideWall);
                        ArrayList<WallModel> temp3 = new ArrayList<>();
                        temp3.add(newWall3);
                        temp3.add(newWall1);
                        manuOpenings(conincideWall, temp3);
                    }else if(GeometryUtils.isOnSegment(destPoint1,destPoint2,srcPoint2)){
                        WallModel newWall3 = modifyWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = modifyWall.stopCornerName;
                        newWall3.stopCornerName = conincideWall.stopCornerName;

                        newWall3.startCorner = modifyWall.endCorner;
                        newWall3.endCorner = conincideWall.endCorner;

                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> pointlist3 = new ArrayList<>();
                        pointlist3.add(getWallMiddleCorner(modifyWall.name,1));
                        pointlist3.add(getWallMiddleCorner(conincideWall.name,1));
                        cornerMap.put(newWall3.name,pointlist3);

                        otherRoom.realityWalls.add(newWall2);
                        otherRoom.realityWalls.add(newWall3);
                        otherRoom.realityWalls.remove(conincideWall);
                        mDrawModel.addWall(newWall3);
                        mDeleteWalls.add(conincideWall);
                        ArrayList<WallModel> temp3 = new ArrayList<>();
                        temp3.add(newWall3);
                        temp3.add(newWall2);
                        manuOpenings(conincideWall, temp3);
                    }
                    // The source's openings are offered to both pieces. Because manuOpenings
                    // overwrites wallName on each full fit, the last piece that holds an opening
                    // wins.
                    ArrayList<WallModel> tempWalls = new ArrayList<>();
                    tempWalls.add(newWall1);
                    tempWalls.add(newWall2);
                    manuOpenings(modifyWall, tempWalls);
                    Logger.e("testsss","in.........-8");

                    // Stops after the first cross-room split, so candidates left in the list are
                    // not examined in this call.
                    return;
                }else if(GeometryUtils.isOnSegment(srcPoint1,srcPoint2,destPoint2)){
                    WallModel newWall1 = modifyWall.deepCopy();
                    newWall1.name = IdGenerator.randomUuid();
                    newWall1.startCornerName = modifyWall.startCornerName;
                    newWall1.stopCornerName = conincideWall.stopCornerName;

                    newWall1.startCorner = modifyWall.startCorner;
                    newWall1.endCorner = conincideWall.endCorner;

                    WallModel newWall2 = modifyWall.deepCopy();
                    newWall2.name = IdGenerator.randomUuid();
                    newWall2.startCornerName = conincideWall.stopCornerName;
                    newWall2.stopCornerName = modifyWall.stopCornerName;

                    newWall2.startCorner = conincideWall.endCorner;
                    newWall2.endCorner = modifyWall.endCorner;

                    wallMap.put(newWall1.name, newWall1);
                    ArrayList<CornerModel> pointlist11 = new ArrayList<>();
                    pointlist11.add(getWallMiddleCorner(modifyWall.name,0));
                    pointlist11.add(getWallMiddleCorner(conincideWall.name,1));
                    cornerMap.put(newWall1.name,pointlist11);

                    wallMap.put(newWall2.name, newWall2);
                    ArrayList<CornerModel> pointlist2 = new ArrayList<>();
                    pointlist2.add(getWallMiddleCorner(conincideWall.name,1));
                    pointlist2.add(getWallMiddleCorner(modifyWall.name,1));
                    cornerMap.put(newWall2.name, pointlist2);
                    wallRoom.realityWalls.add(newWall1);
                    wallRoom.realityWalls.add(newWall2);
                    mDrawModel.addWall(newWall1);
                    mDrawModel.addWall(newWall2);
                    wallRoom.realityWalls.remove(modifyWall);
                    mDeleteWalls.add(modifyWall);
                    // The source's start lies on the candidate: the shared part is newWall1, from
                    // the source's start to the candidate's end, and newWall3 covers the rest of
                    // the candidate.
                    if(GeometryUtils.isOnSegment(destPoint1,destPoint2,srcPoint1)){
                        WallModel newWall3 = modifyWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = modifyWall.startCornerName;
                        newWall3.stopCornerName = conincideWall.startCornerName;

                        newWall3.startCorner = modifyWall.startCorner;
                        newWall3.endCorner = conincideWall.startCorner;

                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> pointlist3 = new ArrayList<>();
                        pointlist3.add(getWallMiddleCorner(modifyWall.name,0));
                        pointlist3.add(getWallMiddleCorner(conincideWall.name,0));
                        cornerMap.put(newWall3.name,pointlist3);

                        otherRoom.realityWalls.add(newWall1);
                        otherRoom.realityWalls.add(newWall3);
                        otherRoom.realityWalls.remove(conincideWall);
                        mDrawModel.addWall(newWall3);
                        mDeleteWalls.add(conincideWall);
                        ArrayList<WallModel> temp3 = new ArrayList<>();
                        temp3.add(newWall3);
                        temp3.add(newWall1);
                        manuOpenings(conincideWall, temp3);
                    }else if(GeometryUtils.isOnSegment(destPoint1,destPoint2,srcPoint2)){
                        WallModel newWall3 = modifyWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = modifyWall.stopCornerName;
                        newWall3.stopCornerName = conincideWall.startCornerName;

                        newWall3.startCorner = modifyWall.endCorner;
                        newWall3.endCorner = conincideWall.startCorner;

                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> pointlist3 = new ArrayList<>();
                        pointlist3.add(getWallMiddleCorner(modifyWall.name,1));
                        pointlist3.add(getWallMiddleCorner(conincideWall.name,0));
                        cornerMap.put(newWall3.name,pointlist3);

                        otherRoom.realityWalls.add(newWall2);
                        otherRoom.realityWalls.add(newWall3);
                        otherRoom.realityWalls.remove(conincideWall);
                        mDrawModel.addWall(newWall3);
                        mDeleteWalls.add(conincideWall);
                        ArrayList<WallModel> temp3 = new ArrayList<>();
                        temp3.add(newWall3);
                        temp3.add(newWall2);
                        manuOpenings(conincideWall, temp3);
                    }
                    ArrayList<WallModel> tempWalls = new ArrayList<>();
                    tempWalls.add(newWall1);
                    tempWalls.add(newWall2);
                    manuOpenings(modifyWall, tempWalls);
                    Logger.e("testsss","in.........-9");

                    return;
                }
            }
        }

    }

    /**
     * Offers the old wall's openings to each new wall in list order. An opening that fits several
     * new walls ends up on the last one that fits.
     */
    private void manuOpenings(WallModel oldwall, ArrayList<WallModel> newWalls){
        if(newWalls != null && newWalls.size() > 0){
            for (WallModel newWall : newWalls){
                manuOpenings(oldwall, newWall);
            }
        }
    }

    /**
     * Projects both ends of each opening on the old wall onto the new wall's line. If both
     * projections fall within the new wall's segment, the opening moves to that wall. If only one
     * does, it is queued in mTempOpens. If neither does, it keeps its wall name.
     */
    private void manuOpenings(WallModel oldwall, WallModel newwall){
        ArrayList<OpeningModel> openingModels = mDrawModel.getOpeningsWithWallName(oldwall.name);
        if(openingModels != null && openingModels.size() > 0){
            for (OpeningModel open : openingModels){
                PointF op1 = open.points.get(0);
                PointF op2 = open.points.get(1);
                // Reads the new wall's cornerMap entry, which is why every split branch puts that
                // entry before calling here.
                PointF w1 = getWallMiddleCorner(newwall.name,0).convertToPoint();
                PointF w2 = getWallMiddleCorner(newwall.name,1).convertToPoint();
                PointF npop1 = GeometryUtils.projectOntoLine(op1,w1,w2);
                PointF npop2 = GeometryUtils.projectOntoLine(op2,w1,w2);
                if(GeometryUtils.areBothOnSegment(w1,w2,npop1,npop2)){
                    open.wallName = newwall.name;
                }else if(GeometryUtils.isOnSegment(w1,w2,npop1) || GeometryUtils.isOnSegment(w1,w2,npop2)){
                    if(!mTempOpens.contains(open)) {
                        mTempOpens.add(open);
                    }
                }
            }
        }
    }

    /**
     * Returns the first room, in model order, whose realityWalls lists the name, so a wall listed
     * by two rooms resolves to the earlier room. Null entries in a room's list are skipped.
     */
    private RoomModel getRoomWithWallName(String wallName) {
        ArrayList<RoomModel> roomModels = mDrawModel.getRooms();
        for (RoomModel roomModel : roomModels) {
            for (WallModel wallModel : roomModel.realityWalls) {
                if(wallModel != null && wallModel.name.equals(wallName)){
                    return roomModel;
                }
            }
        }
        return null;
    }

    /**
     * Replaces each room's wall entries with the model's wall object of the same name, so changes
     * made through either reference are seen by both. It then gives every model wall a cornerMap
     * pair looked up by corner name in middleCorners. Existing map entries are kept, so a repeated
     * call adds only new names.
     */
    private void dataBinding() {
        for (RoomModel roomModel : mDrawModel.getRooms()) {
            ArrayList<WallModel> wallModels = roomModel.realityWalls;
            for (int i = 0; i < wallModels.size(); i++) {
                WallModel wallModel = wallModels.get(i);
                WallModel wall = mDrawModel.getWallByName(wallModel.name);
                wallModels.set(i, wall);
                if (!wallMap.containsKey(wallModel.name)) {
                    wallMap.put(wallModel.name, wall);
                }
            }
        }
        for (WallModel wallModel : mDrawModel.getWalls()) {
            // A corner name missing from middleCorners puts null into the pair. isConincideWall
            // reads null as no relation, and dealAllWall skips such walls.
            CornerModel startCorner = getCornerByName(wallModel.startCornerName, middleCorners);
            CornerModel endCorner = getCornerByName(wallModel.stopCornerName, middleCorners);
            if (!cornerMap.containsKey(wallModel.name)) {
                ArrayList<CornerModel> tempCorners = new ArrayList<>();
                tempCorners.add(startCorner);
                tempCorners.add(endCorner);
                cornerMap.put(wallModel.name, tempCorners);
            }
        }
    }

    /**
     * Linear scan that returns the first corner whose name equals the given one. A null list gives
     * null.
     */
    private CornerModel getCornerByName(String name, ArrayList<CornerModel> corners) {
        if (corners == null) return null;
        for (CornerModel corner : corners) {
            if (corner.name.equals(name)) {
                return corner;
            }
        }
        return null;
    }

    /**
     * 区分共线 、 线上面有点   判断是否需要调整墙体
     */
    private int isConincideWall(CornerModel pointa1,CornerModel pointa2, CornerModel pointb1,CornerModel pointb2){
        return isConincideWall(pointa1,pointa2,pointb1,pointb2,null,null);
    }

    /**
     * 区分共线 、 线上面有点   判断是否需要调整墙体
     *
     * @return 1 共线
     * 2 线上有点 需要调整
     * 0 不处理
     */
    private int isConincideWall(CornerModel pointa1,CornerModel pointa2, CornerModel pointb1,CornerModel pointb2,WallModel srcWall,WallModel destWall) {

        if(pointa1 == null || pointa2 == null || pointb1 == null || pointb2 == null){
            return 0;
        }

        // Lengths are scaled by halfDimen and then divided by 0.05, the same conversion used for
        // the gap checks below. The wall length fields are compared in these units.
        float lengtha = AppUtils2.halfDimen(GeometryUtils.distance(pointa1.convertToPoint(), pointa2.convertToPoint()), FWApplication.getInstance())/0.05f;
        float lengthb = AppUtils2.halfDimen(GeometryUtils.distance(pointb1.convertToPoint(), pointb2.convertToPoint()), FWApplication.getInstance())/0.05f;

        if(lengtha < 20 || lengthb < 20){
            return 0;
        }
        // Coordinates are cut to int before the intersection test, so fractions are ignored; for
        // example, (10.7, 5.2) is tested as (10, 5). A (-1,-1) result is what marks the collinear
        // case.
        PointF point = GeometryUtils.findIntersection(new PointF((int) pointa1.x, (int) pointa1.y),
                new PointF((int) pointa2.x, (int) pointa2.y),
                new PointF((int) pointb1.x, (int) pointb1.y),
                new PointF((int) pointb2.x, (int) pointb2.y));

        if (point.equals(-1f, -1f)) {
            return 1;
        }

        // The four-argument form stops here, which is why it can never return 2.
        if(srcWall == null || destWall == null){
            return 0;
        }

        // format truncates each point in place and returns it; the overlap test runs on the
        // truncated coordinates.
        if(!GeometryUtils.segmentsOverlap(format(pointa1.convertToPoint()),format(pointa2.convertToPoint()), format(pointb1.convertToPoint()),  format(pointb2.convertToPoint()))){
            return 0;
        }

        try {
            // The scaled distance from the first wall's start to the second wall's line must be
            // above 3 and below half the summed wall lengths. For lengths 100 and 80, it must lie
            // strictly between 3 and 90.
            float distance = AppUtils2.halfDimen(GeometryUtils.distanceToLine(pointa1.convertToPoint(), pointb1.convertToPoint(), pointb2.convertToPoint()), FWApplication.getInstance())/0.05f;
            if(distance >= srcWall.length/2+destWall.length/2 || distance<=3){
                return 0;
            }
            // A second length floor, this time on unscaled distances.
            if(GeometryUtils.distance(pointa1.convertToPoint(),pointa2.convertToPoint()) < 30 || GeometryUtils.distance(pointb1.convertToPoint(),pointb2.convertToPoint()) < 30){
                return 0;
            }

            PointF wall1,wall2;

            wall1 = new PointF((pointa1.x + pointa2.x)/2, (pointa1.y + pointa2.y )/2);
            wall2 = new PointF((pointb1.x + pointb2.x)/2, (pointb1.y + pointb2.y )/2);

            // Builds a length-5 vector from each wall's midpoint toward its start and rotates it
            // by 90 to get a normal. The normal is rotated by 180 when the point it reaches lies
            // outside that wall's room polygon.
            Vector2 vectora = new Vector2(pointa1.x - wall1.x, pointa1.y - wall1.y).normalized().scaled(5);
            Vector2 vectorb = new Vector2(pointb1.x - wall2.x, pointb1.y - wall2.y).normalized().scaled(5);

            vectora = vectora.rotated(90);
            vectorb = vectorb.rotated(90);
            PointF wala = new PointF(vectora.x+wall1.x, vectora.y+wall1.y);
            PointF walb = new PointF(vectorb.x+wall2.x, vectorb.y+wall2.y);

            RoomModel room1 = getRoomWithWallName(srcWall.name);
            RoomModel room2 = getRoomWithWallName(destWall.name);

            if(room1 == null || room2 == null){
                return 0;
            }
            if(!GeometryUtils.isPointInPolygon(room1.points,wala)){
                vectora = vectora.rotated(180);
            }
            if(!GeometryUtils.isPointInPolygon(room2.points,walb)){
                vectorb = vectorb.rotated(180);
            }

            // Components below 0.5 are set to zero so that axis-aligned normals compare exactly.
            // For example, (0,5) and (0,-5) give a cosine of exactly -1.
            vectora.x = Math.abs(vectora.x) < 0.5 ? 0 : vectora.x;
            vectora.y = Math.abs(vectora.y) < 0.5 ? 0 : vectora.y;
            vectorb.x = Math.abs(vectorb.x) < 0.5 ? 0 : vectorb.x;
            vectorb.y = Math.abs(vectorb.y) < 0.5 ? 0 : vectorb.y;

            float value = vectora.cosAngle(vectorb);
            // The exact test -1 passes only for normals pointing in directly opposite directions;
            // any other angle falls through to 0.
            if(value ==-1){
                PointF pointF1 = GeometryUtils.projectOntoSegment(pointa1.convertToPoint(),pointb1.convertToPoint(),pointb2.convertToPoint());
                PointF pointF2 = GeometryUtils.projectOntoSegment(pointa2.convertToPoint(),pointb1.convertToPoint(),pointb2.convertToPoint());
                PointF pointF3 = GeometryUtils.projectOntoSegment(pointb1.convertToPoint(),pointa1.convertToPoint(),pointa2.convertToPoint());
                PointF pointF4 = GeometryUtils.projectOntoSegment(pointb2.convertToPoint(),pointa1.convertToPoint(),pointa2.convertToPoint());
                // Each end is projected onto the other segment, with (0,0) taken as no projection;
                // when no end projects, the walls do not face each other.
                if(pointF1.equals(0f,0f) && pointF2.equals(0f,0f) && pointF3.equals(0f,0f) && pointF4.equals(0f,0f)){
                    return 0;
                }
                float disPoint=-222f;
                // Uses the first pair that exists. Both ends of one wall projected onto the other
                // give the distance between the two projections. A mixed pair measures between the
                // midpoints of each end and its projection.
                if(!pointF1.equals(0f,0f) && !pointF2.equals(0f,0f)){
                    disPoint = GeometryUtils.distance(pointF1, pointF2);
                }else if(!pointF3.equals(0f,0f) && !pointF4.equals(0f,0f)){
                    disPoint = GeometryUtils.distance(pointF3, pointF4);
                }else if(!pointF1.equals(0f,0f) && !pointF3.equals(0f,0f)){
                    float x = (pointF1.x+pointa1.convertToPoint().x)/2;
                    float y = (pointF1.y + pointa1.convertToPoint().y)/2;
                    PointF pf1 = new PointF(x,y);
                    float x1 = (pointF3.x + pointb1.convertToPoint().x)/2;
                    float y1 = (pointF3.y + pointb1.convertToPoint().y)/2;
                    PointF pf2 = new PointF(x1,y1);
                    disPoint = GeometryUtils.distance(pf1, pf2);
                }else if(!pointF1.equals(0f,0f) && !pointF4.equals(0f,0f)){
                    float x = (pointF1.x + pointa1.convertToPoint().x)/2;
                    float y = (pointF1.y + pointa1.convertToPoint().y)/2;
                    PointF pf1 = new PointF(x,y);
                    float x1 = (pointF4.x + pointb2.convertToPoint().x)/2;
                    float y1 = (pointF4.y + pointb2.convertToPoint().y)/2;
                    PointF pf2 = new PointF(x1,y1);
                    disPoint = GeometryUtils.distance(pf1, pf2);
                }else if(!pointF2.equals(0f,0f) && !pointF3.equals(0f,0f)){
                    float x = (pointF2.x + pointa2.convertToPoint().x)/2;
                    float y = (pointF2.y + pointa2.convertToPoint().y)/2;
                    PointF pf1 = new PointF(x,y);
                    float x1 = (pointF3.x + pointb1.convertToPoint().x)/2;
                    float y1 = (pointF3.y + pointb1.convertToPoint().y)/2;
                    PointF pf2 = new PointF(x1,y1);
                    disPoint = GeometryUtils.distance(pf1, pf2);
                }else if(!pointF2.equals(0f,0f) && !pointF4.equals(0f,0f)){
                    float x = (pointF2.x + pointa2.convertToPoint().x)/2;
                    float y = (pointF2.y + pointa2.convertToPoint().y)/2;
                    PointF pf1 = new PointF(x,y);
                    float x1 = (pointF4.x + pointb2.convertToPoint().x)/2;
                    float y1 = (pointF4.y + pointb2.convertToPoint().y)/2;
                    PointF pf2 = new PointF(x1,y1);
                    disPoint = GeometryUtils.distance(pf1, pf2);
                }

                // Returns 2 only when the scaled gap exceeds the summed wall lengths. Example: 200
                // against 100 + 80 gives 20 > 0, so the result is 2. A gap that stays negative
                // falls through to 0.
                if(disPoint>0f){
                    disPoint= AppUtils2.halfDimen(disPoint,FWApplication.getInstance())/0.05f;
                    if((disPoint - (srcWall.length + destWall.length))<=0){
                        return 0;
                    }
                    return 2;
                }
            }
        }catch (Exception e){
            return 0;
        }

        return 0;
    }

    /**
     * 取int 值
     */
    private PointF format(PointF point) {
        // Truncates toward zero and changes the point passed in; for example, -3.7 becomes -3.
        // Subtracting 0f leaves the value as it is.
        point.x = (int)(point.x - 0f);
        point.y = (int)(point.y - 0f);
        return point;
    }

    /**
     * 重新调整最近的三点指向 便于移动线
     * 根据点指向移动墙体
     *
     * @param srcWall
     * @param coincidentWalls 有范围偏差 重新调整墙
     * @param nearbyWalls     无偏差 点移线
     */
    private void resetErrorMiddleCorner(WallModel srcWall, ArrayList<WallModel> coincidentWalls, ArrayList<WallModel> nearbyWalls) {
        // The callers in this class pass the flag-2 walls as coincidentWalls and the flag-1 walls
        // as nearbyWalls.
        if (srcWall == null || coincidentWalls == null || nearbyWalls == null)
            return;

        // The source corners are the shared cornerMap objects, so every move made below stays in
        // the map and affects every wall built on them.
        CornerModel corner0 = getWallMiddleCorner(srcWall.name, 0);
        CornerModel corner1 = getWallMiddleCorner(srcWall.name, 1);

        // With collinear partners present, each nearby wall is projected onto the source's line
        // and the source itself does not move.
        if (nearbyWalls.size() > 0) {//都挪到源线上 对齐源线
            for (WallModel coinWall : coincidentWalls) {
                CornerModel cocorner0 = getWallMiddleCorner(coinWall.name, 0);
                CornerModel cocorner1 = getWallMiddleCorner(coinWall.name, 1);
                resetErrorMiddleCorner(corner0, corner1, cocorner0, cocorner1, srcWall, coinWall, false);
            }
        } else { //两条错线对齐
            // With no collinear partners, only the first nearby wall is averaged with the source.
            // The rest are then projected onto the source's line as it stands after that average.
            int i = 0;
            for (WallModel coinWall : coincidentWalls) {
                CornerModel cocorner0 = getWallMiddleCorner(coinWall.name, 0);
                CornerModel cocorner1 = getWallMiddleCorner(coinWall.name, 1);
                if(i == 0){
                    resetErrorMiddleCorner(corner0, corner1, cocorner0, cocorner1, srcWall, coinWall, true);
                }else {
                    resetErrorMiddleCorner(corner0, corner1, cocorner0, cocorner1, srcWall, coinWall, false);
                }
                i++;
            }
        }
    }
    /**
     * 重新调整最近的三点指向 便于移动线
     */
    private void resetErrorMiddleCorner(CornerModel cwall0, CornerModel cwall1,
                                        CornerModel cowall0, CornerModel cowall1,
                                        WallModel wall0, WallModel cowall,
                                        boolean isAverage) {
        // Changes corner x and y in place. Any exception is swallowed, so an exception raised
        // after the corners have moved leaves them moved with the lengths unchanged.
        try {
            if (isAverage) {//所有点取平均值
                // All four projections are taken from the corner positions before any of them
                // moves.
                PointF wall1 = GeometryUtils.projectOntoLine(cwall0.convertToPoint(), cowall0.convertToPoint(), cowall1.convertToPoint());
                PointF wall2 = GeometryUtils.projectOntoLine(cwall1.convertToPoint(), cowall0.convertToPoint(), cowall1.convertToPoint());

                PointF wall3 = GeometryUtils.projectOntoLine(cowall0.convertToPoint(), cwall0.convertToPoint(), cwall1.convertToPoint());
                PointF wall4 = GeometryUtils.projectOntoLine(cowall1.convertToPoint(), cwall0.convertToPoint(), cwall1.convertToPoint());

                // The cast applies to the sum and then integer division halves it; for example,
                // 10.6 + 13.0 becomes 23, and 23 / 2 gives 11.
                cwall0.x = (int) (wall1.x + cwall0.x) / 2;
                cwall0.y = (int) (wall1.y + cwall0.y) / 2;
                cwall1.x = (int) (wall2.x + cwall1.x) / 2;
                cwall1.y = (int) (wall2.y + cwall1.y) / 2;

                cowall0.x = (int) (wall3.x + cowall0.x) / 2;
                cowall0.y = (int) (wall3.y + cowall0.y) / 2;
                cowall1.x = (int) (wall4.x + cowall1.x) / 2;
                cowall1.y = (int) (wall4.y + cowall1.y) / 2;

                // The distance from the model corner named like cwall0 to the segment between the
                // two projected points is scaled, and twice that value is set as the length of
                // both walls.
                float distance = (int) AppUtils2.halfDimen(GeometryUtils.distanceToSegment(mDrawModel.getCornerByName(cwall0.name).convertToPoint(), wall1, wall2), FWApplication.getInstance())/0.05f;
                wall0.length = distance * 2;
                cowall.length = distance * 2;
            }else {//所有点指向
                PointF wall3 = GeometryUtils.projectOntoLine(cowall0.convertToPoint(), cwall0.convertToPoint(), cwall1.convertToPoint());
                PointF wall4 = GeometryUtils.projectOntoLine(cowall1.convertToPoint(), cwall0.convertToPoint(), cwall1.convertToPoint());

                // Both partner corners are snapped onto the source's line, truncated to int, and
                // the partner takes the source's length.
                cowall0.x = (int) wall3.x;
                cowall0.y = (int) wall3.y;
                cowall1.x = (int) wall4.x;
                cowall1.y = (int) wall4.y;

                cowall.length = wall0.length;
            }
        } catch (Exception e) {

        }
    }

    /**
     * 获取墙体的中轴点
     */
    private CornerModel getWallMiddleCorner(String name, int postion) {
        // A name absent from cornerMap gives a new CornerModel(0,0) on every call, so writes to it
        // are lost and comparisons treat that end as the origin. Position 0 is the start and 1 the
        // end, and any other index throws.
        return cornerMap.get(name) == null ? new CornerModel(0, 0) : cornerMap.get(name).get(postion);
    }

    /**
     * 比较两个点是否相等
     */
    private boolean isSameValueCorner(CornerModel corner, CornerModel pointF){
        // Null on either side gives false. Otherwise the match uses the tolerance of
        // isNearlyEqualPoint.
        if(corner == null || pointF == null){
            return false;
        }

        if(GeometryUtils.isNearlyEqualPoint(new PointF(corner.x,corner.y),new PointF(pointF.x,pointF.y))){
            return true;
        }
        return false;
    }

    /**
     * 处理所有点 点指向
     */
    private void dealAllCorners(){
        // For each middle corner, lists the walls whose start, or failing that whose end, lies
        // near it. When two or more walls meet there, the first wall's corner name at that point
        // is written onto the others. Example: wall A's start "c1" and wall B's end "c7" both lie
        // near the corner, so B's stop name becomes "c1".
        for(CornerModel cornerModel : middleCorners){
            ArrayList<String> corners = new ArrayList<>();
            ArrayList<Integer> index = new ArrayList<>();
            for(WallModel temp : mDrawModel.getWalls()){
                // A wall whose two ends both lie near the corner is listed once, with its start.
                if(isSameValueCorner(getWallMiddleCorner(temp.name,0),cornerModel)){
                    corners.add(temp.name);
                    index.add(0);
                }else if(isSameValueCorner(getWallMiddleCorner(temp.name,1),cornerModel)){
                    corners.add(temp.name);
                    index.add(1);
                }
            }

            if(corners.size() >1){
                int b = index.get(0);
                // Names are resolved through wallMap, whose objects after dataBinding are the
                // model's own walls, so the renaming reaches the model.
                WallModel tempWall = wallMap.get(corners.get(0));
                if(tempWall == null){
                    // A missing first wall skips only this corner.
                    continue;
                }
                String namec = b==0?tempWall.startCornerName:tempWall.stopCornerName;
                for(int i=1;i<corners.size();i++){
                    String name = corners.get(i);
                    int a = index.get(i);
                    WallModel tmpWall = wallMap.get(name);

                    if(tmpWall == null){
                        continue;
                    }

                    // Only names that differ are rewritten.
                    if(!namec.equals((a==0?tmpWall.startCornerName:tmpWall.stopCornerName))){
                        if(a==0){
                            tmpWall.startCornerName = namec;
                        }else {
                            tmpWall.stopCornerName = namec;
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理门窗 构建新的墙体后匹配
     * opening wall 有偏差匹配 其它直接合线 不处理
     */
    private void dealOpenings() {
        // First step: each queued opening moves to the first wall, in model order, that lies
        // within 40 and does not cross it, and whose segment holds both projected ends. Queued
        // openings with no such wall keep their wall name.
        for (int i = 0; i < mTempOpens.size(); i++) {
            OpeningModel open = mTempOpens.get(i);
            ArrayList<WallModel> walls = getMinDisOpeningWall(open);
            for (int j = 0; j < walls.size(); j++) {
                WallModel wall = walls.get(j);
                PointF op1 = open.points.get(0);
                PointF op2 = open.points.get(1);
                PointF w1 = getWallMiddleCorner(wall.name, 0).convertToPoint();
                PointF w2 = getWallMiddleCorner(wall.name, 1).convertToPoint();
                PointF npop1 = GeometryUtils.projectOntoLine(op1, w1, w2);
                PointF npop2 = GeometryUtils.projectOntoLine(op2, w1, w2);
                if (GeometryUtils.areBothOnSegment(w1, w2, npop1, npop2)) {
                    open.wallName = wall.name;
                    break;
                }
            }
        }
        // Second step: an opening whose wall name occurs in wallNamesStr, or any opening when that
        // text is empty, is re-centred and trimmed. The rest are collected and removed after the
        // loop, which keeps the index walk intact.
        ArrayList<OpeningModel> temp = new ArrayList<>();
        for (int i = 0; i < mDrawModel.getOpenings().size(); i++) {
            OpeningModel open = mDrawModel.getOpenings().get(i);
            if (wallNamesStr.toString().contains(open.wallName) || TextUtils.isEmpty(wallNamesStr)) {
                checkOpenWidth(open);
            } else {
                temp.add(open);
            }
        }
        if (temp.size() > 0) {
            mDrawModel.getOpenings().removeAll(temp);
        }
    }

    /**
     * Re-centres an opening on its wall's axis and, for four opening types, trims its width or
     * shifts it away from the wall's ends. Types 1003 and 1005 take their ends from points, and
     * the others from startCorner and endCorner.
     */
    private void checkOpenWidth(OpeningModel open) {
        try {
            // A wall name with no cornerMap entry leaves this null, and reading it below throws
            // into the catch before anything is changed.
            ArrayList<CornerModel> openPoints = cornerMap.get(open.wallName);
            PointF diserverb;
            PointF diservere;
            if (open.openingType != 1003 && open.openingType != 1005) {
                diserverb = new PointF(open.startCorner.x, open.startCorner.y);
                diservere = new PointF(open.endCorner.x, open.endCorner.y);
            } else {
                diserverb = open.points.get(0);
                diservere = open.points.get(1);
            }
            PointF middlePoint = new PointF((diserverb.x + diservere.x) / 2, (diserverb.y + diservere.y) / 2);
            WallModel nearWall = mDrawModel.getWallByName(open.wallName);
            PointF b = openPoints.get(0).convertToPoint();
            PointF e = openPoints.get(1).convertToPoint();
            // Without a model wall of that name, the opening is placed at the middle of its own
            // ends.
            if (nearWall == null) {
                open.x = middlePoint.x;
                open.y = middlePoint.y;
            } else {
                PointF diff =  new PointF(0,0);
                // A wall end within isNearlyEqualPoint of (0,0) skips the projection, and the
                // opening's own midpoint is used instead.
                if(GeometryUtils.isNearlyEqualPoint(b, diff) || GeometryUtils.isNearlyEqualPoint(e, diff)){
                    open.x = middlePoint.x;
                    open.y = middlePoint.y;
                } else {
                    // Otherwise the midpoint is projected onto the wall's line, which pulls the
                    // opening onto the axis.
                    PointF pnew = GeometryUtils.projectOntoLine(middlePoint, b, e);
                    open.x = pnew.x;
                    open.y = pnew.y;
                }
            }
            // Only the types listed here are resized or shifted; every other type is only
            // re-centred.
            if (open.openingType == 1003 || open.openingType == 1001
                    || open.openingType == 1005 || open.openingType == 1002) {
                // Here the distance is divided by 0.05 before halfDimen, the reverse of the order
                // used elsewhere. remain is the width minus (wall length - 240).
                float wallLenth = AppUtils2.halfDimen(GeometryUtils.distance(b, e) / 0.05f, FWApplication.getInstance());
                float remain = open.width - (wallLenth - 240.0f);
                float mb = GeometryUtils.distance(b, new PointF(open.x, open.y));
                float me = GeometryUtils.distance(e, new PointF(open.x, open.y));
                float m = Math.min(mb, me);
                float openLengthDp = AppUtils2.twiceDimen(open.width * 0.05f,FWApplication.getInstance());
                // Example: wall length 1000 and width 800 give remain 40, so the width becomes 760
                // and the opening moves to the wall's midpoint. Width 1000 gives remain 240, which
                // is at least 200, so only 10 is taken off, leaving 990.
                if (remain> 0 ) {
                    if (remain >= 200) {
                        open.width -= 10;
                    } else {
                        open.width -=  remain;
                    }
                    open.x = (b.x + e.x) / 2;
                    open.y = (b.y + e.y) / 2;
                } else if(remain == 0){
                    open.width -= 10;
                    open.x = (b.x + e.x) / 2;
                    open.y = (b.y + e.y) / 2;
                } else {

                    // res is half the opening plus a margin of 12, minus the distance to the
                    // nearer wall end. Example: opening 100 and m 40 give res 22, so the opening
                    // is moved 11 away from the nearer end.
                    float  res = openLengthDp/2 - m  +12;
                    // shift the opening away from the nearer wall end
                    if(res>0.1){
                        Vector2 vector;
                        // When mb > me the nearer end is e, so the vector points from e toward b.
                        if(mb>me){
                            vector  = new Vector2(b.x - e.x, b.y-e.y).normalized();
                        }else {
                            vector  = new Vector2(e.x - b.x , e.y-b.y).normalized();
                        }
                        vector = vector.scaled((openLengthDp/2+12  -m)/2);
                        open.x +=vector.x;
                        open.y +=vector.y;
                    }
                    // An opening whose edge sits almost exactly at the margin loses 10 of width.
                    if(Math.abs(res)<0.2){
                        open.width -= 10;
                    }
                }


            }

        } catch (Exception e) {
            // Changes made before the exception stay on the opening.
            Logger.d("checkOpenWidth", "checkOpenWidth exception ");
        }
    }

    /**
     * 获取距离最近的墙
     * 1.墙体与门窗垂直距离
     * 2.门窗与墙体有交集
     */
    private ArrayList<WallModel> getMinDisOpeningWall(OpeningModel openModel) {
        // Returns the walls, in model order and without sorting, that the opening line does not
        // cross and whose line lies within 40 of the opening's first point. dealOpenings takes the
        // first of them that fits.
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        ArrayList<WallModel> arrayList = new ArrayList<>();
        for (int i = 0; i < walls.size(); i++) {
            WallModel wall = walls.get(i);
            PointF op1 = openModel.points.get(0);
            PointF op2 = openModel.points.get(1);
            PointF w1;
            PointF w2;
            // A wall whose end lookup throws, such as on a null corner, is skipped.
            try {
                w1 = getWallMiddleCorner(wall.name, 0).convertToPoint();
                w2 = getWallMiddleCorner(wall.name, 1).convertToPoint();
            } catch (Exception e) {
                continue;
            }
            PointF point = GeometryUtils.lineIntersection(op1, op2, w1, w2);
            // The code reads a (0,0) result from lineIntersection as no crossing; any other result
            // means the wall crosses the opening, so that wall is left out.
            if (!point.equals(0f, 0f)) {//相交剔除
                continue;
            }
            float distance = GeometryUtils.perpendicularDistance(op1, w1, w2);
            if (distance < 40) {
                if (!arrayList.contains(wall)) {
                    arrayList.add(wall);
                }
            }
        }
        return arrayList;
    }
}
