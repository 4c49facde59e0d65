/*
 * Shows a modal alert with a message, an optional title and two buttons, and reports the outcome
 * to a DialogListener. The static factories store the texts in the fragment's arguments. onCreate
 * copies them into fields, and onCreateDialog builds the AlertDialog from those fields, using
 * default labels where a value is empty. Each button dismisses the dialog, calls the listener and
 * sets confirmed, so that onDestroy does not report a second time. Any other teardown outside a
 * configuration change is reported as onCancel, and the listener itself is held only in a field.
 */
package com.teltedor.measure.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {

    private String message = null;
    private String positiveLabel;
    private String negativeLabel;
    private String titleLabel;
    private String type;
    private DialogListener listener;
    /**
     * True once a button has reported to the listener; onDestroy reads it to avoid a second
     * callback.
     */
    private boolean confirmed = false;

    public interface DialogListener {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * Only the message goes into the arguments, so the title and both buttons fall back to their
     * default texts.
     */
    public static MessageDialogFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Arguments survive fragment recreation, unlike plain fields; a null or empty label passed
     * here still gets the default text.
     */
    public static MessageDialogFragment newInstanceWithButtons(String message, String titleLabel, String positiveLabel, String negativeLabel) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("positiveLabel", positiveLabel);
        bundle.putString("negativeLabel", negativeLabel);
        bundle.putString("titleLabel", titleLabel);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 设置按钮回调监听
     */
    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 在Activity的onCreate之后调用
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null when the fragment was built without a factory; the fields then stay null and the
        // dialog shows an empty message with default labels.
        Bundle args = getArguments();
        if (args != null) {
            message = args.getString("message");
            positiveLabel = args.getString("positiveLabel");
            negativeLabel = args.getString("negativeLabel");
            titleLabel = args.getString("titleLabel");
            type = args.getString("type");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        /** 创建一个简单、自定义的Dialog */
        super.onCreateDialog(savedInstanceState);
        SpannableString spannableString = null;
        // Neither factory writes the type key, so this red span appears only if a caller adds type
        // to the arguments itself. If the first '(' is at index 10, characters 10 through 24 are
        // colored red.
        if (type != null && type.equals("unactive_alert")) {
            spannableString = new SpannableString(message);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
            int index = message.indexOf("(");
            spannableString.setSpan(colorSpan, index, index + 15,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(TextUtils.isEmpty(positiveLabel) ? "确认" : positiveLabel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is closed before the listener runs, and confirmed is set only
                        // when a listener exists.
                        dismiss();
                        if(listener != null){
                            listener.onConfirm();
                            confirmed = true;
                        }
                    }
                })
                .setNegativeButton(TextUtils.isEmpty(negativeLabel) ? "取消" : negativeLabel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                                if(listener != null){
                                    listener.onCancel();
                                    // Set on cancel too, because it marks that the listener has
                                    // already been told, not that the user agreed.
                                    confirmed = true;
                                }
                            }
                        })
                .setTitle(TextUtils.isEmpty(titleLabel) ? "确认" : titleLabel);
        // The colored span takes precedence over the plain text, and a null message becomes an
        // empty string.
        builder.setMessage(spannableString != null ? spannableString : (message == null ? "" : message));
        AlertDialog dialog = builder.create();
        // The back key still cancels the dialog; that path reaches onDestroy with confirmed false
        // and is reported as onCancel.
        dialog.setCanceledOnTouchOutside(false);//设置点击外部是否不消失
        return dialog;
    }

    @Override
    public void onDestroy() {
        // During rotation the fragment is rebuilt rather than closed, so no cancel is reported for
        // that destruction; a null activity counts as a real close.
        super.onDestroy();
        // 未点击按钮时按取消处理
        if(listener != null && !confirmed
                && (getActivity() == null || !getActivity().isChangingConfigurations())){
            listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
    }


}
