package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.TextModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.widget.ChooseModelDialog;
import com.teltedor.measure.widget.DrawViewNew;

import java.util.ArrayList;
import java.util.HashMap;

// Handles touch gestures on the sketch view.
public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {
    private static final int CLOSE_RECT_LIMIT = 5;
    private final static String TAG = "SketchTouchListener";
    private static final int MODE_ZOOM = 3;
    /**
     * Values this listener uses: 1 while the end point is being dragged, 2 after a plain scroll, 3
     * for zoom, 4 while a model is being placed, 5 while the edited text is moved, and 6 while the
     * start point is dragged. The initial value is -1.
     */
    public int activeIndex = -1;
    private DrawModel drawModel;
    private Context context;
    private int drawType;
    private ArrayList<DrawModel> undoList = new ArrayList<DrawModel>();
    private ArrayList<DrawModel> redoHistory = new ArrayList<DrawModel>();
    private DrawViewNew drawView;
    private boolean hasData;
    private int actionCount = 0;
    private WallModel pendingWall;
    public Matrix matrix = new Matrix();
    public float scale = 1f;
    public Matrix inverseMatrix = new Matrix();
    public PointF touchPoint;
    private boolean multiTouch = false;
    private int editIndex = -1;

    private static final int MODE_START_POINT_DRAG = 6;

    private WallModel selectedWall;

    class SketchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Once a multi-touch gesture has been seen, scrolls where either event has a single
            // pointer are swallowed. This stops the finger left over after a pinch from drawing or
            // dragging.
            if (multiTouch && (e1.getPointerCount() == 1 || e2.getPointerCount() == 1)) {
                return true;
            }

            // Scrolls with two or more pointers are consumed here without touching the model, so a
            // pinch never moves walls, text or boxes.
            if (e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2) {
                return true;
            }

            PointF endPoint = toModelPoint(e2);
            PointF startPoint = toModelPoint(e1);

            if (drawView.getStartPoint() != null) {
                mapPoint(inverseMatrix,
                        new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y));
            }

            // In mode 4 the temporary lists are cleared before every preview so that only the
            // current drag position is drawn. The preview routine is then picked by drawType, and
            // every type not listed goes to the opening preview.
            if (activeIndex == 4) {
                drawView.clearTempLists();
                if (drawType == 2003
                        || drawType == 2001
                        || drawType == 2002
                        || drawType == 2008
                        || drawType == 2009) {
                    touchBoxPre(e2);
                } else if (drawType == 3001) {  // 文本输入
                    handleTextTouch(e2);
                } else if (drawType == 3002) {
                    touchArcWallPre(e2);
                } else if (drawType == 4001) {
                    touchRoomPre(e2);
                } else {
                    touchOpeningPre(e2);
                }
            } else if (activeIndex == 1 || activeIndex == MODE_START_POINT_DRAG) {
                alignEndPoint(e2, endPoint);
            } else if (activeIndex != MODE_ZOOM) {

                if (drawView.getEditTextModel() != null) {
                    // Once mode 5 is set, later scroll events keep moving the edited text without
                    // hit-testing again. This way the text follows a finger that moves faster than
                    // the text box.
                    if (activeIndex == 5) {
                        drawModel.changeTextModelPosition(endPoint, drawView.getEditTextModel());
                        drawView.redraw();
                        return true;
                    }
                    TextModel selectedTextModel = drawModel.getSelectedTextModelByPoint(startPoint);
                    // Dragging starts only when the text under the scroll's first point has the
                    // same name as the text being edited. Any other text falls through to mode 2.
                    if (selectedTextModel != null && selectedTextModel.name.equals(drawView.getEditTextModel().name)) {
                        activeIndex = 5;
                        drawModel.changeTextModelPosition(endPoint, selectedTextModel);
                        drawView.redraw();
                        return true;
                    }
                }
                activeIndex = 2;
            }
            return true;
        }

        private void alignEndPoint(MotionEvent e2, PointF endPoint) {
            // The mode is forced to 1 even when this was entered from a start-point drag (6).
            // Later scrolls therefore stay in end-point dragging.
            activeIndex = 1;
            drawView.clearTempLists();

            float len = Math.max(Math.abs(drawView.getStartPoint().x - endPoint.x),
                    Math.abs(drawView.getStartPoint().y - endPoint.y));

            // This local copy shadows the outer field only so that the zoom thresholds below read
            // it once. Note that scale 2 itself still gives rate 1, because the comparisons are
            // strict.
            float scale = SketchTouchListener.this.scale;
            float rate = 1;
            if (scale > 2.5f) {
                rate = 2;
            } else if (scale > 2) {
                rate = 1.5f;
            }
            // The snap radius on the first stroke is CLOSE_RECT_LIMIT * 60 / rate model units, so
            // it shrinks as the user zooms in. At scale 1 it is 5 * 60 / 1 = 300, above 2 it is
            // 300 / 1.5 = 200, and above 2.5 it is 300 / 2 = 150. It only applies while
            // actionCount is 0.
            boolean isTrySkipWallSize = actionCount == 0 && len < CLOSE_RECT_LIMIT * 60 / rate;
            // A non-null result means the end point snapped to a close point. Alignment to an
            // existing wall may then move it again onto the aligned point.
            PointF tmpVPoint = drawModel.getClosePonit(drawView.getStartPoint(), endPoint, isTrySkipWallSize);
            if (tmpVPoint != null) {
                WallModel tmpWall = drawModel.getAlignWall(drawView.getStartPoint().convertToPoint(), tmpVPoint);
                if (tmpWall != null) {
                    int type = drawModel.getWallLineType(tmpWall);
                    PointF point = drawModel.getAlignPoint(tmpVPoint, tmpWall);
                    if (point != null) {
                        Logger.e("DrawModel", "tmpVPoint : " + point.toString());
                        float[] asynptores = drawModel.getAsynptoresOfAlignLine(point, type);
                        if (asynptores != null) {
                            Logger.e("DrawModel", "asynptores : " + asynptores[0] + "," + asynptores[1] + ","
                                    + asynptores[2] + "," + asynptores[3] + " , wall : " + tmpWall.toString());
                            drawView.setAsymPLine(asynptores);
                        } else {
                            drawView.setAsymPLine(null);
                        }
                        tmpVPoint = point;
                    }
                } else {
                    drawView.setAsymPLine(null);
                }

                // Only the first stroke commits the snapped point as both close point and end
                // point. On later strokes the raw touch position is kept as the end point.
                if (actionCount == 0) {
                    drawView.setClosePoint(tmpVPoint);
                    drawView.setEndPoint(new PointF(tmpVPoint.x, tmpVPoint.y));
                } else {
                    drawView.setEndPoint(endPoint);
                }
            } else {
                WallModel tmpWall = drawModel.getAlignWall(drawView.getStartPoint().convertToPoint(), endPoint);
                if (tmpWall != null) {
                    int type = drawModel.getWallLineType(tmpWall);
                    PointF tmp1 = drawModel.getAlignPoint(tmpVPoint, tmpWall);
                    if (tmp1 != null) {
                        Logger.e("DrawModel", "tmpVPoint : " + tmp1.toString());
                        float[] asynptores = drawModel.getAsynptoresOfAlignLine(tmp1, type);
                        if (asynptores != null) {
                            Logger.e("DrawModel", "asynptores : " + asynptores[0] + "," + asynptores[1] + ","
                                    + asynptores[2] + "," + asynptores[3] + " , wall : " + tmpWall.toString());
                            drawView.setAsymPLine(asynptores);
                        } else {
                            drawView.setAsymPLine(null);
                        }
                        endPoint = tmp1;
                    }
                } else {
                    drawView.setAsymPLine(null);
                }
                drawView.setEndPoint(endPoint);
                // With no close point found, the close marker is cleared so that a stale snap is
                // not drawn.
                drawView.setClosePoint(null);

            }
            drawView.setIsTouched(true);
            // The diagonal wall is only updated while exactly one action has been recorded.
            if (actionCount == 1) {
                updateDiagonalWall(e2);
            }
            drawView.redraw();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            PointF point = toModelPoint(e);
            // A touch within 14 units of the current start point switches to start-point dragging
            // and drops any pending wall. This has to happen in onDown so that the following
            // scrolls already see mode 6.
            if (drawView.getStartPoint() != null && drawModel.isTouchInStartPoint(drawView.getStartPoint().convertToPoint(), point, 14)) {
                activeIndex = MODE_START_POINT_DRAG;
                EventBus.post(56);
                pendingWall = null;
            }
            // Returning true from onDown is required for the GestureDetector to deliver the later
            // scroll, tap and long-press callbacks.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Event 48 is posted on every confirmed tap, before any hit test.
            EventBus.post(48);
            PointF point = toModelPoint(e);
            // While editIndex is 4, a tap only posts event 8 and resets editIndex. Nothing under
            // the finger is selected.
            if (editIndex == 4) {
                EventBus.post(8);
                editIndex = -1;
                return true;
            }

            // The close-rectangle and snap checks take screen coordinates, not the model point
            // computed above.
            if (isCloseRectClicked(new PointF(e.getX(), e.getY()))) {
                clearEditSelection();
                return true;

            }

            if (snapClosePoint(new PointF(e.getX(), e.getY()), e)) {
                clearEditSelection();
                return true;
            }

            // Everything below needs the model; without one the tap is simply consumed.
            if (drawModel == null)
                return true;
            CornerModel cornerModel = drawModel.isTouchInPoint(point);
            if (cornerModel != null) {
                // Corners of type 0 or 2 absorb the tap with no change, so nothing underneath them
                // is selected.
                if (cornerModel.type == 2 || cornerModel.type == 0) {
                    return true;
                }
                // A removable corner becomes the new start point. This tap ends without selecting
                // openings, walls or text.
                if (canRemoveCorner(cornerModel)) {
                    drawView.setStartPoint(cornerModel);
                    showCloseCornerPoints();
                    drawView.redraw();
                    return true;
                }
                clearEditSelection();
            }

            // Openings within 28 units are searched first. openingModel stays null when none of
            // the hits has one of the listed types, yet selectOpening is still called and the tap
            // is consumed.
            ArrayList<OpeningModel> modelList = drawModel.getSelectedOpeningsBydistance(point, 28, drawModel.getOpenings());
            if (modelList != null && modelList.size() > 0) {
                OpeningModel openingModel = null;
                for (OpeningModel model : modelList) {
                    if (model.openingType == 1003
                            || model.openingType == 1001
                            || model.openingType == 1002
                            || model.openingType == 1006
                            || model.openingType == 1005
                    ) {
                        openingModel = model;
                        break;
                    }
                }
                selectOpening(e, openingModel);
                return true;
            }

            WallModel wall = drawModel.getSelectedWallBydistance(point, 28, drawModel.getWalls(), true);
            // Walls of type 1 are never selected by a tap; the tap falls through to text.
            if (wall != null && wall.type != 1) {
                selectWall(e, wall);
                return true;
            }
            clearEditSelection();
            final TextModel textModel = drawModel.getSelectedTextModelByPoint(point);
            if (textModel != null) {
                drawView.setEditTextModel(textModel);
                drawView.redraw();
                return true;
            } else {
                drawView.setEditTextModel(null);
                drawView.redraw();
            }
            clearEditSelection();
            EventBus.post(5);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            final PointF point = toModelPoint(e);
            // Long press does nothing while a model is being placed, because models are moved by
            // dragging.
            if (activeIndex == 4) {
                showToast("直接拖动模型,不用长按");
                return;
            }


            OpeningModel openingModel = drawModel.getSelectedDoorBydistance(point, 28, drawModel.getOpenings());
            if (openingModel != null) { // 如果点中了门洞或者开窗
                String openName = "";
                if (openingModel.openingType == 1003) {
                    openName = "门洞";
                } else {
                    openName = "垭口";
                }

                // A name starting with "00000" overrides the label chosen from the opening type.
                if (openingModel.name.startsWith("00000")) {
                    openName = "入户门";
                }

                String showText = String.format("%s不可以删除", openName);
                // An opening that belongs to a room is never offered for deletion.
                RoomModel roomModel = drawModel.hasRoomWithDoor(openingModel);
                if (roomModel != null) {
                    Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                    return;
                }
                WallModel selectWall = drawModel.getWallByName(openingModel.ownWallName);    //得到此门是在哪个墙上
                // Without an owning wall, the opening's own points at index 4 and 5 serve as its
                // two ends, so points must hold at least six entries. Two or more walls at either
                // end block deletion.
                if (selectWall == null) {
                    int count = drawModel.getDoorBeginWallByCorner(openingModel.points.get(4)).size();  //查询门洞或窗前局首位置有几个墙
                    if (count >= 2) {      //首位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    count = drawModel.getDoorBeginWallByCorner(openingModel.points.get(5)).size(); //查询门洞或窗前局位置有几个墙
                    if (count >= 2) {      //末位置位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    int count = drawModel.getDoorBeginWallByCorner(selectWall.startCorner).size();  //查询门洞或窗前局首位置有几个墙
                    if (count >= 2) {      //首位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    count = drawModel.getDoorBeginWallByCorner(selectWall.endCorner).size(); //查询门洞或窗前局位置有几个墙
                    if (count >= 2) {      //末位置位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }


                if (selectWall == null) {
                    int count = drawModel.getDoorBeginWallByCorner(openingModel.points.get(4)).size();  //查询门洞或窗前局首位置有几个墙
                    if (count >= 2) {      //首位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    count = drawModel.getDoorBeginWallByCorner(openingModel.points.get(5)).size(); //查询门洞或窗前局位置有几个墙
                    if (count >= 2) {      //末位置位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    int count = drawModel.getDoorBeginWallByCorner(selectWall.startCorner).size();  //查询门洞或窗前局首位置有几个墙
                    if (count >= 2) {      //首位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    count = drawModel.getDoorBeginWallByCorner(selectWall.endCorner).size(); //查询门洞或窗前局位置有几个墙
                    if (count >= 2) {      //末位置位置有两个以上的墙，不能删除该门窗
                        Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                drawView.setDeleteOpeningModel(openingModel);
                drawView.redraw();
                confirmDeleteOpening(openingModel);
                return;
            }
            final ArrayList<BoxModel> nowModules = drawModel.getSelectedBoxsByPoint(point);
            ArrayList<BoxModel> modelList = filterModels(nowModules, 1);
            if (modelList != null && modelList.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(modelList);
                // context must be an android.support.v4.app.n; any other Context throws
                // ClassCastException here.
                chooseFragment.show(((android.support.v4.app.n) context).getFragmentManager(), "ChooseModelDialog");
                chooseFragment
                        .setOnChooseListener(new ChooseModelDialog.OnChooseListener() {
                            @Override
                            public void onChoose(int position) {
                                BoxModel box = nowModules.get(position);
                                if (box != null) {
                                    drawView.setDeleteBoxModel(box);
                                    drawView.redraw();
                                    confirmDeleteBox(box);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                        });
                return;

            } else if (modelList != null && modelList.size() == 1) {
                BoxModel nowModel = nowModules.get(0);
                if (nowModel != null) {
                    drawView.setDeleteBoxModel(nowModel);
                    drawView.redraw();
                    confirmDeleteBox(nowModel);
                    return;
                }

            }

            final ArrayList<OpeningModel> nowOpenings = drawModel.getSelectedOpeningsBydistance(point, 28, drawModel.getOpenings());
            ArrayList<OpeningModel> nowWallOpenings = filterModels(nowOpenings, 0);
            if (nowWallOpenings != null && nowWallOpenings.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(nowWallOpenings);
                chooseFragment.show(((android.support.v4.app.n) context).getFragmentManager(), "ChooseModelDialog");
                chooseFragment
                        .setOnChooseListener(new ChooseModelDialog.OnChooseListener() {
                            @Override
                            public void onChoose(int position) {
                                OpeningModel wall = nowOpenings.get(position);
                                if (wall != null) {
                                    drawView.setDeleteOpeningModel(wall);
                                    drawView.redraw();
                                    confirmDeleteOpening(wall);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                        });
                return;

            } else if (nowWallOpenings != null && nowWallOpenings.size() == 1) {

                OpeningModel openingDo = nowOpenings.get(0);
                // Openings whose name starts with "00000" are not offered for deletion when they
                // are the only hit.
                if (openingDo != null && !openingDo.name.startsWith("00000")) {
                    drawView.setDeleteOpeningModel(openingDo);
                    drawView.redraw();
                    confirmDeleteOpening(openingDo);
                    return;
                }
            }
            TextModel textModel = drawModel.getSelectedTextModelByPoint(point);
            if (textModel != null) {
                drawView.setDeleteTextModel(textModel);
                drawView.redraw();
                confirmDeleteText(textModel);
                return;
            }
            HashMap<String, Object> roomData = drawModel.isInRoomWithPoint(point, drawModel.getRooms());
            // A map is expected back from isInRoomWithPoint. Only a "type" of "1" counts as a room
            // hit, and that ends the long press whether or not the room is deletable.
            if ("1".equals(roomData.get("type"))) {
                RoomModel room = (RoomModel) roomData.get("room");
                if (drawModel.isDelateableRoom(room)) {
                    confirmDeleteRoom(room);

                } else {
                    Toast.makeText(context, "当前房间不可以删除", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            WallModel selectedWall = drawModel.getSelectedWallBydistance(point, 28, drawModel.getWalls(), true);
            if (selectedWall != null) {

                // Arc walls go straight to the delete dialog, skipping the room and corner checks
                // below.
                if (selectedWall.isArcwall == 1) {       // 如果是弧形墙
                    drawView.setDeleteArcWall(selectedWall);
                    drawView.redraw();
                    showDeleteWallDialog(selectedWall);
                    return;
                }


                if (drawModel.isRoomWall(selectedWall)) {
                    Toast.makeText(context, "当前墙不可以删除", Toast.LENGTH_SHORT).show();
                } else {
                    // A wall is kept when more than one wall meets its end corner and at least one
                    // meets its start corner.
                    if (drawModel.getWallSizeByCorner(selectedWall.endCorner) > 1
                            && drawModel.getWallSizeByCorner(selectedWall.startCorner) > 0
                            ) {
                        Toast.makeText(context, "当前墙不可以删除", Toast.LENGTH_SHORT).show();

                    } else {
                        drawView.setDeleteWall(selectedWall);
                        drawView.redraw();
                        showDeleteWallDialog(selectedWall);
                    }
                }
            }

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(final MotionEvent e) {

            if (drawModel == null) {
                return true;
            }

            PointF point = toModelPoint(e);
            OpeningModel opening = drawModel.getSelectedDoorBydistance(point, 28, drawModel.getOpenings());  //门窗
            if (opening != null) {
                // Room doors of type 1003 or 1005, except those named "00000…", get room-aware
                // editing when a room uses them. If no room uses them and they are locked, the
                // double tap does nothing.
                if ((opening.openingType == 1003 ||
                        opening.openingType == 1005)
                        && !opening.name.startsWith("00000")) {   //房内门

                    RoomModel roomModel = drawModel.hasRoomWithDoor(opening);
                    if (roomModel != null) {
                        // The view draws a deep copy while the editor gets the live opening, so
                        // the preview and the model stay separate until the edit is applied.
                        final OpeningModel nowEditOpening = opening.deepCopy();
                        drawView.setEditOpeningModel(nowEditOpening);
                        drawView.redraw();
                        editDoorOpening(e, opening, roomModel);
                        return true;
                    } else {
                        if (isOpeningLocked(opening)) {
                            return true;
                        }
                    }
                }
                // A "00000…" opening gets the single-door editor only while no rooms exist;
                // otherwise it goes through the general opening editor.
                if (opening.name.startsWith("00000") && drawModel.getRooms().size() <= 0) {       // 如果是出入口，并且未设置房间
                    final OpeningModel nowEditOpening = opening.deepCopy();
                    drawView.setEditOpeningModel(nowEditOpening);
                    drawView.redraw();
                    editSingleEntranceDoor(e, opening);
                    return true;
                } else {
                    final OpeningModel nowEditOpening = opening.deepCopy();
                    drawView.setEditOpeningModel(nowEditOpening);
                    drawView.redraw();
                    editOpening(e, opening);
                    return true;
                }
            }
            final ArrayList<BoxModel> modelList = drawModel.getSelectedBoxsByPoint(point);
            ArrayList<BoxModel> nowModules = filterModels(modelList, 1);
            if (nowModules != null && nowModules.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(nowModules);
                chooseFragment.show(((android.support.v4.app.n) context).getFragmentManager(), "ChooseModelDialog");
                chooseFragment
                        .setOnChooseListener(new ChooseModelDialog.OnChooseListener() {
                            @Override
                            public void onChoose(int position) {
                                BoxModel nowModel = modelList.get(position);
                                if (nowModel != null) {
                                    BoxModel nowEditModule = nowModel.deepCopy();
                                    drawView.setEditBoxModel(nowEditModule);
                                    drawView.redraw();
                                    editBox(e, nowModel);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                        });

                return true;

            } else if (nowModules != null && nowModules.size() == 1) {
                BoxModel nowModel = modelList.get(0);
                if (nowModel != null) {
                    BoxModel nowEditModule = nowModel.deepCopy();
                    drawView.setEditBoxModel(nowEditModule);
                    drawView.redraw();
                    editBox(e, nowModel);
                    return true;
                }
            }


            final ArrayList<OpeningModel> nowOpenings = drawModel.getSelectedOpeningsBydistance(point, 28, drawModel.getOpenings());
            ArrayList<OpeningModel> nowWallOpenings = filterModels(nowOpenings, 0);
            if (nowWallOpenings != null && nowWallOpenings.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(nowWallOpenings);
                chooseFragment.show(((android.support.v4.app.n) context).getFragmentManager(), "ChooseModelDialog");
                chooseFragment
                        .setOnChooseListener(new ChooseModelDialog.OnChooseListener() {
                            @Override
                            public void onChoose(int position) {
                                OpeningModel nowOpening = nowOpenings.get(position);
                                if (nowOpening != null) {
                                    OpeningModel nowEditOpening = nowOpening.deepCopy();
                                    drawView.setEditOpeningModel(nowEditOpening);
                                    drawView.redraw();
                                    editOpening(e, nowOpening);
                                }
                            }

                            @Override
                            public void onCancel() {
                            }

                        });
                return true;

            } else if (nowWallOpenings != null && nowWallOpenings.size() == 1) {
                OpeningModel opening1 = nowOpenings.get(0);
                if (opening1 != null) {
                    OpeningModel nowEditOpening = opening1.deepCopy();
                    drawView.setEditOpeningModel(nowEditOpening);
                    drawView.redraw();
                    editOpening(e, opening1);
                    return true;
                }
            }

            TextModel textModel = drawModel.getSelectedTextModelByPoint(point);
            if (textModel != null) {
                TextModel editModel = textModel.deepCopy();
                drawView.setEditTextModel(editModel);
                drawView.redraw();
                showEditTextDialog(textModel);
                return true;
            }

            // Rooms are checked in list order, and the first whose function-name rectangle holds
            // the point wins.
            for (int i = 0; i < drawModel.getRooms().size(); i++) {
                RoomModel roomModel = drawModel.getRooms().get(i);
                if (drawModel.isPointInRoomFunNameRect(point, roomModel)) {
                    editRoomFunction(roomModel);
                    return true;
                }
            }

            final WallModel selectedWall = drawModel.getSelectedWallBydistance(point, 28, drawModel.getWalls(), true);
            // Type 1 walls are not editable. roomModel may be null, in which case no room is
            // highlighted but the wall is still edited.
            if (selectedWall != null && selectedWall.type != 1) {
                WallModel deleteWall = selectedWall.deepCopy();
                drawView.setDeleteWall(deleteWall);
                RoomModel roomModel = drawModel.isWallCanEdit(selectedWall);
                if (roomModel != null) {
                    drawView.setEditWallOfRoom(roomModel);
                }
                drawView.redraw();
                editWall(selectedWall, roomModel);
                return true;
            }
            // When nothing is hit, the default handling of the superclass decides the result.
            return super.onDoubleTap(e);
        }
    }
}
