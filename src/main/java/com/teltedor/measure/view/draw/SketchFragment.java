/*
 * Hosts the sketch drawing screen and connects its buttons, the draw view and EventBus events.
 * initViews finds the views, restores the stored number-display flag, registers for event ids and
 * reads the activation state once. EventBus ids drive the Bluetooth state view, the compass, the
 * tools panel and measure mode, and clicks post further events or open the Bluetooth screen, the
 * album save or the share board. ToolsStateListener lets a SketchStateController clear and later
 * restore the click listeners, with a cover over the tools panel in between. A successful share
 * dispatch also uploads the sketch's rows whose yun_flag is 0 and marks them synced when the
 * server answers with "10000".
 */
package com.teltedor.measure.view.draw;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.ble.BleController;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.FileUtils;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.view.bluetooth.BluetoothActivity;
import com.teltedor.measure.widget.DrawViewNew;
import com.teltedor.measure.widget.SketchBottomView;
import com.teltedor.measure.widget.SketchCoverRL;
import com.teltedor.measure.widget.SketchModelPropertyView;
import com.teltedor.measure.widget.SketchToolsView;
import com.android.volley.ext.HttpCallback;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * 户型图主界面(测量和展示)
 */
public class SketchFragment extends BaseFragment implements OnClickListener, EventBus.EventListener {

    /**
     * Returned by getFragmentName.
     */
    private static final String TAG = "SketchFragment";
    private View rootView;
    private ImageView bluetoothButton;
    /**
     * Goes by the code rather than the name: while it is false, the next toggleTools call shows
     * the panel and sets it to true. Event 7 hides the panel and resets it to false.
     */
    private boolean toolsHidden;       // 是否隐藏工具栏
    private ImageView rotateLeftButton;
    private ImageView rotateRightButton;

    private SketchToolsView toolsView;
    private ImageView rotateButton;
    private ImageButton quickMeasureButton;
    private ImageButton measureEndButton;
    private ImageView shareButton;
    private ImageView numSwitchButton;
    /**
     * Defaults to true and is overwritten in initViews by the stored "num_switch" value, if there
     * is one.
     */
    private boolean numSwitchOn = true;
    private ImageView screenSaveButton;
    private BleConnectStateView bleStateView;
    private DrawViewNew drawView;
    private HouseCompassView compassView;
    private SketchStateController toolsController;
    /**
     * Nothing shown here assigns it, which is why every use checks for null first.
     */
    private SketchCoverRL coverView;
    private SketchBottomView bottomView;

    private Handler handler;
    public SketchModelPropertyView modelPropertyView;
    private ImageView toolsButton;

    private ImageView lineSwitchButton;
    private boolean enabledFlag = true;
    private boolean readyFlag = true;

    private ImageView biheSwitchButton;
    private RelativeLayout rootLayout;
    /**
     * Taken from the "no" argument and null when there are no arguments. syncToCloud fills it from
     * the activity's house number when it is null, and saveToAlbum uses it as both names for the
     * saved image.
     */
    private String sketchNo;
    private boolean isNewSketch;
    private ImageView floorHeightButton;
    private ImageView optimizeButton;
    private UserManager deviceService;
    /**
     * Read once from isVipType in initViews and never refreshed, so share2 goes by the state at
     * view creation.
     */
    private boolean isActivated;
    private boolean unusedFlag;
    /**
     * On success it shows a toast and then calls sendToService with 8. Errors only show a toast,
     * and a cancel does nothing.
     */
    final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
            sendToService(8);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_sketch, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        drawView = (DrawViewNew) rootView.findViewById(R.id.sketch_draw_view);
        drawView.setFragment(this);
        handler = new Handler();
        Bundle bundle = getArguments();
        // Without arguments sketchNo stays null and isNewSketch keeps its default of false.
        if (bundle == null) {
            sketchNo = null;
        } else {
            sketchNo = bundle.getString("no");
            isNewSketch = bundle.getBoolean("newFlag");

        }

        bottomView = (SketchBottomView) rootView.findViewById(R.id.sketch_bottom);
        toolsView = (SketchToolsView) rootView.findViewById(R.id.sketch_tools);

        quickMeasureButton = (ImageButton) rootView.findViewById(R.id.btn_quick_measure);
        measureEndButton = (ImageButton) rootView.findViewById(R.id.btn_measure_end);
        quickMeasureButton.setOnClickListener(this);
        measureEndButton.setOnClickListener(this);
        toolsView.setFragment(this);

        numSwitchButton = (ImageView) rootView.findViewById(R.id.img_num_switch);
        bluetoothButton = (ImageView) rootView.findViewById(R.id.img_blutooth);
        optimizeButton = (ImageView) rootView.findViewById(R.id.img_youhua);
        //第一次进来是未选中状态
        optimizeButton.setSelected(false);
        shareButton = (ImageView) rootView.findViewById(R.id.img_share);
        lineSwitchButton = (ImageView) rootView.findViewById(R.id.img_line_switch);
        screenSaveButton = (ImageView) rootView.findViewById(R.id.img_screen_save);
        compassView = (HouseCompassView) rootView.findViewById(R.id.compass_view);
        floorHeightButton = (ImageView) rootView.findViewById(R.id.img_floor_height);
        bleStateView = (BleConnectStateView) rootView.findViewById(R.id.bleStateView);
        rotateButton = (ImageView) rootView.findViewById(R.id.img_rorate);
        //左移旋转点
        rotateLeftButton = (ImageView) rootView.findViewById(R.id.img_rorate_left);
        //右移旋转点
        rotateRightButton = (ImageView) rootView.findViewById(R.id.img_rorate_right);
        modelPropertyView = (SketchModelPropertyView) rootView.findViewById(R.id.sketch_model_property_v);
        // Hands the property panel to the draw view so the two stay linked.
        drawView.setModelPropertyView(modelPropertyView);
        // Every id registered here is unregistered in onDestroyView(). Add any new id in both places.
        EventBus.register(7, this);
        EventBus.register(14, this);
        EventBus.register(15, this);

        EventBus.register(26, this);
        EventBus.register(48, this);

        EventBus.register(17, this);
        EventBus.register(56, this);
        EventBus.register(57, this);
        EventBus.register(11, this);
        toolsButton = (ImageView) rootView.findViewById(R.id.iv_sketch_tools);
        toolsButton.setOnClickListener(this);


        // The current value (true) is the default when nothing has been stored yet, so a first
        // launch shows numbers.
        numSwitchOn = PreferenceStore.getInstance().getBoolean("num_switch", numSwitchOn);
        numSwitchButton.setSelected(numSwitchOn);


        lineSwitchButton.setOnClickListener(this);
        // onClick handles these buttons too; they had no listener
        numSwitchButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        screenSaveButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);

        //第一次进来是未选中状态
        lineSwitchButton.setSelected(false);

        EventBus.register(22, this);
        biheSwitchButton = (ImageView) rootView.findViewById(R.id.img_bihe_switch);

        //第一次进来是选中状态
        biheSwitchButton.setSelected(true);
        biheSwitchButton.setOnClickListener(this);
        EventBus.register(25, this);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.draw_root_rl);
        // Kept so the Bluetooth click can check isVipType and getBluetoothEnable when it is
        // tapped.
        deviceService = new UserManager(getActivity());
        //激活状态判断
        isActivated = deviceService.isVipType();
        // The floor-height button gets its listener only here and in onRestoreTools, and
        // unbindClickListeners removes it.
        bindFloorButton();
    }

    /**
     * Shows the panel, selects the tools button and makes the rotate buttons unclickable, or hides
     * the panel and makes them clickable again, then flips toolsHidden. Starting from false, the
     * first tap shows the panel and the second hides it.
     */
    private void toggleTools() {
        if (!toolsHidden) {
            toolsView.setVisibility(View.VISIBLE);
            toolsButton.setSelected(true);
            setToolsClickable(false);
        } else {
            toolsView.setVisibility(View.INVISIBLE);
            toolsButton.setSelected(false);
            setToolsClickable(true);
        }
        toolsHidden = !toolsHidden;
    }

    /**
     * False when no cover view has been set, as well as when it is hidden or gone.
     */
    public boolean isCoverShowing() {
        return coverView != null && coverView.getVisibility() == View.VISIBLE;
    }

    /**
     * Callbacks for SketchStateController. onPrepareDraw clears click listeners in the activity
     * and in this fragment, onShowTools and onHideTools show and hide the panel together with the
     * cover, and onRestoreTools puts the listeners back and saves the sketch.
     */
    public class ToolsStateListener implements SketchStateController.SketchStateListener {

        @Override
        public void onPrepareDraw() {
            ((SketchActivity) getActivity()).unbindClickListeners();
            SketchFragment.this.unbindClickListeners();
        }

        @Override
        public void onShowTools() {
            toolsView.setVisibility(View.VISIBLE);
            // Touches on the panel are off while the cover is up, and onHideTools and
            // onRestoreTools turn them back on.
            toolsView.setTouchEnabled(false);
            toolsButton.setSelected(true);
            // The cover rectangle takes its top from the tools panel and its left, width and
            // height from the panel's door view.
            int top = toolsView.getTop();
            int left = toolsView.doorView.getLeft();
            int h = toolsView.doorView.getHeight();
            int w = toolsView.doorView.getWidth();
            if (coverView != null)
                coverView.showCover(left, top, w, h);
        }

        @Override
        public void onHideTools() {
            // The visibility guard makes a repeated hide call do nothing, so a panel that is
            // already hidden keeps its touch and cover state.
            if (toolsView.getVisibility() == View.VISIBLE) {
                toolsView.setVisibility(View.INVISIBLE);
                toolsView.setTouchEnabled(true);
                toolsButton.setSelected(false);
                if (coverView != null)
                    coverView.hideCover();
            }
        }

        @Override
        public void onRestoreTools() {
            ((SketchActivity) getActivity()).bindClickListeners();
            // The floor-height listener is restored through bindFloorButton. The lines below
            // restore the other listeners that unbindClickListeners cleared, apart from the rotate
            // buttons.
            SketchFragment.this.bindFloorButton();
            toolsView.setTouchEnabled(true);
            ((SketchActivity) getActivity()).writeSketchToDb(false);
            bottomView.setUseable(true);
            toolsView.setVisibility(View.INVISIBLE);
            toolsButton.setOnClickListener(SketchFragment.this);
            shareButton.setOnClickListener(SketchFragment.this);
            numSwitchButton.setOnClickListener(SketchFragment.this);
            screenSaveButton.setOnClickListener(SketchFragment.this);
            bluetoothButton.setOnClickListener(SketchFragment.this);
            biheSwitchButton.setOnClickListener(SketchFragment.this);
            toolsButton.setSelected(false);
            // Built on the application context, so it does not depend on the activity that
            // getActivity() returns.
            UserManager userService = new UserManager(FWApplication.getInstance());
            userService.setSketchGuideShown();
        }

    }

    private void bindFloorButton() {
        floorHeightButton.setOnClickListener(this);
    }

    /**
     * Clears the listeners so these buttons ignore taps until onRestoreTools sets them again.
     * lineSwitchButton and the two measure buttons keep theirs.
     */
    private void unbindClickListeners() {
        rotateButton.setOnClickListener(null);
        rotateLeftButton.setOnClickListener(null);
        rotateRightButton.setOnClickListener(null);

        toolsButton.setOnClickListener(null);

        shareButton.setOnClickListener(null);
        numSwitchButton.setOnClickListener(null);

        screenSaveButton.setOnClickListener(null);
        View blutooth = rootView.findViewById(R.id.img_blutooth);
        blutooth.setOnClickListener(null);
        biheSwitchButton.setOnClickListener(null);
        floorHeightButton.setOnClickListener(null);
    }

    /**
     * Affects only the three rotate buttons, and toggleTools passes the opposite of the panel's
     * visibility.
     */
    public void setToolsClickable(boolean flag) {
        rotateButton.setClickable(flag);
        rotateLeftButton.setClickable(flag);
        rotateRightButton.setClickable(flag);
    }

    /**
     * Dispatches on the event id. Ids registered in initViews without a branch here are delivered
     * and ignored.
     */
    @Override
    public void onEvent(int evtId, EventBus.Event event) {
        if (evtId == 7) {
            //移除工具栏,收到消息的是点击了其他地方
            toolsView.setVisibility(View.INVISIBLE);
            // Resetting to false keeps toggleTools in step, so the next tap on the tools button
            // shows the panel again.
            toolsHidden = false;
            if (!toolsHidden)
                toolsButton.setSelected(false);
        } else if (evtId == 14) {
            // Id 14 sets the Bluetooth view to state 3 and starts a measurement on the draw view's
            // touch listener.
            bleStateView.setState(3);
            drawView.getTouchListener().onMeasureStart();
        } else if (evtId == 15) {
            //连接成功
            bleStateView.setState(1);
        } else if (evtId == 57) {
            //实时更新蓝牙连接状态
            bleStateView.setState(2);
        } else if (evtId == 11) {
            //测量失败
            bleStateView.setState(4);

        } else if (evtId == 22) {
            // onClick posts id 22 as well, so this fragment also receives its own posts. Only
            // state 0 deselects the button, and state 1 leaves it as it is.
            if (event != null) {
                EventBus.LineSwitchEvent switchEvent = (EventBus.LineSwitchEvent) event;
                if (switchEvent.state == 0) {
                    lineSwitchButton.setSelected(false);
                }
            }
        } else if (evtId == 26) {

            DrawModel model = FWApplication.getInstance().getDrawModel();

            if (model != null) {
                // The angle is copied into a final local, so the posted Runnable applies the value
                // read when the event arrived.
                final int angle = model.compassAngle;
                // post runs setAngle later through the view's message queue, on the UI thread.
                compassView.post(new Runnable() {
                    @Override
                    public void run() {
                        compassView.setAngle(angle);
                    }
                });
            }
        } else if (evtId == 48) {
            //旋转指北针事件
            compassView.rotate();
        } else if (evtId == 17) {
            //开启快速测量
            if (event != null && BleController.getInstance(FWApplication.getInstance()).isConnected() && quickMeasureButton.getVisibility() == View.VISIBLE) {

                EventBus.StringData data = (EventBus.StringData) event;
                String valueStr = data.value;
                // A null or empty string is skipped. Otherwise the float is truncated, so "2345.7"
                // gives 2345, and a non-numeric string makes parseFloat throw
                // NumberFormatException.
                if (valueStr != null && !"".equals(valueStr)) {
                    Float value = Float.parseFloat(valueStr);
                    drawView.getTouchListener().onMeasureValue(value.intValue());
                }

            }
        } else if (evtId == 56) {
            //测量完毕
            switchMeasureMode(false);
            modelPropertyView.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matters because initViews registers again each time the view is
        // recreated.
        EventBus.unregister(7, this);
        EventBus.unregister(14, this);
        EventBus.unregister(15, this);
        EventBus.unregister(22, this);
        EventBus.unregister(25, this);
        EventBus.unregister(26, this);
        EventBus.unregister(48, this);
        EventBus.unregister(17, this);
        EventBus.unregister(56, this);
        EventBus.unregister(57, this);
        EventBus.unregister(11, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_quick_measure:
                onQuickMeasure();
                break;
            case R.id.btn_measure_end:
                onMeasureEnd();
                break;
            case R.id.img_floor_height:
                //点击层高
                onFloorHeightClick();
                break;
            //楼栋切换
            case R.id.img_bihe_switch:
                toggleBihe();
                break;
            case R.id.img_blutooth:
                //事件点击
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_ly");
                //判断如果会员权限不可用就提示
                if (deviceService.isVipType() && deviceService.getBluetoothEnable() == 0) {
                    showToast("蓝牙功能不可用");
                    return;
                }

                Intent intent = new Intent(getActivity(), BluetoothActivity.class);
                startActivity(intent);
                break;
            case R.id.img_line_switch:
                //改变选中状态

                lineSwitchButton.setSelected(!lineSwitchButton.isSelected());
                EventBus.LineSwitchEvent switchEvent = new EventBus.LineSwitchEvent();
                switchEvent.state = lineSwitchButton.isSelected() ? 1 : 0;
                EventBus.post(22, switchEvent);
                break;
            case R.id.img_num_switch:
                //切换数字
                //改变选中状态
                numSwitchOn = !numSwitchOn;
                PreferenceStore.getInstance().putBoolean("num_switch", numSwitchOn);
                numSwitchButton.setSelected(numSwitchOn);
                drawView.setShowNumber(numSwitchOn);
                //重画
                drawView.redraw();
                break;
            case R.id.img_screen_save:
                //截图
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_jp");
                // Requires a saveable sketch with at least one corner, as checked by
                // isSketchSaveable.
                if (isSketchSaveable())
                    saveToAlbum();
                else
                    Toast.makeText(getActivity(), "保存后再截图哦", Toast.LENGTH_SHORT).show();
                break;
            case R.id.img_share:
                //分享
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_fx");
                share2();
                break;
            case R.id.iv_sketch_tools:
                //点击底部工具按钮事件
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_gj");
                toggleTools();
                break;
        }
    }

    /**
     * Ends the measurement on the touch listener first, then hides the measure buttons and shows
     * the bottom bar.
     */
    private void onMeasureEnd() {
        drawView.getTouchListener().endMeasure();
        switchMeasureMode(false);

    }

    private void onQuickMeasure() {
        drawView.getTouchListener().startQuickMeasure();

    }

    private void onFloorHeightClick() {
        DrawModel model = FWApplication.getInstance().getDrawModel();
        // Uses 2800.0 when no draw model exists. Otherwise it passes the model's floor height to
        // the activity's dialog with false.
        float val = model == null ? 2800.0F : model.floorHeight;
        ((SketchActivity) getActivity()).showFloorHeightDialog(val, false);
    }

    private void toggleBihe() {
        // The button starts selected, so the first tap deselects it and posts 25, and the next tap
        // selects it and posts 24.
        if (biheSwitchButton.isSelected()) {
            //关闭楼栋
            biheSwitchButton.setSelected(false);
            EventBus.post(25);
        } else {
            biheSwitchButton.setSelected(true);
            EventBus.post(24);
        }
    }

    private void share2() {
        // Activation is checked before saveability, so an inactive user sees only the activation
        // toast.
        if (!isActivated) {
            showToast(getResources().getString(R.string.user_notactive_toast));
            return;
        }
        if (isSketchSaveable()) {
            final String houseNo = ((SketchActivity) getActivity()).getHouseNo();
            //友盟页面分享
            Config.isloadUrl = true;
            final UMShareAPI shareApi = UMShareAPI.get(getActivity());
            SHARE_MEDIA[] shareList = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE};
            final String shareUrl = "http://measure.example/measure/open/share?no=" + houseNo;
            // The board lists WeChat, QQ and WeChat Moments, and each tap is handled by the switch
            // below.
            new ShareAction(getActivity()).setDisplayList(shareList).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // The root view is captured before the switch, so the capture happens even
                    // when the chosen app is not installed.
                    AppUtils.captureView(rootView, "screenShot");
                    UMImage image = new UMImage(getActivity(), R.mipmap.ic_launcher);
                    switch (share_media) {
                        case WEIXIN:
                            EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_fx_wx");
                            // Each branch shares, records the screenshot and calls syncToCloud
                            // only when the chosen app is installed. Otherwise it shows a toast
                            // and does nothing else.
                            if (shareApi.isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).
                                        withMedia(image).withText(((SketchActivity) getActivity()).community + ",量房档案").
                                        withTitle(getString(R.string.shareTitleStr)).withTargetUrl(shareUrl).share();
                                recordScreenShot(FileUtils.getStorageDir(getActivity()) + "/img/screenShot", houseNo);
                                syncToCloud();
                            } else {
                                Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case WEIXIN_CIRCLE:
                            if (shareApi.isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE)) {
                                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).
                                        withMedia(image).withText(((SketchActivity) getActivity()).community + ",量房档案").withTitle(getString(R.string.shareTitleStr)).withTargetUrl(shareUrl).share();
                                recordScreenShot(FileUtils.getStorageDir(getActivity()) + "/img/screenShot", houseNo);
                                syncToCloud();
                            } else {
                                Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case QQ:
                            EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_fx_qq");
                            Config.isloadUrl = false;
                            if (shareApi.isInstall(getActivity(), SHARE_MEDIA.QQ)) {
                                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).
                                        withMedia(image).withText(((SketchActivity) getActivity()).community + ",量房档案").withTitle(getString(R.string.shareTitleStr)).withTargetUrl(shareUrl).share();
                                recordScreenShot(FileUtils.getStorageDir(getActivity()) + "/img/screenShot", houseNo);
                                syncToCloud();
                            } else {
                                Toast.makeText(FWApplication.getInstance(), "当前手机未安装QQ", Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }
            }).open();

        } else {
            Toast.makeText(getActivity(), "保存后再分享哦", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the rows for sketchNo and updates yun_flag from the server's reply.
     */
    private void syncToCloud() {
        if (null == sketchNo)
            sketchNo = ((SketchActivity) getActivity()).getHouseNo();
        final BaseDao dao = new BaseDao<>();
        // Finds every HouseLayout row whose "no" equals sketchNo.
        List houseLayouts = dao.queryByEq(HouseLayout.class, "no", sketchNo);
        final ArrayList dataList = new ArrayList<>();
        // The "uuid" config value, or "" when it is absent, goes into each uploaded map.
        String activeCode = AppUtils2.getConfig(FWApplication.getInstance(), "uuid", "");
        for (int i = 0; i < houseLayouts.size(); i++) {
            // Only rows with yun_flag 0 are sent. The upload still runs when none qualify.
            if (((HouseLayout) houseLayouts.get(i)).getYun_flag() == 0) {
                dataList.add(((HouseLayout) houseLayouts.get(i)).toMap(activeCode));
            }
        }
        ActiveCodeApi.uploadHouseList(dataList, new HttpCallback() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onResult(String response) {
                // The reply is checked by substring. A reply containing "10000" updates "yun_flag"
                // to "1" for every row with this no, but only if at least one row was sent.
                if (!TextUtils.isEmpty(response) && response.contains("10000")) {
                    if (dataList.size() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("yun_flag", "1");
                        dao.updateByEq(HouseLayout.class, values, "no", sketchNo);
                    }
                } else if (TextUtils.isEmpty(response) || !response.contains("11111")) {
                    Toast.makeText(getActivity(), "同步失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e) {
                //上传失败标识
                showToast("数据同步失败,稍后再试");

            }

            @Override
            public void onFinish() {

            }
        });

    }


    /**
     * Expects the application's draw model to exist, and returns true only when the activity
     * reports saveable and the model has at least one corner.
     */
    private boolean isSketchSaveable() {
        DrawModel model = FWApplication.getInstance().getDrawModel();
        boolean hasRooms = model.getCorners().size() > 0;
        SketchActivity act = (SketchActivity) getActivity();
        boolean result = act.isSaveable() && hasRooms;
        return result;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    public void saveScreenShot() {
        // Any exception while reading the room count, such as a missing draw model, ends the
        // method quietly.
        int t = 0;
        try {
            t = FWApplication.getInstance().getDrawModel().getRooms().size();
        } catch (Exception e) {
            return;
        }
        if (drawView != null && t > 0) {
            if (getActivity() != null) {
                final String houseNo = ((SketchActivity) getActivity()).getHouseNo();
                // The view is captured on the calling thread, and only recordScreenShot runs on
                // the new thread.
                AppUtils.captureView(rootView, "screenShot");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Uses the application instead of getActivity(), which can return null
                            // if the fragment detaches while the thread runs.
                            recordScreenShot(FileUtils.getStorageDir(FWApplication.getInstance()) + "/img/screenShot", houseNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        }
    }


    public void saveToAlbum() {
        //截取全屏图片
        AppUtils.saveViewToAlbum(rootView, sketchNo, sketchNo);
        Toast.makeText(getActivity(), "图片已生成,请到相册进行查看", Toast.LENGTH_SHORT).show();
    }

    /**
     * true swaps the bottom bar for the quick-measure and end buttons, and false does the reverse.
     * Because id 17 needs the quick-measure button visible, this also decides whether live values
     * are applied.
     */
    public void switchMeasureMode(boolean s) {
        if (s) {

            bottomView.setVisibility(View.GONE);
            quickMeasureButton.setVisibility(View.VISIBLE);
            measureEndButton.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            quickMeasureButton.setVisibility(View.GONE);
            measureEndButton.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void recordScreenShot(String relativePath, String name) {
    }

    @Override
    protected String getFragmentName() {
        return TAG;
    }
}
