package com.teltedor.measure.view.design;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.view.quotation.BaseActivity;

/**
 * Host of the design service pages for one house ("no"). design_state says where to start: with
 * an order (DESING_STATE_ORDER, design_value its number) on the order page, else on the demand
 * form, with the saved demand (DESING_STATE_DEMAND, design_value its number) or a new one.
 * Pictures picked for the demand (request 110) go to the form as event 30.
 */
public class DesignActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        String houseNo = intent.getStringExtra("no");
        int state = intent.getIntExtra(DesignModel.DESING_STATE, DesignModel.DESING_STATE_NULL);
        String value = intent.getStringExtra(DesignModel.DESING_STATE_VALUE);
        if (state == DesignModel.DESING_STATE_ORDER) {
            DesignModel.DesignOrder order = new DesignModel.DesignOrder();
            order.order_no = value;
            loadRootFragment(R.id.design_container, DesignOrderFragment.newInstance(houseNo, order, null));
        } else {
            loadRootFragment(R.id.design_container,
                    DesignServiceFragment.newInstance(houseNo, state == DesignModel.DESING_STATE_DEMAND ? value : null));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 110 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = imagePath(data.getData());
        if (path == null) {
            showToast("图片读取失败");
            return;
        }
        EventBus.ImageEvent event = new EventBus.ImageEvent();
        event.imageUrl = new DesignModel.ImageUrl();
        event.imageUrl.localPath = path;
        EventBus.post(30, event);
    }

    private String imagePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
