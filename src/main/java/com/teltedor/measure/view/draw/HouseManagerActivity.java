/*
 * Shows one saved house layout and acts as the hub for every tool that works on it. On each
 * resume, a background thread reads the layout row for houseNo from the local database. It keeps
 * the record, the raw JSON and a parsed DrawModel, runs the model through DataConvert and writes
 * the converted form back. Through uiHandler it loads a local 2d.html page, and onPageFinished
 * injects the stored JSON into that page. The drawModel, houseRecord and houseJson fields are
 * written on those worker threads and read later on the UI thread by the tile handlers. Most tile
 * handlers gate on the licence flags, check that rooms exist and are named, then start another
 * activity. FWApplication's shared draw model is cleared on create and on exit, and set only just
 * before the quotation or design screen starts.
 */
package com.teltedor.measure.view.draw;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.model.DataConvert;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.FLDrawModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.service.avatar.FileService;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.service.quotation.QuotationChargeRepository;
import com.teltedor.measure.service.user.SyncManager;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.view.design.DesignActivity;
import com.teltedor.measure.view.flat.FLDisplayActivity;
import com.teltedor.measure.view.flat.ModelDownloadManager;
import com.teltedor.measure.view.quotation.QuotationActivity;
import com.teltedor.measure.widget.LoadingDialog;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.teltedor.measure.widget.UserActiveDialog;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as the click listener for every tile and title-bar icon wired in initViews, and as the
 * bus listener for sync-state events. Most tiles require isLicensed or isDemoUser, which
 * refreshPermissions reloads on every resume.
 */
public class HouseManagerActivity extends BaseActivity implements View.OnClickListener,
        EventBus.EventListener {
    /**
     * Preference key that openFlatView sets to 1; initViews reads it but does not keep the value.
     */
    private static final String SHOW_FLATVIEW_TOAST_KEY = "show_flatview_toast";

    private WebView drawWebView;
    /**
     * Reloaded from the "show_3d" preference, with "1" as fallback, each time refreshPermissions
     * runs.
     */
    private String show3dFlag = "1";
    private TextView houseTitleView;
    private TextView houseUserView;
    private TextView houseDateView;
    private ImageView backButton;
    private ImageView syncButton;
    /**
     * Written only by the worker thread started in refreshPermissions, and only ever to true, when
     * either quotation preference for the current user is non-empty. openQuotation stops with a
     * toast while it is false.
     */
    private boolean hasQuotationData;
    private LinearLayout sharePanel;

    /**
     * Written on the loader thread by loadHouseData and convertAndSave, and read on the UI thread
     * by the tile handlers. It stays null until a load finds a row, and every readiness check
     * treats null as not ready.
     */
    private DrawModel drawModel;
    private String houseNo;
    /**
     * Row for houseNo, null until loadHouseData finds a match. refreshHouseInfo, the share
     * actions, the calculators and syncHouse's success path all read its fields.
     */
    private HouseLayout houseRecord;
    private boolean isLicensed;
    private boolean isDemoUser = false;
    /**
     * Holds the current user id. syncHouse treats any house number ending in this value as sample
     * data and does not upload it.
     */
    private String sampleSuffix;

    /**
     * Raw layout JSON handed from the loader thread to onPageFinished, which passes it to the
     * page's showHouse function.
     */
    private String houseJson;
    /**
     * Created while the activity is being constructed on the main thread, so runnables posted to
     * it run where views may be touched.
     */
    private Handler uiHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_manager);
        // Clears any model left by a previous house, so syncHouse's room check and later screens
        // see null until this screen sets the model again.
        FWApplication.getInstance().setDrawModel((DrawModel) null);

        // Every query, save and launch in this class is keyed on this number; when it is empty,
        // the sketch, calculator and CAD paths show a toast and stop.
        this.houseNo = getIntent().getStringExtra("houseNo");

        this.sampleSuffix = new UserManager(this).getUserId();

        // Only views are built here; data loading lives in onResume so it repeats each time the
        // user returns from an editor.
        initViews();
    }

    private void initViews() {
        // Same dark colour as the WebView background set below, so the status bar and the drawing
        // area blend.
        setStatusBarColor(Color.parseColor("#2e3033"));

        this.backButton = (ImageView) findViewById(R.id.iv_back);
        View titlebar = findViewById(R.id.titlebar);
        titlebar.setBackgroundColor(Color.TRANSPARENT);
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        backButton.setColorFilter(Color.WHITE);
        titleTextView.setTextColor(Color.WHITE);
        backButton.setOnClickListener(this);
        titleTextView.setText("户型管理");
        // The title text stays invisible; the house title, owner and date views carry the header
        // instead.
        titleTextView.setVisibility(View.INVISIBLE);

        houseTitleView = (TextView) findViewById(R.id.manager_house_title);
        houseUserView = (TextView) findViewById(R.id.manager_house_user);
        houseDateView = (TextView) findViewById(R.id.manager_house_date);

        findViewById(R.id.ll_sketch_house).setOnClickListener(this);
        findViewById(R.id.ll_flat_house).setOnClickListener(this);
        findViewById(R.id.ll_facade_house).setOnClickListener(this);
        findViewById(R.id.ll_3d_house).setOnClickListener(this);
        findViewById(R.id.ll_area_house).setOnClickListener(this);
        findViewById(R.id.ll_flat_layout).setOnClickListener(this);
        findViewById(R.id.ll_quotation_house).setOnClickListener(this);
        findViewById(R.id.ll_record_house).setOnClickListener(this);
        findViewById(R.id.ll_info_house).setOnClickListener(this);
        findViewById(R.id.ll_material_cal).setOnClickListener(this);
        findViewById(R.id.ll_tile_calcu).setOnClickListener(this);
        findViewById(R.id.ll_cad_download).setOnClickListener(this);
        this.syncButton = (ImageView) findViewById(R.id.iv_right_2);
        this.syncButton.setOnClickListener(this);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);

        // First load of the licence flags and quotation flag; onResume runs it again.
        refreshPermissions();

        drawWebView = (WebView) findViewById(R.id.draw_webview);
        drawWebView.setBackgroundColor(Color.parseColor("#2e3033"));
        WebSettings webSettings = drawWebView.getSettings();
        // JavaScript has to be enabled because the layout is drawn by calling the page's showHouse
        // function through javascript: URLs.
        webSettings.setJavaScriptEnabled(true);
        IdGenerator.setViewHeight(drawWebView, 0.46666667F);
        drawWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(android.webkit.ConsoleMessage message) {
                return super.onConsoleMessage(message);
            }
        });
        drawWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after each load of 2d.html. loadHouseData sets houseJson before
                // posting the load, so the JSON is pushed once the page's script exists. For
                // example, a value x'y is sent as showHouse('x\'y').
                if (houseJson != null) {
                    // escape for a single-quoted JavaScript string literal
                    String escapedJson = houseJson.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r")
                            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
                    String params = "javascript:showHouse('" + escapedJson + "')";
                    drawWebView.loadUrl(params);
                }
            }
        });

        PreferenceStore.getInstance().getInt(SHOW_FLATVIEW_TOAST_KEY, 0);
        ImageView rightImageView = (ImageView) findViewById(R.id.iv_right);
        rightImageView.setImageResource(R.drawable.icon_fenxiang);
        rightImageView.setOnClickListener(this);
        syncButton.setVisibility(View.VISIBLE);
        // Panel shown by showShareBoard and hidden again by a tap on it or after any share button.
        sharePanel = (LinearLayout) findViewById(R.id.ll_share);
    }

    private void adjustItemWidths() {
        int width = NetworkUtil.getScreenWidth(this);
        // Each tile gets a third of the screen width; for example, a 1080 px wide screen gives 360
        // px per tile.
        int itemWidth = width / 3;
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_sketch_house).getParent(), 1f, itemWidth);
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_flat_house).getParent(), 1f, itemWidth);
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_facade_house).getParent(), 1f, itemWidth);
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_3d_house).getParent(), 1f, itemWidth);
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_area_house).getParent(), 1f, itemWidth);
        // These three tiles sit one layout level deeper than the others, so their grandparent is
        // the container that gets sized.
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_flat_layout).getParent().getParent(), 1f, itemWidth);
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_quotation_house).getParent().getParent(), 1f, itemWidth);
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_record_house).getParent().getParent(), 1f, itemWidth);
        IdGenerator.setViewHeightPx((View) findViewById(R.id.ll_info_house).getParent(), 1f, itemWidth);
    }

    private void refreshPermissions() {
        // Licence state is re-read on every call, so an activation made on another screen takes
        // effect on return.
        this.show3dFlag = PreferenceStore.getInstance().getString("show_3d", "1");
        UserManager userManager = new UserManager(this);
        this.isLicensed = userManager.isVipType();
        isDemoUser = userManager.isDemoUser();
        // Preference reads run off the UI thread; their result reaches hasQuotationData some time
        // after this method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = new UserManager(FWApplication.getInstance()).getUserId();
                PreferenceStore preferenceStore = PreferenceStore.getInstance();
                String baseData = preferenceStore.getString(QuotationChargeRepository.serviceKey(userId));
                // Either the service key or the suit key being non-empty is enough; when both are
                // empty the flag keeps whatever value it had.
                if (!TextUtils.isEmpty(baseData)) {
                    hasQuotationData = true;
                }
                String extraData = preferenceStore.getString(QuotationChargeRepository.suitKey(userId));
                if (!TextUtils.isEmpty(extraData)) {
                    hasQuotationData = true;
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for event 46 on every resume (once, as the bus keeps a listener once) until
        // onDestroy; onEvent uses it to switch the sync icon when a sync for this house succeeds.
        EventBus.register(46, this);
        // Flags are refreshed before the reload so that, after returning from an editor, both the
        // gating and the drawn layout reflect the latest data.
        refreshPermissions();
        loadHouseData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onResume.
        EventBus.unregister(46, this);
        super.onDestroy();
    }

    /**
     * Runs the database read on a new thread. It stores the record, JSON and model, posts the page
     * load and header refresh to the UI thread, and then converts the model and writes it back,
     * all on this worker thread.
     */
    private void loadHouseData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 启动时加载
                BaseDao<HouseLayout> recordBaseDao = new BaseDao<>();
                // Only the first row matching "no" is used; no match falls to the toast branch
                // below.
                ArrayList<HouseLayout> records = (ArrayList<HouseLayout>) recordBaseDao.queryByEq(HouseLayout.class, "no", houseNo);
                if (records.size() > 0) {
                    houseRecord = records.get(0);
                    final String data = houseRecord.getData();
                    // This must be set before the page load is posted, because onPageFinished
                    // reads it.
                    houseJson = data;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The page is reloaded on every resume; each finished load injects the
                            // current houseJson again.
                            drawWebView.loadUrl("file:///android_asset/drawFlatView/2d.html");
                        }
                    });
                    // Posts the header update; because data is passed here, it also calls
                    // showHouse() with no arguments on the page.
                    refreshHouseInfo(data);

                    String floatJson = houseRecord.getFlatData();
                    FLDrawModel flModel = null;
                    if (!TextUtils.isEmpty(floatJson)) {
                        // Flat data is parsed only when present; otherwise null goes to
                        // DataConvert.
                        flModel = FLDrawModel.parseFromJson(houseNo, floatJson);
                    }
                    // Null or empty layout data gives an empty DrawModel, so the room-count checks
                    // in the tile handlers fail with a toast rather than with a null model.
                    if (data != null && !"".equals(data)) {
                        DrawModel model = new DrawModel(data);
                        drawModel = model;
                        // Conversion and the database write both happen on this worker thread.
                        convertAndSave(flModel);
                    } else {
                        drawModel = new DrawModel();
                    }
                } else {
                    // No row for houseNo: only a toast is shown, and drawModel and houseRecord
                    // keep their previous values, which are null on the first resume.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast("当前户型不存在");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * DataConvert takes the current drawModel plus the parsed flat model. When convert returns
     * null, nothing is saved and drawModel stays the freshly parsed model. Otherwise the converted
     * model replaces drawModel and is persisted together with any converted flat model.
     */
    private void convertAndSave(FLDrawModel model) {
        DataConvert dataConvert = new DataConvert(drawModel);
        dataConvert.setFLDrawModel(model);
        DrawModel newDrawModel = dataConvert.convert();
        FLDrawModel newFlDrawModel = dataConvert.convertFlModelData();
        if (newDrawModel != null) {
            drawModel = newDrawModel;
            // flatJson stays null when no flat model comes back, and saveHouseData then leaves the
            // stored flatData column untouched.
            String flatJson = null;
            if (newFlDrawModel != null) {
                flatJson = newFlDrawModel.toJson();
            }
            saveHouseData(drawModel, this.houseNo, flatJson);
        }
    }

    /**
     * Collects the walls referenced by each room's realityWalls, drops every other wall and its
     * corners from drawModel, and saves the result on a new thread.
     */
    private void removeUnusedWalls() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<WallModel> walls = new ArrayList<>();
                for (int i = 0; i < drawModel.getRooms().size(); i++) {
                    RoomModel room = drawModel.getRooms().get(i);
                    walls.addAll(room.realityWalls);
                }
                // Builds a comma-joined list such as "w1,w2,"; each wall of the model is then
                // looked up in this string by name.
                StringBuilder sb = new StringBuilder();
                for (WallModel wall : walls) {
                    sb.append(wall.name).append(",");
                }
                String wallNames = sb.toString();
                // Unused walls are gathered first and removed in a second loop, because removing
                // from getWalls() while the for-each loop walks it would throw
                // ConcurrentModificationException.
                ArrayList<WallModel> unusedwall = new ArrayList<>();
                for (WallModel wall : drawModel.getWalls()) {
                    if (!wallNames.contains(wall.name)) {
                        unusedwall.add(wall);
                    }
                }
                for (WallModel wall : unusedwall) {
                    drawModel.getWalls().remove(wall);
                    drawModel.removeCornerFromWall(wall);
                }
                // Null flat JSON keeps the stored flatData column as it is.
                saveHouseData(drawModel, HouseManagerActivity.this.houseNo, null);
            }
        }).start();
    }

    /**
     * Serialises the model and updates the row whose "no" equals the given number, then logs
     * whatever updateByEq returns.
     */
    private void saveHouseData(DrawModel drawModel, String no, String flatJson) {
        String newData = drawModel.modelToJson(true).toString();
        BaseDao<HouseLayout> baseDao = new BaseDao<>();
        ContentValues contentValues = new ContentValues();
        contentValues.put("data", newData);
        // Each save marks origin as "1" and stamps the app's versionName, prefixed with "v".
        contentValues.put("origin", "1");
        contentValues.put("version", "v" + AppUtils.getVersionName(FWApplication.getInstance()));
        // An empty or null flatJson leaves the column out of the update, so the existing flat data
        // survives.
        if (!TextUtils.isEmpty(flatJson)) {
            contentValues.put("flatData", flatJson);
        }
        Logger.e("newdata", "" + baseDao.updateByEq(HouseLayout.class, contentValues, "no", no));
    }

    /**
     * Runs on the UI thread through uiHandler and reads houseRecord there. Both callers reach it
     * only after houseRecord has been assigned.
     */
    private void refreshHouseInfo(final String data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                houseUserView.setText("业主:" + houseRecord.getOwnername());
                // By operator precedence, a null community name shows only the fallback text;
                // otherwise the community name, two spaces and hl_desc are shown.
                houseTitleView.setText(houseRecord.getCommunity_name() == null ? "未知" : houseRecord.getCommunity_name() + "  " + houseRecord.getHl_desc());
                // A yun_flag of 1 selects icon_tongbu, and any other value selects
                // icon_tongbu_pre; onEvent also switches to icon_tongbu after a sync.
                if (houseRecord.getYun_flag() == 1) {
                    syncButton.setImageResource(R.drawable.icon_tongbu);
                } else {
                    syncButton.setImageResource(R.drawable.icon_tongbu_pre);
                }
                // modify_time is parsed as a 14-digit yyyyMMddHHmmss stamp and shown as
                // yyyy-MM-dd. Any parse failure, including a null value, is caught and leaves the
                // date text unchanged.
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date modifyTime = df.parse(houseRecord.getModify_time());
                    df = new SimpleDateFormat("yyyy-MM-dd");
                    String dateStr = df.format(modifyTime);
                    houseDateView.setText("日期:" + dateStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The sync success path passes null, which refreshes the labels without calling
                // into the page.
                if (data != null) {
                    drawWebView.loadUrl("javascript:showHouse()");
                    Logger.e("webView", "javascript:showHouse()");
                }
            }
        });
    }

    @JavascriptInterface
    public void showToat(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HouseManagerActivity.this, "hello world!!!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The sketch, 3D, flat, facade and area tiles all go to openSketch with types 0, 1, 2, 3
        // and 4 respectively.
        switch (view.getId()) {
            case R.id.iv_back:
                exitDraw();
                break;
            case R.id.ll_sketch_house:
                openSketch(0);
                break;
            case R.id.ll_3d_house:
                openSketch(1);
                break;
            case R.id.ll_flat_house:
                openSketch(2);
                break;
            case R.id.ll_facade_house:
                // Passing requires either a licence or a demo account; otherwise the activation
                // dialog appears and the return skips the launch.
                if (!isLicensed&&!isDemoUser) {
                    showInactiveDialog();
                    return;
                }
                openSketch(3);
                break;
            case R.id.ll_area_house:
                if (!isLicensed&&!isDemoUser) {
                    showInactiveDialog();
                    return;
                }
                openSketch(4);
                break;
            case R.id.ll_quotation_house:
                // The event is tracked before the gate, so taps by users who are not activated are
                // counted too.
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_yjbj");
                if (!isLicensed&&!isDemoUser) {
                    showInactiveDialog();
                    return;
                }
                openQuotation();
                break;
            case R.id.ll_record_house:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_acjl");
                if (!isLicensed&&!isDemoUser) {
                    showInactiveDialog();
                    return;
                }
                openPicManager();
                break;
            case R.id.ll_info_house:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_hxxq");
                Intent intent = new Intent(HouseManagerActivity.this, SaveDrawActivity.class);
                intent.putExtra("no", houseNo);
                startActivity(intent);
                break;
            case R.id.ll_flat_layout:
                if (!isLicensed&&!isDemoUser) {
                    showInactiveDialog();
                    return;
                }
                // Here tracking happens after the gate, so only permitted taps are counted.
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_pmbj");
                openFlatView();
                break;
            case R.id.iv_right_2:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_tb");
                syncHouse();
                break;
            case R.id.iv_right:
                showShareBoard();
                break;
            case R.id.ll_tile_calcu:
                if (!isLicensed&&!isDemoUser) {
                    showInactiveDialog();
                    return;
                }
                openTileCalc();
                break;
            case R.id.ll_material_cal:
                if (!isLicensed&&!isDemoUser) {
                    showInactiveDialog();
                    return;
                }
                openMaterialCalc();
                break;
            // The CAD tile opens the same share panel as the share icon.
            case R.id.ll_cad_download:
                showShareBoard();
                break;
        }
    }

    /**
     * Builds the download address from houseNo and names the file after houseRecord's community
     * name plus "_cad.dxf", so houseRecord must already be loaded.
     */
    private void downloadCad() {
        if (TextUtils.isEmpty(houseNo)) {
            showToast("户型编号丢失,请退出重进");
            return;
        }
        showToast("开始下载,请确认户型数据已经同步");
        String url = "http://3d.measure.example/measure/admin/mhouselayout/loadcad/?no=" + houseNo;
        FileService.downloadFile(getApplicationContext(), url, houseRecord.getCommunity_name() + "_cad.dxf");
    }

    private void openMaterialCalc() {
        if (TextUtils.isEmpty(this.houseNo)) {
            showToast("户型编号丢失,请退出重进");
            return;
        }
        // Requires at least one room and every room named, the same rules as isDrawReady, but with
        // short toasts.
        if (this.drawModel == null || this.drawModel.getRooms().size() <= 0) {
            Toast.makeText(this, "没有成型的房间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!allRoomsNamed()) {
            Toast.makeText(this, "有未命名房间", Toast.LENGTH_SHORT).show();
            return;
        }
        // The record's detail area goes along with the model to the material calculator.
        HouseMaterialCalActivity.launch(this, this.houseNo, this.drawModel, houseRecord.getDetail_area());
    }

    private void openTileCalc() {
        if (TextUtils.isEmpty(this.houseNo)) {
            showToast("户型编号丢失,请退出重进");
            return;
        }
        if (this.drawModel == null || this.drawModel.getRooms().size() <= 0) {
            Toast.makeText(this, "没有成型的房间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!allRoomsNamed()) {
            Toast.makeText(this, "有未命名房间", Toast.LENGTH_SHORT).show();
            return;
        }
        HouseTilesActivity.launch(this, this.houseNo);
    }

    /**
     * Every path through this method ends in openFlatDisplay; the download is offered only when
     * there is no local model and the download status is not 2.
     */
    private void openFlatView() {
        if (this.drawModel == null || this.drawModel.getRooms().size() == 0) {
            Toast.makeText(this, "没有成型的房间", Toast.LENGTH_LONG).show();
            return;
        }
        PreferenceStore.getInstance().edit().putInt(SHOW_FLATVIEW_TOAST_KEY, 1).apply();
        final ModelDownloadManager downloadManager = new ModelDownloadManager(this);
        if (downloadManager.hasLocalModel()) {
            openFlatDisplay();
        } else {
            // When the status query returns 2, the display opens without any prompt.
            if (downloadManager.queryDownloadStatus() == 2) {
                openFlatDisplay();
                return;
            }
            // Network state is captured when the dialog is built and is not checked again when the
            // user confirms.
            final boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable((Context) this);
            final boolean isWifi = NetworkUtil.isWifi((Context) this);
            MessageDialogFragment confirmDialog = MessageDialogFragment.newInstanceWithButtons("是否下载3d模型资源？取消后," +
                    "3d模型不可以查看", "提示", "确定", "取消");
            FragmentManager fm = getFragmentManager();
            confirmDialog.show(fm, "confirmFragment");
            confirmDialog.setListener(new MessageDialogFragment.DialogListener() {
                @Override
                public void onConfirm() {
                    // With no network, the user gets a toast and the display opens without
                    // starting a download.
                    if (!isNetworkAvailable) {
                        showToast("当前网络不可用,请检查网络");
                        openFlatDisplay();
                        return;
                    }
                    // On a mobile connection, a second confirmation is asked for before
                    // downloading.
                    if (isNetworkAvailable && !isWifi) {
                        confirmDownloadOnMobile();
                        return;
                    }
                    // On Wi-Fi, the display opens first and the download starts right after.
                    openFlatDisplay();
                    downloadManager.startDownload(getResources().getString(R.string.download_3dmodel_url));
                }

                @Override
                public void onCancel() {
                    openFlatDisplay();
                }
            });
        }
    }

    /**
     * Second prompt for mobile data: both buttons open the display, and confirm starts the
     * download before opening it.
     */
    private void confirmDownloadOnMobile() {
        final ModelDownloadManager downloadManager = new ModelDownloadManager(this);
        MessageDialogFragment confirmDialog = MessageDialogFragment.newInstanceWithButtons("当前非Wifi网络,继续下载" +
                "3d模型?", "提示", "确定", "取消");
        FragmentManager fm = getFragmentManager();
        confirmDialog.show(fm, "fragment");
        confirmDialog.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                downloadManager.startDownload(getResources().getString(R.string.download_3dmodel_url));
                openFlatDisplay();
            }

            @Override
            public void onCancel() {
                openFlatDisplay();
            }
        });
    }

    private void openFlatDisplay() {
        Intent intent = new Intent(HouseManagerActivity.this, FLDisplayActivity.class);
        intent.putExtra("no", this.houseNo);
        startActivity(intent);
    }

    /**
     * Activation dialog shown by every gated tile when the user has neither a licence nor a demo
     * account.
     */
    private void showInactiveDialog() {
        new UserActiveDialog().show(getSupportFragmentManager(), "UserActiveFragment");
    }

    private void openPicManager() {
        Intent intent = new Intent(this, HousePicManagerActivity.class);
        intent.putExtra("houseNo", this.houseNo);
        startActivity(intent);
    }

    /**
     * Clears the shared model so the next screen does not pick up this house's model; both the
     * back icon and the system back button come here.
     */
    private void exitDraw() {
        FWApplication.getInstance().setDrawModel((DrawModel) null);
        finish();
    }

    /**
     * Requires a ready model and a live network before contacting the design service.
     */
    private void checkAndRequestDesign() {
        boolean isReady = isDrawReady();
        if (isReady) {
            boolean isAvailable = NetworkUtil.isNetworkAvailable(FWApplication.getInstance());
            if (!isAvailable) {
                showToast("当前网络不可用，请稍后重试！");
                return;
            }
            fetchDesignOrder();
        }
    }

    private void fetchDesignOrder() {
        BaseDao<HouseLayout> baseDao = new BaseDao<>();
        // The database is queried on the calling thread. The house must have a row whose yun_flag
        // is non-zero, meaning it has been synced.
        ArrayList<HouseLayout> records = (ArrayList<HouseLayout>) baseDao.queryByEq(HouseLayout.class, "no", this.houseNo);
        if (records == null || records.size() == 0 || records.get(0).getYun_flag() == 0) {
            Toast.makeText(this, "户型未同步", Toast.LENGTH_SHORT).show();
        } else {
            final LoadingDialog loading = new LoadingDialog(this);
            loading.show("加载中...");
            DesignEvaluateService evaluateService = new DesignEvaluateService();
            // The loading dialog is dismissed on both the success and the failure callback.
            evaluateService.queryOrderNo(this.houseNo, new DesignEvaluateService.DesignCallback() {
                @Override
                public void onFailure(Object obj) {
                    handleError((String) obj);
                }

                @Override
                public void onSuccess(Object obj) {
                    handleOrderNo((DesignModel.DesignOrderNoResp) obj);
                }

                public void handleOrderNo(DesignModel.DesignOrderNoResp orderNoResp) {
                    Bundle bundle = new Bundle();
                    bundle.putString("no", houseNo);
                    // A non-empty order_no gives design_state 100002 with that value. Failing
                    // that, a non-empty demand_no gives 100003 with that value. Otherwise the
                    // state is 100001. A null response leaves only "no" in the bundle.
                    if (orderNoResp != null) {
                        if (!TextUtils.isEmpty(orderNoResp.order_no)) {
                            bundle.putInt("design_state", 100002);
                            bundle.putString("design_value", orderNoResp.order_no);
                            bundle.putString("no", houseNo);
                        } else if (!TextUtils.isEmpty(orderNoResp.demand_no)) {
                            bundle.putInt("design_state", 100003);
                            bundle.putString("design_value", orderNoResp.demand_no);
                            bundle.putString("no", houseNo);
                        } else {
                            bundle.putInt("design_state", 100001);
                            bundle.putString("no", houseNo);
                        }
                    }
                    loading.dismissLoading();
                    // The model is set on the application just before launch, so the design screen
                    // starts with this house's model.
                    FWApplication.getInstance().setDrawModel(HouseManagerActivity.this.drawModel);
                    Intent intent = new Intent(HouseManagerActivity.this, DesignActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                public void handleError(String errorMsg) {
                    if (loading != null) {
                        loading.dismissLoading();
                    }
                    showToast(errorMsg);
                }
            });
        }
    }

    /**
     * Two gates apply in order: quotation base data must exist, and then the drawing must pass
     * isDrawReady, which shows its own toasts.
     */
    private void openQuotation() {
        if (!hasQuotationData) {
            showToast(getResources().getString(R.string.no_quo_base_data_toast));
            return;
        }
        boolean isReady = isDrawReady();
        if (isReady) {
            // Shares the current model through the application object for the quotation screen
            // started below.
            FWApplication.getInstance().setDrawModel(this.drawModel);
            Intent intent = new Intent(this, QuotationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("no", houseNo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Type 1 needs a supported device and at least one room; the other types open SketchActivity
     * even when the model is empty or still null.
     */
    public void openSketch(int type) {
        boolean arCoreSupported = IdGenerator.isSupportedDevice(getApplicationContext());
        if (!arCoreSupported&&type == 1) {
            showToast(getResources().getString(R.string.not_support3d));
            return;
        }
        if (TextUtils.isEmpty(this.houseNo)) {
            showToast("户型编号丢失,请退出重进");
            return;
        }
        if (type == 1 && (this.drawModel == null || this.drawModel.getRooms().size() <= 0)) {
            Toast.makeText(this, "没有成型的房间", Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(this, SketchActivity.class);
            intent.putExtra("no", houseNo);
            intent.putExtra("type", type);
            intent.putExtra("isBack", true);
            // The community is null when houseRecord has not loaded yet.
            intent.putExtra("community", houseRecord == null ? null : houseRecord.getCommunity_name());
            startActivity(intent);
        }

    }

    /**
     * A null model returns false without a toast, since the data is not loaded yet. An empty room
     * list or any unnamed room shows a long toast and returns false.
     */
    public boolean isDrawReady() {
        if (drawModel == null) {
            return false;
        }
        if (drawModel.getRooms().size() == 0) {
            Toast.makeText(this, "没有成型的房间", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!allRoomsNamed()) {
            Toast.makeText(this, "有未命名房间", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * A room whose funcName equals the default placeholder counts as unnamed. A null model gives
     * false; an empty room list gives true.
     */
    private boolean allRoomsNamed() {
        if (this.drawModel == null) {
            return false;
        }
        ArrayList<RoomModel> models = this.drawModel.getRooms();
        if (models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).funcName.equals("房间")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        exitDraw();
    }

    @Override
    protected boolean hasDefaultTitleBar() {
        return false;
    }

    @Override
    protected boolean hasDefaultStatusBar() {
        return false;
    }

    public void syncHouse() {
        // Reads the row fresh from the database rather than using houseRecord, and uploads that
        // copy.
        BaseDao<HouseLayout> baseDao = new BaseDao<>();
        ArrayList<HouseLayout> records = (ArrayList<HouseLayout>) baseDao.queryByEq(HouseLayout.class, "no", this.houseNo);
        if (records.size() > 0) {
            final HouseLayout houseLayout = records.get(0);
            boolean netActive = NetworkUtil.isNetworkAvailable(FWApplication.getInstance());
            if (!netActive) {
                showToast(getResources().getString(R.string.no_network));
                return;
            }
            // This check reads the application-wide model; when that is null the room check is
            // skipped, and only a non-null model with no rooms blocks the sync.
            DrawModel model = FWApplication.getInstance().getDrawModel();
            if (model != null && model.getRooms() != null && model.getRooms().size() <= 0) {
                showToast("未形成房间,暂不能同步");
                return;
            }
            // For example, with user id "u42", a house number ending in "u42" is treated as sample
            // data and is not uploaded.
            if (houseLayout.getNo() != null && houseLayout.getNo().endsWith(sampleSuffix)) {
                showToast("样板间数据 不需要同步");
                return;
            }
            final LoadingDialog loading = new LoadingDialog(this);
            loading.show("同步中");
            ArrayList<HouseLayout> houseLayouts = new ArrayList<>();
            houseLayouts.add(houseLayout);
            SyncManager syncManager = new SyncManager(this);
            // Both callback paths cast the result object to String, which is used as the toast
            // text.
            syncManager.uploadLocal(houseLayouts, new DesignEvaluateService.DesignCallback() {
                @Override
                public void onFailure(Object obj) {
                    handleFailure((String) obj);
                }

                @Override
                public void onSuccess(Object obj) {
                    handleSuccess((String) obj);
                }

                public void handleSuccess(String msg) {
                    loading.dismissLoading();
                    // Only the in-memory record is flagged as synced; refreshHouseInfo then
                    // redraws the icon from it.
                    houseRecord.setYun_flag(1);
                    refreshHouseInfo(null);
                    showToast(msg);
                    EventBus.EventData eventData = new EventBus.EventData();
                    eventData.no = houseRecord.getNo();
                    eventData.state = 1;
                    // Broadcasts event 46 with this house number and state 1; registered listeners
                    // whose house number matches switch their sync icon.
                    EventBus.post(46, eventData);
                    notifyService(10);
                }

                public void handleFailure(String msg) {
                    loading.dismissLoading();
                    // The failure message "11111" forces a logout instead of showing a toast.
                    if ("11111".equals(msg)) {
                        FWApplication.getInstance().forceLogout(HouseManagerActivity.this);
                    } else {
                        showToast(msg);
                    }
                }
            });
        } else {
            showToast("同步异常");
        }
    }

    /**
     * Handles taps on the platform board opened by openShareBoard.
     */
    final ShareBoardlistener shareBoardListener = new ShareBoardlistener() {

        final UMShareAPI shareApi = UMShareAPI.get(FWApplication.getInstance());
        final String targetUrl = "http://3d.measure.example/measure/open/share?no=" + houseNo;

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage imageurl = new UMImage(HouseManagerActivity.this, R.mipmap.ic_launcher);
            // WEIXIN and QQ taps are tracked and WEIXIN_CIRCLE taps are not. On every platform the
            // app must be installed, otherwise a toast is shown and nothing is shared.
            switch (share_media) {
                case WEIXIN:
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_fx_wx");
                    if (shareApi.isInstall(HouseManagerActivity.this, SHARE_MEDIA.WEIXIN)) {
                        new ShareAction(HouseManagerActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(shareListener)
                                .withMedia(imageurl)
                                .withText(houseRecord.getCommunity_name() + ",量房档案")
                                .withTitle(getString(R.string.shareTitleStr))
                                .withTargetUrl(targetUrl)
                                .share();
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WEIXIN_CIRCLE:
                    if (shareApi.isInstall(HouseManagerActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                        new ShareAction(HouseManagerActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withMedia(imageurl)
                                .withText(houseRecord.getCommunity_name() + ",量房档案")
                                .withTitle(getString(R.string.shareTitleStr))
                                .withTargetUrl(targetUrl)
                                .share();
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case QQ:
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_fx_qq");
                    // The QQ path turns Config.isloadUrl off, after openShareBoard had turned it
                    // on.
                    Config.isloadUrl = false;
                    if (shareApi.isInstall(HouseManagerActivity.this, SHARE_MEDIA.QQ)) {
                        new ShareAction(HouseManagerActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(shareListener)
                                .withMedia(imageurl)
                                .withText(houseRecord.getCommunity_name() + ",量房档案")
                                .withTitle(getString(R.string.shareTitleStr))
                                .withTargetUrl(targetUrl)
                                .share();
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "当前手机未安装QQ", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * A successful share shows a toast and calls notifyService(8); a cancel is silent.
     */
    final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(HouseManagerActivity.this,"分享成功",Toast.LENGTH_SHORT).show();
            notifyService(8);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A failed share shows a retry toast and does not call notifyService.
            Toast.makeText(HouseManagerActivity.this,"分享失败,请稍后重试",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };


    /**
     * Shows the in-layout share panel. Each button shares on its platform and then hides the
     * panel, and a tap on the panel itself also hides it. Calling this again replaces the
     * listeners set last time.
     */
    private void showShareBoard() {
        try {
            // Same licence gate as the tiles, but it shows a toast instead of the activation
            // dialog.
            if (!isLicensed&&!isDemoUser) {
                showToast(getResources().getString(R.string.user_notactive_toast));
                return;
            }
            Config.isloadUrl = true;
            sharePanel.setVisibility(View.VISIBLE);
            sharePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sharePanel.setVisibility(View.GONE);
                }
            });

            // These values are captured by the three button listeners below; houseNo is read at
            // the time of this call.
            final UMShareAPI shareApi = UMShareAPI.get(FWApplication.getInstance());
            final String targetUrl = "http://3d.measure.example/measure/open/share?no=" + houseNo;
            final UMImage imageurl = new UMImage(HouseManagerActivity.this, R.mipmap.ic_launcher);
            sharePanel.findViewById(R.id.tv_share_wechat_friend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_fx_wx");
                    if (shareApi.isInstall(HouseManagerActivity.this, SHARE_MEDIA.WEIXIN)) {
                        new ShareAction(HouseManagerActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                                .setCallback(shareListener)
                                .withMedia(imageurl)
                                .withText(houseRecord.getCommunity_name() + ",量房档案")
                                .withTitle(getString(R.string.shareTitleStr))
                                .withTargetUrl(targetUrl)
                                .share();
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                    }
                    sharePanel.setVisibility(View.GONE);
                }
            });
            sharePanel.findViewById(R.id.tv_share_pengyouquan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shareApi.isInstall(HouseManagerActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                        new ShareAction(HouseManagerActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .setCallback(shareListener)
                                .withMedia(imageurl)
                                .withText(houseRecord.getCommunity_name() + ",量房档案")
                                .withTitle(getString(R.string.shareTitleStr))
                                .withTargetUrl(targetUrl)
                                .share();
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                    }
                    sharePanel.setVisibility(View.GONE);
                }
            });
            sharePanel.findViewById(R.id.tv_share_QQ).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_ct_fx_qq");
                    if (shareApi.isInstall(HouseManagerActivity.this, SHARE_MEDIA.QQ)) {
                        new ShareAction(HouseManagerActivity.this).setPlatform(SHARE_MEDIA.QQ)
                                .setCallback(shareListener)
                                .withMedia(imageurl)
                                .withText(houseRecord.getCommunity_name() + ",量房档案")
                                .withTitle(getString(R.string.shareTitleStr))
                                .withTargetUrl(targetUrl)
                                .share();
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "当前手机未安装QQ", Toast.LENGTH_SHORT).show();
                    }
                    sharePanel.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            // Any exception while setting up the panel is printed, and the panel state stays as
            // far as setup got.
            e.printStackTrace();
        }
    }

    /**
     * Alternative share path that uses the library's own board with three platforms and routes
     * taps to shareBoardListener.
     */
    private void openShareBoard() {

        if (!isLicensed&&!isDemoUser) {
            showToast(getResources().getString(R.string.user_notactive_toast));
            return;
        }
        Config.isloadUrl = true;
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN_CIRCLE};
        new ShareAction(this)
                .setDisplayList(displaylist)
                .setShareboardclickCallback(shareBoardListener)
                .open();

    }


    @Override
    public void onEvent(int event, EventBus.Event data) {
        // Only event 46 is handled, and the icon changes only when the event carries this house's
        // number and state 1; any other event is ignored.
        if (event == 46) {
            EventBus.EventData eventData = (EventBus.EventData) data;
            if ((houseNo.equals(eventData.no)) && (eventData.state == 1)) {
                syncButton.setImageResource(R.drawable.icon_tongbu);
            }
        }
    }
}
