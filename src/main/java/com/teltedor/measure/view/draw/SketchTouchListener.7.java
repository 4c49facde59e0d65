package com.teltedor.measure.view.draw;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.util.json.GsonFactory;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * 绘图界面的触摸监听
 * <p>
 * 处理手势操作，保存状态
 */
public class SketchTouchListener implements View.OnTouchListener, EventBus.OnEventListener {

    private static final String TAG = "SketchTouchListener";

    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 3;

    private Context context;
    private DrawViewNew drawView;

    // active indices
    public int activeIndex = -1;

    /**
     *  撤销/重做
     */
    private ArrayList<DrawModel> undoList = new ArrayList<>();// 撤销列表
    private ArrayList<DrawModel> redoHistory = new ArrayList<>();// 重做列表

    // matrix for handling pan/zoom
    public Matrix matrix = new Matrix();
    private DrawModel drawModel;
    private int actionCount = 0;

    public Matrix inverseMatrix = new Matrix();

    public float scale = 1, savedZoom = 0;
    public float zoom;
    public PointF touchPoint; // current touch coordinates

    private boolean hasData;

    private void showDeleteWallDialog(final WallModel wall) {
        drawView.clearTempLists();
        android.support.v4.app.n activity = (android.support.v4.app.n) context;
        FragmentManager fm = activity.getFragmentManager();
        final MessageDialogFragment.DialogListener dialogListener = new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                // Straight walls are removed here. Arc walls go through deleteArcWall, and the
                // state is saved only if that call reports success.
                if (wall.isArcwall != 1) { // 普通墙
                    removeWall(wall);
                    saveState(drawModel);
                    showCloseCornerPoints();
                    drawView.setDeleteWall(null);
                    drawView.setStartPoint(null);
                    if (drawModel.getWalls().size() == 0) {
                        drawView.reset();
                    }
                    drawView.redraw();
                } else {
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

    private void removeWall(WallModel wallModel) {
        Logger.e("remove", "oldremoveWall" + drawModel.getCorners().size());
        // Openings, boxes and beams are matched by the wall's name and removed before the wall
        // itself.
        ArrayList openingS = drawModel.getOpeningsWithWallName(wallModel.name);
        if (openingS != null && openingS.size() > 0) {
            drawModel.removeOpenings(openingS);

        }
        ArrayList<BoxModel> boxes = drawModel.getBoxsWithWallName(wallModel.name);

        if (boxes != null && boxes.size() > 0) {
            drawModel.removeBoxes(boxes);

        }

        ArrayList<BoxModel> beams = drawModel.getBeam(wallModel.name);

        if (beams.size() > 0) {
            drawModel.removeBeams(beams);
        }


        // Rooms that reference the wall drop it before its corners and the wall entry are removed.
        ArrayList rooms = drawModel.getRoomsWithWall(wallModel);
        if (rooms != null && rooms.size() > 0) {
            drawModel.removeWallFromRooms(rooms, wallModel);

        }
        drawModel.removeCornerFromWall(wallModel);
        drawModel.getWalls().remove(wallModel);
        // Drawing continues from the last remaining corner. With no corners left, the view is
        // reset.
        int size = drawModel.getCorners().size();
        if (size > 0) {
            drawView.setStartPoint(drawModel.getCorners().get(size - 1));
        } else {
            drawView.reset();
        }

    }


    public DrawModel getDrawModel() {
        // This refreshes the local reference from the application-wide model, which undo, redo and
        // saves also replace.
        drawModel = FWApplication.getInstance().getDrawModel();
        return drawModel;
    }

    //重置画布
    public void resetView() {
        if(drawModel==null){
            return;
        }

        if (drawModel.getCorners() == null) {
            return;
        }
        // With zero or one corner there is nothing to fit, so the view is fully reset. Otherwise
        // only the scale and inverse matrix are reset and the drawing is re-rendered.
        if (drawModel.getCorners().size() <= 1) {
            drawView.reset();
        } else {
            inverseMatrix.reset();
            scale = 1;
            drawView.scaleApplied = false;
            drawView.clearRenderer();
            drawView.redraw();
        }
    }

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
        // The first entry is the baseline snapshot and is never popped, so undo stops once only
        // that entry remains.
        if (undoList.size() > 1) {
            // The newest snapshot moves to the redo list, and the state before it becomes current.
            DrawModel model = undoList.get(undoList.size() - 1);
            redoHistory.add(model);
            undoList.remove(model);

            // Work on a deep copy so that later edits do not change the snapshot stored in the
            // undo list.
            drawModel = undoList.get(undoList.size() - 1).deepCopy();

            drawView.setStartPoint(null);
            drawView.clearTempLists();
            FWApplication.getInstance().setDrawModel(drawModel);
            drawView.setDrawModel(drawModel);
            drawView.clearRenderer();
            clearEditStates();
            showCloseCornerPoints();
            drawView.redraw();
        }
    }

    /**
     * 重做
     */
    private void redo() {
        if (redoHistory.size() > 0) {

            DrawModel model = redoHistory.get(redoHistory.size() - 1);
            // The snapshot goes back onto the undo list as is, and editing continues on a copy of
            // it.
            undoList.add(model);
            redoHistory.remove(model);

            drawModel = model.deepCopy();
            drawView.setStartPoint(null);
            drawView.clearTempLists();
            drawView.setDrawModel(drawModel);

            // A redone state with no walls also needs the view's drawing state reset.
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
        if (drawModel == null) {
            return;
        }
        // Both history lists are emptied here, and the saveState at the end pushes the empty model
        // as the only undo entry, so undo cannot restore the cleared drawing.
        drawModel.removeAll();
        undoList.clear();
        redoHistory.clear();

        drawView.clearTempLists();
        drawView.setDeleteBoxModel(null);
        drawView.setStartPoint(null);
        drawView.setAsymPLine(null);
        drawView.zoomRatio=0.0f;


        hasData = false;
        ((SketchActivity) context).setDataChanged(true);
        // On a background thread, the stored quotation data for this house is blanked and the
        // persisted sketch and history keys are overwritten. The house row is skipped when there
        // is no house number.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String houseNo = ((SketchActivity) context).getHouseNo();
                if (!TextUtils.isEmpty(houseNo)) {
                    BaseDao dao = new BaseDao<>();
                    ContentValues values = new ContentValues();
                    values.put("quotation_data", "");
                    dao.updateByEq(HouseLayout.class, values, "no", houseNo);
                }

                PreferenceStore.getInstance().put("sketch_data", drawModel.modelToJson(false).toString());
                PreferenceStore.getInstance().put("histroy", "");
                PreferenceStore.getInstance().put("stack", "");
            }
        }).start();
        FWApplication.getInstance().setDrawModel(drawModel);
        drawView.setDrawModel(drawModel);
        drawView.reset();
        AppConfig.resetDynamicLimits();
        saveState(drawModel);
    }

    /**
     * 重置撤销/重做列表
     */
    public void resetHistory(DrawModel model) {
        // The undo list starts with one snapshot of the given model, and that snapshot becomes the
        // undo floor.
        DrawModel model1 = model.deepCopy();
        undoList.clear();
        undoList.add(model1);

        redoHistory.clear();
    }

    /**
     * 保存状态
     */
    private void saveState(DrawModel model) {
        FWApplication.getInstance().setDrawModel(model);
        // Store a deep copy, so later changes to the live model do not alter this undo entry.
        DrawModel model1 = model.deepCopy();
        undoList.add(model1);
        // Any new edit drops the redo branch, because those states no longer follow from the
        // current one.
        redoHistory.clear();
        saveModelAsync(drawModel);
        ((SketchActivity) context).setDataChanged(true);
    }

    /**
     * Same as saveState, but the activity is not marked as having changed data.
     */
    private void recordHistory(DrawModel model) {
        FWApplication.getInstance().setDrawModel(model);
        DrawModel model1 = model.deepCopy();
        undoList.add(model1);
        redoHistory.clear();
        saveModelAsync(drawModel);
    }

    public void saveModelAsync(final DrawModel model) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    PreferenceStore.getInstance().put("sketch_data", model.modelToJson(false).toString());
                }
            }
        }).start();
    }

    public void saveHistory() {
        try {

            // Serialization or storage failures are ignored, so the persisted history may be
            // missing or stale.
            Gson gson = GsonFactory.create();
            String history = gson.toJson(undoList);
            String stack = gson.toJson(redoHistory);
            // These keys are spelled "histroy" and "stack" here and in clearAll, and the two must
            // stay identical.
            PreferenceStore.getInstance().put("histroy", history);
            PreferenceStore.getInstance().put("stack", stack);
            PreferenceStore.getInstance().put("hasDataFlag", hasData);
        } catch (Exception ignore) {
        }
    }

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

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
