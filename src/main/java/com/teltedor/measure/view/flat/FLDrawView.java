/*
 * Draws a house plan with furniture on top and maps between model and screen coordinates through
 * one Matrix. On finger down, a touch picks a mode: resize when a handle of the selected furniture
 * is hit, drag when furniture is hit, otherwise pan. A second finger switches to zoom. During a
 * drag or resize the furniture is changed directly through FurnitureAlgorithm. When the finger
 * lifts, finishEdit compares the result with the saved old values and records a single translate
 * or drag-scale step in FlEditHistory. setModels must be called before editing; until then only
 * the background is drawn and touches are refused.
 */
package com.teltedor.measure.view.flat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltedor.measure.R;
import com.teltedor.measure.geometry.Vector2;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.FLDrawModel;
import com.teltedor.measure.model.FurnitureModel;
import com.teltedor.measure.model.PointF;

/**
 * 平面布局视图：户型(FlatDrawer)之上摆放家具(FurnitureRenderer)。
 * 单指：点中家具即选中并拖动(吸附墙体、对齐其他家具)，拖动选中家具四边的手柄改变尺寸，点空白处平移；
 * 双指：缩放视图。编辑经 FlEditHistory 记录，可撤销、重做。
 */
public class FLDrawView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_PAN = 1;
    private static final int MODE_DRAG = 2;
    private static final int MODE_RESIZE = 3;
    private static final int MODE_ZOOM = 4;

    /**
     * Maps model coordinates to screen; inverseMatrix is scratch space recomputed on every
     * toModelPoint call.
     */
    private final Matrix currentMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();
    private DrawModel drawModel;
    private FlEditHistory lifeManager;
    private FurnitureAlgorithm modelAlgorithm;
    private FlatDrawer flatDrawer;
    private FurnitureRenderer furnitureRenderer;
    private int backgroundColor;
    /**
     * The fit runs only once per setModels, so later size changes do not undo the user's zoom and
     * pan.
     */
    private boolean scaleApplied;

    /**
     * Set by onDown and by the second finger, then read by onMove and finishEdit.
     */
    private int touchMode = MODE_NONE;
    /**
     * Handle index returned by hitTestHandle, or -1 when no handle was hit.
     */
    private int dragEdge = -1;
    /**
     * Previous screen position, used only for pan deltas.
     */
    private float lastX;
    private float lastY;
    /**
     * Model point under the finger at down; drag and resize offsets are measured from it, not from
     * the previous move.
     */
    private float[] downPoint;
    /**
     * Finger distance at the previous zoom step.
     */
    private float lastSpan;

    public FLDrawView(Context context) {
        this(context, null);
    }

    public FLDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lifeManager = new FlEditHistory();
        modelAlgorithm = new FurnitureAlgorithm(this);
        flatDrawer = new FlatDrawer(this);
        furnitureRenderer = new FurnitureRenderer(this);
        backgroundColor = getResources().getColor(R.color.bg_flat_layout);
    }

    /**
     * 显示户型与其家具布局
     */
    public void setModels(DrawModel drawModel, FLDrawModel flDrawModel) {
        this.drawModel = drawModel;
        lifeManager.setDrawModel(flDrawModel);
        // Clearing the flag lets the new house be fitted; when the view has no size yet,
        // onSizeChanged does the fit later.
        scaleApplied = false;
        fitHouseToView();
        invalidate();
    }

    public Matrix getCurrentMatirx() {
        return currentMatrix;
    }

    public DrawModel getDrawModel() {
        return drawModel;
    }

    public FlEditHistory getLifeManager() {
        return lifeManager;
    }

    public FurnitureAlgorithm getModelAlgorithm() {
        return modelAlgorithm;
    }

    /**
     * 当前视图缩放倍数(取整，至少为 1)，家具尺寸文字按它缩小，屏幕上保持同样大小
     */
    public int getCurrentZoom() {
        // Only the X scale is read and truncated, for example 2.7 gives 2 and 0.5 gives 1.
        float[] values = new float[9];
        currentMatrix.getValues(values);
        int zoom = (int) values[Matrix.MSCALE_X];
        return zoom < 1 ? 1 : zoom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitHouseToView();
    }

    /**
     * 缩放、平移视图，使整个户型居中显示(与草图视图的留边相同)
     */
    private void fitHouseToView() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Does nothing once fitted, with no house, or before layout gives the view a size.
        if (scaleApplied || drawModel == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float[] size = drawModel.getHouseSize();
        // Falls back to a scale of 3 when both house dimensions are zero.
        float scale = 3;
        if (size[0] != 0 || size[1] != 0) {
            // Leaves 70 px on the left and right and 175 px on the top and bottom. For a 1080x1920
            // view and an 800x600 house, sx = 940/800 = 1.175 and sy = 1570/600 ≈ 2.62, so the
            // scale is 1.175. When only the height is zero, sy is infinite and sx wins.
            float sx = (viewWidth - 70 * 2) / size[0];
            sx = sx <= 0 ? 1 : sx;
            float sy = (viewHeight - 175 * 2) / size[1];
            sy = sy <= 0 ? 1 : sy;
            scale = sx < sy ? sx : sy;
        }
        PointF center = drawModel.getCenterPoint();
        currentMatrix.reset();
        // The house center is first moved to the view center, then scaled about that same point,
        // so it stays centered; integer halves are used, so a width of 1081 gives 540.
        currentMatrix.postTranslate(viewWidth / 2 - center.x, viewHeight / 2 - center.y);
        currentMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        scaleApplied = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (drawModel == null) {
            return;
        }
        // The house is drawn before the furniture so the furniture appears on top.
        flatDrawer.draw(canvas);
        furnitureRenderer.drawFurnitureList(canvas, lifeManager);
    }

    /**
     * 屏幕坐标转换为户型坐标
     */
    private float[] toModelPoint(float x, float y) {
        float[] point = new float[]{x, y};
        // The inverse is rebuilt each time because pan and zoom keep changing currentMatrix.
        currentMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(point);
        return point;
    }

    /**
     * 在视图中心添加一件家具并选中它
     */
    public FurnitureModel addFurniture(int type) {
        // The new model is placed at the model point under the view center, then moved to wherever
        // adsorb snaps it.
        FurnitureModel model = FurnitureModel.createModleByType(type);
        float[] center = toModelPoint(getWidth() / 2f, getHeight() / 2f);
        model.centerPoint = new PointF(center[0], center[1]);
        center = modelAlgorithm.adsorb(model, center);
        model.centerPoint = new PointF(center[0], center[1]);
        // Adding through the history makes the addition undoable.
        lifeManager.addModel(model);
        select(model);
        invalidate();
        return model;
    }

    public FurnitureModel getSelectedModel() {
        return modelAlgorithm.getSelectedModel();
    }

    private void select(FurnitureModel model) {
        // Clearing first keeps at most one model selected.
        modelAlgorithm.clearSelection();
        if (model != null) {
            model.isEdit = true;
            modelAlgorithm.selectFurniture(model);
        }
    }

    public void rotateSelected(float degrees) {
        FurnitureModel model = getSelectedModel();
        if (model != null) {
            lifeManager.rotateModel(model, degrees);
            invalidate();
        }
    }

    public void mirrorSelected() {
        FurnitureModel model = getSelectedModel();
        if (model != null) {
            lifeManager.mirrorModel(model);
            invalidate();
        }
    }

    public void removeSelected() {
        FurnitureModel model = getSelectedModel();
        if (model != null) {
            // The selection is cleared before removal so the removed model is no longer selected.
            modelAlgorithm.clearSelection();
            lifeManager.removeModel(model);
            invalidate();
        }
    }

    public void undo() {
        if (lifeManager.canUndo()) {
            // The selection is dropped before the history changes the models.
            modelAlgorithm.clearSelection();
            lifeManager.undo();
            invalidate();
        }
    }

    public void redo() {
        if (lifeManager.canRedo()) {
            modelAlgorithm.clearSelection();
            lifeManager.redo();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means no gesture is tracked until a house is loaded.
        if (drawModel == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts zooming; any drag or resize in progress is
                // recorded first.
                if (event.getPointerCount() == 2) {
                    finishEdit();
                    touchMode = MODE_ZOOM;
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishEdit();
                touchMode = MODE_NONE;
                break;
            // Lifting one of two fingers ends the zoom; moves of the remaining finger do nothing
            // until the next down.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = MODE_NONE;
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onDown(float x, float y) {
        lastX = x;
        lastY = y;
        downPoint = toModelPoint(x, y);
        FurnitureModel selected = getSelectedModel();
        // A handle hit counts only when something is selected; the state is backed up before the
        // resize begins.
        dragEdge = modelAlgorithm.hitTestHandle(downPoint);
        if (selected != null && dragEdge != -1) {
            modelAlgorithm.backupState();
            touchMode = MODE_RESIZE;
            return;
        }
        // When the selected model is hit again it stays selected, even if other furniture overlaps
        // it; otherwise the topmost furniture under the finger is looked up.
        FurnitureModel model = modelAlgorithm.hitTestSelected(downPoint) ? selected
                : modelAlgorithm.findFurnitureAt(null, downPoint);
        if (model != null) {
            select(model);
            touchMode = MODE_DRAG;
        } else {
            select(null);
            touchMode = MODE_PAN;
        }
    }

    private void onMove(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (touchMode == MODE_ZOOM && event.getPointerCount() >= 2) {
            float span = span(event);
            // A step is skipped when either span is zero. Otherwise the view scales by the span
            // ratio about the finger midpoint, for example 200 to 220 gives 1.1.
            if (lastSpan > 0 && span > 0) {
                currentMatrix.postScale(span / lastSpan, span / lastSpan,
                        (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            }
            lastSpan = span;
            return;
        }
        float[] point = toModelPoint(x, y);
        FurnitureModel selected = getSelectedModel();
        if (touchMode == MODE_DRAG && selected != null) {
            // Target = old center + (finger - down point); for example, old center (100,50), down
            // (10,10) and finger (30,5) give (120,45), before snapping.
            float[] target = new float[]{selected.oldCenterPoint.x + point[0] - downPoint[0],
                    selected.oldCenterPoint.y + point[1] - downPoint[1]};
            modelAlgorithm.moveTo(modelAlgorithm.adsorb(selected, target));
        } else if (touchMode == MODE_RESIZE && selected != null) {
            // The resize offset is measured in model units from the down point and applied to the
            // grabbed handle.
            modelAlgorithm.dragEdge(new Vector2(point[0] - downPoint[0], point[1] - downPoint[1]), dragEdge);
        } else if (touchMode == MODE_PAN) {
            // Panning moves by screen pixels on top of the current transform.
            currentMatrix.postTranslate(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
    }

    /**
     * 手指抬起：把这次拖动或改变尺寸记入历史
     */
    private void finishEdit() {
        FurnitureModel selected = getSelectedModel();
        // With no selection or no baseline center, nothing is recorded.
        if (selected == null || selected.oldCenterPoint == null) {
            return;
        }
        if (touchMode == MODE_DRAG) {
            // The whole drag is recorded as one translate step; a zero move records nothing.
            float dx = selected.centerPoint.x - selected.oldCenterPoint.x;
            float dy = selected.centerPoint.y - selected.oldCenterPoint.y;
            if (dx != 0 || dy != 0) {
                lifeManager.translateModel(selected, dx, dy);
            }
        } else if (touchMode == MODE_RESIZE && selected.oldScaleLength > 0 && selected.oldScaleWidth > 0) {
            float lengthScale = selected.scaleLength / selected.oldScaleLength;
            float widthScale = selected.scaleWidth / selected.oldScaleWidth;
            if (lengthScale != 1 || widthScale != 1) {
                lifeManager.dragScaleModel(selected, lengthScale, widthScale);
            }
        }
        // The baseline moves to the current center so the next drag starts from here.
        selected.oldCenterPoint = new PointF(selected.centerPoint.x, selected.centerPoint.y);
    }

    private float span(MotionEvent event) {
        // Distance between the first two pointers.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
