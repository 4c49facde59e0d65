package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.utils.geometry.Segment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.MessageDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {

    private static final int CLOSE_RECT_LIMIT = 5;

    public int activeIndex = -1;

    private Context context;

    private DrawViewNew drawView;

    private GestureDetector gestureDetector;

    public float minScale2;
    private DrawModel drawModel;

    private boolean hasData;

    private int editIndex = -1;

    private int editState = -1;
    private ArrayList<DrawModel> undoList = new ArrayList<>();

    private ArrayList<DrawModel> redoHistory = new ArrayList<DrawModel>();

    public PointF touchPoint;

    private int actionCount = 0;

    private WallModel selectedWall;

    private int inputLocked = 0;

    private static final String TAG = "SketchTouchListener";
    public Matrix matrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();

    private void pushMeasureValue(int i) {
        if (i <= 0 || drawView.modelPropertyView == null) {
            return;
        }
        ArrayList measureDatas = drawView.modelPropertyView.getMeasureDatas();
        // Newest value first, keeping at most three. For example, [a,b,c] plus 5 gives [5,a,b].
        // Values of zero or less are ignored.
        measureDatas.add(0, String.valueOf(i));
        while (measureDatas.size() > 3) {
            measureDatas.remove(measureDatas.size() - 1);
        }
        drawView.modelPropertyView.setMeasureDatas(measureDatas);
    }

    private boolean isReverseDirection(CornerModel startPoint, CornerModel cornerPoint, PointF touchPoint) {
        Vector2 vector2 = new Vector2(cornerPoint.x - startPoint.x, cornerPoint.y - startPoint.y);
        // True only when the touch doubles back along the last wall. Read as a cosine, -0.984
        // means an angle above about 170 degrees between the two directions.
        return vector2.cosAngle(new Vector2(touchPoint.x - cornerPoint.x, touchPoint.y - cornerPoint.y)) < -0.984f;
    }

    private int drawType;

    /**
     * 根据洞口生成墙体
     */
    private OpeningModel createWallFromOpening() {
        HashMap<String, Object> doorByCorner = drawModel.getDoorByCorner(drawView.getStartPoint());
        // Returns null and adds nothing when no door is found at the start corner.
        if (doorByCorner != null) {
            PointF pointF = (PointF) doorByCorner.get("centerPoint");
            CornerModel cornerModel = drawModel.getCornerModel(pointF);
            OpeningModel openingModel = (OpeningModel) doorByCorner.get("open");
            WallModel wallModel = new WallModel();
            wallModel.name = IdGenerator.newId();
            // The opening's width becomes the wall distance and its thickness the wall thickness.
            wallModel.distance = openingModel.width;
            wallModel.startCorner = drawView.getStartPoint();
            wallModel.endCorner = cornerModel;
            wallModel.startCornerName = wallModel.startCorner.name;
            wallModel.stopCornerName = wallModel.endCorner.name;
            wallModel.height = AppConfig.DEFAULT_WALL_HEIGHT;
            wallModel.length = openingModel.thick;
            wallModel.type = 1;
            wallModel.vector = new Vector2();
            wallModel.vector.x = wallModel.endCorner.x - wallModel.startCorner.x;
            wallModel.vector.y = wallModel.endCorner.y - wallModel.startCorner.y;
            // The wall is added and linked to the opening before its length is corrected. The
            // corrected value is used only when it is positive.
            drawModel.addWall(wallModel);
            openingModel.ownWallName = wallModel.name;
            float checkAndCorrectWallLength = drawModel.checkAndCorrectWallLength(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
            if (checkAndCorrectWallLength > 0) {
                wallModel.length = checkAndCorrectWallLength;
            }
            return openingModel;
        }
        return null;
    }

    private void resetEditState() {
        EventBus.LineSwitchEvent editSwitchEvent = new EventBus.LineSwitchEvent();
        editSwitchEvent.mode = 0;
        EventBus.post(22, editSwitchEvent);
        // The mode 0 switch is posted and also applied locally, so actionCount is reset even if
        // the event is not delivered here.
        actionCount = 0;
    }

    private void showSpecialClosePoints() {
        if (drawModel.getCorners().size() <= 1) {
            return;
        }
        HashMap<String, Object> specialMap = drawModel.getSpecialClosePoint();
        if ("1".equals(specialMap.get("type"))) {
            ArrayList<ArrayList<PointF>> pointsList = (ArrayList<ArrayList<PointF>>) specialMap.get("pointLists");
            Logger.e("points", pointsList.toString());
            if (pointsList.size() > 0) {
                drawView.setTempCloseList(pointsList);
            }
        }
    }

    /**
     * 显示可闭合的点
     */
    public void showCloseCornerPoints() {
        if (drawModel == null) {
            return;
        }
        if (drawModel.getCorners().size() <= 1) {
            return;
        }
        int count = drawModel.getCorners().size();
        PointF pointF = null;
        // Scans from the last corner down to index 1, so corner 0 is never picked. The newest type
        // 1 corner not in a room is chosen.
        for (int i = count - 1; i > 0; i--) {
            PointF pointF1 = new PointF(((CornerModel) drawModel.getCorners().get(i)).x,
                    ((CornerModel) drawModel.getCorners().get(i)).y);
            if (((CornerModel) drawModel.getCorners().get(i)).type == 1 && !drawModel.isRoomPoint(pointF1)) {
                pointF = pointF1;
                break;
            }
        }

        if (pointF == null) {
            return;
        }
        HashMap<String, Object> closeMap = drawModel.getCloseCornerPoints(pointF);
        Logger.e("points", closeMap.toString());
        if ("1".equals(closeMap.get("type"))) {
            ArrayList<ArrayList<PointF>> pointsList = (ArrayList<ArrayList<PointF>>) closeMap.get("pointLists");
            Logger.e("points", pointsList.toString());
            if (pointsList.size() > 0) {
                drawView.setTempCloseList(pointsList);
                for (ArrayList<PointF> list : pointsList) {
                    // Only a three-point list that starts or ends at the chosen corner, with
                    // distinct ends, gives a quick close line. Its points are stored as last then
                    // first, and only the first match is used.
                    if (list != null && list.size() == 3 && (list.get(2).equals(pointF) || list.get(0).equals(pointF))) {
                        ArrayList<PointF> tempList = new ArrayList<>();
                        if (!GeometryUtils.isSamePoint(list.get(0), list.get(2))) {
                            tempList.add(list.get(2));
                            tempList.add(list.get(0));
                            drawView.setQuickCloseLine(tempList);
                            break;
                        }
                    }
                }
            }
        } else {
            // The special close points are the fallback when no regular close candidates are
            // reported.
            showSpecialClosePoints();
        }
    }

    private void resetTouchState() {
        clearTouchState(true);
    }

    /**
     * With refresh false the caller is left to redraw, as refresh() does once at its end.
     */
    private void clearTouchState(boolean refresh) {
        drawView.setAsymPLine(null);
        drawView.setClosePoint(null);
        drawView.setEndPoint(null);
        drawView.setIsTouched(false);
        drawView.setDiagoanlWall(null);
        drawView.setShowQuickMeasureLine(true);
        if (refresh) {
            drawView.redraw();
        }
    }

    private void createWallByKeyboard(PointF endPoint, KeyBoardModel keyBoardModel, float fixedLength) {
        CornerModel startCorner = drawModel.getCornerByName(drawView.getStartPoint().name);
        if (startCorner == null) {
            startCorner = drawView.getStartPoint();
        }
        WallModel wallModel = new WallModel();
        wallModel.startCorner = startCorner;
        wallModel.startCornerName = wallModel.startCorner.name;
        CornerModel endCorner = drawModel.getCornerModel(endPoint);
        // This sets the type on the corner object that getCornerModel returned, not on a copy made
        // here.
        endCorner.type = 1;
        wallModel.endCorner = endCorner;
        wallModel.stopCornerName = wallModel.endCorner.name;
        // The pxToDp result is divided by 0.05, so it is multiplied by 20. For example, 10 dp
        // between the corners gives a distance of 200.
        wallModel.distance = AppUtils2.pxToDp(GeometryUtils.distance(startCorner.convertToPoint(), endPoint), FWApplication.getInstance()) / 0.05F;
        wallModel.height = keyBoardModel.wallHeight;
        wallModel.length = keyBoardModel.wallThick;
        if (wallModel.startCorner.type == 3) {
            wallModel.length = keyBoardModel.wallThick;
            // A wall that starts at a type 3 corner and runs collinear with the first door wall
            // there takes that wall's thickness, so the two line up.
            ArrayList<WallModel> doorBeginWallList = drawModel.getDoorBeginWallByCorner(wallModel.startCorner);
            if (doorBeginWallList != null && doorBeginWallList.size() > 0) {
                WallModel doorWall = doorBeginWallList.get(0);
                if (GeometryUtils.isCollinear(doorWall.startCorner.convertToPoint(), doorWall.endCorner.convertToPoint(), wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint())) {
                    wallModel.length = doorWall.length;
                }
            }
        }
        wallModel.name = IdGenerator.newId();
        // The thickness is capped after any door-wall override, so neither the keyboard value nor
        // the door wall's thickness can exceed fixedLength.
        if (wallModel.length > fixedLength) {
            wallModel.length = fixedLength;
        }
        wallModel.vector = new Vector2();
        wallModel.vector.x = wallModel.endCorner.x - wallModel.startCorner.x;
        wallModel.vector.y = wallModel.endCorner.y - wallModel.startCorner.y;
        drawModel.addWall(wallModel);
        drawModel.addCorner(wallModel.startCorner);
        drawModel.addCorner(wallModel.endCorner);
        // The new end corner becomes the start point, so the next keyboard entry continues from
        // it.
        drawView.setStartPoint(wallModel.endCorner);
    }

    @Override
    public void onEvent(int type, EventBus.Event event) {
        switch (type) {
            case 1:
                clearAll();
                break;
            case 2:
                undo();
                break;
            case 3:
                redo();
                break;
            case 4:
                resetView();
                break;
            case 6:
                EventBus.DrawTypeEvent drawTypeEvent = (EventBus.DrawTypeEvent) event;
                drawType = drawTypeEvent.type;
                // A draw type event always sets activeIndex to 4.
                activeIndex = 4;
                Logger.e("save", "onEvent---mode" + activeIndex);
                break;
            case 50:
                correctRoom();
                break;
            case 52:
                undoCorrection();
                break;
            case 54:
                buildRoomFromWalls();
                break;

            case 22: {
                if (event != null) {
                    EventBus.LineSwitchEvent e = (EventBus.LineSwitchEvent) event;
                    setEditMode(e.mode);
                }
            }
            break;
            case 23: {
                if (event != null) {
                    EventBus.CornerSelectEvent ev = (EventBus.CornerSelectEvent) event;
                    CornerModel cornerModel = ev.corner;
                    if (cornerModel != null) {
                        // The opening wall is built from the current start corner, so it must be
                        // created before the start point moves to the selected corner.
                        createWallFromOpening();
                        drawView.setStartPoint(cornerModel);
                    }
                }
            }
            break;
            case 24: {
                // Input lock is set by event 24 and cleared by event 25. Both only write the flag.
                inputLocked = 1;
            }
            break;
            case 25: {
                inputLocked = 0;
            }
            break;
        }
    }

    //根据墙体构建当前房间
    private void buildRoomFromWalls() {
        if (drawModel == null) {
            return;
        }
        // Runs only when exactly one room exists.
        if (!(drawModel.getRooms().size() == 1)) {
            return;
        }
        //此处的结构 房间点，墙体，门，
        ArrayList<Segment> allSegmentLists = drawModel.getRoomWallsDoors((RoomModel) drawModel.getRooms().get(0));
        if (allSegmentLists != null) {
            drawModel.buildNewRoomWithTWalls(allSegmentLists);
            saveState(drawModel);
            drawView.redraw();
        }
    }

    /**
     * 设置当前的编辑模式
     */
    private void setEditMode(int i) {
        actionCount = i;
    }

    public void loadModel(boolean clear) {
        // The history work runs on a new thread, so this returns before the history is recorded or
        // loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (clear) {
                    if (undoList == null) {
                        undoList = new ArrayList<DrawModel>();
                    }
                    if (redoHistory == null) {
                        redoHistory = new ArrayList<DrawModel>();
                    }
                    recordHistory(drawModel);
                    hasData = true;
                } else {
                    loadHistory();
                }
            }
        }).start();
    }

    public void setDrawModel(DrawModel drawModel) {
        this.drawModel = drawModel;
    }

    public void refresh() {
        clearTouchState(false);
        showCloseCornerPoints();
        resetEditState();
        drawView.redraw();
    }

    /**
     * 门洞或垭口是否不可编辑，不可编辑时给出提示
     */
    private boolean isOpeningLocked(OpeningModel openingModel) {
        String m;
        // Type 1003 gets the first label. Every other type gets the second.
        if (openingModel.openingType == 1003) {
            m = "门洞";
        } else {
            m = "垭口";
        }
        String msg = String.format("%s不可以编辑", m);
        WallModel wallModel = drawModel.getWallByName(openingModel.ownWallName);
        if (wallModel != null) {
            // The opening is locked when either end corner has two or more door-begin walls. A
            // toast is shown before returning true.
            if (drawModel.getDoorBeginWallByCorner(wallModel.startCorner).size() >= 2) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (drawModel.getDoorBeginWallByCorner(wallModel.endCorner).size() >= 2) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return true;
            }
        } else {
            // With no owning wall found, the corners at points 4 and 5 of the opening are checked
            // instead.
            if (drawModel.getDoorBeginWallByCorner(openingModel.points.get(4)).size() >= 2) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (drawModel.getDoorBeginWallByCorner(openingModel.points.get(5)).size() >= 2) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * 清理关联的数据
     */
    private void clearEditSelection() {
        drawView.setDeleteArcWall(null);
        drawView.setDeleteWall(null);
        drawView.setEditOpeningModel(null);
    }

    private void selectWall(MotionEvent ev, WallModel wallModel) {
        WallModel oldWallModel = null;
        if (wallModel.isArcwall == 1) {
            oldWallModel = drawView.getDeleteArcWall();
        } else {
            oldWallModel = drawView.getDeleteWall();
        }
        // A second tap on the already selected wall starts editing. A first tap selects it and
        // shows its properties. Arc and straight walls are tracked in separate slots.
        if (oldWallModel != null && oldWallModel.name.equals(wallModel.name)) {
            drawView.redraw();
            //判断是否可以进行编辑
            editWall(wallModel, drawModel.isWallCanEdit(wallModel));
        } else {
            clearEditSelection();
            if (wallModel.isArcwall == 1) {
                drawView.setDeleteArcWall(wallModel);
            } else {
                drawView.setDeleteWall(wallModel);
            }
            drawView.redraw();
            // Values are cut to int for display, so 249.9 shows as 249.
            String m1 = String.format(Locale.CHINA, "墙长：%d", (int) wallModel.distance);
            String m2 = String.format(Locale.CHINA, "墙高：%d", (int) wallModel.height);
            String m3 = null;
            // The arc depth line is added only for walls of type 1.
            if (wallModel.type == 1) {
                m3 = String.format(Locale.CHINA, "弧深：%d", (int) wallModel.stretchLength);
            }
            ArrayList<String> sList = new ArrayList<>();
            sList.add(m1);
            sList.add(m2);
            if (m3 != null) {
                sList.add(m3);
            }
            if (drawView.modelPropertyView != null) {
                drawView.modelPropertyView.showProperties(sList);
            }
        }
    }

    /**
     * 墙洞是否可以移动以及在屏幕上显示详细信息
     */
    private void selectOpening(MotionEvent ev, OpeningModel openingModel) {
        if (openingModel == null) {
            clearEditSelection();
            return;
        }
        OpeningModel oldOpeningModel = drawView.getEditOpeningModel();
        // A second tap on the selected opening tries to edit it. A first tap shows its properties
        // and selects it.
        if (oldOpeningModel != null && oldOpeningModel.name.equals(openingModel.name)) {
            if (isOpeningLocked(openingModel)) {
                clearEditSelection();
                return;
            }
            if (openingModel.name.startsWith("00000") && drawModel.getRooms().size() <= 0) {
                editOpeningWithoutRoom(ev, openingModel);
            } else {
                editOpening(ev, openingModel);
            }
        } else {
            clearEditSelection();
            ArrayList<String> dataList = new ArrayList<>();
            String m1 = null;
            String m2 = null;
            String m3 = null;
            String m4 = null;
            String m5 = null;
            // Types not listed here show no properties but are still selected below.
            switch (openingModel.openingType) {
                case 1001:
                case 1002:
                case 1006: {
                    m1 = String.format(Locale.CHINA, "窗宽：%d", (int) openingModel.width);
                    m2 = String.format(Locale.CHINA, "窗高：%d", (int) openingModel.height);
                    m3 = String.format(Locale.CHINA, "离地：%d", (int) openingModel.offGroundHeight);
                    m4 = openingModel.openingType == 1001 ?
                            String.format(Locale.CHINA, "台厚：%d", (int) openingModel.stretchLength) :
                            String.format(Locale.CHINA, "进深：%d", (int) openingModel.stretchLength);
                    dataList.add(m1);
                    dataList.add(m2);
                    dataList.add(m3);
                    dataList.add(m4);
                    if (drawView.modelPropertyView != null) {
                        drawView.modelPropertyView.showProperties(dataList);
                    }
                }
                break;
                case 1003:
                case 1005: {
                    m1 = String.format(Locale.CHINA, "门宽：%d", (int) openingModel.width);
                    m2 = String.format(Locale.CHINA, "门高：%d", (int) openingModel.height);
                    m3 = String.format(Locale.CHINA, "厚度：%d", (int) openingModel.thick);
                    dataList.add(m1);
                    dataList.add(m2);
                    dataList.add(m3);
                    if (drawView.modelPropertyView != null) {
                        drawView.modelPropertyView.showProperties(dataList);
                    }
                }
                break;
                case 1007: {
                    m1 = String.format(Locale.CHINA, "长1：%d", (int) openingModel.width);
                    m2 = String.format(Locale.CHINA, "长2：%d", (int) openingModel.height);
                    m3 = String.format(Locale.CHINA, "高度：%d", (int) openingModel.height);
                    m4 = String.format(Locale.CHINA, "进深：%d", (int) openingModel.stretchLength);
                    m5 = String.format(Locale.CHINA, "离地：%d", (int) openingModel.offGroundHeight);
                    dataList.add(m1);
                    dataList.add(m2);
                    dataList.add(m3);
                    dataList.add(m4);
                    dataList.add(m5);
                    if (drawView.modelPropertyView != null) {
                        drawView.modelPropertyView.showProperties(dataList);
                    }
                }
                break;
            }
            drawView.setEditOpeningModel(openingModel);
            drawView.redraw();
        }
    }

    private static final int MODE_DRAG = 1;

    private static final int MODE_ZOOM = 3;

    /**
     * 画线
     */
    private boolean snapClosePoint(PointF touchPoint, MotionEvent ev) {
        if (drawView.measureRects == null) {
            return false;
        }
        RectF matchRectF = null;
        for (RectF rectF : drawView.measureRects) {
            if (rectF.contains(touchPoint.x, touchPoint.y)) {
                matchRectF = rectF;
                break;
            }
        }
        if (matchRectF != null) {
            if (drawView.getStartPoint() == null) {
                return false;
            }
            float startX = drawView.getStartPoint().x;
            float startY = drawView.getStartPoint().y;
            float[] p1 = invertPoint(inverseMatrix, matchRectF.centerX(), matchRectF.centerY());
            float x = p1[0];
            float y = p1[1];
            // Snaps to an axis only when the box centre lies within 50 model units of the start
            // point's x or y. The close point is then placed 200 units along that axis. For
            // example, start (0,0) and centre (20,300) give (0,200).
            if (Math.abs(x - startX) < 50) {
                if (y > 50 + startY) {
                    drawView.setClosePoint(new PointF(startX, startY + 200.0F));
                } else {
                    drawView.setClosePoint(new PointF(startX, startY - 200.0F));
                }
            } else if (Math.abs(y - startY) < 50) {
                if (x > 50 + startX) {
                    drawView.setClosePoint(new PointF(startX + 200.0F, startY));
                } else {
                    drawView.setClosePoint(new PointF(startX - 200.0F, startY));
                }
            }
            // If neither axis matched, the close point is whatever was set before. The method
            // fails only when that is null.
            if (drawView.getClosePoint() == null) {
                return false;
            }
            drawView.setShowQuickMeasureLine(false);
            drawView.setEndPoint(drawView.getClosePoint());
            drawView.setIsTouched(true);
            drawView.redraw();
            centerViewAtTouch(ev);
            drawLine(ev);
            return true;
        } else {
            return false;
        }
    }

    private PointF toModelPoint(MotionEvent ev) {
        // Maps a screen touch into model coordinates through inverseMatrix.
        float[] p = invertPoint(inverseMatrix, ev.getX(), ev.getY());
        return new PointF(p[0], p[1]);
    }

    /**
     * The element type depends on i: 0 reads OpeningModel names, anything else reads BoxModel
     * names. A list of the other kind throws ClassCastException.
     */
    private ArrayList collectNames(ArrayList<?> openingModels, int i) {
        ArrayList<String> names = new ArrayList<>();
        if (i == 0) {
            for (int k = 0; k < openingModels.size(); k++) {
                names.add(((OpeningModel) openingModels.get(k)).openingName);
            }
        } else {
            for (int k = 0; k < openingModels.size(); k++) {
                names.add(((BoxModel) openingModels.get(k)).boxName);
            }
        }
        return names;
    }

    private void confirmDeleteRoom(final RoomModel room) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "确定要删除" + room.funcName + "吗?");
        dialog.setArguments(bundle);
        dialog.setListener(new MessageDialogFragment.DialogListener() {

            @Override
            public void onConfirm() {
                // On success the room name is recorded in mDeleteIds and the state is saved. The
                // view is fully reset only when no walls remain.
                if (drawModel.deleteRoom(room)) {
                    drawModel.mDeleteIds.add(room.name);
                    saveState(drawModel);
                    Toast.makeText(context, room.funcName + "删除成功", Toast.LENGTH_SHORT).show();
                    if (drawModel.getWalls().size() == 0) {
                        drawView.reset();
                    }
                    drawView.clearTempLists();
                    // The start point is cleared so drawing does not continue from the old start
                    // point.
                    drawView.setStartPoint(null);
                    drawView.redraw();
                } else {
                    Toast.makeText(context, room.funcName + "删除失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(((android.support.v4.app.n) context).getFragmentManager(), "deleteRoomDialog");
    }

    private void updateDiagonalWall(MotionEvent event) {
        if (drawModel.getWalls().size() == 0) {
            return;
        }
        PointF lastPoint = null;
        // The previous point is the far end of the first wall touching the start point. If no wall
        // touches it, a door point is used. The preview runs from there to the close point, or to
        // the touch.
        ArrayList<WallModel> modelList = drawModel.getWallModelsWithPoint(drawView.getStartPoint());
        if (modelList != null && modelList.size() > 0) {
            WallModel wallModel = modelList.get(0);
            if (wallModel.startCornerName.equals(drawView.getStartPoint().name)) {
                lastPoint = wallModel.endCorner.convertToPoint();
            } else {
                lastPoint = wallModel.startCorner.convertToPoint();
            }
        } else {
            PointF pointF1 = drawModel.getPointFromDoorPoints(drawView.getStartPoint().convertToPoint());
            if (pointF1 != null) {
                lastPoint = pointF1;
            }
        }
        if (lastPoint != null) {
            PointF touchPoint = drawView.getClosePoint();
            if (touchPoint == null) {
                touchPoint = toModelPoint(event);
            }
            WallModel wallModel = new WallModel();
            wallModel.startCorner = new CornerModel(lastPoint.x, lastPoint.y);
            wallModel.endCorner = new CornerModel(touchPoint.x, touchPoint.y);
            drawView.setDiagoanlWall(wallModel);
        }
    }

    /**
     * A corner with no walls can be removed, and one with two or more cannot. A single wall allows
     * removal only for a type 1 corner on a type 0 wall, or for a type 3 corner on a type 1 wall
     * whose other end touches only that wall.
     */
    private boolean canRemoveCorner(CornerModel startCorner) {
        ArrayList<WallModel> relateWallList = drawModel.getWallModelsWithPoint(startCorner);
        if (relateWallList.size() == 0) {
            return true;
        } else if (relateWallList.size() >= 2) {
            return false;
        }
        if (startCorner.type == 1) {
            if (relateWallList.size() == 1 && relateWallList.get(0).type == 0) {
                return true;
            }
        } else if (startCorner.type == 3) {
            if (relateWallList.size() == 1 && relateWallList.get(0).type == 1) {
                CornerModel endCorner = relateWallList.get(0).endCorner.name.equals(startCorner.name) ? relateWallList.get(0).startCorner : relateWallList.get(0).endCorner;
                ArrayList<WallModel> endRelateWallList = drawModel.getWallModelsWithPoint(endCorner);
                if (endRelateWallList.size() == 1 && endRelateWallList.get(0).name.equals(relateWallList.get(0).name)) {
                    return true;
                }
            }
        }
        return false;
    }

}
