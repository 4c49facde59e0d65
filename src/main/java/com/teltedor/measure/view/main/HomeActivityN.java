/*
 * Runs the app's home screen: a side drawer of shortcuts, a banner carousel, a short list of house
 * layouts, the membership label, the coin balance and the in-app update flow. onCreate builds the
 * views, starts the SyncManager list load, asks for missing permissions, fetches the home config
 * and schedules the update check 600 ms later. onResume refreshes the profile, the membership
 * reminder, the balance and the local list each time the screen returns. The house list is
 * assembled from two SyncManager callbacks whose ready flags meet in tryShowHouseList. Updates run
 * checkAppUpdate, then resumeDownload or an UpgradeDialog, then downloadApk,
 * DownloadCompleteReceiver and installApk, all sharing latestVersionName to build the same file
 * name.
 */
package com.teltedor.measure.view.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.ApkInfo;
import com.teltedor.measure.model.Banner;
import com.teltedor.measure.model.CustomServiceInfo;
import com.teltedor.measure.model.ExpireInfo;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.Shortcut;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.model.fuwomoney.FcoinModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.avatar.ImageUtils;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.service.fcoin.FcoinApi;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.SyncManager;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.FileUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.view.bluetooth.BluetoothActivity;
import com.teltedor.measure.view.cad.CADActivity;
import com.teltedor.measure.view.draw.HouseManagerActivity;
import com.teltedor.measure.view.draw.SaveDrawActivity;
import com.teltedor.measure.view.draw.SketchActivity;
import com.teltedor.measure.view.fuwomoney.FWMoneyActivity;
import com.teltedor.measure.view.quotation.QuotationSettingActivity;
import com.teltedor.measure.view.schedule.ScheduleActivity;
import com.teltedor.measure.view.setting.InvitationActivity;
import com.teltedor.measure.view.setting.SettingActivity;
import com.teltedor.measure.view.setting.UserActiveCodeSetActivity;
import com.teltedor.measure.view.user.AboutMeActivity;
import com.teltedor.measure.widget.FullyLinearLayoutManager;
import com.teltedor.measure.widget.DividerDecoration;
import com.teltedor.measure.widget.HouseItemListener;
import com.teltedor.measure.widget.LoadingDialog;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.teltedor.measure.widget.UpgradeDialog;
import com.teltedor.measure.widget.convenientbanner.ConvenientBanner;
import com.teltedor.measure.widget.convenientbanner.holder.Holder;
import com.teltedor.measure.widget.convenientbanner.holder.HolderCreator;
import com.teltedor.measure.widget.pull.XRecyclerView;
import com.teltedor.meiqia_lib.MQHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ext.HttpCallback;
import com.meiqia.meiqiasdk.util.MQUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HomeActivityN extends BaseActivity implements View.OnClickListener,
        EventBus.EventListener, SyncManager.SyncCallback, HouseItemListener {
    /**
     * Log tag only; it differs from the class name, so filter logs by this string.
     */
    private static final String          TAG                       = "HomeActivity";
    /**
     * Passed to requestPermissions and matched as the literal 222 in onRequestPermissionsResult,
     * so both must change together.
     */
    private static final int             REQUEST_PERMISSION_CODE   = 222;
    /**
     * Marks returns from UserActiveCodeSetActivity, which is started from the drawer entry and
     * from both reminder dialogs.
     */
    private static final int             REQUEST_ACTIVE_CODE       = 221;
    /**
     * Marks the return from the system "install unknown apps" settings page, after which
     * onActivityResult retries the install.
     */
    private static final int             REQUEST_INSTALL_PERMISSION = 224;
    private ConvenientBanner             bannerView;
    private XRecyclerView                contentRecyclerView;
    private HouseListAdapter             houseAdapter;
    private SyncManager                  houseListPresenter;
    /**
     * Version text from the update check, used to build the "lfb-<version>.apk" file name in
     * downloadApk, resumeDownload, the receiver and onActivityResult; all four must see the same
     * value or they look at different files.
     */
    private String                       latestVersionName;
    /**
     * Digits of the server's last_version with other characters stripped, for example "2.3.1"
     * becomes 231; it is only written here.
     */
    private int                          latestVersionCode;
    /**
     * Id returned by DownloadManager.enqueue, or restored by resumeDownload; the receiver ignores
     * completion broadcasts for any other id.
     */
    private long                         downloadId;
    private Handler                      handler;
    private View inviteCodeView;
    /**
     * Local user store read for the user id, user type, expiry time, Bluetooth flag and profile.
     */
    private UserManager localConfig;
    /**
     * Set when SyncManager reports through onListLoadedWithFlag; together with localListReady it
     * gates tryShowHouseList.
     */
    private boolean                      serverListReady;
    /**
     * Set when SyncManager reports through onListLoaded; both flags are cleared again once
     * tryShowHouseList has run its join.
     */
    private boolean                      localListReady;
    private DownloadCompleteReceiver     downloadReceiver;
    private DownloadManager              downloadManager;
    /**
     * Guards unregisterReceiver in onDestroy, which would throw if the receiver had never been
     * registered.
     */
    private boolean                      receiverRegistered        = false;
    private RadioButton messageButton;
    private LoadingDialog loadingDialog;
    /**
     * Title and URL for the drawer's VR entry, filled from the home config; until that response
     * arrives they are null and NoticeActivity gets null extras.
     */
    private String vrTitle;
    private String vrUrl;
    /**
     * Kept as a field so that a visible reminder from an earlier onResume can be dismissed before
     * a new one is built.
     */
    private MessageDialogFragment        memberDialog;
    private TextView                     fcoinText;
    /**
     * Parallel to the banner pages: BannerHolder uses the carousel's current index into this list,
     * so the list and the page URLs must keep the same order.
     */
    private List<Banner> bannerList;
    private DrawerLayout                 drawerLayout;
    /**
     * Becomes true once a non-logout version response arrives, so a later call does not repeat the
     * check; after a network error it stays false.
     */
    private boolean                      shortcutChecked;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_home_n );
        // Stores the "main_flag" preference as true whenever this screen is created.
        AppUtils2.putBoolean( HomeActivityN.this, "main_flag", true );

        // Created before initViews because refreshMembershipView, called at the end of initViews,
        // reads it.
        localConfig = new UserManager( this );
        initViews();
        requestAppPermissions();
        loadHomeConfig();
        handler = new Handler();
        // The update check runs 600 ms later on the main looper, after the first layout pass;
        // checkAppUpdate also requires this activity to be on top before it shows a dialog.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                checkAppUpdate();
            }
        }, 600 );

    }

    private void showMemberCodeReminder() {
        // A reminder still visible from an earlier resume is closed first so two copies never
        // stack; a failing dismiss is ignored and a new one is built anyway.
        if ( memberDialog != null && memberDialog.isVisible() ) {
            try {
                memberDialog.dismiss();
                memberDialog = null;
            } catch ( Exception e ) {
            }
        }
        // The dialog is built before the request but shown only in the callbacks, depending on the
        // server answer or on the cached date.
        memberDialog = MessageDialogFragment.newInstanceWithButtons(
                "尊敬的用户您好，为了不影响您的正常使用，请立即设置会员码！", "温馨提示", "下一步", "取消" );
        memberDialog.setListener( new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                // Confirm opens the membership code screen under REQUEST_ACTIVE_CODE; cancel
                // leaves the dialog closed with no other effect.
                startActivityForResult( new Intent( HomeActivityN.this,
                        UserActiveCodeSetActivity.class ), REQUEST_ACTIVE_CODE );
            }

            @Override
            public void onCancel() {

            }
        } );
        // Runs on every onResume, so the membership state is refreshed from the server each time
        // the screen is shown.
        ActiveCodeApi.fetchExpireInfo( localConfig.getUserId(), new Response.Listener() {
            @Override
            public void onResponse( Object response ) {
                handleExpire( (ResultMsg<ExpireInfo>) response);
            }

            public void handleExpire( ResultMsg<ExpireInfo> data ) {
                ExpireInfo model = data.getdata();
                // Only a "10000" code with a payload updates local state; any other code leaves
                // UserManager unchanged.
                if ( "10000".equals( data.getcode() ) && model != null ) {
                    // The popup needs both flags to be "YES"; the register date saved here is what
                    // the error path later compares against.
                    if ( "YES".equals( model.is_expire ) && "YES".equals( model.is_popups ) ) {
                        memberDialog.show( getFragmentManager(), "SetInviteCode" );
                        AppUtils2.saveConfig( HomeActivityN.this, "code_expire",
                                model.register_date + "" );
                    }

                    // A fresh UserManager is used here, distinct from the field of the same name
                    // that it shadows.
                    UserManager localConfig = new UserManager( HomeActivityN.this );
                    // Stores -1 when the server says expired and 1 otherwise, so any value other
                    // than "YES", including null, counts as not expired.
                    localConfig.setExpire( "YES".equals( model.is_expire ) ? -1 : 1);
                    localConfig.saveUserActive( model.is_user_active );
                    localConfig.setUserType( model.usertype );
                    localConfig.setExpireTime( model.active_expired_time );
                    localConfig.setBluetoothEnable( model.bluetooth_enabled );

                    // Called even for members; showTrialRemind returns early once 30 days have
                    // passed since active_expired_time.
                    showTrialRemind( Long.parseLong( model.active_expired_time ) );
                } else if ( model != null ) {
                    boolean b = PreferenceStore.getInstance().getBoolean( "probation_remind", false);
                    if ( b ) {
                        return;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                // Falls back to the current time when no date was saved, so the 30-day test below
                // fails and no dialog appears on a first offline start.
                String code = AppUtils2.getConfig( HomeActivityN.this, "code_expire",
                        System.currentTimeMillis() / 1000 + "" );
                // 30 * 86400 is 2,592,000 seconds; with a saved date of 1,000,000 the dialog shows
                // once the current epoch second reaches 3,592,000.
                if ( Long.parseLong( code ) + 30 * 86400 <= System.currentTimeMillis() / 1000 ) {
                    memberDialog.show( getFragmentManager(), "SetInviteCode" );
                }
            }
        } );
    }

    /**
     * Offers a trial reminder counting down 30 days from the given epoch-second timestamp, and
     * records in "probation_remind" that the user has answered it.
     */
    private void showTrialRemind( long expireTime ) {
        // The callback can arrive after the activity started finishing, and showing a fragment
        // then would fail.
        if ( isFinishing() ) {
            return;
        }
        // Whole days elapsed are truncated toward zero; with expireTime 10.5 days ago (907,200 s)
        // this gives 30 - 10 = 20 days left.
        int remainDay = 30 - (int) ( ( System.currentTimeMillis() / 1000 - expireTime ) / ( 60 * 60 * 24 ));
        // At 30 or more elapsed days the count is zero or negative and nothing is shown; a
        // timestamp in the future gives more than 30.
        if ( remainDay <= 0 ) {
            return;
        }
        MessageDialogFragment messageDialog = MessageDialogFragment.newInstanceWithButtons(
                "尊敬的量房宝用户您好，现在未设置会员码的用户可以免费试用体验本产品，试用到期后可能无法使用部分功能！\n\n您的"
                        + "试用期还有" + remainDay + "天到期，为不影响使用，请尽快设置会员码", "温馨提示", "去设置",
                "再用用看" );
        messageDialog.setListener( new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                startActivityForResult( new Intent( HomeActivityN.this,
                        UserActiveCodeSetActivity.class ), REQUEST_ACTIVE_CODE );
                // Either button sets "probation_remind", which showMemberCodeReminder reads in its
                // non-"10000" branch.
                PreferenceStore.getInstance().putBoolean( "probation_remind", true);
            }

            @Override
            public void onCancel() {
                PreferenceStore.getInstance().putBoolean( "probation_remind", true);
            }
        } );
        messageDialog.show( getFragmentManager(), "remindDialog" );
    }

    /**
     * Wires every drawer and home shortcut to this activity's onClick, sets up the house list, and
     * finally shows the membership label from cached values.
     */
    private void initViews() {
        drawerLayout = (DrawerLayout) findViewById( R.id.drawer );
        findViewById( R.id.drawer_switch ).setOnClickListener( this );
        messageButton = (RadioButton) findViewById( R.id.iv_message );
        // The Bluetooth button starts hidden; the event handlers in onEvent still toggle its
        // checked state.
        messageButton.setVisibility( View.GONE );

        inviteCodeView = findViewById( R.id.set_invite_code );
        fcoinText = (TextView) findViewById( R.id.fwmoney );

        inviteCodeView.setOnClickListener( this );
        findViewById( R.id.fuwo_money ).setOnClickListener( this );

        findViewById( R.id.ll_my_schdule ).setOnClickListener( this );
        findViewById( R.id.problem ).setOnClickListener( this );
        findViewById( R.id.invite ).setOnClickListener( this );
        findViewById( R.id.custom_service ).setOnClickListener( this );
        findViewById( R.id.setting ).setOnClickListener( this );

        findViewById( R.id.house_structure_all ).setOnClickListener( this );

        findViewById( R.id.ll_draw ).setOnClickListener( this );
        findViewById( R.id.ll_video ).setOnClickListener( this );
        findViewById( R.id.ll_quo ).setOnClickListener( this );
        findViewById( R.id.ll_user_info ).setOnClickListener( this );
        findViewById( R.id.ll_cad ).setOnClickListener( this );
        findViewById( R.id.menu_left_vr ).setOnClickListener( this );
        bannerView = (ConvenientBanner) findViewById( R.id.convenientBanner );
        contentRecyclerView = (XRecyclerView) findViewById( R.id.recycler_content );
        int dp = AppUtils2.dpToPx( 10f, this );
        // The horizontal padding is 10 dp converted to pixels, so the list keeps the same margins
        // on every screen density.
        contentRecyclerView.setPadding( dp, 0, dp, 0 );
        // Nested scrolling is turned off because the list sits inside the page's ScrollView, which
        // onListLoadedWithFlag scrolls back to the top.
        contentRecyclerView.setNestedScrollingEnabled( false );
        contentRecyclerView.setLayoutManager( new FullyLinearLayoutManager( this ) );
        contentRecyclerView.addItemDecoration( new DividerDecoration( this, 0,
                NetworkUtil.applyDimension( getApplicationContext(), TypedValue.COMPLEX_UNIT_DIP, 7 ),
                R.color.app_gray_bg ) );
        // Pull-to-refresh is off; the list refreshes only through the presenter calls in onCreate
        // and onResume.
        contentRecyclerView.setRefresh( false );
        // The adapter starts with no data; the SyncManager callbacks, updateHouseList and onEvent
        // fill it later.
        houseAdapter = new HouseListAdapter( this, null );
        houseAdapter.setItemListener( this );
        contentRecyclerView.setAdapter( houseAdapter );
        // Must run after the adapter is attached, because the presenter's callbacks write into
        // houseAdapter.
        initHouseListPresenter();
        refreshMembershipView( null);
    }

    private void initHouseListPresenter() {
        // This activity is the SyncManager's callback, so onLoadStart, onListLoaded and
        // onListLoadedWithFlag all arrive here.
        houseListPresenter = new SyncManager( this );
        houseListPresenter.setCallback( this );
        // The first load asks for 5 items, the same count onResume later passes to loadLocal.
        houseListPresenter.loadList( 5 );
    }

    /**
     * 会员中心标识
     */
    private void refreshMembershipView( String expire ) {
        if ( inviteCodeView == null ) {
            return;
        }
        if ( expire == null ) {
            // A null argument means use the cached expiry; initViews passes null.
            expire = localConfig.getExpireTime();
        }
        ((TextView) ( (LinearLayout) inviteCodeView).getChildAt( 1)).setVisibility( View.INVISIBLE );

        // Types 0 and 1 keep the activity as the click handler, which opens the membership code
        // screen; types 2 and 3 replace it with a toast.
        if ( localConfig.getUserType() == 0) {
            inviteCodeView.setVisibility( View.VISIBLE );
            ( (TextView) ( (LinearLayout) inviteCodeView).getChildAt( 0)).setText( "基础版(请设置会员码)" );
            inviteCodeView.setOnClickListener( this );
        } else if ( localConfig.getUserType() == 1) {
            inviteCodeView.setVisibility( View.VISIBLE );
            ( (TextView) ( (LinearLayout) inviteCodeView).getChildAt( 0)).setText( "体验版" );
            inviteCodeView.setOnClickListener( this );
        } else if ( localConfig.getUserType() == 2) {
            inviteCodeView.setVisibility( View.VISIBLE );
            // A Bluetooth flag of 1 adds no suffix; any other value appends a "Bluetooth
            // unavailable" note to the label.
            String tag = localConfig.getBluetoothEnable() == 1 ? "" : "(蓝牙不可用)";
            ( (TextView) ( (LinearLayout) inviteCodeView).getChildAt( 0)).setText( "会员版" + tag );
            ((TextView) ( (LinearLayout) inviteCodeView).getChildAt( 1)).setVisibility( View.VISIBLE );
            ( (TextView) ( (LinearLayout) inviteCodeView).getChildAt( 1)).setText( "到期日期: " + expire );
            // Replacing the listener means a member's tap no longer reaches onClick's
            // set_invite_code case.
            inviteCodeView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Toast.makeText( HomeActivityN.this, "您已经是会员用户", Toast.LENGTH_LONG ).show();
                }
            } );
        } else if ( localConfig.getUserType() == 3) {
            inviteCodeView.setVisibility( View.VISIBLE );
            String tag = localConfig.getBluetoothEnable() == 1 ? "" : "(蓝牙不可用)";
            ( (TextView) ( (LinearLayout) inviteCodeView).getChildAt( 0)).setText( "尊享版" + tag );
            inviteCodeView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    Toast.makeText( HomeActivityN.this, "您已经是会员用户", Toast.LENGTH_LONG ).show();
                }
            } );
        }
    }

    /**
     * Dispatches drawer and home shortcuts by view id; most cases first log an EventTracker event
     * and then start the target screen.
     */
    @Override
    public void onClick( View view ) {
        switch ( view.getId() ) {
        case R.id.ll_my_schdule:// 我的行程
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "lfxc" );
            startActivity( new Intent( this, ScheduleActivity.class ) );
            break;
        case R.id.problem:// 量房问题
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "sidebar_cjwt" );
            startActivity( new Intent( this, LiangFangProblemActivity.class ) );
            break;
        case R.id.invite:// 邀请同行
            startActivity( new Intent( this, InvitationActivity.class ) );
            break;
        case R.id.setting:// 设置
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "sidebar_setting" );
            startActivity( new Intent( this, SettingActivity.class ) );
            break;
        case R.id.iv_message: // 连接蓝牙
            // Bluetooth screens need API 18 (JELLY_BEAN_MR2) or later; older systems get a toast
            // instead.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                startActivity( new Intent( this, BluetoothActivity.class ) );
            } else {
                Toast.makeText( this, "手机系统版本低于4.3,蓝牙功能不可用", Toast.LENGTH_SHORT ).show();
            }
            break;
        case R.id.set_invite_code:
            startActivityForResult( new Intent( this, UserActiveCodeSetActivity.class ),
                    REQUEST_ACTIVE_CODE );
            break;
        case R.id.custom_service:// 联系客服
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "sidebar_kefu" );
            startActivity( new Intent( this, CustomServiceActivity.class ) );
            break;
        case R.id.ll_video:// 量房教程
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "sidebar_lfjc" );
            startActivity( new Intent( this, LiangFangTutorialActivity.class ) );
            break;
        case R.id.ll_draw:// 绘制户型
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "hzhx" );
            // The "flag" extra "new" tells SaveDrawActivity to start a new drawing.
            Intent intent = new Intent( this, SaveDrawActivity.class );
            intent.putExtra( "flag", "new" );
            startActivity( intent );
            break;
        case R.id.ll_quo:// 报价设置
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "bjsz" );
            startActivity( new Intent( FWApplication.getInstance(), QuotationSettingActivity.class ) );
            break;
        case R.id.ll_user_info:// 个人信息
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "my_grxx" );
            startActivity( new Intent( FWApplication.getInstance(), AboutMeActivity.class ) );
            break;
        case R.id.house_structure_all:// HouseListActivity
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "hxlb" );
            startActivity( new Intent( this, HouseListActivity.class ));
            break;
        case R.id.ll_cad:
            startActivity( new Intent( HomeActivityN.this, CADActivity.class ));
            break;
        case R.id.menu_left_vr:
            // Passes the VR title and URL from the home config; the fallback values set there keep
            // the URL from being empty once config has loaded.
            Intent intent1 = new Intent( this, NoticeActivity.class );
            intent1.putExtra( "title", vrTitle );
            intent1.putExtra( "url", vrUrl );
            intent1.putExtra( "from", "vr" );
            startActivity( intent1 );
            break;
        case R.id.drawer_switch: // 显示左侧边栏
            EventTracker.getInstance( FWApplication.getInstance() ).trackEvent( "home_sidebar" );
            drawerLayout.openDrawer( Gravity.START );
            // The drawer's "new" badge shows until the first time the drawer is opened; clearing
            // the preference keeps it hidden across restarts, while onResume shows it again only
            // while the preference is still true.
            if ( AppUtils2.getBoolean( this, "key_drawer_new_index", true ) ) {
                findViewById( R.id.drawer_new_index ).setVisibility( View.GONE );
                AppUtils2.putBoolean( this, "key_drawer_new_index", false );
            }
            break;
        case R.id.fuwo_money:
            startActivity( new Intent( this, FWMoneyActivity.class ));
            break;
        default:
            break;
        }
    }

    /**
     * On API 23 and above, collects only the storage, location, phone state and camera permissions
     * not yet granted and asks for them in one request; older systems grant them at install.
     */
    private void requestAppPermissions() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            int sdCardWritePermission = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE );
            int sdCardReadPermission = checkSelfPermission( Manifest.permission.READ_EXTERNAL_STORAGE );
            int locationPermission = checkSelfPermission( Manifest.permission.ACCESS_FINE_LOCATION );
            int locationCoarsePermission = checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION );
            int phoneStatePermission = checkSelfPermission( Manifest.permission.READ_PHONE_STATE );
            int cameraPermission = checkSelfPermission( Manifest.permission.CAMERA );
            List<String> permissions = new ArrayList<>();
            if ( sdCardWritePermission != PackageManager.PERMISSION_GRANTED ) {
                permissions.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
            }
            if ( sdCardReadPermission != PackageManager.PERMISSION_GRANTED ) {
                permissions.add( Manifest.permission.READ_EXTERNAL_STORAGE );
            }
            if ( locationPermission != PackageManager.PERMISSION_GRANTED ) {
                permissions.add( Manifest.permission.ACCESS_FINE_LOCATION );
            }
            if ( locationCoarsePermission != PackageManager.PERMISSION_GRANTED ) {
                permissions.add( Manifest.permission.ACCESS_COARSE_LOCATION );
            }
            if ( phoneStatePermission != PackageManager.PERMISSION_GRANTED ) {
                permissions.add( Manifest.permission.READ_PHONE_STATE );
            }
            if ( cameraPermission != PackageManager.PERMISSION_GRANTED ) {
                permissions.add( Manifest.permission.CAMERA );
            }

            // When everything is already granted no request is sent, so onRequestPermissionsResult
            // is not called for this code.
            if ( permissions.isEmpty() ) {
                return;
            }
            String[] params = permissions.toArray( new String[permissions.size()] );
            requestPermissions( params, REQUEST_PERMISSION_CODE );
            Logger.e( TAG, "request permission...." );
        }
    }

    @TargetApi( Build.VERSION_CODES.M )
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults ) {
        // The switch uses literal values; 222 equals REQUEST_PERMISSION_CODE.
        switch ( requestCode ) {
        case 222:
            // Only the first result is checked, so a denial of a later permission in the same
            // request shows no toast; an empty array (a cancelled request) shows none either.
            if ( grantResults.length > 0 ) {
                if ( grantResults[0] == PackageManager.PERMISSION_DENIED ) {
                    showToast( "应用权限未授权,会影响个别功能使用！" );
                }
            }
            break;
        case 1:
            if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                // On grant the conversation screen opens with the user fields from
                // buildUserParams; otherwise a storage-permission message is shown.
                MQHelper.conversationWrapper( this, buildUserParams() );
            } else {
                MQUtils.show( this, R.string.mq_sdcard_no_permission );
            }
            break;
        }
    }

    /**
     * 首页Banner Url
     */
    private void loadHomeConfig() {
        // Loads server settings for the home screen: contact details, the device list, the VR
        // entry, the 3D switch and the banners, which are then drawn by setupBanner.
        ActiveCodeApi.fetchHomeConfig( new Response.Listener() {
            @Override
            public void onResponse( Object response ) {
                handleHomeConfig( (ResultMsg<CustomServiceInfo>) response);
            }

            public void handleHomeConfig( ResultMsg<CustomServiceInfo> data ) {
                // Any code other than "10000" leaves every stored value and the banner untouched.
                if ( "10000".equals( data.getcode() ) ) {
                    CustomServiceInfo model = data.getdata();
                    AppUtils2.saveConfig( HomeActivityN.this, "key_WeChat_official_account",
                            model.wechat_id );
                    AppUtils2.saveConfig( HomeActivityN.this, "key_QQ_group_id", model.qq_group_id );
                    AppUtils2.saveConfig( HomeActivityN.this, "key_QQ_group_key",
                            model.qq_group_key );
                    AppUtils2.saveConfig( HomeActivityN.this, "key_kefu_number", model.phone );

                    // A server list is saved via List.toString, for example a list of "a" and "b"
                    // is saved as "[a, b]"; without one, the fixed default is written only if
                    // nothing was saved before.
                    List<String> factoryLimit = model.instrument_limit;
                    if ( factoryLimit != null ) {
                        AppUtils2.saveConfig( HomeActivityN.this, "device_factory",
                                factoryLimit.toString() );
                    } else if ( TextUtils.isEmpty( AppUtils2.getConfig( HomeActivityN.this,
                            "device_factory", "" ) ) )
                    {
                        AppUtils2.saveConfig( HomeActivityN.this, "device_factory",
                                "[ifuwo,tairui,xingruida,weichuang,maice]" );
                    }

                    vrTitle = data.getdata().vr_title;
                    vrUrl = data.getdata().vr_url;
                    // An empty URL from the server falls back to a fixed title and address so the
                    // drawer's VR entry always has a target.
                    if ( TextUtils.isEmpty( vrUrl ) ) {
                        vrTitle = "VR设计体验";
                        vrUrl = "http://m.vrdesign.example/vr/";
                    }

                    // The boolean is stored as the string "1" or "0" under "show_3d".
                    PreferenceStore.getInstance().putString( "show_3d", model.android_show_3d ? "1" : "0");

                    bannerList = model.banners;
                    // A null banner list becomes empty so setupBanner's loop and BannerHolder's
                    // lookups never see null.
                    if ( bannerList == null ) {
                        bannerList = new ArrayList<>();
                    }
                    setupBanner();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                Logger.e( TAG, "checkHomeConfig onVolleyErrorResponse" );
                // Offline with no saved list, the same five default names as the success path are
                // saved, here through a List so the stored text matches that path's format.
                if ( TextUtils.isEmpty( AppUtils2.getConfig( HomeActivityN.this, "device_factory",
                        "" ) ) )
                {
                    List<String> list = new ArrayList<>();
                    list.add( "ifuwo" );
                    list.add( "tairui" );
                    list.add( "xingruida" );
                    list.add( "weichuang" );
                    list.add( "maice" );
                    AppUtils2.saveConfig( HomeActivityN.this, "device_factory", list.toString() );
                }
            }
        } );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Returning from the membership screen with RESULT_OK only logs; the membership label is
        // refreshed elsewhere.
        if ( requestCode == REQUEST_ACTIVE_CODE && resultCode == RESULT_OK ) {
            Logger.e( TAG, "onActivityResult" );
            if ( inviteCodeView != null ) {
                int state = inviteCodeView.getVisibility();
            }
        } else if ( requestCode == REQUEST_INSTALL_PERMISSION && resultCode == RESULT_OK ) {
            // After the user allows installs from this app, the file path is rebuilt from
            // latestVersionName and installApk runs its checks again.
            File file = new File( getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS ),
                    "lfb-" + latestVersionName + ".apk");
            installApk( file );
        }
    }

    /**
     * Builds the carousel from bannerList's picture URLs in list order, so page i matches
     * bannerList entry i, which BannerHolder relies on.
     */
    private void setupBanner() {
        List<String> pics = new ArrayList<>();
        for ( Banner banner : bannerList ) {
            pics.add( banner.pic_url );
        }
        // Sets the carousel's height from a fixed ratio before the pages are added.
        IdGenerator.setViewHeight( bannerView, 0.4861111f );
        bannerView.setPages( new HolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerHolder();
            }
        }, pics ).setPageIndicator( new int[] { R.drawable.ic_page_indicator,
                R.drawable.ic_page_indicator_focused } ).setPageIndicatorAlign(
                        ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT );
    }

    @Override
    public void onEvent( int eventId, EventBus.Event event ) {
        if ( eventId == 15 ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    messageButton.setChecked( true);
                }
            } );
        } else if ( eventId == 14 ) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    messageButton.setChecked( false);
                }
            } );
        } else if ( eventId == 27 ) {
            finish();
        } else if ( eventId == 46 ) {
            // Event 46 carries an EventBus.EventData with a house and its adapter index, which
            // replaces that row.
            EventBus.EventData data = (EventBus.EventData) event;
            houseAdapter.updateHouse( data.house, data.index );
        }
    }

    /**
     * Carousel page holder: createView builds one clickable ImageView and updateUI loads a picture
     * URL into it.
     */
    private class BannerHolder implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView( Context context ) {
            imageView = new ImageView( context );
            // The grey background shows while Glide is still loading, and it stays if the URL is
            // null.
            imageView.setBackgroundColor( Color.parseColor( "#cccccc" ) );
            imageView.setScaleType( ImageView.ScaleType.FIT_XY );
            imageView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // The index comes from the carousel's current page, not from the holder's own
                    // position, so it assumes a tap lands on the visible page.
                    int idx = bannerView.getCurrentItem();
                    String url = bannerList.get( idx ).link;
                    EventTracker.getInstance( FWApplication.getInstance() ).trackEvent(
                            "banner_" + idx );
                    // A null or empty link makes the banner display-only.
                    if ( url == null || url.equals( "" ) ) {
                        return;
                    }
                    Intent intent = new Intent( HomeActivityN.this, NoticeActivity.class );
                    intent.putExtra( "title", bannerList.get( idx ).title );
                    intent.putExtra( "url", url );
                    intent.putExtra( "from", "problem" );
                    startActivity( intent );
                }
            } );
            return imageView;
        }

        @Override
        public void updateUI( Context context, int position, String data ) {
            if ( data != null ) {
                // Only non-null URLs are loaded; Glide is bound to the activity, so loads stop
                // with its lifecycle.
                Glide.with( HomeActivityN.this ).load( data ).into( imageView );
            }

        }
    }

    @Override
    public void onItemClick( View view, int position ) {
        // Opens the house manager for the tapped row, passing the house number as "houseNo".
        Intent intent = new Intent( this, HouseManagerActivity.class );
        intent.putExtra( "houseNo", houseAdapter.getHouses().get( position ).getNo() );
        startActivity( intent );
    }

    @Override
    public void onItemLongClick( View view, int position ) {
        // Negative positions are ignored; a long press opens the sketch editor with the house
        // number as "no".
        if ( position < 0 ) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra( "no", houseAdapter.getHouses().get( position ).getNo() );
        intent.setClass( this, SketchActivity.class );
        startActivity( intent );
    }

    /**
     * Public entry for replacing the list from other threads; the update runs on the UI thread
     * after a further 500 ms delay.
     */
    public void updateHouseList( final ArrayList<HouseLayout> houses,
            final boolean isHouseListChanged ) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                handler.postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list is ignored, so the adapter keeps its current rows
                        // instead of being cleared.
                        if ( houses != null && houses.size() > 0 ) {
                            houseAdapter.setHouses( houses );
                        }
                    }
                }, 500 );
            }
        } );
    }

    /**
     * Shows a network failure toast; wrapping it in runOnUiThread lets background code call it.
     */
    public void showLoadFailure() {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                showToast( "网络异常,加载失败" );
            }
        } );
    }

    /**
     * Asks the server for the latest version and, when it is newer than the installed one, either
     * resumes an existing download or offers an UpgradeDialog.
     */
    private void checkAppUpdate() {
        if ( shortcutChecked ) {
            return;
        }
        ActiveCodeApi.checkVersion( new Response.Listener() {
            @SuppressLint( "NewApi" )
            @Override
            public void onResponse( Object response ) {
                handleShortcut( (Shortcut) response);
            }

            @SuppressLint( "NewApi" )
            public void handleShortcut( Shortcut data ) {
                // A "11111" code forces logout and returns before shortcutChecked is set.
                if ( data != null && "11111".equals( data.code ) ) {
                    FWApplication.getInstance().forceLogout( HomeActivityN.this );
                    return;
                }
                shortcutChecked = true;
                if ( data == null ) { return; }
                // Any parse failure, for example a version with no digits, or a null payload, ends
                // in the catch, so no dialog is offered.
                try {
                    final ApkInfo apk = data.data;
                    // Both versions are compared part by part as numbers. For example, "2.3.1"
                    // against an installed "2.3.0" is newer, so the update is offered.
                    latestVersionCode = Integer.parseInt( apk.last_version.replaceAll("[^(0-9)]", "") );
                    // The installed version name with its dots removed, for example "2.3.0"
                    // becomes 230.
                    int currentVersion = Integer.parseInt( AppUtils.getVersionName(
                            getApplicationContext() ).replace( ".", "" ) );

                    latestVersionName = apk.last_version;
                    if ( data.code.equals( "10000" ) ) {
                        // A dialog is offered only for code "10000" with an update URL and
                        // compareVersions greater than zero.
                        if ( ( apk.update_URL != null && AppUtils.compareVersions( apk.last_version,
                                AppUtils.getVersionName( getApplicationContext() ) ) > 0 ) ) {
                            // The response may arrive after the activity is gone, or while another
                            // screen covers it; in both cases no dialog is shown.
                            if ( isDestroyed() ) {
                                return;
                            }
                            if ( !AppUtils.isActivityOnTop( HomeActivityN.class.getName(),
                                    FWApplication.getInstance() ) )
                            {
                                return;
                            }
                            // If a download is already running or a finished file exists, that
                            // path is taken instead of a new dialog.
                            if ( resumeDownload() ) {
                                return;
                            }
                            UpgradeDialog upgradeDialog = UpgradeDialog.newInstance(
                                    apk.update_URL, apk.update_instruction, apk.last_version,
                                    apk.if_update );
                            upgradeDialog.setActivity( HomeActivityN.this );
                            upgradeDialog.show( getFragmentManager(), "upgrade" );
                            upgradeDialog.setUpgradeListener( new UpgradeDialog.UpgradeListener() {
                                @Override
                                public void onUpdate() {
                                    downloadApk( apk.update_URL );
                                    // notifyService(4) is sent whether the user updates or
                                    // cancels.
                                    notifyService( 4 );
                                }

                                @Override
                                public void onCancel() {
                                    if ( apk.if_update == 1) {
                                        System.exit( 0);
                                    }
                                    notifyService( 4 );
                                }
                            } );
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                Logger.e( TAG, error != null ? error.getMessage() : "" );
            }
        } );
    }

    /**
     * Returns true when an earlier download tracked by "download_apk_id" is running, in which case
     * it re-registers the completion receiver, or has finished with its file present, in which
     * case it installs; a paused, failed or unknown id returns false.
     */
    private boolean resumeDownload() {
        try {
            downloadManager = (DownloadManager) getSystemService( Context.DOWNLOAD_SERVICE );
            // Without a saved id the query uses -1, matches no row, and the method returns false.
            long id = PreferenceStore.getInstance().getLong( "download_apk_id", -1);

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById( id );

            Cursor cursor = downloadManager.query( query );
            try {
            if ( cursor != null && cursor.moveToFirst() ) {
                int status = cursor.getInt( cursor.getColumnIndex( DownloadManager.COLUMN_STATUS ) );
                if ( status == DownloadManager.STATUS_RUNNING ) {
                    downloadId = id;
                    // The receiver is registered again so the completion broadcast of the running
                    // download reaches this instance.
                    downloadReceiver = new DownloadCompleteReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction( DownloadManager.ACTION_DOWNLOAD_COMPLETE );
                    filter.addAction( DownloadManager.ACTION_NOTIFICATION_CLICKED );
                    registerReceiver( downloadReceiver, filter );
                    receiverRegistered = true;
                    return true;
                } else if ( status == DownloadManager.STATUS_PAUSED ) {
                    return false;
                } else if ( status == DownloadManager.STATUS_SUCCESSFUL ) {
                    // The file name relies on latestVersionName, which checkAppUpdate sets before
                    // calling this method.
                    File file = new File( getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS ),
                            "lfb-" + latestVersionName + ".apk");
                    if ( file.exists() ) {
                        installApk( file );
                        return true;
                    }
                }
            }
            } finally {
                if ( cursor != null ) {
                    cursor.close();
                }
            }
        } catch ( Exception e ) {
            return false;
        }
        return false;
    }

    /**
     * Queues the update file with DownloadManager into the app's external Downloads folder under
     * "lfb-<version>.apk", saves the id for resumeDownload, and listens for completion.
     */
    private void downloadApk( String url ) {
        // An empty URL shows a toast and queues nothing.
        if ( TextUtils.isEmpty( url ) ) {
            showToast( "更新异常,稍后再试" );
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request( Uri.parse( url) );
            request.setNotificationVisibility( DownloadManager.Request.VISIBILITY_VISIBLE );
            request.setTitle( "量房宝" );
            request.setDescription( "量房宝正在更新" );
            // Roaming downloads are disallowed, so while roaming the download waits instead of
            // using mobile data.
            request.setAllowedOverRoaming( false );
            request.setDestinationInExternalFilesDir( getApplication(),
                    Environment.DIRECTORY_DOWNLOADS, "lfb-" + latestVersionName + ".apk");
            downloadManager = (DownloadManager) getSystemService( Context.DOWNLOAD_SERVICE );
            downloadId = downloadManager.enqueue( request );
            // The id is persisted so a later start of this screen can find the download in
            // resumeDownload.
            PreferenceStore.getInstance().putLong( "download_apk_id", downloadId);
            downloadReceiver = new DownloadCompleteReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction( DownloadManager.ACTION_DOWNLOAD_COMPLETE );
            filter.addAction( DownloadManager.ACTION_NOTIFICATION_CLICKED );
            registerReceiver( downloadReceiver, filter );
            receiverRegistered = true;
        } catch ( Exception e ) {
            // If queuing fails, the URL is handed to any app that can view it.
            Intent intent = new Intent( Intent.ACTION_VIEW );
            intent.setData( Uri.parse( url ) );
            startActivity( intent );
        }
    }

    /**
     * Handles download broadcasts for this screen: on completion of downloadId it installs a
     * successful file and deletes the file after any other final status.
     */
    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive( Context context, Intent intent ) {
            if ( intent.getAction().equals( DownloadManager.ACTION_DOWNLOAD_COMPLETE ) ) {
                long id = intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Broadcasts for other downloads are ignored by comparing against the id stored by
                // downloadApk or resumeDownload.
                if ( id == downloadId ) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById( id );
                    Cursor cursor = downloadManager.query( query );
                    if ( cursor != null && cursor.moveToFirst() ) {
                        int status = cursor.getInt( cursor
                                .getColumnIndex( DownloadManager.COLUMN_STATUS ) );
                        // 8 is the platform's value of DownloadManager.STATUS_SUCCESSFUL.
                        if ( status == 8) {
                            File file = new File(
                                    getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS ),
                                    "lfb-" + latestVersionName + ".apk");

                            if ( file.exists() ) {
                                installApk( file );
                            }
                        } else {
                            File file = new File(
                                    getExternalFilesDir( Environment.DIRECTORY_DOWNLOADS ),
                                    "lfb-" + latestVersionName + ".apk");

                            // A failed download's file is removed so resumeDownload cannot later
                            // treat a broken file as a finished one.
                            if ( file.exists() ) {
                                file.delete();
                            }
                        }
                    }
                    if ( cursor != null ) {
                        cursor.close();
                    }
                }
            } else if ( intent.getAction().equals( DownloadManager.ACTION_NOTIFICATION_CLICKED ) ) {
                Logger.e( TAG, "ACTION_NOTIFICATION_CLICKED" );
            }
        }
    }

    /**
     * Shows a non-cancelable alert with a single confirm button, so the only way out is that
     * button's listener.
     */
    public static void showConfirmDialog( Context context, String title, String message,
            DialogInterface.OnClickListener listener ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( title );
        builder.setMessage( message );
        builder.setPositiveButton( "确定", listener );
        builder.setCancelable( false );
        builder.setIcon( R.mipmap.ic_launcher );
        builder.create().show();
    }

    /**
     * Opens the system page where the user can allow installs from this app; onActivityResult
     * retries the install when it returns with RESULT_OK.
     */
    @RequiresApi( api = Build.VERSION_CODES.O )
    private void openUnknownSourceSettings() {
        Uri packageUri = Uri.parse( "package:" + getPackageName() );
        startActivityForResult( new Intent( Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                packageUri ), REQUEST_INSTALL_PERMISSION );
    }

    /**
     * Accepts the archive only if its package name equals this app's and its signature set equals
     * the installed app's; order does not matter because both arrays are compared as sets.
     */
    private boolean isSignedLikeThisApp( File file ) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo( file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES );
            if ( archive == null || !getPackageName().equals( archive.packageName ) ) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo( getPackageName(),
                    PackageManager.GET_SIGNATURES );
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            // Missing or empty signatures on the archive, or missing ones on the installed app,
            // reject the file.
            if ( archiveSigs == null || installedSigs == null || archiveSigs.length == 0 ) {
                return false;
            }
            return new HashSet<>( Arrays.asList( archiveSigs ) ).equals(
                    new HashSet<>( Arrays.asList( installedSigs ) ) );
        } catch ( Exception e ) {
            return false;
        }
    }

    /**
     * Checks the downloaded file, then starts the system installer in the way the running Android
     * version requires.
     */
    private void installApk( final File file ) {
        if ( file == null || !file.exists() ) { return; }
        // A file that fails the package and signature check is deleted, so neither resumeDownload
        // nor onActivityResult will find it again.
        if ( !isSignedLikeThisApp( file ) ) {
            file.delete();
            showToast( "更新异常,稍后再试" );
            return;
        }

        // From API 26 the app must be allowed to request installs; without that the user is sent
        // to settings first.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            if ( !getPackageManager().canRequestPackageInstalls() ) {
                showConfirmDialog( HomeActivityN.this, "安装权限", "需要打开允许来自此来源，请去设置中开启此权限",
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                            openUnknownSourceSettings();
                        }
                    }
                } );
            } else {
                installApkWithProvider( file );
            }
        } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
            installApkWithProvider( file );
        } else {
            installApkLegacy( file );
        }
    }

    protected void installApkLegacy( File file ) {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setDataAndType( Uri.parse( "file://" + file.getAbsolutePath() ),
                "application/vnd.android.package-archive" );
        startActivity( intent );
    }

    protected void installApkWithProvider( File file ) {
        Intent install = new Intent( Intent.ACTION_VIEW );
        // The authority string must match the provider declared for this app, or getUriForFile
        // throws.
        Uri apkUri = FileProvider.getUriForFile( this, "com.teltedor.measure.fileProvider", file );
        // The read grant lets the installer open the content URI, which it could not otherwise
        // read.
        install.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
        install.setDataAndType( apkUri, "application/vnd.android.package-archive" );
        startActivity( install );
    }

    /**
     * Re-runs the refreshes each time the screen returns: carousel rotation, profile, event
     * listeners, membership reminder, coin balance and the local house list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.e( TAG, "onResume" );
        // Pages turn every 3000 ms; onPause stops the rotation.
        bannerView.startTurning( 3000 );
        loadUserProfile();
        // Events 27 and 46 are registered here each time the screen resumes.
        EventBus.register( 27, HomeActivityN.this );
        EventBus.register( 46, HomeActivityN.this );
        showMemberCodeReminder();
        loadFcoinBalance();
        // Reloads up to 5 local houses starting at 0; the callback sets localListReady for the
        // join in tryShowHouseList.
        houseListPresenter.loadLocal( 0, 5, true);
        if ( AppUtils2.getBoolean( this, "key_drawer_new_index", true ) ) {
            findViewById( R.id.drawer_new_index ).setVisibility( View.VISIBLE );
        }
    }

    /**
     * Shows the cached name, region and avatar; a missing avatar file triggers a download and a
     * check for the file 1500 ms later.
     */
    private void loadUserProfile() {
        final UserInfo userInfo = localConfig.getUserInfo();
        ( (TextView) findViewById( R.id.user_nickname )).setText( userInfo.first_name );
        ( (TextView) findViewById( R.id.user_location )).setText( userInfo.province_name + "  " + userInfo.city );

        final ImageView avatarView = (ImageView) findViewById( R.id.user_avatar );
        File avatarFile = new File( FileUtils.getStorageDir( this ) + "/img/" + userInfo.user_id + ".jpg");
        // If the download is still running after 1500 ms the avatar stays empty until the next
        // onResume finds the file.
        if ( !avatarFile.exists() ) {
            ImageUtils.downloadAndSave( AppUtils2.getConfig( getApplicationContext(), "avatar", "" ),
                    userInfo.user_id + ".jpg", getApplicationContext() );
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    File avatarFile = new File( FileUtils.getStorageDir(
                            HomeActivityN.this.getApplicationContext() )
                            + "/img/" + userInfo.user_id + ".jpg");
                    if ( avatarFile.exists() ) {
                        Bitmap bitmap = AppUtils2.loadBitmapFile( avatarFile,
                                FWApplication.getInstance() );
                        avatarView.setImageBitmap( bitmap );
                    }
                }
            }, 1500 );
        } else {
            avatarView.setImageBitmap( AppUtils2.loadBitmapFile( avatarFile,
                    FWApplication.getInstance() ) );
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerView.stopTurning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( receiverRegistered ) {
            // Unregisters only what downloadApk or resumeDownload registered, then clears the flag
            // so it is not unregistered twice.
            unregisterReceiver( downloadReceiver );
            receiverRegistered = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; with the drawer closed it exits the whole app rather
        // than just this screen.
        if ( drawerLayout.isDrawerOpen( Gravity.LEFT ) ) {
            drawerLayout.closeDrawer( Gravity.LEFT );
        } else {
            FWApplication.getInstance().exitApp();
        }
    }

    /**
     * Collects the user fields passed to the customer-service conversation; only email is replaced
     * by "" when null or empty.
     */
    private HashMap<String, String> buildUserParams() {
        HashMap<String, String> params = new HashMap<>();
        UserInfo userInfo = localConfig.getUserInfo();
        params.put( "name", userInfo.getFirstName());
        params.put( "gender", userInfo.getSex());
        params.put( "tel", userInfo.getMobile());
        params.put( "email", TextUtils.isEmpty( userInfo.getEmail()) ? "" : userInfo.getEmail() );
        params.put( "avatar", userInfo.getAvatar());
        params.put( "source", "来自量房宝Android客户端");
        params.put( "address", userInfo.getCity());
        return params;
    }

    /**
     * Fetches the coin balance and writes it into the drawer text.
     */
    public void loadFcoinBalance() {
        new FcoinApi( this ).fetchBalance( new DesignEvaluateService.DesignCallback() {
            @Override
            public void onSuccess( Object data ) {
                showBalance( (FcoinModel.Account) data );
            }

            @Override
            public void onFailure( Object data ) {
                showBalanceError( (String) data );
            }

            public void showBalanceError( String msg ) {
                // Failure code "10003" shows 0; any other failure shows the "unknown" text.
                if ( msg.equals( "10003" ) ) {
                    fcoinText.setText( "0" );
                } else {
                    fcoinText.setText( "未知" );
                }
            }

            public void showBalance( FcoinModel.Account account ) {
                // A null account leaves the previous text in place.
                if ( account != null ) {
                    fcoinText.setText( "F:" + account.fcoin_remain );
                }
            }
        } );
    }

    @Override
    public void onLoadStart() {
        showProgress();
    }

    @Override
    public void onListLoaded( final int type, final ArrayList<HouseLayout> houses ) {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                localListReady = true;

                hideProgress();
                if ( type == 4 ) {
                    showToast( "网络未连接,请连接网络" );
                    tryShowHouseList();
                } else if ( type == 3 ) {
                    tryShowHouseList();
                }
            }
        } );
    }

    @Override
    public void onListLoadedWithFlag( final int type, final ArrayList<HouseLayout> houses,
            final boolean hasMore )
    {
        runOnUiThread( new Runnable() {
            @Override
            public void run() {
                serverListReady = true;
                if ( type == 2 ) {
                    tryShowHouseList();
                } else if ( type == 1 ) {
                    houseAdapter.setHouses( houses );
                    ((ScrollView) findViewById( R.id.scrollview)).scrollTo( 0, 0);
                    hideProgress();
                }
            }
        } );
    }

    /**
     * Joins the two load paths: runs only once both flags are set, fills an empty list with
     * SyncManager's default sample layouts, then clears both flags for the next cycle.
     */
    private void tryShowHouseList() {
        if ( serverListReady && localListReady ) {
            if ( houseAdapter.getHouses() == null || houseAdapter.getHouses().size() == 0 ) {
                // add 默认样本户型
                ArrayList<HouseLayout> houseLayouts = houseListPresenter.loadDefaultData();
                if ( houseLayouts != null ) {
                    houseAdapter.addHouses( houseLayouts );
                }
            }
            serverListReady = false;
            localListReady = false;
            hideProgress();
        }
    }

    /**
     * Uploads one house to the server and, on success, marks it synced both in the database and in
     * the adapter row at the given position.
     */
    public void syncHouse( HouseLayout house, final int position ) {
        BaseDao baseDao = new BaseDao<>();
        // The stored copy is used when one exists with the same number, so the upload sends saved
        // data rather than the in-memory row.
        ArrayList<HouseLayout> list = (ArrayList<HouseLayout>) baseDao.queryByEq( HouseLayout.class,
                "no", house.getNo() );
        if ( list != null && list.size() > 0 ) {
            house = list.get( 0);
        }
        // A null soft data field is sent as "" instead.
        if ( house.getSoftdata() == null ) {
            house.setSoftdata( "" );
        }
        final String houseNo = house.getNo();
        loadingDialog = new LoadingDialog( HomeActivityN.this );
        loadingDialog.setMessage( "同步中" );
        loadingDialog.show();
        final ArrayList<HouseLayout> uploadList = new ArrayList<>();
        uploadList.add( house );
        ActiveCodeApi.uploadHouseList( uploadList, new HttpCallback() {
            @Override
            public void onResult( String data ) {
                // The result is tested by substring, so any response containing "10000" counts as
                // success and one containing "11111" forces logout.
                if ( !TextUtils.isEmpty( data ) && data.contains( "10000" ) ) {
                    showToast( "同步成功！" );
                    BaseDao baseDao = new BaseDao<>();
                    ContentValues values = new ContentValues();
                    values.put( "yun_flag", 1);
                    baseDao.updateByEq( HouseLayout.class, values, "no", houseNo );
                    dismissSyncDialog();

                    // The position given by the caller must still point at the same row, or
                    // another house is marked as synced.
                    houseAdapter.getHouses().get( position).setYun_flag( 1);
                    houseAdapter.notifyDataSetChanged();
                    notifyService( 10 );
                    if ( houseListPresenter != null ) {
                        // After a successful upload the 3D model of the same house is uploaded as
                        // well.
                        houseListPresenter.upload3dModel( uploadList );
                    }
                } else if ( !TextUtils.isEmpty( data ) && data.contains( "11111" ) ) {
                    FWApplication.getInstance().forceLogout( HomeActivityN.this );
                    dismissSyncDialog();
                } else {
                    showToast( "同步失败,稍后再试！" );
                    dismissSyncDialog();
                }
            }

            @Override
            public void onError( Exception e ) {
                showToast( "数据同步失败,稍后再试" );
                dismissSyncDialog();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onLoading( long total, long current ) {
            }

            @Override
            public void onStart() {
            }
        } );
    }

    /**
     * Closing and clearing the dialog here keeps a second call from dismissing it twice.
     */
    private void dismissSyncDialog() {
        if ( loadingDialog != null ) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onSyncFinished() {
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Shows or hides the progress layout driven by the SyncManager callbacks.
     */
    private void showProgress() {
        ((LinearLayout) findView( R.id.ll_progress )).setVisibility( View.VISIBLE );
    }

    private void hideProgress() {
        ((LinearLayout) findView( R.id.ll_progress )).setVisibility( View.GONE );
    }
}
