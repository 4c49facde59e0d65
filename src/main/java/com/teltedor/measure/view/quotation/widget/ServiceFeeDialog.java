/*
 * Asks for one service fee in a dialog that cannot be cancelled. The type from the arguments
 * selects the title, the input hint and the allowed range: the foreman fee is a percentage, while
 * the supervision and platform fees are amounts. onCreate reads the arguments before
 * onCreateDialog builds the view, so updateView sees them when it fills the title and input.
 * Confirm validates and parses the text and hands the float to the ServiceFeeListener; the close
 * icon reports onClose and dismisses.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ServiceFeeDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Each type value selects a title in updateView. TYPE_FOREMAN also selects the percent hint
     * and the 0 to 100 range in validateInput.
     */
    public static final int TYPE_SUPERVISION = 1;  // 监理服务费
    public static final int TYPE_FOREMAN = 2;     // 工长星级服务费
    public static final int TYPE_PLATFORM = 3;     // 平台服务费

    public String foremanFeeText = "工长星级服务费";
    public String platformFeeText = "平台服务费";
    public String supervisionFeeText = "监理服务费";
    /**
     * A value of 0 or more is shown as the starting text; a negative value leaves the field empty
     * with a hint.
     */
    private float value;   // value >= 0  设置使用, value < 0 否则使用
    /**
     * Stays 1, supervision, when no arguments are set.
     */
    private int type = 1;

    private View rootView;
    private Dialog dialog;
    private ImageView closeButton;
    private Button confirmButton;
    private EditText rateInput;
    private ServiceFeeListener listener;
    private TextView titleView;

    public static interface ServiceFeeListener {
        void onConfirm(float fee);
        void onClose();
    }

    public void setListener(ServiceFeeListener listener) {
        this.listener = listener;
    }

    /**
     * The type and value are stored in the arguments so that onCreate can read them back, also
     * after the fragment is recreated.
     */
    public static ServiceFeeDialog newInstanceWithArgs(int type, float value) {
        ServiceFeeDialog feeDialog = new ServiceFeeDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putFloat("value", value);
        feeDialog.setArguments(bundle);
        return feeDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.value = bundle.getFloat("value");
            this.type = (Integer) bundle.get("type");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.layout_quo_tax, null);

        initViews();

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);

        dialog = builder.create();
        // setCancelable on the fragment blocks Back, and the dialog ignores outside taps, so only
        // the close icon or confirm can dismiss it.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void initViews() {
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        confirmButton.setOnClickListener(this);

        rateInput = (EditText) rootView.findViewById(R.id.et_input_rate);

        updateView();
    }

    private void updateView() {
        // 设置Title
        switch (type) {
            case TYPE_SUPERVISION:
                titleView.setText(supervisionFeeText);
                break;
            case TYPE_FOREMAN:
                titleView.setText(foremanFeeText);
                break;
            case TYPE_PLATFORM:
                titleView.setText(platformFeeText);
                break;
        }

        // 设置Input
        if (value >= 0) {
            // String.valueOf prints the float the way Java writes it, e.g. 5f as "5.0".
            rateInput.setText(String.valueOf(value));
        } else {
            if (type == TYPE_FOREMAN) {
                rateInput.setHint("请输入服务费(%)");
            } else {
                rateInput.setHint("请输入服务费(元)");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                String rateStr = rateInput.getText().toString();
                if (!validateInput("", rateStr)) {
                    return;
                }

                // validateInput has already parsed this same text, so this parse succeeds.
                float fee = Float.parseFloat(rateStr);

                if (listener != null) {
                    listener.onConfirm(fee);
                    dialog.dismiss();
                }

                break;
            case R.id.iv_close:
                if (listener != null) {
                    listener.onClose();
                }

                dialog.dismiss();

                break;
        }
    }

    private boolean validateInput(String hintMiNo, String miNameNum) {
        // Empty text is rejected with a toast before any parsing.
        if (TextUtils.isEmpty(miNameNum) || "".equals(miNameNum)) {
            // 空格检测
            Toast.makeText(FWApplication.getInstance(), "请输入服务费", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            float num = 0;
            try {
                num = Float.parseFloat(miNameNum);
                // The range check runs on the absolute value rounded to at most two decimals with
                // a dot separator. For example, 99.994 gives "99.99" and passes as a foreman
                // percentage, while 99.996 rounds to "100" and is rejected.
                DecimalFormat df1 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                float value = Float.parseFloat(df1.format(Math.abs(num)));
                if (type == TYPE_FOREMAN) { // 如果输入工长服务费判断是否为百分之几
                    if (value >= 0f && value < 100f) {
                        return true;
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "输入数值超出范围(0-100)", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    // Other types accept 0 to 1000000 inclusive, so exactly 1000000 passes.
                    if (value >= 0f && value <= 1000000f) {
                        return true;
                    } else {
                        Toast.makeText(FWApplication.getInstance(), "输入数值超出范围(0-1000000)", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }


            } catch (Exception e) {
                // Text that Float.parseFloat cannot read, such as "1.2.3", ends up here and is
                // rejected with a toast.
                Toast.makeText(FWApplication.getInstance(), "输入数值有误！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }


}
