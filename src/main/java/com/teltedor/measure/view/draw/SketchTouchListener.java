/*
 * Turns touches on the floor-plan view into edits of a shared DrawModel. onTouch tracks the
 * gesture mode in activeIndex, pans and pinch-zooms the view transform, and passes every event to
 * a GestureDetector. Its SketchGestureListener does the model work: taps select or close shapes,
 * long presses offer deletes, double taps open edit dialogs, and drags either draw walls from the
 * start corner or place previews for the item chosen by drawType. Keyboard and message dialogs
 * finish each edit in callbacks. EventBus events switch draw types, undo, redo, clear and correct
 * rooms, and each committed change goes through saveState.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.animation.Animator;
import android.animation.ValueAnimator;
import com.teltedor.measure.model.CornerModel;
import com.teltedor.measure.model.OpeningModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.codec.AnimUtil;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.NetworkUtil;
import java.util.Map;
import android.graphics.RectF;
import com.teltedor.measure.geometry.LineSegment;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.geometry.WallGroup;
import com.teltedor.measure.widget.MessageDialogFragment;
import java.util.Locale;
import android.app.FragmentManager;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.widget.RoomFragment;
import java.util.List;
import java.util.regex.Pattern;
import android.content.ContentValues;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.widget.ChooseModelDialog;


/**
 * A class that handles touch and gestures on the drawing view
 */
public class SketchTouchListener implements View.OnTouchListener, EventBus.EventListener {

    /**
     * Values held in activeIndex, which decides what a gesture does: 1 draws a wall from the start
     * corner, 2 pans, 3 pinch-zooms, 4 places the item chosen by drawType, and 6 drags from the
     * start corner. The literal 5 is used elsewhere while a selected text is being moved, and -1
     * means no gesture is active.
     */
    private static final int MODE_DRAG = 1;
    private static final int MODE_PAN = 2;
    private static final int MODE_ZOOM = 3;
    private static final int MODE_EDIT = 4;
    /**
     * This is not a gesture mode. alignEndPoint multiplies it by 60 and divides by a rate that
     * depends on scale. Below scale 2 that gives 300 model units: a drag shorter than that, in
     * plain line mode, passes true as the third argument of getClosePonit.
     */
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
     * Distance from pointer 0 to the pinch midpoint, taken once at ACTION_POINTER_DOWN. Each
     * ACTION_MOVE divides the current distance by it, so 100 at the start and 150 now gives a zoom
     * factor of 1.5.
     */
    public float minScale2; // start span between touch

    /**
     * Midpoint of the first two pointers when the pinch starts. It stays fixed as the focus of the
     * scale for the whole pinch, so the content under the fingers stays under them.
     */
    public PointF touchPoint; // start point of touch

    /**
     * Latest pointer-0 to midpoint distance, recomputed on every move while zooming.
     */
    private float currentSpan;
    //历史步骤
    private ArrayList<DrawModel> undoList = new ArrayList<DrawModel>();
    //恢复用list
    private ArrayList<DrawModel> redoHistory = new ArrayList<DrawModel>();
    /**
     * Line mode taken from event 22 through setEditMode, and reset to 0 by resetEditState. When it
     * is 1, typed lines are solved as a hypotenuse from a reference corner, drags show a diagonal
     * preview wall, and drawLineWithLength returns at once.
     */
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
     * Absolute scale at the start of a pinch or zoom animation. Each frame multiplies it by a
     * factor, and onTouch clamps that product to the range from minScale to maxScale.
     */
    public float savedZoom = 0;
    /**
     * Set when a pointer lifts while two or more were down. onScroll then ignores the one-finger
     * scroll that follows the end of a pinch. The next ACTION_DOWN clears it.
     */
    private boolean multiTouch = false;
    /**
     * The Scale.
     */
    public float scale = 1f;

    /**
     * Last wall committed by drawLineWithLength whose type is 0. undoLastLine drops it,
     * closeSketch removes it from the model when no end preview is shown, and drawLineWithLength
     * can resume from its end. onDown and endMeasure forget it.
     */
    private WallModel pendingWall;

    /**
     * Wall under the item being placed or edited. The touch*Pre methods fill it from the model
     * result and it goes to the dialogs as referWall or wall_model. Every dialog outcome sets it
     * back to null so a later placement cannot reuse a stale wall.
     */
    private WallModel selectedWall;//存储被选中的墙体

    /**
     * 加载画笔 DrawModel
     */
    public void loadDrawModel() {
        // Rebinds to the application-wide model. getDrawModel does the same, and undo, redo and
        // saveState write back through FWApplication.setDrawModel, so the listener, the view and
        // the application share one instance.
        drawModel=FWApplication.getInstance().getDrawModel();
    }

    /**
     * Loads the saved undo and redo lists. The JSON is read and parsed on a worker thread, and the
     * lists are swapped in on the main thread, where undo, redo and saveState also touch them. The
     * keys histroy and stack are the ones saveHistory and clearAll write.
     */
    private void loadHistory() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<DrawModel> history = new ArrayList<DrawModel>();
                ArrayList<DrawModel> stack = new ArrayList<DrawModel>();
                try {

                    String historyStr = PreferenceStore.getInstance().getString(
                            "histroy");
                    String stackStr = PreferenceStore.getInstance().getString(
                            "stack");
                    // hasData is written here from the worker thread. saveHistory later stores it
                    // back under the same key.
                    hasData = PreferenceStore.getInstance().getBoolean("hasDataFlag", false);
                    // An empty or missing string leaves that list empty instead of calling Gson on
                    // it.
                    if (!TextUtils.isEmpty(historyStr)) {
                        Gson gson = IdGenerator.newGson();
                        //json 转化
                        history = gson.fromJson(historyStr, new TypeToken<ArrayList<DrawModel>>() {
                        }.getType());
                    }
                    if (!TextUtils.isEmpty(stackStr)) {
                        Gson gson = IdGenerator.newGson();
                        //json 转化
                        stack = gson.fromJson(stackStr, new TypeToken<ArrayList<DrawModel>>() {
                        }.getType());
                    }

                } catch (Exception e) {
                    // Any read or parse failure, including a malformed JSON string, falls back to
                    // two empty lists, so a bad saved history starts a fresh one instead of
                    // crashing.
                    stack = new ArrayList<DrawModel>();
                    history = new ArrayList<DrawModel>();
                }
                // Gson returns null for a JSON literal null. The null check keeps undoList and
                // redoHistory non-null, which undo() and redo() rely on when they call size().
                final ArrayList<DrawModel> loadedUndo = history != null ? history : new ArrayList<DrawModel>();
                final ArrayList<DrawModel> loadedRedo = stack != null ? stack : new ArrayList<DrawModel>();
                // Posting to the main Looper serializes the swap with the touch and dialog
                // callbacks that change the same lists.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only while nothing is recorded yet: resetHistory and new edits win.
                        if (undoList.isEmpty() && redoHistory.isEmpty()) {
                            undoList = loadedUndo;
                            redoHistory = loadedRedo;
                        }
                    }
                });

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
        // The stored setting replaces the field default of true. It decides whether opening
        // thickness and closing walls are snapped to existing values in applyKeyboardValues and
        // applyKeyboardInput.
        autoJoin = AppConfig.isWallCorrectEnabled(this.context);
    }

    /**
     * Registers this listener for its events.
     */
    private void registerListeners2() {
        // onEvent handles these types as follows: 1 clears all, 2 undoes, 3 redoes, 4 resets the
        // view, 6 picks a draw type, 22 switches the line mode, 23 picks a start corner, 24 and 25
        // lock and unlock keyboard input, 50 corrects a room, 52 undoes a correction, and 54
        // rebuilds a room from its walls.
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
            // A new gesture starts. The current transform is stored in matrix, and pan and zoom
            // updates rebuild inverseMatrix from that copy, so moves are measured from the
            // finger-down state instead of piling up.
            case MotionEvent.ACTION_DOWN: {
                // This clears the flag left by an earlier pinch, so a fresh one-finger drag can
                // scroll again.
                multiTouch = false;
                matrix.set(inverseMatrix);
                // Anchor for the pan: each move translates by the finger's offset from this point,
                // not by the step since the last event.
                lastTouch.set(motionEvent.getX(), motionEvent.getY());
                break;
            }
            // The switch runs before the GestureDetector sees the event. activeIndex is therefore
            // the mode that onScroll chose on an earlier event, and the first move of a drag only
            // redraws.
            case MotionEvent.ACTION_MOVE: {
                if (activeIndex == MODE_ZOOM) {
                    currentSpan = spanBetween(motionEvent, touchPoint);
                    // Example: savedZoom 2 and the span grows from 100 to 150, so zoom is 1.5 and
                    // scale becomes 3. With savedZoom 2500 the same 1.5 would give 3750, which is
                    // above maxScale 3000, so zoom is cut to 1.2 and scale to exactly 3000.
                    float zoom = currentSpan / minScale2;
                    if (savedZoom * zoom < minScale) {
                        zoom = minScale / savedZoom;
                    } else if (savedZoom * zoom > maxScale) {
                        zoom = maxScale / savedZoom;
                    }
                    //Set matrix
                    scale = savedZoom * zoom;
                    // The transform is rebuilt from the copy on each move and then scaled about
                    // the fixed midpoint, so the total zoom follows the finger span directly.
                    inverseMatrix.set(matrix);
                    inverseMatrix.postScale(zoom, zoom, touchPoint.x, touchPoint.y);
                } else if (activeIndex == MODE_PAN) {
                    inverseMatrix.set(matrix);
                    // Offset from the finger-down point, added to the transform saved at
                    // finger-down.
                    inverseMatrix.postTranslate(motionEvent.getX() - lastTouch.x, motionEvent.getY() - lastTouch.y);
                }
                // Redraws on every move, even when no pan or zoom mode is active, so drag previews
                // set by onScroll on the last event appear.
                drawView.redraw(); // request redraw
                break;
            }
            // A further finger lands. The current transform, including any pan done with one
            // finger, is saved first so the pinch builds on it.
            case MotionEvent.ACTION_POINTER_DOWN: {
                matrix.set(inverseMatrix);
                // Only a second finger starts zooming, and not while a wall is being drawn, so an
                // accidental second touch does not disturb the line preview.
                if (motionEvent.getPointerCount() == 2 && activeIndex != MODE_DRAG) {
                    //双指按下开始缩放
                    activeIndex = MODE_ZOOM;
                    lastTouch.set(motionEvent.getX(0), motionEvent.getY(0));
                    // The zoom clamp in ACTION_MOVE works on the product savedZoom * zoom, so the
                    // scale at pinch start is stored here.
                    savedZoom = scale;
                    // midPointOf and spanBetween read pointer index 1, which exists here because
                    // the count was checked to be 2.
                    touchPoint = midPointOf(motionEvent);
                    minScale2 = spanBetween(motionEvent, touchPoint);
                }
                break;
            }
            // getPointerCount still includes the lifting pointer. A count of 2 or more means a
            // multi-finger gesture is ending, and onScroll will ignore the one-finger scroll that
            // follows.
            case MotionEvent.ACTION_POINTER_UP: {
                if (motionEvent.getPointerCount() >= 2) {
                    multiTouch = true;
                }
                // Ends pan or zoom when a finger lifts but keeps a wall drag alive, so a stray
                // second touch does not cancel line drawing.
                if (activeIndex != MODE_DRAG) {
                    activeIndex = -1;
                }
                break;
            }
            // On release the result of the gesture is applied. A wall drag opens the length
            // keyboard. Edit mode opens the dialog for the previewed item when the model said it
            // can be placed (editState 1), or drops the previews otherwise. Every path redraws and
            // goes back to mode -1.
            case MotionEvent.ACTION_UP: {
                if (activeIndex == MODE_DRAG) {
                    //画线
                    drawLine(motionEvent);
                } else if (activeIndex == MODE_EDIT) {
                    // editState comes from the flag of the last drawXxxPre result, set during the
                    // drag. Only 1 leads to a dialog.
                    if (editState == 1) {//开始填充数据模型

                        // Box-like types go to inputBox, 3001 to text, 3002 to an arc wall, 4001
                        // to a quick room, and every other draw type is treated as an opening.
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
                        // The item could not be placed, so all temporary previews are dropped and
                        // event 8 is posted.
                        drawView.setTempOpendingMode(null);
                        drawView.setTempBoxMode(null);
                        drawView.setTempArcWall(null);
                        drawView.setTempQuickRoom(null);
                        drawView.redraw();
                        editState = -1;
                        selectedWall = null;
                        if (activeIndex == MODE_EDIT) {
                            EventBus.post(8);
                        }
                    }
                    // With editIndex 4, the next confirmed single tap only posts event 8 and is
                    // consumed, so a tap right after a placement does not select something under
                    // it.
                    editIndex = 4;
                    // Recomputes the closing hints, since a placement may have changed the
                    // corners.
                    showCloseCornerPoints();

                } else if (activeIndex == 5) {
                    drawView.setEditTextModel(null);
                } else {
                    // Any other release, such as a tap or the end of a pan, clears every temporary
                    // and edit preview.
                    drawView.setEditTextModel(null);
                    drawView.setTempOpendingMode(null);
                    drawView.setTempBoxMode(null);
                    drawView.setTempArcWall(null);
                    drawView.setTempQuickRoom(null);
                    drawView.setTempTextMode(null);
                    // The renderer is cleared only when no wall end preview is pending.
                    if (drawView.getEndPoint() == null) {
                        drawView.clearRenderer();
                    }
                    editState = -1;
                    selectedWall = null;
                }
                drawView.redraw();
                activeIndex = -1;
                break;
            }
        }
        // Every event, including the ones handled above, is also fed to the detector. Taps, long
        // presses, scrolls and double taps are recognized there, and its result is returned to the
        // view.
        return gestureDetector.onTouchEvent(motionEvent);// release for further checks for swipe
    }


    private void setDrawViewEnabled(boolean enable) {
        drawView.setEnabled(enable);
    }

    /**
     * 获取中间的点
     *
     * @param event the event
     * @return the point
     */
    private PointF midPointOf(MotionEvent event) {
        // Needs at least two pointers, because index 1 is read. Fingers at (0,0) and (200,0) give
        // (100,0).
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
        // Measures only pointer 0 to the given point. With the midpoint that is half the finger
        // span, and the zoom ratio is the same either way.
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
        // The offset is in screen pixels, because it is applied after the current transform.
        inverseMatrix.postTranslate(dx, dy);
    }

    /**
     * Scales around the center of the view.
     *
     * @param zoom
     *            the zoom
     */
    public void scaleAtCenter(float zoom) {
        // Integer division: a 1081-pixel-wide view scales about x = 540.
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
        // Scales by the ratio of the new and old absolute scale. From scale 2 to zoom 3 it applies
        // 1.5, leaving scale exactly 3.
        inverseMatrix.postScale(zoom / scale, zoom / scale, fx, fy);
        scale = zoom;
    }

    /**
     * Get the current matrix.
     *
     * @return the current matrix
     */
    public Matrix getCurrentMatrix() {
        // Returns the live transform object, so a caller that changes it also changes how the view
        // draws and how touches map to the model.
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
        // Screen to model mapping. If the matrix cannot be inverted, Matrix.invert leaves inverse
        // as identity and returns false, so the point comes back unchanged.
        Matrix inverse = new Matrix();
        float[] floats = {e1, e2};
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
        // Model to screen mapping. A null point or matrix gives (0,0) instead of throwing, which
        // the fit and center code relies on.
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
        // Uses the text preview that handleTextTouch placed while dragging. Without one, a tap in
        // text mode does nothing.
        final TextModel textModel = drawView.getTempTextModel();
        if (textModel != null) {
            EditTextDialog fragment = new EditTextDialog();
            fragment.show(((FragmentActivity) context).getFragmentManager(), "edittextfragment");
            fragment.setListener(new EditTextDialog.EditTextListener() {

                @Override
                public void onConfirm(String editText) {
                    // Empty input discards the new text. Only non-empty text is added to the model
                    // and recorded for undo.
                    if (!TextUtils.isEmpty(editText)) {
                        textModel.textString = editText;
                        drawModel.addTextModel(textModel);
                        saveState(drawModel);
                    }
                    //清除缓存
                    drawView.setTempTextMode(null);
                    // The preview is cleared on both confirm and cancel, so it never stays on
                    // screen after the dialog closes.
                    drawView.redraw();
                }

                @Override
                public void onCancel() {
                    //清除缓存
                    drawView.setTempTextMode(null);
                    drawView.redraw();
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
        // Arc wall dialog. It gets the draw type and the wall picked by touchArcWallPre, and the
        // fit call after it zooms to that wall while the dialog is open.
        KeyboardDialogFragment fragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", drawType);
        // selectedWall goes in as a Serializable, so the dialog gets the same object or a copy
        // depending on how the Bundle is delivered. This code only reads the preview again in
        // onConfirm.
        bundle.putSerializable("wall_model", selectedWall);
        Logger.d("type", drawType + "");
        fragment.setArguments(bundle);
        fragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");//标识符
        fragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {

            @Override
            public void onConfirm(KeyBoardModel keyboard) {
                // The preview may have been cleared between opening the dialog and confirming, for
                // example by undo. In that case all edit state is reset with an error message
                // instead of reading a null wall.
                if (drawView.getTempArcWall() == null) {
                    drawView.setTempArcWall(null);
                    editState = -1;
                    selectedWall = null;
                    drawView.redraw();
                    Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                    editIndex = -1;
                    return;
                }
                // Writes the typed width, arc depth, thickness and margin into the preview wall
                // itself.
                WallModel newArcWall = applyArcWallSettings(keyboard, drawView.getTempArcWall());
                // The model checks the new arc wall against the chosen straight wall. The flag in
                // the result decides what follows: 2 commits through dealArcWall, and 0, 1, 3 and
                // 4 each show their own message.
                HashMap<String, Object> hashMap = drawModel.drawArcWall(selectedWall, newArcWall);
                if (hashMap != null) {
                    //2  刷新并存储到数据库
                    if ("2".equals(hashMap.get("flag"))) {
                        // Even with flag 2 the commit can fail and return null. In that case the
                        // model is not saved.
                        if (drawModel.dealArcWall(selectedWall, newArcWall) == null) {
                            Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                        } else {
                            saveState(drawModel);
                        }
                        //清空墙体
                        drawView.setTempArcWall(null);
                        // Every outcome, including a null result, clears the preview, editState
                        // and selectedWall, so the next drag starts clean.
                        drawView.redraw();
                        selectedWall = null;
                        editState = -1;
                    } else {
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
                        drawView.redraw();
                        editState = -1;
                        selectedWall = null;
                    }
                } else {
                    //清空墙体
                    drawView.setTempArcWall(null);
                    drawView.redraw();
                    editState = -1;
                    selectedWall = null;
                }
            }

            @Override
            public void onCancel() {
                //清除缓存
                drawView.setTempArcWall(null);
                drawView.redraw();
                editState = -1;
                selectedWall = null;
            }
        });
        // Runs right after show(), while selectedWall is still set. The view zooms to the wall
        // while the user types.
        fitWallToView(selectedWall);
    }

    /**
     * Input box .
     *
     * @param motionEvent the motion event
     */
    private void inputBox(MotionEvent motionEvent) {
        // Box dialog for the box-like draw types. It gets the box preview and the reference wall
        // from touchBoxPre.
        KeyboardDialogFragment fragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", drawType);
        Logger.d("type", drawType + "");
        bundle.putSerializable("box_model", drawView.getTempBoxModel());
        bundle.putSerializable("referWall", selectedWall);
        fragment.setArguments(bundle);
        fragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");
        fragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {

            @Override
            public void onConfirm(KeyBoardModel keyboard) {
                // Same guard as for arc walls: a preview cleared meanwhile ends the edit with an
                // error message.
                if (drawView.getTempBoxModel() == null) {
                    drawView.setTempBoxMode(null);
                    editState = -1;
                    selectedWall = null;
                    drawView.redraw();
                    Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                    editIndex = -1;
                    return;
                }
                // Writes the keyboard fields into the preview box. For type 2001 with a certain
                // name it also changes the box to type 2004.
                BoxModel newBoxModel = applyBoxSettings(keyboard, drawView.getTempBoxModel());
                // drawBox returns a map whose flag decides the outcome: 2 commits, 1 and 0 show
                // messages, and any other value just discards.
                HashMap<String, Object> obj = (HashMap<String, Object>) drawModel.drawBox(selectedWall, newBoxModel);
                if (obj != null) {
                    //2  刷新并存储到数据库
                    if ("2".equals(obj.get("flag"))) {

                        // The model returns the committed box. It can differ from the preview
                        // object, so that one is added.
                        BoxModel boxModel = (BoxModel) obj.get("boxModel");
                        //更新梁
                        BoxModel crossBeamModel = (BoxModel) obj.get("crossBeam");
                        // When the box crosses a beam, convertBeam asks whether to convert it and
                        // adds and saves the box itself. The early return skips the cleanup below,
                        // because restoreBox clears the temp box.
                        if (crossBeamModel != null) {
                            convertBeam(boxModel, crossBeamModel);
                            return;
                        }
                        //新增的拾取box
                        else {
                            // The box is added before its rotation is computed, since
                            // getAngleOffBeamWithOpening works against the model.
                            drawModel.addBoxModel(boxModel);
                            // Only type 2003 gets a rotation. It is set before saveState, so the
                            // undo snapshot already holds it.
                            if (boxModel.boxesType == 2003) {
                                float angle = drawModel.getAngleOffBeamWithOpening(boxModel);
                                Logger.d("angle", angle + "");
                                boxModel.rotationZ = angle;
                            }
                            saveState(drawModel);
                            drawView.redraw();
                        }
                    }
                    //1
                    else if ("1".equals(obj.get("flag"))) {

                        // For flags 1 and 0 nothing is added and no snapshot is taken.
                        Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                    } else if ("0".equals(obj.get("flag"))) {
                        Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                    }
                }
                //清空门窗对象缓存
                drawView.setTempBoxMode(null);
                // Shared cleanup for all non-beam outcomes, including a null result from drawBox.
                editState = -1;
                selectedWall = null;
                drawView.redraw();
                Logger.d("tags", "wallsize:" + drawModel.getWalls().size() + ";cornersize:" + drawModel.getCorners().size() + ";opensize:" + drawModel.getOpenings().size());

            }

            @Override
            public void onCancel() {
                //清除缓存 && 清空门窗对象缓存
                drawView.setTempBoxMode(null);
                drawView.redraw();
                editState = -1;
                selectedWall = null;
            }
        });
        // Zooms to the room named by the preview box while the dialog is open.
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
        // Marks the wall as an arc wall and copies the typed values: width to distance, stretch to
        // stretchLength, thickness to length and margin to step. The same object is changed and
        // returned.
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
        // Each box type reads its own keyboard fields. Fields a branch does not set, and types
        // with no branch, keep the values already on the box.
        if ((boxModel).boxesType == 2003) {
            // For 2003 the width, height above ground and margin come from the beam fields.
            boxModel.width = keyboard.beamWidth;
            boxModel.offGroundHeight = keyboard.beamGround;
            boxModel.step = keyboard.beamMargin;
        }
        else if ((boxModel).boxesType == 2001) {
            // A 2001 box whose keyboard name equals the first literal becomes type 2004 with the
            // pillar sizes. Any other name defaults when empty, and the diameter is chosen by
            // whether the name occurs anywhere inside each space-separated literal, so a partial
            // name such as one word of a pair matches too. Names in none of them get 110.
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
        // The same object is returned, so callers hold a reference to the mutated preview or copy.
        return boxModel;
    }

    private static final int TOUCH_TOLERANCE = 6;

    /**
     * Opening dialog for every draw type not handled above. The Bundle carries the type, the
     * reference wall, an onArcWall marker for arc walls and default sizes from putOpeningDefaults.
     */
    private void showKeyboardDialog(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        KeyboardDialogFragment dialog = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", drawType);

        // The marker is only added for arc walls. A missing key is how the dialog learns the wall
        // is straight.
        if (selectedWall != null && selectedWall.isArcwall == 1) {
            bundle.putInt("onArcWall", 1);
        }

        bundle.putSerializable("referWall", selectedWall);

        // The opening preview made by touchOpeningPre gives the current step and a fallback width
        // for the defaults.
        OpeningModel openingModel  = drawView.getTempOpeningModel();
        putOpeningDefaults(bundle, openingModel, selectedWall);

        dialog.setArguments(bundle);
        dialog.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");

        dialog.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {

            @Override
            public void onConfirm(KeyBoardModel model) {
                // The preview may have been cleared before confirm, and that case is handled the
                // same way as for boxes and arc walls.
                if (drawView.getTempOpeningModel() == null) {
                    drawView.setTempOpendingMode(null);
                    editState = -1;
                    selectedWall = null;
                    drawView.redraw();
                    Toast.makeText(context, "绘制模型异常,请重新绘制", Toast.LENGTH_SHORT).show();
                    editIndex = -1;
                    return;
                }

                // applyKeyboardValues changes the preview in place, so createModel and the view's
                // temp opening are the same object.
                OpeningModel createModel = applyKeyboardValues(model, drawView.getTempOpeningModel());
                //绘制完成后的回调
                HashMap<String, Object> result;
                // The false argument marks a new placement, unlike editDoorOpening, which passes
                // true.
                result = (HashMap<String, Object>) drawModel.drawOpening(selectedWall, createModel, false);

                // Type 1007 has its own path: handleOpeningResult adds the model, saves and clears
                // edit state itself, so none of the corner and rotation work below runs.
                if (createModel.openingType == 1007) {
                    handleOpeningResult(createModel, result);
                    return;
                }

                // Flag 2 commits. Every other flag only shows a message and falls through to the
                // shared cleanup.
                if ("2".equals(result.get("flag"))) // draw success
                {
                    OpeningModel b;
                    b = (OpeningModel) result.get("openModel");
                    // Type 1006 is added only after createArcWindow succeeds further down. Every
                    // other type is added right away.
                    if (b.openingType != 1006)
                        drawModel.addOpeningModel((OpeningModel) result.get("openModel"));

                    // Points 0 and 1 of the result are looked up or created as corners and stored
                    // on the opening as its ends.
                    b.startCorner = drawModel.getCornerModel(b.points.get(0));
                    b.endCorner = drawModel.getCornerModel(b.points.get(1));
                    // For 1003 and 1005 the opening is centered between its end corners, and
                    // points 4 and 5 are turned into type-3 corners, the type that canRemoveCorner
                    // and the wall-drawing code treat as opening corners.
                    if (b.openingType == 1003 || b.openingType == 1005) {
                        b.x = (b.startCorner.x + b.endCorner.x) / 2;
                        b.y = (b.startCorner.y + b.endCorner.y) / 2;

                        PointF p1 = b.points.get(4);
                        PointF p2 = b.points.get(5);

                        CornerModel aa1 = drawModel.getCornerModel(p1);
                        CornerModel aa2 = drawModel.getCornerModel(p2);
                        aa1.type = 3;
                        aa2.type = 3;

                        drawModel.addCorner(aa1);
                        drawModel.addCorner(aa2);

                        // When a start corner is shown, the first new opening corner takes its
                        // place, so the next wall continues from the opening.
                        if (drawView.getStartPoint() != null) {
                            drawView.setStartPoint(aa1);
                        }

                        WallModel wall = drawModel.getWallByName(b.wallName);
                        // A wall thinner than the opening is thickened to the opening's thickness.
                        if (wall != null && wall.length < b.thick) {
                            wall.length = b.thick;
                        }
                    } else if (b.openingType == 1001) {

                        // Type 1001 only needs its center; no extra corners are made for it.
                        b.x = (b.startCorner.x + b.endCorner.x) / 2;
                        b.y = (b.startCorner.y + b.endCorner.y) / 2;
                    }

                    // calc openning rotation
                    if (b.openingType == 1002) {
                        // Type 1002 uses its own angle routine, and all other types use
                        // getAngleWithOpening.
                        b.rotationZ = drawModel.getAngleOffFlutterWindowWithOpening(b);
                        Logger.d("angle", b.rotationZ + "");
                    } else {
                        b.rotationZ = drawModel.getAngleWithOpening(b);
                        Logger.e("angle", b.rotationZ + "");
                    }

                    if (b.openingType == 1006) {
                        // For 1006 the arc window is built against selectedWall. On failure the
                        // opening is not added, but the save below still runs.
                        boolean isArcOk = drawModel.createArcWindow(b, selectedWall);

                        if (!isArcOk) {
                            Toast.makeText(context, "弧形窗添加异常", Toast.LENGTH_SHORT).show();
                        } else {
                            drawModel.addOpeningModel(b);
                        }
                    }

                    // The snapshot runs after the corners, center and rotation are set, so undo
                    // brings back the fully placed opening.
                    saveState(drawModel);

                } else if ("1".equals(result.get("flag"))) {
                    Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(result.get("flag"))) {
                    Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                } else if ("3".equals(result.get("flag"))) {
                    Toast.makeText(context, "边距应至少等于墙厚！", Toast.LENGTH_SHORT).show();
                } else if ("4".equals(result.get("flag"))) {
                    Toast.makeText(context, "弧形窗弧深过大！", Toast.LENGTH_SHORT).show();
                } else if ("5".equals(result.get("flag"))) {
                    showToast("与其他房间冲突");
                } else {
                    showToast("绘制异常,请重试");
                }

                // Shared cleanup for every non-1007 outcome. editIndex is also reset here, so the
                // next tap is handled normally.
                drawView.setTempOpendingMode(null);
                editState = -1;
                selectedWall = null;
                drawView.redraw();
                editIndex = -1;

                Logger.e("tags", "wallsize:" + drawModel.getWalls().size() + ";cornersize:" + drawModel.getCorners().size() + ";opensize:" + drawModel.getOpenings().size());
            }

            @Override
            public void onCancel() {

                drawView.setTempOpendingMode(null);
                drawView.redraw();
                editState = -1;
                editIndex = -1;
                selectedWall = null;
            }
        });
        // Looks up the preview again after show() and zooms to it together with the room of its
        // wall.
        OpeningModel openingModel1 = drawView.getTempOpeningModel();
        fitOpeningToView(openingModel1);
    }

    /**
     * Zooms to show the previous wall's far corner, the start corner and the pending end point.
     * The close point is used instead of the raw end when snapping found one. Nothing happens
     * without a start corner, an end preview or a wall at the start corner.
     */
    private void showWallPreview() {
        PointF tempEndPoint = drawView.getEndPoint();
        CornerModel corner = drawView.getStartPoint();
        PointF closePoint = drawView.getClosePoint();

        if (tempEndPoint != null && corner != null) {

            PointF targetPoint = tempEndPoint;
            if (closePoint != null)
                targetPoint = closePoint;

            // Copied so the fit list does not share the view's preview point object.
            PointF endPoint = new PointF(targetPoint);

            String cornerName = corner.name;
            WallModel wall = drawModel.getWallByCornerName(cornerName);
            if (wall != null) {
                CornerModel spareCorner = wall.startCorner;
                // Picks whichever corner of that wall is not the start corner.
                if (cornerName.equals(wall.startCornerName)) {
                    spareCorner = wall.endCorner;
                }
                PointF sparePoint = spareCorner.convertToPoint();

                ArrayList<PointF> array = new ArrayList<PointF>();
                array.add(sparePoint);
                array.add(endPoint);
                array.add(corner.convertToPoint());
                fitPointsToView(array);
            }
        }

    }

    private void fitRoomToView(RoomModel roomModel) {
        // A keyboard height of 0 makes fitPointsToView assume a 230dp keyboard.
        fitRoomToView(roomModel, 0, null);
    }

    private void fitRoomToView(RoomModel roomModel, float keyBoardHeight, Animator.AnimatorListener animatorEndListener) {
        // With no room or no outline points there is nothing to fit, so the view stays as it is.
        if (roomModel == null || roomModel.points == null)
            return;
        ArrayList<PointF> array = new ArrayList<>();
        array.addAll(roomModel.points);
        fitPointsToView(array, keyBoardHeight, animatorEndListener);
    }

    /**
     * Zooms to the box's room, not to the box. A box whose roomName matches no room leaves the
     * view unchanged.
     */
    private void fitBoxToView(BoxModel model) {
        if (model == null) return;
        String roomName = model.roomName;

        RoomModel room = drawModel.getRoomByName(roomName);
        if (room != null && room.points != null) {
            ArrayList<PointF> array = new ArrayList<>();
            array.addAll(room.points);
            fitPointsToView(array);
        }
    }

    /**
     * Fits the opening's outline together with the first room that contains its wall. Type 1007
     * with no wall falls back to its named room.
     */
    private void fitOpeningToView(OpeningModel openingModel) {

        if (openingModel == null)
            return;

        ArrayList<PointF> array = new ArrayList<>();
        array.addAll(openingModel.points);

        // The attached wall object is preferred. Only when it is missing is the wall looked up by
        // name.
        WallModel wall = openingModel.wallModel;
        if (wall == null) {
            String wallName = openingModel.wallName;
            wall = drawModel.getWallByName(wallName);
        }

        if (wall != null) {
            ArrayList<RoomModel> rooms = drawModel.getRoomsWithWall(wall);
            // Only the first matching room is added, even when the wall borders two rooms.
            if (rooms != null && rooms.size() > 0) {
                RoomModel targetRoom = rooms.get(0);
                if (targetRoom.points != null) {
                    array.addAll(rooms.get(0).points);
                }
            }
        } else {
            // No wall and not type 1007: the fit uses the opening's own points only.
            if (openingModel.openingType == 1007) {
                RoomModel targetRoom = drawModel.getRoomByName(openingModel.roomName);
                if (targetRoom != null && targetRoom.points.size() > 0) {
                    array.addAll(targetRoom.points);
                }
            }
        }
        fitPointsToView(array);
    }

    /**
     * A wall's two corners define the fit box. Straight vertical or horizontal walls give a zero
     * extent on one axis.
     */
    private void fitWallToView(WallModel wallModel) {
        if (wallModel == null)
            return;
        ArrayList<PointF> array = new ArrayList<>();
        array.add(wallModel.startCorner.convertToPoint());
        array.add(wallModel.endCorner.convertToPoint());
        fitPointsToView(array);
    }

    private void fitPointsToView(ArrayList<PointF> array) {
        // Uses the default 230dp keyboard allowance and no end callback.
        fitPointsToView(array, 0, null);
    }

    /**
     * Two-step fit. First an animated pan moves the points' center to the middle of the area above
     * the keyboard. When that ends, a zoom is animated around the same screen point. The optional
     * listener fires after the zoom.
     */
    private void fitPointsToView(ArrayList<PointF> array, float keyBoardHeight, Animator.AnimatorListener animatorEndListener) {

        float aWidth = drawView.getWidth();

        // visible height: the view height minus the keyboard area
        float height = drawView.getHeight();

        // Example: a 1920-pixel view with a 600-pixel keyboard gives 1320. Passing 0 substitutes
        // 230dp converted to pixels.
        float aHeight = height - (keyBoardHeight == 0 ? AppUtils2.dpToPx(230, drawView.getContext()) : keyBoardHeight);

        Logger.e(TAG, "aWidth: " + aWidth + " , aHeight:" + aHeight);

        // The array is read as width, height, center x and center y in model units. A null result
        // means nothing can be fitted and the view is left alone.
        float[] arr = drawModel.getPointsSizeAndCenter(array);
        if (arr == null) return;

        float centerX = arr[2];
        float centerY = arr[3];

        // Screen position of the model center under the current transform.
        float[] mapxy = mapPoint(inverseMatrix, new PointF(centerX, centerY));

        // Offsets truncated to whole pixels. A center at (300, 900) in a 1080 by 1320 area gives
        // (240, -240).
        int offx = (int) (aWidth / 2 - mapxy[0]);
        int offy = (int) (aHeight / 2 - mapxy[1]);

        Logger.e(TAG, "offx: " + offx + " , offY:" + offy);

        // first move the points' centre to the middle, then zoom to fit them
        translateView(drawView, offx, offy, new AnimUtil.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs after the pan, so the extents are measured under the translated transform.
                // Mapping half the height above and below the center gives the on-screen height.
                float[] mapPointTop = mapPoint(inverseMatrix, new PointF(centerX, centerY - arr[1] / 2));
                float[] mapPointBottom = mapPoint(inverseMatrix, new PointF(centerX, centerY + arr[1] / 2));

                float height = Math.abs(mapPointTop[1] - mapPointBottom[1]);

                float[] mapPointLeft = mapPoint(inverseMatrix, new PointF(centerX - arr[0] / 2, centerY));
                float[] mapPointRight = mapPoint(inverseMatrix, new PointF(centerX + arr[0] / 2, centerY));

                float width = Math.abs(mapPointLeft[0] - mapPointRight[0]);
                // 150 and 100 pixels are left as margins. With a 500 by 300 on-screen box in a
                // 1080 by 1320 area, xScale is 930/500 = 1.86 and yScale is 1220/300 ≈ 4.07.
                float xScale = (aWidth - 150) / width;
                float yScale = (aHeight - 100) / height;

                Logger.e(TAG, "scaleX : " + xScale + " , scaleY : " + yScale + " , width : " + width + " , height: " + height);
                // The smaller factor keeps both axes inside the area, here 1.86.
                float scale = Math.min(xScale, yScale);

                // This is a relative factor: animateZoom multiplies the current scale by it.
                animateZoom(drawView, aWidth / 2, aHeight / 2, scale, animatorEndListener);
            }
        });
    }

    /**
     * Animates the absolute scale from its current value to scaleBy times it, about the given
     * screen point, over 500ms.
     */
    private void animateZoom(final View view, final float centerX, final float centerY, float scaleBy, Animator.AnimatorListener animatorEndListener) {
        // A factor of 0 would collapse the view, so it is ignored.
        if (scaleBy == 0) return;
        // Saves the transform and scale at the start. Each frame rebuilds from this copy with the
        // frame's ratio, so the frames do not compound.
        matrix.set(inverseMatrix);
        savedZoom = scale;
        Logger.e(TAG, "saveZoom is " + savedZoom + ", scale is " + scaleBy);

        // Example: scale 2 and scaleBy 1.5 animates from 2 to 3.
        ValueAnimator mAnimator = ValueAnimator.ofFloat(new float[]{savedZoom, savedZoom * scaleBy});
        mAnimator.setDuration(500);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view != null) {
                    float value = (Float) animation.getAnimatedValue();
                    // Ratio of the frame's scale to the start. It is 1 on the first frame and
                    // scaleBy on the last.
                    float scaleBy = value / savedZoom;
                    scale = savedZoom * scaleBy;
                    inverseMatrix.set(matrix);
                    inverseMatrix.postScale(scaleBy, scaleBy, centerX, centerY);
                    drawView.redraw();
                }
            }
        });
        // The listener is attached before start(), so it also receives onAnimationStart and the
        // end event.
        if (animatorEndListener != null) {
            mAnimator.addListener(animatorEndListener);
        }
        mAnimator.start();
    }

    /**
     * Fills default sizes for the opening dialog for types 1003/1005 and 1001 only. Other types
     * get no defaults here.
     */
    private void putOpeningDefaults(Bundle bundle, OpeningModel openingModel, WallModel wall) {
        // Fixed defaults are written first, then replaced by the last opening of the same type
        // when one exists, so a new opening repeats the previous one's sizes.
        if (drawType == 1003 || drawType == 1005) {
            bundle.putInt("openStep", openingModel !=null ? (int) openingModel.step : 0);
            // Thickness 240, height 2000 and width 800 are used only when the model has no earlier
            // opening of this type.
            bundle.putInt("openThick", 240);
            bundle.putInt("openHeight", 2000);
            bundle.putInt("openWidth", 800);

            //得到相同的数据
            OpeningModel model = drawModel.getLastSameTypeOpening(drawType);
            // The step is not taken from the earlier opening; it always comes from the current
            // preview.
            if (model != null) {
                bundle.putInt("openThick", (int) model.thick);
                bundle.putInt("openHeight", (int) model.height);
                bundle.putInt("openWidth", (int) model.width);
            }

            if (wall != null && openingModel != null) {
                // Width check: a wall whose distance is less than width plus step gets the
                // preview's width instead. Example: wall 1000, step 300, default width 800 gives
                // 1100 > 1000, so the preview width is used.
                if (wall.distance < bundle.getInt("openWidth") + bundle.getInt("openStep"))
                    bundle.putInt("openWidth", (int) openingModel.width);
            }

        } else if (drawType == 1001) {

            // Type 1001 has its own defaults: 1000 wide, 1000 high, 1000 above ground and 120 for
            // stretchLength.
            bundle.putInt("openStep", openingModel != null ? (int) openingModel.step : 0);
            bundle.putInt("openWidth", 1000);
            bundle.putInt("openHeight", 1000);
            bundle.putInt("openOffGround", 1000);
            bundle.putInt("openStretchLength", 120);


            //得到相同的数据
            OpeningModel model = drawModel.getLastSameTypeOpening(drawType);
            // As above, the last 1001 opening overrides width, height, height above ground and
            // stretch.
            if (model != null) {
                bundle.putInt("openWidth", (int) model.width);
                bundle.putInt("openHeight", (int) model.height);
                bundle.putInt("openOffGround", (int) model.offGroundHeight);
                bundle.putInt("openStretchLength", (int) model.stretchLength);
            }

            // The same wall-length check is applied after the overrides.
            if (wall != null && openingModel != null) {
                if (wall.distance < bundle.getInt("openWidth") + bundle.getInt("openStep"))
                    bundle.putInt("openWidth", (int) openingModel.width);
            }
        }
    }


    /**
     * Result handler for type 1007 openings. Flag 2 adds the model that was passed in, not one
     * returned by drawOpening, and saves. Other flags show their messages, and every path clears
     * the temp, edit and delete highlights and the start corner.
     */
    private void handleOpeningResult(OpeningModel model, HashMap<String, Object> result) {
        // The flag is read without a null check on result, so callers must pass the map returned
        // by the model.
        String mResult = (String) result.get("flag");
        if ("2".equals(mResult)) // draw success
        {
            // Adds before saveState so the snapshot holds the new opening.
            drawModel.addOpeningModel(model);
            saveState(drawModel);
        } else if ("1".equals(mResult)) {
            Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
        } else if ("0".equals(mResult)) {
            Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
        } else if ("3".equals(mResult)) {
            Toast.makeText(context, "边距应至少等于墙厚！", Toast.LENGTH_SHORT).show();
        } else if ("4".equals(mResult)) {
            Toast.makeText(context, "弧形窗弧深过大！", Toast.LENGTH_SHORT).show();
        } else if ("5".equals(mResult)) {
            showToast("与其他房间冲突");
        } else {
            showToast("绘制异常,请重试");
        }
        // The start corner is cleared too, unlike the general opening path, so wall drawing does
        // not continue from a 1007 opening.
        drawView.setTempOpendingMode(null);
        drawView.setEditOpeningModel(null);
        drawView.setDeleteOpeningModel(null);
        drawView.setStartPoint(null);
        editState = -1;
        selectedWall = null;
        drawView.redraw();
        editIndex = -1;
    }

    /**
     * Copies the typed values into the opening according to its type and returns the same object.
     * Fields a type does not read keep their earlier values.
     */
    private OpeningModel applyKeyboardValues(KeyBoardModel model, OpeningModel createModel) {
        // Type 1003 reads height, width, height above ground and margin.
        if (createModel.openingType == 1003) {
            createModel.height = model.doorHeight;
            createModel.width = model.doorWidth;
            createModel.offGroundHeight = model.doorStageHeight;
            createModel.step = model.doorMargin;
            // A thickness of 0 or less is ignored and the old value kept. A positive one is
            // snapped to a similar thickness already in the model when autoJoin is on.
            if (model.thick > 0) {
                createModel.thick = model.thick;

                // autoJoin comes from the stored setting read in the constructor.
                if (autoJoin) {
                    createModel.thick = drawModel.getSimilarThick(model.thick);
                }
            }
        } else if (createModel.openingType == 1005) {
            createModel.height = model.doorHeight;
            createModel.width = model.doorWidth;
            createModel.step = model.doorMargin;
            if (model.thick > 0) {
                createModel.thick = model.thick;

                if (autoJoin) {
                    createModel.thick = drawModel.getSimilarThick(model.thick);
                }
            }
        } else if (createModel.openingType == 1001) {
            createModel.height = model.straightWinHeight;
            createModel.width = model.straightWinWidth;
            createModel.offGroundHeight = model.straightWinGround;
            createModel.step = model.straightWinMargin;
            createModel.stretchLength = model.straightWinThick;
        } else if (createModel.openingType == 1002) {
            createModel.height = model.waveWinHeight;
            createModel.width = model.waveWinWidth;
            createModel.offGroundHeight = model.waveWinGround;
            createModel.step = model.waveWinMargin;
            createModel.stretchLength = model.waveWinDepth;
        } else if (createModel.openingType == 1004) {
            // Type 1004 takes its name from the keyboard and picks fixed sizes by checking whether
            // that name occurs inside one of the literals below. An empty name is contained in any
            // string, so it takes the first pair.
            createModel.openingName = model.name;

            // contains tests the name as a substring of the space-separated literal, so any single
            // word of it, or part of one, matches.
            if("强插 弱插 插座 开关".contains(createModel.openingName)){
                createModel.height = 100;
                createModel.width = 100;
            }else if("燃气表  ".contains(createModel.openingName)){
                createModel.height = 300;
                createModel.width = 250;
            }else if("门禁".contains(createModel.openingName)){
                createModel.height = 250;
                createModel.width = 250;
            } else if ("水表".equals(createModel.openingName)){
                createModel.width = 120;
                createModel.height = 120;
            } else if ("上水口".equals(createModel.openingName)){
                createModel.height = 200;
                createModel.width = 40;
            } else {
                // Names that match none of the literals use the typed box sizes: width becomes
                // height and length becomes width.
                createModel.height = model.boxWidth;
                createModel.width = model.boxLength;
            }

            // Height above ground and margin are taken from the keyboard for every 1004 name.
            createModel.offGroundHeight = model.boxGround;
            createModel.step = model.boxMargin;
        } else if (createModel.openingType == 1006) {
            // For 1006 on an arc wall, the window spans the whole wall: width and stretch are
            // copied from the wall and the step is 0.
            if (selectedWall != null && selectedWall.isArcwall == 1) {
                createModel.height = model.waveWinHeight;
                createModel.offGroundHeight = model.waveWinGround;
                // Uses the field selectedWall, so this branch depends on the placement or edit
                // that set it.
                createModel.width = selectedWall.distance;
                createModel.stretchLength = selectedWall.stretchLength;
                createModel.step = 0;
            } else {
                createModel.height = model.waveWinHeight;
                createModel.offGroundHeight = model.waveWinGround;
                createModel.stretchLength = model.waveWinDepth;
                // On a straight wall, width and step change only when the typed depth and width
                // are positive. Otherwise the preview's own values stay.
                if (model.waveWinDepth > 0&&model.waveWinWidth>0&&model.waveWinDepth>0) {
                    createModel.width = model.waveWinWidth;
                    createModel.step = model.waveWinMargin;
                }
            }
        } else if (createModel.openingType == 1007) {
            // Type 1007 reads two lengths, the depth, the height and the height above ground. The
            // second length is taken from the arc wall stretch field of the keyboard.
            createModel.width = model.straightWinWidth;
            createModel.anotherWidth = model.arcWallStretchLength;
            createModel.stretchLength = model.waveWinDepth;
            createModel.height = model.straightWinHeight;
            createModel.offGroundHeight = model.straightWinGround;
        }
        return createModel;
    }

    /**
     * Pans so the touched screen point moves to the middle of the screen, measured with raw screen
     * coordinates.
     */
    private void centerViewAtTouch(MotionEvent event) {
        // move the touched point to the middle of the screen
        float x2 = event.getRawX();
        float y2 = event.getRawY();
        float scx = NetworkUtil.getScreenWidth(drawView.getContext());
        float scy = NetworkUtil.getScreenHeight(drawView.getContext());

        // Example: a 1080 by 1920 screen and a touch at raw (900, 400) give an offset of (-360,
        // 560).
        double newx = scx * 0.5 - x2;
        double newy = scy * 0.5 - y2;

        // Truncated to whole pixels and animated over 500ms.
        translateView(drawView, (int) newx, (int) newy);
    }

    /**
     * Pan with no end callback.
     */
    public void translateView(final View view, int offx, int offy) {
        translateView(view, offx, offy, null);
    }

    /**
     * Animates a pan of offx and offy pixels over 500ms.
     */
    public void translateView(final View view, final int offx, final int offy, Animator.AnimatorListener animatorEndListener) {
        Logger.e(TAG, "totalOffX : " + offx + ", totalOffY : " + offy);

        // Saves the transform at the start. Each frame rebuilds from it with a fraction of the
        // offset, so the total pan is exactly offx and offy.
        matrix.set(inverseMatrix);

        // The animated value goes from 0 to 1 and is used as the share of the offset reached.
        ValueAnimator mAnimator = ValueAnimator.ofFloat(new float[]{0, 1});
        mAnimator.setDuration(500);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view != null) {

                    // At fraction 0.5 and offx 240 the frame is panned by 120.
                    float newoffx = offx * (Float) animation.getAnimatedValue();
                    float newoffy = offy * (Float) animation.getAnimatedValue();

                    // Any zoom or pan from other input during these 500ms is overwritten on the
                    // next frame, because every frame restarts from matrix.
                    inverseMatrix.set(matrix);
                    inverseMatrix.postTranslate(newoffx, newoffy);
                    drawView.redraw();
                }
            }
        });
        if (animatorEndListener != null) {
            mAnimator.addListener(animatorEndListener);
        }
        mAnimator.start();
    }

    /**
     * Quick-room dialog for the preview made by touchRoomPre. Without a preview only a message is
     * shown.
     */
    private void inputQuickRoom(MotionEvent event) {
        if (drawView.getTempQuickRoom() == null) {
            showToast("房间绘制异常，请重试！");
            return;
        }
        toModelPoint(event);
        ArrayList<PointF> points = drawView.getTempQuickRoom().points;
        // The outline is stored as originPoints before any correction, so undoCorrection (event
        // 52) can put it back. Both fields refer to the same list.
        drawView.getTempQuickRoom().originPoints = points;
        final KeyboardDialogFragment dialogFragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", drawType);
        // With at most one corner in the model, the dialog is asked to show lengths, which is the
        // first-room case. Otherwise it gets the door width when the preview has a door.
        if (drawModel.getCorners().size() <= 1) {
            bundle.putInt("showLength", 1);
        } else {
            if (drawView.getTempQuickRoom().door != null) {
                bundle.putInt("doorLength", (int) drawView.getTempQuickRoom().door.width);
            }
        }
        dialogFragment.setArguments(bundle);
        FragmentActivity app = (FragmentActivity) context;
        dialogFragment.show(app.getFragmentManager(), "keyboardfragment");
        dialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel keyBoardModel) {
                // The preview may be gone by the time of confirm, in which case everything is
                // reset.
                if (drawView.getTempQuickRoom() == null) {
                    resetQuickRoom();
                    showToast("绘制房间异常,请重新绘制");
                    return;
                }
                RoomModel room = applyRoomInput(keyBoardModel, drawView.getTempQuickRoom());
                // drawRoom's flag decides the outcome: 1 and 3 create the walls, 0 discards, and 2
                // reports a conflict and waits.
                HashMap<String, Object> stringObjectHashMap = drawModel.drawRoom(room);
                String flag = (String) stringObjectHashMap.get("flag");
                // Success path: the dialog is closed, walls are built from the preview with
                // autoJoin, and rooms are rebuilt before reset and save, so the snapshot holds the
                // new room.
                if ("1".equals(flag) || "3".equals(flag)) {
                    dialogFragment.dismiss();
                    // The false second argument marks an uncorrected room, unlike correctRoom,
                    // which passes its success flag.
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
                    // The message is filled with the room names from the result's conflitRooms
                    // entry.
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
     * Event 50: the quick room is corrected using the walls the view marks as wrong. On success,
     * walls are created with the corrected flag and rooms are rebuilt. On failure or with no
     * preview, only a message is shown and the preview is dropped.
     */
    private void correctRoom() {
        RoomModel room = drawView.getTempQuickRoom();
        if (room != null) {
            // getQuickErrorWalls returns what the view holds; the quick-room conflict path is what
            // flags the room.
            boolean isSuccess = drawModel.correctQuickRoom(room, drawView.getQuickErrorWalls());
            if (isSuccess) {
                showToast("房间矫正完成,请继续绘制哦");
                // isSuccess is always true at this point, so the walls are created as corrected.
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
     * Event 52: the outline is reset to the points saved before correction, and the conflict
     * marking is cleared, so the user can confirm again.
     */
    private void undoCorrection() {
        RoomModel room = drawView.getTempQuickRoom();
        if (room != null) {
            // Assigns the saved list itself, no copy, so the room now holds the same list object
            // as originPoints.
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
        // Drops the quick-room preview and the conflict marking, and ends the edit.
        drawView.setTempQuickRoom(null);
        editState = -1;

        drawView.setQuickRoomFlag(false);
        drawView.setQuickErrorWalls(null);
        // The start corner is only cleared once the model has more than one corner, so drawing the
        // first room keeps its start point.
        if (drawModel != null && drawModel.getCorners().size() > 1) {
            drawView.setStartPoint(null);
        }
    }

    /**
     * 将键盘输入信息，与要绘制的画布信息模型，整合
     */
    private RoomModel applyRoomInput(KeyBoardModel keyBoardModel, RoomModel roomModel) {
        // Null input returns null without changing anything.
        if (keyBoardModel == null || roomModel == null) {
            return null;
        }
        roomModel.distance1 = keyBoardModel.roomWallLength1;
        roomModel.distance2 = keyBoardModel.roomWallLength2;
        roomModel.step = keyBoardModel.roomWallDistance;
        roomModel.height = keyBoardModel.roomWallHeight;
        // With a door, the room's wall thickness (length) is taken from the door's wall, or the
        // canvas limit when that wall cannot be found. Without a door it uses the typed wall
        // distance.
        if (roomModel.door != null) {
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
        // Intersection check before typing a line. It only applies when the newest wall ends at
        // the start corner. Returns false, with a message and a reset preview, when the new
        // segment turns back over that wall.
        CornerModel startCorner = drawView.getStartPoint();
        ArrayList<WallModel> walls = drawModel.getWalls();
        if (walls != null && walls.size() > 0) {
            // Only the last wall in the list is checked, so the test covers continuing a chain
            // from its newest end.
            WallModel w = walls.get(walls.size() - 1);
            // Exact float comparison: the start corner must be the very same point as the wall's
            // end.
            if (w.endCorner.x == startCorner.x && w.endCorner.y == startCorner.y) {
                // 筛选相比较出来最后一条线段终点角,的另一条线段,作"与其它墙相交"检测
                PointF pointF = drawView.getClosePoint();
                if (pointF == null) {
                    pointF = new PointF(x, y);
                }
                // Reversal means the cosine of the angle between the wall direction and the new
                // segment is below -0.984, that is a turn of more than about 169.7 degrees.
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
        // Length shown for the diagonal line, in tenths of a model unit. It runs from the far
        // corner of the wall at the start corner to the end point, or to the close point when
        // snapped. Returns 0 without an end preview, a start corner or such a wall.
        PointF endPoint = drawView.getEndPoint();
        CornerModel startPoint = drawView.getStartPoint();
        PointF closePointF = drawView.getClosePoint();
        if (endPoint != null && startPoint != null) {
            // The snapped close point wins over the raw end point, as in the other preview code.
            PointF centerPoint = closePointF == null ? endPoint : closePointF;
            PointF temPointF = new PointF(centerPoint);
            String startCornerName = startPoint.name;
            WallModel wallModel = drawModel.getWallByCornerName(startCornerName);
            if (wallModel != null) {
                // The far corner is whichever end of the wall is not the start corner.
                CornerModel compareCorner = startCornerName.equals(wallModel.startCornerName) ? wallModel.endCorner : wallModel.startCorner;
                PointF centerPoint2 = compareCorner.convertToPoint();
                float length = GeometryUtils.distance(centerPoint2, temPointF);
                // Truncation: a distance of 123.45 gives 1234.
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
        // Typed-line flow. The release point is converted to model coordinates, checked against
        // the previous wall, then a type 31 keyboard opens. On confirm the typed length, angle and
        // thickness are turned into a wall.
        PointF pointF = toModelPoint(event);
        final float x = pointF.x;
        final float y = pointF.y;
        // A reversed segment ends here with the preview already reset by checkWallIntersection.
        if (!checkWallIntersection(x, y)) {
            return;
        }
        final KeyboardDialogFragment dialogFragment = new KeyboardDialogFragment();
        Bundle bundle = new Bundle();
        // 31 is the keyboard type for a single wall; closing rects use 32 and 33.
        bundle.putInt("type", 31);
        // actionCount tells the dialog whether this is a plain line (0) or a diagonal (1).
        bundle.putInt("linetype", actionCount);
        // Only the diagonal mode gets a precomputed reference length.
        if (actionCount == 1) {
            int hyLineLength = calcHyLineLength();
            bundle.putInt("hyLineLength", hyLineLength);
        }
        // The length the view currently shows for the preview line, given to the dialog as a
        // starting value.
        bundle.putInt("wallLength", drawView.getCurrentLineLength());
        dialogFragment.setArguments(bundle);
        FragmentActivity app = (FragmentActivity) context;
        dialogFragment.show(app.getFragmentManager(), "keyboardfragment");
        dialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel keyBoardModel) {
                try {
                    // The close point is read again at confirm time and falls back to the release
                    // point captured above.
                    PointF pointF = drawView.getClosePoint();
                    if (pointF == null) {
                        pointF = new PointF(x, y);
                    }
                    // When isClose is set nothing is drawn, and only the edit state is reset after
                    // this block.
                    if (!keyBoardModel.isClose) {
                        // Diagonal mode: the end point is solved from a reference corner, the
                        // typed diagonal and the typed length, instead of using the touch.
                        if (actionCount == 1) {
                            PointF centerPoint;
                            float distanceCol;
                            // The reference corner is the far end of the first wall at the start
                            // corner, and distanceCol is that wall's distance.
                            ArrayList<WallModel> wallModels = drawModel.getWallModelsWithPoint(drawView.getStartPoint());
                            if (wallModels != null && wallModels.size() > 0) {
                                WallModel wallModel = wallModels.get(0);
                                // Chooses the corner of the wall that is not the start corner.
                                centerPoint = wallModel.startCornerName.equals(drawView.getStartPoint().name) ? wallModel.endCorner.convertToPoint() : wallModel.startCorner.convertToPoint();
                                distanceCol = wallModel.distance;
                            } else {
                                // With no wall at the start corner, a door point next to it is
                                // used instead.
                                centerPoint = drawModel.getPointFromDoorPoints(drawView.getStartPoint().convertToPoint());
                                if (centerPoint != null) {
                                    float _dis = GeometryUtils.distance(centerPoint, drawView.getStartPoint().convertToPoint());
                                    // The door-point distance is converted with halfDimen and then
                                    // divided by 0.05, the same conversion createWallByKeyboard
                                    // uses for wall distance.
                                    distanceCol = AppUtils2.halfDimen(_dis, FWApplication.getInstance()) / 0.05f;
                                } else {
                                    distanceCol = 0.0f;
                                }
                            }
                            if (centerPoint != null) {
                                // Solved in model coordinates from the start, the reference point
                                // and the touch. A null result means the typed values give no
                                // valid point.
                                pointF = drawModel.calcuHypotensePoint(new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), centerPoint, pointF, keyBoardModel.wallDiagonal, keyBoardModel.wallLength, distanceCol);
                            } else {
                                pointF = null;
                            }
                            // The message depends on whether any wall exists, then the preview and
                            // the line mode are reset.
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
                        // The model checks the typed length, angle and thickness from the start
                        // corner toward pointF. The flag and centerPoint in the result decide the
                        // branches below.
                        Map map = drawModel.drawLineConfirm(pointF, new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), keyBoardModel.wallLength, keyBoardModel.wallAngel, keyBoardModel.wallThick, autoJoin);
                        // Flag 1 adds a new wall that ends at centerPoint.
                        if ("1".equals(map.get("flag"))) {
                            PointF centerPoint = (PointF) map.get("centerPoint");

                            // newWallLength caps the new wall's thickness in createWallByKeyboard.
                            // A value of 0 or less is replaced by the canvas limit.
                            float value = (float) map.get("newWallLength");
                            if (value <= 0) {
                                value = AppConfig.CANVAS_WIDTH_LIMIT;
                            }
                            // The model's own corner object is preferred over the view's copy, so
                            // its type is current.
                            CornerModel model = drawModel.getCornerByName(drawView.getStartPoint().name);
                            if (model == null) {
                                model = drawView.getStartPoint();
                            }
                            // A start corner of type 3 sits on an opening. The new wall is refused
                            // if it points back along the opening toward its other end point,
                            // which would run over the door.
                            if (model.type == 3) {   //点和门点重合，门大小小于墙，门要判断在墙外漏出门来
                                HashMap<String, Object> map1 = drawModel.getDoorByCorner(drawView.getStartPoint());
                                if (map1 != null) {
                                    OpeningModel modelO = (OpeningModel) map1.get("open");
                                    // Which of the opening's points 4 and 5 the corner is decides
                                    // which one is used as the other end of the check.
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
                            // From a type-3 corner with no type-1 wall attached yet,
                            // createWallFromOpening first closes the opening with its own wall.
                            if (model.type == 3) {
                                ArrayList<WallModel> walls = drawModel.getWalls();
                                boolean bIntersection = false;
                                for (int i = walls.size() - 1; i >= 0; i--) {
                                    WallModel wallModel = walls.get(i);
                                    // The search goes from the newest wall down and stops at the
                                    // first type-1 wall touching the start corner.
                                    if (wallModel.type == 1 && (wallModel.startCorner.name.equals(drawView.getStartPoint().name) || wallModel.endCorner.name.equals(drawView.getStartPoint().name))) {
                                        bIntersection = true;
                                        break;
                                    }
                                }
                                if (bIntersection == false) {
                                    createWallFromOpening();
                                }
                            }
                            // isBuildNewWall decides whether the previous step already made the
                            // needed wall. In that case only the start corner moves to the newest
                            // corner.
                            boolean flagB = drawModel.isBuildNewWall(drawView.getStartPoint(), centerPoint);
                            // The newest corner is the last one in the list, which the model's add
                            // order makes the one just created.
                            if (flagB) {  //打开门后在构建墙 取最后一个点，线段只在门那创建
                                int index = drawModel.getCorners().size() - 1;
                                drawView.setStartPoint(drawModel.getCorners().get(index));
                                clearTouchState(false);
                            } else {
                                // Otherwise a wall is made from the start corner to centerPoint,
                                // and its end becomes the next start corner.
                                createWallByKeyboard((PointF) map.get("centerPoint"), keyBoardModel, value);
                                clearTouchState(false);
                            }

                            // One snapshot covers the opening wall and the new wall, so a single
                            // undo removes both.
                            saveState(drawModel);
                            showCloseCornerPoints();
                            drawView.redraw();
                        } else if ("2".equals(map.get("flag"))) {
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
                            CornerModel cornerModel = drawModel.getCornerByName(drawView.getStartPoint().name);
                            if (cornerModel != null) {
                                WallModel wallModel = drawModel.getWallByCornerName(cornerModel.name);
                                PointF pointF1 = (PointF) map.get("centerPoint");
                                if (wallModel != null && pointF1 != null) {
                                    // Only the end of the wall at the start corner moves. Example:
                                    // distance 1000 plus typed 500 gives 1500.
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
                    // Runs for every non-exception path, so the line mode goes back to 0 after
                    // each typed line.
                    resetEditState();
                } catch (Exception e) {
                    // Any exception in the commit is swallowed. The preview and line mode are
                    // reset, but changes made to the model before the throw stay.
                    clearTouchState(false);
                    showCloseCornerPoints();
                    resetEditState();
                    drawView.redraw();
                }
            }

            @Override
            public void onCancel() {
                // Cancel drops the preview, refreshes the closing hints and leaves the model as it
                // is.
                clearTouchState(false);
                showCloseCornerPoints();
                resetEditState();
                drawView.redraw();
            }
        });
    }

    /**
     * Sends a measure command to the laser meter. When no close point is snapped and no end
     * preview is shown, the pending measured wall is also removed from the model. Without a
     * pending wall, nothing is sent in that case.
     */
    public void closeSketch() {
        if (drawView.getClosePoint() != null) {
            BleController.getInstance(FWApplication.getInstance()).writeMeasureCommand();
            return;
        }
        // Without an end preview, the last measured wall is the one the user would close against,
        // so it is removed.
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
        // Wall drags always end in the keyboard flow.
        drawLineByKeyboard(event);
    }

    /**
     * 进入测距仪测量: the sketch shows the quick-measure and end buttons and the measuring guides.
     */
    public void onMeasureStart() {
        drawView.setFragmentVisible(true);
        drawView.setShowQuickMeasureLine(true);
        drawView.redraw();
    }

    /**
     * A length from the laser meter (mm) in quick-measure mode draws the next line with it.
     */
    public void onMeasureValue(int value) {
        drawLineWithLength(value);
    }

    /**
     * 结束测量: the pending line and the guides are cleared.
     */
    public void endMeasure() {
        pendingWall = null;
        clearTouchState(true);
    }

    /**
     * 快速测量: shows the guides and asks the laser meter for a length, which comes back as
     * event 17 and reaches onMeasureValue.
     */
    public void startQuickMeasure() {
        drawView.setShowQuickMeasureLine(true);
        drawView.redraw();
        BleController.getInstance(FWApplication.getInstance()).writeMeasureCommand();
    }

    /**
     * The items of the touched list that are of the kind asked for: 1 boxes, 0 openings.
     */
    private <T> ArrayList<T> filterModels(ArrayList<T> models, int type) {
        ArrayList<T> result = new ArrayList<>();
        // A null list gives an empty list, never null, so callers can check size() directly.
        if (models == null) {
            return result;
        }
        for (T model : models) {
            if ((type == 1 && model instanceof BoxModel) || (type == 0 && model instanceof OpeningModel)) {
                result.add(model);
            }
        }
        return result;
    }

    /**
     * 有暂存线段时清除它，否则按当前线长画线
     */
    public void undoLastLine() {
        if (pendingWall != null) {
            pendingWall = null;
            return;
        }
        // With no pending wall, the length currently shown for the preview line is drawn instead.
        // A length of 0 or less only clears the preview.
        int lineLenCount = drawView.getCurrentLineLength();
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
        // Diagonal mode needs the typed diagonal from the keyboard, so measured lengths are
        // ignored then.
        if (actionCount == 1) {
            return;
        }
        // End point choice: the snapped close point, else the end preview, else the end of the
        // pending wall. In the last case the start and close points are first set from that wall.
        // With none of these, nothing is drawn.
        PointF pointF = drawView.getClosePoint();
        if (pointF == null) {
            pointF = drawView.getEndPoint();
            if (pointF == null) {
                // Resuming from the pending wall lets a new measurement redraw along the same line
                // after the preview was cleared.
                if (pendingWall != null) {
                    drawView.setStartPoint(pendingWall.startCorner);
                    drawView.setClosePoint(pendingWall.endCorner.convertToPoint());
                    pointF = pendingWall.endCorner.convertToPoint();
                } else {
                    return;
                }
            }
        }
        // Builds the keyboard model in code instead of from a dialog: the measured length, the
        // default wall height, the canvas limit as thickness and angle 0.
        final KeyBoardModel keyBoardModel = new KeyBoardModel(31);
        keyBoardModel.wallLength = length;
        keyBoardModel.wallHeight = AppConfig.DEFAULT_WALL_HEIGHT;
        // The canvas limit as thickness means createWallByKeyboard's cap with newWallLength
        // usually decides the final thickness.
        keyBoardModel.wallThick = AppConfig.CANVAS_WIDTH_LIMIT;
        keyBoardModel.wallAngel = 0;
        // Records the measurement in the view's list of recent values before drawing, whatever the
        // outcome.
        pushMeasureValue(length);
        // Same model call and flag handling as the typed-line path, but without the diagonal step.
        Map map = drawModel.drawLineConfirm(pointF, new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y), keyBoardModel.wallLength, keyBoardModel.wallAngel, keyBoardModel.wallThick, autoJoin);
        // Flag 1 adds a wall, after the same door-conflict check and opening-wall step as the
        // keyboard path.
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
            // The opening wall created above can already make the needed segment, in which case
            // only the start corner moves.
            boolean flagB = drawModel.isBuildNewWall(drawView.getStartPoint(), centerPoint);

            if (flagB) {  //打开门后在构建墙 取最后一个点，线段只在门那创建
                int index = drawModel.getCorners().size() - 1;
                drawView.setStartPoint(drawModel.getCorners().get(index));
                clearTouchState(false);
            } else {
                createWallByKeyboard((PointF) map.get("centerPoint"), keyBoardModel, value);
                clearTouchState(false);
            }
            // The snapshot is taken before pendingWall is set, so undo restores the model while
            // pendingWall still refers to a wall from the working model.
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
        drawView.redraw();
    }

    /**
     * 1 after event 24 and 0 after event 25. While it is 1, tapping a closing rect opens a
     * keyboard first, and applyKeyboardInput skips the automatic three-point corner merge.
     */
    private int inputLocked = 0;

    /**
     * Keeps the three most recent measurements, newest first. Pushing 600 onto [500, 400, 300]
     * gives [600, 500, 400].
     */
    private void pushMeasureValue(int i) {
        if (i <= 0 || drawView.modelPropertyView == null) {
            return;
        }
        ArrayList measureDatas = drawView.modelPropertyView.getMeasureDatas();
        // Values of 0 or less and a missing property view are skipped above, so only real lengths
        // are listed.
        measureDatas.add(0, String.valueOf(i));
        // Trims from the end, dropping the oldest values.
        while (measureDatas.size() > 3) {
            measureDatas.remove(measureDatas.size() - 1);
        }
        drawView.modelPropertyView.setMeasureDatas(measureDatas);
    }

    /**
     * True when the turn from the wall direction (start to corner) to the new segment (corner to
     * touch) is nearly a full reversal.
     */
    private boolean isReverseDirection(CornerModel startPoint, CornerModel cornerPoint, PointF touchPoint) {
        Vector2 vector2 = new Vector2(cornerPoint.x - startPoint.x, cornerPoint.y - startPoint.y);
        // cosAngle below -0.984 means an angle above about 169.7 degrees. A straight continuation
        // has cosine 1 and a right angle 0.
        return vector2.cosAngle(new Vector2(touchPoint.x - cornerPoint.x, touchPoint.y - cornerPoint.y)) < -0.984f;
    }

    /**
     * 根据洞口生成墙体
     */
    private OpeningModel createWallFromOpening() {
        // Closes a doorway with a type-1 wall from the start corner to the door's centerPoint
        // corner, and links the opening to it through ownWallName. Returns the opening, or null
        // when no door touches the start corner.
        HashMap<String, Object> doorByCorner = drawModel.getDoorByCorner(drawView.getStartPoint());
        if (doorByCorner != null) {
            PointF pointF = (PointF) doorByCorner.get("centerPoint");
            CornerModel cornerModel = drawModel.getCornerModel(pointF);
            OpeningModel openingModel = (OpeningModel) doorByCorner.get("open");
            WallModel wallModel = new WallModel();
            wallModel.name = IdGenerator.randomUuid();
            // The wall's distance is the opening width, so the wall spans exactly the doorway.
            wallModel.distance = openingModel.width;
            wallModel.startCorner = drawView.getStartPoint();
            wallModel.endCorner = cornerModel;
            wallModel.startCornerName = wallModel.startCorner.name;
            wallModel.stopCornerName = wallModel.endCorner.name;
            wallModel.height = AppConfig.DEFAULT_WALL_HEIGHT;
            // The thickness starts as the opening's thickness, and checkAndCorrectWallLength
            // replaces it when that returns a positive value.
            wallModel.length = openingModel.thick;
            // Type 1 is what the tap, long-press and corner code use to tell opening walls from
            // ordinary ones.
            wallModel.type = 1;
            wallModel.vector = new Vector2();
            wallModel.vector.x = wallModel.endCorner.x - wallModel.startCorner.x;
            wallModel.vector.y = wallModel.endCorner.y - wallModel.startCorner.y;
            drawModel.addWall(wallModel);
            // The link is set after the wall is added. isOpeningLocked and the long-press check
            // follow it to this wall's corners.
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
        editSwitchEvent.state = 0;
        EventBus.post(22, editSwitchEvent);
        // The state 0 switch is posted and also applied locally, so actionCount is reset even if
        // the event is not delivered here.
        actionCount = 0;
    }

    /**
     * Fallback closing hints from getSpecialClosePoint, used when no ordinary closing path was
     * found. Nothing happens with one corner or fewer.
     */
    private void showSpecialClosePoints() {
        if (drawModel.getCorners().size() <= 1) {
            return;
        }
        // Only a type of 1 with a non-empty list updates the view. Other results leave the old
        // hints.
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
        // Finds the newest open chain end and shows where it could be closed. The view gets the
        // list of candidate closing paths and, when a three-point path starts or ends at that
        // corner, a quick-close line.
        if (drawModel == null) {
            return;
        }
        // With at most one corner no wall exists yet to close.
        if (drawModel.getCorners().size() <= 1) {
            return;
        }
        int count = drawModel.getCorners().size();
        PointF pointF = null;
        // Scans from the newest corner down to index 1. Index 0 is never picked as the chain end.
        for (int i = count - 1; i > 0; i--) {
            PointF pointF1 = new PointF(((CornerModel) drawModel.getCorners().get(i)).x,
                    ((CornerModel) drawModel.getCorners().get(i)).y);
            // Only type-1 corners that are not already part of a room count as open ends.
            if (((CornerModel) drawModel.getCorners().get(i)).type == 1 && !drawModel.isRoomPoint(pointF1)) {
                pointF = pointF1;
                break;
            }
        }

        if (pointF == null) {
            return;
        }
        // The model returns a type and, for type 1, lists of points that close the chain.
        HashMap<String, Object> closeMap = drawModel.getCloseCornerPoints(pointF);
        Logger.e("points", closeMap.toString());
        if ("1".equals(closeMap.get("type"))) {
            ArrayList<ArrayList<PointF>> pointsList = (ArrayList<ArrayList<PointF>>) closeMap.get("pointLists");
            Logger.e("points", pointsList.toString());
            if (pointsList.size() > 0) {
                drawView.setTempCloseList(pointsList);
                for (ArrayList<PointF> list : pointsList) {
                    // A three-point path touching the chain end gives the quick-close line from
                    // its last point to its first, unless those two points nearly coincide.
                    if (list != null && list.size() == 3 && (list.get(2).equals(pointF) || list.get(0).equals(pointF))) {
                        ArrayList<PointF> tempList = new ArrayList<>();
                        if (!GeometryUtils.isNearlyEqualPoint(list.get(0), list.get(2))) {
                            tempList.add(list.get(2));
                            tempList.add(list.get(0));
                            drawView.setQuickCloseLine(tempList);
                            break;
                        }
                    }
                }
            }
        } else {
            // Any other type uses the special closing points instead.
            showSpecialClosePoints();
        }
    }

    private void resetTouchState() {
        clearTouchState(true);
    }

    /**
     * Drops the wall-drawing preview: guide line, close and end points, the touched state and the
     * diagonal wall.
     */
    private void clearTouchState(boolean refresh) {
        drawView.setAsymPLine(null);
        drawView.setClosePoint(null);
        drawView.setEndPoint(null);
        drawView.setIsTouched(false);
        drawView.setDiagoanlWall(null);
        // The quick-measure guides go back on screen every time, which onMeasureStart and
        // startQuickMeasure also rely on.
        drawView.setShowQuickMeasureLine(true);
        if (refresh) {
            drawView.redraw();
        }
    }

    /**
     * Adds a wall from the start corner to endPoint and makes its end the new start corner, so
     * consecutive typed or measured lines form a chain. fixedLength caps the thickness.
     */
    private void createWallByKeyboard(PointF endPoint, KeyBoardModel keyBoardModel, float fixedLength) {
        // The model's corner with the start corner's name is used so the wall shares the model
        // object. The view's copy is only a fallback.
        CornerModel startCorner = drawModel.getCornerByName(drawView.getStartPoint().name);
        if (startCorner == null) {
            startCorner = drawView.getStartPoint();
        }
        WallModel wallModel = new WallModel();
        wallModel.startCorner = startCorner;
        wallModel.startCornerName = wallModel.startCorner.name;
        // getCornerModel gives the corner for the point, and it is marked type 1, an open chain
        // end that showCloseCornerPoints looks for.
        CornerModel endCorner = drawModel.getCornerModel(endPoint);
        endCorner.type = 1;
        wallModel.endCorner = endCorner;
        wallModel.stopCornerName = wallModel.endCorner.name;
        // Distance is the model length converted with halfDimen and divided by 0.05.
        wallModel.distance = AppUtils2.halfDimen(GeometryUtils.distance(startCorner.convertToPoint(), endPoint), FWApplication.getInstance()) / 0.05F;
        wallModel.height = keyBoardModel.wallHeight;
        wallModel.length = keyBoardModel.wallThick;
        // From an opening corner, a wall parallel to the first wall starting at that opening takes
        // that wall's thickness, so the line continues at the same thickness.
        if (wallModel.startCorner.type == 3) {
            wallModel.length = keyBoardModel.wallThick;
            ArrayList<WallModel> doorBeginWallList = drawModel.getDoorBeginWallByCorner(wallModel.startCorner);
            if (doorBeginWallList != null && doorBeginWallList.size() > 0) {
                WallModel doorWall = doorBeginWallList.get(0);
                if (GeometryUtils.areParallel(doorWall.startCorner.convertToPoint(), doorWall.endCorner.convertToPoint(), wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint())) {
                    wallModel.length = doorWall.length;
                }
            }
        }
        wallModel.name = IdGenerator.randomUuid();
        // Cap: a typed thickness of 240 with a fixedLength of 200 gives 200.
        if (wallModel.length > fixedLength) {
            wallModel.length = fixedLength;
        }
        wallModel.vector = new Vector2();
        wallModel.vector.x = wallModel.endCorner.x - wallModel.startCorner.x;
        wallModel.vector.y = wallModel.endCorner.y - wallModel.startCorner.y;
        drawModel.addWall(wallModel);
        drawModel.addCorner(wallModel.startCorner);
        drawModel.addCorner(wallModel.endCorner);
        // The next line starts at this wall's end.
        drawView.setStartPoint(wallModel.endCorner);
    }

    /**
     * EventBus handler, called for the types registered in registerListeners and
     * registerListeners2.
     */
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
            // Selecting a draw type switches to edit mode 4. The next drag previews that item and
            // the release opens its dialog.
            case 6:
                EventBus.SelectionEvent drawTypeEvent = (EventBus.SelectionEvent) event;
                drawType = drawTypeEvent.code;
                // The literal 4 is MODE_EDIT.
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

            // A null payload is ignored, so the line mode only changes when a state is sent.
            case 22: {
                if (event != null) {
                    EventBus.LineSwitchEvent e = (EventBus.LineSwitchEvent) event;
                    setEditMode(e.state);
                }
            }
            break;
            case 23: {
                if (event != null) {
                    // Event 23 closes any doorway at the current start corner with a wall first,
                    // then moves the start to the chosen corner.
                    EventBus.CornerSelectEvent ev = (EventBus.CornerSelectEvent) event;
                    CornerModel cornerModel = ev.corner;
                    if (cornerModel != null) {
                        // This uses the old start corner, because setStartPoint runs after it.
                        createWallFromOpening();
                        drawView.setStartPoint(cornerModel);
                    }
                }
            }
            break;
            // 24 and 25 only flip inputLocked. The closing-rect code reads it later.
            case 24: {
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
        // Event 54: turns the walls, doors and points of the only room into a rebuilt room. With
        // no model or more or fewer than one room, nothing happens.
        if (drawModel == null) {
            return;
        }
        if (!(drawModel.getRooms().size() == 1)) {
            return;
        }
        //此处的结构 房间点，墙体，门，
        ArrayList<WallGroup> allSegmentLists = drawModel.getRoomWallsDoors((RoomModel) drawModel.getRooms().get(0));
        // A null grouping means the walls could not be grouped, and nothing is saved.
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
        // 1 turns on the diagonal mode; any other value is handled as a plain line.
        actionCount = i;
    }

    /**
     * With clear set, the current model becomes the first history entry and hasData is set.
     * Otherwise the saved history is loaded from preferences. Both run off the main thread, and
     * loadHistory starts a further thread of its own.
     */
    public void loadModel(boolean clear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // clear is a captured effectively-final parameter. The lists are created here only
                // if they are null.
                if (clear) {
                    if (undoList == null) {
                        undoList = new ArrayList<DrawModel>();
                    }
                    if (redoHistory == null) {
                        redoHistory = new ArrayList<DrawModel>();
                    }
                    // Pushes a snapshot and persists it without marking the activity as changed,
                    // unlike saveState.
                    recordHistory(drawModel);
                    hasData = true;
                } else {
                    loadHistory();
                }
            }
        }).start();
    }

    /**
     * Only changes this listener's reference; the view and the application keep theirs.
     */
    public void setDrawModel(DrawModel drawModel) {
        this.drawModel = drawModel;
    }

    /**
     * Puts the drawing back to a plain state: no preview, fresh closing hints, line mode 0,
     * redrawn.
     */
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
        // The message names the kind by type: 1003 has one word, and every other type gets the
        // second one.
        String m;
        if (openingModel.openingType == 1003) {
            m = "门洞";
        } else {
            m = "垭口";
        }
        String msg = String.format("%s不可以编辑", m);
        // An opening is locked when either end of its own wall, or its points 4 and 5 when it has
        // no own wall, starts two or more walls at an opening. Each locked case shows the message
        // and returns true.
        WallModel wallModel = drawModel.getWallByName(openingModel.ownWallName);
        if (wallModel != null) {
            if (drawModel.getDoorBeginWallByCorner(wallModel.startCorner).size() >= 2) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return true;
            }
            if (drawModel.getDoorBeginWallByCorner(wallModel.endCorner).size() >= 2) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                return true;
            }
        } else {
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
        // Drops the wall and arc-wall highlights and the opening edit highlight, so the next tap
        // starts a new selection.
        drawView.setDeleteArcWall(null);
        drawView.setDeleteWall(null);
        drawView.setEditOpeningModel(null);
    }

    /**
     * First tap on a wall highlights it and lists its properties. A second tap on the same
     * highlighted wall opens editWall.
     */
    private void selectWall(MotionEvent ev, WallModel wallModel) {
        WallModel oldWallModel = null;
        if (wallModel.isArcwall == 1) {
            oldWallModel = drawView.getDeleteArcWall();
        } else {
            oldWallModel = drawView.getDeleteWall();
        }
        // Walls are compared by name, so a copy of the same wall also counts as the second tap.
        if (oldWallModel != null && oldWallModel.name.equals(wallModel.name)) {
            drawView.redraw();
            //判断是否可以进行编辑
            editWall(wallModel, drawModel.isWallCanEdit(wallModel));
        } else {
            // Other highlights are cleared first so only one wall is marked.
            clearEditSelection();
            if (wallModel.isArcwall == 1) {
                drawView.setDeleteArcWall(wallModel);
            } else {
                drawView.setDeleteWall(wallModel);
            }
            drawView.redraw();
            // Values are shown as whole numbers with Chinese formatting. Distance and height are
            // truncated, so 2999.9 shows as 2999.
            String m1 = String.format(Locale.CHINA, "墙长：%d", (int) wallModel.distance);
            String m2 = String.format(Locale.CHINA, "墙高：%d", (int) wallModel.height);
            String m3 = null;
            // The arc depth line is added only for arc walls.
            if (wallModel.isArcwall == 1) {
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
        // A tap on an opening of a type the caller did not accept arrives as null and just clears
        // the selection.
        if (openingModel == null) {
            clearEditSelection();
            return;
        }
        // Same two-tap pattern as walls: the first tap highlights and lists, the second opens an
        // editor.
        OpeningModel oldOpeningModel = drawView.getEditOpeningModel();
        if (oldOpeningModel != null && oldOpeningModel.name.equals(openingModel.name)) {
            // A locked opening shows its message and cannot be edited.
            if (isOpeningLocked(openingModel)) {
                clearEditSelection();
                return;
            }
            // An opening whose name starts with 00000, while no room exists, uses the
            // entrance-door editor, which moves the attached walls.
            if (openingModel.name.startsWith("00000") && drawModel.getRooms().size() <= 0) {
                editSingleEntranceDoor(ev, openingModel);
            } else {
                editOpening(ev, openingModel);
            }
        } else {
            // First tap: the property lines depend on the type, and types 1004 and others outside
            // the switch just get highlighted.
            clearEditSelection();
            ArrayList<String> dataList = new ArrayList<>();
            String m1 = null;
            String m2 = null;
            String m3 = null;
            String m4 = null;
            String m5 = null;
            // The first group shows width, height, height above ground and one more value: for
            // 1001 it is the sill thickness, for the others the depth, both from stretchLength.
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
                // For 1007 the second and third lines both read height.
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
            // Highlighting the opening marks it as selected for the second-tap check.
            drawView.setEditOpeningModel(openingModel);
            drawView.redraw();
        }
    }

    /**
     * 画线
     */
    private boolean snapClosePoint(PointF touchPoint, MotionEvent ev) {
        // Tap on a measure button next to the start corner. The matching rect's center, mapped to
        // model coordinates, decides whether the wall goes up, down, left or right 200 units. The
        // preview is shown, the view centered and the keyboard opened. Returns true when it did
        // so.
        if (drawView.measureRects == null) {
            return false;
        }
        RectF matchRectF = null;
        // Screen coordinates are compared, because the rects are in view space.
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
            // The rect center goes to model space, to compare it with the start corner.
            float[] p1 = invertPoint(inverseMatrix, matchRectF.centerX(), matchRectF.centerY());
            float x = p1[0];
            float y = p1[1];
            // Within 50 units horizontally means a vertical wall. Example: start (100,100), center
            // (120,400) gives a close point of (100,300). The horizontal case works the same way.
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
            // A center more than 50 units off on both axes gives no direction and no wall.
            if (drawView.getClosePoint() == null) {
                return false;
            }
            // The guides are hidden while the typed-line dialog is open.
            drawView.setShowQuickMeasureLine(false);
            drawView.setEndPoint(drawView.getClosePoint());
            drawView.setIsTouched(true);
            drawView.redraw();
            // The view is centered on the tap before the keyboard dialog opens.
            centerViewAtTouch(ev);
            // The same keyboard flow as a wall drag, with the chosen close point as the end.
            drawLine(ev);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a touch position into model coordinates through the inverse of the current transform.
     */
    private PointF toModelPoint(MotionEvent ev) {
        float[] p = invertPoint(inverseMatrix, ev.getX(), ev.getY());
        return new PointF(p[0], p[1]);
    }

    /**
     * Returns openingName for each item when i is 0, otherwise boxName. The list must hold the
     * matching type, or the cast throws.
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

    /**
     * Asks before deleting a room. On confirm the room's name is added to mDeleteIds before the
     * snapshot, so the saved model records the deletion.
     */
    private void confirmDeleteRoom(final RoomModel room) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "确定要删除" + room.funcName + "吗?");
        dialog.setArguments(bundle);
        dialog.setListener(new MessageDialogFragment.DialogListener() {

            @Override
            public void onConfirm() {
                // A false result only shows a message; the model and history stay as they were.
                if (drawModel.deleteRoom(room)) {
                    drawModel.mDeleteIds.add(room.name);
                    saveState(drawModel);
                    Toast.makeText(context, room.funcName + "删除成功", Toast.LENGTH_SHORT).show();
                    // When the last wall is gone the view is reset as well.
                    if (drawModel.getWalls().size() == 0) {
                        drawView.reset();
                    }
                    drawView.clearTempLists();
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
        dialog.show(((FragmentActivity) context).getFragmentManager(), "deleteRoomDialog");
    }

    /**
     * Diagonal preview for actionCount 1. It runs from the far end of the previous wall, or from a
     * door point when no wall touches the start corner, to the current touch or snapped point.
     */
    private void updateDiagonalWall(MotionEvent event) {
        if (drawModel.getWalls().size() == 0) {
            return;
        }
        PointF lastPoint = null;
        // The far end is the corner of the first wall at the start corner that is not the start
        // corner.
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
            // A snapped close point wins over the raw touch.
            PointF touchPoint = drawView.getClosePoint();
            if (touchPoint == null) {
                touchPoint = toModelPoint(event);
            }
            // A standalone wall object with fresh corners, used only for drawing; it is never
            // added to the model.
            WallModel wallModel = new WallModel();
            wallModel.startCorner = new CornerModel(lastPoint.x, lastPoint.y);
            wallModel.endCorner = new CornerModel(touchPoint.x, touchPoint.y);
            drawView.setDiagoanlWall(wallModel);
        }
    }

    /**
     * Decides whether a tapped corner may become the start corner for drawing. A free corner
     * always can and a corner shared by two or more walls never can. With one wall, a type-1
     * corner needs that wall to be type 0, and a type-3 corner needs a type-1 wall whose other end
     * has no other wall.
     */
    private boolean canRemoveCorner(CornerModel startCorner) {
        ArrayList<WallModel> relateWallList = drawModel.getWallModelsWithPoint(startCorner);
        // A corner no wall touches is a free start point.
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
            // An opening corner qualifies only if its single wall is a doorway wall that is not
            // linked to anything else at its far end.
            if (relateWallList.size() == 1 && relateWallList.get(0).type == 1) {
                // Picks whichever end of the wall is not the tapped corner.
                CornerModel endCorner = relateWallList.get(0).endCorner.name.equals(startCorner.name) ? relateWallList.get(0).startCorner : relateWallList.get(0).endCorner;
                ArrayList<WallModel> endRelateWallList = drawModel.getWallModelsWithPoint(endCorner);
                // The far end's only wall must be this same wall, compared by name.
                if (endRelateWallList.size() == 1 && endRelateWallList.get(0).name.equals(relateWallList.get(0).name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int toolType = -1;

    /**
     * Edits the text of an existing model in place. Empty input shows a message and leaves the
     * text unchanged. Cancel only clears the highlight.
     */
    private void showEditTextDialog(final TextModel textModel) {
        EditTextDialog editDialog = new EditTextDialog();
        Bundle bundle = new Bundle();
        bundle.putString("message", textModel.textString);
        editDialog.setArguments(bundle);
        // context must be an FragmentActivity, or the cast throws ClassCastException.
        editDialog.show(((FragmentActivity) context).getFragmentManager(), "edittextfragment");
        editDialog.setListener(new EditTextDialog.EditTextListener() {
            @Override
            public void onConfirm(String str) {
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(context, "输入内容不可以为空", Toast.LENGTH_LONG).show();
                } else {
                    // The text is changed on the model's own object, then snapshotted.
                    textModel.textString = str;
                    saveState(drawModel);
                }
                drawView.setEditTextModel(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setEditTextModel(null);
                drawView.redraw();
            }
        });
    }

    /**
     * Asks before removing a text. On confirm the snapshot is taken after removal, and the start
     * corner is cleared when the model has corners.
     */
    private void confirmDeleteText(final TextModel textModel) {
        drawView.clearTempLists();
        FragmentManager fragmentManager = ((FragmentActivity) context).getFragmentManager();
        MessageDialogFragment mdf = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "确定要删除文本吗?");
        mdf.setArguments(bundle);
        mdf.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                drawModel.removeTextModel(textModel);
                saveState(drawModel);

                drawView.setDeleteTextModel(null);
                drawView.setEditTextModel(null);

                if (drawModel.getCorners().size() > 0) {
                    drawView.setStartPoint(null);
                }

                drawView.redraw();
            }

            @Override
            public void onCancel() {
                // Cancel also clears any box delete highlight.
                drawView.setDeleteTextModel(null);
                drawView.setDeleteBoxModel(null);

                drawView.redraw();
            }
        });
        mdf.show(fragmentManager, "deleteFragment");
    }

    /**
     * During a text-mode drag, the model makes a text preview at the touch and reports in its flag
     * whether it can be placed. The release handler then opens the text dialog when editState is
     * 1.
     */
    private void handleTextTouch(MotionEvent event) {
        PointF clickPoint = toModelPoint(event);
        // Event 5 is posted before the model is asked, as in the other preview methods.
        EventBus.post(5);
        HashMap<String, Object> hashMap = drawModel.drawTextPre(clickPoint);
        // editState is set from the flag even when no text model comes back.
        editState = Integer.parseInt((String) hashMap.get("flag"));
        final TextModel textModel = (TextModel) hashMap.get("textModel");

        // Without a text model nothing is drawn and the release handler finds no preview.
        if (textModel == null) {
            return;
        }
        drawView.setTempTextMode(textModel);
        drawView.redraw();
    }

    /**
     * Checks the view's closing rects against a screen point. The first rect that contains it
     * closes that path and posts event 56. No rects or no hit gives false.
     */
    private boolean isCloseRectClicked(PointF point) {
        Logger.e("close", "checkClickCloseRect");
        // The rects come from the view and match the lists set by showCloseCornerPoints, in the
        // same order, so index i selects the same path.
        ArrayList<RectF> arrayList = drawView.getCloseRects();
        if (arrayList != null && arrayList.size() > 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).contains(point.x, point.y)) {
                    closeRectAt(i);
                    // Event 56 is also posted by onDown when a start-corner drag begins.
                    EventBus.post(56);
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Closes the path behind closing rect index. With input locked the user types values first.
     * Otherwise the points are joined as they are.
     */
    private void closeRectAt(int index) {
        Logger.e("close", "doCloseRect");
        ArrayList<PointF> pointFArrayList = drawView.getCloseList(index);
        if (pointFArrayList == null) {
            return;
        }

        // The keyboard type depends on the path length: three points give type 33, and any other
        // count gives 32.
        if (inputLocked == 1) {
            showKeyboardDialog(pointFArrayList.size(), pointFArrayList);
        } else {
            applyKeyboardInput(pointFArrayList, null);
        }
    }

    private void showKeyboardDialog(int type, final ArrayList<PointF> list) {
        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        // Three points is the common corner-closing path.
        int keyboardType = type == 3 ? 33 : 32;
        bundle.putInt("type", keyboardType);
        keyboardDialogFragment.setArguments(bundle);

        keyboardDialogFragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");
        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel keyBoardModel) {
                applyKeyboardInput(list, keyBoardModel);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Joins a chain of points into walls, then rebuilds rooms. Before adding walls it can extend
     * existing walls: with three points U, R, T it stretches a dangling wall at U or T to R, and
     * with two points it snaps a nearby corner or trims a crossing wall. A null list does nothing,
     * and the model is changed in place.
     */
    private void applyKeyboardInput(ArrayList<PointF> pointFArrayList, KeyBoardModel keyBoardModel) {
        if (pointFArrayList != null) {
            CornerModel uCornerModel = null;
            CornerModel tCornerModel = null;
            boolean hasWorkedInPrior = false;
            // The three-point merge only runs when input is not locked, so typed closings keep the
            // points as given.
            if (pointFArrayList.size() == 3 && inputLocked != 1) {
                PointF pointU = pointFArrayList.get(0);
                PointF pointR = pointFArrayList.get(1);
                PointF pointT = pointFArrayList.get(2);

                // getCornerModel gives the corners at U and T, and their types decide whether a
                // dangling wall ends there.
                uCornerModel = drawModel.getCornerModel(pointU);
                tCornerModel = drawModel.getCornerModel(pointT);
                // Only an open type-1 end with exactly one wall is stretched. A corner shared by
                // several walls stays as it is.
                if (uCornerModel.type == 1) {
                    ArrayList<WallModel> uWallList = drawModel.getWallModelsWithPoint(uCornerModel);
                    if (uWallList != null && uWallList.size() == 1) {
                        WallModel wallModel = uWallList.get(0);
                        // The wall must line up with U to R, so stretching it to R keeps it
                        // straight instead of bending it.
                        boolean intersect = GeometryUtils.segmentsOverlap(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint(), pointU, pointFArrayList.get(1));

                        if (intersect) {
                            // The end of the wall at U moves to R. Its distance is recomputed from
                            // the other end with the halfDimen/0.05 conversion and rounded.
                            if (GeometryUtils.isNearlyEqualPoint(pointU, wallModel.startCorner.convertToPoint())) {
                                wallModel.startCorner.x = pointR.x;
                                wallModel.startCorner.y = pointR.y;

                                CornerModel tempCornerModel = drawModel.getCornerByName(wallModel.startCornerName);
                                uCornerModel = tempCornerModel;
                                if (tempCornerModel != null) {
                                    tempCornerModel.x = pointR.x;
                                    tempCornerModel.y = pointR.y;
                                    wallModel.startCorner = uCornerModel;
                                }
                                // Example: U is removed, so the list becomes R and T and only one
                                // new wall, R to T, is added below.
                                wallModel.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel.endCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                // U is dropped from the list so no wall is drawn from U to R.
                                pointFArrayList.remove(0);
                                hasWorkedInPrior = true;
                            } else if (GeometryUtils.isNearlyEqualPoint(pointU, wallModel.endCorner.convertToPoint())) {
                                wallModel.endCorner.x = pointR.x;
                                wallModel.endCorner.y = pointR.y;

                                CornerModel tempCornerModel = drawModel.getCornerByName(wallModel.stopCornerName);
                                uCornerModel = tempCornerModel;
                                if (tempCornerModel != null) {
                                    tempCornerModel.x = pointR.x;
                                    tempCornerModel.y = pointR.y;
                                    wallModel.endCorner = uCornerModel;
                                }
                                wallModel.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel.startCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                pointFArrayList.remove(0);
                                hasWorkedInPrior = true;
                            }

                        }
                    }
                }

                // T is handled the same way against T to R. If U's wall was already moved to R,
                // T's wall is joined to that corner and T's own corner is removed, so both walls
                // share one corner.
                if (tCornerModel.type == 1) {
                    ArrayList<WallModel> tWallList = drawModel.getWallModelsWithPoint(tCornerModel);
                    if (tWallList != null && tWallList.size() == 1) {
                        WallModel wallModel1 = tWallList.get(0);
                        boolean intersect1 = GeometryUtils.segmentsOverlap(wallModel1.startCorner.convertToPoint(), wallModel1.endCorner.convertToPoint(), pointT, pointR);

                        if (intersect1) {
                            if (GeometryUtils.isNearlyEqualPoint(pointT, wallModel1.startCorner.convertToPoint())) {
                                // The join is used only when U was moved and its corner now sits
                                // exactly at R.
                                if (hasWorkedInPrior && uCornerModel != null && pointR.equals(uCornerModel.x, uCornerModel.y)) {
                                    // Removes the duplicate corner from the model's list so only
                                    // the shared one stays.
                                    drawModel.removeCorner(wallModel1.startCorner, drawModel.getCorners());

                                    wallModel1.startCorner = uCornerModel;
                                    wallModel1.startCornerName = uCornerModel.name;
                                } else {
                                    // Otherwise T's end moves to R, the same way U's did.
                                    wallModel1.startCorner.x = pointR.x;
                                    wallModel1.startCorner.y = pointR.y;

                                    CornerModel tempCornerModel = drawModel.getCornerByName(wallModel1.startCornerName);
                                    if (tempCornerModel != null) {
                                        tempCornerModel.x = pointR.x;
                                        tempCornerModel.y = pointR.y;
                                        wallModel1.startCorner = tempCornerModel;
                                    }
                                }
                                wallModel1.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel1.endCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                // T is the last point. Removing index 2, or index 1 when U was
                                // already removed, drops it and leaves no wall to add to T.
                                if (pointFArrayList.size() == 3) {
                                    pointFArrayList.remove(2);
                                } else if (pointFArrayList.size() == 2) {
                                    pointFArrayList.remove(1);
                                }
                            } else if (GeometryUtils.isNearlyEqualPoint(pointT, wallModel1.endCorner.convertToPoint())) {
                                // The same join or move when T is the end, not the start, of its
                                // wall.
                                if (hasWorkedInPrior && uCornerModel != null && pointR.equals(uCornerModel.x, uCornerModel.y)) {
                                    drawModel.removeCorner(wallModel1.endCorner, drawModel.getCorners());

                                    wallModel1.endCorner = uCornerModel;
                                    wallModel1.stopCornerName = uCornerModel.name;
                                } else {
                                    wallModel1.endCorner.x = pointR.x;
                                    wallModel1.endCorner.y = pointR.y;

                                    CornerModel tempCornerModel = drawModel.getCornerByName(wallModel1.stopCornerName);
                                    if (tempCornerModel != null) {
                                        tempCornerModel.x = pointR.x;
                                        tempCornerModel.y = pointR.y;
                                        wallModel1.endCorner = tempCornerModel;
                                    }
                                }
                                // The distance is taken from the wall's start corner to R.
                                wallModel1.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(wallModel1.startCorner.convertToPoint(), pointR), FWApplication.getInstance()) / 0.05F);

                                // List size and index work as in the start-corner case above.
                                if (pointFArrayList.size() == 3) {
                                    pointFArrayList.remove(2);
                                } else if (pointFArrayList.size() == 2) {
                                    pointFArrayList.remove(1);
                                }
                            }
                        }

                    }
                }
            } else if (pointFArrayList.size() == 2) {
                // Two-point closing: the newest non-opening corner within 2.5 units of either
                // point snaps onto that point, and its wall's distance is recomputed as length
                // times 10, truncated.
                ArrayList<CornerModel> corners = drawModel.getCorners();
                boolean alignFinished = false;
                if (corners != null) {
                    // Snap the last corner near either input point; the first such corner ends the search
                    for (int i = corners.size() - 1; i >= 0; i--) {
                        CornerModel cornerModel = corners.get(i);
                        if (cornerModel.type == 3) {
                            continue;
                        }
                        // The first corner in range ends the scan even if it has no wall, and then
                        // no crossing wall is trimmed.
                        if (GeometryUtils.isWithinTolerance(cornerModel.convertToPoint(), pointFArrayList.get(0), 2.5F)) {
                            cornerModel.set(pointFArrayList.get(0).x, pointFArrayList.get(0).y);
                            WallModel wallModel = drawModel.getWallByCornerName(cornerModel.name);
                            if (wallModel != null) {
                                // Example: a wall 150.08 units long gets distance 1500.
                                wallModel.distance = (int) (GeometryUtils.distance(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint()) * 10);
                                alignFinished = true;
                            }
                            break;
                        } else if (GeometryUtils.isWithinTolerance(cornerModel.convertToPoint(), pointFArrayList.get(1), 2.5F)) {
                            cornerModel.set(pointFArrayList.get(1).x, pointFArrayList.get(1).y);
                            WallModel wallModel = drawModel.getWallByCornerName(cornerModel.name);
                            if (wallModel != null) {
                                wallModel.distance = (int) (GeometryUtils.distance(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint()) * 10);
                                alignFinished = true;
                            }
                            break;
                        }
                    }
                    // With no corner snapped, the newest wall that the new segment crosses is
                    // trimmed: its end moves to the crossing point.
                    if (!alignFinished) {
                        ArrayList<WallModel> walls = drawModel.getWalls();
                        for (int i = walls.size() - 1; i >= 0; i--) {
                            WallModel wallModel = walls.get(i);
                            if (wallModel != null) {
                                // A null result means no crossing. (0,0) and (-1,-1) are also
                                // treated as no crossing by the check below.
                                PointF intersectionPoint = GeometryUtils.segmentIntersectionPoint(pointFArrayList.get(0), pointFArrayList.get(1), wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
                                if ((intersectionPoint != null) && (!intersectionPoint.equals(0, 0)) && (!intersectionPoint.equals(-1, -1))) {
                                    // Only the end corner moves, so the part of the wall past its
                                    // start is what remains.
                                    wallModel.endCorner.set(intersectionPoint.x, intersectionPoint.y);
                                    wallModel.distance = (int) (GeometryUtils.distance(wallModel.startCorner, wallModel.endCorner) * 10);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // One wall per consecutive pair of the remaining points. Three points give up to two
            // walls, and addCloseWall returns null for pairs closer than 1 unit.
            ArrayList<WallModel> wallModelArrayList = new ArrayList<>();
            for (int i = 0; i < pointFArrayList.size() - 1; i++) {
                PointF startPoint = pointFArrayList.get(i);
                PointF endPoint1 = pointFArrayList.get(i + 1);
                WallModel wallModel = addCloseWall(startPoint, endPoint1, keyBoardModel, i);
                if (wallModel != null) {
                    wallModelArrayList.add(wallModel);
                }
            }
            // Only a full three-point path that made two walls, with autoJoin on, is lined up with
            // existing walls.
            if (wallModelArrayList.size() > 0 && pointFArrayList.size() == 3 && wallModelArrayList.size() == 2 && autoJoin) {
                for (WallModel wallModel : wallModelArrayList) {
                    // Walls touching an opening corner keep their position.
                    if (wallModel.startCorner.type == 3 || wallModel.endCorner.type == 3) {
                        continue;
                    }
                    // When an existing wall is parallel, this wall is moved onto the same line:
                    // type 0 from getWallLineType aligns y, type 1 aligns x, taken from the
                    // parallel wall's start.
                    WallModel parallelModel = drawModel.getParallelWall(wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
                    if (parallelModel != null) {
                        int type = drawModel.getWallLineType(parallelModel);
                        // 0:横线
                        if (type == 0) {
                            wallModel.startCorner.y = parallelModel.startCorner.y;
                            wallModel.endCorner.y = parallelModel.startCorner.y;
                        } else if (type == 1) {
                            wallModel.startCorner.x = parallelModel.startCorner.x;
                            wallModel.endCorner.x = parallelModel.startCorner.x;
                        }
                        // After the move, a neighbor at the start corner may have shrunk to almost
                        // nothing. A neighbor with distance 1 or less is removed, and this wall's
                        // start is joined to the neighbor's far corner.
                        ArrayList<WallModel> startWall = (ArrayList<WallModel>) drawModel.getWallsByCornerName(wallModel.startCornerName);
                        if (startWall != null) {
                            for (WallModel wallModel1 : startWall) {
                                if (wallModel1.name.equals(wallModel.name)) {
                                    continue;
                                }
                                // The neighbor's distance is recomputed as length times 10,
                                // truncated.
                                wallModel1.distance = (int) (GeometryUtils.distance(wallModel1.startCorner.convertToPoint(), wallModel1.endCorner.convertToPoint()) * 10);
                                if (wallModel1.distance <= 1) {
                                    removeWall(wallModel1);
                                    // Which corners are removed and which far corner is kept
                                    // depends on whether the two walls meet at their starts or at
                                    // start and end.
                                    if (wallModel1.startCornerName.equals(wallModel.startCornerName)) {
                                        drawModel.removeCornerByName(wallModel.startCornerName);
                                        drawModel.removeCornerByName(wallModel1.startCornerName);
                                        wallModel.startCorner = wallModel1.endCorner;
                                        wallModel.startCornerName = wallModel1.stopCornerName;
                                    } else {
                                        drawModel.removeCornerByName(wallModel.startCornerName);
                                        drawModel.removeCornerByName(wallModel1.stopCornerName);
                                        wallModel.startCorner = wallModel1.startCorner;
                                        wallModel.startCornerName = wallModel1.startCornerName;
                                    }
                                }
                            }
                        }
                        // The list from getWallsByCornerName is cleared after use.
                        if (startWall != null) {
                            startWall.clear();
                        }

                        // The same cleanup at the stop corner, with a threshold of 0.1 instead of
                        // 1.
                        ArrayList<WallModel> stopWall = (ArrayList<WallModel>) drawModel.getWallsByCornerName(wallModel.stopCornerName);
                        if (stopWall != null) {
                            for (WallModel wallModel1 : stopWall) {
                                if (wallModel1.name.equals(wallModel.name)) {
                                    continue;
                                }
                                wallModel1.distance = (int) (GeometryUtils.distance(wallModel1.startCorner.convertToPoint(), wallModel1.endCorner.convertToPoint()) * 10);
                                if (wallModel1.distance <= 0.1) {
                                    removeWall(wallModel1);
                                    if (wallModel1.startCornerName.equals(wallModel.stopCornerName)) {
                                        drawModel.removeCornerByName(wallModel1.stopCornerName);
                                        drawModel.removeCornerByName(wallModel.stopCornerName);
                                        wallModel.endCorner = wallModel1.startCorner;
                                        wallModel.stopCornerName = wallModel1.startCornerName;
                                    } else {
                                        drawModel.removeCornerByName(wallModel1.startCornerName);
                                        drawModel.removeCornerByName(wallModel.stopCornerName);
                                        wallModel.endCorner = wallModel1.endCorner;
                                        wallModel.stopCornerName = wallModel1.stopCornerName;
                                    }
                                }
                            }
                        }

                    }
                }
            }

            // The closing hints are dropped before rooms are rebuilt, since the path was just
            // used.
            drawView.clearTempLists();

            // Comparing room counts before and after rebuildRoom shows whether the closing made
            // exactly one new room.
            int roomCountBefore = drawModel.getRooms().size();
            drawModel.rebuildRoom();
            int roomCountAfter = drawModel.getRooms().size();

            // A new room is saved at once. If it has walls that could be pillars, the user is
            // asked about them.
            if (roomCountAfter - roomCountBefore == 1) {
                drawView.setStartPoint(null);
                saveState(drawModel);

                // The new room is taken as the last in the list.
                final RoomModel room = (RoomModel) drawModel.getRooms().get(roomCountAfter - 1);
                // getRoomPillarWall gives wall groups, one list per pillar candidate.
                final ArrayList<Object> arrayList = drawModel.getRoomPillarWall(room);
                if (arrayList != null && arrayList.size() > 0) {
                    // The pillar flow saves each conversion itself, so no further save happens
                    // here.
                    showPillarConfirm(room, arrayList);
                } else {
                    drawView.setStartPoint(null);
                    drawView.redraw();
                    saveState(drawModel);
                }
            } else {
                // No new room: the walls are still saved and the start corner cleared.
                drawView.setStartPoint(null);
                drawView.redraw();
                saveState(drawModel);
            }

            // With exactly one room and a direction check that passes, the entrance door is reset.
            // The message shows the result, and only success is saved.
            if (roomCountAfter == 1 && drawModel.checkRoomDirection()) {
                if (drawModel.reSetEntanceDoor()) {
                    if (drawView != null) {
                        drawView.showToast("入户门方向矫正成功");
                    }
                    drawView.redraw();
                    saveState(drawModel);
                } else {
                    if (drawView != null) {
                        drawView.showToast("入户门方向矫正失败");
                    }
                }
            }
        }
    }

    /**
     * Zooms to the room with 200dp kept free for the pillar prompt, then starts the prompt when
     * the zoom animation ends.
     */
    private void showPillarConfirm(final RoomModel room, final ArrayList<Object> arrayList) {
        // Using the end callback means the first candidate is highlighted only after the view has
        // settled.
        fitRoomToView(room, AppUtils2.dpToPx(200, drawView.getContext()), new AnimUtil.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                createPillars(room, arrayList);
            }
        });
    }

    /**
     * Goes through the candidates one at a time: the current group is highlighted and the fragment
     * asks whether to convert it. Converted boxes are collected, and after the last candidate they
     * are passed to changePillarStep together.
     */
    private void createPillars(final RoomModel room, final ArrayList<Object> arrayList) {
        // The first candidate is highlighted before the prompt opens.
        drawView.setPillarWalls((ArrayList) arrayList.get(0));
        drawView.redraw();

        // Collects converted pillars across callbacks for the final step adjustment.
        final ArrayList boxModels = new ArrayList<>();
        // The fragment is told how many candidates there are.
        final ConvertCountFragment countFragment = ConvertCountFragment.newInstance(arrayList.size());
        countFragment.setListener(new ConvertCountFragment.CountListener() {
            @Override
            public void onConvert(int index) {
                // Each conversion is saved at once, so each one can be undone on its own.
                BoxModel boxModel = drawModel.convertWallsToPillars(room, (ArrayList) arrayList.get(index));
                if (boxModel != null) {
                    saveState(drawModel);
                    boxModels.add(boxModel);
                }
                // index counts from 0. Reaching the last candidate ends the flow.
                if (index + 1 >= arrayList.size()) {
                    drawView.setPillarWalls(null);
                    // The step adjustment runs even if no box was converted, with an empty list.
                    drawModel.changePillarStep(boxModels);
                    drawView.redraw();

                    countFragment.dismiss();
                } else {
                    // Otherwise the next candidate is highlighted and the fragment moves on.
                    drawView.setPillarWalls((ArrayList) arrayList.get(index + 1));
                    drawView.redraw();

                    countFragment.onItemConverted();
                }
            }

            @Override
            public void onNotConvert(int index) {
                // Skipping a candidate moves on the same way as converting it.
                if (index + 1 >= arrayList.size()) {
                    drawView.setPillarWalls(null);
                    drawModel.changePillarStep(boxModels);
                    drawView.redraw();

                    countFragment.dismiss();
                } else {
                    drawView.setPillarWalls((ArrayList) arrayList.get(index + 1));
                    drawView.redraw();

                    countFragment.onItemConverted();
                }
            }
        });
        countFragment.show(((FragmentActivity) context).getFragmentManager(), "confirmFragment");
    }

    /**
     * Adds one closing wall between two points. It takes the default height and thickness, or a
     * corrected thickness from the model, or the thickness of an overlapping wall at an opening.
     * Segments shorter than 1 unit give null.
     */
    private WallModel addCloseWall(PointF startPoint, PointF endPoint, KeyBoardModel keyBoardModel, int currentIndex) {
        float dis = GeometryUtils.distance(startPoint, endPoint);
        // Tiny segments come from points that almost coincide after merging, and they are not
        // turned into walls.
        if (dis < 1) {
            return null;
        }
        WallModel wallModel = createWall(startPoint, endPoint);
        wallModel.height = AppConfig.DEFAULT_WALL_HEIGHT;
        wallModel.length = AppConfig.DEFAULT_WALL_LENGTH;
        // checkAndCorrectWallLength returns a boxed value here, so null is handled. Only a
        // positive value replaces the default.
        Float checkWallValue = drawModel.checkAndCorrectWallLength(startPoint, endPoint);
        Logger.e("SketchTouchListener", "addCloseWall -- checkAndCorrectWallLength --" + checkWallValue);
        if (checkWallValue != null && checkWallValue > 0) {
            wallModel.length = checkWallValue;
        }
        ArrayList<WallModel> beginDoorWallList = null;
        // Only the start corner's opening walls are used when both ends are opening corners.
        if (wallModel.startCorner.type == 3) {
            beginDoorWallList = drawModel.getDoorBeginWallByCorner(wallModel.startCorner);
        } else if (wallModel.endCorner.type == 3) {
            beginDoorWallList = drawModel.getDoorBeginWallByCorner(wallModel.endCorner);
        }
        if (beginDoorWallList != null && beginDoorWallList.size() > 0) {
            WallModel tempWallModel = beginDoorWallList.get(0);
            // Only an overlapping wall from the opening passes on its thickness, so a doorway wall
            // and its continuation match.
            boolean intersect = GeometryUtils.segmentsOverlap(tempWallModel.startCorner.convertToPoint(), tempWallModel.endCorner.convertToPoint(), wallModel.startCorner.convertToPoint(), wallModel.endCorner.convertToPoint());
            if (intersect) {
                wallModel.length = beginDoorWallList.get(0).length;
            }
        }
        drawModel.addWall(wallModel);
        drawModel.addCorner(wallModel.startCorner);
        drawModel.addCorner(wallModel.endCorner);
        // The direction vector is set after the wall is added. It holds the end minus the start at
        // the time of creation.
        wallModel.vector = new Vector2(wallModel.endCorner.x - wallModel.startCorner.x, wallModel.endCorner.y - wallModel.startCorner.y);
        return wallModel;
    }

    /**
     * Builds an unsaved wall between two points, using getCornerModel corners. The distance is the
     * model length converted with halfDimen, divided by 0.05 and rounded.
     */
    private WallModel createWall(PointF pointU, PointF pointT) {
        CornerModel cornerUModel = drawModel.getCornerModel(pointU);
        CornerModel cornerTModel = drawModel.getCornerModel(pointT);
        WallModel wallModel = new WallModel();
        wallModel.startCorner = cornerUModel;
        wallModel.endCorner = cornerTModel;
        wallModel.name = IdGenerator.randomUuid();
        wallModel.startCornerName = cornerUModel.name;
        wallModel.stopCornerName = cornerTModel.name;
        // Example: if halfDimen returns 12.34, the distance is round(246.8) = 247.
        wallModel.distance = Math.round(AppUtils2.halfDimen(GeometryUtils.distance(pointU, pointT), FWApplication.getInstance()) / 0.05F);
        return wallModel;
    }


    private static final int TOUCH_SLOP = 3;
    private static final int DOUBLE_TOUCH_SLOP = 6;
    public int currentMode = -1;

    /**
     * Edits a box in place through the keyboard. The box is taken out of the model first, so
     * drawBox does not see it as a conflict with itself. A copy is edited and re-added on success,
     * and a second copy is put back on failure or cancel.
     */
    private void editBox(MotionEvent event, final BoxModel box) {
        // Removal happens before the dialog is shown, so the box stays out of the model until a
        // callback re-adds it.
        drawModel.removeBox(box);

        // original is kept untouched for restoring and for the change check. copy is what the
        // dialog and applyBoxSettings change.
        final BoxModel original = box.deepCopy();
        final BoxModel copy = box.deepCopy();

        KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", box.boxesType);
        // The dialog gets the copy, so changes in the dialog do not touch the removed box.
        bundle.putSerializable("box_model", copy);
        // The box's stored reference wall is passed for the offsets.
        bundle.putSerializable("referWall", box.referWall1);//参照墙体
        keyboardDialogFragment.setArguments(bundle);
        keyboardDialogFragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");
        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                // The typed values go into the copy, and for type 2001 its type may change.
                BoxModel editedBox = applyBoxSettings(model, copy);
                // The copy is checked against its own reference wall.
                HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawBox(editedBox.referWall1, editedBox);
                if (result != null) {
                    if ("2".equals(result.get("flag"))) {
                        BoxModel curBoxModel = (BoxModel) result.get("boxModel");
                        BoxModel cross = (BoxModel) result.get("crossBeam");
                        // A beam crossing goes through convertBeam, which re-adds and saves the
                        // box itself.
                        if (cross != null) {
                            convertBeam(curBoxModel, cross);
                            return;
                        }
                        drawModel.addBoxModel(curBoxModel);
                        // Type 2003 gets a new rotation after it is re-added.
                        if (curBoxModel.boxesType == 2003) {
                            //重新计算angle
                            float angle = drawModel.getAngleOffBeamWithOpening(curBoxModel);
                            curBoxModel.rotationZ = angle;
                        }
                        // A snapshot is only taken when a size, offset or name differs, so
                        // confirming without changes adds no undo entry.
                        if (isBoxChanged(original, curBoxModel)) {
                            saveState(drawModel);
                        }
                    } else if ("1".equals(result.get("flag"))) {
                        Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                        // Flags 1 and 0 put back the untouched box.
                        drawModel.addBoxModel(original);
                    } else if ("0".equals(result.get("flag"))) {
                        Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                        drawModel.addBoxModel(original);
                    }
                }
                // Shared cleanup for the confirm outcomes that did not return early.
                drawView.setStartPoint(null);
                drawView.setEditBoxModel(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setStartPoint(null);
                drawView.setEditBoxModel(null);
                // Cancel puts back the untouched copy.
                drawModel.addBoxModel(original);
                drawView.redraw();
            }
        });
        // Zooms to the box's room while the dialog is open.
        fitBoxToView(original);
    }

    /**
     * Shows the box as being edited and asks whether to convert the crossing beam. Either answer
     * re-adds the box through restoreBox. A conversion first lets the model recompute the beam's
     * points.
     */
    private void convertBeam(final BoxModel box, final BoxModel beam) {
        // The box is highlighted while the question is open.
        drawView.setEditBoxModel(box);
        drawView.redraw();
        FragmentActivity activity = (FragmentActivity) context;
        final FragmentManager fm = activity.getFragmentManager();
        final ConvertWallFragment convertBeamFragment = ConvertWallFragment.newInstance();
        convertBeamFragment.setListener(new ConvertWallFragment.ConvertListener() {
            @Override
            public void onConvert() {
                // getNewPointsOfTBeam updates the geometry before the box is re-added and saved.
                drawModel.getNewPointsOfTBeam(box, beam);
                // Both answers end with one snapshot holding the box.
                restoreBox(box);
                convertBeamFragment.dismiss();
            }

            @Override
            public void onNotConvert() {
                restoreBox(box);
                convertBeamFragment.dismiss();
            }
        });
        convertBeamFragment.show(fm, "ConvertBeamFragment");
    }

    /**
     * Re-adds the box, recomputes its rotation against the model, saves, and clears every box
     * preview and highlight.
     */
    private void restoreBox(BoxModel box) {
        drawModel.addBoxModel(box);
        //重新计算angle
        float angle = drawModel.getAngleOffBeamWithOpening(box);
        // The angle is set after adding, because it is computed against the model that now holds
        // the box.
        box.rotationZ = angle;
        // The snapshot is taken after the rotation, so undo brings it back too.
        saveState(drawModel);
        drawView.setStartPoint(null);
        drawView.setTempBoxMode(null);
        drawView.setEditBoxModel(null);
        drawView.redraw();
    }

    /**
     * Compares the size, offset and step fields and the name. curBoxModel's boxName must not be
     * null.
     */
    private boolean isBoxChanged(BoxModel original, BoxModel curBoxModel) {
        return original.width != curBoxModel.width ||
                original.height != curBoxModel.height ||
                original.length != curBoxModel.length ||
                original.offGroundHeight != curBoxModel.offGroundHeight ||
                original.step != curBoxModel.step ||
                original.droopDistance != curBoxModel.droopDistance ||
                original.contraryDistance != curBoxModel.contraryDistance ||
                !curBoxModel.boxName.equals(original.boxName);
    }

    /**
     * Wall editor. Height is always taken from the dialog. Length changes only for walls in a
     * room, through changeWallDistance. Without a room no snapshot is taken.
     */
    private void editWall(WallModel wallModel, final RoomModel roomModel) {
        KeyboardDialogFragment keyboardFragment = new KeyboardDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("type", 31);
        arguments.putSerializable("wall_model", wallModel);
        // The isRoomWall flag tells the dialog that length is editable.
        if (roomModel != null) {
            arguments.putBoolean("isRoomWall", true);
        }
        keyboardFragment.setArguments(arguments);
        keyboardFragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");
        // Captured so the callback looks up the current model's wall by name, not the object that
        // was tapped.
        final WallModel wall = wallModel;
        keyboardFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                // A null result is treated as no change and leaves the highlights.
                if (model == null) {
                    return;
                }
                float newHeight = model.wallHeight;
                WallModel curWall = drawModel.getWallByName(wall.name);
                // The height change is applied to the model's wall straight away, whether or not a
                // length change follows.
                curWall.height = newHeight;
                // Only room walls can change length. saveState runs only when changeWallDistance
                // succeeds.
                if (roomModel != null) {
                    float newLength = model.wallLength;
                    if (!drawModel.changeWallDistance(curWall, newLength, roomModel)) {
                        showToast("修改墙长失败");
                    } else {
                        saveState(drawModel);
                    }
                }
                // Both the wall highlight and the room-wall highlight are cleared on confirm and
                // on cancel.
                drawView.setDeleteWall(null);
                drawView.setEditWallOfRoom(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setDeleteWall(null);
                drawView.setEditWallOfRoom(null);
                drawView.redraw();
            }
        });
    }

    /**
     * Opening editor without a room; doors inside a room use editDoorOpening with that room.
     */
    private void editOpening(final MotionEvent event, final OpeningModel openingModel) {
        editDoorOpening(event, openingModel, null);
    }

    /**
     * Edits an opening: the live one is removed, a copy gets the typed values, and the model
     * places it again. With roomModel the door is placed relative to that room through drawDoor,
     * and otherwise through drawOpening in edit mode. original is put back on failure.
     */
    private void editDoorOpening(final MotionEvent event, final OpeningModel openingModel, final RoomModel roomModel) {
        // copy goes to the dialog and is changed on confirm. original stays as it was, for restore
        // and the change check.
        final OpeningModel copy = openingModel.deepCopy();
        final OpeningModel original = openingModel.deepCopy();

        final KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", openingModel.openingType);
        bundle.putSerializable("open_model", copy);
        // Type 1006 is told it sits on an arc wall.
        if (openingModel.openingType == 1006) {
            bundle.putInt("onArcWall", 1);
        }
        // Without a thickness, the opening takes the length of its wall
        if ((openingModel.openingType == 1003 || openingModel.openingType == 1005)
                && copy.thick <= 0) {
            // A door with no thickness gets its wall's thickness, on both the copy and the live
            // opening.
            WallModel wall = drawModel.getWallByName(copy.wallName);
            if (wall != null) {
                copy.thick = wall.length;
                openingModel.thick = wall.length;
            }
        }

        // The wall is looked up by the copy's wallName and passed as the reference wall.
        WallModel wall = drawModel.getWallByName(copy.wallName);


        bundle.putSerializable("referWall", wall);//参照墙体
        keyboardDialogFragment.setArguments(bundle);
        keyboardDialogFragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");

        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                // Removal waits until confirm, so a cancel leaves the model untouched. The second
                // argument is true only when there is no room.
                drawModel.removeOpening(openingModel, roomModel == null);
                // The thickness before the edit is kept in oldThick on the copy, for the placement
                // code.
                float oldThick = copy.thick;
                OpeningModel curOpendingModel = applyKeyboardValues(model, copy);
                copy.oldThick = oldThick;

                HashMap<String, Object> result;
                // Room doors are placed through drawDoor with their room. Everything else goes
                // through drawOpening with true, which marks an edit.
                if (roomModel != null) {
                    result = (HashMap<String, Object>) drawModel.drawDoor(drawModel.getWallByName(openingModel.wallName), curOpendingModel, roomModel);
                } else {
                    result = (HashMap<String, Object>) drawModel.drawOpening(drawModel.getWallByName(openingModel.wallName), curOpendingModel, true);
                }

                // Type 1007 is finished by handleOpeningResult, as in a new placement.
                if (openingModel.openingType == 1007) {
                    handleOpeningResult(curOpendingModel, result);
                    return;
                }
                // Flag 2: the returned model is added. Type 1006 ends here, saving only if it
                // changed.
                if ("2".equals(result.get("flag"))) {
                    OpeningModel toOpendingModel = (OpeningModel) result.get("openModel");
                    drawModel.addOpeningModel(toOpendingModel);
                    // Arc windows need no corners or rotation update, so the highlights are
                    // cleared and the method returns.
                    if (openingModel.openingType == 1006) {
                        if (isOpeningChanged(original, toOpendingModel)) {
                            saveState(drawModel);
                        }
                        drawView.setEditOpeningModel(null);
                        drawView.setDeleteOpeningModel(null);
                        drawView.setStartPoint(null);
                        drawView.redraw();
                        return;
                    }


                    // The end corners are set again from points 0 and 1 of the placed opening.
                    toOpendingModel.startCorner = drawModel.getCornerModel(toOpendingModel.points.get(0));
                    toOpendingModel.endCorner = drawModel.getCornerModel(toOpendingModel.points.get(1));
                    // For doors outside a room the center is recomputed.
                    if ((toOpendingModel.openingType == 1003 || toOpendingModel.openingType == 1005)
                            && roomModel == null) {
                        toOpendingModel.x = (toOpendingModel.startCorner.x + toOpendingModel.endCorner.x) / 2;
                        toOpendingModel.y = (toOpendingModel.startCorner.y + toOpendingModel.endCorner.y) / 2;
                        // For non-entrance doors outside any room, points 4 and 5 become type-3
                        // corners again, as in a new placement.
                        if (!toOpendingModel.name.startsWith("00000")) {
                            // hasRoomWithDoor returns the room that holds the door, or null.
                            RoomModel rm = drawModel.hasRoomWithDoor(toOpendingModel);
                            if (null == rm) {//房间外的门洞
                                PointF d = toOpendingModel.points.get(4);
                                PointF u = toOpendingModel.points.get(5);
                                CornerModel d1 = drawModel.getCornerModel(d);
                                CornerModel u1 = drawModel.getCornerModel(u);
                                drawModel.addCorner(d1);
                                drawModel.addCorner(u1);
                                // The type is set after the corners are added; they are the same
                                // objects as in the model list, so the change shows there.
                                d1.type = 3;
                                u1.type = 3;
                            }
                        }

                        WallModel wallOfOpening = drawModel.getWallByName(toOpendingModel.wallName);
                        // For openings whose name starts with 00000, the wall's thickness follows
                        // the opening's thickness.
                        if (toOpendingModel.name.startsWith("00000") && wallOfOpening != null) {
                            wallOfOpening.length = toOpendingModel.thick;
                        }
                    } else if (toOpendingModel.openingType == 1001) {
                        toOpendingModel.x = (toOpendingModel.startCorner.x + toOpendingModel.endCorner.x) / 2;
                        toOpendingModel.y = (toOpendingModel.startCorner.y + toOpendingModel.endCorner.y) / 2;
                    }

                    float angle;
                    if (toOpendingModel.openingType == 1002) {
                        angle = drawModel.getAngleOffFlutterWindowWithOpening(toOpendingModel);
                    } else {
                        angle = drawModel.getAngleWithOpening(toOpendingModel);
                    }
                    toOpendingModel.rotationZ = angle;
                    Logger.e("angle", "" + angle);

                    // A snapshot only when a size, step, name or thickness changed.
                    if (isOpeningChanged(original, toOpendingModel)) {
                        saveState(drawModel);
                    }
                } else if ("1".equals(result.get("flag"))) {
                    Toast.makeText(context, "与其他模型有冲突", Toast.LENGTH_SHORT).show();
                    // For flags 1, 0 and 3 the original opening and its end corners are added
                    // back.
                    drawModel.addOpeningModel(original);
                    drawModel.addCorner(original.startCorner);
                    drawModel.addCorner(original.endCorner);
                } else if ("0".equals(result.get("flag"))) {
                    Toast.makeText(context, "数据输入不正确", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                    drawModel.addCorner(original.startCorner);
                    drawModel.addCorner(original.endCorner);
                } else if ("3".equals(result.get("flag"))) {
                    Toast.makeText(context, original.openingType == 1003 ? "门洞超出房间墙的范围" : "垭口超出房间墙的范围", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                    drawModel.addCorner(original.startCorner);
                    drawModel.addCorner(original.endCorner);
                } else if ("4".equals(result.get("flag"))) {
                    // For flag 4 and unknown flags only the opening is added back, not its
                    // corners.
                    Toast.makeText(context, "弧形窗弧深过大！", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                } else {
                    Toast.makeText(context, "编辑异常!", Toast.LENGTH_SHORT).show();
                    drawModel.addOpeningModel(original);
                }

                // Shared cleanup; the renderer is also cleared.
                drawView.setEditOpeningModel(null);
                drawView.clearRenderer();
                drawView.setDeleteOpeningModel(null);
                drawView.setStartPoint(null);
                drawView.redraw();
                Logger.e("tags", "wallsize:" + drawModel.getWalls().size() + ";cornersize:" + drawModel.getCorners().size() + ";opensize:" + drawModel.getOpenings().size());
            }

            @Override
            public void onCancel() {
                drawView.setStartPoint(null);
                drawView.setDeleteOpeningModel(null);
                drawView.setEditOpeningModel(null);
                drawView.redraw();
            }
        });
        fitOpeningToView(original);
    }

    /**
     * Edits the entrance door while no room exists. It works out whether the door sits where two
     * walls meet at its start or end, then passes that to changeSingleEntranceDoor. On success the
     * edited copy replaces the door, and on failure the door is put back.
     */
    protected void editSingleEntranceDoor(final MotionEvent event, final OpeningModel opening) {
        if (opening == null) {
            return;
        }

        // The copy is edited, and the live opening stays for restore.
        final OpeningModel copy = opening.deepCopy();

        final KeyboardDialogFragment keyboardDialogFragment = new KeyboardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", opening.openingType);
        // The live opening is what goes into the Bundle.
        bundle.putSerializable("open_model", opening);
        bundle.putBoolean("isSingleEntranceDoor", true);
        keyboardDialogFragment.setArguments(bundle);
        keyboardDialogFragment.show(((FragmentActivity) context).getFragmentManager(), "keyboardfragment");

        keyboardDialogFragment.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            @Override
            public void onConfirm(KeyBoardModel model) {
                // -1 means neither end joins two walls. 4 means the start does and 5 means the end
                // does; the values match the opening's point indexes 4 and 5.
                int onCornerWallsSize = -1;
                List<WallModel> startCornerWalls;
                List<WallModel> endCornerWalls;
                startCornerWalls = drawModel.getWallsByCornerName(opening.startCorner.name);
                endCornerWalls = drawModel.getWallsByCornerName(opening.endCorner.name);

                // The start corner is checked first, so when both ends join two walls 4 wins.
                if (startCornerWalls != null && startCornerWalls.size() == 2) {
                    onCornerWallsSize = 4;
                } else if (endCornerWalls != null && endCornerWalls.size() == 2) {
                    // With neither end at two walls, a missing list or more than one wall at
                    // either end stops the edit with a failure message.
                    onCornerWallsSize = 5;
                } else if (startCornerWalls == null || endCornerWalls == null ||
                        startCornerWalls.size() > 1 || endCornerWalls.size() > 1) {
                    drawView.setEditOpeningModel(null);
                    drawView.setStartPoint(null);
                    drawView.setTempCloseList(null);
                    drawView.redraw();
                    showToast("入户门修改失败");
                    return;
                }
                // The door is removed before the change so the model does not check it against
                // itself.
                drawModel.removeOpening(opening);
                // The return value is not needed, since the copy is changed in place.
                applyKeyboardValues(model, copy);
                // The copy, the old door and the corner choice are passed; only a true result
                // keeps the copy.
                if (drawModel.changeSingleEntranceDoor(copy, opening, onCornerWallsSize)) {
                    drawModel.addOpeningModel(copy);
                    saveState(drawModel);
                } else {
                    // On failure the untouched door is put back.
                    drawModel.addOpeningModel(opening);
                    showToast("入户门修改失败");
                }

                drawView.setStartPoint(null);
                drawView.setTempCloseList(null);
                drawView.setEditOpeningModel(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setEditOpeningModel(null);
                drawView.setTempCloseList(null);
                drawView.setStartPoint(null);
                drawView.redraw();
            }
        });
        // The view is centered on the tap rather than fitted, since there may be no room to fit.
        centerViewAtTouch(event);
    }

    /**
     * Compares size, offset, step, thickness and name. original's openingName must not be null.
     */
    private boolean isOpeningChanged(OpeningModel original,
                                     OpeningModel toOpendingModel) {
        return original.width != toOpendingModel.width
                || original.height != toOpendingModel.height
                || original.stretchLength != toOpendingModel.stretchLength
                || original.offGroundHeight != toOpendingModel.offGroundHeight
                || original.step != toOpendingModel.step
                || !original.openingName.equals(toOpendingModel.openingName)
                || original.thick != toOpendingModel.thick;
    }

    /**
     * Lets the user pick a room function. The name is made unique among rooms with the same base
     * name, then saved.
     */
    private void editRoomFunction(final RoomModel room) {
        RoomFragment roomFragment = new RoomFragment();
        roomFragment.show(((FragmentActivity) context).getFragmentManager(), "roomFragment");
        roomFragment.setRoomListener(new RoomFragment.RoomListener() {
            @Override
            public void onRoomSelected(String func) {
                // uniqueFuncName may also renumber other rooms, and the snapshot covers those
                // changes.
                String afterFunc = uniqueFuncName(room.name, func);
                room.funcName = afterFunc;
                saveState(drawModel);//保存
                drawView.redraw();
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    /**
     * Numbers room function names so none repeat. Other rooms whose name is funcName plus digits
     * are renumbered 1..n in list order, and the selected room gets n+1. With no such rooms the
     * plain name is returned.
     */
    private String uniqueFuncName(String name_selected, String funcName) { // 房间命名重复校验
        String temp_name = funcName;
        // 判断是否重名，重名则修改名称
        if (drawModel == null || drawModel.getRooms().size() <= 0) {
            return temp_name;
        }

        // idx counts the same matches as the list, so idx + 1 equals n + 1.
        int idx = 0;
        List<RoomModel> roomListOfSameFuncName = new ArrayList<>();
        for (RoomModel r : drawModel.getRooms()) {
            // Digits are removed from the name and the rest is trimmed, so Room1 and Room 12 both
            // count as Room.
            String roomFuncName = Pattern.compile("[0123456789]").matcher(r.funcName).replaceAll("").trim();  // 如：卧室1去掉数字后变为卧室
            // The room being renamed is left out by its name, so it does not count itself.
            if (roomFuncName.equals(funcName) && !r.name.equals(name_selected)) {
                idx++;
                roomListOfSameFuncName.add(r);
            }
        }
        // Example: other rooms Room1 and Room3 become Room1 and Room2, and the selected room gets
        // Room3.
        for (int i = 0; i < roomListOfSameFuncName.size(); i++) {
            RoomModel room = roomListOfSameFuncName.get(i);
            room.funcName = funcName + (i + 1);
        }
        // No match: the name stays without a number.
        if (roomListOfSameFuncName.size() > 0) {
            temp_name = funcName + (idx + 1);
        }
        return temp_name;
    }

    /**
     * Opening preview during a drag in edit mode. The model gives an opening at the touch for
     * drawType at the current scale, a flag and the host wall. The release handler uses the flag
     * to decide on the dialog.
     */
    private void touchOpeningPre(MotionEvent event) {
        PointF touchPoint = toModelPoint(event);
        EventBus.post(5);
        // scale is passed so the model can size its tolerance for the current zoom.
        HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawOpeningPre(touchPoint, drawType, scale);
        OpeningModel toOpendingModel = (OpeningModel) result.get("openModel");
        String flag = (String) result.get("flag");
        // An empty flag gives -1, so the release handler drops the preview.
        editState = TextUtils.isEmpty(flag) ? -1 : Integer.parseInt(flag);
        // No opening means there is no wall to place on, and the user is asked to close a room
        // first.
        if (toOpendingModel == null) {
            showToast("请闭合房间后再添加模型");
            return;
        }
        // The host wall is kept for the dialog and applyKeyboardValues.
        selectedWall = (WallModel) result.get("wall");
        // Only openings with points are shown, plus type 1007, which has no points here.
        if (toOpendingModel.points != null) {
            drawView.setTempOpendingMode(toOpendingModel);
            drawView.redraw();
        } else if (toOpendingModel.openingType == 1007) {
            drawView.setTempOpendingMode(toOpendingModel);
            drawView.redraw();
        }
    }

    /**
     * Quick-room preview during a drag. The model places or moves the room at the touch, starting
     * from the existing preview.
     */
    private void touchRoomPre(MotionEvent event) {
        EventBus.post(5);
        PointF touchPoint = toModelPoint(event);
        RoomModel room = drawView.getTempQuickRoom();
        // The existing preview is passed so repeated scroll events move the same room.
        HashMap<String, Object> result = drawModel.drawRoomPre(touchPoint, room);
        if (result != null) {
            String flag = (String) result.get("flag");
            editState = Integer.parseInt(flag);

            // With at most one corner the room can always be placed, so the dialog opens on
            // release.
            if (drawModel.getCorners().size() <= 1) {
                editState = 1;
            }
            RoomModel roomModel = (RoomModel) result.get("model");
            if (roomModel != null) {
                drawView.setTempQuickRoom(roomModel);
                drawView.setQuickRoomFlag(false);
                // postInvalidate instead of redraw, which also works from a non-UI thread.
                drawView.postInvalidate();
            }
        }
    }

    /**
     * Arc-wall preview during a drag. The model gives an arc wall built on the wall near the touch
     * and a placement flag.
     */
    private void touchArcWallPre(MotionEvent event) {
        PointF touchPoint = toModelPoint(event);
        EventBus.post(5);
        HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawArcWallPre(touchPoint, drawType);
        WallModel arcWall = (WallModel) result.get("arcWall");
        // Without an arc wall the flag is not read, and editState keeps its earlier value.
        if (arcWall == null) {
            return;
        }
        // The chosen straight wall is kept for the dialog and the commit.
        editState = Integer.parseInt((String) result.get("flag"));
        selectedWall = (WallModel) result.get("wall");


        // Only a wall marked as an arc wall is shown.
        if (arcWall.isArcwall == 1) {
            drawView.setTempArcWall(arcWall);
            drawView.redraw();
        }
    }

    /**
     * Box preview during a drag, for the box-like draw types.
     */
    private void touchBoxPre(MotionEvent event) {
        PointF touchPoint = toModelPoint(event);
        EventBus.post(5);
        HashMap<String, Object> result = (HashMap<String, Object>) drawModel.drawBoxPre(touchPoint, drawType);

        // A null result leaves editState unchanged.
        if (result != null) {
            editState = Integer.parseInt((String) result.get("flag"));
            selectedWall = (WallModel) result.get("wall");

            BoxModel curBoxModel = (BoxModel) result.get("boxModel");

            // editState and selectedWall are set before this null check, so a null box still
            // updates them.
            if (curBoxModel == null) {
                return;
            }

            // A box without points is not shown.
            if (curBoxModel.points != null) {
                drawView.setTempBoxMode(curBoxModel);
                drawView.redraw();
            }
        }
    }

    /**
     * Asks before deleting a box; the message names it through getTypeFromBoxType.
     */
    private void confirmDeleteBox(final BoxModel box) {
        drawView.clearTempLists();
        FragmentActivity activity = (FragmentActivity) context;
        final FragmentManager fm = activity.getFragmentManager();
        final MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        // The box's own type name is used in the message.
        bundle.putString("message", "确定要删除" + box.getTypeFromBoxType() + "吗?");
        dialog.setArguments(bundle);
        dialog.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                // The box is removed before the snapshot.
                drawModel.removeBox(box);
                saveState(drawModel);
                drawView.setDeleteBoxModel(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setDeleteBoxModel(null);
                drawView.redraw();
            }
        });
        dialog.show(fm, "deleteFragment");
    }

    /**
     * Asks before deleting an opening. On confirm it is removed, the model saved and the start
     * corner cleared.
     */
    private void confirmDeleteOpening(final OpeningModel openningModel) {
        drawView.clearTempLists();
        FragmentActivity activity = (FragmentActivity) context;
        final FragmentManager fm = activity.getFragmentManager();
        final MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", "确定要删除" + openningModel.getTypeFromOpeningType() + "吗?");
        dialog.setArguments(bundle);
        dialog.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                drawModel.removeOpening(openningModel);
                saveState(drawModel);
                drawView.setDeleteOpeningModel(null);
                drawView.setStartPoint(null);
                drawView.redraw();
            }

            @Override
            public void onCancel() {
                drawView.setDeleteOpeningModel(null);
                drawView.redraw();
            }
        });
        dialog.show(fm, "deleteFragment");
    }
    public float zoom;

    /**
     * Asks before deleting a wall. Plain walls go through removeWall, which also removes what
     * hangs on them. Arc walls go through the model's deleteArcWall, and failure only shows a
     * message.
     */
    private void showDeleteWallDialog(final WallModel wall) {
        drawView.clearTempLists();
        FragmentActivity activity = (FragmentActivity) context;
        FragmentManager fm = activity.getFragmentManager();
        final MessageDialogFragment.DialogListener dialogListener = new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                // isArcwall is 1 for arc walls; any other value is a plain wall.
                if (wall.isArcwall != 1) { // 普通墙
                    // removeWall also moves the start corner. It is cleared right after anyway.
                    removeWall(wall);
                    saveState(drawModel);
                    showCloseCornerPoints();
                    drawView.setDeleteWall(null);
                    drawView.setStartPoint(null);
                    // With no walls left the view is reset.
                    if (drawModel.getWalls().size() == 0) {
                        drawView.reset();
                    }
                    drawView.redraw();
                } else {
                    // The snapshot is only taken when the arc wall was deleted.
                    boolean ok = drawModel.deleteArcWall(wall);
                    if (ok) {
                        saveState(drawModel);
                    } else {
                        Toast.makeText(context, "弧形墙删除异常", Toast.LENGTH_SHORT).show();
                    }
                    drawView.setDeleteArcWall(null);
                    drawView.redraw();
                }
            }

            @Override
            public void onCancel() {
                drawView.setDeleteWall(null);
                drawView.setDeleteArcWall(null);
                drawView.redraw();
            }
        };
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        Bundle bundle = new Bundle();
        if (wall.isArcwall != 1) {
            bundle.putString("message", "确定要删除该墙吗?");
        } else {
            bundle.putString("message", "确定要删除弧形墙吗?");
        }
        messageDialogFragment.setArguments(bundle);
        messageDialogFragment.setListener(dialogListener);
        messageDialogFragment.show(fm, "deleteFragment");
    }

    /**
     * Removes a wall and everything tied to it: the openings, boxes and beams with its name, its
     * place in rooms and its corners. The start corner then moves to the last remaining corner, or
     * the view resets when none is left.
     */
    private void removeWall(WallModel wallModel) {
        Logger.e("remove", "oldremoveWall" + drawModel.getCorners().size());
        // Openings are matched by wall name.
        ArrayList openingS = drawModel.getOpeningsWithWallName(wallModel.name);
        if (openingS != null && openingS.size() > 0) {
            drawModel.removeOpenings(openingS);

        }
        ArrayList<BoxModel> boxes = drawModel.getBoxsWithWallName(wallModel.name);

        if (boxes != null && boxes.size() > 0) {
            drawModel.removeBoxes(boxes);

        }

        // getBeam's result is used without a null check.
        ArrayList<BoxModel> beams = drawModel.getBeam(wallModel.name);

        if (beams.size() > 0) {
            drawModel.removeBeams(beams);
        }


        // The wall is taken out of every room that holds it before its corners go.
        ArrayList rooms = drawModel.getRoomsWithWall(wallModel);
        if (rooms != null && rooms.size() > 0) {
            drawModel.removeWallFromRooms(rooms, wallModel);

        }
        // Corners are removed through the model before the wall leaves the list.
        drawModel.removeCornerFromWall(wallModel);
        drawModel.getWalls().remove(wallModel);
        // The newest remaining corner becomes the start, so drawing can go on from the chain's
        // end.
        int size = drawModel.getCorners().size();
        if (size > 0) {
            drawView.setStartPoint(drawModel.getCorners().get(size - 1));
        } else {
            drawView.reset();
        }

    }


    /**
     * Rebinds to the application's model before returning it, so callers get the current instance
     * even after undo or redo.
     */
    public DrawModel getDrawModel() {
        drawModel = FWApplication.getInstance().getDrawModel();
        return drawModel;
    }

    //重置画布
    public void resetView() {
        // Resets the transform to identity and scale 1 when there is something drawn. With one
        // corner or fewer, or no corner list, the view's own reset is used.
        if(drawModel==null){
            return;
        }

        if (drawModel.getCorners() == null) {
            return;
        }
        if (drawModel.getCorners().size() <= 1) {
            drawView.reset();
        } else {
            // Identity means model coordinates equal screen pixels again.
            inverseMatrix.reset();
            scale = 1;
            drawView.scaleApplied = false;
            drawView.clearRenderer();
            drawView.redraw();
        }
    }

    /**
     * Clears every edit, delete and temp highlight in the view.
     */
    private void clearEditStates() {
        drawView.setEditWallOfRoom(null);
        drawView.setEditOpeningModel(null);
        drawView.setEditTextModel(null);
        drawView.setEditBoxModel(null);

        drawView.setDeleteArcWall(null);
        drawView.setDeleteWall(null);
        drawView.setDeleteOpeningModel(null);
        drawView.setDeleteBoxModel(null);
        drawView.setDeleteTextModel(null);

        drawView.setTempTextMode(null);
        drawView.setTempQuickRoom(null);
        drawView.setTempArcWall(null);
        drawView.setTempCloseList(null);
        drawView.setTempBoxMode(null);
    }

    /**
     * 撤销
     */
    private void undo() {
        // The oldest entry is kept as the base, so at least one state is always left to restore.
        if (undoList.size() > 1) {
            // The top entry moves to the redo list. remove(Object) uses equals, and with deep
            // copies the top entry is normally the one removed.
            DrawModel model = undoList.get(undoList.size() - 1);
            redoHistory.add(model);
            undoList.remove(model);

            // The working model becomes a deep copy of the new top, so later edits do not change
            // the stored snapshot. Example: [A, B, C] gives redo [C] and the model becomes a copy
            // of B.
            drawModel = undoList.get(undoList.size() - 1).deepCopy();

            // The start corner, previews and highlights are cleared, since they can point at
            // objects from the replaced model.
            drawView.setStartPoint(null);
            drawView.clearTempLists();
            FWApplication.getInstance().setDrawModel(drawModel);
            drawView.setDrawModel(drawModel);
            drawView.clearRenderer();
            clearEditStates();
            // The closing hints are computed against the restored model.
            showCloseCornerPoints();
            drawView.redraw();
        }
    }

    /**
     * 重做
     */
    private void redo() {
        // Moves the last undone state back onto the undo list and works on a deep copy of it.
        if (redoHistory.size() > 0) {

            // The snapshot itself goes back onto the undo list, and the working model is a copy.
            DrawModel model = redoHistory.get(redoHistory.size() - 1);
            undoList.add(model);
            redoHistory.remove(model);

            // The view gets the copy before the empty check, so reset sees the current model.
            drawModel = model.deepCopy();
            drawView.setStartPoint(null);
            drawView.clearTempLists();
            drawView.setDrawModel(drawModel);

            // A restored model without walls also resets the view.
            if (drawModel.getWalls().size() == 0) {
                drawView.reset();
            }
            drawView.clearRenderer();
            FWApplication.getInstance().setDrawModel(drawModel);
            clearEditStates();
            showCloseCornerPoints();
            drawView.redraw();
        }
    }


    /**
     * 清除所有数据
     */
    private void clearAll() {
        // Empties the model, both history lists, the saved strings and the house's stored
        // quotation data, then records the empty model as the first undo state.
        if (drawModel == null) {
            return;
        }
        // The model object is emptied in place, so the view and the application keep the same
        // reference.
        drawModel.removeAll();
        undoList.clear();
        redoHistory.clear();

        drawView.clearTempLists();
        drawView.setDeleteBoxModel(null);
        drawView.setStartPoint(null);
        drawView.setAsymPLine(null);
        // The view's zoom ratio is reset.
        drawView.zoomRatio=0.0f;


        // No data remains, and saveHistory will store false.
        hasData = false;
        ((SketchActivity) context).setDataChanged(true);
        // The JSON is built on the main thread before the background write, so it shows the
        // emptied model.
        final String sketchJson = drawModel.modelToJson(false).toString();
        // Storage writes run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getHouseNo is called from the worker thread.
                String houseNo = ((SketchActivity) context).getHouseNo();
                if (!TextUtils.isEmpty(houseNo)) {
                    BaseDao dao = new BaseDao<>();
                    ContentValues values = new ContentValues();
                    values.put("quotation_data", "");
                    // Clears the quotation_data column of the HouseLayout row whose no equals the
                    // house number.
                    dao.updateByEq(HouseLayout.class, values, "no", houseNo);
                }

                // Stores the emptied model and clears both saved history strings.
                PreferenceStore.getInstance().putString("sketch_data", sketchJson);
                PreferenceStore.getInstance().putString("histroy", "");
                PreferenceStore.getInstance().putString("stack", "");
            }
        }).start();
        // Rebinds the application and the view to the emptied model and resets canvas limits.
        FWApplication.getInstance().setDrawModel(drawModel);
        drawView.setDrawModel(drawModel);
        drawView.reset();
        AppConfig.resetCanvasLimits();
        // The snapshot after clearing becomes the base that undo cannot go below.
        saveState(drawModel);
    }

    /**
     * 重置撤销/重做列表
     */
    public void resetHistory(DrawModel model) {
        // Replaces the history with one deep copy of the model, the new base for undo, and drops
        // all redo states.
        DrawModel model1 = model.deepCopy();
        undoList.clear();
        undoList.add(model1);

        redoHistory.clear();
    }

    /**
     * 保存状态
     */
    private void saveState(DrawModel model) {
        // Commits an edit: the application model is updated, a deep copy goes on the undo list,
        // redo is cleared, the copy is stored in the background, and the activity is marked as
        // changed.
        FWApplication.getInstance().setDrawModel(model);
        // A deep copy keeps later edits to the working model out of the history.
        DrawModel model1 = model.deepCopy();
        undoList.add(model1);
        // A new edit drops every undone state, so redo cannot bring back a branch that was
        // replaced.
        redoHistory.clear();
        // The copy is what gets stored, so the JSON shows the state at save time.
        saveModelAsync(model1);
        ((SketchActivity) context).setDataChanged(true);
    }

    /**
     * Same as saveState but the activity's changed flag is not set. loadModel(true) uses it for
     * the initial state.
     */
    private void recordHistory(DrawModel model) {
        FWApplication.getInstance().setDrawModel(model);
        DrawModel model1 = model.deepCopy();
        undoList.add(model1);
        redoHistory.clear();
        saveModelAsync(model1);
    }

    /**
     * Writes the model's JSON to the sketch_data key on a new thread. A null model writes nothing.
     */
    public void saveModelAsync(final DrawModel model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    PreferenceStore.getInstance().putString("sketch_data", model.modelToJson(false).toString());
                }
            }
        }).start();
    }

    /**
     * Stores both history lists and hasData synchronously, under the keys that loadHistory reads.
     */
    public void saveHistory() {
        try {

            // The same Gson setup is used as in loadHistory, so the lists read back the same way.
            Gson gson = IdGenerator.newGson();
            String history = gson.toJson(undoList);
            String stack = gson.toJson(redoHistory);
            PreferenceStore.getInstance().putString("histroy", history);
            PreferenceStore.getInstance().putString("stack", stack);
            // Any serialization or storage failure is ignored and leaves earlier saved values in
            // place.
            PreferenceStore.getInstance().putBoolean("hasDataFlag", hasData);
        } catch (Exception ignore) {
        }
    }

    /**
     * Public so a caller can register again. The same events are listed in registerListeners2.
     */
    public void registerListeners() {
        EventBus.register(2, this);
        EventBus.register(4, this);
        EventBus.register(1, this);
        EventBus.register(3, this);
        EventBus.register(6, this);
        EventBus.register(22, this);
        EventBus.register(22, this);
        EventBus.register(23, this);
        EventBus.register(24, this);
        EventBus.register(25, this);
        EventBus.register(50, this);
        EventBus.register(52, this);
        EventBus.register(54, this);
    }

    /**
     * Short toast on this listener's context.
     */
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does the model work for the gestures onTouch forwards. Scrolls drive previews, wall drags
     * and panning. Taps select, close and start drawing. Long presses delete and double taps edit.
     * All hit tests use model coordinates from toModelPoint.
     */
    class SketchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // After a pinch, the one-finger scroll that follows is ignored until the next
            // ACTION_DOWN.
            if (multiTouch && (e1.getPointerCount() == 1 || e2.getPointerCount() == 1)) {
                return true;
            }

            // Any multi-finger scroll is left to the pinch code in onTouch.
            if (e1.getPointerCount() >= 2 || e2.getPointerCount() >= 2) {
                return true;
            }

            // Both ends of the scroll are mapped to model space. endPoint is where the finger is
            // now, and startPoint is where it went down.
            PointF endPoint = toModelPoint(e2);
            PointF startPoint = toModelPoint(e1);

            if (drawView.getStartPoint() != null) {
                mapPoint(inverseMatrix,
                        new PointF(drawView.getStartPoint().x, drawView.getStartPoint().y));
            }

            // Edit mode: each scroll event asks the model for a fresh preview of the chosen item
            // at the finger. The release then opens its dialog.
            if (activeIndex == 4) {
                drawView.clearTempLists();
                // The draw type decides the preview: box-like types, 3001 text, 3002 arc wall,
                // 4001 quick room, and every other code is an opening.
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
                // Wall drawing: mode 6 is set in onDown on the start corner, and alignEndPoint
                // switches to mode 1.
                alignEndPoint(e2, endPoint);
            } else if (activeIndex != MODE_ZOOM) {

                // A drag that starts on the highlighted text moves it. Mode 5 then keeps moving it
                // on the scroll events that follow.
                if (drawView.getEditTextModel() != null) {
                    // Already moving: the text follows the finger and panning is skipped.
                    if (activeIndex == 5) {
                        drawModel.changeTextModelPosition(endPoint, drawView.getEditTextModel());
                        drawView.redraw();
                        return true;
                    }
                    // Only the highlighted text can be dragged, matched by name.
                    TextModel selectedTextModel = drawModel.getSelectedTextModelByPoint(startPoint);
                    if (selectedTextModel != null && selectedTextModel.name.equals(drawView.getEditTextModel().name)) {
                        activeIndex = 5;
                        drawModel.changeTextModelPosition(endPoint, selectedTextModel);
                        drawView.redraw();
                        return true;
                    }
                }
                // Any other scroll pans. onTouch applies the translation on the next move.
                activeIndex = 2;
            }
            return true;
        }

        /**
         * Updates the wall preview as the finger moves from the start corner. It tries to snap to
         * a close point, aligns the end with existing walls, shows the guide line, and in diagonal
         * mode also updates the diagonal wall.
         */
        private void alignEndPoint(MotionEvent e2, PointF endPoint) {
            // Switching to mode 1 keeps the drag alive through a second finger and makes the
            // release open the keyboard.
            activeIndex = 1;
            drawView.clearTempLists();

            // The longer of the x and y distances from the start corner is used as the drag
            // length.
            float len = Math.max(Math.abs(drawView.getStartPoint().x - endPoint.x),
                    Math.abs(drawView.getStartPoint().y - endPoint.y));

            float scale = SketchTouchListener.this.scale;
            float rate = 1;
            // At higher zoom the limit shrinks: above 2.5 the rate is 2, above 2 it is 1.5, and
            // otherwise 1.
            if (scale > 2.5f) {
                rate = 2;
            } else if (scale > 2) {
                rate = 1.5f;
            }
            // Only in plain line mode, and only for a drag shorter than 300/rate units. At scale 3
            // that is 150.
            boolean isTrySkipWallSize = actionCount == 0 && len < CLOSE_RECT_LIMIT * 60 / rate;
            // getClosePonit returns a snapped end point, or null when nothing is near.
            PointF tmpVPoint = drawModel.getClosePonit(drawView.getStartPoint(), endPoint, isTrySkipWallSize);
            if (tmpVPoint != null) {
                // A snapped point is then aligned with a nearby wall when there is one, and the
                // guide line is shown along that wall.
                WallModel tmpWall = drawModel.getAlignWall(drawView.getStartPoint().convertToPoint(), tmpVPoint);
                if (tmpWall != null) {
                    int type = drawModel.getWallLineType(tmpWall);
                    // getAlignPoint corrects the snapped point. A null result keeps the snapped
                    // point and leaves the guide as it was.
                    PointF point = drawModel.getAlignPoint(tmpVPoint, tmpWall);
                    if (point != null) {
                        Logger.e("DrawModel", "tmpVPoint : " + point.toString());
                        // getAsynptoresOfAlignLine returns four floats for the guide line, or null
                        // to hide it.
                        float[] asynptores = drawModel.getAsynptoresOfAlignLine(point, type);
                        if (asynptores != null) {
                            Logger.e("DrawModel", "asynptores : " + asynptores[0] + "," + asynptores[1] + ","
                                    + asynptores[2] + "," + asynptores[3] + " , wall : " + tmpWall.toString());
                            drawView.setAsymPLine(asynptores);
                        } else {
                            drawView.setAsymPLine(null);
                        }
                        // The aligned point replaces the snapped one.
                        tmpVPoint = point;
                    }
                } else {
                    drawView.setAsymPLine(null);
                }

                // Plain mode uses the snapped point as both close and end point. Diagonal mode
                // keeps the raw finger position, since the keyboard will solve the end.
                if (actionCount == 0) {
                    drawView.setClosePoint(tmpVPoint);
                    drawView.setEndPoint(new PointF(tmpVPoint.x, tmpVPoint.y));
                } else {
                    drawView.setEndPoint(endPoint);
                }
            } else {
                // No snap: the raw end is still aligned with a nearby wall, and the close point is
                // cleared.
                WallModel tmpWall = drawModel.getAlignWall(drawView.getStartPoint().convertToPoint(), endPoint);
                if (tmpWall != null) {
                    int type = drawModel.getWallLineType(tmpWall);
                    PointF tmp1 = drawModel.getAlignPoint(endPoint, tmpWall);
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
                // The end preview follows the finger, with no close point, so the release uses the
                // raw or aligned end.
                drawView.setEndPoint(endPoint);
                drawView.setClosePoint(null);

            }
            drawView.setIsTouched(true);
            // Diagonal mode also draws the reference-to-finger preview.
            if (actionCount == 1) {
                updateDiagonalWall(e2);
            }
            drawView.redraw();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // A press within 14 model units of the start corner starts a wall drag.
            PointF point = toModelPoint(e);
            // A null start corner skips the test, so without a start point every drag pans or
            // previews.
            if (drawView.getStartPoint() != null && drawModel.isTouchInStartPoint(drawView.getStartPoint().convertToPoint(), point, 14)) {
                activeIndex = MODE_START_POINT_DRAG;
                EventBus.post(56);
                pendingWall = null;
            }
            return true;
        }

        /**
         * Runs only once a double tap is ruled out. Checks run in a fixed order and the first that
         * applies consumes the tap: post-placement tap, closing rect, measure rect, corner,
         * opening, wall, text, and otherwise event 5.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Event 48 is posted for every confirmed tap, before anything else.
            EventBus.post(48);
            PointF point = toModelPoint(e);
            // The tap right after an edit-mode release only posts 8, as set up in onTouch.
            if (editIndex == 4) {
                EventBus.post(8);
                editIndex = -1;
                return true;
            }

            // Closing rects are in screen space, so raw view coordinates are passed.
            if (isCloseRectClicked(new PointF(e.getX(), e.getY()))) {
                clearEditSelection();
                return true;

            }

            // Measure rects are also checked in screen coordinates.
            if (snapClosePoint(new PointF(e.getX(), e.getY()), e)) {
                clearEditSelection();
                return true;
            }

            if (drawModel == null)
                return true;
            // isTouchInPoint gives the corner under the tap, or null.
            CornerModel cornerModel = drawModel.isTouchInPoint(point);
            if (cornerModel != null) {
                // Corners of type 2 or 0 swallow the tap without doing anything.
                if (cornerModel.type == 2 || cornerModel.type == 0) {
                    return true;
                }
                // A corner that canRemoveCorner allows becomes the start for drawing and gets
                // fresh closing hints.
                if (canRemoveCorner(cornerModel)) {
                    drawView.setStartPoint(cornerModel);
                    showCloseCornerPoints();
                    drawView.redraw();
                    return true;
                }
                // Other corners only clear the selection and fall through to the opening and wall
                // checks.
                clearEditSelection();
            }

            // Openings within 28 units of the tap, in the model coordinates of point.
            ArrayList<OpeningModel> modelList = drawModel.getSelectedOpeningsBydistance(point, 28, drawModel.getOpenings());
            if (modelList != null && modelList.size() > 0) {
                OpeningModel openingModel = null;
                // Only types 1003, 1001, 1002, 1006 and 1005 can be picked this way, and the first
                // one found wins.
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
                // With no accepted type the call gets null and clears the selection.
                selectOpening(e, openingModel);
                return true;
            }

            // Type-1 walls, the doorway walls, are skipped; only ordinary walls and arc walls can
            // be picked.
            WallModel wall = drawModel.getSelectedWallBydistance(point, 28, drawModel.getWalls(), true);
            if (wall != null && wall.type != 1) {
                selectWall(e, wall);
                return true;
            }
            // Nothing structural was hit, so a text under the tap is highlighted, or any text
            // highlight is cleared.
            clearEditSelection();
            // Text is matched by point, without a distance limit.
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
            // An empty tap posts event 5 after clearing selections.
            EventBus.post(5);
            return true;
        }

        /**
         * Delete flow. In edit mode it only shows a hint. Otherwise it tries, in order: door,
         * boxes, other openings, text, a deletable room, and a wall. It shows a confirm dialog for
         * the first one hit, and rooms and locked items get a refusal message.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            final PointF point = toModelPoint(e);
            // Edit mode uses drags to place items, so a long press there only shows the hint.
            if (activeIndex == 4) {
                showToast("直接拖动模型,不用长按");
                return;
            }


            // getSelectedDoorBydistance gives a door or passage near the press.
            OpeningModel openingModel = drawModel.getSelectedDoorBydistance(point, 28, drawModel.getOpenings());
            if (openingModel != null) { // 如果点中了门洞或者开窗
                String openName = "";
                if (openingModel.openingType == 1003) {
                    openName = "门洞";
                } else {
                    openName = "垭口";
                }

                // A door whose name starts with 00000 gets a different label in the message.
                if (openingModel.name.startsWith("00000")) {
                    openName = "入户门";
                }

                String showText = String.format("%s不可以删除", openName);
                // Doors that belong to a room cannot be deleted.
                RoomModel roomModel = drawModel.hasRoomWithDoor(openingModel);
                if (roomModel != null) {
                    Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
                    return;
                }
                // With an own wall, that wall's corners are checked; without one, the door's
                // points 4 and 5. Two or more opening walls at either corner block the delete.
                WallModel selectWall = drawModel.getWallByName(openingModel.ownWallName);    //得到此门是在哪个墙上
                // The check is the same as in isOpeningLocked, but with the delete message.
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

                // Passed every check: highlighted and asked about.
                drawView.setDeleteOpeningModel(openingModel);
                drawView.redraw();
                confirmDeleteOpening(openingModel);
                return;
            }
            // Boxes under the press; filterModels keeps only BoxModel entries.
            final ArrayList<BoxModel> nowModules = drawModel.getSelectedBoxsByPoint(point);
            ArrayList<BoxModel> modelList = filterModels(nowModules, 1);
            // Several boxes: the user chooses one in a list. Exactly one goes straight to the
            // confirmation.
            if (modelList != null && modelList.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(modelList);
                // context must be an FragmentActivity; any other Context throws
                // ClassCastException here.
                chooseFragment.show(((FragmentActivity) context).getFragmentManager(), "ChooseModelDialog");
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
                // The box is taken from the list returned by the model.
                BoxModel nowModel = nowModules.get(0);
                if (nowModel != null) {
                    drawView.setDeleteBoxModel(nowModel);
                    drawView.redraw();
                    confirmDeleteBox(nowModel);
                    return;
                }

            }

            // Openings within 28 units; filterModels keeps only OpeningModel entries.
            final ArrayList<OpeningModel> nowOpenings = drawModel.getSelectedOpeningsBydistance(point, 28, drawModel.getOpenings());
            ArrayList<OpeningModel> nowWallOpenings = filterModels(nowOpenings, 0);
            if (nowWallOpenings != null && nowWallOpenings.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(nowWallOpenings);
                chooseFragment.show(((FragmentActivity) context).getFragmentManager(), "ChooseModelDialog");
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
                // A single opening whose name starts with 00000 is not offered for deletion and
                // the search goes on.
                if (openingDo != null && !openingDo.name.startsWith("00000")) {
                    drawView.setDeleteOpeningModel(openingDo);
                    drawView.redraw();
                    confirmDeleteOpening(openingDo);
                    return;
                }
            }
            // Next the text under the press is offered for deletion.
            TextModel textModel = drawModel.getSelectedTextModelByPoint(point);
            if (textModel != null) {
                drawView.setDeleteTextModel(textModel);
                drawView.redraw();
                confirmDeleteText(textModel);
                return;
            }
            // A room containing the point is offered only when isDelateableRoom allows it. Either
            // way the press ends here.
            HashMap<String, Object> roomData = drawModel.isInRoomWithPoint(point, drawModel.getRooms());
            if ("1".equals(roomData.get("type"))) {
                RoomModel room = (RoomModel) roomData.get("room");
                // The room check comes before the wall check, so a press inside a room never
                // reaches its walls.
                if (drawModel.isDelateableRoom(room)) {
                    confirmDeleteRoom(room);

                } else {
                    Toast.makeText(context, "当前房间不可以删除", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // Walls within 28 units; arc walls are always offered.
            WallModel selectedWall = drawModel.getSelectedWallBydistance(point, 28, drawModel.getWalls(), true);
            if (selectedWall != null) {

                // Arc walls skip the room and corner checks.
                if (selectedWall.isArcwall == 1) {       // 如果是弧形墙
                    drawView.setDeleteArcWall(selectedWall);
                    drawView.redraw();
                    showDeleteWallDialog(selectedWall);
                    return;
                }


                // A wall that belongs to a room cannot be deleted.
                if (drawModel.isRoomWall(selectedWall)) {
                    Toast.makeText(context, "当前墙不可以删除", Toast.LENGTH_SHORT).show();
                } else {
                    // A wall whose end corner has more than one wall and whose start corner has
                    // any wall is inside a chain, so it is refused.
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

        /**
         * Fling keeps the default handling and returns its result.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * Edit flow. The first thing hit opens its editor, in order: door or window, boxes, other
         * openings, text, a room's name label, and a wall. A highlight copy is shown while the
         * dialog is open.
         */
        @Override
        public boolean onDoubleTap(final MotionEvent e) {

            if (drawModel == null) {
                return true;
            }

            // Model-space tap point for all hit tests below.
            PointF point = toModelPoint(e);
            // A door or window near the tap.
            OpeningModel opening = drawModel.getSelectedDoorBydistance(point, 28, drawModel.getOpenings());  //门窗
            if (opening != null) {
                // A door that is not the entrance, inside a room, is edited relative to that room.
                // Outside a room, a locked door stops the double tap.
                if ((opening.openingType == 1003 ||
                        opening.openingType == 1005)
                        && !opening.name.startsWith("00000")) {   //房内门

                    // hasRoomWithDoor gives the room that holds the door.
                    RoomModel roomModel = drawModel.hasRoomWithDoor(opening);
                    if (roomModel != null) {
                        // A deep copy is shown as the highlight, so the drawing stays as it was
                        // while the dialog edits another copy.
                        final OpeningModel nowEditOpening = opening.deepCopy();
                        drawView.setEditOpeningModel(nowEditOpening);
                        drawView.redraw();
                        editDoorOpening(e, opening, roomModel);
                        return true;
                    } else {
                        // A locked door shows its message and the double tap ends.
                        if (isOpeningLocked(opening)) {
                            return true;
                        }
                    }
                }
                // The entrance door with no rooms yet uses its own editor; everything else uses
                // editOpening.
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
            // Boxes under the tap; with several the user picks one first.
            final ArrayList<BoxModel> modelList = drawModel.getSelectedBoxsByPoint(point);
            ArrayList<BoxModel> nowModules = filterModels(modelList, 1);
            // Several boxes open a chooser, and one box goes straight to editBox.
            if (nowModules != null && nowModules.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(nowModules);
                chooseFragment.show(((FragmentActivity) context).getFragmentManager(), "ChooseModelDialog");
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
                // The box is taken from the unfiltered list returned by the model.
                BoxModel nowModel = modelList.get(0);
                if (nowModel != null) {
                    BoxModel nowEditModule = nowModel.deepCopy();
                    drawView.setEditBoxModel(nowEditModule);
                    drawView.redraw();
                    editBox(e, nowModel);
                    return true;
                }
            }


            // Openings within 28 units: several open a chooser and one opens its editor.
            final ArrayList<OpeningModel> nowOpenings = drawModel.getSelectedOpeningsBydistance(point, 28, drawModel.getOpenings());
            ArrayList<OpeningModel> nowWallOpenings = filterModels(nowOpenings, 0);
            if (nowWallOpenings != null && nowWallOpenings.size() >= 2) {
                final ChooseModelDialog chooseFragment = ChooseModelDialog.newInstance(nowWallOpenings);
                chooseFragment.show(((FragmentActivity) context).getFragmentManager(), "ChooseModelDialog");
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

            // The text is highlighted with a copy and edited in place.
            TextModel textModel = drawModel.getSelectedTextModelByPoint(point);
            if (textModel != null) {
                TextModel editModel = textModel.deepCopy();
                drawView.setEditTextModel(editModel);
                drawView.redraw();
                showEditTextDialog(textModel);
                return true;
            }

            // A double tap on a room's name label opens the room function picker for the first
            // room it hits.
            for (int i = 0; i < drawModel.getRooms().size(); i++) {
                RoomModel roomModel = drawModel.getRooms().get(i);
                if (drawModel.isPointInRoomFunNameRect(point, roomModel)) {
                    editRoomFunction(roomModel);
                    return true;
                }
            }

            // Type-1 walls are not editable; other walls open the editor, with their room when
            // isWallCanEdit gives one.
            final WallModel selectedWall = drawModel.getSelectedWallBydistance(point, 28, drawModel.getWalls(), true);
            if (selectedWall != null && selectedWall.type != 1) {
                WallModel deleteWall = selectedWall.deepCopy();
                drawView.setDeleteWall(deleteWall);
                // A room from isWallCanEdit makes the wall's length editable and highlights the
                // room.
                RoomModel roomModel = drawModel.isWallCanEdit(selectedWall);
                if (roomModel != null) {
                    drawView.setEditWallOfRoom(roomModel);
                }
                drawView.redraw();
                editWall(selectedWall, roomModel);
                return true;
            }
            // Nothing hit: the default handling runs.
            return super.onDoubleTap(e);
        }
    }
}
