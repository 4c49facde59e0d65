/*
 * Screen of customer-service contact options: a WeChat official account, a QQ group, a personal QQ
 * account, a phone call and in-app chat. Account names and numbers come from AppUtils2 config
 * keys, read for the labels in initViews and again at click time, and onClick dispatches each tap
 * by view id. The WeChat, QQ group and personal QQ rows each show a confirmation
 * MessageDialogFragment whose confirm button calls an IdGenerator helper to open the matching app.
 * The call row opens CallDialog with kefuNumber, and the chat row starts a conversation using user
 * details from buildChatParams. onRequestPermissionsResult handles request code 2000 by placing
 * the call once CALL_PHONE is granted.
 */
package com.teltedor.measure.view.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.UserInfo;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.widget.CallDialog;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.teltedor.meiqia_lib.MQHelper;
import com.meiqia.meiqiasdk.util.MQConfig;

import java.util.HashMap;

public class CustomServiceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in initViews from "key_kefu_number" and used both for the CallDialog arguments and
     * by callPhone.
     */
    private String kefuNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome_service);
        initViews();
    }

    private void initViews(){
        findViewById(R.id.weChat).setOnClickListener(this);
        findViewById(R.id.QQ).setOnClickListener(this);
        findViewById(R.id.call).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.lianxi).setOnClickListener(this);
        findViewById(R.id.QQ_person).setOnClickListener(this);
        TextView textView = (TextView)findViewById(R.id.tv_title);
        textView.setText("");
        TextView qrGroupNumber = (TextView)findViewById(R.id.qq_account);
        qrGroupNumber.setText(AppUtils2.getConfig(this,"key_QQ_group_id",""));
        TextView weChatOfficial= (TextView)findViewById(R.id.wechat_account);
        weChatOfficial.setText(AppUtils2.getConfig(this,"key_WeChat_official_account","example_official"));
        kefuNumber = AppUtils2.getConfig(this,"key_kefu_number","");
        TextView tv_QQ_person = (TextView)findViewById(R.id.qq_person_account);
        tv_QQ_person.setText(AppUtils2.getConfig(this,"key_QQ_id",""));
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.weChat:
                // Re-reads the config at click time and copies the account name to the clipboard
                // before the dialog, so it is already copied whether the user confirms or cancels.
                final String official = AppUtils2.getConfig(this,"key_WeChat_official_account","example_official");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label",official);
                clipboard.setPrimaryClip(clipData);
                MessageDialogFragment messageDialogFragment2 = MessageDialogFragment.newInstanceWithButtons("", null, "", "");
                messageDialogFragment2.show(getFragmentManager(), "ConfirmFragment");
                messageDialogFragment2.setListener(new MessageDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirm opens WeChat through IdGenerator, while cancel does nothing.
                        IdGenerator.openWeChat(CustomServiceActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.QQ:
                // The group key is read once here, captured by the listener below and passed to
                // openQqQrCard on confirm.
                final String key = AppUtils2.getConfig(this,"key_QQ_group_key","");
                MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstanceWithButtons("", "", "", "");
                messageDialogFragment.show(getFragmentManager(), "ConfirmFragment");
                messageDialogFragment.setListener(new MessageDialogFragment.DialogListener() {
                    @Override
                    public void onConfirm() {
                        IdGenerator.openQqQrCard(CustomServiceActivity.this,key);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.call:
                // Records the tap before opening CallDialog, which gets the number under the
                // "phoneNumber" argument.
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("sidebar_kefu_dianhua");
                CallDialog callDialog = new CallDialog();
                Bundle args = new Bundle();
                args.putString("phoneNumber", kefuNumber);
                callDialog.setArguments(args);
                callDialog.show(getSupportFragmentManager(), "call dialog");
                break;
            case R.id.lianxi:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("sidebar_kefu_rengong");
                // Sets a static SDK config flag to show the client's avatar before the
                // conversation opens.
                MQConfig.isShowClientAvatar = true;
                MQHelper.conversationWrapper(this, buildChatParams());

                break;
            case R.id.QQ_person:
                confirmQqPerson();
                break;
        }
    }

    /**
     * Uses the same confirm pattern as the group row, but passes the "key_QQ_id" value to
     * openQqChat.
     */
    private void confirmQqPerson(){
        final String qq = AppUtils2.getConfig(this,"key_QQ_id","");
        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstanceWithButtons("", "", "", "");
        messageDialogFragment.show(getFragmentManager(), "ConfirmFragment");
        messageDialogFragment.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                IdGenerator.openQqChat(CustomServiceActivity.this,qq);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Builds the visitor fields for the chat SDK from the stored UserInfo; email becomes an empty
     * string when missing, and the other fields are put as returned.
     */
    private HashMap<String, String> buildChatParams() {
        HashMap<String, String> params = new HashMap<>();
        UserManager user = new UserManager(getApplicationContext());
        UserInfo info = user.getUserInfo();
        params.put("name", info.getFirstName());
        params.put("gender", info.getSex());
        params.put("", info.getMobile());
        params.put("email", TextUtils.isEmpty(info.getEmail()) ? "" : info.getEmail());
        params.put("avatar", info.getAvatar());
        params.put("source", "来自量房宝Android客户端");
        params.put("address",info.getCity());
        return params;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2000 is handled, and results for other codes are ignored.
        if (requestCode == 2000) {
            // An empty grantResults array, which Android delivers when the request is interrupted,
            // counts as denied.
            boolean hasPermissionGet = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (hasPermissionGet) {
                callPhone();
            } else {
                Toast.makeText(this, "未获取拨打电话权限,请主动拨打电话", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void callPhone() {
        // Checked again before ACTION_CALL because starting that intent without CALL_PHONE throws
        // a SecurityException; this returns without doing anything.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // ACTION_CALL places the call directly instead of opening the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("" + kefuNumber));
        startActivity(intent);
    }
}
