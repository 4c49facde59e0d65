/*
 * Asks for either a fixed price, which is the default mode, or a discount for a quote whose
 * original price is passed in through newInstance. Two radio buttons switch between the two inputs
 * and their unit labels. The confirm button runs submit, which validates the active input and
 * reports the result through DiscountListener. The dialog closes only when validation passes or
 * the close button is tapped. Back presses and outside touches are disabled.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;

public class DiscountDialog extends DialogFragment implements View.OnClickListener {

    private static final int TYPE_DISCOUNT = 0;
    private static final int TYPE_FIXED_PRICE = 1;

    private DiscountListener listener;
    private RadioButton discountRadio, fixedPriceRadio;
    private EditText discountInput, fixedPriceInput;
    private TextView discountLabel, yuanLabel;
    private ImageView closeButton;
    private Button confirmButton;
    private Dialog dialog;
    private View dialogView;
    private float oldPrice;

    public void setListener(DiscountListener listener) {
        this.listener = listener;
    }

    public interface DiscountListener {
        void onPriceSet(float discount, float price, int type);
        void onCancel();
    }

    /**
     * The original price travels in the fragment arguments under "oldExpense" so that it is
     * restored when the fragment is recreated.
     */
    public static DiscountDialog newInstance(float oldPrice) {
        DiscountDialog fragment = new DiscountDialog();
        Bundle args = new Bundle();
        args.putFloat("oldExpense", oldPrice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, oldPrice stays 0. In that case submit rejects any fixed price
            // above 0.
            oldPrice = bundle.getFloat("oldExpense");
        }
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.layout_quo_discount, null);
        initViews();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        dialog = builder.create();
        // Made non-cancelable, so the only ways out are a successful confirm or the close button,
        // and the close button always reports onCancel.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initViews() {
        closeButton = (ImageView) dialogView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        confirmButton = (Button) dialogView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        // radio_btn1 is the fixed-price option and radio_btn2 the discount option. They are not
        // grouped, so onClick unchecks the other one by hand.
        fixedPriceRadio = (RadioButton) dialogView.findViewById(R.id.radio_btn1);
        discountRadio = (RadioButton) dialogView.findViewById(R.id.radio_btn2);
        fixedPriceRadio.setOnClickListener(this);
        discountRadio.setOnClickListener(this);

        fixedPriceInput = (EditText) dialogView.findViewById(R.id.et_input_discount1);
        discountInput = (EditText) dialogView.findViewById(R.id.et_input_discount2);

        discountLabel = (TextView) dialogView.findViewById(R.id.tv_zhe);
        yuanLabel = (TextView) dialogView.findViewById(R.id.tv_yuan);

        // Starts in fixed-price mode. The discount field and its unit label are hidden, and the
        // cursor is placed at the end of any preset text.
        fixedPriceRadio.setChecked(true);
        discountInput.setVisibility(View.INVISIBLE);
        discountLabel.setVisibility(View.INVISIBLE);

        fixedPriceInput.setSelection(fixedPriceInput.getText().toString().length());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The dialog stays open when submit returns false, so the user can correct the
                // input after the toast.
                if(submit()) {
                    dialog.dismiss();
                }
                break;

            case R.id.iv_close:
                if(listener != null) {
                    listener.onCancel();
                }
                dialog.dismiss();
                break;

            case R.id.radio_btn1:
                // Switches to fixed-price mode. The discount controls are hidden, and the price
                // field is focused with the cursor at the end.
                if(discountRadio.isChecked()) {
                    discountRadio.setChecked(false);
                }
                fixedPriceInput.setVisibility(View.VISIBLE);
                yuanLabel.setVisibility(View.VISIBLE);
                discountLabel.setVisibility(View.INVISIBLE);
                discountInput.setVisibility(View.INVISIBLE);

                fixedPriceInput.setEnabled(true);
                fixedPriceInput.setFocusable(true);
                fixedPriceInput.setFocusableInTouchMode(true);
                fixedPriceInput.requestFocus();
                fixedPriceInput.setSelection(fixedPriceInput.getText().toString().length());
                break;

            case R.id.radio_btn2:
                // Mirror of the fixed-price case. The price controls are hidden, and the discount
                // field is focused.
                if(fixedPriceRadio.isChecked()) {
                    fixedPriceRadio.setChecked(false);
                }
                discountInput.setVisibility(View.VISIBLE);
                fixedPriceInput.setVisibility(View.INVISIBLE);
                yuanLabel.setVisibility(View.INVISIBLE);
                discountLabel.setVisibility(View.VISIBLE);

                discountInput.setEnabled(true);
                discountInput.setFocusable(true);
                discountInput.setFocusableInTouchMode(true);
                discountInput.requestFocus();
                discountInput.setSelection(discountInput.getText().toString().length());
                break;
        }
    }

    private boolean submit () {
        String discountStr = discountInput.getText().toString();
        String fixedPriceStr = fixedPriceInput.getText().toString();
        float discount = 0.0f;
        float fixedPrice = 0.0f;

        // A discount must parse as a float strictly between 0 and 10. For example, 8.5 passes,
        // while 0 and 10 both show the invalid-discount toast.
        if(discountRadio.isChecked()) {
            if("".equals(discountStr)) {
                Toast.makeText(FWApplication.getInstance(), "请输入折扣！", Toast.LENGTH_SHORT).show();
                return false;
            }
            try {
                discount = Float.parseFloat(discountStr);
            } catch (Exception e) {
                Toast.makeText(FWApplication.getInstance(), "输入有误！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(discount <= 0 || discount >= 10) {
                Toast.makeText(FWApplication.getInstance(), "您输入的折扣有误！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // A fixed price must parse and must not exceed oldPrice. A price equal to the original is
        // accepted. With oldPrice 200, an input of 200 passes and 200.5 is rejected.
        if(fixedPriceRadio.isChecked()) {
            if("".equals(fixedPriceStr)) {
                Toast.makeText(FWApplication.getInstance(), "请输入一口价！", Toast.LENGTH_SHORT).show();
                return false;
            }
            try {
                fixedPrice = Float.parseFloat(fixedPriceStr);
            } catch (Exception e) {
                Toast.makeText(FWApplication.getInstance(), "输入有误！", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(fixedPrice > oldPrice) {
                Toast.makeText(FWApplication.getInstance(), "超出原价，请重设！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Only the active mode's value is sent, and the other value is passed as 0. The type is
        // TYPE_FIXED_PRICE or TYPE_DISCOUNT. If neither radio is checked, onCancel is reported
        // instead. Without a listener the dialog still reports success and closes.
        if(listener != null) {
            if(fixedPriceRadio.isChecked()) {
                listener.onPriceSet(0, fixedPrice, TYPE_FIXED_PRICE);
            } else if(discountRadio.isChecked()) {
                listener.onPriceSet(discount, 0, TYPE_DISCOUNT);
            } else {
                listener.onCancel();
            }
        }

        return true;
    }
}
