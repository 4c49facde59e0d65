/*
 * Drives one screen that serves either new-account registration or password recovery, chosen by
 * the integer "flag" extra read in onCreate. The user enters a phone number, requests a
 * verification code and sets a password. Sending a code first asks the server whether the number
 * is registered, then requests the code and starts a once-per-second countdown on the send label.
 * Submitting validates the fields and calls either the register or the reset-password request,
 * reacting to the server's result code with a toast and, on success, closing the screen. A
 * keyboard listener shrinks the content's top margin while the soft keyboard is up.
 */
package com.teltedor.measure.view.user;

import com.teltedor.measure.util.NetworkUtil;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.teltedor.measure.widget.CallDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 注册
 *
 */
public class RegisterAndFindActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	private EditText etIdentyCode;
	private Button btnRegister;
	private EditText etRegisterPwd;
	private EditText etUsername;
	private TextView tvSendVerifyCode;
	/**
	 * Read from the intent and stays -1 when no extra is passed; in that case neither mode's
	 * title, analytics or submit branch runs.
	 */
	private int flag; // 0代表注册，1代表找回密码

	/**
	 * Created with the activity and drives the send-code label's countdown; its pending messages
	 * are cleared in onDestroy.
	 */
	private CountdownHandler countdownHandler = new CountdownHandler(this);
	private String kefuNumber;
	private ImageView ivShowPwd;

	// 定义密码显示状态
	private boolean pwdVisible = false;
	/**
	 * -1 means the original top margin has not been captured yet; the first keyboard show stores
	 * it so that later hides can restore it.
	 */
	private int contentTopMargin = -1;
	private LinearLayout llContent;

	private KeyboardHelper keyboardHelper;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_find);
		// Must be read before initViews, because that method picks the title, the button text and
		// the hidden views from this value.
		flag = getIntent().getIntExtra("flag", -1);
		initViews();
		initListeners();
	}

	private void initListeners() {
		etIdentyCode.addTextChangedListener(this);
		etRegisterPwd.addTextChangedListener(this);
		etUsername.addTextChangedListener(this);
		llContent = (LinearLayout) findView(R.id.ll_content);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.cb_agreement).setOnClickListener(this);

		keyboardHelper = new KeyboardHelper(this);
		// The top margin drops to a sixth of the layout's while the keyboard shows, and is put
		// back when it goes.
		keyboardHelper.addKeyboardListener(this, new KeyboardHelper.KeyboardListener() {
			@Override
			public void onKeyboardShow(int keyboardHeight) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
				// Captured only once, so repeated show events divide the original margin rather
				// than an already reduced one: a 120px margin becomes 20px, not 3px on a second
				// show.
				if (contentTopMargin < 0) contentTopMargin = params.topMargin;
				params.topMargin = contentTopMargin / 6;
				llContent.setLayoutParams(params);
				llContent.requestLayout();
			}

			@Override
			public void onKeyboardHide(int keyboardHeight) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
				// If the keyboard hides before it was ever shown, the margin is left untouched.
				if (contentTopMargin >= 0) params.topMargin = contentTopMargin;
				llContent.setLayoutParams(params);
				llContent.requestLayout();
			}
		});
	}

	private void initViews() {
		etUsername = (EditText) findViewById(R.id.et_username);
		btnRegister = (Button) findViewById(R.id.btn_register);

		tvSendVerifyCode = (TextView) findViewById(R.id.tv_send_verify_code);
		tvSendVerifyCode.setOnClickListener(this);

		etIdentyCode = (EditText) findViewById(R.id.et_identy_code);
		etRegisterPwd = (EditText) findViewById(R.id.et_register_pwd);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);

		if (flag == 0) {
			EventTracker.getInstance(FWApplication.getInstance()).trackEvent("register");
			btnRegister.setText("立即注册");
			tvTitle.setText("新用户注册");
		} else if (flag == 1) {
			EventTracker.getInstance(FWApplication.getInstance()).trackEvent("forget_pwd");
			btnRegister.setText("确定");
			tvTitle.setText("忘记密码");
			findViewById(R.id.cb_agreement).setVisibility(View.GONE);
			findViewById(R.id.ll_phone_country).setVisibility(View.GONE);
			etRegisterPwd.setHint("请设置新密码(只允许数字和字母)");
		}

		ivShowPwd = (ImageView) findView(R.id.img_show_pwd);

		// Falls back to the built-in number when no configured value exists; the same value is
		// shown here and handed to the call dialog in callPhone.
		kefuNumber = AppUtils2.getConfig(this, "key_kefu_number", "10000000000");
		TextView tvCall = (TextView) findView(R.id.tv_call_phone);
		tvCall.setText("联系客服: " + kefuNumber);
	}

	/**
	 * 发送验证码
	 */
	public void onSendVerifyCodeClick() {
		// Disabled up front so repeated taps cannot start parallel requests; each failing branch
		// below turns it back on.
		tvSendVerifyCode.setClickable(false);

		if (AppUtils2.isPhoneNumber(etUsername.getText().toString())) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				checkPhoneRegistered();
			} else {
				showToast("请连接网络");
				tvSendVerifyCode.setClickable(true);
			}
		} else {
			showToast("请核准您的账号");
			tvSendVerifyCode.setClickable(true);
		}

	}

	private void checkPhoneRegistered() {
		// Every request in this class sends the current time in milliseconds as a string, and a
		// "10004" reply leads to a prompt to check the phone's clock.
		ActiveCodeApi.checkPhoneStatus(System.currentTimeMillis() + "", etUsername.getText().toString(), new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((ResultMsg) response);
			}

			public void handleResponse(ResultMsg<UserInfo> resultMsg) {
				// Re-enabled as soon as the status check answers; requestVerifyCode disables it
				// again if a code is to be sent.
				tvSendVerifyCode.setClickable(true);
				// Registration needs a number that is not yet registered and recovery needs one
				// that is; any other pairing stops with a toast without sending a code, and in
				// register mode also closes the screen.
				if (resultMsg.getcode().equals("11011")) {
					// 已注册
					if (flag == 0) {
						showToast("手机号已注册，请登录");
						finish();
					} else {
						requestVerifyCode();
					}

				} else if (resultMsg.getcode().equals("10000")) {
					// 未注册
					if (flag == 0) {
						requestVerifyCode();
					} else {
						showToast("手机号尚未注册");
					}

				} else if (resultMsg.getcode().equals("10004")) {
					Toast.makeText(FWApplication.getInstance(), "请确认手机系统时间是否正确", Toast.LENGTH_SHORT).show();
				} else {
					showToast("服务异常,请稍后重试");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				tvSendVerifyCode.setClickable(true);
				Toast.makeText(FWApplication.getInstance(), "服务器时忙，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void requestVerifyCode() {
		// Stays unclickable for the whole countdown; only the handler's final tick or one of the
		// failure branches below turns it back on.
		tvSendVerifyCode.setClickable(false);

		ActiveCodeApi.sendVerifyCode(System.currentTimeMillis() + "", etUsername.getText().toString(), new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((ResultMsg) response);
			}

			public void handleResponse(ResultMsg<UserInfo> resultMsg) {
				// Throttling codes and the clock code re-enable the label without a countdown;
				// every other code starts it.
				if (resultMsg.getcode().equals("25004") || resultMsg.getcode().equals("25005")) {
					Toast.makeText(RegisterAndFindActivity.this, "当前发送时忙，请稍后操作", Toast.LENGTH_SHORT).show();
					tvSendVerifyCode.setClickable(true);
				} else if (resultMsg.getcode().equals("10004")) {
						Toast.makeText(FWApplication.getInstance(), "请确认手机系统时间是否正确", Toast.LENGTH_SHORT).show();
					tvSendVerifyCode.setClickable(true);
				} else {
					// The first tick arrives after one second; CountdownHandler then keeps
					// rescheduling itself until the cycle ends.
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				tvSendVerifyCode.setClickable(true);
				Toast.makeText(FWApplication.getInstance(), "服务器时忙，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		// Only the send label, the agreement check box and the back icon are registered with this
		// listener; changePwdInputType, callPhone and submit take a View and are not wired here.
		switch (v.getId()) {
			case R.id.tv_send_verify_code:
				// 发送验证码
				onSendVerifyCodeClick();
				break;
			case R.id.cb_agreement:
				// 展示用户协议
				showAgreementPopup();
				break;
			case R.id.iv_back:
				// 关闭页面
				finish();
				break;
		}
	}


	/**
	 * Hides the keyboard first, then shows a full-screen focusable popup anchored at the bottom
	 * over the agreement box; the popup's back icon dismisses it and its web view loads the
	 * agreement page from the app's assets.
	 */
	private void showAgreementPopup() {
		KeyboardUtils.hideKeyboard(this);
		View popupView = LayoutInflater.from(this).inflate(R.layout.protocol, null);
		View viewById = popupView.findViewById(R.id.iv_back);
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		viewById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation((View) findViewById(R.id.cb_agreement), Gravity.BOTTOM, 0, 0);
		WebView webView = (WebView) popupView.findViewById(R.id.protocol_txt);
		webView.loadUrl("file:///android_asset/userAgreement.html");
	}

	/**
	 * 改变密码显示状态
	 *
	 * @param view
	 */
	public void changePwdInputType(View view) {
		// Toggles between visible text and the stored masked input type, and each branch swaps the
		// eye icon to match.
		if (!pwdVisible) {// 明文
			etRegisterPwd
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			ivShowPwd.setImageResource(R.drawable.icon_zhengyan);
			// Places the cursor after the last character so that typing continues at the end.
			etRegisterPwd.setSelection(etRegisterPwd.length());
		} else {// 密文
			etRegisterPwd.setInputType(129);
			ivShowPwd.setImageResource(R.drawable.icon_biyan);
			etRegisterPwd.setSelection(etRegisterPwd.length());
		}
		// Flipped after the branch so the flag always describes the state just applied.
		pwdVisible = !pwdVisible;
	}

	/**
	 * Passes the same service number shown on screen to the dialog under the "phoneNumber" key.
	 */
	public void callPhone(View view) {
		CallDialog dialog = new CallDialog();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", kefuNumber);
		dialog.setArguments(bundle);
		dialog.show(getSupportFragmentManager(), "call dialog");
	}

	/**
	 * Sends nothing unless validateInput passes; the flag then picks registration or reset, and no
	 * request is sent for any other flag value.
	 */
	public void submit(View view) {
		KeyboardUtils.hideKeyboard(this);
		if (validateInput()) {

			if (flag == 0) {
				doRegister();
			} else if (flag == 1) {
				resetPassword();
			}
		}
	}

	/**
	 * 注册
	 */
	private void doRegister() {
		// Sends phone, password and code as typed, without the trimming that validateInput applies
		// when checking them.
		ActiveCodeApi.registerUser(System.currentTimeMillis() + "", etUsername.getText().toString(), etRegisterPwd.getText().toString(), etIdentyCode.getText().toString(), new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((ResultMsg) response);
			}

			public void handleResponse(ResultMsg<UserInfo> resultMsg) {
				if (resultMsg.getcode().equals("11001")) {
					Toast.makeText(RegisterAndFindActivity.this, "账户存在 请登录", Toast.LENGTH_SHORT).show();
				} else if (resultMsg.getcode().equals("10002")) {
					Toast.makeText(RegisterAndFindActivity.this, "提示：请核准各项信息", Toast.LENGTH_SHORT).show();
				} else if (resultMsg.getcode().equals("10000")) {
					Toast.makeText(FWApplication.getInstance(), "注册成功,请登录", Toast.LENGTH_SHORT).show();
					// Passes 2 to setResultCode before finishing; only the success code does this,
					// and every other code keeps the screen open.
					setResultCode(2);
					RegisterAndFindActivity.this.finish();
				} else if (resultMsg.getcode().equals("10012")) {
					Toast.makeText(FWApplication.getInstance(), "验证码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(FWApplication.getInstance(), "服务器时忙，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(FWApplication.getInstance(), "服务器时忙，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {
		// Follows the same pattern as doRegister, but success finishes the screen without setting
		// a result, and the unknown-code fallback asks the user to check the data.
		ActiveCodeApi.resetPassword(System.currentTimeMillis() + "", etUsername.getText().toString(), etRegisterPwd.getText().toString(), etIdentyCode.getText().toString(), new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((ResultMsg) response);
			}

			public void handleResponse(ResultMsg<UserInfo> resultMsg) {
				if (resultMsg.getcode().equals("11000")) {
					showToast("账户不存在 请注册");
				} else if (resultMsg.getcode().equals("10000")) {
					finish();
					showToast("修改成功,请登录");
				} else if (resultMsg.getcode().equals("10012")) {
					showToast("验证码错误");
				} else {
					showToast("请核实信息");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				showToast("服务器时忙，请重试");
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: agreement box,
	 * non-blank account, non-blank password, trimmed password of at least six characters, then an
	 * account that is a phone number or an email address.
	 */
	private boolean validateInput() {
		CheckBox cbAgreement = (CheckBox) findViewById(R.id.agreement_checkbox);
		if (!cbAgreement.isChecked()) {
			showToast("未同意<<量房宝用户协议>>,不可以注册");
			return false;
		}

		if (etUsername.getText() == null
				|| etUsername.getText().toString().trim().equals("")) {
			showToast("请输入您的账号");
			return false;
		}

		if (etRegisterPwd.getText() == null
				|| etRegisterPwd.getText().toString().trim().equals("")) {
			showToast("请输入您的密码");
			return false;
		}

		// Counted after trimming, so "  abc12 " (five characters once trimmed) is rejected even
		// though its raw length of eight passes the enable rule in afterTextChanged.
		if (etRegisterPwd.getText().toString().trim().length() < 6) {
			showToast("提醒您：密码至少为六位");
			return false;

		}

		if (!AppUtils2.isPhoneNumber(etUsername.getText().toString().trim())
				&& !AppUtils2.isEmail(etUsername.getText().toString().trim())) {
			showToast("手机号输入错误");
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Shared by all three fields, so any edit re-checks them together: the button is enabled
		// only with a non-empty account, a non-empty code and a raw password of six or more
		// characters, so a five-character password keeps it disabled.
		if (!TextUtils.isEmpty(etUsername.getText())
				&& !TextUtils.isEmpty(etIdentyCode.getText())
				&& etRegisterPwd.getText().toString().length() >= 6) {
			btnRegister.setEnabled(true);
			btnRegister.setSelected(true);
		} else {
			btnRegister.setEnabled(false);
			btnRegister.setSelected(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page names differ by mode so analytics count the two flows separately; onPause ends the
		// same name that this method starts.
		if (flag == 0) {
			MobclickAgent.onPageStart("RegisterActivity");
		} else if (flag == 1) {
			MobclickAgent.onPageStart("FindPwdActivity");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (flag == 0) {
			MobclickAgent.onPageEnd("RegisterActivity");
		} else if (flag == 1) {
			MobclickAgent.onPageEnd("FindPwdActivity");
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any queued tick so the countdown does not keep running after the screen is gone.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * 倒计时90 秒处理
	 */
	private class CountdownHandler extends Handler {

		/**
		 * Starts at 90; the first tick shows 89s, and the tick that finds 1 resets it to 90, so
		 * the next code request counts down from the full value again.
		 */
		int countdownSeconds = 90;


		/**
		 * Held weakly so that queued messages do not keep the activity alive.
		 */
		WeakReference<RegisterAndFindActivity> remoteActivity;

		CountdownHandler(RegisterAndFindActivity remoteActivity) {
			this.remoteActivity = new WeakReference<RegisterAndFindActivity>(remoteActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only messages with what == 1 are handled; any other message is ignored.
			if (msg.what == 1) {
				// While above 1, each tick decrements the count, shows the seconds in grey and
				// posts the next tick one second later; at 1 the label returns to its original
				// text and green colour and becomes clickable again, about 90 seconds after the
				// code was sent.
				if (countdownSeconds > 1) {
					countdownSeconds--;
					remoteActivity.get().tvSendVerifyCode.setText(countdownSeconds + "s");
					tvSendVerifyCode.setTextColor(Color.parseColor("#999999"));
					this.sendEmptyMessageDelayed(1, 1000);
				} else {
					countdownSeconds = 90;
					tvSendVerifyCode.setText("立即获取");
					tvSendVerifyCode.setTextColor(Color.parseColor("#33b371"));
					tvSendVerifyCode.setEnabled(true);
					tvSendVerifyCode.setClickable(true);
				}
			}
		}

	}

}
