/*
 * Draws the measuring lines and text signs of an ImgMeasureModel over the image, plus an edit copy
 * of one line or one sign, a preview line and a magnifier. Points in a newly set model are turned
 * from ratios into view coordinates once the view has a size. The touch attacher drives the edit
 * state through the public setters. Toolbar events received while attached confirm or delete the
 * copy, write it into the model by its no, and always return the attacher to idle.
 */
package com.teltedor.measure.widget.imgview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teltedor.measure.model.ImgMeasureModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.util.EventBus;

/**
 * 带测量标注的图片：在图片上绘制测量线和文字标注，编辑中的线或标注为副本，确认后写回数据模型。
 * 工具栏（MarkToolbarController）与它通过 EventBus 交互：33 开始画线，35 确认线长，37 删除线，
 * 38 开始放置文字，40 确认文字，44 删除文字；选中线时由触控发出 34，选中或放置文字时发出 39。
 */
public class MeasureImageView extends ImageView implements EventBus.EventListener {

    private ImgMeasureModel dataModel;
    /** 数据模型中的点仍是比例值，布局后还原 */
    private boolean ratioPending;
    /**
     * Set to true when a confirm or delete changes the model; only setIsChange clears it.
     */
    private boolean isChange;

    private final ImgDrawHelper drawHelper;
    private final MeasureTouchAttacher touchAttacher;

    /**
     * cropBitmap, focusPoint and the preview endpoints are only drawn by onDraw. The magnifier
     * centres on focusPoint when it is set, else on previewEnd.
     */
    private Bitmap cropBitmap;
    private PointF focusPoint;
    private PointF previewStart;
    private PointF previewEnd;

    /**
     * Edit copies that are not in the model until confirmed. setDragLineModel and each
     * setDragTextModel clear the other copy.
     */
    private ImgMeasureModel.LineModel dragLine;
    private ImgMeasureModel.TextSignModel dragText;

    public MeasureImageView(Context context) {
        this(context, null);
    }

    public MeasureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawHelper = new ImgDrawHelper(context);
        touchAttacher = new MeasureTouchAttacher(this);
    }

    public void setImgMeasureModel(ImgMeasureModel model) {
        this.dataModel = model;
        // The flag is set before restoreRatio. If the view is already laid out, the conversion
        // runs now; otherwise the next onLayout runs it. Either way it runs once per model.
        ratioPending = true;
        restoreRatio();
        invalidate();
    }

    private void restoreRatio() {
        // parseRatioData needs a nonzero size. Clearing the flag keeps later layouts from
        // converting the already-converted points a second time.
        if (ratioPending && dataModel != null && getWidth() > 0 && getHeight() > 0) {
            dataModel.parseRatioData(this);
            ratioPending = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        restoreRatio();
    }

    public ImgMeasureModel getDataModel() {
        return dataModel;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }

    public void setCropBitmap(Bitmap bitmap) {
        this.cropBitmap = bitmap;
    }

    public void setFocusPoint(PointF point) {
        this.focusPoint = point;
    }

    public void setPreviewLine(PointF start, PointF end) {
        this.previewStart = start;
        this.previewEnd = end;
    }

    /**
     * 手指抬起：预览线成为新的测量线，进入拖动状态并打开长度输入
     */
    public void finishCrop() {
        if (previewStart == null || previewEnd == null) {
            return;
        }
        // The new line is not in the model yet; only event 35 puts it there. The attacher moves to
        // line dragging, and 34 carries the line's current content to the length input.
        dragLine = ImgMeasureModel.LineModel.newInstance(previewStart, previewEnd);
        dragLine.isEdit = true;
        previewStart = null;
        previewEnd = null;
        touchAttacher.setMode(MeasureTouchAttacher.MODE_DRAG_LINE);
        EventBus.LengthData data = new EventBus.LengthData();
        data.value = dragLine.lineContent;
        EventBus.post(34, data);
        invalidate();
    }

    public ImgMeasureModel.LineModel getDragLineModel() {
        return dragLine;
    }

    /**
     * Editing a copy keeps the model unchanged until confirmed. onDraw matches the copy to its
     * model entry by no, and putLine later replaces that entry or appends.
     */
    public void setDragLineModel(ImgMeasureModel.LineModel line) {
        dragLine = line.copy();
        dragLine.isEdit = true;
        dragText = null;
    }

    public void clearDragLine() {
        dragLine = null;
    }

    public void setDragEndpoint(int handle, PointF point) {
        if (dragLine == null) {
            return;
        }
        // Handle 1 moves the start and handle 2 the end; any other handle changes nothing but
        // still redraws. New PointF objects are made, so the caller's point is not shared with the
        // line.
        if (handle == 1) {
            dragLine.startPoint = new PointF(point.x, point.y);
        } else if (handle == 2) {
            dragLine.endPoint = new PointF(point.x, point.y);
        }
        invalidate();
    }

    public void moveDragLine(float dx, float dy) {
        if (dragLine == null) {
            return;
        }
        // Both endpoints shift by the same delta: start (10,10) and end (50,10) with dx 5 and dy
        // -2 become (15,8) and (55,8).
        dragLine.startPoint = new PointF(dragLine.startPoint.x + dx, dragLine.startPoint.y + dy);
        dragLine.endPoint = new PointF(dragLine.endPoint.x + dx, dragLine.endPoint.y + dy);
        invalidate();
    }

    public ImgMeasureModel.TextSignModel getDragTextModel() {
        return dragText;
    }

    /**
     * 选中已有的文字标注，打开文字输入
     */
    public void setDragTextModel(ImgMeasureModel.TextSignModel text) {
        dragText = text.copy();
        dragText.isEdit = true;
        dragLine = null;
        postTextInput();
        invalidate();
    }

    /**
     * 在该点放置新的文字标注，打开文字输入
     */
    public void setDragTextModel(PointF point) {
        // A new sign at the touch point, which, like an edited copy, posts 39 with its current
        // text to open the input.
        dragText = ImgMeasureModel.TextSignModel.newInstance(point);
        dragText.isEdit = true;
        dragLine = null;
        postTextInput();
        invalidate();
    }

    private void postTextInput() {
        EventBus.TextData data = new EventBus.TextData();
        data.value = dragText.textContent;
        EventBus.post(39, data);
    }

    public void clearDragText() {
        dragText = null;
    }

    public void moveDragText(float dx, float dy) {
        if (dragText == null) {
            return;
        }
        dragText.centerPoint = new PointF(dragText.centerPoint.x + dx, dragText.centerPoint.y + dy);
        invalidate();
    }

    @Override
    public void onEvent(int code, EventBus.Event event) {
        switch (code) {
            // Starting a new drawing drops any edit copy without touching the model or isChange.
            case 33:
                clearDragLine();
                clearDragText();
                touchAttacher.setMode(MeasureTouchAttacher.MODE_DRAW_LINE);
                break;
            case 38:
                clearDragLine();
                clearDragText();
                touchAttacher.setMode(MeasureTouchAttacher.MODE_DRAW_TEXT);
                break;
            case 35:
                if (dragLine != null && dataModel != null) {
                    dragLine.lineContent = ((EventBus.LengthInput) event).value;
                    dragLine.isEdit = false;
                    putLine(dragLine);
                    isChange = true;
                }
                endEdit();
                break;
            case 40:
                if (dragText != null && dataModel != null) {
                    dragText.textContent = ((EventBus.TextInput) event).value;
                    dragText.isEdit = false;
                    putText(dragText);
                    isChange = true;
                }
                endEdit();
                break;
            case 37:
                // A new line that was never confirmed has no match, so removeLine returns false
                // and isChange is left as it was. endEdit still discards the copy.
                if (dragLine != null && dataModel != null && removeLine(dragLine.no)) {
                    isChange = true;
                }
                endEdit();
                break;
            case EventBus.EVENT_CANCEL_TEXT:
                if (dragText != null && dataModel != null && removeText(dragText.no)) {
                    isChange = true;
                }
                endEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Every confirm or delete path ends here, even when nothing was edited, so the attacher always
     * returns to idle.
     */
    private void endEdit() {
        clearDragLine();
        clearDragText();
        touchAttacher.setMode(MeasureTouchAttacher.MODE_IDLE);
        invalidate();
    }

    /**
     * Replacing in place keeps the list position, so drawing order stays the same; a no with no
     * match is appended.
     */
    private void putLine(ImgMeasureModel.LineModel line) {
        for (int i = 0; i < dataModel.lineArray.size(); i++) {
            if (line.no.equals(dataModel.lineArray.get(i).no)) {
                dataModel.lineArray.set(i, line);
                return;
            }
        }
        dataModel.lineArray.add(line);
    }

    private boolean removeLine(String no) {
        for (int i = 0; i < dataModel.lineArray.size(); i++) {
            if (no.equals(dataModel.lineArray.get(i).no)) {
                dataModel.lineArray.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * The position matters, because onDraw numbers each sign by its index plus 1; replacing in
     * place keeps its number.
     */
    private void putText(ImgMeasureModel.TextSignModel text) {
        for (int i = 0; i < dataModel.textSignArray.size(); i++) {
            if (text.no.equals(dataModel.textSignArray.get(i).no)) {
                dataModel.textSignArray.set(i, text);
                return;
            }
        }
        dataModel.textSignArray.add(text);
    }

    /**
     * Removing a sign renumbers every later sign down by one on the next draw.
     */
    private boolean removeText(String no) {
        for (int i = 0; i < dataModel.textSignArray.size(); i++) {
            if (no.equals(dataModel.textSignArray.get(i).no)) {
                dataModel.textSignArray.remove(i);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataModel != null) {
            for (ImgMeasureModel.LineModel line : dataModel.lineArray) {
                // The line being edited is skipped here and drawn once, highlighted, below. A sign
                // being edited is drawn in place of its model entry instead, so it keeps its
                // number.
                if (dragLine == null || !line.no.equals(dragLine.no)) {
                    drawHelper.drawLineModel(canvas, line, false);
                }
            }
            for (int i = 0; i < dataModel.textSignArray.size(); i++) {
                ImgMeasureModel.TextSignModel text = dataModel.textSignArray.get(i);
                drawHelper.drawTextSign(canvas, dragText != null && text.no.equals(dragText.no) ? dragText : text, i + 1);
            }
        }
        if (dragLine != null) {
            drawHelper.drawLineModel(canvas, dragLine, true);
        }
        // A sign not in the model is drawn with the next number: with 3 signs in the model it
        // shows 4. Without a model it shows 0.
        if (dragText != null && (dataModel == null || !containsText(dragText.no))) {
            drawHelper.drawTextSign(canvas, dragText, dataModel == null ? 0 : dataModel.textSignArray.size() + 1);
        }
        if (previewStart != null && previewEnd != null) {
            drawHelper.drawMeasureLineSimple(canvas, previewStart, previewEnd, true);
        }
        // The magnifier is drawn last, so it sits over the lines and signs.
        if (cropBitmap != null) {
            PointF current = focusPoint != null ? focusPoint : previewEnd;
            if (current != null) {
                drawHelper.drawPreview(canvas, cropBitmap, current, getLeft(), getTop(), getRight(), getBottom());
            }
        }
    }

    private boolean containsText(String no) {
        for (ImgMeasureModel.TextSignModel text : dataModel.textSignArray) {
            if (no.equals(text.no)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events are registered only while attached, so a detached view receives no toolbar
        // events. The same codes are unregistered on detach, before super.
        EventBus.register(33, this);
        EventBus.register(35, this);
        EventBus.register(37, this);
        EventBus.register(38, this);
        EventBus.register(40, this);
        EventBus.register(EventBus.EVENT_CANCEL_TEXT, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.unregister(33, this);
        EventBus.unregister(35, this);
        EventBus.unregister(37, this);
        EventBus.unregister(38, this);
        EventBus.unregister(40, this);
        EventBus.unregister(EventBus.EVENT_CANCEL_TEXT, this);
        super.onDetachedFromWindow();
    }
}
