/*
 * Loads the house row whose number comes from the intent extra "no" and gives its sketch data and
 * flatData layout to FLDrawView. It also builds one button per furniture type; each button adds
 * that furniture at the view center. Toolbar buttons forward rotate, mirror, delete, undo and redo
 * to the view. Saving writes the layout held by the view's FlEditHistory into flatData and clears
 * the draft. Leaving with unsaved changes first asks whether to save. When loading fails,
 * getDrawModel stays null, so adding furniture and saving do nothing and leaving finishes at once.
 */
package com.teltedor.measure.view.flat;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.FLDrawModel;
import com.teltedor.measure.model.FurnitureModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.widget.MessageDialogFragment;

import java.util.List;

/**
 * 平面布局：在户型图上摆放家具，保存到户型的 flatData
 */
public class FLDisplayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 可添加的家具(FurnitureModel 中的类型)
     */
    private static final int[] FURNITURE_TYPES = {
            10001, 10002, 10003, 10004, 10005, 10006, 10007, 10008, 10009, 10010,
            10011, 10012, 10013, 10014, 10015, 10016, 10017, 10018, 10019, 10020,
            10101, 10102, 10103, 10104, 10105, 10106, 10107, 10108, 10109, 10110,
            10111, 10112, 10113, 10114, 10115, 10116, 10117, 10301,
            10201, 10202, 10203, 10204, 10205, 10206};

    /**
     * Key of the HouseLayout row; when it is empty the house is not loaded.
     */
    private String houseNo;
    private FLDrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fl_display);
        houseNo = getIntent().getStringExtra("no");
        drawView = (FLDrawView) findViewById(R.id.fl_draw_view);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_fl_save).setOnClickListener(this);
        findViewById(R.id.tv_fl_rotate).setOnClickListener(this);
        findViewById(R.id.tv_fl_mirror).setOnClickListener(this);
        findViewById(R.id.tv_fl_delete).setOnClickListener(this);
        findViewById(R.id.tv_fl_undo).setOnClickListener(this);
        findViewById(R.id.tv_fl_redo).setOnClickListener(this);
        initFurnitureList();
        loadHouse();
    }

    private void initFurnitureList() {
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_fl_furniture);
        // 12 dp converted to pixels, for example density 2.0 gives 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // Buttons appear in the same order as FURNITURE_TYPES.
        for (final int type : FURNITURE_TYPES) {
            TextView item = new TextView(this);
            item.setText(FurnitureModel.getModelName(type));
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before a house is loaded, taps on the furniture list do nothing.
                    if (drawView.getDrawModel() != null) {
                        drawView.addFurniture(type);
                    }
                }
            });
            container.addView(item);
        }
    }

    private void loadHouse() {
        if (TextUtils.isEmpty(houseNo)) {
            showToast("户型编号丢失,请退出重进");
            return;
        }
        // Only the first matching row is used.
        List<HouseLayout> records = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", houseNo);
        // With no row or no sketch data, setModels is never called, so the view ignores touches
        // and save() returns at once.
        if (records.size() == 0 || TextUtils.isEmpty(records.get(0).getData())) {
            showToast("当前户型不存在");
            return;
        }
        HouseLayout record = records.get(0);
        // The sketch data builds the house outline; flatData is parsed together with the house
        // number into the furniture layout.
        drawView.setModels(new DrawModel(record.getData()), FLDrawModel.parseFromJson(houseNo, record.getFlatData()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exit();
                break;
            case R.id.tv_fl_save:
                save();
                break;
            case R.id.tv_fl_rotate:
                // Each tap turns the selected furniture by 90 degrees, so four taps bring it back
                // to where it started.
                drawView.rotateSelected(90);
                break;
            case R.id.tv_fl_mirror:
                drawView.mirrorSelected();
                break;
            case R.id.tv_fl_delete:
                drawView.removeSelected();
                break;
            case R.id.tv_fl_undo:
                drawView.undo();
                break;
            case R.id.tv_fl_redo:
                drawView.redo();
                break;
        }
    }

    /**
     * 写入户型的 flatData，并清除编辑草稿
     */
    private void save() {
        if (drawView.getDrawModel() == null) {
            return;
        }
        // The layout to store is taken from the edit history rather than from the view itself.
        FLDrawModel model = drawView.getLifeManager().saveDrawModel();
        // The modify time is stored in seconds, not milliseconds.
        model.setModifyTime(System.currentTimeMillis() / 1000);
        ContentValues values = new ContentValues();
        values.put("flatData", model.toJson());
        // Only the flatData column of rows with this number is changed; the sketch data stays as
        // it was.
        new BaseDao<HouseLayout>().updateByEq(HouseLayout.class, values, "no", houseNo);
        // Once the layout is stored, the draft kept by the history is no longer needed.
        FlEditHistory.clearDraft();
        showToast("保存成功");
    }

    /**
     * 有未保存的修改时先询问是否保存
     */
    private void exit() {
        // Leaves at once when nothing was loaded or the history reports no changes.
        if (drawView.getDrawModel() == null || !drawView.getLifeManager().isChanged()) {
            finish();
            return;
        }
        MessageDialogFragment dialog = MessageDialogFragment.newInstanceWithButtons("是否保存当前布局?", "提示", "保存", "不保存");
        dialog.show(getFragmentManager(), "saveFlatFragment");
        dialog.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                save();
                finish();
            }

            @Override
            public void onCancel() {
                // Choosing not to save throws away the draft and leaves without writing flatData.
                FlEditHistory.clearDraft();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same unsaved-changes check as the back icon.
        exit();
    }
}
