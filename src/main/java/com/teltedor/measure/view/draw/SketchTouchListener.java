package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.TextModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.geometry.GeometryUtils;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.EditTextDialog;
import com.teltedor.measure.widget.KeyboardDialogFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class that handles touch and gestures on the drawing view
 */
public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {

    private static final int MODE_DRAG = 1;
    private static final int MODE_PAN = 2;
    private static final int MODE_ZOOM = 3;
    private static final int MODE_EDIT = 4;
    private static final int CLOSE_RECT_LIMIT = 5;
    private static final int MODE_START_POINT_DRAG = 6;
    private static final String TAG = "SketchTouchListener";
    /**
     * The start point.
     */
    private PointF startPoint;
    /**
     * Whether stored data is present.
     */
    private boolean hasData;
    /**
     * Use auto join.
     */
    private boolean autoJoin = true;//是否需要自动吸附 true  开启
    /**
     * The Activity  context that was passed to the constructor
     */
    private Context context;
    /**
     * The DrawView passed to the constructor
     */
    private DrawViewNew drawView;
    /**
     * The Active Index.
     */
    public int activeIndex = -1;//默认-1 代表什么也没干
    /**
     * The Edit Index.
     */
    private int editIndex = -1;
    /**
     * The Edit State.
     */
    private int editState = -1;
    /**
     * The Draw Model.
     */
    private DrawModel drawModel;
    /**
     * The Draw Type.
     */
    private int drawType;
    /**
     * Gesture detectors that we will use
     */
    private GestureDetector gestureDetector;
    /**
     * Starting span of a pinch; the zoom ratio divides by it.
     */
    public float minScale2; // start span between touch

    public PointF touchPoint; // start point of touch

    private float currentSpan;
    //历史步骤
    private ArrayList<DrawModel> undoList = new ArrayList<DrawModel>();
    //恢复用list
    private ArrayList<DrawModel> redoHistory = new ArrayList<DrawModel>();
    private int actionCount = 0;
    private int stepCount = 0;
    private BleController dataManager;
    //以下为缩放需要用到的相关参数
    /**
     * The Minimum Scale.
     */
    private float minScale = 1.0E-6f;
    /**
     * The Maximum Scale.
     */
    private float maxScale = 3000f;
    /**
     * The Last Touch.
     */
    private PointF lastTouch = new PointF();

    /**
     * The Matrix.
     */
    public Matrix matrix = new Matrix();
    /**
     * The Inverse Matrix.
     */
    public Matrix inverseMatrix = new Matrix();
    /**
     * The scale when the current pinch began.
     */
    public float savedZoom = 0;
    private boolean multiTouch = false;
    /**
     * The Scale.
     */
    public float scale = 1f;

    private WallModel pendingWall;

    private WallModel selectedWall;//存储被选中的墙体

    /**
     * 加载画笔 DrawModel
     */
    public void loadDrawModel() {
        // The constructor calls this before loadModel, so the shared model is present when data is
        // loaded.
        drawModel=FWApplication.getInstance().getDrawModel();
    }

    private void loadHistory() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    String historyStr = PreferenceStore.getInstance().getString(
                            "histroy");
                    String stackStr = PreferenceStore.getInstance().getString(
                            "stack");
                    hasData = PreferenceStore.getInstance().getBoolean("hasDataFlag", false);
                    if (!TextUtils.isEmpty(historyStr)) {
                        Gson gson = IdGenerator.getGson();
                        //json 转化
                        undoList = gson.fromJson(historyStr, new TypeToken<ArrayList<DrawModel>>() {
                        }.getType());
                    } else {
                        undoList = new ArrayList<DrawModel>();
                    }
                    if (!TextUtils.isEmpty(stackStr)) {
                        Gson gson = IdGenerator.getGson();
                        //json 转化
                        redoHistory = gson.fromJson(stackStr, new TypeToken<ArrayList<DrawModel>>() {
                        }.getType());
                    } else {
                        redoHistory = new ArrayList<DrawModel>();
                    }

                } catch (Exception e) {
                    redoHistory = new ArrayList<DrawModel>();
                    undoList = new ArrayList<DrawModel>();
                }

            }
        }).start();
    }

    /**
     * Constructor
     *
     * @param context The Activity context
     * @param drawView The DrawView
     */
    public SketchTouchListener(Context context, DrawViewNew drawView) {
        // Save the context
        this.context = context;
        //数据初始化
        loadDrawModel();
        // Create the gesture detector with its listener
        gestureDetector = new GestureDetector(context, new SketchGestureListener());
        //  Set the drawView
        this.drawView = drawView;
        // Get the data manager
        dataManager = BleController.getInstance(FWApplication.getInstance());
        // register event listeners
        registerListeners2();
        //加载数据
        loadModel(false);
        // Read last, after loading, and overrides the field's default of true.
        autoJoin = AppConfig.isWallCorrectEnabled(this.context);
    }

    /**
     * Registers this listener for its events.
     */
    private void registerListeners2() {
        // Each numeric id below is an event this listener receives. An id posted to EventBus
        // reaches this class only if it is registered here.
        registerListeners();
        EventBus.register(2, this);
        EventBus.register(4, this);
        EventBus.register(1, this);
        EventBus.register(3, this);
        EventBus.register(6, this);
        EventBus.register(22, this);
        EventBus.register(23, this);
        EventBus.register(24, this);
        EventBus.register(25, this);
        EventBus.register(50, this);
        EventBus.register(52, this);
        EventBus.register(54, this);
    }

    /**
     * The onTouch triggers when something touches the screen, but the MotionEvent
     * enables us to identify the type of touch. We can also handle motion such as
     * swiping and pinching. The onTouch is overridden here
     */
    @Override
    public boolean onTouch(View display, MotionEvent motionEvent) {
        // draw mode, pan mode or zoom mode
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                multiTouch = false;
                // Snapshot the live transform at the start of a gesture. Pan and zoom later
                // rebuild from this copy, so moves don't compound.
                matrix.set(inverseMatrix);
                // Pan offsets are measured from this point for the whole gesture, not from the
                // previous move event.
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activeIndex == MODE_ZOOM) {
                    currentSpan = spanBetween(motionEvent, touchPoint);
                    // Ratio of the current span to the span when the pinch began. With a start
                    // span of 100 and a current span of 150, zoom is 1.5.
                    float zoom = currentSpan / minScale2;
                    // Keep the resulting scale within [minScale, maxScale]. With savedZoom 2 and a
                    // ratio of 2000, 4000 exceeds 3000, so zoom becomes 1500 and scale lands on
                    // exactly 3000.
                    if (savedZoom * zoom < minScale) {
                        zoom = minScale / savedZoom;
                    } else if (savedZoom * zoom > maxScale) {
                        zoom = maxScale / savedZoom;
                    }
                    //Set matrix
                    scale = savedZoom * zoom;
                    // Rebuild from the snapshot each time, so the scale is always relative to the
                    // pinch start around the fixed touchPoint.
                    inverseMatrix.set(matrix);
                    inverseMatrix.postScale(zoom, zoom, touchPoint.x, touchPoint.y);
                } else if (activeIndex == MODE_PAN) {
                    // The total offset since the gesture start is applied to the snapshot, so
                    // repeated move events don't accumulate drift.
                    inverseMatrix.set(matrix);
                    inverseMatrix.postTranslate(motionEvent.getX() - lastTouch.x, motionEvent.getY() - lastTouch.y);
                }
                // Redraws on every move, including moves in other modes.
                drawView.refresh(); // request redraw
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Re-snapshot so a pinch started after a pan begins from the panned transform.
                matrix.set(inverseMatrix);
                // A pinch only starts on exactly two pointers, and never interrupts a line being
                // drawn.
                if (motionEvent.getPointerCount() == 2 && activeIndex != MODE_DRAG) {
                    //双指按下开始缩放
                    activeIndex = MODE_ZOOM;
                    lastTouch.set(motionEvent.getX(0), motionEvent.getY(0));
                    // Scale at pinch start; the clamp in ACTION_MOVE multiplies against this
                    // value.
                    savedZoom = scale;
                    // The midpoint is fixed for the whole pinch, so the zoom focus does not follow
                    // the fingers.
                    touchPoint = midPointOf(motionEvent);
                    // Starting span used as the zoom denominator.
                    minScale2 = spanBetween(motionEvent, touchPoint);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The count still includes the pointer being lifted, so it is at least 2 on every
                // POINTER_UP.
                if (motionEvent.getPointerCount() >= 2) {
                    multiTouch = true;
                }
                // Leaving zoom here stops the remaining finger from continuing to zoom. A line
                // being drawn keeps its mode.
                if (activeIndex != MODE_DRAG) {
                    activeIndex = -1;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A drag ends by committing the line.
                if (activeIndex == MODE_DRAG) {
                    //画线
                    drawLine(motionEvent);
                } else if (activeIndex == MODE_EDIT) {
                    // editState 1 sends the tap to the input dialog matching drawType. Any code
                    // not listed falls through to the keyboard dialog.
                    if (editState == 1) {//开始填充数据模型

                        if (drawType == 2001 || drawType == 2003 || drawType == 2002
                                || drawType == 2008 || drawType == 2009) {
                            inputBox(motionEvent);
                        } else if (drawType == 3001) {
                            editText(motionEvent);
                        } else if (drawType == 3002) {
                            inputArcWall(motionEvent);
                        } else if (drawType == 4001) {
                            inputQuickRoom(motionEvent);
                        } else {
                            showKeyboardDialog(motionEvent);
                        }
                    } else {
                        // Any other edit state discards every temporary model and the selected
                        // wall.
                        drawView.setTempOpendingMode(null);
                        drawView.setTempBoxMode(null);
                        drawView.setTempArcWall(null);
                        drawView.setTempQuickRoom(null);
                        drawView.refresh();
                        editState = -1;
                        selectedWall = null;
                        if (activeIndex == MODE_EDIT) {
                            EventBus.post(8);
                        }
                    }
                    // Set after both edit outcomes.
                    editIndex = 4;
                    showCloseCornerPoints();

                } else if (activeIndex == 5) {
                    drawView.setEditTextModel(null);
                } else {
                    drawView.setEditTextModel(null);
                    drawView.setTempOpendingMode(null);
                    drawView.setTempBoxMode(null);
                    drawView.setTempArcWall(null);
                    drawView.setTempQuickRoom(null);
                    drawView.setTempTextMode(null);
                    // The helper is kept while an end point exists.
                    if (drawView.getEndPoint() == null) {
                        drawView.drawHelper.reset();
                    }
                    editState = -1;
                    selectedWall = null;
                }
                drawView.refresh();
                // Every ACTION_UP ends in the idle state, whatever mode was active.
                activeIndex = -1;
                break;
            }
        }
        // Every event also reaches the gesture detector after the mode handling above. Its result
        // becomes this method's return value.
        return gestureDetector.onTouchEvent(motionEvent);// release for further checks for swipe
    }


    private void setDrawViewEnabled(boolean enable) {
        drawView.setDrawEnabled(enable);
    }

    /**
     * 获取中间的点
     *
     * @param event the event
     * @return the point
     */
    private PointF midPointOf(MotionEvent event) {
        // Reads pointers 0 and 1, so it needs at least two pointers. It is only called when the
        // count is 2.
        return GeometryUtils.midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * 获取 touchPoint距离
     *
     * @param event the event
     * @param point the point
     * @return the float
     */
    private float spanBetween(MotionEvent event, PointF point) {
        // Distance from pointer 0 to the midpoint, which is half the finger spacing. The zoom
        // ratio is the same as with the full spacing.
        return GeometryUtils.distanceBetween(event.getX(0), event.getY(0), point.x, point.y);
    }

    /**
     * Move preview matrix.
     *
     * @param dx
     *            the dx
     * @param dy
     *            the dy
     */
    public void translateBy(float dx, float dy) {
        // Applied on top of the current transform, not relative to a gesture start.
        inverseMatrix.postTranslate(dx, dy);
    }

    /**
     * Scales around the center of the view.
     *
     * @param zoom
     *            the zoom
     */
    public void scaleAtCenter(float zoom) {
        // Integer halves of the view size; an odd width drops half a pixel.
        scaleTo(zoom, drawView.getWidth() / 2, drawView.getHeight() / 2);
    }

    /**
     * Scales to the given zoom around a focus point.
     *
     * @param zoom the zoom
     * @param fx   the fx
     * @param fy   the fy
     */
    public void scaleTo(float zoom, float fx, float fy) {
        // Scales by the ratio to the current scale, so the absolute scale ends up at zoom. From
        // scale 2 to zoom 3 the factor is 1.5.
        inverseMatrix.postScale(zoom / scale, zoom / scale, fx, fy);
        scale = zoom;
    }

    /**
     * Get the current matrix.
     *
     * @return the current matrix
     */
    public Matrix getCurrentMatrix() {
        // Returns the live matrix itself, so changes made by a caller alter the view transform.
        return inverseMatrix;
    }

    /**
     * Maps a point through the inverse of the given matrix.
     *
     * @param matrix the matrix
     * @param e1 the x coordinate
     * @param e2 the y coordinate
     * @return float [ ]
     */
    public float[] invertPoint(Matrix matrix, float e1, float e2) {
        Matrix inverse = new Matrix();
        float[] floats = {e1, e2};
        // If the matrix cannot be inverted, inverse stays the identity and the point comes back
        // unchanged.
        matrix.invert(inverse);
        inverse.mapPoints(floats);
        return floats;
    }

    /**
     * Point mapping to screen coordinates.
     *
     * @param matrix the matrix
     * @param point The coordinates of points.
     * @return float[] array value of the turn out
     */
    public float[] mapPoint(Matrix matrix, PointF point) {
        // A null point or matrix yields the origin instead of throwing.
        if (point != null && matrix != null) {
            float[] floats = {point.x, point.y};
            matrix.mapPoints(floats);
            return floats;
        } else {
            return new float[]{0, 0};
        }
    }

    /**
     * Add text.
     *
     * @param event the event
     */
    private void editText(MotionEvent event) {
        // Does nothing when no temporary text is waiting.
        final TextModel textModel = drawView.getTempTextModel();
        if (textModel != null) {
            EditTextDialog fragment = new EditTextDialog();
            fragment.show(((FragmentActivity) context).getFragmentManager(), "edittextfragment");
            fragment.setListener(new EditTextDialog.EditTextListener() {

                @Override
                public void onConfirm(String editText) {
                    // Only non-empty text is added and saved. The temporary text is cleared either
                    // way.
                    if (!TextUtils.isEmpty(editText)) {
                        textModel.textString = editText;
                        drawModel.addTextModel(textModel);
                        saveState(drawModel);
                    }
                    //清除缓存
                    drawView.setTempTextMode(null);
                    drawView.refresh();
                }

                @Override
                public void onCancel() {
                    //清除缓存
                    drawView.setTempTextMode(null);
                    drawView.refresh();
                }
            });
        }
    }

    /**
     * 弧形墙编辑dialog
     *
     * @param motionEvent the motion event
     */
    private void inputArcWall(MotionEvent motionEvent) {
        KeyboardDialogFragment fragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        // The dialog receives the type and the selected wall, serialized in its arguments.
        bundle.putInt("type", drawType);
        bundle.putSerializable("wall_model", selectedWall);
        Logger.debug("type", drawType + "");
        fragment.setArguments(bundle);
        fragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");//标识符
        fragment.setCallback(new KeyboardDialogFragment.KeyboardCallback() {

            @Override
            public void onConfirm(KeyBoardModel keyboard) {
                // The temporary arc wall may be gone by the time the user confirms. In that case
                // reset the state and report instead of applying settings to null.
                if (drawView.getTempArcWall() == null) {
                    drawView.setTempArcWall(null);
                    editState = -1;
                    selectedWall = null;
                    drawView.refresh();
                    Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                    editIndex = -1;
                    return;
                }
                WallModel newArcWall = applyArcWallSettings(keyboard, drawView.getTempArcWall());
                // The returned "flag" decides the outcome. "2" is success; "0", "1", "3" and "4"
                // each show their own message; any other value shows nothing.
                HashMap<String, Object> hashMap = drawModel.drawArcWall(selectedWall, newArcWall);
                if (hashMap != null) {
                    //2  刷新并存储到数据库
                    if ("2".equals(hashMap.get("flag"))) {
                        // Even with flag "2", a null result shows an error and nothing is saved.
                        // The temporary wall is still cleared.
                        if (drawModel.dealArcWall(selectedWall, newArcWall) == null) {
                            Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                        } else {
                            saveState(drawModel);
                        }
                        //清空墙体
                        drawView.setTempArcWall(null);
                        drawView.refresh();
                        selectedWall = null;
                        editState = -1;
                    } else {
                        // Every non-success path clears the temporary wall and the selection.
                        if ("3".equals(hashMap.get("flag"))) {
                            Toast.makeText(context, "弧形墙与模型冲突,请重新绘制", Toast.LENGTH_SHORT)
                                    .show();
                        } else if ("0".equals(hashMap.get("flag"))) {
                            Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                        } else if ("1".equals(hashMap.get("flag"))) {
                            Toast.makeText(context, "弧形墙进深过大,超出范围,请重新绘制", Toast.LENGTH_SHORT)
                                    .show();
                        } else if ("4".equals(hashMap.get("flag"))) {
                            Toast.makeText(context, "弧形墙不可以相交,请重新绘制", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        //清空墙体
                        drawView.setTempArcWall(null);
                        drawView.refresh();
                        editState = -1;
                        selectedWall = null;
                    }
                } else {
                    //清空墙体
                    drawView.setTempArcWall(null);
                    drawView.refresh();
                    editState = -1;
                    selectedWall = null;
                }
            }

            @Override
            public void onCancel() {
                //清除缓存
                drawView.setTempArcWall(null);
                drawView.refresh();
                editState = -1;
                selectedWall = null;
            }
        });
        // Runs right after the dialog is shown, so the view fits the wall while the dialog is
        // open.
        fitWallToView(selectedWall);
    }

    /**
     * Input box .
     *
     * @param motionEvent the motion event
     */
    private void inputBox(MotionEvent motionEvent) {
        KeyboardDialogFragment fragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", drawType);
        Logger.debug("type", drawType + "");
        // The box and its reference wall are passed in serialized, as they are at tap time.
        bundle.putSerializable("box_model", drawView.getTempBoxModel());
        bundle.putSerializable("referWall", selectedWall);
        fragment.setArguments(bundle);
        fragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");
        fragment.setCallback(new KeyboardDialogFragment.KeyboardCallback() {

            @Override
            public void onConfirm(KeyBoardModel keyboard) {
                // Same guard as the arc wall: the temporary box may be null when confirm arrives.
                if (drawView.getTempBoxModel() == null) {
                    drawView.setTempBoxMode(null);
                    editState = -1;
                    selectedWall = null;
                    drawView.refresh();
                    Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                    editIndex = -1;
                    return;
                }
                BoxModel newBoxModel = applyBoxSettings(keyboard, drawView.getTempBoxModel());
                // drawBox's result is cast to a string-keyed map read through "flag", "boxModel"
                // and "crossBeam".
                HashMap<String, Object> obj = (HashMap<String, Object>) drawModel.drawBox(selectedWall, newBoxModel);
                if (obj != null) {
                    //2  刷新并存储到数据库
                    if ("2".equals(obj.get("flag"))) {

                        BoxModel boxModel = (BoxModel) obj.get("boxModel");
                        //更新梁
                        BoxModel crossBeamModel = (BoxModel) obj.get("crossBeam");
                        // A cross beam turns the box into a beam and returns early. The temporary
                        // box, editState and selectedWall are then left as they are.
                        if (crossBeamModel != null) {
                            convertBeam(boxModel, crossBeamModel);
                            return;
                        }
                        //新增的拾取box
                        else {
                            drawModel.addBoxModel(boxModel);
                            // For type 2003 the rotation is set after adding but before saveState,
                            // so the saved state includes the angle.
                            if (boxModel.boxesType == 2003) {
                                float angle = drawModel.getAngleOffBeamWithOpening(boxModel);
                                Logger.debug("angle", angle + "");
                                boxModel.rotationZ = angle;
                            }
                            saveState(drawModel);
                            drawView.refresh();
                        }
                    }
                    //1
                    else if ("1".equals(obj.get("flag"))) {

                        Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                    } else if ("0".equals(obj.get("flag"))) {
                        Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                    }
                }
                //清空门窗对象缓存
                drawView.setTempBoxMode(null);
                editState = -1;
                selectedWall = null;
                drawView.refresh();
                Logger.debug("tags", "wallsize:" + drawModel.getWalls().size() + ";cornersize:" + drawModel.getCorners().size() + ";opensize:" + drawModel.getOpenings().size());

            }

            @Override
            public void onCancel() {
                //清除缓存 && 清空门窗对象缓存
                drawView.setTempBoxMode(null);
                drawView.refresh();
                editState = -1;
                selectedWall = null;
            }
        });
        // Fits the view to the temporary box while the dialog is open.
        fitBoxToView(drawView.getTempBoxModel());
    }

    /**
     * Apply setting to arc wall.
     *
     * @param keyboard   the keyboard
     * @param arcWallNew the arc wall
     * @return the arc wall
     */
    private WallModel applyArcWallSettings(KeyBoardModel keyboard,
                                           WallModel arcWallNew) {
        // Mutates the given wall in place and returns the same instance. isArcwall 1 marks it as
        // an arc wall.
        arcWallNew.isArcwall = 1;
        arcWallNew.distance = keyboard.arcWallWidth;
        arcWallNew.stretchLength = keyboard.arcWallStretchLength;
        arcWallNew.length = keyboard.arcWallThick;
        arcWallNew.step = keyboard.arcWallMargin;
        return (WallModel) arcWallNew;
    }


    /**
     * Applies the box settings.
     *
     * @param keyboard the keyboard
     * @param boxModel the box model
     * @return the box model
     */
    private BoxModel applyBoxSettings(KeyBoardModel keyboard, BoxModel boxModel) {
        // Mutates boxModel in place. A 2001 box named 柱子 is retyped to 2004. For other 2001 names
        // the diameter comes from substring tests against fixed strings: any part of "马桶 管道口"
        // gives 110, so test order matters, and unmatched names also get 110. Types not listed
        // keep their values.
        if ((boxModel).boxesType == 2003) {
            boxModel.width = keyboard.beamWidth;
            boxModel.offGroundHeight = keyboard.beamGround;
            boxModel.step = keyboard.beamMargin;
        }
        else if ((boxModel).boxesType == 2001) {
            if ("柱子".equals(keyboard.name)) {//柱子
                ((BoxModel) boxModel).length = keyboard.pillarLength;
                ((BoxModel) boxModel).width = keyboard.pillarWidth;
                ((BoxModel) boxModel).droopDistance = keyboard.pillarDis1;
                ((BoxModel) boxModel).contraryDistance = keyboard.pillarDis2;
                ((BoxModel) boxModel).boxName = keyboard.name;
                ((BoxModel) boxModel).boxesType = 2004;
            } else {//马桶 管道口
                ((BoxModel) boxModel).droopDistance = keyboard.stinkpotDis1;
                ((BoxModel) boxModel).contraryDistance = keyboard.stinkpotDis2;
                ((BoxModel) boxModel).boxName = TextUtils.isEmpty(keyboard.name) ? "马桶" : keyboard.name;
                //设置直径
                if ("马桶 管道口".contains(boxModel.boxName)) {
                    ((BoxModel) boxModel).diameter = 110f;
                } else if ("下水位".contains(boxModel.boxName)) {
                    ((BoxModel) boxModel).diameter = 45f;
                } else if ("地漏 地插".contains(boxModel.boxName)) {
                    ((BoxModel) boxModel).diameter = 100f;
                } else if ("上水位".contains(boxModel.boxName)) {
                    ((BoxModel) boxModel).diameter = 25f;
                } else {
                    ((BoxModel) boxModel).diameter = 110f;
                }
            }
        } else if ((boxModel).boxesType == 2002) {
            ((BoxModel) boxModel).boxName = TextUtils.isEmpty(keyboard.name) ? "方柱" : keyboard.name;
            ((BoxModel) boxModel).droopDistance = keyboard.stinkpotDis1;
            ((BoxModel) boxModel).contraryDistance = keyboard.stinkpotDis2;
            ((BoxModel) boxModel).step = keyboard.specificwayMargin;
            ((BoxModel) boxModel).length = keyboard.specificwayLength;
            ((BoxModel) boxModel).width = keyboard.specificwayWidth;
            ((BoxModel) boxModel).diameter = keyboard.diameter;
        } else if ((boxModel).boxesType == 2004) {
            ((BoxModel) boxModel).length = keyboard.pillarLength;
            ((BoxModel) boxModel).width = keyboard.pillarWidth;
            ((BoxModel) boxModel).droopDistance = keyboard.pillarDis1;
            ((BoxModel) boxModel).contraryDistance = keyboard.pillarDis2;
            ((BoxModel) boxModel).boxName = keyboard.name;
        } else if ((boxModel).boxesType == 2008) {
            ((BoxModel) boxModel).boxName = TextUtils.isEmpty(keyboard.name) ? "直梯" : keyboard.name;
            ((BoxModel) boxModel).droopDistance = keyboard.stinkpotDis1;
            ((BoxModel) boxModel).contraryDistance = keyboard.stinkpotDis2;
            ((BoxModel) boxModel).step = keyboard.specificwayMargin;
            ((BoxModel) boxModel).length = keyboard.specificwayLength;
            ((BoxModel) boxModel).width = keyboard.specificwayWidth;
            ((BoxModel) boxModel).height = keyboard.straightWinHeight;
        } else if ((boxModel).boxesType == 2009) {
            ((BoxModel) boxModel).step = keyboard.boxStep;
            ((BoxModel) boxModel).width = keyboard.specificwayWidth;
            ((BoxModel) boxModel).length = keyboard.specificwayLength;
        }
        // Returns the same instance that was passed in.
        return boxModel;
    }
}
