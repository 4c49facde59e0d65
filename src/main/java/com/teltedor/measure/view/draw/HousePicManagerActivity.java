/*
 * Keeps the photo list of one house in a two-column grid, backed by the HousePicModel rows that
 * match its house number. Adding a photo copies the picked image into the app's storage and saves
 * a new row. The title-bar button switches between selecting photos and deleting them. While the
 * screen exists it listens for event 45; on that event it reloads every row and hands the photo
 * named by the event to PicService. The listener is removed in onDestroy.
 */
package com.teltedor.measure.view.draw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.model.HousePicModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.service.pic.PicService;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.FileUtils;
import com.teltedor.measure.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 现场记录：房屋的照片列表。添加照片，点击照片进入 HousePicEditActivity 标注，
 * 标注保存后（事件 45）刷新该照片并上传
 */
public class HousePicManagerActivity extends BaseActivity implements View.OnClickListener, EventBus.EventListener {

    private static final String TAG = "HousePicManagerActivity";
    /**
     * Request code that routes the image picker's result back to addPic.
     */
    private static final int REQUEST_PICK_PIC = 17;

    private String houseNo;
    private HousePicAdapter picAdapter;
    private TextView selectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_pic_manager);
        houseNo = getIntent().getStringExtra("houseNo");

        selectButton = (TextView) findViewById(R.id.tv_right);
        selectButton.setOnClickListener(this);
        findViewById(R.id.ll_add_pic).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_house_pic);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        picAdapter = new HousePicAdapter(recyclerView);
        recyclerView.setAdapter(picAdapter);
        picAdapter.setData(loadPics());

        // Registered only after the adapter is set, since onEvent writes straight into picAdapter.
        EventBus.register(45, this);
    }

    private ArrayList<HousePicModel> loadPics() {
        // The DAO result is cast to ArrayList, so this relies on queryByEq returning that type.
        return (ArrayList<HousePicModel>) new BaseDao<HousePicModel>().queryByEq(HousePicModel.class, "houseNo", houseNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_pic:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PIC);
                break;
            case R.id.tv_right:
                toggleSelectMode();
                break;
        }
    }

    /**
     * 第一次点击进入选择模式，再次点击删除已选照片并退出选择模式
     */
    private void toggleSelectMode() {
        // The button's own label serves as the mode flag: the select label means normal mode, and
        // any other label means selection mode.
        if ("选择".equals(selectButton.getText().toString())) {
            selectButton.setText("删除");
            picAdapter.setSelectMode(HousePicAdapter.MODE_SELECT);
            return;
        }
        if (picAdapter.hasSelection()) {
            // Rows are deleted by their no column before the adapter drops the same items, which
            // keeps the database and the grid in step.
            new BaseDao<HousePicModel>().batchDeleteIn(picAdapter.getSelectedIds(), "no", HousePicModel.class);
            picAdapter.removeSelected();
        }
        // Selection is cleared and normal mode restored even when nothing was chosen.
        picAdapter.clearSelection();
        picAdapter.setSelectMode(HousePicAdapter.MODE_NORMAL);
        selectButton.setText("选择");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, and results without a content URI, are ignored.
        if (requestCode == REQUEST_PICK_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            addPic(data.getData());
        }
    }

    /**
     * 将选中的图片复制到应用目录，作为该房屋的新照片
     */
    private void addPic(Uri uri) {
        HousePicModel model = new HousePicModel();
        // The random id names both the row and the copied file, so each pick gets its own file
        // even when the same image is picked twice.
        model.no = IdGenerator.randomUuid();
        File file = new File(FileUtils.getStorageDir(this), "pics/" + model.no + ".jpg");
        // Creates the pics folder on first use; the result is not checked, so a missing folder
        // shows up as an IOException below.
        file.getParentFile().mkdirs();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out;
            // If the output file cannot be opened, the input stream is closed here before the
            // exception reaches the outer handler.
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            try {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Both streams are closed whether the copy succeeds or fails.
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // On any read or write error no row is saved and the grid is unchanged; a partly
            // written file may stay on disk.
            Logger.e(TAG, "addPic: " + e);
            showToast("图片读取失败");
            return;
        }
        model.houseNo = houseNo;
        model.picName = "未命名";
        model.localUrl = file.getPath();
        // The time is stored as whole seconds since the epoch, in string form.
        model.modifyTime = String.valueOf(System.currentTimeMillis() / 1000);
        model.isModify = 1;
        new BaseDao<HousePicModel>().save(model);
        picAdapter.addItem(model);
    }

    @Override
    public void onEvent(int eventId, EventBus.Event event) {
        // Other events and null events are ignored; the cast assumes that event 45 carries a
        // MessageEvent.
        if (eventId == 45 && event != null) {
            // the list is read again here: HousePicAdapter.updateItem queries by its blanked column
            String picNo = ((EventBus.MessageEvent) event).picNo;
            ArrayList<HousePicModel> models = loadPics();
            picAdapter.setData(models);
            // Each loaded row is compared by no, so only the photo named in the event goes to
            // PicService.
            for (HousePicModel model : models) {
                if (model.no.equals(picNo)) {
                    new PicService().update(model);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super, so the bus stops calling into this activity once it is destroyed.
        EventBus.unregister(45, this);
        super.onDestroy();
    }
}
