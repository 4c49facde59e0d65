/*
 * Settings screen that turns row taps and toggles into navigation, preference writes, sharing,
 * cache clearing, logout and an in-app update. Each toggle reads its stored boolean in initViews
 * and writes it back on every click. The update path runs checkUpdate, then the upgrade dialog,
 * then downloadUpdate, which queues a DownloadManager request, saves its id in PreferenceStore and
 * registers DownloadReceiver. The receiver or tryResumeDownload passes a finished APK to
 * installApk, which checks the signature and picks an install route by API level. apkFileName
 * relies on latestVersionName having been set by checkUpdate first.
 */
package com.teltedor.measure.view.setting;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.ApkInfo;
import com.teltedor.measure.model.Shortcut;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.view.bluetooth.BluetoothActivity;
import com.teltedor.measure.view.user.LoginActivity;
import com.teltedor.measure.view.user.PwdModifyActivity;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.teltedor.measure.widget.UpgradeDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.Arrays;

/**
 * 设置界面：分享、反馈与建议、关于、清除缓存、版本更新、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, EventBus.EventListener {

    private static final String logTag = "SettingActivity";
    /**
     * Preference keys read in initViews and written in onClick. The wall-optimize key is stored as
     * "wall_optimize_<userId>", so it is kept per user; the other two keys carry no suffix.
     */
    public static String autoSyncKey = "auto_sync";
    public static String wallOptimizeKey = "wall_optimize";
    public static String wallCorrectKey = "wall_correct";

    private TextView connectStateView;
    private ToggleButton wifiToggle;
    private ToggleButton wallOptimizeToggle;
    private ToggleButton wallCorrectToggle;
    private TextView memoryCacheView;
    private MessageDialogFragment confirmDialog;

    /**
     * Created while the activity is being built, so it is bound to the main thread's looper;
     * onEvent posts label updates through it so they run on the UI thread whatever thread the
     * event came from.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setStatusBarColor(Color.parseColor("#40000000"));
        initViews();
        // Kept separate from initViews, but it runs right after it, so the VR row is wired before
        // the first click can arrive.
        bindVrEntry();
    }

    /** 绑定VR入口点击事件 */
    private void bindVrEntry() {
        findViewById(R.id.rl_vr).setOnClickListener(this);
    }

    private void initViews() {
        RelativeLayout rlFeedback = (RelativeLayout) findViewById(R.id.rl_suggestion);
        RelativeLayout rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
        RelativeLayout rlExit = (RelativeLayout) findViewById(R.id.rl_exit);
        RelativeLayout rlCleanCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        RelativeLayout rlShare = (RelativeLayout) findViewById(R.id.rl_share);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        tvTitle.setText("设置");

        rlFeedback.setOnClickListener(this);
        findViewById(R.id.rl_update).setOnClickListener(this);
        findViewById(R.id.rl_bluetooth).setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rlShare.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        rlExit.setOnClickListener(this);
        rlCleanCache.setOnClickListener(this);

        TextView versionView = (TextView) findViewById(R.id.tv_version);
        versionView.setText("v" + AppUtils.getVersionName(FWApplication.getInstance()));

        connectStateView = (TextView) findViewById(R.id.tv_connect_state);

        wifiToggle = (ToggleButton) findViewById(R.id.wifi_toggle);
        wifiToggle.setOnClickListener(this);
        // The default of true applies only when nothing has been stored under the key yet, so a
        // fresh install shows all three toggles on.
        wifiToggle.setChecked(AppUtils2.getBoolean(this, autoSyncKey, true));

        wallOptimizeToggle = (ToggleButton) findViewById(R.id.wall_optimize_toggle);
        wallOptimizeToggle.setOnClickListener(this);
        // userId must be assigned before the next line builds the per-user key; onClick rebuilds
        // the same key from this field, so the read and the write hit one entry.
        userId = new UserManager(this).getUserId();
        wallOptimizeToggle.setChecked(AppUtils2.getBoolean(this, wallOptimizeKey + "_" + userId, true));
        wallCorrectToggle = (ToggleButton) findViewById(R.id.wall_correct_toggle);
        wallCorrectToggle.setOnClickListener(this);
        wallCorrectToggle.setChecked(AppUtils2.getBoolean(this, wallCorrectKey, true));

        memoryCacheView = (TextView) findView(R.id.tv_memeory_cache);
        // Shows the size string at creation only; it is not refreshed on resume, and
        // confirmClearCache reads this text to decide whether there is anything to clear.
        memoryCacheView.setText(IdGenerator.getCacheSize());

        findViewById(R.id.rl_change_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for every row and toggle registered in initViews and bindVrEntry; ids
        // not listed here are ignored.
        switch (v.getId()) {
            case R.id.rl_vr:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("my_vr");
                startActivity(new Intent(this, DShowActivity.class));
                break;
            case R.id.rl_suggestion:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_share:
                share3();
                break;
            case R.id.rl_about:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("my_gywm");
                startActivity(new Intent(this, AboutFuwoActivity.class));
                break;
            case R.id.rl_bluetooth:
                // The Bluetooth screen opens only on API 18 (Android 4.3) or newer; older systems
                // get a toast instead.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    startActivity(new Intent(this, BluetoothActivity.class));
                } else {
                    Toast.makeText(this, "手机系统版本低于4.3,蓝牙功能不可用", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_exit:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("my_tc");
                // Logout runs before LoginActivity starts and this screen finishes; events 16 and
                // 27 are posted last, after the session is cleared, so listeners already see the
                // logged-out state.
                new UserManager(FWApplication.getInstance()).logout();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                EventBus.post(16);
                EventBus.post(27);
                break;
            case R.id.rl_update:
                checkUpdate();
                break;
            case R.id.rl_clear_cache:
                confirmClearCache();

                break;
            case R.id.wifi_toggle:
                // ToggleButton flips its checked state before the click listener fires, so
                // isChecked already holds the new value that gets stored.
                AppUtils2.putBoolean(this, autoSyncKey, wifiToggle.isChecked());
                break;
            case R.id.wall_optimize_toggle:
                AppUtils2.putBoolean(this, wallOptimizeKey + "_" + userId, wallOptimizeToggle.isChecked());
                break;
            case R.id.wall_correct_toggle:
                AppUtils2.putBoolean(this, wallCorrectKey, wallCorrectToggle.isChecked());
                break;
            case R.id.rl_change_pwd:
                PwdModifyActivity.start(this);
                break;
        }
    }

    private void confirmClearCache() {
        // The check uses the displayed text, not a fresh measurement. Once a clear has set the
        // text to "0M", a second tap shows the no-cache toast instead of the dialog.
        if (memoryCacheView.getText().equals("0M")) {
            showToast(getString(R.string.no_cache));
            return;
        }
        confirmDialog = MessageDialogFragment.newInstance(getString(R.string.confirm_clear_cache));
        confirmDialog.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                // The label is set straight to "0M" rather than measured again after clearing.
                memoryCacheView.setText("0M");
                IdGenerator.clearGlideDiskCache();
                showToast(getString(R.string.clear_cache_success));
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
        // The dialog is kept in a field so onStop can dismiss it if it is still showing.
        confirmDialog.show(getFragmentManager(), "confirmFragment");
    }

    /***
     * 分享
     */
    private void share3() {
        // Only a user whose active flag equals 1 may share; any other value shows a toast and
        // stops.
        boolean b = new UserManager(FWApplication.getInstance()).getUserActive() == 1;
        if (!b) {
            showToast(getResources().getString(R.string.user_notactive_toast));
            return;
        }
        // A static SDK flag: it is set to true on each share attempt, and the QQ branch switches
        // it to false before sharing.
        Config.isloadUrl = true;

        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.QQ
        };
        // This local shadows the Handler field of the same name; it is used only to check whether
        // the chosen app is installed.
        final UMShareAPI handler = UMShareAPI.get(FWApplication.getInstance());

        // Opens a share board offering only the two listed platforms; tapping one builds a second
        // ShareAction aimed at that platform, with the same image, text and title.
        new ShareAction(SettingActivity.this).
                setDisplayList(displaylist)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // 使用应用图标作为分享图片
                        UMImage image = new UMImage(SettingActivity.this, R.mipmap.ic_launcher);
                        // Each branch shares only if the target app is installed, otherwise it
                        // shows a toast; any other platform does nothing.
                        switch (share_media) {
                            case WEIXIN:
                                if (handler.isInstall(SettingActivity.this, SHARE_MEDIA.WEIXIN)) {
                                    new ShareAction(SettingActivity.this)
                                            .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
                                            .withMedia(image)
                                            .withText("量房就用“量房宝”，提供专业的房屋测量服务，让量房更简单，开启智能量房新时代。")
                                            .withTitle("Hi~我用“量房宝”量房，方便更便捷，推荐你试试")
                                            .withTargetUrl("")
                                            .share();
                                } else {
                                    Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case QQ:
                                Config.isloadUrl = false;
                                if (handler.isInstall(SettingActivity.this, SHARE_MEDIA.QQ)) {
                                    new ShareAction(SettingActivity.this)
                                            .setPlatform(SHARE_MEDIA.QQ)
                                            .setCallback(shareListener)
                                            .withMedia(image)
                                            .withText("量房就用“量房宝”，提供专业的房屋测量服务，让量房更简单，开启智能量房新时代。")
                                            .withTitle("Hi~我用“量房宝”量房，方便更便捷，推荐你试试")
                                            .withTargetUrl("")
                                            .share();
                                } else {
                                    Toast.makeText(FWApplication.getInstance(), "当前手机未安装QQ", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).open();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the clear-cache dialog when the screen stops, so it does not linger after the
        // user leaves.
        if (confirmDialog != null && confirmDialog.isVisible()) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onEvent(int type, EventBus.Event s) {
        // Only types 14 and 15 are handled: 14 sets the label to not connected in gray, 15 to
        // connected in blue; every other type is ignored.
        if (type == 14) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectStateView.setText("未连接");
                    connectStateView.setTextColor(getResources().getColor(R.color.gray_bluetooth));
                }
            });
        } else if (type == 15) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connectStateView.setText("已连接");
                    connectStateView.setTextColor(getResources().getColor(R.color.blue_bluetooth));
                }
            });
        }
    }

    private int latestVersionCode; // 最新版本号
    private String latestVersionName; // 最新版本名
    /**
     * Guard that stops overlapping checks; it is set before the request and cleared in the
     * response and error handlers.
     */
    private boolean checkingUpdate; // 当前是否在检测版本更新
    /**
     * Id of the queued download; DownloadReceiver ignores completion broadcasts for any other id.
     */
    private long downloadId; // apk文件下载id
    private DownloadManager downloadManager; // 系统下载管理器
    private DownloadReceiver downloadReceiver; // 下载广播接收者
    private String userId;
    /**
     * Tracks registration so a receiver is never unregistered twice or unregistered without having
     * been registered.
     */
    private boolean receiverRegistered = false; // 广播接收者是否已注册

    /**
     * Inner class, so it reads the activity's downloadId, downloadManager and latestVersionName
     * directly; it is registered only at runtime by downloadUpdate and tryResumeDownload.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // Falls back to -1 when the extra is missing.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // ACTION_DOWNLOAD_COMPLETE is sent for finished downloads, not just this app's
                // update, so any other id is ignored.
                if (downloadId != SettingActivity.this.downloadId) {
                    return;
                }
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // A successful download is installed only if the file is where apkFileName
                    // says; any other final status deletes the leftover file so a later attempt
                    // starts clean.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // The path is rebuilt from latestVersionName, so it matches the file
                        // queued only while that field still holds the value used at enqueue time.
                        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName());
                        if (apkFile.exists()) {
                            installApk(apkFile);
                        }

                    } else {
                        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName());
                        if (apkFile.exists()) {
                            apkFile.delete();
                        }
                    }
                }
                // The cursor is closed whether or not it has a first row.
                if (c != null) {
                    c.close();
                }
            } else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                Logger.e(logTag, "ACTION_NOTIFICATION_CLICKED");
            }
        }
    }


    @SuppressLint("NewApi")
    private void checkUpdate() {
        // A second tap while a check is running returns at once, with no toast.
        if (checkingUpdate) {
            return;
        }
        checkingUpdate = true;
        com.teltedor.measure.service.user.ActiveCodeApi.checkVersion(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((Shortcut) response);
            }

            @SuppressLint("NewApi")
            public void handleResponse(Shortcut shortcut) {
                // A response code of "11111" forces logout and returns before the flag reset
                // below.
                if (shortcut != null && "11111".equals(shortcut.code)) {
                    FWApplication.getInstance().forceLogout(SettingActivity.this);
                    return;
                }
                checkingUpdate = false;
                if (shortcut != null) {
                    try {
                        final ApkInfo apkInfo = shortcut.data;
                        // Strips every character that is not a digit before parsing, e.g. "v2.1.0"
                        // gives 210. The local name only has its dots removed, so "2.0.9" gives
                        // 209, while the update decision compares the names part by part. Any parse failure
                        // lands in the catch below and ends the check with no message.
                        latestVersionCode = Integer.parseInt(apkInfo.last_version.replaceAll("[^(0-9)]", ""));
                        int versionCode = Integer.parseInt(AppUtils.getVersionName(getApplicationContext()).replace(".", ""));
                        latestVersionName = apkInfo.last_version;
                        // Only a positive result is treated as a newer server version; zero or
                        // less counts as up to date.
                        int versionOrder = AppUtils.compareVersions(apkInfo.last_version, AppUtils.getVersionName(getApplicationContext()));

                        // "10000" is the only code handled as success; any other code shows the
                        // network-error toast.
                        if (shortcut.code.equals("10000")) {
                            if (apkInfo.update_URL != null && versionOrder > 0) {
                                // isDestroyed needs API 17, hence the NewApi suppressions. It
                                // stops the dialog from being shown on a finished activity when
                                // the response arrives late.
                                if (isDestroyed()) {
                                    return;
                                }
                                // The dialog appears only while this screen is on top; otherwise
                                // the newer version is dropped silently.
                                if (AppUtils.isActivityOnTop(SettingActivity.class.getName(), FWApplication.getInstance())) {
                                    // If a saved download is still running or has already
                                    // finished, it is reused instead of showing the dialog; any
                                    // true result shows the downloading toast.
                                    if (tryResumeDownload()) {
                                        showToast("正在下载最新版本...");
                                        return;
                                    }
                                    // Receives the update URL, notes, version name and the
                                    // server's if_update value; a confirm calls downloadUpdate
                                    // with the same URL.
                                    final UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(apkInfo.update_URL, apkInfo.update_instruction, apkInfo.last_version, apkInfo.if_update);
                                    upgradeDialog.setActivity(SettingActivity.this);
                                    upgradeDialog.show(getFragmentManager(), "upgrade");
                                    upgradeDialog.setUpgradeListener(new UpgradeDialog.UpgradeListener() {
                                        @Override
                                        public void onUpdate() {
                                            downloadUpdate(apkInfo.update_URL);
                                        }

                                        @Override
                                        public void onCancel() {
                                            // 取消下载更新
                                        }
                                    });

                                }
                            } else {
                                // Reached when the URL is null or the version is not newer; the
                                // up-to-date toast shows only in the second case.
                                if (versionOrder <= 0) {
                                    showToast("当前已是最新版本");
                                }
                            }
                        } else {
                            showToast("网络请求异常,稍后再试");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clearing the flag on error lets the user try again; nothing is shown, the
                // message is only logged.
                checkingUpdate = false;
                Logger.e(logTag, volleyError != null ? volleyError.getMessage() : "");
            }
        });
    }

    private boolean tryResumeDownload() {
        try {
            // Assigned here as well so DownloadReceiver can query the manager if this method
            // re-registers it.
            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The id saved by downloadUpdate, possibly from an earlier session; -1 when none was
            // saved.
            final long downloadApkId = PreferenceStore.getInstance().getLong("download_apk_id", -1);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadApkId);
            Cursor c = downloadManager.query(query);
            try {
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // A running download takes over the saved id and re-registers the receiver, first
                // unregistering any earlier one so the completion broadcast reaches exactly one
                // receiver.
                if (status == DownloadManager.STATUS_RUNNING) {
                    this.downloadId = downloadApkId;
                    if (receiverRegistered) {
                        unregisterReceiver(downloadReceiver);
                    }
                    downloadReceiver = new DownloadReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                    registerReceiver(downloadReceiver, intentFilter);
                    this.receiverRegistered = true;
                    return true;
                } else if (status == DownloadManager.STATUS_PAUSED) {
                    return false;
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName());
                    if (apkFile.exists()) {
                        installApk(apkFile);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            } finally {
                // The finally block closes the cursor on every path, including the early returns
                // above.
                if (c != null) {
                    c.close();
                }
            }
        } catch (Exception ignored) {

        }

        return false;
    }

    private void downloadUpdate(final String url) {
        // An empty or null URL stops here with a toast, before DownloadManager is touched.
        if (TextUtils.isEmpty(url)) {
            showToast("更新异常,稍后再试");
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // VISIBILITY_VISIBLE shows progress in the notification only while downloading; no
            // notification stays after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle("量房宝");
            request.setDescription("量房宝正在更新");
            // Roaming is not allowed, so the download waits on a roaming network.
            request.setAllowedOverRoaming(false);
            // 下载到外部文件存储目录下
            request.setDestinationInExternalFilesDir(getApplication(), Environment.DIRECTORY_DOWNLOADS, apkFileName());

            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // enqueue returns the id that the receiver compares against incoming broadcasts.
            downloadId = downloadManager.enqueue(request);

            // 保存下载id
            PreferenceStore.getInstance().putLong("download_apk_id", downloadId);

            downloadReceiver = new DownloadReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            registerReceiver(downloadReceiver, intentFilter);
            receiverRegistered = true;
        } catch (Exception e) {
            // Fallback when the request cannot be built or queued, for example a URI that is not
            // http or https makes the Request constructor throw; the URL is then handed to any app
            // that can view it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Plain file URIs work only below API 24; from Android 7.0 on, passing one to another app
     * throws FileUriExposedException, so installApk uses this route only there.
     */
    protected void installFromFileUri(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    protected void installWithProvider(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The authority string must match a FileProvider declared in the app manifest; the read
        // grant lets the installer open the content URI.
        Uri contentUri = FileProvider.getUriForFile(this, "com.teltedor.measure.fileProvider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

        startActivity(intent);
    }

    private String apkFileName() {
        // For example, latestVersionName "2.1.0" gives "lfb-2.1.0.apk"; getName keeps only the
        // last path segment, so a slash in the version name cannot point into another directory.
        return new File("lfb-" + latestVersionName + ".apk").getName();
    }

    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            // Compares the downloaded archive's signatures with the installed package's. An
            // unparsable file gives null and fails, and Arrays.equals requires the same signatures
            // in the same order.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installApk(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // An APK whose package name or signature does not match is deleted and not installed.
        if (!hasSameSignature(file)) {
            file.delete();
            return;
        }

        // On API 26+ the app needs the install-unknown-apps permission first; without it the
        // dialog leads to the settings page, and onActivityResult retries the install on return.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!getPackageManager().canRequestPackageInstalls()) {
                showAlertDialog(this,
                        "安装权限",
                        "需要打开允许来自此来源，请去设置中开启此权限",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Repeats the API check so the call satisfies the RequiresApi
                                // annotation on requestUnknownSourcesPermission.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    requestUnknownSourcesPermission();
                                }
                            }
                        });
            } else {
                installWithProvider(file);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installWithProvider(file);
            } else {
                installFromFileUri(file);
            }

        }
    }


    /**
     * Not cancelable and with only a confirm button, so the callback is the only way to dismiss
     * it.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", callback);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Request code used to recognise the return from the unknown-sources settings page in
     * onActivityResult.
     */
    private final static int requestInstallCode = 224;

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestUnknownSourcesPermission() {
        // The package: URI opens the settings page for this app specifically rather than the
        // general list.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, requestInstallCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The install is retried only on RESULT_OK; the file path is rebuilt from
        // latestVersionName, so it depends on that field still being in memory.
        if (requestCode == requestInstallCode) {
            if (resultCode == RESULT_OK) {
                File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkFileName());
                installApk(apkFile);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the flag guards the call and is reset afterward.
        if (receiverRegistered) {
            unregisterReceiver(downloadReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Shared by both platform branches of share3; success and failure each show a toast, and a
     * cancel shows nothing.
     */
    final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(SettingActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            Toast.makeText(SettingActivity.this, "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private float getDefaultScale() {
        return 0;
    }
}
