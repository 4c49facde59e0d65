/*
 * Lets the user enter a membership code and activate it on the server, or reach help, a
 * customer-service call dialog, or a QR scanner. A submit is sent through ActiveCodeApi only when
 * the field is non-empty and the network is available. A "10000" reply starts a second request for
 * the account's expiry info, which is copied into UserManager. The screen then closes with
 * RESULT_OK. Other reply codes each map to their own toast, and a successful scan also closes the
 * screen with RESULT_OK.
 */
package com.teltedor.measure.view.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.model.ExpireInfo;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.view.main.NoticeActivity;
import com.teltedor.measure.view.main.QrcodeScanActivity;
import com.teltedor.measure.widget.CallDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UserActiveCodeSetActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvTitle;
    private ImageView ivBack;
    private EditText etActiveCode;
    private TextView tvBuyActiveCode;
    TextView activeTextView;

    /**
     * Request code for the scanner; onActivityResult matches the result against it.
     */
    private static final int REQUEST_SCAN = 0x0111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_active_setting);
        setStatusBarColor(Color.parseColor("#40000000"));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("设置会员码");
        etActiveCode = (EditText) findViewById(R.id.et_active_code);
        tvBuyActiveCode = (TextView) findViewById(R.id.tv_buy_ativecode);

        tvBuyActiveCode.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        //规则说明
        ImageView ivRight = (ImageView) findViewById(R.id.iv_right);
        ivRight.setOnClickListener(this);
        ivRight.setImageResource(R.drawable.icon_baojiaoshuoming);

        activeTextView = (TextView) findViewById(R.id.active);
        activeTextView.setOnClickListener(this);

        TextView phoneTextView = (TextView) findViewById(R.id.phone);

        // The customer-service number comes from stored config, with a built-in default when no
        // value is stored. It is kept in a field because the phone click handler hands it to
        // CallDialog.
        kefuNumber = AppUtils2.getConfig(this, "key_kefu_number",
            "19900000000");
        phoneTextView.setText(kefuNumber);
        phoneTextView.setOnClickListener(this);

        etActiveCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only recolours the activate button: green when the field has text, pale
                // when it is empty. The button stays clickable either way, so submitActiveCode
                // repeats the empty check.
                if (s.toString().length() > 0) {
                    activeTextView.setBackgroundColor(Color.parseColor("#03c77b"));
                } else {
                    activeTextView.setBackgroundColor(Color.parseColor("#B2E8DB"));
                }
            }
        });
    }

    private String kefuNumber;

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id without a case here does nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(this, NoticeActivity.class);
                intent.putExtra("title", "会员码有什么用？");
                intent.putExtra("url", getString(R.string.invite_code_explain));
                startActivity(intent);
                break;
            case R.id.active:
                submitActiveCode();
                break;
            case R.id.phone:
                // The dialog reads the number from its arguments under the "phoneNumber" key.
                CallDialog callDialog = new CallDialog();
                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber", kefuNumber);
                callDialog.setArguments(bundle);
                callDialog.show(getSupportFragmentManager(), "call dialog");
                break;
            default:
                break;
        }
    }

    /**
     * Validates the field, records a tracking event, and sends the trimmed-free raw text of the
     * field as the code. The reply is handled asynchronously by the listeners below.
     */
    private void submitActiveCode() {
        if (TextUtils.isEmpty(etActiveCode.getText())) {
            showToast("请输入会员码");
            return;
        }
        // The event is tracked before the network check, so it is also counted for attempts made
        // while offline.
        EventTracker.getInstance(this).trackEvent("yqm_set");
        if (NetworkUtil.isNetworkAvailable(this)) {
            ActiveCodeApi.activateCode(etActiveCode.getText().toString(),
                new Response.Listener<ResultMsg<String>>() {
                    @Override
                    public void onResponse(ResultMsg<String> response) {
                        handleCodeResult(response);
                    }

                    public void handleCodeResult(ResultMsg<String> msg) {
                        // A null reply, or one without a code, gets the generic "try again later"
                        // toast and no further handling.
                        if (msg == null || msg.getcode() == null) {
                            showToast("请求异常,稍后再试");
                            return;
                        }
                        String code = msg.getcode();
                        // "10000" is the only success code. Each known failure code gets its own
                        // message, and any other code gets the "contact support" toast.
                        if ("10000".equals(code)) { // 成功
                            onActivateSuccess();
                        } else {
                            if ("11022".equals(code)) {
                                showToast("会员码已经被使用");
                            } else if ("11029".equals(code)) {
                                showToast("会员码已经被删除");
                            } else if ("11028".equals(code)) {
                                showToast("会员码只能用于量房宝APP");
                            } else if ("11027".equals(code)) {
                                showToast("会员码已经过期");
                            } else if ("11026".equals(code)) {
                                showToast("会员码不存在");
                            } else {
                                showToast("激活失败,请联系客服");
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast("服务异常，稍后再试");
                }
            });
        } else {
            showToast("请连接网络后再试一次!");
        }
    }

    /**
     * Runs after the server has accepted the code, to refresh the locally stored membership state.
     * Both the success listener and the error listener finish with RESULT_OK, so a failed refresh
     * only leaves the stored state stale.
     */
    private void onActivateSuccess() {
        // 请求用户状态信息接口
        ActiveCodeApi.fetchExpireInfo(new UserManager(this).getLoginToken(), new Response.Listener<ResultMsg<ExpireInfo>>() {
            @Override
            public void onResponse(ResultMsg<ExpireInfo> response) {
                handleExpireInfo(response);
            }

            public void handleExpireInfo(ResultMsg<ExpireInfo> msg) {
                ExpireInfo info = msg.getdata();
                if ("10000".equals(msg.getcode())) {
                    if (info != null) {
                        UserManager userManager = new UserManager(FWApplication.getInstance());
                        userManager.setUserType(info.usertype);
                        // is_expire equal to "YES" stores -1. Any other value, including null,
                        // stores 1.
                        userManager.setExpire("YES".equals(info.is_expire) ? -1 : 1);
                        userManager.saveUserActive(info.is_user_active);
                        userManager.setExpireTime(info.active_expired_time);
                        userManager.setBluetoothEnable(info.bluetooth_enabled);
                    }
                }
                // The toast, the result and the finish happen even when the code is not "10000" or
                // the data is null; only the UserManager update is skipped.
                showToast("恭喜升级为正式用户!");
                UserActiveCodeSetActivity.this.setResult(Activity.RESULT_OK);
                UserActiveCodeSetActivity.this.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UserActiveCodeSetActivity.this.setResult(Activity.RESULT_OK);
                UserActiveCodeSetActivity.this.finish();
            }
        });
    }

    private void openBuyPage() {
        Intent intent = new Intent(this, NoticeActivity.class);
        intent.putExtra("title", "购买会员码");
        intent.putExtra("url", "https://shop.example/item.htm?id=100000000000");
        startActivity(intent);
    }

    /**
     * Public with a single View parameter, which is the signature a layout's onClick attribute
     * calls.
     */
    public void startScan(View view) {
        startActivityForResult(new Intent(this, QrcodeScanActivity.class), REQUEST_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the scanner closes this screen and passes RESULT_OK on. A
        // cancelled scan leaves the user here.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Opens the tutorial in NoticeActivity. Besides the title and url, it passes "from" =
     * "problem".
     */
    public void showVideo(View v) {
        Intent intent = new Intent(this, NoticeActivity.class);
        intent.putExtra("title", "激活视频教程");
        intent.putExtra("url", "http://media.example/measure/video/%E6%BF%80%E6%B4%BB%E8%A7%86%E9%A2%91.mp4");
        intent.putExtra("from", "problem");
        startActivity(intent);
    }
}
