/*
 * Scans a QR code with the camera and sends its text to be activated as a membership code.
 * Scanning starts in onStart only while scanEnabled is true. checkPermissions clears that flag and
 * requests storage and camera when either is missing, and the permission result then either starts
 * scanning or finishes. A success code from ActiveCodeApi.activate leads to fetching expiry info
 * for the current user, storing it in UserManager and returning RESULT_OK. Other codes and errors
 * show a message and finish. The camera stops in onStop and the scan view is released in
 * onDestroy.
 */
package com.teltedor.measure.view.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.BarcodeType;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.ExpireInfo;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描会员码二维码并激活会员。
 * 扫二维码界面的生命周期和扫码控件的生命周期相同
 */
public class QrcodeScanActivity extends BaseActivity implements QRCodeView.Delegate {
    public static final String TAG = "QrcodeScanActivity";

    private static final int REQUEST_PERMISSIONS = 0x111;

    private ZXingView scanView;

    /**
     * Gates onStart. It stays false while a permission request is pending, so the camera is not
     * started before permission is granted.
     */
    private boolean scanEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);
        scanView = (ZXingView) findViewById(R.id.zxing_view);
        // Configured before the permission check, so startScan from onStart or from the permission
        // result both get the QR-only setup.
        initScanner();
        checkPermissions();
    }

    /**
     * check permissions
     * required：
     * read external storage
     * camera for scan
     */
    private void checkPermissions() {
        // Below API 23 permissions are granted at install, so no runtime request is made and
        // scanEnabled stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int readStoragePermRes = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int cameraPermRes = checkSelfPermission(Manifest.permission.CAMERA);
            List<String> perms = new ArrayList<>();
            if (readStoragePermRes != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (cameraPermRes != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.CAMERA);
            }
            if (!perms.isEmpty()) {
                scanEnabled = false;
                requestPermissions(perms.toArray(new String[perms.size()]), REQUEST_PERMISSIONS);
            }
        }
    }

    private void initScanner() {
        scanView.setDelegate(this);
        scanView.changeToScanQRCodeStyle();
        scanView.setType(BarcodeType.ONLY_QR_CODE, null);
    }

    private void startScan() {
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On a first launch with missing permissions this is skipped, and scanning begins from
        // onRequestPermissionsResult instead.
        if (scanEnabled) startScan();
    }

    @Override
    protected void onStop() {
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        scanView.onDestroy();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
        // entry is granted. With one of two denied the sum is -1 and the screen finishes, and an
        // empty result also finishes.
        int sum = 0;
        for (int res : grantResults) sum += res;
        if (grantResults.length == 0 || sum != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            scanEnabled = true;
            startScan();
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Logger.e(TAG, "onScanQRCodeSuccess ----" + result);
        showToast("扫描成功");
        activateCode(result);
    }

    private void activateCode(String result) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            // A raw Listener is used, so the response is cast to ResultMsg and the generic type is
            // not checked at runtime.
            ActiveCodeApi.activate(result, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleActivationResult((ResultMsg) response);
                }

                public void handleActivationResult(ResultMsg<String> response) {

                    // Codes are compared as strings. 10000 goes on to activateMember; every listed
                    // failure code and any unlisted code show a message and finish.
                    if (response == null || response.getcode() == null) {
                        showToast("请求异常,稍后再试");
                        finish();
                    } else if ("10000".equals(response.getcode())) {
                        activateMember();
                    } else if ("11022".equals(response.getcode())) {
                        showToast("会员码已经被使用");
                        finish();
                    } else if ("11029".equals(response.getcode())) {
                        showToast("会员码已经被删除");
                        finish();
                    } else if ("11028".equals(response.getcode())) {
                        showToast("会员码只能用于量房宝APP");
                        finish();
                    } else if ("11027".equals(response.getcode())) {
                        showToast("会员码已经过期");
                        finish();
                    } else if ("11026".equals(response.getcode())) {
                        showToast("会员码不存在");
                        finish();
                    } else {
                        showToast("激活失败,请联系客服");
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast("服务异常，稍后再试");
                    finish();
                }
            });

        } else {
            showToast("网络不可用,请检查网络后,扫描激活");
            // Offline, the screen stays open and spotting resumes, so the user can scan again once
            // connected.
            scanView.startSpot();
        }
    }

    private void activateMember() {
        String userId = new UserManager(QrcodeScanActivity.this).getUserId();
        // Reached only after the activation code comes back as 10000.
        ActiveCodeApi.fetchExpireInfo(userId, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleActivationResult((ResultMsg) response);
            }

            public void handleActivationResult(ResultMsg<ExpireInfo> response) {
                ExpireInfo data = response != null ? response.getdata() : null;
                // Membership fields are stored only when data is present and the code is 10000;
                // the congratulation, RESULT_OK and finish follow either way.
                if (data != null && "10000".equals(response.getcode())) {
                    UserManager manager = new UserManager(FWApplication.getInstance());
                    manager.setUserType(data.usertype);
                    // An is_expire of YES is stored as -1, and any other value as 1.
                    manager.setExpire("YES".equals(data.is_expire) ? -1 : 1);
                    manager.saveUserActive(data.is_user_active);
                    manager.setExpireTime(data.active_expired_time);
                }
                showToast("恭喜升级为会员用户!", Toast.LENGTH_LONG);
                setResult(RESULT_OK);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error ends the same way as success, without updating the stored
                // membership fields.
                showToast("恭喜升级为会员用户!", Toast.LENGTH_LONG);
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDarkEnv) {
        Logger.e(TAG, "onCameraAmbientBrightnessChanged ----" + isDarkEnv);
        // Appends the dark-environment hint once when it is dark, and cuts it and everything after
        // it when it is light. The contains checks keep repeated callbacks from stacking the hint.
        String tipText = scanView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDarkEnv) {
            if (!tipText.contains(ambientBrightnessTip)) {
                scanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                scanView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Logger.e(TAG, "onScanQRCodeOpenCameraError ----");
    }

    /**
     * Has the single View parameter that an android:onClick handler needs.
     */
    public void close(View view) {
        finish();
    }
}
