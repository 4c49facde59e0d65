package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.KeyboardDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// Touch listener for the sketch view: quick-room input, room correction and
// drawing lines from typed values.
public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {
    private static final String TAG = "SketchTouchListener";
    private DrawViewNew drawView;
    private DrawModel drawModel;
    private Context context;
    private GestureDetector gestureDetector;
    private int drawType;                                               // 绘制类型
    /**
     * Passed to every wall-building call in this class.
     */
    private boolean autoJoin = true;

    public int activeIndex = -1;
    public PointF touchPoint;

    private int editIndex = -1;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 3;
    private int editState = -1;

    // 记录绘制动作栈
    private ArrayList<DrawModel> undoList = new ArrayList<DrawModel>();
    private ArrayList<DrawModel> redoHistory = new ArrayList<DrawModel>();
    private WallModel pendingWall;                                      // 暂存的线段
    private int actionCount = 0;                                        // 画线类型，1 表示斜边

    public Matrix matrix = new Matrix();

    private void inputQuickRoom(MotionEvent event) {
        if (drawView.getTempQuickRoom() == null) {
            showToast("房间绘制异常，请重试！");
            return;
        }
        toModelPoint(event);
        ArrayList<PointF> points = drawView.getTempQuickRoom().points;
        // This stores the same list reference, not a copy; undoCorrection later assigns it back to
        // points.
        drawView.getTempQuickRoom().originPoints = points;
        final KeyboardDialogFragment dialogFragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", drawType);
        // With at most one corner, the keyboard shows the length field. Otherwise only the door
        // width is passed, truncated to int.
        if (drawModel.getCorners().size() <= 1) {
            bundle.putInt("showLength", 1);
        } else {
            if (drawView.getTempQuickRoom().door != null) {
                bundle.putInt("doorLength", (int) drawView.getTempQuickRoom().door.width);
            }
        }
        dialogFragment.setArguments(bundle);
        android.support.v4.app.n app = (android.support.v4.app.n) context;
        dialogFragment.show(app.getFragmentManager(), "keyboardfragment");
        dialogFragment.setCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel keyBoardModel) {
                // The temp room can have been reset to null while the dialog was open, so it is
                // checked again here before use.
                if (drawView.getTempQuickRoom() == null) {
                    resetQuickRoom();
                    showToast("绘制房间异常,请重新绘制");
                    return;
                }
                RoomModel room = applyRoomInput(keyBoardModel, drawView.getTempQuickRoom());
                HashMap<String, Object> stringObjectHashMap = drawModel.drawRoom(room);
                String flag = (String) stringObjectHashMap.get("flag");
                // Flags "1" and "3" turn the temp room into walls, "0" discards it, and "2" keeps
                // it flagged with the dialog still open and posts event 51 naming the conflicting
                // rooms. Any other flag leaves everything as it was.
                if ("1".equals(flag) || "3".equals(flag)) {
                    dialogFragment.dismiss();
                    // Walls are built from the temp room before resetQuickRoom runs, because
                    // resetQuickRoom sets the temp room to null and crateWallsByQuickRoom reads it
                    // through the view.
                    drawModel.crateWallsByQuickRoom(drawView.getTempQuickRoom(), false, autoJoin);
                    drawModel.rebuildRoom();
                    resetQuickRoom();
                    drawView.redraw();
                    saveState(drawModel);
                } else if ("0".equals(flag)) {
                    resetQuickRoom();
                    drawView.redraw();
                    dialogFragment.dismiss();
                } else if ("2".equals(flag)) {
                    drawView.setQuickRoomFlag(true);
                    drawView.redraw();
                    String conflitRooms = (String) stringObjectHashMap.get("conflitRooms");
                    EventBus.post(51, new EventBus.ConflictEventPayload(String.format("房间墙长度(或边距)测量误差较大,与%s存在冲突,重新测量?", conflitRooms)));
                }
            }

            @Override
            public void onCancel() {
                resetQuickRoom();
                drawView.redraw();
            }
        });
        // 适配画布大小
        fitRoomToView(drawView.getTempQuickRoom());
    }

    /**
     * On success the walls are built with the corrected flag. A failed correction or a missing
     * room discards the temp room.
     */
    private void correctRoom() {
        RoomModel room = drawView.getTempQuickRoom();
        if (room != null) {
            boolean isSuccess = drawModel.correctQuickRoom(room, drawView.getQuickErrorWalls());
            if (isSuccess) {
                showToast("房间矫正完成,请继续绘制哦");
                drawModel.crateWallsByQuickRoom(room, isSuccess, autoJoin);
                drawModel.rebuildRoom();
                resetQuickRoom();
                drawView.redraw();
                saveState(drawModel);
            } else {
                showToast("矫正房间异常,请重新绘制");
                resetQuickRoom();
                drawView.redraw();
            }
        } else {
            showToast("矫正房间异常,请重新绘制");
            resetQuickRoom();
            drawView.redraw();
        }
    }

    /**
     * Restores the points kept in inputQuickRoom and clears the error marks. The temp room stays,
     * so it can be edited again.
     */
    private void undoCorrection() {
        RoomModel room = drawView.getTempQuickRoom();
        if (room != null) {
            room.points = room.originPoints;
            drawView.setQuickRoomFlag(false);
            drawView.setQuickErrorWalls(null);
            drawView.redraw();
        } else {
            showToast("矫正房间异常,请重新绘制");
            resetQuickRoom();
            drawView.redraw();
        }
    }

    /**
     * 恢复动态画房间的初始状态
     */
    private void resetQuickRoom() {
        // Clearing the temp room also drops the correction flag and error walls, so a later quick
        // room starts clean.
        drawView.setTempQuickRoom(null);
        editState = -1;

        drawView.setQuickRoomFlag(false);
        drawView.setQuickErrorWalls(null);
        // The start point survives while there are zero or one corners, so the first room keeps
        // its anchor.
        if (drawModel != null && drawModel.getCorners().size() > 1) {
            drawView.setStartPoint(null);
        }
    }

    /**
     * 将键盘输入信息，与要绘制的画布信息模型，整合
     */
    private RoomModel applyRoomInput(KeyBoardModel keyBoardModel, RoomModel roomModel) {
        // Either input null gives null. Otherwise the passed room is filled in place and the same
        // object is returned.
        if (keyBoardModel == null || roomModel == null) {
            return null;
        }
        roomModel.distance1 = keyBoardModel.roomWallLength1;
        roomModel.distance2 = keyBoardModel.roomWallLength2;
        roomModel.step = keyBoardModel.roomWallDistance;
        roomModel.height = keyBoardModel.roomWallHeight;
        if (roomModel.door != null) {
            // With a door, the length comes from the door's wall, or CANVAS_WIDTH_LIMIT when that
            // wall is not found. Without a door, the typed distance is used.
            WallModel wallModel = drawModel.getWallByName(roomModel.door.wallName);
            if (wallModel == null) {
                roomModel.length = AppConfig.CANVAS_WIDTH_LIMIT;
            } else {
                roomModel.length = wallModel.length;
            }
        } else {
            roomModel.length = keyBoardModel.roomWallDistance;
        }
        return roomModel;
    }

    // 检测相交(判断是否可关墙)
    private boolean checkWallIntersection(float x, float y) {
        // The check uses the close point if present, else the touch point. A failed check resets
        // touch state and returns false.
        CornerModel startCorner = drawView.getStartPoint();
        ArrayList<WallModel> walls = drawModel.getWalls();
        if (walls != null && walls.size() > 0) {
            WallModel w = walls.get(walls.size() - 1);
            // The intersection test only applies when the last wall ends exactly at the start
            // corner. Reaching this line needs a non-null start point whenever walls exist.
            if (w.endCorner.x == startCorner.x && w.endCorner.y == startCorner.y) {
                // 筛选相比较出来最后一条线段终点角,的另一条线段,作"与其它墙相交"检测
                PointF pointF = drawView.getClosePoint();
                if (pointF == null) {
                    pointF = new PointF(x, y);
                }
                if (isReverseDirection(w.startCorner, w.endCorner, pointF)) {
                    showToast("与其它墙相交");
                    resetTouchState();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return 计算后高一线长度
     * 0表示不用创建高一线
     */
    private int calcHyLineLength() {
        PointF endPoint = drawView.getEndPoint();
        CornerModel startPoint = drawView.getStartPoint();
        PointF closePointF = drawView.getClosePoint();
        if (endPoint != null && startPoint != null) {
            PointF centerPoint = closePointF == null ? endPoint : closePointF;
            PointF temPointF = new PointF(centerPoint);
            String startCornerName = startPoint.name;
            WallModel wallModel = drawModel.getWallByCornerName(startCornerName);
            if (wallModel != null) {
                CornerModel compareCorner = startCornerName.equals(wallModel.startCornerName) ? wallModel.endCorner : wallModel.startCorner;
                PointF centerPoint2 = compareCorner.convertToPoint();
                float length = GeometryUtils.distance(centerPoint2, temPointF);
                // The distance is scaled by 10 and truncated, e.g. 12.34 gives 123. A result of 0
                // also comes back when there is no start point, no end point, or no wall on the
                // start corner.
                int lineLengthInt = (int) (length * 10);
                return lineLengthInt;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 弹出键盘，按输入的数值画线
     */
    private void drawLineByKeyboard(final MotionEvent event) {
        // The coordinates are kept as finals because the dialog callback runs later.
        PointF pointF = toModelPoint(event);
        final float x = pointF.x;
        final float y = pointF.y;
        if (!checkWallIntersection(x, y)) {
            return;
        }
        final KeyboardDialogFragment dialogFragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 31);
        bundle.putInt("linetype", actionCount);
        // hyLineLength is only sent when the line type is 1.
        if (actionCount == 1) {
            int hyLineLength = calcHyLineLength();
            bundle.putInt("hyLineLength", hyLineLength);
        }
        bundle.putInt("wallLength", drawView.getCurrentLineLength());
        dialogFragment.setArguments(bundle);
        android.support.v4.app.n app = (android.support.v4.app.n) context;
        dialogFragment.show(app.getFragmentManager(), "keyboardfragment");
        dialogFragment.setCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel keyBoardModel) {
                try {
                    // The close point is read again at confirm time and takes priority over the
                    // touched coordinates captured earlier.
                    PointF pointF = drawView.getClosePoint();
                    if (pointF == null) {
                        pointF = new PointF(x, y);
                    }
                    // When isClose is set, nothing is drawn and only resetEditState runs.
                    if (!keyBoardModel.isClose) {
                        if (actionCount == 1) {
                            PointF centerPoint;
                            float distanceCol;
                            // The reference is the far end of the first wall touching the start
                            // point, with that wall's distance. Without such a wall it falls back
                            // to a door point, with a distance derived from the on-screen gap.
                            ArrayList<WallModel> wallModels = drawModel.getWallModelsWithPoint(drawView.getStartPoint());
                            if (wallModels != null && wallModels.size() > 0) {
                                WallModel wallModel = wallModels.get(0);
                                centerPoint = wallModel.startCornerName.equals(drawView.getStartPoint().name) ? wallModel.endCorner.convertToPoint() : wallModel.startCorner.convertToPoint();
                                distanceCol = wallModel.distance;
                            } else {
                                centerPoint = drawModel.getPointFromDoorPoints(drawView.getStartPoint().convertToPoint());
                                if (centerPoint != null) {
                                    float _dis = GeometryUtils.distance(centerPoint, drawView.getStartPoint().convertToPoint());
                                    // Dividing by 0.05 multiplies by 20, e.g. a halfDimen result
                                    // of 2.5 gives 50.
                                    distanceCol = AppUtils2.halfDimen(_dis, FWApplication.getInstance()) / 0.05f;
                                } else {
                                    distanceCol = 0.0f;
                                }
                            }
                            if (centerPoint != null) {
                                pointF = drawModel.calcuHypotensePoint(new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), centerPoint, pointF, keyBoardModel.wallDiagonal, keyBoardModel.wallLength, distanceCol);
                            } else {
                                pointF = null;
                            }
                            // A null point means no reference was found; the message depends on
                            // whether any wall exists yet.
                            if (pointF == null) {
                                if (drawModel.getWalls().size() == 0) {
                                    Toast.makeText(context, "第一堵墙不可以画斜边", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "参考边长度有误", Toast.LENGTH_SHORT).show();
                                }
                                resetTouchState();
                                resetEditState();
                                return;
                            }
                        }
                        Map map = drawModel.drawLineConfirm(pointF, new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), keyBoardModel.wallLength, keyBoardModel.wallAngel, keyBoardModel.wallThick, autoJoin);
                        if ("1".equals(map.get("flag"))) {
                            PointF centerPoint = (PointF) map.get("centerPoint");

                            // The cast unboxes, so a missing or non-Float value throws; in this
                            // callback that lands in the catch below.
                            float value = (float) map.get("newWallLength");
                            if (value <= 0) {
                                value = AppConfig.CANVAS_WIDTH_LIMIT;
                            }
                            // The model's own corner is preferred over the view's copy because its
                            // type decides the door checks below.
                            CornerModel model = drawModel.getCornerByName(drawView.getStartPoint().name);
                            if (model == null) {
                                model = drawView.getStartPoint();
                            }
                            // A type 3 start corner sits on door point 4 or 5. The new line is
                            // rejected when its center lies in the same direction as the other
                            // door point. The door must therefore have at least six points.
                            if (model.type == 3) {   //点和门点重合，门大小小于墙，门要判断在墙外漏出门来
                                HashMap<String, Object> map1 = drawModel.getDoorByCorner(drawView.getStartPoint());
                                if (map1 != null) {
                                    OpeningModel modelO = (OpeningModel) map1.get("open");
                                    if (modelO.points.get(4).equals(model.x, model.y)) {
                                        if (GeometryUtils.isSameDirection(modelO.points.get(4), centerPoint, modelO.points.get(5))) {
                                            Toast.makeText(context, "与门有冲突", Toast.LENGTH_SHORT).show();
                                            resetTouchState();
                                            return;
                                        }
                                    } else {
                                        if (modelO.points.get(5).equals(model.x, model.y)) {
                                            if (GeometryUtils.isSameDirection(modelO.points.get(5), centerPoint, modelO.points.get(4))) {
                                                Toast.makeText(context, "与门有冲突", Toast.LENGTH_SHORT).show();
                                                resetTouchState();
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                            // When no type 1 wall touches the start corner yet, a wall is first
                            // created from the opening, before isBuildNewWall is asked.
                            if (model.type == 3) {
                                ArrayList<WallModel> walls = drawModel.getWalls();
                                boolean bIntersection = false;
                                for (int i = walls.size() - 1; i >= 0; i--) {
                                    WallModel wallModel = walls.get(i);
                                    if (wallModel.type == 1 && (wallModel.startCorner.name.equals(drawView.getStartPoint().name) || wallModel.endCorner.name.equals(drawView.getStartPoint().name))) {
                                        bIntersection = true;
                                        break;
                                    }
                                }
                                if (bIntersection == false) {
                                    createWallFromOpening();
                                }
                            }
                            // When isBuildNewWall is true, no keyboard wall is made. The start
                            // point moves to the last corner in the list, so that list must be
                            // non-empty.
                            boolean flagB = drawModel.isBuildNewWall(drawView.getStartPoint(), centerPoint);
                            if (flagB) {  //打开门后在构建墙 取最后一个点，线段只在门那创建
                                int index = drawModel.getCorners().size() - 1;
                                drawView.setStartPoint(drawModel.getCorners().get(index));
                                clearTouchState(false);
                            } else {
                                createWallByKeyboard((PointF) map.get("centerPoint"), keyBoardModel, value);
                                clearTouchState(false);
                            }

                            // State is saved after either branch and before the close points are
                            // shown and the view redrawn.
                            saveState(drawModel);
                            showCloseCornerPoints();
                            drawView.redraw();
                        } else if ("2".equals(map.get("flag"))) {
                            // On success, the start point moves to the corner last appended by the
                            // commit.
                            boolean _flag = drawModel.caluWallAndCornerOnCommit1(new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), (PointF) map.get("centerPoint"), keyBoardModel);
                            if (_flag) {
                                int index = drawModel.getCorners().size() - 1;
                                drawView.setStartPoint(drawModel.getCorners().get(index));
                                saveState(drawModel);
                                showCloseCornerPoints();
                            } else {
                                Toast.makeText(context, "与其他墙冲突", Toast.LENGTH_SHORT).show();
                            }
                            resetTouchState();
                        } else if ("3".equals(map.get("flag"))) {
                            // Flag "3" extends the start corner's wall instead of adding one. The
                            // matching end moves to the new center and the typed length is added
                            // to distance. If neither end matches, the state is still saved.
                            CornerModel cornerModel = drawModel.getCornerByName(drawView.getStartPoint().name);
                            if (cornerModel != null) {
                                WallModel wallModel = drawModel.getWallByCornerName(cornerModel.name);
                                PointF pointF1 = (PointF) map.get("centerPoint");
                                if (wallModel != null && pointF1 != null) {
                                    if (wallModel.endCorner.name.equals(cornerModel.name)) {
                                        wallModel.endCorner.x = pointF1.x;
                                        wallModel.endCorner.y = pointF1.y;
                                        wallModel.distance += keyBoardModel.wallLength;
                                    } else if (wallModel.startCorner.name.equals(cornerModel.name)) {
                                        wallModel.startCorner.x = pointF1.x;
                                        wallModel.startCorner.y = pointF1.y;
                                        wallModel.distance += keyBoardModel.wallLength;
                                    }
                                    saveState(drawModel);
                                    showCloseCornerPoints();
                                }
                            }
                            resetTouchState();
                        } else {
                            Toast.makeText(context, "与其他墙相交", Toast.LENGTH_SHORT).show();
                            resetTouchState();
                        }
                    }
                    // This is reached on every path that does not return early, including the
                    // isClose case.
                    resetEditState();
                } catch (Exception e) {
                    clearTouchState(false);
                    showCloseCornerPoints();
                    resetEditState();
                    drawView.redraw();
                }
            }

            @Override
            public void onCancel() {
                clearTouchState(false);
                showCloseCornerPoints();
                resetEditState();
                drawView.redraw();
            }
        });
    }

    /**
     * The measure command is sent when a close point or an end point exists. With neither, it is
     * sent only when a pending wall exists, and that wall is then removed.
     */
    public void closeSketch() {
        if (drawView.getClosePoint() != null) {
            BleController.getInstance(FWApplication.getInstance()).writeMeasureCommand();
            return;
        }
        if (drawView.getEndPoint() == null) {
            if (pendingWall != null) {
                BleController.getInstance(FWApplication.getInstance()).writeMeasureCommand();
                removeWall(pendingWall);
            }
            return;
        }
        BleController.getInstance(FWApplication.getInstance()).writeMeasureCommand();
    }

    public void drawLine(MotionEvent event) {
        drawLineByKeyboard(event);
    }

    /**
     * 有暂存线段时清除它，否则按当前线长画线
     */
    public void undoLastLine() {
        // Only the reference is dropped here; the pending wall stays in the model.
        if (pendingWall != null) {
            pendingWall = null;
            return;
        }
        int lineLenCount = drawView.getCurrentLineLength();
        // A zero or negative current length draws nothing and clears touch state with true.
        if (lineLenCount <= 0) {
            clearTouchState(true);
            return;
        }
        drawLineWithLength(lineLenCount);
    }

    /**
     * 指定长度画线
     *
     * @param length -- 画线长度
     */
    public void drawLineWithLength(int length) {
        // Drawing by length is ignored while the line type is 1.
        if (actionCount == 1) {
            return;
        }
        // Target priority is close point, then end point, then the pending wall's end. In the last
        // case start and close points are reset to that wall, so the line is redrawn from it.
        PointF pointF = drawView.getClosePoint();
        if (pointF == null) {
            pointF = drawView.getEndPoint();
            if (pointF == null) {
                if (pendingWall != null) {
                    drawView.setStartPoint(pendingWall.startCorner);
                    drawView.setClosePoint(pendingWall.endCorner.convertToPoint());
                    pointF = pendingWall.endCorner.convertToPoint();
                } else {
                    return;
                }
            }
        }
        // Type 31 matches the keyboard type used in drawLineByKeyboard. Thickness is
        // CANVAS_WIDTH_LIMIT and the angle is 0.
        final KeyBoardModel keyBoardModel = new KeyBoardModel(31);
        keyBoardModel.wallLength = length;
        keyBoardModel.wallHeight = AppConfig.DEFAULT_WALL_HEIGHT;
        keyBoardModel.wallThick = AppConfig.CANVAS_WIDTH_LIMIT;
        keyBoardModel.wallAngel = 0;
        // The value is pushed before drawLineConfirm, so it is sent even when the line is then
        // rejected.
        pushMeasureValue(length);
        // This path has no catch, so exceptions from the model or the casts below reach the
        // caller.
        Map map = drawModel.drawLineConfirm(pointF, new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), keyBoardModel.wallLength, keyBoardModel.wallAngel, keyBoardModel.wallThick, autoJoin);
        if ("1".equals(map.get("flag"))) {
            PointF centerPoint = (PointF) map.get("centerPoint");
            float value = (float) map.get("newWallLength");
            if (value <= 0) {
                value = AppConfig.CANVAS_WIDTH_LIMIT;
            }
            CornerModel model = drawModel.getCornerByName(drawView.getStartPoint().name);
            if (model == null) {
                model = drawView.getStartPoint();
            }
            if (model.type == 3) {   //点和门点重合，门大小小于墙，门要判断在墙外漏出门来
                HashMap<String, Object> map1 = drawModel.getDoorByCorner(drawView.getStartPoint());
                if (map1 != null) {
                    OpeningModel modelO = (OpeningModel) map1.get("open");
                    if (modelO.points.get(4).equals(model.x, model.y)) {
                        if (GeometryUtils.isSameDirection(modelO.points.get(4), centerPoint, modelO.points.get(5))) {
                            Toast.makeText(context, "与门有冲突", Toast.LENGTH_SHORT).show();
                            resetTouchState();
                            return;
                        }
                    } else {
                        if (modelO.points.get(5).equals(model.x, model.y)) {
                            if (GeometryUtils.isSameDirection(modelO.points.get(5), centerPoint, modelO.points.get(4))) {
                                Toast.makeText(context, "与门有冲突", Toast.LENGTH_SHORT).show();
                                resetTouchState();
                                return;
                            }
                        }
                    }
                }
            }
            if (model.type == 3) {
                ArrayList<WallModel> walls = drawModel.getWalls();
                boolean bIntersection = false;
                for (int i = walls.size() - 1; i >= 0; i--) {
                    WallModel wallModel = walls.get(i);
                    if (wallModel.type == 1 && (wallModel.startCorner.name.equals(drawView.getStartPoint().name) || wallModel.endCorner.name.equals(drawView.getStartPoint().name))) {
                        bIntersection = true;
                        break;
                    }
                }
                if (bIntersection == false) {
                    createWallFromOpening();
                }
            }
            boolean flagB = drawModel.isBuildNewWall(drawView.getStartPoint(), centerPoint);

            if (flagB) {  //打开门后在构建墙 取最后一个点，线段只在门那创建
                int index = drawModel.getCorners().size() - 1;
                drawView.setStartPoint(drawModel.getCorners().get(index));
                clearTouchState(false);
            } else {
                createWallByKeyboard((PointF) map.get("centerPoint"), keyBoardModel, value);
                clearTouchState(false);
            }
            saveState(drawModel);
            // After saving, pendingWall is set to the last wall when that wall's type is 0, so
            // undoLastLine or closeSketch can act on it.
            int count = drawModel.getWalls().size();
            if (count > 0) {
                for (int i = count - 1; i >= 0; i--) {
                    WallModel wall = drawModel.getWalls().get(count - 1);
                    if (wall != null && wall.type == 0) {
                        pendingWall = wall;
                        break;
                    }
                }
            }

            showCloseCornerPoints();
        } else if ("2".equals(map.get("flag"))) {
            boolean _flag = drawModel.caluWallAndCornerOnCommit1(new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), (PointF) map.get("centerPoint"), keyBoardModel);
            if (_flag) {
                int index = drawModel.getCorners().size() - 1;
                drawView.setStartPoint(drawModel.getCorners().get(index));
                saveState(drawModel);
                int count = drawModel.getWalls().size();
                if (count > 0) {
                    for (int i = count - 1; i >= 0; i--) {
                        WallModel wall = drawModel.getWalls().get(count - 1);
                        if (wall != null && wall.type == 0) {
                            pendingWall = wall;
                            break;
                        }
                    }
                }
                showCloseCornerPoints();
            } else {
                Toast.makeText(context, "与其他墙冲突", Toast.LENGTH_SHORT).show();
            }
            resetTouchState();
        } else if ("3".equals(map.get("flag"))) {
            CornerModel cornerModel = drawModel.getCornerByName(drawView.getStartPoint().name);
            if (cornerModel != null) {
                WallModel wallModel = drawModel.getWallByCornerName(cornerModel.name);
                PointF pointF1 = (PointF) map.get("centerPoint");
                if (wallModel != null && pointF1 != null) {
                    if (wallModel.endCorner.name.equals(cornerModel.name)) {
                        wallModel.endCorner.x = pointF1.x;
                        wallModel.endCorner.y = pointF1.y;
                        wallModel.distance += keyBoardModel.wallLength;
                    } else if (wallModel.startCorner.name.equals(cornerModel.name)) {
                        wallModel.startCorner.x = pointF1.x;
                        wallModel.startCorner.y = pointF1.y;
                        wallModel.distance += keyBoardModel.wallLength;
                    }
                    saveState(drawModel);
                    showCloseCornerPoints();
                }
            }
            resetTouchState();
        } else {
            Toast.makeText(context, "与其他墙相交", Toast.LENGTH_SHORT).show();
            resetTouchState();
        }
        // Every path ends in a redraw except the door-conflict returns above.
        drawView.redraw();
    }
}
