/*
 * Records edits to furniture models on a floor plan as history items that can be undone, and saves
 * a draft of the plan after every change. Each editing method pushes an FlHistoryItem onto the
 * undo stack, clears the redo stack, sets the changed flag and calls persistDraft. undo and redo
 * move an item between the two stacks and apply its reverse or forward effect, looking models up
 * by number. Deleted models are parked in removedModels so that add and remove can be reversed.
 * setDrawModel must run before any edit, because persistDraft and saveDrawModel dereference
 * drawModel.
 */
package com.teltedor.measure.view.flat;

import android.os.Process;

import com.teltedor.measure.model.FLDrawModel;
import com.teltedor.measure.model.FurnitureModel;
import com.teltedor.measure.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FlEditHistory {

    /**
     * Preference key for the serialized draft: persistDraft writes the JSON here, loadDraft reads
     * it and clearDraft overwrites it with an empty string.
     */
    private static final String DRAFT_KEY = "TEMPORAY_FLMODEL_DATA";
    /**
     * One thread shared by every instance runs draft writes and clears one at a time, in the order
     * they were submitted, so the last queued write is the one that stays.
     */
    private static final ExecutorService DRAFT_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * clampScale keeps scaleLength and scaleWidth between MIN_SCALE and MAX_SCALE after an undo or
     * redo of a scale.
     */
    public static final float MAX_SCALE = 20.0f;
    public static final float MIN_SCALE = 0.5f;
    public static final float SCALE_STEP = 1.1f;
    public static final int DRAG_MODE = 1;
    public static final int TOUCH_MODE = 2;

    private Stack<FlHistoryItem> undoStack;
    private Stack<FlHistoryItem> redoStack;
    private ArrayList<FurnitureModel> models;
    private ArrayList<FurnitureModel> removedModels; // removed models, kept for undo/redo
    private FLDrawModel drawModel;
    /**
     * Every edit, undo, redo and clearAll sets this flag; only saveDrawModel clears it.
     */
    private boolean changed;

    public FlEditHistory() {
        initLists();
    }

    private void initLists() {
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        models = new ArrayList<>();
        removedModels = new ArrayList<>();
    }


    /**
     * Returns false only for a null number; otherwise it returns acceptModel's result for whatever
     * findModelByNo returned.
     */
    public boolean applyToModelByNo(String modelNo, int i) {
        if (modelNo == null) return false;
        FurnitureModel model = FurnitureModel.findModelByNo(modelNo, models);
        return acceptModel(model, i);
    }

    /**
     * Returns true for any input and changes no state.
     */
    public boolean acceptModel(FurnitureModel model, int i) {
        return true;
    }

    /**
     * Only records the factors and leaves the model's scale unchanged; undo divides the current
     * scale by them and redo multiplies by them. With a length factor of 2, undo turns scaleLength
     * 4 into 2 and redo turns it back into 4.
     */
    public boolean dragScaleModel(FurnitureModel model, float lengthScale, float widthScale) {
        FlHistoryItem history = new FlHistoryItem(FlHistoryItem.Action.DRAG_SCALE, model.no,
                Float.valueOf(lengthScale), Float.valueOf(widthScale));
        undoStack.push(history);
        // A new edit discards redo items, because they were recorded against a state that no
        // longer follows.
        redoStack.clear();
        changed = true;
        persistDraft();
        return true;
    }

    /**
     * Same as dragScaleModel except for the action type; undo and redo treat TOUCH_SCALE and
     * DRAG_SCALE identically.
     */
    public boolean touchScaleModel(FurnitureModel model, float lengthScale, float widthScale) {
        FlHistoryItem history = new FlHistoryItem(FlHistoryItem.Action.TOUCH_SCALE, model.no,
                Float.valueOf(lengthScale), Float.valueOf(widthScale));
        undoStack.push(history);
        redoStack.clear();
        changed = true;
        persistDraft();
        return true;
    }

    public boolean rotateModelByNo(String modelNo, float degrees) {
        if (modelNo == null) return false;
        FurnitureModel model = FurnitureModel.findModelByNo(modelNo, models);
        return rotateModel(model, degrees);
    }

    public boolean rotateModel(FurnitureModel model, float degrees) {
        FlHistoryItem history = new FlHistoryItem(FlHistoryItem.Action.ROTATE, model.no, Float.valueOf(degrees));
        undoStack.push(history);
        redoStack.clear();
        // Java's float % keeps the sign of the dividend, so 350 + 20 gives 10 and -30 stays -30.
        // Undo subtracts without wrapping, so undoing that +20 gives -10, an equivalent angle.
        model.rotate += degrees;
        model.rotate = model.rotate % 360;
        changed = true;
        persistDraft();
        return true;
    }

    /**
     * A mirror toggle is its own inverse, so undo and redo both just toggle it again.
     */
    public boolean mirrorModel(FurnitureModel model) {
        FlHistoryItem history = new FlHistoryItem(FlHistoryItem.Action.MIRROR, model.no);
        undoStack.push(history);
        redoStack.clear();
        model.mirror = !model.mirror;
        changed = true;
        persistDraft();
        return true;
    }

    public boolean addModel(FurnitureModel model) {
        if (model == null) return false;
        models.add(model);
        // The 0 value is stored but never read for ADD or REMOVE items.
        FlHistoryItem history = new FlHistoryItem(FlHistoryItem.Action.ADD, model.no, 0);
        undoStack.push(history);
        redoStack.clear();
        changed = true;
        persistDraft();
        return true;
    }

    public boolean removeModelByNo(String modelNo) {
        if (modelNo == null) return false;
        FurnitureModel model = FurnitureModel.findModelByNo(modelNo, models);
        return removeModel(model);
    }

    /**
     * Moves the model into removedModels so that undo of REMOVE and redo of ADD can find it there
     * by number.
     */
    public boolean removeModel(FurnitureModel model) {
        if (model == null) return false;
        models.remove(model);
        removedModels.add(model);
        FlHistoryItem history = new FlHistoryItem(FlHistoryItem.Action.REMOVE, model.no, 0);
        undoStack.push(history);
        redoStack.clear();
        changed = true;
        persistDraft();
        return true;
    }

    /**
     * Drops all history along with the models, so nothing cleared here can be undone; the
     * persisted draft then holds an empty model list.
     */
    public boolean clearAll() {
        undoStack.clear();
        redoStack.clear();
        models.clear();
        removedModels.clear();
        changed = true;
        persistDraft();
        return true;
    }

    /**
     * Precondition: the undo stack must not be empty, because Stack.pop throws EmptyStackException
     * on an empty stack; check canUndo first. The item moves to the redo stack before its effect
     * is reversed.
     */
    public boolean undo() {
        FlHistoryItem history = undoStack.pop();
        redoStack.push(history);
        // ADD is reversed by moving the model into removedModels, and REMOVE by moving it back
        // into models.
        if (history.getType() == FlHistoryItem.Action.ADD) {
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            models.remove(model);
            removedModels.add(model);
        } else if (history.getType() == FlHistoryItem.Action.REMOVE) {
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), removedModels);
            removedModels.remove(model);
            models.add(model);
        } else if (history.getType() == FlHistoryItem.Action.SCALE) {
            // plain scale records are not reverted
        } else if (history.getType() == FlHistoryItem.Action.ROTATE) {
            // The value was stored as a Float by rotateModel; the cast unboxes it.
            float degrees = (float) history.getValue();
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            model.rotate -= degrees;
        } else if (history.getType() == FlHistoryItem.Action.MIRROR) {
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            model.mirror = !model.mirror;
        } else if (history.getType() == FlHistoryItem.Action.TRANSLATE) {
            // A value that is not a two-element array still moves between the stacks but changes
            // nothing.
            float[] t = (float[]) history.getValue();
            if (t != null && t.length == 2) {
                FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
                model.centerPoint.x -= t[0];
                model.centerPoint.y -= t[1];
            }
        } else if (history.getType() == FlHistoryItem.Action.TOUCH_SCALE) {
            float scaleLength = (float) history.getValue();
            float scaleWidth = (float) history.getSecondValue();
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            // Dividing by the recorded factor reverts the scale; a factor of zero or less is
            // skipped so it never divides by zero or flips the sign.
            if (scaleLength > 0) {
                model.scaleLength /= scaleLength;
            }
            if (scaleWidth > 0) {
                model.scaleWidth /= scaleWidth;
            }
            // Clamping can make undo and redo inexact: scaleLength 0.6 undone by factor 2 becomes
            // 0.3, then 0.5 after clamping, and a redo gives 1.0.
            clampScale(model);
        } else if (history.getType() == FlHistoryItem.Action.DRAG_SCALE) {
            float scaleLength = (float) history.getValue();
            float scaleWidth = (float) history.getSecondValue();
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            if (scaleLength > 0) {
                model.scaleLength /= scaleLength;
            }
            if (scaleWidth > 0) {
                model.scaleWidth /= scaleWidth;
            }
            clampScale(model);
        }
        // Undo always marks the plan changed and persists it, even for SCALE items that change
        // nothing.
        changed = true;
        persistDraft();
        return true;
    }


    /**
     * Mirrors undo with the stacks swapped; the redo stack must not be empty (check canRedo).
     */
    public boolean redo() {
        FlHistoryItem history = redoStack.pop();
        undoStack.push(history);
        if (history.getType() == FlHistoryItem.Action.ADD) {
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), removedModels);
            removedModels.remove(model);
            models.add(model);
        } else if (history.getType() == FlHistoryItem.Action.REMOVE) {
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            models.remove(model);
            removedModels.add(model);
        } else if (history.getType() == FlHistoryItem.Action.SCALE) {
            // plain scale records are not reapplied
        } else if (history.getType() == FlHistoryItem.Action.MIRROR) {
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            model.mirror = !model.mirror;
        } else if (history.getType() == FlHistoryItem.Action.ROTATE) {
            float degrees = (float) history.getValue();
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            // Adds the degrees back without the modulo wrap that rotateModel applies.
            model.rotate += degrees;
        } else if (history.getType() == FlHistoryItem.Action.TRANSLATE) {
            float[] t = (float[]) history.getValue();
            if (t != null && t.length == 2) {
                FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
                model.centerPoint.x += t[0];
                model.centerPoint.y += t[1];
            }
        } else if (history.getType() == FlHistoryItem.Action.TOUCH_SCALE) {
            float scaleLength = (float) history.getValue();
            float scaleWidth = (float) history.getSecondValue();
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            if (scaleLength > 0) {
                model.scaleLength *= scaleLength;
            }
            if (scaleWidth > 0) {
                model.scaleWidth *= scaleWidth;
            }
            clampScale(model);
        } else if (history.getType() == FlHistoryItem.Action.DRAG_SCALE) {
            float scaleLength = (float) history.getValue();
            float scaleWidth = (float) history.getSecondValue();
            FurnitureModel model = FurnitureModel.findModelByNo(history.getModelNo(), models);
            if (scaleLength > 0) {
                model.scaleLength *= scaleLength;
            }
            if (scaleWidth > 0) {
                model.scaleWidth *= scaleWidth;
            }
            clampScale(model);
        }

        changed = true;
        persistDraft();
        return true;
    }


    /**
     * Clamps each axis on its own into [0.5, 20]; for example, 25 becomes 20 and 0.2 becomes 0.5.
     */
    public void clampScale(FurnitureModel model) {
        if (model.scaleWidth < MIN_SCALE) {
            model.scaleWidth = MIN_SCALE;
        }
        if (model.scaleWidth > MAX_SCALE) {
            model.scaleWidth = MAX_SCALE;
        }
        if (model.scaleLength < MIN_SCALE) {
            model.scaleLength = MIN_SCALE;
        }
        if (model.scaleLength > MAX_SCALE) {
            model.scaleLength = MAX_SCALE;
        }
    }

    /**
     * 记录模型的移动
     *
     * @param model 模型
     * @param dx    x方向的移动距离
     * @param dy    y方向的移动距离
     */
    public void translateModel(FurnitureModel model, float dx, float dy) {
        if (model == null) {
            return;
        }
        FlHistoryItem history =
                new FlHistoryItem(FlHistoryItem.Action.TRANSLATE, model.no, new float[]{dx, dy});
        undoStack.push(history);
        redoStack.clear();
        changed = true;
        persistDraft();
    }

    public boolean canUndo() {
        return undoStack != null && undoStack.size() > 0;
    }

    public boolean canRedo() {
        return redoStack != null && redoStack.size() > 0;
    }

    /**
     * Returns the live list, not a copy, so changes a caller makes to it reach the next persisted
     * draft.
     */
    public List<FurnitureModel> getModels() {
        if (models == null) return new ArrayList<>();
        else return models;
    }

    public List<FurnitureModel> getRemovedModels() {
        if (removedModels == null) return new ArrayList<>();
        else return removedModels;
    }

    /**
     * Returns the live stack; pushing to or popping from it changes what undo and redo see.
     */
    public Stack<FlHistoryItem> getUndoStack() {
        if (undoStack == null) return new Stack<>();
        return undoStack;
    }

    public Stack<FlHistoryItem> getRedoStack() {
        if (redoStack == null) return new Stack<>();
        return redoStack;
    }

    public void setDrawModel(FLDrawModel drawModel) {
        this.drawModel = drawModel;
        // Later edits operate on this list; if the draw model has none, a new list is used and
        // handed to drawModel on the next persist or save.
        this.models = drawModel.getModels();
        if (models == null) models = new ArrayList<>();
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * 确认更改，返回最新的平面图模型
     */
    public FLDrawModel saveDrawModel() {
        // Writes the current list back into the draw model before clearing the changed flag.
        this.drawModel.setModels(models);
        this.changed = false;
        return drawModel;
    }

    /**
     * 保存到 sp 中
     */
    private void persistDraft() {
        // Serializes on the calling thread, so only the finished JSON string passes to the
        // executor and later edits cannot alter what is written.
        this.drawModel.setModels(models);
        final String json = drawModel.toJson();
        DRAFT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                PreferenceStore.getInstance().putString(DRAFT_KEY, json);
            }
        });
    }

    /**
     * 获取 sp 中保存的 模型草稿
     *
     * @return 草稿模型
     */
    public static String loadDraft() {
        // Reads directly rather than through the executor, so a queued persist or clear may not be
        // visible yet; after a clear it returns an empty string.
        final String json = PreferenceStore.getInstance().getString(DRAFT_KEY);
        return json;
    }

    /**
     * 清除 sp 中的草稿
     */
    public static void clearDraft() {
        // Runs on the same executor, so it lands after any draft write already queued.
        DRAFT_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                PreferenceStore.getInstance().putString(DRAFT_KEY, "");
            }
        });
    }

}
