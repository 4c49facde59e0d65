/*
 * Shows one stored house picture full-screen so the user can mark it up, rename it and link a
 * Bluetooth measuring device. onCreate reads the picture number from the intent, restyles the
 * header, builds the mark toolbar and then starts PicLoadTask on a new thread. That task,
 * PicLoadUiRunnable and PicLoadTarget reach back into the package-private fields picNo, picModel,
 * imageView and titleView to fill the screen. Bluetooth link state arrives through EventBus events
 * 15 and 14, which are registered in initBluetooth and unregistered in onDestroy. When the view
 * reports a change, onDestroy writes a captured image (only if marks exist) and the mark JSON back
 * to the database.
 */
package com.teltedor.measure.view.draw;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model.HousePicModel;
import com.teltedor.measure.model.ImgMeasureModel;
import com.teltedor.measure.service.pic.PicService;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.view.bluetooth.BluetoothActivity;
import com.teltedor.measure.widget.imgview.MeasureImageView;

/**
 * 图片编辑Activity
 */
public class HousePicEditActivity extends BaseActivity implements
        View.OnClickListener, EventBus.EventListener {

    @Override
    protected boolean isBlockingEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private ImageView backButton;
    private TextView editButton;
    private LinearLayout lengthMarkLayout, textMarkLayout;
    /**
     * Package-private so the loading helpers can attach the measure model once the bitmap is
     * shown.
     */
    MeasureImageView imageView;
    TextView titleView;
    /**
     * Number of the picture to edit, read from the launching intent's "no" extra and handed back
     * unchanged in the result.
     */
    String picNo;
    /**
     * Row for picNo, written by PicLoadTask on its worker thread; it stays null if the query finds
     * no row, and both rename and save read it.
     */
    HousePicModel picModel;
    private MarkToolbarController toolPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_house_pic_edit);
        picNo = getIntent().getExtras().getString("no");
        initViews();
    }

    private void initViews() {

        //  统一修改样式
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setColorFilter(0xffffffff);

        // The header is the back button's parent and must sit in a RelativeLayout for the cast
        // below to hold.
        final View layoutHead = (View) backButton.getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutHead.getLayoutParams();
        // The translucent status bar lets content draw under it, so the header is pushed down by
        // the full bar height, e.g. a 48 px bar gives a 48 px top margin.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        params.setMargins(0, getResources().getDimensionPixelSize(resId), 0, 0);

        layoutHead.setLayoutParams(params);
        View headDivider = layoutHead.findViewById(R.id.bottom_line);
        headDivider.setVisibility(View.GONE);
        layoutHead.setBackgroundColor(0xff000000);


        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setTextColor(0xffffffff);

        editButton = (TextView) findViewById(R.id.tv_right);
        editButton.setText("编辑");
        editButton.setTextColor(getResources().getColor(R.color.area_light_green));
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);

        lengthMarkLayout = (LinearLayout) findViewById(R.id.ll_mark_length);
        textMarkLayout = (LinearLayout) findViewById(R.id.ll_mark_text);
        bluetoothIcon = (ImageView) findViewById(R.id.iv_bluetooth);
        bluetoothIcon.setOnClickListener(this);

        // The controller owns both mark toolbars and their edit panels; its listeners are only
        // hooked up once the window is attached.
        toolPanel = new MarkToolbarController(
                lengthMarkLayout, textMarkLayout,
                (LinearLayout) findViewById(R.id.ll_pic_text_edit),
                (LinearLayout) findViewById(R.id.ll_pic_line_edit));
        toolPanel.setPreviewView(bluetoothIcon);

        imageView = (MeasureImageView) findViewById(R.id.img_edit);
        // Loading returns through runOnUiThread, so picModel is not yet set when initViews
        // returns.
        loadPicData();
        initBluetooth();

        // This field is assigned after initBluetooth has installed its click listener; that
        // listener reads it only when tapped, by which time it is set.
        bluetoothDevice = new UserManager(getApplicationContext());
        // Only a VIP account whose Bluetooth flag is 1 is asked for BLE permission here; a flag of
        // 0 blocks Bluetooth for VIPs, as the click handler and onResume also check.
        if (bluetoothDevice.isVipType() && bluetoothDevice.getBluetoothEnable() == 1) {
            requestBlePermission();
        }
    }

    private BleController bluetoothManager;
    private ImageView bluetoothIcon;
    private UserManager bluetoothDevice;

    private void initBluetooth() {
        bluetoothManager = BleController.getInstance(FWApplication.getInstance());
        bluetoothManager.setScanEnabled(true);

        // The icon starts from the current link state and is then kept in step by the events
        // registered below.
        if (bluetoothManager.isConnected()) {
            bluetoothIcon.setImageResource(R.drawable.icon_bluetooth_linked);
        } else {
            bluetoothIcon.setImageResource(R.drawable.icon_bluetooth_unlink);
        }

        bluetoothIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A VIP account with the flag at 0 gets a toast; any other account starts the
                // controller's connect flow.
                if (bluetoothDevice.isVipType() && bluetoothDevice.getBluetoothEnable() == 0) {
                    showToast("蓝牙功能不可用");
                } else {
                    bluetoothManager.onResume(HousePicEditActivity.this);
                }
            }
        });

        // 15: connected, 14: disconnected
        EventBus.register(15, this);
        EventBus.register(14, this);
    }

    private void loadPicData() {
        // The database query runs on a plain new thread; results come back to the UI thread
        // through PicLoadUiRunnable.
        new Thread(new PicLoadTask(this)).start();
    }

    /**
     * Second load attempt, called by PicLoadTarget with the remote URL after the first load fails;
     * it decodes at 480 x 800 and hides the spinner on success or failure, so no further retry
     * follows.
     */
    void loadImage(final ImgMeasureModel dataModel, String url) {
        Glide.with(HousePicEditActivity.this).load(url)
                .override(480, 800)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        hideLoading();
                        // The model is attached only after the bitmap is in place, so the marks
                        // are laid over the loaded picture.
                        imageView.setImgMeasureModel(dataModel);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        hideLoading();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.tv_right:
                showEditNameDialog();
                break;
            case R.id.iv_bluetooth:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_acjl_ly");
                startActivity(new Intent(this, BluetoothActivity.class));
                break;
        }
    }

    private void showEditNameDialog() {
        PicNameDialogFragment dialogFragment = new PicNameDialogFragment();
        Bundle args = new Bundle();
        String picName = titleView.getText().toString();
        // The placeholder title "未命名" is passed as an empty string so the dialog opens blank
        // rather than prefilled with it.
        args.putString("picName", "未命名".equals(picName) ? "" : picName);
        dialogFragment.setArguments(args);
        dialogFragment.setCallback(new PicNameDialogFragment.NameConfirmListener() {
            @Override
            public void onNameConfirmed(String newName) {
                // A confirmed name is stored through PicService at once; setIsChange(true) also
                // makes onDestroy save the marks and name again.
                picModel.setPicName(newName);
                PicService picService = new PicService();
                picService.update(picModel);
                titleView.setText(newName);
                EventBus.MessageEvent msg = new EventBus.MessageEvent();
                msg.picNo = picModel.no;
                imageView.setIsChange(true);
            }
        });

        dialogFragment.show(getFragmentManager(), "EDIT_PIC_DIALOG_FRAGMENT");
    }

    /**
     * Back button and system back both finish here, returning RESULT_OK with the same picture
     * number so the caller can refresh that picture.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("no", picNo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the two calls paired for each
        // window.
        toolPanel.registerListeners();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toolPanel.unregisterListeners();
    }

    @Override
    protected void onDestroy() {
        // Nothing is written unless the view reports a change; the image capture runs first, then
        // the JSON and database update.
        if (imageView.isChange()) {
            saveDrawnImage();
            saveDataModel();
        }

        EventBus.unregister(15, this);
        EventBus.unregister(14, this);

        super.onDestroy();
    }

    private void saveDrawnImage() {
        //将图纸保存为绘制图纸
        if (imageView != null
                && imageView.getDataModel() != null
                && (imageView.getDataModel().textSignArray.size() > 0 || imageView.getDataModel().lineArray.size() > 0)) {

            // The file is named after the row's number, e.g. no "A12" gives "A12-drawn.jpg"; a
            // model with no text signs and no lines leaves no file.
            AppUtils.captureView(imageView, picModel.no + "-drawn.jpg");
        }
    }

    public void saveDataModel() {
        ImgMeasureModel dataModel = imageView.getDataModel();
        if (dataModel != null) {
            // saveDataRatio reads the view before serialising, so it must run ahead of toJson for
            // the stored JSON to include its result.
            dataModel.saveDataRatio(imageView);
            String descFile = dataModel.toJson();
            picModel.descFile = descFile;

            BaseDao<HousePicModel> dao = new BaseDao<>();
            ContentValues values = new ContentValues();
            values.put("descFile", descFile);
            // Stored as whole seconds: 1234567890123 ms becomes "1234567890".
            values.put("modifyTime", String.valueOf(System.currentTimeMillis() / 1000));
            values.put("isModify", 1);
            values.put("picName", picModel.picName);
            // Only the row whose no matches is updated; picName is included so a rename made here
            // is kept alongside the marks.
            dao.updateByEq(HousePicModel.class, values, "no", picModel.no);

            EventBus.MessageEvent msg = new EventBus.MessageEvent();
            msg.picNo = picModel.no;
            // Event 45 is posted with the picture number only after the row has been written.
            EventBus.post(45, msg);
        }
    }

    @Override
    protected boolean needsRuntimePermission() {
        // Runtime permissions are reported as needed only on API 23 and above, where Android
        // requires them to be granted while the app runs.
        return Build.VERSION.SDK_INT >= 23;
    }

    @Override
    protected void connectBle() {
        // The connect flow starts only when a controller exists and no device is linked, so
        // repeated calls do nothing while connected.
        if (bluetoothManager != null && !bluetoothManager.isConnected()) {
            bluetoothManager.onResume(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestPermission(11);

        // A VIP account with the Bluetooth flag at 0 skips the check; any other account has
        // Bluetooth checked only while no device is linked.
        if (bluetoothDevice.isVipType() && bluetoothDevice.getBluetoothEnable() == 0) {
            // 无蓝牙权限
        } else {
            if (!bluetoothManager.isConnected()) {
                bluetoothManager.checkBluetoothEnabled(this);
            }
        }
    }

    @Override
    public void onEvent(int eventId, EventBus.Event event) {
        if (eventId == 15) {
            bluetoothIcon.setImageResource(R.drawable.icon_bluetooth_linked);
        } else if (eventId == 14) {
            bluetoothIcon.setImageResource(R.drawable.icon_bluetooth_unlink);
        }
    }
}
