/*
 * Runs the sign-in screen: it fills the account field from the stored user info, keeps the login
 * button enabled only while both fields have text, and checks the input before signing in. When a
 * network is available it shows a spinning wait dialog and sends the account, password and a
 * time-based salt through ActiveCodeApi, then turns the reply code into a toast or a jump to the
 * home screen. Without a network it compares the input with locally stored config values instead.
 * It also moves the title up while the soft keyboard is open and requests the phone-state
 * permission on Android M and later.
 */
package com.teltedor.measure.view.user;

import com.teltedor.measure.util.NetworkUtil;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.KeyboardHelper;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.view.main.HomeActivityN;
import com.teltedor.measure.widget.TextWatcherAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 登录界面
 */

public class LoginActivity extends BaseActivity {
    /**
     * Only permission results that carry this code get the success toast in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private EditText phoneEdit = null;
    private EditText passwordEdit = null;
    private View loginButton;
    private KeyboardHelper keyboardHelper;
    private TextView loginTitle;
    private Dialog waitDialog;
    private ImageView loadingIcon;
    private ImageView pwdToggleIcon;
    /**
     * Starts false to match a masked password field; changePwdInputType flips it on each call.
     */
    private boolean pwdVisible = false;
    /**
     * Holds -1 until the keyboard first opens, then keeps the title's original top margin so it
     * can be restored.
     */
    private int titleTopMargin = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initListeners();
    }

    private void initListeners() {
         /*键盘点击下一项时切换到密码框*/
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Next action moves focus to the password field; returning false leaves
                // the editor's default handling in place.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        passwordEdit.requestFocus();
                        break;
                }
                return false;
            }
        });


        keyboardHelper = new KeyboardHelper(this);
        keyboardHelper.addKeyboardListener(this, new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShow(int height) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginTitle.getLayoutParams();
                // Saves the margin only once; saving it on a later show would store the already
                // shrunk value.
                if (titleTopMargin < 0) titleTopMargin = params.topMargin;
                // Shrinks the margin to one fifth so the form stays above the keyboard, e.g. 100
                // becomes 20 with integer division.
                params.topMargin = titleTopMargin / 5;
                loginTitle.setLayoutParams(params);
                loginTitle.requestLayout();
            }

            @Override
            public void onKeyboardHide(int height) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginTitle.getLayoutParams();
                // If the keyboard hides before it was ever shown, the margin is left unchanged.
                if (titleTopMargin >= 0) params.topMargin = titleTopMargin;
                loginTitle.setLayoutParams(params);
                loginTitle.requestLayout();
            }
        });
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);

        // 设置输入框默认内容

        UserInfo userInfo = new UserManager(this).getUserInfo();
        // Prefills the last stored mobile number, or leaves the field empty when none is stored.
        phoneEdit.setText(TextUtils.isEmpty(userInfo.mobile) ? "" : userInfo.mobile);

        // The runtime permission API exists only from Android M on, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 申请动态权限
            requestPhonePermission();
        }
        // Both watchers call updateLoginButton, so the button state follows every edit in either
        // field.
        phoneEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });

        // Sets the first button state from the prefilled phone text and the empty password.
        updateLoginButton();

        this.loginTitle = (TextView) findViewById(R.id.tv_login_title);
        this.pwdToggleIcon = (ImageView) findView(R.id.img_show_pwd);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Asks for the same permission again under request code 123, which differs from
            // PERMISSION_REQUEST_CODE.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
            }
        }
    }

    private void updateLoginButton() {
        // Lengths are taken before trimming, so a field holding only spaces still enables the
        // button; validateInput rejects it later.
        if (phoneEdit.getText().toString().length() > 0
                && passwordEdit.getText().toString().length() > 0) {
            // doLogin reads the selected state to decide whether to go on, so selected and
            // clickable are always set together.
            loginButton.setSelected(true);
            loginButton.setClickable(true);
        } else {
            loginButton.setSelected(false);
            loginButton.setClickable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the cursor after the prefilled account text each time the screen comes back to the
        // front.
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPhonePermission() {
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 登录loading
     */
    private void showLoadingDialog() {
        // Inflates with a throwaway parent and attachToRoot false so the layout params are
        // resolved without adding the view to that parent.
        View view = LayoutInflater.from(this).inflate(R.layout.http_waiting, new LinearLayout(this), false);
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.show();
        Window dialogWindow1 = waitDialog.getWindow();
        if (dialogWindow1 != null) {
            // The inflated view replaces the dialog's default content.
            waitDialog.getWindow().setContentView(view);
        }
        waitDialog.setCanceledOnTouchOutside(false);

        Window dialogWindow = waitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.TOP);
        int statusHeight = AppUtils2.getStatusBarHeight(this);
        // A dim amount of zero leaves the screen behind the dialog undarkened.
        lp.dimAmount = 0.0f;
        lp.x = 0;
        // The window sits near the top, at a scaled offset of 530 less the scaled status bar
        // height.
        lp.y = AppUtils2.scaleSize(530, this) - AppUtils2.scaleSize(statusHeight, this);
        lp.width = AppUtils2.scaleSize(208, this);//定义宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//定义高度
        lp.alpha = 0.8f;//设置本身透明度
        dialogWindow.setAttributes(lp);
        RelativeLayout listLayout = (RelativeLayout) view.findViewById(R.id.wait_loading_rl);
        // The box is 160 by 160 scaled units; the 48-unit spinner sits 30 units from its top and
        // the label 16 units below the spinner.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils2.scaleSize(160, this), AppUtils2.scaleSize(160, this));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        listLayout.setLayoutParams(layoutParams);

        loadingIcon = (ImageView) view.findViewById(R.id.wait_loading);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(AppUtils2.scaleSize(48, this), AppUtils2.scaleSize(48, this));
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        loadingParams.topMargin = AppUtils2.scaleSize(30, this);
        loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loadingIcon.setLayoutParams(loadingParams);
        TextView mWaiting_txt = (TextView) view.findViewById(R.id.wait_txt);
        mWaiting_txt.setText("登录中");
        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParam.addRule(RelativeLayout.BELOW, R.id.wait_loading);
        textParam.topMargin = AppUtils2.scaleSize(16, this);
        textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mWaiting_txt.setLayoutParams(textParam);
        AppUtils2.scaleTextSize(mWaiting_txt, this);
        // 使用ImageView显示动画
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.roudani);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the spin at a steady speed.
        operatingAnim.setInterpolator(lin);
        loadingIcon.startAnimation(operatingAnim);
    }

    //显示密码
    public void changePwdInputType(View view) {
        // Toggles between visible and masked text. The cursor is moved to the end in both branches
        // so it stays after the typed text once the input type changes.
        if (!pwdVisible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdToggleIcon.setImageResource(R.drawable.icon_zhengyan);
            passwordEdit.setSelection(passwordEdit.length());
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdToggleIcon.setImageResource(R.drawable.icon_biyan);
            passwordEdit.setSelection(passwordEdit.length());
        }
        pwdVisible = !pwdVisible;
    }

    public void toRegister(View v) {
        Intent intent = new Intent(this, RegisterAndFindActivity.class);
        // Passes flag 0 when the register link was tapped and 1 for any other view that uses this
        // handler.
        intent.putExtra("flag", v.getId() == R.id.tv_register ? 0 : 1);
        startActivity(intent);
    }

    public void doLogin(View view) {
        // Ends here while either field is empty, because updateLoginButton clears the selected
        // state then.
        if (!loginButton.isSelected()) return;

        if (this.validateInput()) {
            KeyboardUtils.hideKeyboard(this);
            String account = phoneEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();

            if (NetworkUtil.isNetworkAvailable(this)) {
                showLoadingDialog();
                // Sends no captcha code; login passes null through to the request.
                login(null);
            } else {
                // Offline path: the account must equal the stored mobile value. When no mobile is
                // stored, the stored email value is the default, and the password must equal the
                // stored password.
                if (account.equals(AppUtils2.getConfig(FWApplication.getInstance(), "mobile",
                        AppUtils2.getConfig(FWApplication.getInstance(), "email", "")))
                        && password.equals(AppUtils2.getConfig(FWApplication.getInstance(), "userPass", ""))) {
                    // The event is tracked only when statisticsAgent is set; it is inherited from
                    // BaseActivity.
                    if (statisticsAgent != null)
                        statisticsAgent.trackEvent(EventTracker.EventIds.LOGIN_EVENT);
                    startActivity(new Intent(LoginActivity.this, HomeActivityN.class));
                    finish();
                    loginButton.setClickable(true);
                } else {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
                    loginButton.setClickable(true);
                }
            }
        } else {
            loginButton.setClickable(true);
        }
    }

    private void login(String captchaCode) {
        // Trims the fields again so the request uses the same values that validateInput checked.
        String username = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The salt is the current time in milliseconds as a decimal string, so every request
        // carries a different value.
        String salt = System.currentTimeMillis() + "";
        ActiveCodeApi.requestLogin(salt, username, password, captchaCode, new Response.Listener<ResultMsg<UserInfo>>() {
            @Override
            public void onResponse(ResultMsg<UserInfo> resultMsg) {
                // Each reply code gets its own message. Every branch makes the button clickable
                // again and dismisses the wait dialog that showLoadingDialog created, so that
                // dialog must exist before this callback runs.
                if (resultMsg.getcode().equals("70001")) {
                    Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                    loginButton.setClickable(true);
                    waitDialog.dismiss();
                } else if (resultMsg.getcode().equals("10002")) {
                    Toast.makeText(FWApplication.getInstance(), "登录异常,请重试", Toast.LENGTH_SHORT).show();
                    loginButton.setClickable(true);
                    waitDialog.dismiss();
                } else if (resultMsg.getcode().equals("10004")) {
                    Toast.makeText(FWApplication.getInstance(), "请确认手机系统时间是否正确", Toast.LENGTH_SHORT).show();
                    loginButton.setClickable(true);
                    waitDialog.dismiss();
                } else if (resultMsg.getcode().equals("10000")) {
                    // The returned user info is saved before the home screen opens, and initViews
                    // reads its mobile number on the next visit to this screen.
                    new UserManager(FWApplication.getInstance()).saveUserInfo(resultMsg.getdata());
                    if (statisticsAgent != null)
                        statisticsAgent.trackEvent(EventTracker.EventIds.LOGIN_EVENT);
                    startActivity(new Intent(LoginActivity.this, HomeActivityN.class));
                    loginButton.setClickable(true);
                    loadingIcon.clearAnimation();
                    waitDialog.dismiss();
                    finish();
                } else if ("11023".equals(resultMsg.getcode())) {
                    showToast("登录失败，请去使用抢工长APP");
                    loginButton.setClickable(true);
                    loadingIcon.clearAnimation();
                    waitDialog.dismiss();
                } else {
                    Toast.makeText(FWApplication.getInstance(), "登录异常,请重试", Toast.LENGTH_SHORT).show();
                    loginButton.setClickable(true);
                    loadingIcon.clearAnimation();
                    waitDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures from the request end up here. They get one fixed
                // message and reset the same state as a failed reply.
                Toast.makeText(FWApplication.getInstance(), "服务器时忙，请重试", Toast.LENGTH_SHORT).show();
                loginButton.setClickable(true);
                loadingIcon.clearAnimation();
                waitDialog.dismiss();
            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure with its own message: account empty,
     * password empty, password shorter than six, then an account that is neither a phone number
     * nor an email.
     */
    private boolean validateInput() {
        if (phoneEdit.getText() == null || phoneEdit.getText().toString().trim().equals("")) {
            this.showToast("请输入您的账号");
            return false;
        }
        if (passwordEdit.getText() == null || passwordEdit.getText().toString().trim().equals("")) {
            this.showToast("请输入您的密码");
            return false;
        }
        // Too short, for example a five-character "abc12", clears the password field. That clears
        // the button's selected state through the password watcher.
        if (passwordEdit.getText().toString().trim().length() < 6) {
            this.showToast("提醒您：密码至少为六位");
            passwordEdit.setText("");
            return false;
        }
        if (!AppUtils2.isPhoneNumber(phoneEdit.getText().toString().trim())
                && !AppUtils2.isEmail(phoneEdit.getText().toString().trim())) {
            this.showToast("账户格式输入错误");
            return false;
        }
        return true;
    }

    @Override
    protected boolean isLoginRequired() {
        // Returning false marks this screen as one that does not need a signed-in user.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked because a single permission is requested under this
        // code.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, the whole application is exited.
        super.onBackPressed();
        FWApplication.getInstance().exitApp();
    }
}
