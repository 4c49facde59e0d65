/*
 * Runs the floor-plan editing screen for one house. It shows a sketch, 3D, plan, elevation or
 * area-list fragment chosen by a mode number. It loads the house's DrawModel from the HouseLayout
 * table or from a preference cache into the application-wide holder in FWApplication, and writes
 * edits back to that row. On exit it can upload the row to the cloud. The holder model, houseNo
 * and dataChanged are state shared by the loader, the save paths, the exit path and the EventBus
 * handlers. onCreate must set houseNo and loadMode before initViews runs loadSketch, because
 * loadSketch reads both.
 */
package com.teltedor.measure.view.draw;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.DataConvert;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.FLDrawModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.quotation.QuoDataModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.service.user.SyncManager;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.view.setting.SettingActivity;
import com.teltedor.measure.view.setting.UserActiveCodeSetActivity;
import com.teltedor.measure.widget.BleDeviceDialog;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.teltedor.measure.widget.MorePopupMenu;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class SketchActivity extends BaseActivity implements View.OnClickListener, EventBus.EventListener, MorePopupMenu.MorePopupMenuListener {

    private TextView titleView;
    /**
     * Current mode number, using the same values as the cases in switchMode (0 sketch, 1 3D, 2
     * plan, 3 elevation, 4 area list). handleBackPressed compares it against these values to
     * decide whether back returns to the sketch tab.
     */
    private int currentMode;
    private ImageView backView;
    private ImageView moreView;
    private ImageView saveView;
    /**
     * Created on the activity's main thread. Delayed UI work is posted here: hiding the shade
     * view, the new-sketch model publish and the floor-height prompt.
     */
    private Handler handler = new Handler();

    /**
     * Value of the HouseLayout "no" column that every query and update in this class filters on.
     * Event 19 can replace it while the screen is open.
     */
    private String houseNo;
    //标识是否修改过数据
    private boolean dataChanged = false;
    /**
     * Set only from a restored Bundle. It is 1 when onSaveInstanceState found a non-empty
     * sketch_data cache, which makes loadSketch restore from that cache instead of the database.
     * Otherwise it stays 0.
     */
    private int loadMode;
    /**
     * Read from the auto-sync setting, with a default of true. It decides whether the exit and
     * save-on-exit paths call uploadToCloud.
     */
    private boolean cloudSyncEnabled;
    /**
     * Taken from the "newFlag" intent extra. When true, loadSketch publishes an empty model and
     * the floor-height prompt is shown; the flag is also passed on to SketchFragment.
     */
    private boolean isNewSketch = false;
    //退出标志
    private boolean exiting = false;
    /**
     * Only the value "1" lets switchMode open the 3D tab.
     */
    private String show3dSetting = "1";
    /**
     * Tab index handed to MorePopupMenu. It is updated by switchMode and reset to 0 when back
     * returns to the sketch tab.
     */
    private int currentTab;
    /**
     * Copied from UserManager.isExpired(). Together with bleSupported, it becomes the third
     * argument of MorePopupMenu.
     */
    private boolean cloudSupported = false;
    /**
     * Starting mode from the "type" intent extra. It is not restored from a Bundle, so a recreated
     * activity opens with mode 0. needsRuntimePermission is true only while it is 0.
     */
    private int sketchType = 0;
    /**
     * Taken from the "isBack" intent extra. When true, back on a non-sketch tab goes straight to
     * the exit checks instead of returning to the sketch tab.
     */
    private boolean fromBack;
    /**
     * Makes the floor-height prompt appear at most once. Both the delayed floorHeightRunnable and
     * the Bluetooth-connected event can try to show it.
     */
    private boolean floorHeightShown;//是否显示过层高
    private BleController bleManager;
    private ImageView bleIcon;
    /**
     * Device chooser dialog. It is also dismissed when a connect or disconnect event arrives.
     */
    private BleDeviceDialog bleDialog;
    /**
     * Set while either the device chooser or the activation alert is open, so repeated scan events
     * update or skip the dialog instead of stacking new ones.
     */
    private boolean bleDialogShowing;
    private UserManager appPreferences;
    private boolean bleSupported;
    private String userId;
    /**
     * Taken from the "community" intent extra. If that extra is absent, the loader thread fills it
     * from the row's community name.
     */
    public String community;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A restored Bundle takes priority over the intent for the house number. In that case
        // sketchType keeps its default of 0.
        if (savedInstanceState != null) {
            houseNo = savedInstanceState.getString("no");
            loadMode = savedInstanceState.getInt("flag");
        } else {
            houseNo = this.getIntent().getStringExtra("no");
            sketchType = this.getIntent().getIntExtra("type", 0);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_sketch);
        // Clears any model left in the shared holder, so fragments see null until the loader
        // publishes a model and posts event 26.
        FWApplication.getInstance().setDrawModel(null);
        isNewSketch = this.getIntent().getBooleanExtra("newFlag", false);
        fromBack = this.getIntent().getBooleanExtra("isBack", false);
        community = this.getIntent().getStringExtra("community");
        appPreferences = new UserManager(this);
        userId = appPreferences.getUserId();
        // appPreferences must already be set here, because the load path started by initViews
        // reads it through refreshBleState.
        initViews();
        bleSupported = appPreferences.isVipType();
        cloudSupported = appPreferences.isExpired();
    }

    /**
     * Stores houseNo on a background thread. loadSketch with loadMode 1 compares this stored value
     * with houseNo to decide whether the cached sketch_data belongs to this house.
     */
    private void cacheHouseNo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceStore.getInstance().putString("houseNo",houseNo);
            }
        }).start();
    }


    private void initViews() {
        setStatusBarColor(Color.parseColor("#40000000"));
        backView = (ImageView) findViewById(R.id.iv_back);
        moreView = (ImageView) findViewById(R.id.iv_right);
        moreView.setImageResource(R.drawable.more_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        saveView = (ImageView) findViewById(R.id.iv_right_2);
        saveView.setImageResource(R.drawable.save);
        saveView.setVisibility(View.VISIBLE);
        // Starts the model load before switchMode creates the first fragment. That fragment then
        // waits for event 26 rather than finding a model already in place.
        loadSketch(houseNo);
        currentMode = sketchType;
        switchMode(sketchType);
        // Events 19 (house number), 53 (compass) and 58 (scanned devices) are handled in onEvent.
        EventBus.register(19, this);
        EventBus.register(53, this);
        EventBus.register(58, this);
        show3dSetting = PreferenceStore.getInstance().getString("show_3d", "1");
        bindClickListeners();
        // The setting defaults to true when it has never been stored.
        cloudSyncEnabled = AppUtils2.getBoolean(this, SettingActivity.autoSyncKey, true);

        initBleButton();
    }

    private void initBleButton() {
        bleManager = BleController.getInstance(FWApplication.getInstance());
        // Scanning is enabled on the shared controller for as long as this screen is open;
        // onDestroy turns it off.
        bleManager.setScanEnabled(true);
        bleIcon = (ImageView) findView(R.id.iv_right_3);
        bleIcon.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bleIcon.getLayoutParams();
        // Places the Bluetooth icon to the left of the save icon in the title bar.
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.iv_right_2);
        bleIcon.setLayoutParams(layoutParams);
        if (bleManager.isConnected())
            bleIcon.setImageResource(R.drawable.icon_lanya_pre);
        else
            bleIcon.setImageResource(R.drawable.icon_lanya);
        bleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A VIP user whose Bluetooth-enable value is 0 gets a "not available" toast and
                // nothing else. refreshBleState makes the same check.
                if (appPreferences.isVipType() && appPreferences.getBluetoothEnable() == 0) {
                    showToast("蓝牙功能不可用");
                    return;
                }
                if (bleManager.isConnected()) {
                    bleIcon.setImageResource(R.drawable.icon_lanya_pre);
                    String name = bleManager.getDeviceName();
                    if (name != null) showToast("当前连接的设备 " + name.trim());
                } else {
                    // When not connected, the controller's onResume is asked to start working with
                    // this activity.
                    bleManager.onResume(SketchActivity.this);
                }
            }
        });
        // Events 15 (connected), 14 (disconnected) and 57 only change the icon and the dialogs in
        // onEvent.
        EventBus.register(15, this);
        EventBus.register(14, this);
        EventBus.register(57, this);
    }

    /**
     * Opens the floor-height dialog. When refresh is true, closing the dialog also posts event 4.
     */
    public void showFloorHeightDialog(float floorHeight, boolean refresh) {
        FloorHeightFragment dialog = FloorHeightFragment.newInstance(floorHeight);
        dialog.setListener(new FloorHeightFragment.FloorHeightListener() {
            @Override
            public void onHeightChanged(float value) {
                // The cast truncates, so a value of 2850.9 is stored as 2850 in the global default
                // used by later prompts.
                AppConfig.defaultFloorHeight = (int) value;
                DrawModel drawModel = FWApplication.getInstance().getDrawModel();
                if (drawModel != null) {
                    // Marking the data changed before the height is applied also clears the
                    // model's outLines, through setDataChanged.
                    setDataChanged(true);
                    drawModel.changeFloorHeight(value);
                }
                // Event 4 is posted after every change, even when no model is loaded yet.
                EventBus.post(4);
            }

            @Override
            public void onDismiss() {
                if (refresh) {
                    EventBus.post(4);
                }
            }
        });
        // Uses the platform fragment manager rather than the support one used for the content
        // fragments.
        dialog.show(getFragmentManager(), "FloorHeightFragment");
    }

    public void bindClickListeners() {
        backView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    public void unbindClickListeners() {
        backView.setOnClickListener(null);
        moreView.setOnClickListener(null);
        saveView.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                handleBackPressed();
                break;
            case R.id.iv_right:
                showPopupMenu();
                break;
            case R.id.iv_right_2:
                // Logs a tracking event and then saves; saving clears dataChanged whether or not a
                // row is written.
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_bc");
                saveSketch();
                break;
            default:
                break;
        }
    }


    /**
     * Back is handled in two stages. On a non-sketch mode (unless fromBack is set), it only
     * switches back to the sketch tab. Otherwise the screen closes only if isSaveable passes; when
     * it fails, the unsaved-changes dialog is shown instead.
     */
    private void handleBackPressed() {
        if (currentMode == 2 || currentMode == 3 || currentMode == 1 || currentMode == 4 || currentMode == 6) {
            if (!fromBack) {
                currentMode = 0;
                currentTab = 0;
                showFragment(new SketchFragment(), "草图");
                return;
            }
        }
        // isSaveable can start a background rewrite of the stored data as a side effect.
        if (isSaveable()) {
            // Upload runs first, because uploadToCloud reads the shared holder model, which is
            // cleared a few lines below.
            if (cloudSyncEnabled)
                uploadToCloud();
            DrawModel drawModel = FWApplication.getInstance().getDrawModel();
            // Quotation entries whose ids were deleted in this sketch are removed from the stored
            // quotation data on a background thread.
            if (drawModel != null && drawModel.mDeleteIds.size() > 0) {
                removeQuotationItems(houseNo, drawModel.mDeleteIds);
            }
            // Setting exiting stops onStop from writing the sketch again after this exit.
            exiting = true;
            FWApplication.getInstance().setDrawModel((DrawModel) null);
            this.finish();
            clearSketchCache();
            resetConfig();
        } else {
            showUnsavedDialog();
        }
    }

    /**
     * Uploads this house's stored row and, on success, marks it as uploaded. The query runs on the
     * calling thread.
     */
    public void uploadToCloud() {
        ArrayList<HouseLayout> housesLayoutData = (ArrayList) new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", getHouseNo());
        if (housesLayoutData.size() > 0) {

            HouseLayout layout = housesLayoutData.get(0);
            //判断离线数据是否存在,为空不同步
            DrawModel drawModel = FWApplication.getInstance().getDrawModel();
            // Returns only when a model exists and its room list is empty. A null model or a null
            // room list does not stop the upload.
            if (drawModel != null && drawModel.getRooms() != null && drawModel.getRooms().size() <= 0)
                return;
            //判断是否有没同步到原来用户的数据
            if (layout.getNo() != null && layout.getNo().endsWith(userId)) return;
            ArrayList<HouseLayout> data=new ArrayList<HouseLayout>();
            data.add(layout);
            SyncManager manager = new SyncManager(SketchActivity.this);
            // Only the first matching row is uploaded.
            manager.uploadLocal(data, new DesignEvaluateService.DesignCallback() {
                @Override
                public void onSuccess(Object obj) {
                    BaseDao<HouseLayout> baseDao = new BaseDao<>();
                    //上传成功标记为已上传状态
                    ContentValues values = new ContentValues();
                    // yun_flag 1 marks the row as uploaded, and every save path in this class
                    // resets it to 0. On failure the flag stays as it was.
                    values.put("yun_flag", 1);
                    baseDao.updateByEq(HouseLayout.class, values, "no", getHouseNo());
                    EventBus.EventData data = new EventBus.EventData();
                    data.houseNo = getHouseNo();
                    data.flag = 1;
                    // Event 46 carries flag 1 here, while saveSketch posts the same event with
                    // flag 0.
                    EventBus.post(46, data);
                    notifyService(10);
                }

                @Override
                public void onFailure(Object obj) {

                }

            });
        }

    }


    private void resetConfig() {
        AppConfig.resetCanvasLimits();
    }

    /**
     * On a low-priority thread, parses the row's quotation_data JSON into QuoDataModel and drops
     * each detail whose id is in ids. It writes the result back only if something was removed. A
     * missing row, empty data, or a null model or details list ends the work with no write.
     */
    private void removeQuotationItems(final String houseNo, final ArrayList<String> ids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                BaseDao<HouseLayout> baseDao = new BaseDao<>();
                ArrayList<HouseLayout> layouts = (ArrayList) baseDao.queryByEq(HouseLayout.class, "no", houseNo);
                if (layouts == null || layouts.size() < 1)
                    return;
                HouseLayout layout = layouts.get(0);
                String quotationData = layout.getQuotation_data();
                if (TextUtils.isEmpty(quotationData)) return;
                try {
                    Gson gson = new Gson();
                    QuoDataModel models = new QuoDataModel();
                    models = gson.fromJson(quotationData, QuoDataModel.class);
                    if (models == null)
                        return;
                    ArrayList<QuoDataModel.QuotationModel> quotationModels = models.details;
                    if (quotationModels == null)
                        return;
                    ArrayList<QuoDataModel.QuotationModel> removes = new ArrayList<QuoDataModel.QuotationModel>();
                    // Duplicates are kept out of removes, so each matching detail object is listed
                    // once.
                    for (QuoDataModel.QuotationModel model : quotationModels) {
                        if (ids.contains(model.id)) {
                            //查找所有的被删除的条目
                            if (!removes.contains(model))
                                removes.add(model);
                        }
                    }
                    // removeAll returns false when no detail matched, so in that case the row and
                    // its modify_time are left untouched.
                    if (quotationModels.removeAll(removes)) {
                        String s = gson.toJson(models).toString();
                        //更新数据库
                        ContentValues values = new ContentValues();
                        values.put("quotation_data", s);
                        // Any change to the quotation data marks the row as not yet uploaded.
                        values.put("yun_flag", 0);
                        // The timestamp is formatted as yyyyMMddHHmmss in the default locale, the
                        // same pattern writeSketchToDb uses.
                        values.put("modify_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())));
                        baseDao.updateByEq(HouseLayout.class, values, "no", houseNo);
                    }

                } catch (Exception e) {

                }
            }
        }).start();
    }


    /**
     * The confirm button ("save") saves and closes the screen. The cancel button ("don't save")
     * discards the edits: it clears the holder, sets exiting so onStop writes nothing, and clears
     * the preference cache.
     */
    private void showUnsavedDialog() {
        final MessageDialogFragment deleteDialog = MessageDialogFragment.newInstanceWithButtons("你还没有保存数据",
                "提示", "保存", "不保存");
        deleteDialog.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                if (!saveSketch()) {
                    // Nothing was written: the sketch stays open, and its changes stay unsaved.
                    dataChanged = true;
                    return;
                }
                if (cloudSyncEnabled)
                    uploadToCloud();
                // After a successful save dataChanged is false, so onStop writes nothing even
                // though exiting stays false.
                exiting = false;
                showToast("保存成功");
                finish();
            }

            @Override
            public void onCancel() {
                FWApplication.getInstance().setDrawModel((DrawModel) null);
                exiting = true;
                finish();
                clearSketchCache();
            }
        });
        deleteDialog.show(getFragmentManager(), "deleteFragment");
    }

    /**
     * 保存并提示
     */
    private boolean saveSketch() {
        // dataChanged is cleared before the house-number check, so the flag is reset even when
        // nothing gets written. Returns whether the house row was written.
        setDataChanged(false);
        // With no house number, no write is attempted and no toast or event 46 is produced.
        if (houseNo == null || "".equals(houseNo)) {
            return false;
        }
        // The database write runs on the UI thread.
        boolean saveSuccess = writeSketchToDb(true);
        Toast.makeText(this, saveSuccess ? "已保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
        EventBus.EventData data = new EventBus.EventData();
        data.houseNo = houseNo;
        data.flag = 0;
        // Event 46 with flag 0 is posted after every write attempt, including a failed one.
        EventBus.post(46, data);
        return saveSuccess;
    }

    private void showPopupMenu() {
        MorePopupMenu menu = new MorePopupMenu(this, currentTab, cloudSupported || bleSupported);
        menu.setListener(this);
        // The x offset grows with screen density: a scale ratio of 2.0 gives an offset of 6.
        float xoffset = AppUtils2.getScaleRatio((Context) this) * 3;
        menu.show(moreView, 0, xoffset);
    }

    /**
     * Called by MorePopupMenu when a tab is picked. Picking the current mode does nothing.
     */
    @Override
    public void onModeChanged(int mode) {
        if (mode == currentMode)
            return;
        if (currentMode == 0) {
            if (mode == 1) {
                // Going from the sketch to 3D saves first. That clears dataChanged, so the
                // isSaveable check inside switchMode can pass.
                saveSketch();
            }
        }
        // For 3D, currentMode is set inside switchMode only after all its checks pass. For
        // example, picking 3D while show_3d is "0" shows a toast and keeps the old mode.
        if (mode != 1) {
            currentMode = mode;
        }
        switchMode(mode);
    }

    /**
     * Shows the fragment for a mode and logs a tracking event. Values other than 0 to 4 change
     * nothing.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 0:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct");
                currentTab = 0;
                showFragment(new SketchFragment(), "草图");
                break;
            case 1:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_3d");
                // The 3D tab has three gates in turn: the show_3d setting, device support checked
                // through IdGenerator, and a saved model with at least one room.
                if (!"1".equals(show3dSetting)) {
                    showToast(getResources().getString(R.string.cannot_use_3d));
                    return;
                }
                if (!IdGenerator.isSupportedDevice(this.getApplicationContext())) {
                    showToast(this.getResources().getString(R.string.not_support3d));
                    return;
                }
                DrawModel drawModel = FWApplication.getInstance().getDrawModel();
                // When the model is not loaded yet it is null, and the room check is skipped.
                if (drawModel != null) {
                    if (!isSaveable() || drawModel.getRooms().size() <= 0) {
                        showToast("绘制成型房间并保存后查看3d户型");
                        return;
                    }
                }
                currentTab = 1;
                showFragment(new Model3DFragment(), "3D模型");
                currentMode = mode;
                break;
            case 2:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_pmt");
                currentTab = 2;
                showFragment(new PlanFragment(), "平面图");
                break;
            case 3:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_limiantu");
                currentTab = 3;
                showFragment(new ElevationFragment(), "立面图");
                break;
            case 4:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_mjqd");
                currentTab = 4;
                showFragment(new HouseAreaFragment(), "面积清单");
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the content area with fragment, passing the house number as "no" and, for
     * SketchFragment only, "newFlag".
     */
    public void showFragment(Fragment fragment, String title) {
        // A shade view covers the content while the transaction commits and is hidden 100 ms later
        // from the handler.
        findViewById(R.id.shadeView).setVisibility(View.VISIBLE);
        titleView.setText(title);
        Bundle args = new Bundle();
        args.putString("no", houseNo);
        if (fragment instanceof SketchFragment) {
            args.putBoolean("newFlag", isNewSketch);
        }
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag is the class's simple name; onBackPressed looks the sketch fragment up by this
        // tag.
        ft.replace(R.id.fl_sketch_content, fragment, fragment.getClass().getSimpleName().toString());
        ft.commit();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.shadeView).setVisibility(View.GONE);
            }
        }, 100);
    }


    @Override
    public void onBackPressed() {
        String tag = SketchFragment.class.getSimpleName().toString();
        Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
        if (findFragmentByTag != null && findFragmentByTag instanceof SketchFragment) {
            SketchFragment sketchFragment = (SketchFragment) findFragmentByTag;
            // While the sketch fragment reports its cover as showing, back is ignored.
            if (sketchFragment.isCoverShowing())
                return;
        }
        handleBackPressed();
    }


    /**
     * Clears the cached sketch, history, stack and data-flag keys on a background thread. With
     * sketch_data empty, a later onSaveInstanceState will not set loadMode 1.
     */
    private void clearSketchCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceStore.getInstance().putString("sketch_data", "");
                PreferenceStore.getInstance().putString("histroy", "");
                PreferenceStore.getInstance().putString("stack", "");
                PreferenceStore.getInstance().putBoolean("hasDataFlag",false);
            }
        }).start();
    }

    /**
     * Decides whether the screen may close without prompting. With no house number, it returns
     * true only when there is no model or the model has no corners. With a house number, it
     * returns false while dataChanged is set; otherwise it starts saveModelToDb and returns true.
     */
    public boolean isSaveable() {
        if (houseNo == null || "".equals(houseNo)) {
            DrawModel drawModel = FWApplication.getInstance().getDrawModel();
            if (drawModel == null || drawModel.getCorners().size() <= 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (dataChanged) {
                return false;
            } else {
                //没有out_walls字段时重新生成并写回户型数据
                saveModelToDb();
                return true;
            }

        }
    }

    /**
     * On a background thread, re-serializes the stored data through DrawModel when it lacks the
     * text "out_walls", and marks the row as not yet uploaded. Data that already contains that
     * text, or a null value, is left alone.
     */
    private void saveModelToDb() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseDao<HouseLayout> baseDao = new BaseDao<>();
                ArrayList<HouseLayout> layouts = (ArrayList) baseDao.queryByEq(HouseLayout.class, "no", houseNo);
                if (layouts != null && layouts.size() > 0) {
                    HouseLayout layout = layouts.get(0);
                    String data = layout.getData();
                    if (data != null && !data.contains("out_walls")) {
                        DrawModel model = new DrawModel(data);
                        String s = model.modelToJson(true).toString();
                        ContentValues values = new ContentValues();
                        values.put("data", s);
                        values.put("yun_flag", 0);
                        baseDao.updateByEq(HouseLayout.class, values, "no", houseNo);
                    }
                }
            }
        }).start();

    }

    /**
     * Serializes the shared model into the existing row for houseNo. It returns true only if at
     * least one row was updated; no model, no house number or no matching row gives false without
     * writing. It is called on the UI thread by saveSketch and on a worker thread by onStop.
     */
    public boolean writeSketchToDb(boolean needUpdate) {
        DrawModel model = FWApplication.getInstance().getDrawModel();
        if (model == null) return false;
        String json = model.modelToJson(true).toString();
        String no = houseNo;
        if (json == null || "".equals(json) || no == null)
            return false;
        BaseDao<HouseLayout> baseDao = new BaseDao<>();
        ArrayList<HouseLayout> layouts = (ArrayList) baseDao.queryByEq(HouseLayout.class, "no", no);
        if (layouts != null && layouts.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("data", json);
            values.put("yun_flag", 0);
            values.put("modify_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            // The stored area is the rounded absolute sum from calcTotalArea; detail_area comes
            // from the model's own per-room calculation.
            float areas = calcTotalArea();
            values.put("detail_area", model.calcuRoomlAreas());
            values.put("area", areas);
            int rowsAffected = baseDao.updateByEq(HouseLayout.class, values, "no", no);
            return rowsAffected >= 1 ? true : false;
        }
        return false;
    }

    /**
     * Handles the six registered event types. Both the connected and disconnected handlers swallow
     * exceptions thrown while changing dialogs.
     */
    @Override
    public void onEvent(int type, EventBus.Event event) {
        switch (type) {
            case 19:
                if (event != null) {
                    EventBus.HouseNoEvent houseNoEvent = (EventBus.HouseNoEvent) event;
                    this.houseNo = houseNoEvent.houseNo;
                    // A new house number comes with freshly saved data, so the unsaved flag is
                    // cleared.
                    this.setDataChanged(false);
                }
                break;
            case 53:
                DrawModel drawModel = FWApplication.getInstance().getDrawModel();
                if (drawModel != null) {
                    drawModel.compassAngle = ((EventBus.CompassEvent) event).angle;
                }
                // A compass change marks the data changed even when no model is loaded.
                this.setDataChanged(true);
                break;
            case 15:
                bleIcon.setImageResource(R.drawable.icon_lanya_pre);
                try {
                    if (bleDialog != null && bleDialog.getDialog() != null && bleDialog.getDialog().isShowing()) {
                        bleDialog.dismiss();
                    }
                    // A connection cancels the pending delayed floor-height prompt. For a new
                    // sketch, the prompt is then shown here, once.
                    handler.removeCallbacks(floorHeightRunnable);
                    if (isNewSketch) {
                        if (!floorHeightShown) {
                            floorHeightShown = true;
                            showFloorHeightDialog(AppConfig.defaultFloorHeight, true);
                        }
                    }
                } catch (Exception e) {

                }
                break;
            case 14:
                bleIcon.setImageResource(R.drawable.icon_lanya);
                try {
                    if (bleDialog != null && bleDialog.isShowing()) {
                        bleDialog.dismiss();
                    }
                } catch (Exception e) {

                }
                break;
            case 57:
                bleIcon.setImageResource(R.drawable.icon_lanya);
                break;
            case 58:
                if (event != null) {
                    HashSet<BleDevice> devices = ((EventBus.BleDevicesEvent) event).devices;
                    if (devices != null && devices.size() > 0) {
                        // When Bluetooth is not supported for this user, non-empty scan results
                        // show the activation alert instead of the device list.
                        if (bleSupported)
                            showBleDevices(devices);
                        else
                            showActivationAlert();
                    }
                }
                break;
        }
    }

    private void showBleDevices(HashSet<BleDevice> devices) {
        try {
            // An open chooser just receives the new device set. While the controller is
            // connecting, no chooser is opened.
            if (bleDialog != null && bleDialogShowing) {
                bleDialog.updateDevices(devices);
                return;
            } else if (bleManager.isConnecting()) {
                return;
            }
            bleDialog = BleDeviceDialog.newInstance(devices);
            bleDialog.show(getSupportFragmentManager(), "bleChooseFragment");
            bleDialog.setListener(new BleDeviceDialog.BleDeviceDialogListener() {
                @Override
                public void onDismiss() {
                    bleDialogShowing = false;
                }
            });
            // The flag is cleared again by the dialog's dismiss callback.
            bleDialogShowing = true;
        } catch (Exception e) {

        }
    }

    private void showActivationAlert() {
        // The shared flag keeps repeated scan events from stacking alerts.
        if (bleDialogShowing) return;
        bleDialogShowing = true;
        MessageDialogFragment messageFragment = MessageDialogFragment.newInstanceWithButtons(getResources().getString(R.string.ble_active_toast), "温馨提示", "下一步", "取消");
        messageFragment.getArguments().putString("type", "unactive_alert");
        messageFragment.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                bleDialogShowing = false;
                startActivity(new Intent(SketchActivity.this, UserActiveCodeSetActivity.class));
                // Confirming opens the activation-code screen and closes this one.
                finish();
            }

            @Override
            public void onCancel() {
                bleDialogShowing = false;
                // Cancelling turns off scanning on the shared controller.
                BleController.getInstance(FWApplication.getInstance()).setScanEnabled(false);
            }
        });
        messageFragment.show(getFragmentManager(), "showUnactiveAlert");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Loads the model along one of three paths, chosen by loadMode and isNewSketch. Each path that
     * publishes a model posts event 26 afterwards. With loadMode 0, an empty no and no new-sketch
     * flag, nothing is loaded.
     */
    public void loadSketch(final String no) {
        if (loadMode == 1) {
            FWApplication.getInstance().setDrawModel(null);
            String json = PreferenceStore.getInstance().getString("sketch_data");
            String houseno = PreferenceStore.getInstance().getString("houseNo");
            // The cache is used only if it was stored for this same house number (the field, not
            // the no parameter). On a mismatch, nothing is loaded and the Bluetooth refresh is
            // skipped.
            if (houseno != null && houseno.equals(houseNo)) {
                if (!TextUtils.isEmpty(json)) {
                    DrawModel model = new DrawModel(json);
                    convertAndLoad(model,null);
                }
                refreshBleState();
            }else{
                return;
            }

        } else if (loadMode == 0 && !TextUtils.isEmpty(no) && !isNewSketch) {
            FWApplication.getInstance().setDrawModel(null);
            // The database path runs on a worker thread, so the model is published and event 26 is
            // posted from that thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BaseDao<HouseLayout> baseDao = new BaseDao<>();
                    ArrayList<HouseLayout> layouts = (ArrayList) baseDao.queryByEq(HouseLayout.class, "no", no);
                    if (layouts.size() > 0) {
                        HouseLayout layout = layouts.get(0);
                        if(community==null&&layout!=null)
                            community=layout.getCommunity_name();
                        String data = layout.getData();
                        FLDrawModel flDrawModel = null;
                        String flDrawModelJson = layout.getFlatData();
                        if (!TextUtils.isEmpty(flDrawModelJson)) {
                            flDrawModel = FLDrawModel.parseFromJson(no, flDrawModelJson);
                        }
                        if (!TextUtils.isEmpty(data)) {

                            DrawModel model = new DrawModel(data);
                            try {
                                // The 400 ms pause comes before the model is published in both
                                // branches.
                                Thread.sleep(400);
                                // Data with fewer than two corners is replaced by an empty model
                                // instead of being converted.
                                if(model.getCorners().size()<=1){
                                    FWApplication.getInstance().setDrawModel(new DrawModel());
                                    EventBus.post(26);
                                }else
                                    convertAndLoad(model, flDrawModel);
                            } catch (Exception e) {

                            }
                            // Only rows that have data record their house number for a later cache
                            // restore.
                            cacheHouseNo();
                        } else {
                            try {
                                Thread.sleep(400);
                                FWApplication.getInstance().setDrawModel(new DrawModel());
                                EventBus.post(26);
                            } catch (Exception e) {

                            }
                        }
                    }
                    // Runs even when no row matched; in that case no model is published.
                    refreshBleState();

                }
            }).start();

        } else if (isNewSketch) {


            try {
                // A new sketch gets an empty model 500 ms later, published together with event 26
                // and a Bluetooth refresh.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FWApplication.getInstance().setDrawModel(new DrawModel());
                        EventBus.post(26);
                        refreshBleState();
                    }
                }, 500);
            } catch (Exception e) {

            }
            if(bleManager==null){
                bleManager= BleController.getInstance(getApplication());
            }
            // If already connected, the floor-height prompt opens right away. Otherwise it waits
            // 200 ms through floorHeightRunnable, which a connect event can cancel and replace.
            if(bleManager.isConnected())
                showFloorHeightDialog(AppConfig.defaultFloorHeight,true);
            else
                handler.postDelayed(floorHeightRunnable, 200);
        }
    }

    /**
     * Can run on the loader thread; the UI part is moved to the main thread by updateBleIcon.
     * Exceptions are printed and ignored.
     */
    private void refreshBleState() {
        try {
            if (appPreferences == null) {
                appPreferences = new UserManager(getApplicationContext());
            }
            if (appPreferences.isVipType() && appPreferences.getBluetoothEnable() == 0) {
                return;
            }
            requestBlePermission();
            updateBleIcon();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateBleIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bleManager == null) {
                    bleManager = BleController.getInstance(getApplication());
                }
                // Only when not connected, on API 23 or later and with sketchType 0, does it ask
                // the controller to check that Bluetooth is enabled. The icon itself is not
                // changed here.
                if (bleManager != null && !bleManager.isConnected()&&needsRuntimePermission()) {
                    bleManager.checkBluetoothEnabled(SketchActivity.this);
                }
            }
        });
    }

    /**
     * Runs the stored model through DataConvert. If conversion yields a model, that model and its
     * flat data are written back to the row and published. Otherwise the original model is
     * published. Event 26 is posted in both cases.
     */
    private void convertAndLoad(DrawModel model, FLDrawModel layoutModel) {
        DataConvert convert = new DataConvert(model);
        convert.setFLDrawModel(layoutModel);
        DrawModel drawModel = convert.convert();
        FLDrawModel flDrawModel = convert.convertFlModelData();
        if (drawModel != null) {
            String flDrawModelJson=null;
            if(flDrawModel!=null)
                flDrawModelJson = flDrawModel.toJson();
            saveModelData(drawModel, houseNo, flDrawModelJson);
            model = drawModel;
        }
        FWApplication.getInstance().setDrawModel(model);
        EventBus.post(26);
    }

    /**
     * Overwrites data, origin and the app version ("v" plus the version name) on the row.
     */
    private void saveModelData(DrawModel drawModel, String houseNo, String flDrawModelJson) {
        String datas = drawModel.modelToJson(true).toString();
        BaseDao<HouseLayout> baseDao = new BaseDao<>();
        ContentValues values = new ContentValues();
        values.put("data", datas);
        values.put("origin", "1");
        values.put("version", "v" + AppUtils.getVersionName(FWApplication.getInstance()));
        // Flat data is written only when present, so existing flat data is kept otherwise.
        if(!TextUtils.isEmpty(flDrawModelJson)) {
            values.put("flatData", flDrawModelJson);
        }
        int i = baseDao.updateByEq(HouseLayout.class, values, "no", houseNo);
        Logger.d("newdata", "" + i);
    }

    public String getHouseNo() {
        return houseNo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            Logger.d("sketchActivity", "onSaveInstancestate");

            // A non-empty sketch_data cache sets flag 1, so the recreated activity restores
            // through the loadMode 1 path. Exceptions thrown here are ignored.
            if (!TextUtils.isEmpty(houseNo)) {
                outState.putString("no", houseNo);
            }
            String json = PreferenceStore.getInstance().getString("sketch_data");
            if (!TextUtils.isEmpty(json)) {
                outState.putInt("flag", 1);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Every call, with true or false, also empties the holder model's outLines, creating the list
     * if it is null.
     */
    public void setDataChanged(boolean status) {
        this.dataChanged = status;
        DrawModel drawModel = FWApplication.getInstance().getDrawModel();
        if (drawModel != null && drawModel.outLines != null)
            drawModel.outLines.clear();
        else if (drawModel != null)
            drawModel.outLines = new ArrayList<>();

    }

    public boolean isDataChanged() {
        return dataChanged;
    }


    /**
     * Sums the room areas, takes the absolute value and rounds to two decimals. For example,
     * 15.678 becomes "15.68" and then 15.68f, and a sum of -3.5 becomes 3.5. US symbols keep the
     * decimal point as "." so parseFloat works in any locale. With no model, it returns 0.
     */
    private float calcTotalArea() {
        float total = 0;
        DrawModel drawModel = FWApplication.getInstance().getDrawModel();
        if (drawModel == null) return 0;
        for (RoomModel model : drawModel.getRooms()) {
            total += drawModel.getRoomArea(model);
        }
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        float area = Float.parseFloat(df.format(Math.abs(total)));
        Log.e("a", "" + area);
        return area;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Unsaved edits are written on a worker thread when the screen stops, unless an exit path
        // has already set exiting.
        if (dataChanged&&!exiting) {
            Logger.d("onStop", "saveData");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeSketchToDb(true);
                }
            }).start();
        }
    }

    /**
     * Posted 200 ms after a new sketch starts when Bluetooth is not yet connected. The connect
     * event removes it before it can run.
     */
    private Runnable floorHeightRunnable=new Runnable() {
        @Override
        public void run() {
            if(!floorHeightShown) {
                floorHeightShown = true;
                try {
                    showFloorHeightDialog(AppConfig.defaultFloorHeight, true);
                } catch (Exception e) {

                }
            }
        }
    };


    /**
     * Unregisters all six event types registered in initViews and initBleButton, stops scanning,
     * and clears the cached sketch keys when the activity is finishing.
     */
    @Override
    protected void onDestroy() {
        EventBus.unregister(19, this);
        EventBus.unregister(53, this);
        EventBus.unregister(15, this);
        EventBus.unregister(14, this);
        EventBus.unregister(57, this);
        EventBus.unregister(58, this);
        if(bleManager!=null) {
            bleManager.setScanEnabled(false);
        }
        // A recreated activity restores from these keys, so they are cleared only when it ends.
        if (isFinishing()) {
            PreferenceStore.getInstance().putString("sketch_data","");
            PreferenceStore.getInstance().putString("houseNo","");
            PreferenceStore.getInstance().putString("flag","");
        }
        super.onDestroy();
    }

    @Override
    protected boolean needsRuntimePermission() {
        // Requires API 23 or later and sketchType 0.
        return Build.VERSION.SDK_INT >= 23&&sketchType==0;
    }

    @Override
    protected void connectBle() {
        // Resumes the controller only when it is not already connected.
        if(bleManager!=null&&!bleManager.isConnected())
            bleManager.onResume(this);
    }
}
