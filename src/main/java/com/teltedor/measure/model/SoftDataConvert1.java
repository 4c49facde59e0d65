/*
 * Cleans up a DrawModel of rooms, walls, corners and openings in place. Overlapping walls are
 * merged or split, crossing walls are pulled onto a common line, and corners at the same spot get
 * one name. Openings are then moved onto the wall pieces that now hold them, and very short walls
 * are dropped. convert drives a fixed sequence of private steps that share wallMap, cornerMap,
 * middleCorners and the work lists, so the steps depend on running in that order. convert clears
 * that shared state at the end, so one instance serves a single conversion.
 */
package com.teltedor.measure.model;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.geometry.Vector2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述 ：二次处理数据
 */
public class SoftDataConvert1 {

    /**
     * The model being converted, changed in place; convert sets it to null when any step throws,
     * and that null becomes the result.
     */
    private DrawModel mDrawModel;
    /**
     * Maps a wall name to its WallModel. dataBinding fills it from the rooms' walls, the split and
     * replace branches add new walls to it, and dealAllCorners reads it to find the walls whose
     * corner names it rewrites.
     */
    private HashMap<String, WallModel> wallMap = new HashMap<>();
    /**
     * Maps a wall name to a two-element list: index 0 is the start middle corner and index 1 the
     * end. The entries are the same CornerModel objects held in middleCorners, so moving one
     * corner moves it for every wall that uses it.
     */
    private HashMap<String, ArrayList<CornerModel>> cornerMap = new HashMap<>();
    /**
     * Middle corners taken from the model by convert; getCornerByName searches this list by name
     * when rooms and walls are bound to corner objects.
     */
    private ArrayList<CornerModel> middleCorners;
    /**
     * Walls marked for removal. isDeleteWall matches them by name. getMutualWall removes them in
     * one batch and then reuses this field for walls that belong to no room.
     */
    private ArrayList<WallModel> mDeleteWalls = new ArrayList<>();
    /**
     * Openings that only part of a split wall piece covers; dealOpenings later looks for a nearby
     * wall that holds both of their ends.
     */
    private ArrayList<OpeningModel> mTempOpens = new ArrayList<>();
    /**
     * Reference walls found to lie inside another wall during dealWithConincideWalls;
     * getMutualWall runs each of them through dealProblemWalls after its main pass.
     */
    private ArrayList<WallModel> mProblemWalls = new ArrayList<>();
    /**
     * Partners of walls already queued in mProblemWalls; they are run through dealProblemWalls
     * after mProblemWalls has been handled.
     */
    private ArrayList<WallModel> mErrorWalls = new ArrayList<>();


    /**
     * Leaves mDrawModel null, so convert on this instance returns null without running any step.
     */
    public SoftDataConvert1() {
    }

    /**
     * The given model is not copied; convert mutates this same object.
     */
    public SoftDataConvert1(DrawModel drawModel) {
        mDrawModel = drawModel;
    }

    /**
     * Returns the same DrawModel after mutating it in place. A model with no rooms comes back
     * unchanged, and null comes back if any step throws. Because the finally block returns
     * mDrawModel, that field is the result on every path, including the early returns.
     */
    public DrawModel convert() {

        try {

            //数据转换异常不进行转换
            Logger.e("conincide",""+System.currentTimeMillis());
            // A null model, or one with no rooms, is returned as it is, and none of the later
            // steps run.
            if (mDrawModel != null) {
                if (mDrawModel.getRooms().size() < 1) {
                    return mDrawModel;
                } else {
                    // The room walls are rebuilt and rectified only when the reported SDK level is
                    // 14 or lower; on higher levels each room keeps the realityWalls it already
                    // had.
                    int androidVersion = NetworkUtil.getSdkVersion(FWApplication.getInstance());
                    //设置墙矫正
                    if (androidVersion<=14){
                        for (int i=0;i<mDrawModel.getRooms().size();i++){
                            RoomModel roomModel = mDrawModel.getRooms().get(i);
                            // realityWalls is replaced by the model's walls found from the room's
                            // own outline points, before checkTWallAndRectify is applied to the
                            // room.
                            roomModel.realityWalls = mDrawModel.getWallModelsWithPoints(roomModel.points);
                            //如果为4.0系统,则设置墙进行矫正
                            mDrawModel.checkTWallAndRectify(roomModel);
                        }
                    }
                }
            } else {
                return mDrawModel;
            }
            //设置所有角点
            middleCorners = (ArrayList<CornerModel>) mDrawModel.getMiddleCorners();

            //获取所有角落里面对应的中点坐标
            convertRoomPoints();

            //绑定数据
            dataBinding();

            //检查是否有相同墙
            checkAllWalls();

            //获取是否有重合墙
            getMutualWall();

            //统一所有的角点
            dealAllCorners();

            //中间值重新赋值到drawModel
            changeMiddleCorners();

            //统一所有的洞口
            dealOpenings();

            //删除所有距离<=2的墙
            dealAllWall();

            // The working state is released once every step has run; the helpers read these
            // fields, so a later call to any of them on this instance would find them null.
            wallMap = null;
            cornerMap = null;
            mDeleteWalls = null;
            mTempOpens = null;
            mProblemWalls = null;
            mErrorWalls = null;
        } catch (Exception e) {
            //发生异常的数据
            Logger.e("exception","error");
            // Any failure discards the whole result. The caller gets null rather than the model,
            // even though steps that already ran may have changed it.
            mDrawModel = null;
        } finally {
            // A return in finally overrides both the normal path and the catch, so the caller
            // always receives the current value of mDrawModel.
            return mDrawModel;
        }
    }

    /**
     * 将中点缓存 mDrawModel
     */
    private void changeMiddleCorners() {

        // Collects the corner objects from every wall's pair in cornerMap, including pairs for
        // walls created while splitting. contains drops repeats, so a corner shared by two walls
        // appears once. The model's middleCorners is replaced only when at least one corner was
        // found.
        if (cornerMap != null) {
            ArrayList<CornerModel> middleCorners = new ArrayList<>();
            for (Map.Entry<String, ArrayList<CornerModel>> map : cornerMap.entrySet()) {
                ArrayList<CornerModel> cornerList = map.getValue();
                if(cornerList==null){
                    continue;
                }
                for (CornerModel cornerModel : cornerList) {
                    if (!middleCorners.contains(cornerModel)) {
                        middleCorners.add(cornerModel);
                    }
                }
            }
            if (middleCorners.size() > 0) {
                mDrawModel.middleCorners = new ArrayList<>();
                mDrawModel.middleCorners.addAll(middleCorners);
            }
        }
    }

    /**
     * 房间内的点重新赋值
     */
    private void convertRoomPoints() {
        // Snaps each room outline point to the middle corner whose name matches the model corner
        // at that point. Points with no match keep their coordinates. This must run after convert
        // has set middleCorners.
        ArrayList<RoomModel> rooms = mDrawModel.getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel roomModel = rooms.get(i);
            ArrayList<PointF> points = roomModel.points;
            for (int j = 0; j < points.size(); j++) {
                PointF pointF1 = points.get(j);
                PointF middlePoint = getMiddlePoint(pointF1);
                if (middlePoint != null) {
                    // The existing PointF is changed rather than replaced, so anything else that
                    // holds the same point object sees the snapped position.
                    points.get(j).x = middlePoint.x;
                    points.get(j).y = middlePoint.y;
                }
            }
        }
    }

    /**
     * 获取点对应的中点坐标
     *
     * @param pointF 参数点
     * @return 点对应的中点坐标
     */
    private PointF getMiddlePoint(PointF pointF) {

        // Finds the model corner at this point, then the middle corner with the same name, and
        // returns that corner's position. Returns null when either lookup fails or when the model
        // has no corners, because the loop body then never runs.
        for (int i = 0; i < mDrawModel.getCorners().size(); i++) {
            CornerModel cornerModel = mDrawModel.getCornerModel(pointF);
            if (cornerModel != null) {
                CornerModel corner_model = getCornerByName(cornerModel.name, middleCorners);
                if (corner_model != null) {
                    return corner_model.convertToPoint();
                }
            }
        }
        return null;
    }

    /**
     * 获取所有重合墙
     */
    private void getMutualWall() {
        // For each wall, classifies every other wall with isConincideWall: 1 means fully
        // overlapping and 2 means crossing. Crossing partners first get their corners realigned by
        // resetErrorMiddleCorner. Both groups then go to dealWithConincideWalls, which may
        // replace, split or queue walls.
        ArrayList<WallModel> wallModels = mDrawModel.getWalls();
        for (int i = 0; i < wallModels.size(); i++) {
            WallModel wallModel1 = wallModels.get(i);
            ArrayList<WallModel> conincideWalls = new ArrayList<WallModel>();//重合(重复)的墙
            ArrayList<WallModel> errorWalls = new ArrayList<WallModel>();//勾叉墙
            for (int j = 0; j < wallModels.size(); j++) {
                WallModel wallModel2 = wallModels.get(j);
                // A wall is never compared with itself, and a pair is skipped when either side is
                // already marked for deletion by name.
                if (wallModel1.name.equals(wallModel2.name) || isDeleteWall(wallModel1) || isDeleteWall(wallModel2)) {
                    continue;
                }
                int isConincideWall = isConincideWall(getWallMiddleCorner(wallModel1.name, 0), getWallMiddleCorner(wallModel1.name, 1), getWallMiddleCorner(wallModel2.name, 0), getWallMiddleCorner(wallModel2.name, 1), wallModel1, wallModel2);
                if (isConincideWall == 1) {
                    //添加到重合量
                    conincideWalls.add(wallModel2);
                } else if (isConincideWall == 2) {
                    //添加到勾叉量
                    if (!errorWalls.contains(wallModel2)) {
                        errorWalls.add(wallModel2);
                    }
                }
            }
            // Crossing walls are realigned before being added to the overlap list, so
            // dealWithConincideWalls measures them with their corrected corners.
            if (errorWalls.size() > 0) {
                //错误量中点重新规定值
                resetErrorMiddleCorner(wallModel1, errorWalls, conincideWalls);
                conincideWalls.addAll(errorWalls);
            }
            dealWithConincideWalls(wallModel1, conincideWalls);
        }
        // size() is read again on each pass, so walls that dealProblemWalls itself adds to
        // mProblemWalls during this loop are processed as well.
        for (int i = 0; i < mProblemWalls.size(); i++) {
            WallModel wallModel = mProblemWalls.get(i);
            dealProblemWalls(wallModel, wallModels);
        }
        // Partners collected in mErrorWalls are handled only after every queued problem wall has
        // been reprocessed.
        if (mErrorWalls.size() > 0) {

            for (int i=0;i<mErrorWalls.size();i++){
                WallModel wallModel = mErrorWalls.get(i);
                dealProblemWalls(wallModel, wallModels);
            }
        }
        //集中处理删除墙
        if (mDeleteWalls.size() > 0) {
            // Deletions are applied in one batch after the comparisons, so walls are not removed
            // from wallModels while the passes above iterate over it.
            wallModels.removeAll(mDeleteWalls);
        }

        //删除不在房间内部的墙

        mDeleteWalls = new ArrayList<>();

        // A wall that no room's realityWalls lists by name is collected here and removed. This
        // includes walls that split branches took out of their room.
        for (int i = 0; i < wallModels.size(); i++) {
            WallModel wallModel = wallModels.get(i);
            RoomModel roomWithWallName = getRoomWithWallName(wallModel.name);
            if(roomWithWallName==null){//记录下未在房间内的墙
                mDeleteWalls.add(wallModels.get(i));
            }
        }

        wallModels.removeAll(mDeleteWalls);

    }


    /**
     * 从墙的列表里面获取勾叉墙进行矫正
     * @param wallModel1 参考对象
     * @param wallModels 参考对象墙的列表
     */
    private void dealProblemWalls(WallModel wallModel1, ArrayList<WallModel> wallModels) {
        // Runs the classify, realign and resolve sequence of getMutualWall's inner loop for one
        // reference wall against the given list. Skipped pairs follow the same name and deletion
        // rules.
        ArrayList<WallModel> conincideWalls = new ArrayList<WallModel>();//重合(重复)的墙
        ArrayList<WallModel> problemWalls = new ArrayList<WallModel>();//勾叉墙
        for (int j = 0; j < wallModels.size(); j++) {
            WallModel wallModel2 = wallModels.get(j);
            if (wallModel1.name.equals(wallModel2.name) || isDeleteWall(wallModel1) || isDeleteWall(wallModel2)) {
                continue;
            }
            int isConincideWall = isConincideWall(getWallMiddleCorner(wallModel1.name, 0), getWallMiddleCorner(wallModel1.name, 1), getWallMiddleCorner(wallModel2.name, 0), getWallMiddleCorner(wallModel2.name, 1), wallModel1, wallModel2);
            if (isConincideWall == 1) {
                //添加到重合量
                conincideWalls.add(wallModel2);
            } else if (isConincideWall == 2) {
                //添加到勾叉量
                if (!problemWalls.contains(wallModel2)) {
                    // A crossing partner is recorded once even if it matches twice.
                    problemWalls.add(wallModel2);
                }
            }
        }
        if (problemWalls.size() > 0) {
            //错误量中点重新规定值
            resetErrorMiddleCorner(wallModel1, problemWalls, conincideWalls);

            conincideWalls.addAll(problemWalls);
        }
        dealWithConincideWalls(wallModel1, conincideWalls);
    }

    /**
     * 重新执行勾叉墙矫正
     * @param conincideWalls
     */
    private void reSetErrorWalls(ArrayList<WallModel> conincideWalls) {
        // Repeats the classify, realign and resolve sequence for each listed wall against the
        // model's current walls. Here crossing partners are added without a duplicate check.
        ArrayList<WallModel> wallModels = mDrawModel.getWalls();
        for (int i=0;i<conincideWalls.size();i++){
            WallModel wallModel = conincideWalls.get(i);
            ArrayList<WallModel> conincideWalls1 = new ArrayList<WallModel>();//重合(重复)的墙
            ArrayList<WallModel> errorWalls = new ArrayList<WallModel>();//勾叉墙
            for (int j = 0; j < wallModels.size(); j++) {
                WallModel wallModel2 = wallModels.get(j);
                if (wallModel.name.equals(wallModel2.name) || isDeleteWall(wallModel) || isDeleteWall(wallModel2)) {
                    continue;
                }
                int isConincideWall = isConincideWall(getWallMiddleCorner(wallModel.name, 0), getWallMiddleCorner(wallModel.name, 1), getWallMiddleCorner(wallModel2.name, 0), getWallMiddleCorner(wallModel2.name, 1), wallModel, wallModel2);
                if (isConincideWall == 1) {
                    //添加到重合量
                    conincideWalls1.add(wallModel2);
                } else if (isConincideWall == 2) {
                    //添加到勾叉量
                    errorWalls.add(wallModel2);
                }
            }
            if (errorWalls.size() > 0) {
                //错误量中点重新规定值
                resetErrorMiddleCorner(wallModel, errorWalls, conincideWalls1);
                conincideWalls1.addAll(errorWalls);
            }
            dealWithConincideWalls(wallModel, conincideWalls1);
        }
    }

    /**
     * Matches by name, not by reference, so another object with the same name counts as deleted.
     * Returns false when the list is null or empty.
     */
    private boolean isDeleteWall(WallModel wallModel) {
        if (mDeleteWalls != null && mDeleteWalls.size() > 0) {
            for (WallModel w : mDeleteWalls) {
                if (w.name.equals(wallModel.name)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 处理完全重叠的墙
     *
     * @param wallModel
     * @param conincideWalls
     */

    private void dealWithConincideWalls(WallModel wallModel, ArrayList<WallModel> conincideWalls) {

        // Resolves each candidate against usuafulWalls, the walls still standing for this
        // reference wall, which starts as just the reference wall. A candidate is handled only if
        // it fully overlaps one of them (useWall). It then replaces useWall, splits it into
        // pieces, is queued for later, or, for walls of different rooms, both walls are split
        // where they overlap. Nothing is done for an empty list.
        if (conincideWalls.size() == 0) {
            return;
        }
        Logger.e("conincide","wall_name:"+wallModel.name+"-----conincidewalls:"+conincideWalls.size());
        //获取墙所在的房间
        RoomModel roomWithWallName = getRoomWithWallName(wallModel.name);
        // Replacement and split walls must be added to a room's realityWalls, so nothing happens
        // when the reference wall belongs to no room.
        if (roomWithWallName == null) {
            return;
        }
        ArrayList<WallModel> usuafulWalls = new ArrayList<>();
        usuafulWalls.add(wallModel);
        for (WallModel wall : conincideWalls) {
            //冲合墙里面取一个墙和usuafulWalls里面的墙对比。如果usuafulWalls包含重合的不再进行处理
            WallModel useWall = null;
            // The four-argument check passes no WallModels, so it can only return 1 (full overlap)
            // or 0; the crossing result needs both walls.
            for (WallModel userfulWall : usuafulWalls) {
                int isConincideWall = isConincideWall(getWallMiddleCorner(userfulWall.name, 0), getWallMiddleCorner(userfulWall.name, 1), getWallMiddleCorner(wall.name, 0), getWallMiddleCorner(wall.name, 1));
                if (isConincideWall == 1) {//完全重叠
                    useWall = userfulWall;
                    break;
                }
            }
            if (useWall == null) {
                continue;
            }
            // A candidate that belongs to no room is skipped, since the different-room branch
            // below needs its room.
            RoomModel wallWithWallName = getRoomWithWallName(wall.name);
            if (wallWithWallName == null) {
                continue;
            }
            // New PointF values are built from the middle corners for the geometry tests; the
            // CornerModel objects themselves stay shared through cornerMap.
            PointF startPoint = new PointF(getWallMiddleCorner(useWall.name, 0).x, getWallMiddleCorner(useWall.name, 0).y);
            PointF stopPoint = new PointF(getWallMiddleCorner(useWall.name, 1).x, getWallMiddleCorner(useWall.name, 1).y);
            PointF wallcorner1 = new PointF(getWallMiddleCorner(wall.name, 0).x, getWallMiddleCorner(wall.name, 0).y);
            PointF wallcorner2 = new PointF(getWallMiddleCorner(wall.name, 1).x, getWallMiddleCorner(wall.name, 1).y);
            // Applies when areBothOnSegment accepts both of the candidate's ends for useWall's
            // segment; the branches below then decide how much of useWall remains.
            if (GeometryUtils.areBothOnSegment(startPoint, stopPoint, wallcorner1, wallcorner2)) {
                float length1 = GeometryUtils.distance(startPoint, stopPoint);
                float length2 = GeometryUtils.distance(wallcorner1, wallcorner2);//墙长度相同的情况
                // Lengths that differ only by rounding count as equal.
                if (GeometryUtils.isNearlyEqual(length1, length2)) {
                    // The pair is skipped when either wall is already marked for deletion, so one
                    // wall is not replaced twice.
                    if (mDeleteWalls.contains(wall) || mDeleteWalls.contains(useWall)) {//如果已经被包含,则跳出
                        continue;
                    }
                    Logger.e("testsss","in.........-1");
                    // Equal lengths: the candidate takes useWall's place in wallMap and in the
                    // room, useWall is marked for deletion, and useWall's openings are offered to
                    // the candidate.
                    wallMap.remove(useWall.name);
                    wallMap.put(wall.name, wall);
                    roomWithWallName.realityWalls.remove(useWall);
                    //新增墙的洞口将原先墙上的洞口替换
                    roomWithWallName.realityWalls.add(wall);
                    mDeleteWalls.add(useWall);
                    usuafulWalls.add(wall);
                    ArrayList<WallModel> useWa = new ArrayList<WallModel>();
                    useWa.add(wall);
                    manuOpenings(useWall, useWa);
                    continue;
                }

                // Shared start: the candidate covers useWall from its start point. One deep copy
                // of useWall with a new random name spans from the candidate's stop to useWall's
                // stop. For example, useWall (0,0)-(100,0) with candidate (0,0)-(40,0) leaves a
                // piece (40,0)-(100,0).
                if (GeometryUtils.isNearlyEqualPoint(startPoint, wallcorner1)) {
                    Logger.e("testsss","in.........-2"+" ----walldis:"+useWall.distance+"---conwalldis:"+wall.distance
                            +"---roomname:"+roomWithWallName.funcName+"----room1name:"+wallWithWallName.funcName);
                    WallModel newwall1 = useWall.deepCopy();//新建墙
                    newwall1.name = IdGenerator.randomUuid();
                    newwall1.startCornerName = wall.stopCornerName;
                    newwall1.stopCornerName = useWall.stopCornerName;

                    newwall1.startCorner = wall.endCorner;
                    newwall1.endCorner = useWall.endCorner;
                    // The candidate is put into wallMap along with the new piece so that
                    // dealAllCorners can find both by name.
                    wallMap.put(newwall1.name, newwall1);
                    wallMap.put(wall.name, wall);
                    ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                    cornerModels1.add(getWallMiddleCorner(wall.name, 1));
                    cornerModels1.add(getWallMiddleCorner(useWall.name, 1));
                    // The new piece reuses the existing corner objects, so later corner moves keep
                    // it joined to its neighbours.
                    cornerMap.put(newwall1.name, cornerModels1);
                    roomWithWallName.realityWalls.add(newwall1);
                    roomWithWallName.realityWalls.add(wall);
                    roomWithWallName.realityWalls.remove(useWall);
                    usuafulWalls.add(newwall1);
                    usuafulWalls.add(wall);
                    //参考对象useWall被删除
                    usuafulWalls.remove(useWall);
                    // The piece is registered in the model, in the room and in usuafulWalls, so
                    // later candidates in this loop match against the piece instead of the deleted
                    // useWall.
                    mDrawModel.addWall(newwall1);
                    mDeleteWalls.add(useWall);
                    ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                    arrayList.add(newwall1);
                    arrayList.add(wall);
                    // Openings on useWall move to whichever of the new pieces holds both of their
                    // ends.
                    manuOpenings(useWall, arrayList);
                    continue;
                }

                // Reversed candidate whose stop meets useWall's start. The remaining piece runs
                // from the candidate's start to useWall's stop; for example, candidate
                // (40,0)-(0,0) on useWall (0,0)-(100,0) leaves (40,0)-(100,0).
                if (GeometryUtils.isNearlyEqualPoint(startPoint, wallcorner2)) {
                    Logger.e("testsss","in.........-3");
                    WallModel newwall1 = useWall.deepCopy();//新建墙
                    newwall1.name = IdGenerator.randomUuid();
                    newwall1.startCornerName = wall.startCornerName;
                    newwall1.stopCornerName = useWall.stopCornerName;
                    newwall1.startCorner = wall.startCorner;
                    newwall1.endCorner = useWall.endCorner;
                    wallMap.put(newwall1.name, newwall1);
                    wallMap.put(wall.name, wall);
                    ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                    cornerModels1.add(getWallMiddleCorner(wall.name, 0));
                    cornerModels1.add(getWallMiddleCorner(useWall.name, 1));
                    cornerMap.put(newwall1.name, cornerModels1);
                    roomWithWallName.realityWalls.add(newwall1);
                    roomWithWallName.realityWalls.add(wall);
                    roomWithWallName.realityWalls.remove(useWall);
                    usuafulWalls.add(newwall1);
                    usuafulWalls.add(wall);
                    usuafulWalls.remove(useWall);
                    mDrawModel.addWall(newwall1);
                    mDeleteWalls.add(useWall);
                    ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                    arrayList.add(newwall1);
                    arrayList.add(wall);
                    manuOpenings(useWall, arrayList);
                    continue;
                }


                // Candidate start meets useWall's stop. The remaining piece runs from the
                // candidate's stop to useWall's start; for example, candidate (100,0)-(60,0) on
                // useWall (0,0)-(100,0) leaves (60,0)-(0,0).
                if (GeometryUtils.isNearlyEqualPoint(stopPoint, wallcorner1)) {
                    Logger.e("testsss","in.........-4");
                    WallModel newwall1 = useWall.deepCopy();//新建墙
                    newwall1.name = IdGenerator.randomUuid();
                    newwall1.startCornerName = wall.stopCornerName;
                    newwall1.stopCornerName = useWall.startCornerName;

                    newwall1.startCorner = wall.endCorner;
                    newwall1.endCorner = useWall.startCorner;
                    wallMap.put(newwall1.name, newwall1);
                    wallMap.put(wall.name, wall);
                    ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                    cornerModels1.add(getWallMiddleCorner(wall.name, 1));
                    cornerModels1.add(getWallMiddleCorner(useWall.name, 0));
                    cornerMap.put(newwall1.name, cornerModels1);
                    roomWithWallName.realityWalls.add(newwall1);
                    roomWithWallName.realityWalls.add(wall);
                    roomWithWallName.realityWalls.remove(useWall);
                    //新增墙的洞口将原先墙上的洞口替换
                    usuafulWalls.add(newwall1);
                    usuafulWalls.add(wall);
                    usuafulWalls.remove(useWall);
                    mDrawModel.addWall(newwall1);
                    mDeleteWalls.add(useWall);
                    ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                    arrayList.add(newwall1);
                    arrayList.add(wall);
                    manuOpenings(useWall, arrayList);
                    continue;
                }


                // Candidate stop meets useWall's stop. The remaining piece runs from the
                // candidate's start to useWall's start; for example, candidate (60,0)-(100,0) on
                // useWall (0,0)-(100,0) leaves (60,0)-(0,0).
                if (GeometryUtils.isNearlyEqualPoint(stopPoint, wallcorner2)) {
                    Logger.e("testsss","in.........-5");
                    WallModel newwall1 = useWall.deepCopy();//新建墙
                    newwall1.name = IdGenerator.randomUuid();
                    newwall1.startCornerName = wall.startCornerName;
                    newwall1.stopCornerName = useWall.startCornerName;

                    newwall1.startCorner = wall.startCorner;
                    newwall1.endCorner = useWall.startCorner;
                    wallMap.put(newwall1.name, newwall1);
                    wallMap.put(wall.name, wall);
                    ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                    cornerModels1.add(getWallMiddleCorner(wall.name, 0));
                    cornerModels1.add(getWallMiddleCorner(useWall.name, 0));
                    cornerMap.put(newwall1.name, cornerModels1);
                    roomWithWallName.realityWalls.add(newwall1);
                    roomWithWallName.realityWalls.add(wall);
                    roomWithWallName.realityWalls.remove(useWall);
                    mDrawModel.addWall(newwall1);
                    mDeleteWalls.add(useWall);
                    usuafulWalls.remove(useWall);
                    usuafulWalls.add(newwall1);
                    usuafulWalls.add(wall);
                    ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                    arrayList.add(newwall1);
                    arrayList.add(wall);
                    manuOpenings(useWall, arrayList);
                    continue;
                }

                // There is no shared endpoint, so the candidate lies inside useWall, which becomes
                // three walls. Comparing distances from useWall's start tells which candidate end
                // faces it.
                float dis1 = GeometryUtils.distance(startPoint, wallcorner1);
                float dis2 = GeometryUtils.distance(startPoint, wallcorner2);

                // The candidate's start is nearer useWall's start. For example, useWall
                // (0,0)-(100,0) and candidate (30,0)-(60,0) give dis1 30 < dis2 60. The pieces are
                // (30,0)-(0,0) and (60,0)-(100,0).
                if (dis1 < dis2) {
                    Logger.e("testsss","in.........-6");
                    WallModel newwall1 = useWall.deepCopy();//新建墙
                    newwall1.name = IdGenerator.randomUuid();
                    newwall1.startCornerName = wall.startCornerName;
                    newwall1.stopCornerName = useWall.startCornerName;
                    newwall1.startCorner = wall.startCorner;
                    newwall1.endCorner = useWall.startCorner;

                    WallModel newwall2 = useWall.deepCopy();//新建墙
                    newwall2.name = IdGenerator.randomUuid();
                    newwall2.startCornerName = wall.stopCornerName;
                    newwall2.stopCornerName = useWall.stopCornerName;

                    newwall2.startCorner = wall.endCorner;
                    newwall2.endCorner = useWall.endCorner;

                    wallMap.put(newwall1.name, newwall1);
                    ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                    cornerModels1.add(getWallMiddleCorner(wall.name, 0));
                    cornerModels1.add(getWallMiddleCorner(useWall.name, 0));
                    cornerMap.put(newwall1.name, cornerModels1);

                    wallMap.put(newwall2.name, newwall2);
                    ArrayList<CornerModel> cornerModels2 = new ArrayList<>();
                    cornerModels2.add(getWallMiddleCorner(wall.name, 1));
                    cornerModels2.add(getWallMiddleCorner(useWall.name, 1));
                    cornerMap.put(newwall2.name, cornerModels2);


                    roomWithWallName.realityWalls.add(newwall1);
                    roomWithWallName.realityWalls.add(newwall2);
                    roomWithWallName.realityWalls.add(wall);
                    roomWithWallName.realityWalls.remove(useWall);
                    usuafulWalls.add(newwall1);
                    usuafulWalls.add(newwall2);
                    usuafulWalls.add(wall);
                    usuafulWalls.remove(useWall);
                    mDrawModel.addWall(newwall1);
                    mDrawModel.addWall(newwall2);
                    mDeleteWalls.add(useWall);
                    ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                    arrayList.add(newwall1);
                    arrayList.add(newwall2);
                    arrayList.add(wall);
                    manuOpenings(useWall, arrayList);
                    continue;
                }
                // The candidate runs the other way. For example, candidate (60,0)-(30,0) gives
                // dis1 60 > dis2 30. Then newwall1 is (30,0)-(0,0) and newwall2 is (60,0)-(100,0).
                Logger.e("testsss","in.........-7");
                WallModel newwall1 = useWall.deepCopy();//新建墙
                newwall1.name = IdGenerator.randomUuid();
                newwall1.startCornerName = wall.stopCornerName;
                newwall1.stopCornerName = useWall.startCornerName;
                newwall1.startCorner = wall.endCorner;
                newwall1.endCorner = useWall.startCorner;

                WallModel newwall2 = useWall.deepCopy();//新建墙
                newwall2.name = IdGenerator.randomUuid();
                newwall2.startCornerName = wall.startCornerName;
                newwall2.stopCornerName = useWall.stopCornerName;

                newwall2.startCorner = wall.startCorner;
                newwall2.endCorner = useWall.endCorner;

                wallMap.put(newwall1.name, newwall1);
                ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                cornerModels1.add(getWallMiddleCorner(wall.name, 1));
                cornerModels1.add(getWallMiddleCorner(useWall.name, 0));
                cornerMap.put(newwall1.name, cornerModels1);

                wallMap.put(newwall2.name, newwall2);
                ArrayList<CornerModel> cornerModels2 = new ArrayList<>();
                cornerModels2.add(getWallMiddleCorner(wall.name, 0));
                cornerModels2.add(getWallMiddleCorner(useWall.name, 1));
                cornerMap.put(newwall2.name, cornerModels2);


                roomWithWallName.realityWalls.add(newwall1);
                roomWithWallName.realityWalls.add(newwall2);
                roomWithWallName.realityWalls.add(wall);
                roomWithWallName.realityWalls.remove(useWall);
                mDrawModel.addWall(newwall1);
                mDrawModel.addWall(newwall2);
                usuafulWalls.add(newwall1);
                usuafulWalls.add(newwall2);
                usuafulWalls.add(wall);
                usuafulWalls.remove(useWall);
                mDeleteWalls.add(useWall);
                ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                arrayList.add(newwall1);
                arrayList.add(newwall2);
                arrayList.add(wall);
                manuOpenings(useWall, arrayList);


            } else if (GeometryUtils.areBothOnSegment(wallcorner1, wallcorner2, startPoint, stopPoint)) {//说明勾叉墙

                // useWall lies inside the candidate, so nothing is split now. The first time,
                // useWall is queued in mProblemWalls to be rerun later as a reference wall. If it
                // is already queued, the candidate goes to mErrorWalls instead, at most once.
                if (mProblemWalls.contains(useWall)) {
                    if(!mErrorWalls.contains(wall)){
                        mErrorWalls.add(wall);
                    }

                } else {

                    Logger.e("problem","-----------------------------10");
                    mProblemWalls.add(useWall);
                }
            } else if (!wallWithWallName.name.equals(roomWithWallName.name)) {//勾叉墙(相签墙)所在的房间不相同时候进行处理
                PointF m1 = GeometryUtils.projectOntoSegment(startPoint, wallcorner1, wallcorner2);
                PointF m2 = GeometryUtils.projectOntoSegment(stopPoint, wallcorner1, wallcorner2);
                PointF w1 = GeometryUtils.projectOntoSegment(wallcorner1, startPoint, stopPoint);
                PointF w2 = GeometryUtils.projectOntoSegment(wallcorner2, startPoint, stopPoint);
                // The sentinel -222 means no distance was found. A projection equal to (0,0) is
                // skipped, and the first usable pair of projections gives dis.
                float dis = -222.0f;//距离>0 才处理
                if (!m1.equals(0.0f, 0.0f) && !w1.equals(0.0f, 0.0f)) {
                    dis = GeometryUtils.distance(m1, w1);
                } else if (!m1.equals(0.0f, 0.0f) && !w2.equals(0.0f, 0.0f)) {
                    dis = GeometryUtils.distance(m1, w2);
                } else if (!m2.equals(0.0f, 0.0f) && !w2.equals(0.0f, 0.0f)) {
                    dis = GeometryUtils.distance(m2, w2);
                } else if (!m2.equals(0.0f, 0.0f) && !w1.equals(0.0f, 0.0f)) {
                    dis = GeometryUtils.distance(m2, w1);
                }
                if (dis > 0) {
                    // dis is scaled as in isConincideWall, through halfDimen and then divided by
                    // 0.05f. If that does not exceed the sum of the two length fields, the pair is
                    // left alone. For example, scaled 150 with lengths 100 and 80 gives 150 - 180
                    // <= 0, so the pair is skipped.
                    float distance = AppUtils2.halfDimen(dis, FWApplication.getInstance()) / 0.05f;
                    if (distance - (useWall.length + wall.length) <= 0) {
                        continue;
                    }
                }

                // The candidate's start lies on useWall, so useWall is split there. newWall1 runs
                // from useWall's start to the candidate's start, and newWall2 from the candidate's
                // start to useWall's stop. Both replace useWall in its room.
                if (GeometryUtils.isOnSegment(startPoint, stopPoint, wallcorner1)) {//修改右墙

                    WallModel newWall1 = useWall.deepCopy();
                    newWall1.name = IdGenerator.randomUuid();
                    newWall1.startCornerName = useWall.startCornerName;
                    newWall1.stopCornerName = wall.startCornerName;

                    newWall1.startCorner = useWall.startCorner;
                    newWall1.endCorner = wall.startCorner;

                    WallModel newWall2 = useWall.deepCopy();
                    newWall2.name = IdGenerator.randomUuid();
                    newWall2.startCornerName = wall.startCornerName;
                    newWall2.stopCornerName = useWall.stopCornerName;

                    newWall2.startCorner = wall.startCorner;
                    newWall2.endCorner = useWall.endCorner;
                    wallMap.put(newWall1.name, newWall1);
                    ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                    cornerModels1.add(getWallMiddleCorner(useWall.name, 0));
                    cornerModels1.add(getWallMiddleCorner(wall.name, 0));
                    cornerMap.put(newWall1.name, cornerModels1);
                    wallMap.put(newWall2.name, newWall2);
                    ArrayList<CornerModel> cornerModels2 = new ArrayList<>();
                    cornerModels2.add(getWallMiddleCorner(wall.name, 0));
                    cornerModels2.add(getWallMiddleCorner(useWall.name, 1));
                    cornerMap.put(newWall2.name, cornerModels2);

                    roomWithWallName.realityWalls.add(newWall1);
                    roomWithWallName.realityWalls.add(newWall2);
                    mDrawModel.addWall(newWall1);
                    mDrawModel.addWall(newWall2);
                    roomWithWallName.realityWalls.remove(useWall);
                    mDeleteWalls.add(useWall);

                    // useWall's start also lies on the candidate. In the candidate's room the
                    // candidate is replaced by newWall1, shared with useWall's room, and newWall3,
                    // which runs from useWall's start to the candidate's stop.
                    if (GeometryUtils.isOnSegment(wallcorner1, wallcorner2, startPoint)) {//修改左墙

                        WallModel newWall3 = useWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = useWall.startCornerName;
                        newWall3.stopCornerName = wall.stopCornerName;
                        newWall3.startCorner = useWall.startCorner;
                        newWall3.endCorner = wall.endCorner;
                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> cornerModels = new ArrayList<>();
                        cornerModels.add(getWallMiddleCorner(useWall.name, 0));
                        cornerModels.add(getWallMiddleCorner(wall.name, 1));
                        cornerMap.put(newWall3.name, cornerModels);
                        wallWithWallName.realityWalls.add(newWall1);
                        wallWithWallName.realityWalls.add(newWall3);
                        wallWithWallName.realityWalls.remove(wall);
                        mDrawModel.addWall(newWall3);

                        mDeleteWalls.add(wall);
                        ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                        arrayList.add(newWall3);
                        arrayList.add(newWall1);
                        manuOpenings(wall, arrayList);

                    } else if (GeometryUtils.isOnSegment(wallcorner1, wallcorner2, stopPoint)) {//换右墙


                        WallModel newWall3 = useWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = useWall.stopCornerName;
                        newWall3.stopCornerName = wall.stopCornerName;
                        newWall3.startCorner = useWall.endCorner;
                        newWall3.endCorner = wall.endCorner;
                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> cornerModels = new ArrayList<>();
                        cornerModels.add(getWallMiddleCorner(useWall.name, 1));
                        cornerModels.add(getWallMiddleCorner(wall.name, 1));
                        cornerMap.put(newWall3.name, cornerModels);
                        wallWithWallName.realityWalls.add(newWall2);
                        wallWithWallName.realityWalls.add(newWall3);
                        wallWithWallName.realityWalls.remove(wall);
                        mDrawModel.addWall(newWall3);

                        mDeleteWalls.add(wall);

                        ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                        arrayList.add(newWall3);
                        arrayList.add(newWall2);
                        manuOpenings(wall, arrayList);


                    }
                    // useWall's own openings move to its two pieces after any openings of the
                    // candidate have been handled.
                    ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                    arrayList.add(newWall1);
                    arrayList.add(newWall2);
                    manuOpenings(useWall, arrayList);

                    Logger.e("testsss","in.........-8");
                    // Returns after the first different-room split, so later candidates are not
                    // examined for this reference wall.
                    return;
                }

                // Mirror of the branch above, for the candidate's stop lying on useWall. newWall1
                // ends at the candidate's stop, and newWall2 starts there.
                if (GeometryUtils.isOnSegment(startPoint, stopPoint, wallcorner2)) {//修改右墙

                    WallModel newWall1 = useWall.deepCopy();
                    newWall1.name = IdGenerator.randomUuid();
                    newWall1.startCornerName = useWall.startCornerName;
                    newWall1.stopCornerName = wall.stopCornerName;

                    newWall1.startCorner = useWall.startCorner;
                    newWall1.endCorner = wall.endCorner;

                    WallModel newWall2 = useWall.deepCopy();
                    newWall2.name = IdGenerator.randomUuid();
                    newWall2.startCornerName = wall.stopCornerName;
                    newWall2.stopCornerName = useWall.stopCornerName;

                    newWall2.startCorner = wall.endCorner;
                    newWall2.endCorner = useWall.endCorner;
                    wallMap.put(newWall1.name, newWall1);
                    ArrayList<CornerModel> cornerModels1 = new ArrayList<>();
                    cornerModels1.add(getWallMiddleCorner(useWall.name, 0));
                    cornerModels1.add(getWallMiddleCorner(wall.name, 1));
                    cornerMap.put(newWall1.name, cornerModels1);
                    wallMap.put(newWall2.name, newWall2);
                    ArrayList<CornerModel> cornerModels2 = new ArrayList<>();
                    cornerModels2.add(getWallMiddleCorner(wall.name, 1));
                    cornerModels2.add(getWallMiddleCorner(useWall.name, 1));
                    cornerMap.put(newWall2.name, cornerModels2);

                    roomWithWallName.realityWalls.add(newWall1);
                    roomWithWallName.realityWalls.add(newWall2);
                    mDrawModel.addWall(newWall1);
                    mDrawModel.addWall(newWall2);
                    roomWithWallName.realityWalls.remove(useWall);
                    mDeleteWalls.add(useWall);


                    // useWall's start lies on the candidate. The candidate's room gets newWall1
                    // and newWall3, which runs from useWall's start to the candidate's start.
                    if (GeometryUtils.isOnSegment(wallcorner1, wallcorner2, startPoint)) {//修改左墙

                        WallModel newWall3 = useWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = useWall.startCornerName;
                        newWall3.stopCornerName = wall.startCornerName;
                        newWall3.startCorner = useWall.startCorner;
                        newWall3.endCorner = wall.startCorner;
                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> cornerModels = new ArrayList<>();
                        cornerModels.add(getWallMiddleCorner(useWall.name, 0));
                        cornerModels.add(getWallMiddleCorner(wall.name, 0));
                        cornerMap.put(newWall3.name, cornerModels);
                        wallWithWallName.realityWalls.add(newWall1);
                        wallWithWallName.realityWalls.add(newWall3);
                        wallWithWallName.realityWalls.remove(wall);
                        mDrawModel.addWall(newWall3);

                        mDeleteWalls.add(wall);
                        ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                        arrayList.add(newWall3);
                        arrayList.add(newWall1);
                        manuOpenings(wall, arrayList);

                    } else if (GeometryUtils.isOnSegment(wallcorner1, wallcorner2, stopPoint)) {//换右墙


                        WallModel newWall3 = useWall.deepCopy();
                        newWall3.name = IdGenerator.randomUuid();
                        newWall3.startCornerName = useWall.stopCornerName;
                        newWall3.stopCornerName = wall.startCornerName;
                        newWall3.startCorner = useWall.endCorner;
                        newWall3.endCorner = wall.startCorner;
                        wallMap.put(newWall3.name, newWall3);
                        ArrayList<CornerModel> cornerModels = new ArrayList<>();
                        cornerModels.add(getWallMiddleCorner(useWall.name, 1));
                        cornerModels.add(getWallMiddleCorner(wall.name, 0));
                        cornerMap.put(newWall3.name, cornerModels);
                        wallWithWallName.realityWalls.add(newWall2);
                        wallWithWallName.realityWalls.add(newWall3);
                        wallWithWallName.realityWalls.remove(wall);
                        mDrawModel.addWall(newWall3);

                        mDeleteWalls.add(wall);

                        ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                        arrayList.add(newWall3);
                        arrayList.add(newWall2);
                        manuOpenings(wall, arrayList);


                    }
                    ArrayList<WallModel> arrayList = new ArrayList<WallModel>();
                    arrayList.add(newWall1);
                    arrayList.add(newWall2);
                    manuOpenings(useWall, arrayList);

                    Logger.e("testsss","in.........-9");
                    // As in the mirrored branch, handling of this reference wall ends after one
                    // split.
                    return;
                }


            }

        }

    }

    /**
     * 为所有洞口分配墙
     *
     * @param rightWall
     * @param arrayList
     */
    private void manuOpenings(WallModel rightWall, ArrayList<WallModel> arrayList) {
        // Does nothing for a null or empty list; otherwise each piece is checked in list order
        // against the openings of the old wall.
        if (arrayList == null || arrayList.size() < 1) {
            return;
        }
        for (WallModel wallModel : arrayList) {
            manuOpenings(rightWall, wallModel);
        }
    }

    /**
     * 为单洞口分配墙
     *
     * @param rightWall
     * @param wall
     */
    private void manuOpenings(WallModel rightWall, WallModel wall) {
        // Projects each opening of the old wall onto the piece's line. If both projected ends fall
        // within the piece, the opening is moved to it. If only one falls within, the opening is
        // queued once in mTempOpens for dealOpenings. If neither does, the opening is unchanged.
        // Each opening needs at least two points.
        ArrayList<OpeningModel> openings = mDrawModel.getOpeningsWithWallName(rightWall.name);
        if (openings != null && openings.size() > 0) {
            for (OpeningModel opening : openings) {
                PointF p1 = opening.points.get(0);
                PointF p2 = opening.points.get(1);
                PointF wp1 = getWallMiddleCorner(wall.name, 0).convertToPoint();
                PointF wp2 = getWallMiddleCorner(wall.name, 1).convertToPoint();
                PointF aPointF = GeometryUtils.projectOntoLine(p1, wp1, wp2);
                PointF bPointF = GeometryUtils.projectOntoLine(p2, wp1, wp2);
                if (GeometryUtils.areBothOnSegment(wp1, wp2, aPointF, bPointF)) {
                    opening.wallName = wall.name;
                } else if (GeometryUtils.isOnSegment(wp1, wp2, aPointF) || GeometryUtils.isOnSegment(wp1, wp2,
                        bPointF)) {
                    if (!mTempOpens.contains(opening)) {
                        mTempOpens.add(opening);
                    }
                }

            }
        }
    }

    /**
     * 通过墙的name获取墙对应的房间model
     *
     * @param name
     * @return
     */
    private RoomModel getRoomWithWallName(String name) {
        // Returns the first room, in model order, whose realityWalls holds a wall of that name;
        // returns null when none does.
        RoomModel room = null;
        for (RoomModel roomModel : mDrawModel.getRooms()) {
            ArrayList<WallModel> realityWalls = roomModel.realityWalls;
            for (WallModel wall : realityWalls) {
                if (wall.name.equals(name)) {
                    return roomModel;
                }
            }
        }
        return room;
    }

    /**
     * 将所有数据做统一的绑定
     */
    private void dataBinding() {
        // Replaces each room wall with the model's wall of the same name, so rooms and the model
        // share one object. Each name is recorded in wallMap the first time it is seen.
        ArrayList<RoomModel> rooms = mDrawModel.getRooms();
        //房间里墙的数据统一
        for (RoomModel roomModel : rooms) {
            ArrayList<WallModel> room_walls = roomModel.realityWalls;
            for (int i = 0; i < room_walls.size(); i++) {
                WallModel room_wall = room_walls.get(i);
                WallModel drawModel_wall = mDrawModel.getWallByName(room_wall.name);
                room_walls.set(i, drawModel_wall);
                if (!wallMap.containsKey(room_wall.name)) {
                    wallMap.put(room_wall.name, drawModel_wall);
                }
            }
        }
        // Builds each wall's [start, end] corner pair from middleCorners by name. A name with no
        // match leaves null in the pair, and isConincideWall then returns 0 for any pair that uses
        // it.
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        for (WallModel wallModel : walls) {
            CornerModel cornerModel1 = getCornerByName(wallModel.startCornerName, middleCorners);
            CornerModel cornerModel2 = getCornerByName(wallModel.stopCornerName, middleCorners);
            if (!cornerMap.containsKey(wallModel.name)) {
                ArrayList<CornerModel> arrayList = new ArrayList<>();
                arrayList.add(cornerModel1);
                arrayList.add(cornerModel2);
                cornerMap.put(wallModel.name, arrayList);
            }
        }
    }

    /**
     * Linear search that returns the first corner with an equal name, or null when the list is
     * null or holds no match.
     */
    private CornerModel getCornerByName(String name, ArrayList<CornerModel> cornerModels) {
        if (cornerModels != null) {
            for (CornerModel cornerModel : cornerModels) {
                if (cornerModel.name.equals(name)) {
                    return cornerModel;
                }
            }
            return null;
        }
        return null;
    }


    /**
     * 判断两面墙是否重合？
     *
     * @return 1: 完全重合, 2: 勾叉 ，0 ： 其他
     */
    private int isConincideWall(CornerModel middleCorner1, CornerModel middleCorner2, CornerModel middleCorner3, CornerModel middleCorner4) {
        // Passing no walls limits the result to 1 or 0, because the crossing test needs both
        // WallModels.
        return isConincideWall(middleCorner1, middleCorner2, middleCorner3, middleCorner4, null, null);
    }

    /**
     * @param middleCorner1 墙1起点
     * @param middleCorner2 墙1终点
     * @param middleCorner3 墙2起点
     * @param middleCorner4 墙2终点
     * @param wall1         墙1
     * @param wall2         墙2
     * @return 1: 完全重合, 2: 勾叉 0 ： 其他
     */
    private int isConincideWall(CornerModel middleCorner1, CornerModel middleCorner2, CornerModel middleCorner3, CornerModel middleCorner4, WallModel wall1, WallModel wall2) {
        // Returns 1 when findIntersection reports full overlap. Returns 2 when the walls are
        // parallel, face into rooms on opposite sides, and overlap far enough relative to their
        // length fields. Returns 0 otherwise, including when any corner is null or anything in the
        // later checks throws.
        int isConincideWall = 0;
        if (middleCorner1 != null && middleCorner2 != null && middleCorner3 != null && middleCorner4 != null) {

            float wallLength1 = GeometryUtils.distance(middleCorner1.convertToPoint(), middleCorner2.convertToPoint());
            float wall_length1 = AppUtils2.halfDimen(wallLength1, FWApplication.getInstance()) / 0.05f;

            float wallLength2 = GeometryUtils.distance(middleCorner3.convertToPoint(), middleCorner4.convertToPoint());
            float wall_length2 = AppUtils2.halfDimen(wallLength2, FWApplication.getInstance()) / 0.05f;
            // Scaled lengths go through halfDimen and are then divided by 0.05f; a wall scaling
            // below 20 rules out any match. For example, 19 returns 0 at once.
            if (wall_length1 < 20 || wall_length2 < 20) {
                return isConincideWall;
            }
            // The overlap test uses coordinates truncated toward zero, so 10.9 becomes 10 and -0.5
            // becomes 0.
            float startX1 = (int) middleCorner1.x;
            float startY1 = (int) middleCorner1.y;
            PointF pointF1 = new PointF(startX1, startY1);

            float endX1 = (int) middleCorner2.x;
            float endY1 = (int) middleCorner2.y;
            PointF pointF2 = new PointF(endX1, endY1);

            float startX2 = (int) middleCorner3.x;
            float startY2 = (int) middleCorner3.y;
            PointF pointF3 = new PointF(startX2, startY2);

            float endX2 = (int) middleCorner4.x;
            float endY2 = (int) middleCorner4.y;
            PointF pointF4 = new PointF(endX2, endY2);

            //通过交点是否存在判定是否重合(完全重合)

            PointF pointF = GeometryUtils.findIntersection(pointF1, pointF2, pointF3, pointF4);

            // The (-1,-1) result is checked before the wall arguments, so the four-argument
            // overload can still return 1.
            if (pointF.equals(-1, -1)) {
                return 1;
            } else if (wall1 == null || wall2 == null) {
                return isConincideWall;
            } else if (!GeometryUtils.areParallel(format(middleCorner1.convertToPoint()), format(middleCorner2.convertToPoint()), format(middleCorner3.convertToPoint()), format(middleCorner4.convertToPoint()))) {
                return isConincideWall;
            }
            try {
                // Takes the scaled distance from wall1's start to wall2's line. It must be above 3
                // and below half of each length field added together. For example, lengths 100 and
                // 80 give a limit of 90: 50 passes, while 95 and 2 return 0.
                float rawDistance = GeometryUtils.distanceToLine(middleCorner1.convertToPoint(), middleCorner3.convertToPoint(), middleCorner4.convertToPoint());
                float midDistance = AppUtils2.halfDimen(rawDistance, FWApplication.getInstance()) / 0.05f;
                if (midDistance >= (wall1.length / 2) + (wall2.length / 2) || midDistance <= 3.0f) {
                    return isConincideWall;
                }
                float wall_length_1 = GeometryUtils.distance(middleCorner1.convertToPoint(), middleCorner2.convertToPoint());
                float wall_length_2 = GeometryUtils.distance(middleCorner3.convertToPoint(), middleCorner4.convertToPoint());
                // Both unscaled lengths must be at least 30; shorter walls fall through with the
                // result still 0.
                if (!(wall_length_1 < 30) && !(wall_length_2 < 30)) {
                    float wallcenter_x1 = (middleCorner1.x + middleCorner2.x) / 2;
                    float wallcenter_y1 = (middleCorner1.y + middleCorner2.y) / 2;
                    PointF wallPointF1 = new PointF(wallcenter_x1, wallcenter_y1);

                    float wallcenter_x2 = (middleCorner3.x + middleCorner4.x) / 2;
                    float wallcenter_y2 = (middleCorner3.y + middleCorner4.y) / 2;
                    PointF wallPointF2 = new PointF(wallcenter_x2, wallcenter_y2);


                    // The offset is built from the centre toward wall1's start, set to length 5
                    // and turned 90 degrees, giving a point 5 units to one side of the wall's
                    // middle.
                    Vector2 offset1 = new Vector2(middleCorner1.x - wallPointF1.x, middleCorner1.y - wallPointF1.y);
                    //标准化
                    offset1 = offset1.normalize();
                    //缩放
                    offset1 = offset1.scale(5.0f);
                    //旋转90度
                    offset1 = offset1.rotate(90.0f);


                    Vector2 offset2 = new Vector2(middleCorner3.x - wallPointF2.x, middleCorner3.y - wallPointF2.y);
                    offset2 = offset2.normalize();
                    offset2 = offset2.scale(5.0f);
                    offset2 = offset2.rotate(90.0f);

                    PointF offsetPointF1 = new PointF(offset1.x + wallPointF1.x, offset1.y + wallPointF1.y);
                    PointF offsetPointF2 = new PointF(offset2.x + wallPointF2.x, offset2.y + wallPointF2.y);

                    //确定墙1与房间的位置关系
                    RoomModel room1 = getRoomWithWallName(wall1.name);
                    RoomModel room2 = getRoomWithWallName(wall2.name);

                    boolean wall1InRoom = GeometryUtils.isPointInPolygon(room1.points, offsetPointF1);
                    if (!wall1InRoom) {
                        offset1 = offset1.rotate(180.0f);
                    }

                    boolean wall2InRoom = GeometryUtils.isPointInPolygon(room2.points, offsetPointF2);
                    if (!wall2InRoom) {
                        offset2 = offset2.rotate(180.0f);
                    }

                    // Components under 0.5 are zeroed for the exact -1.0 comparison below. For
                    // example, offsets (0.3,5) and (0,-5) become (0,5) and (0,-5).
                    offset1.x = Math.abs(offset1.x) < 0.5 ? 0 : offset1.x;
                    offset1.y = Math.abs(offset1.y) < 0.5 ? 0 : offset1.y;

                    offset2.x = Math.abs(offset2.x) < 0.5 ? 0 : offset2.x;
                    offset2.y = Math.abs(offset2.y) < 0.5 ? 0 : offset2.y;

                    float multiply = offset1.cosAngle(offset2);
                    // Only offsets pointing exactly opposite go on, so walls whose rooms lie on
                    // the same side stay at 0.
                    if (multiply == -1.0f) {//两个向量的方向相反的向量

                        PointF m1 = GeometryUtils.projectOntoSegment(middleCorner1.convertToPoint(), middleCorner3.convertToPoint(), middleCorner4.convertToPoint());
                        PointF m2 = GeometryUtils.projectOntoSegment(middleCorner2.convertToPoint(), middleCorner3.convertToPoint(), middleCorner4.convertToPoint());
                        PointF w1 = GeometryUtils.projectOntoSegment(middleCorner3.convertToPoint(), middleCorner1.convertToPoint(), middleCorner2.convertToPoint());
                        PointF w2 = GeometryUtils.projectOntoSegment(middleCorner4.convertToPoint(), middleCorner1.convertToPoint(), middleCorner2.convertToPoint());

                        // When none of the four projections is usable (all equal (0,0)), the walls
                        // share no span and the result is 0.
                        if (m1.equals(0.0f, 0.0f) && m2.equals(0.0f, 0.0f) && w1.equals(0.0f, 0.0f) && w2.equals(0.0f, 0.0f)) {
                            return 0;
                        }


                        // The first usable case sets dis. If both of wall1's ends project, dis is
                        // the distance between those projections; next the same for wall2's ends.
                        // Mixed cases use the midpoint between each end and its projection.
                        float dis = -222.0f;
                        if (!m1.equals(0.0f, 0.0f) && !m2.equals(0.0f, 0.0f)) {
                            dis = GeometryUtils.distance(m1, m2);
                        } else if (!w1.equals(0.0f, 0.0f) && !w2.equals(0.0f, 0.0f)) {
                            dis = GeometryUtils.distance(w1, w2);
                        } else if (!m1.equals(0.0f, 0.0f) && !w1.equals(0.0f, 0.0f)) {
                            PointF mpoint1 = new PointF((m1.x + middleCorner1.convertToPoint().x) / 2, (m1.y + middleCorner1.convertToPoint().y) / 2);
                            PointF mpoint2 = new PointF((w1.x + middleCorner3.convertToPoint().x) / 2, (w1.y + middleCorner3.convertToPoint().y) / 2);

                            dis = GeometryUtils.distance(mpoint1, mpoint2);
                        } else if (!m1.equals(0.0f, 0.0f) && !w2.equals(0.0f, 0.0f)) {

                            PointF mpoint1 = new PointF((m1.x + middleCorner1.convertToPoint().x) / 2, (m1.y + middleCorner1.convertToPoint().y) / 2);
                            PointF mpoint2 = new PointF((w2.x + middleCorner4.convertToPoint().x) / 2, (w2.y + middleCorner4.convertToPoint().y) / 2);
                            dis = GeometryUtils.distance(mpoint1, mpoint2);
                        } else if (!m2.equals(0.0f, 0.0f) && !w1.equals(0.0f, 0.0f)) {

                            PointF mpoint1 = new PointF((m2.x + middleCorner2.convertToPoint().x) / 2, (m2.y + middleCorner2.convertToPoint().y) / 2);
                            PointF mpoint2 = new PointF((w1.x + middleCorner3.convertToPoint().x) / 2, (w1.y + middleCorner3.convertToPoint().y) / 2);
                            dis = GeometryUtils.distance(mpoint1, mpoint2);
                        } else if (!m2.equals(0.0f, 0.0f) && !w2.equals(0.0f, 0.0f)) {

                            PointF mpoint1 = new PointF((m2.x + middleCorner2.convertToPoint().x) / 2, (m2.y + middleCorner2.convertToPoint().y) / 2);
                            PointF mpoint2 = new PointF((w2.x + middleCorner4.convertToPoint().x) / 2, (w2.y + middleCorner4.convertToPoint().y) / 2);
                            dis = GeometryUtils.distance(mpoint1, mpoint2);
                        }
                        if (dis > 0) {
                            float distance = AppUtils2.halfDimen(dis, FWApplication.getInstance()) / 0.05f;

                            // The scaled dis must exceed the two length fields added together. For
                            // example, scaled 150 with lengths 100 and 80 returns 0, while 200
                            // gives result 2.
                            if (distance - (wall1.length + wall2.length) <= 0) {
                                return isConincideWall;
                            }
                            isConincideWall = 2;
                        }
                    }

                }
            } catch (Exception e) {

            }

        }
        return isConincideWall;
    }

    /**
     * 坐标取整
     */
    private PointF format(PointF pointF) {
        // Truncates in place and returns the same object; for example, (12.7,-3.2) becomes
        // (12,-3).
        pointF.x = (int) (pointF.x - 0.0f);
        pointF.y = (int) (pointF.y - 0.0f);
        return pointF;
    }


    /**
     * 批量墙进行矫正
     *
     * @param middleCorner
     * @param errorConindideWalls
     */
    private void resetErrorMiddleCorner(WallModel middleCorner, ArrayList<WallModel> errorConindideWalls, ArrayList<WallModel> walls) {
        // Does nothing if any argument is null. When fully overlapping walls exist, each crossing
        // wall is snapped onto the reference line (flag false). Otherwise the first crossing wall
        // is averaged with the reference (flag true) and the rest are snapped.
        if (middleCorner != null && errorConindideWalls != null && walls != null) {

            CornerModel corner1 = getWallMiddleCorner(middleCorner.name, 0);
            CornerModel corner2 = getWallMiddleCorner(middleCorner.name, 1);

            if (walls.size() > 0) {
                for (WallModel erroeWall : errorConindideWalls) {
                    CornerModel con3 = getWallMiddleCorner(erroeWall.name, 0);
                    CornerModel con4 = getWallMiddleCorner(erroeWall.name, 1);
                    resetErrorMiddleCorner(corner1, corner2, con3, con4,middleCorner, erroeWall, false);//中点记录
                }
            } else {//没有完全重叠的墙,则以第一个墙的角点作为标准进行误差矫正
                int i = 0;
                for (WallModel errorWall : errorConindideWalls) {
                    CornerModel con3 = getWallMiddleCorner(errorWall.name, 0);
                    CornerModel con4 = getWallMiddleCorner(errorWall.name, 1);
                    if (i == 0) {
                        resetErrorMiddleCorner(corner1, corner2, con3, con4,middleCorner, errorWall, true);//中点记录
                    } else {
                        resetErrorMiddleCorner(corner1, corner2, con3, con4, middleCorner, errorWall, false);//中点记录
                    }
                    i++;
                }
            }

        }
    }

    /**
     * 单个点的矫正(第一个墙矫正)
     */
    private void resetErrorMiddleCorner(CornerModel corner1, CornerModel corner2, CornerModel corner3, CornerModel corner4, WallModel wallModel1, WallModel wallModel2, boolean flag) {
        // Changes the shared CornerModel objects, so every wall using these corners moves too. Any
        // exception is swallowed, and corners already moved stay moved.
        try {
            if (flag) {//标准墙情况
                // All four projections are computed before any corner moves, so each is measured
                // from the unmoved positions.
                PointF m1 = GeometryUtils.projectOntoLine(corner1.convertToPoint(), corner3.convertToPoint(), corner4.convertToPoint());
                PointF m2 = GeometryUtils.projectOntoLine(corner2.convertToPoint(), corner3.convertToPoint(), corner4.convertToPoint());

                PointF w1 = GeometryUtils.projectOntoLine(corner3.convertToPoint(), corner1.convertToPoint(), corner2.convertToPoint());
                PointF w2 = GeometryUtils.projectOntoLine(corner4.convertToPoint(), corner1.convertToPoint(), corner2.convertToPoint());

                // The cast applies to the sum, so the halving is integer division. For example,
                // m1.x 10.0 and corner1.x 15.0 give (int)25.0 / 2 = 12.
                corner1.x = (int) (m1.x + corner1.x) / 2;
                corner1.y = (int) (m1.y + corner1.y) / 2;

                corner2.x = (int) (m2.x + corner2.x) / 2;
                corner2.y = (int) (m2.y + corner2.y) / 2;

                corner3.x = (int) (w1.x + corner3.x) / 2;
                corner3.y = (int) (w1.y + corner3.y) / 2;

                corner4.x = (int) (w2.x + corner4.x) / 2;
                corner4.y = (int) (w2.y + corner4.y) / 2;

                // The distance from the model's own corner (looked up by corner1's name) to the
                // line m1-m2 goes through halfDimen, is truncated, then divided by 0.05f. For
                // example, 2.7 becomes 2 and then 40.
                float tempLength = (int) (AppUtils2.halfDimen(GeometryUtils.perpendicularDistance(mDrawModel.getCornerByName(corner1.name).convertToPoint(), m1, m2), FWApplication.getInstance())) / 0.05f;
                // A result of 1 or less is replaced by 80.
                if (tempLength <= 1) {
                    tempLength = 80;
                }


                // Both walls get twice tempLength; for example, 40 gives 80, and a zero distance
                // gives 160.
                wallModel1.length = tempLength * 2;
                wallModel2.length = tempLength * 2;

            } else {
                // Snaps the crossing wall's ends onto the reference wall's line with truncation,
                // and copies the reference wall's length field.
                PointF w1 = GeometryUtils.projectOntoLine(corner3.convertToPoint(), corner1.convertToPoint(), corner2.convertToPoint());
                PointF w2 = GeometryUtils.projectOntoLine(corner4.convertToPoint(), corner1.convertToPoint(), corner2.convertToPoint());

                corner3.x = (int) w1.x;
                corner3.y = (int) w1.y;

                corner4.x = (int) w2.x;
                corner4.y = (int) w2.y;

                wallModel2.length = wallModel1.length;

            }

        } catch (Exception e) {

        }
    }

    /**
     * An unknown wall name yields a new corner at (0,0) rather than null, so callers get a point
     * at the origin and writes to it reach no wall. index must be 0 or 1. A known name whose slot
     * holds null returns null.
     */
    private CornerModel getWallMiddleCorner(String wallName, int index) {
        CornerModel cornerModel;
        if (cornerMap.get(wallName) == null) {
            cornerModel = new CornerModel(0.0f, 0.0f);
        } else {
            cornerModel = cornerMap.get(wallName).get(index);
        }
        return cornerModel;
    }


    private boolean isSameValueCorner(CornerModel corner1, CornerModel corner2) {
        // Compares the two corners by position through isNearlyEqualPoint, not by name; false when
        // either corner is null.
        return corner1 != null && corner2 != null && GeometryUtils.isNearlyEqualPoint(new PointF(corner1.x, corner1.y), new PointF(corner2.x, corner2.y));
    }


    /**
     * 先将所有的角点进行规整，设置统一的值
     */
    private void dealAllCorners() {
        // For each middle corner, finds the walls with an end at that position; a wall's end 1 is
        // checked only when end 0 does not match. The first wall's corner name at that end is then
        // copied onto the matching end of the others. For example, wall A's start "c1" and wall
        // B's end "c7" at the same spot leave B.stopCornerName as "c1".
        for (CornerModel corner1 : middleCorners) {
            ArrayList<String> temp_wallNames = new ArrayList<String>();
            ArrayList<Integer> temp_ends = new ArrayList<Integer>();
            for (WallModel wallModel1 : mDrawModel.getWalls()) {
                CornerModel wall_corner_1 = getWallMiddleCorner(wallModel1.name, 0);
                if (isSameValueCorner(wall_corner_1, corner1)) {
                    temp_wallNames.add(wallModel1.name);
                    temp_ends.add(0);
                } else {
                    CornerModel wall_corner_2 = getWallMiddleCorner(wallModel1.name, 1);
                    if (isSameValueCorner(wall_corner_2, corner1)) {
                        temp_wallNames.add(wallModel1.name);
                        temp_ends.add(1);
                    }
                }
            }
            int n = temp_ends.size();
            // With fewer than two walls there is no name to align.
            if (n <= 1) {
                continue;
            }
            final int end = temp_ends.get(0);
            WallModel wallModel = wallMap.get(temp_wallNames.get(0));
            if (wallModel == null) {
                // A first wall missing from wallMap skips only this corner.
                continue;
            }
            String tempName = "";
            if (end == 0) {
                tempName = wallModel.startCornerName;
            } else {
                tempName = wallModel.stopCornerName;
            }
            for (int i = 1; i < n; i++) {
                String wallName = temp_wallNames.get(i);
                int tempEnd = temp_ends.get(i);
                WallModel tempWallModel = wallMap.get(wallName);
                if (tempWallModel == null) {
                    continue;
                }
                String cornerName = "";
                if (tempEnd == 0) {
                    cornerName = tempWallModel.startCornerName;
                } else {
                    cornerName = tempWallModel.stopCornerName;

                }

                if (!tempName.equals(cornerName)) {
                    if (tempEnd == 0) {
                        tempWallModel.startCornerName = tempName;
                    } else {
                        tempWallModel.stopCornerName = tempName;
                    }
                }
            }

        }
    }


    /**
     * 将洞口的数据统一
     */
    private void dealOpenings() {
        //先处理tempopening
        for (int i = 0; i < mTempOpens.size(); i++) {//断墙的墙之分配
            OpeningModel openingModel = mTempOpens.get(i);
            // Each candidate wall's middle-corner segment is tried in turn. The first one that
            // holds both projected ends of the opening takes it. A wall whose corner lookup throws
            // is skipped.
            ArrayList<WallModel> minDisOpeningWall = getMinDisOpeningWall(openingModel);
            for (int j = 0; j < minDisOpeningWall.size(); j++) {
                WallModel wallModel = minDisOpeningWall.get(j);
                PointF openingWallP1 = openingModel.points.get(0);
                PointF openingWallP2 = openingModel.points.get(1);
                PointF oldWallP1 = null;
                PointF oldWallP2 = null;
                try {
                    oldWallP1 = getWallMiddleCorner(wallModel.name, 0).convertToPoint();
                    oldWallP2 = getWallMiddleCorner(wallModel.name, 1).convertToPoint();
                } catch (Exception e) {
                    continue;
                }
                PointF aPointF = GeometryUtils.projectOntoLine(openingWallP1, oldWallP1, oldWallP2);
                PointF bPointF = GeometryUtils.projectOntoLine(openingWallP2, oldWallP1, oldWallP2);
                if (GeometryUtils.areBothOnSegment(oldWallP1, oldWallP2, aPointF, bPointF)) {
                    openingModel.wallName = wallModel.name;
                    break;
                }
            }

        }
        for (int i = 0; i < mDrawModel.getOpenings().size(); i++) {//洞口重新调整
            // Every opening in the model is repositioned and resized, whether or not it moved in
            // this pass.
            OpeningModel opening = (OpeningModel) mDrawModel.getOpenings().get(i);
            checkOpenWidth(opening);
        }

    }

    /**
     * 检查洞口的位置是否是正确的,如果不对予以矫正
     *
     * @param openingModel
     */
    private void checkOpenWidth(OpeningModel openingModel) {
        // Places the opening's centre on its wall's middle-corner line, then for types 1001 to
        // 1003 fits its width and keeps it clear of the wall ends. A wall name missing from
        // cornerMap throws before anything is changed, and the catch logs it.
        try {

        ArrayList<CornerModel> cornerModels = cornerMap.get(openingModel.wallName);

        PointF startPointF = null;

        PointF stopPointF = null;

        // Type 1003 takes its ends from points, other types from startCorner and endCorner.
        if (openingModel.openingType == 1003) {
            startPointF = openingModel.points.get(0);
            stopPointF = openingModel.points.get(1);
        } else {
            startPointF = new PointF(openingModel.startCorner.x, openingModel.startCorner.y);
            stopPointF = new PointF(openingModel.endCorner.x, openingModel.endCorner.y);
        }

        PointF openPointF = new PointF((startPointF.x + stopPointF.x) / 2, (startPointF.y + stopPointF.y) / 2);
        WallModel wallByName = mDrawModel.getWallByName(openingModel.wallName);
        PointF wallp1 = cornerModels.get(0).convertToPoint();
        PointF wallp2 = cornerModels.get(1).convertToPoint();

        // The plain centre is kept when the model has no wall of that name or when either wall end
        // is near the origin; otherwise the centre is projected onto the wall's line.
        if (wallByName == null) {//洞口找不到墙
            openingModel.x = openPointF.x;
            openingModel.y = openPointF.y;
        } else if (!GeometryUtils.isNearlyEqualPoint(wallp1, new PointF(0, 0)) && !GeometryUtils.isNearlyEqualPoint(wallp2,
                new PointF(0, 0))) {
            PointF aPointF = GeometryUtils.projectOntoLine(openPointF, wallp1, wallp2);
            openingModel.x = aPointF.x;
            openingModel.y = aPointF.y;
        } else {
            openingModel.x = openPointF.x;
            openingModel.y = openPointF.y;

        }

        //判断洞口在x，y轴距离是否足够,自动进行微调
        if (openingModel.openingType == 1003||openingModel.openingType == 1001||openingModel.openingType == 1002) {

            // The wall length is divided by 0.05f and passed through halfDimen. openingWidth is
            // how far the opening's width exceeds that length minus 240.
            float wallLength = GeometryUtils.distance(wallp1, wallp2);
            wallLength = wallLength / 0.05f;
            wallLength = AppUtils2.halfDimen(wallLength, FWApplication.getInstance());
            float wallOpenWidth = wallLength - 240;
            float openingWidth = openingModel.width - wallOpenWidth;
            float wallOpenpLeft = GeometryUtils.distance(wallp1, new PointF(openingModel.x, openingModel.y));
            float wallOpenRight = GeometryUtils.distance(wallp2, new PointF(openingModel.x, openingModel.y));
            float wallOpenWidth1 = Math.min(wallOpenpLeft,wallOpenRight);
            float openingWidthReal = openingModel.width * 0.05f;
            openingWidthReal = AppUtils2.dpToPx(openingWidthReal, FWApplication.getInstance());

            // For example, wall length 1000 leaves 760. Width 800 exceeds it by 40 and shrinks to
            // exactly 760. Width 1000 exceeds it by 240, which is 200 or more, so it only shrinks
            // by 10. In both cases the opening is centred on the wall.
            if (openingWidth > 0) {
                if (openingWidth >= 200) {
                    openingModel.width = openingModel.width - 10;
                } else {
                    openingModel.width = openingModel.width - openingWidth;
                }
                openingModel.x = (wallp1.x + wallp2.x) / 2;
                openingModel.y = (wallp1.y + wallp2.y) / 2;

            } else if (openingWidth == 0) {
                openingModel.width = openingModel.width - 10;
                openingModel.x = (wallp1.x + wallp2.x) / 2;
                openingModel.y = (wallp1.y + wallp2.y) / 2;
            } else {
                // The opening fits, so the distance from its centre to the nearer wall end is
                // checked against half its dp-converted width plus 12. For example, a half width
                // of 50 and a nearer end at 55 give a shortfall of 7. The opening moves 3.5 toward
                // the farther end.
                if (openingWidthReal / 2 - wallOpenWidth1 + 12 > 0.1) {//始终保持12的间距
                    Vector2 offset1 ;
                    if( wallOpenpLeft>wallOpenRight){
                        offset1 = new Vector2(wallp1.x - wallp2.x, wallp1.y - wallp2.y);
                    }else{
                        offset1 = new Vector2(wallp2.x - wallp1.x, wallp2.y - wallp1.y);
                    }
                    //标准化
                    offset1 = offset1.normalize();
                    //缩放
                    offset1 = offset1.scale((12 + openingWidthReal / 2 - wallOpenWidth1) / 2);
                    openingModel.x = offset1.x+openingModel.x;
                    openingModel.y = offset1.y+openingModel.y;
                }
                // When half the width plus 12 almost equals the distance to the nearer end (within
                // 0.2), the opening shrinks by 10.
                if( Math.abs( openingWidthReal / 2 - wallOpenWidth1 + 12) < 0.2){
                    openingModel.width = openingModel.width - 10;
                }
            }
        }
        } catch (Exception e) {
            Logger.d("checkOpenWidth", "checkOpenWidth exception ");
        }
    }

    /**
     * 获取离洞口较近的墙,距离<40
     *
     * @param openingModel
     * @return
     */
    private ArrayList<WallModel> getMinDisOpeningWall(OpeningModel openingModel) {
        // Collects walls for which lineIntersection returns (0,0) for the opening's line and whose
        // segment lies under 40 from the opening's first point, each at most once. A wall with no
        // corner entry is measured as a segment at the origin.
        ArrayList<WallModel> walls = mDrawModel.getWalls();
        ArrayList<WallModel> wallModels = new ArrayList<>();

        for (int i = 0; i < walls.size(); i++) {
            WallModel wallModel = walls.get(i);

            PointF p1 = openingModel.points.get(0);
            PointF p2 = openingModel.points.get(1);

            PointF wp1 = getWallMiddleCorner(wallModel.name, 0).convertToPoint();
            PointF wp2 = getWallMiddleCorner(wallModel.name, 1).convertToPoint();
            PointF pointF = GeometryUtils.lineIntersection(p1, p2, wp1, wp2);
            if (pointF.equals(0.0f, 0.0f)) {

                float distance = GeometryUtils.distanceToSegment(p1, wp1, wp2);
                if (distance < 40 && !wallModels.contains(wallModel)) {
                    wallModels.add(wallModel);
                }
            }
        }
        return wallModels;
    }

    /**
     * 处理所有长度小于等于2的墙
     */
    private void dealAllWall() {
        // Removes walls whose middle corners are at most 2 apart, measured before scaling. For
        // example, (10,10)-(11,11) is about 1.41 apart and is removed. A wall without a cornerMap
        // entry throws, and the catch then ends the pass with nothing removed.
        try {
            ArrayList<WallModel> disShortWalls = new ArrayList<WallModel>();
            for (int i = 0; i < mDrawModel.getWalls().size(); i++) {
                WallModel wallModel = mDrawModel.getWalls().get(i);
                ArrayList<CornerModel> middleCorners = cornerMap.get(wallModel.name);
                float distance = GeometryUtils.distance(middleCorners.get(0).convertToPoint(), middleCorners.get(1).convertToPoint());
                Logger.e("dealAllWall",""+distance);
                if (distance <= 2) {//距离间距要小于等于2
                    disShortWalls.add(wallModel);
                }
            }
            if (disShortWalls.size() > 0) {
                mDrawModel.getWalls().removeAll(disShortWalls);
                disShortWalls.clear();
            }

        } catch (Exception e) {
            Logger.d("dealAllWall", String.valueOf(e.getMessage()));
        }
    }

    /**
     * 检查墙是否有重合墙
     */
    public void checkAllWalls() {
        // For each wall not yet handled that has at least one crossing partner under
        // isConincideWall1, the crossing walls are realigned against it. Its overlapping walls and
        // their own partners are included, and the whole group is then marked as handled. Walls
        // without crossing partners are skipped but not marked.
        HashMap<String, List<WallModel>> walls;
        ArrayList<WallModel> allWalls = mDrawModel.getWalls();

        ArrayList<WallModel> saveWalls = new ArrayList<WallModel>();
        for (int i = 0; i < allWalls.size(); i++) {
            ArrayList<WallModel> conincideWalls ;
            ArrayList<WallModel> problemWalls ;
            WallModel wallModel = allWalls.get(i);

            if (!saveWalls.contains(wallModel)) {

                //注意将重复的数量也要进行统计
                walls = tt(wallModel);

                // The casts hold because tt builds both lists as ArrayList.
                problemWalls = (ArrayList<WallModel>) walls.get("2");

                conincideWalls = (ArrayList<WallModel>) walls.get("1");

                // A wall with no crossing walls is skipped, and the remaining walls are still
                // examined.
                if (problemWalls.size() == 0) {
                    continue;
                }
                //重复的墙
                ArrayList<WallModel> conincideWalls_all = new ArrayList<>();
                ArrayList<WallModel> problemWalls_all = new ArrayList<>();
                //在这里需要将对象的勾差也要做重新的矫正
                for(int index = 0; index < conincideWalls.size(); index++) {
                    WallModel wallModel1 = conincideWalls.get(index);
                    HashMap<String, List<WallModel>> stringListHashMap = tt(wallModel1);
                    ArrayList<WallModel> v2s = (ArrayList<WallModel>) stringListHashMap.get("2");
                    ArrayList<WallModel> v1s = (ArrayList<WallModel>) stringListHashMap.get("1");
                    // This wall and the partner are taken out of the partner's lists, so they are
                    // not realigned against themselves; remove drops only the first equal entry.
                    v1s.remove(wallModel);
                    v1s.remove(wallModel1);
                    v2s.remove(wallModel);
                    v2s.remove(wallModel1);
                    conincideWalls_all.addAll(v1s);
                    problemWalls_all.addAll(v2s);
                }
                conincideWalls.addAll(conincideWalls_all);
                problemWalls.addAll(problemWalls_all);
                Logger.e("resetWall",""+problemWalls.size());
                resetErrorMiddleCorner(wallModel, problemWalls, conincideWalls);
                //重复的墙和勾叉矫正后的扩展墙以及只存在矫正后的原墙
                saveWalls.addAll(conincideWalls);
                saveWalls.addAll(problemWalls);
                saveWalls.add(wallModel);
            }
        }
    }

    /**
     * 寻找墙wall的勾叉和重合墙
     *
     * @param wall
     * @return
     */
    public HashMap<String, List<WallModel>> tt(WallModel wall) {
        // Compares the wall with every other wall by name through isConincideWall1. It returns key
        // "1" for overlapping walls and "2" for crossing walls, each crossing wall listed once.
        // Both lists are always present, even if empty.
        List<WallModel> errorWalls = new ArrayList<>();
        List<WallModel> conincideWalls = new ArrayList<>();
        List<WallModel> allWalls = mDrawModel.getWalls();
        for (int i = 0; i < allWalls.size(); i++) {
            WallModel wallModel2 = allWalls.get(i);
            if (!wall.name.equals(wallModel2.name)) {
                int status = isConincideWall1(getWallMiddleCorner(wall.name, 0), getWallMiddleCorner(wall.name, 1), getWallMiddleCorner(wallModel2.name, 0), getWallMiddleCorner(wallModel2.name, 1), wall, wallModel2);
                if (status == 1) {

                    conincideWalls.add(wallModel2);

                } else if (status == 2 && !errorWalls.contains(wallModel2)) {
                    errorWalls.add(wallModel2);
                }
            }
        }

        HashMap<String, List<WallModel>> walls = new HashMap<>();
        walls.put("1", conincideWalls);
        walls.put("2", errorWalls);
        return walls;
    }

    /**
     * Uses the same length filter, truncation and parallel test as isConincideWall, but with
     * lineIntersection. After those, only the distance from wall2's start to wall1's line decides
     * the result: 0 gives 1, above 0 and under 30 gives 2, otherwise 0. For example, 12 gives 2
     * and 30 gives 0.
     */
    public int isConincideWall1(CornerModel middleCorner1, CornerModel middleCorner2, CornerModel middleCorner3, CornerModel middleCorner4, WallModel wall1, WallModel wall2) {
        int isConincideWall = 0;
        if (middleCorner1 != null && middleCorner2 != null && middleCorner3 != null && middleCorner4 != null) {

            float wallLength1 = GeometryUtils.distance(middleCorner1.convertToPoint(), middleCorner2.convertToPoint());
            float wall_length1 = AppUtils2.halfDimen(wallLength1, FWApplication.getInstance()) / 0.05f;

            float wallLength2 = GeometryUtils.distance(middleCorner3.convertToPoint(), middleCorner4.convertToPoint());
            float wall_length2 = AppUtils2.halfDimen(wallLength2, FWApplication.getInstance()) / 0.05f;
            if (wall_length1 < 20 || wall_length2 < 20) {
                return isConincideWall;
            }
            float startX1 = (int) middleCorner1.x;
            float startY1 = (int) middleCorner1.y;
            PointF pointF1 = new PointF(startX1, startY1);

            float endX1 = (int) middleCorner2.x;
            float endY1 = (int) middleCorner2.y;
            PointF pointF2 = new PointF(endX1, endY1);

            float startX2 = (int) middleCorner3.x;
            float startY2 = (int) middleCorner3.y;
            PointF pointF3 = new PointF(startX2, startY2);

            float endX2 = (int) middleCorner4.x;
            float endY2 = (int) middleCorner4.y;
            PointF pointF4 = new PointF(endX2, endY2);

            //通过交点是否存在判定是否重合(完全重合)

            PointF pointF = GeometryUtils.lineIntersection(pointF1, pointF2, pointF3, pointF4);

            // The (-1,-1) result returns 1 before the walls are checked, so full overlap can be
            // reported without WallModels.
            if (pointF.equals(-1, -1)) {
                return 1;
            }
            if (wall1 == null || wall2 == null) {
                return isConincideWall;
            }
            if (!GeometryUtils.areParallel(format(middleCorner1.convertToPoint()), format(
                    middleCorner2.convertToPoint()), format(middleCorner3.convertToPoint()),
                    format(middleCorner4.convertToPoint()))) {
                return isConincideWall;
            }

            float dis = GeometryUtils.distanceToLine(middleCorner3.convertToPoint(),
                    middleCorner1.convertToPoint(),
                    middleCorner2.convertToPoint());
            Logger.e("dis=", dis + "");
            if (dis > 0 && dis < 30) {
                isConincideWall = 2;
            } else if (dis  == 0) {
                isConincideWall = 1;
            }
            return isConincideWall;
        }
        return isConincideWall;
    }
}
