/*
 * Edits one quotation line: a count with its unit, a labour price and a material price, each with
 * its own field and plus and minus buttons. A caller builds the dialog with newInstanceWithArgs,
 * registers a QuoEditListener and shows it. onCreateDialog inflates the layout and wires every
 * view through initViews. onActivityCreated runs after that, fills the fields from the arguments
 * and opens the keyboard on the count field. Text watchers hold each field to at most six digits
 * without a dot and two decimals after one, while increment and decrement step by one within 0 to
 * 999999; OK checks for empty fields, and submit then parses, caps and reports the three values
 * and dismisses.
 */
package com.teltedor.measure.view.quotation.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.config.AppConfig;
import com.teltedor.measure.util.KeyboardUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Dialog for quote data edit.
 */
public class QuoEditDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The dialog's views are all looked up in initViews, so they stay null until onCreateDialog
     * has run.
     */
    private TextView materialCancelButton;
    private TextView materialOkButton;
    private EditText countInput;
    private TextView unitView;
    private TextView countMinusButton;
    private TextView countAddButton;
    private EditText peoplePriceInput;
    private TextView peoplePriceMinusButton;
    private TextView peoplePriceAddButton;
    private EditText materialInput;
    private TextView materialMinusButton;
    private TextView materialAddButton;
    private View rootView;
    /**
     * These are the starting values read from the arguments; they fill the fields once and are not
     * updated by edits, and updateInputType reads count again.
     */
    private float count;
    private float peoplePrice;
    private float materialPrice;
    private Context context;
    /**
     * Whether the unit is in AppConfig.UNIT_AREA or UNIT_QUANTITY decides if the count is shown
     * with two decimals or as a whole number.
     */
    private String unit;
    /**
     * submit only reports and dismisses when this is set; Cancel calls it only if it is set.
     */
    private QuoEditListener listener;

    /**
     * Without arguments the bundle branch in onActivityCreated is skipped, so the numbers stay 0
     * and the unit stays null.
     */
    public static QuoEditDialog newInstance() {
        QuoEditDialog dialog = new QuoEditDialog();
        return dialog;
    }

    /**
     * 传递bundle值
     */
    public static QuoEditDialog newInstanceWithArgs(float count, String unit, float peoplePrice, float materialPrice) {
        // The values go into the arguments bundle under fixed keys that onActivityCreated reads
        // back; fragment arguments are kept when the fragment is recreated.
        QuoEditDialog fragment = new QuoEditDialog();
        Bundle bundle = new Bundle();
        bundle.putFloat("count", count);
        bundle.putString("unit", unit);
        bundle.putFloat("peoplePrice", peoplePrice);
        bundle.putFloat("materialPrice", materialPrice);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateDialog, so the views found by initViews already exist when the
        // fields are filled below.
        context = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.count = bundle.getFloat("count");
            this.unit = bundle.getString("unit");
            this.peoplePrice = bundle.getFloat("peoplePrice");
            this.materialPrice = bundle.getFloat("materialPrice");
        }

        // Posted so it runs after this lifecycle pass, once DialogFragment has shown the dialog in
        // onStart; toggleSoftInput then brings up the keyboard for the focused count field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countInput.setFocusable(true);
                countInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 30);

        // Area units keep two decimals, e.g. 12.5 becomes "12.50". Any other unit switches the
        // field to digits only and truncates, e.g. 3.7 becomes "3".
        if (AppConfig.UNIT_AREA.contains(unit)) {
            countInput.setText(String.format(Locale.US, "%.2f", count));
        } else {
            countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            countInput.setText(((int) count) + "");
        }

        unitView.setText(unit);
        // Locale.US forces a dot as the separator, so Float.parseFloat in submit and in the
        // steppers can read the text back.
        peoplePriceInput.setText(String.format(Locale.US, "%.2f", peoplePrice));
        materialInput.setText(String.format(Locale.US, "%.2f", materialPrice));
    }

    String numberRegex = "([0-9]{0,6})\\.([0-9]{0,2})";
    Pattern numberPattern = Pattern.compile(numberRegex);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated without a parent because the Dialog becomes its container through
        // setContentView.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        rootView = inflater.inflate(R.layout.fragment_quo_edit, null);
        Dialog dialog = new Dialog(getActivity(), R.style.RoundDialog);
        // requestWindowFeature has to be called before setContentView for the title bar to be
        // removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(rootView);
        // Back and taps outside close the dialog without going through onClick, so the listener's
        // onCancel is not called on those paths.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Views are wired here rather than in onCreateView because the content is set on the
        // Dialog directly.
        initViews();

        return dialog;
    }

    public void initViews() {
        materialCancelButton = (TextView) rootView.findViewById(R.id.tv_material_cancel);
        materialOkButton = (TextView) rootView.findViewById(R.id.tv_material_ok);
        countInput = (EditText) rootView.findViewById(R.id.et_quo_count);
        unitView = (TextView) rootView.findViewById(R.id.tv_quo_unit);
        countMinusButton = (TextView) rootView.findViewById(R.id.tv_quo_minus);
        countAddButton = (TextView) rootView.findViewById(R.id.tv_quo_add);
        peoplePriceInput = (EditText) rootView.findViewById(R.id.et_people_price_count);
        peoplePriceMinusButton = (TextView) rootView.findViewById(R.id.tv_people_price_minus);
        peoplePriceAddButton = (TextView) rootView.findViewById(R.id.tv_people_price_add);
        materialInput = (EditText) rootView.findViewById(R.id.et_material_count);
        materialMinusButton = (TextView) rootView.findViewById(R.id.tv_material_minus);
        materialAddButton = (TextView) rootView.findViewById(R.id.tv_material_add);

        // All eight buttons share this fragment's onClick, which dispatches on the view id.
        countAddButton.setOnClickListener(this);
        countMinusButton.setOnClickListener(this);
        peoplePriceAddButton.setOnClickListener(this);
        peoplePriceMinusButton.setOnClickListener(this);
        materialAddButton.setOnClickListener(this);
        materialMinusButton.setOnClickListener(this);
        materialCancelButton.setOnClickListener(this);
        materialOkButton.setOnClickListener(this);

        //输入框选中状态 光标在最后
        countInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                countInput.requestFocus();
                countInput.setSelection(countInput.getText().length());
                // Returning false leaves the touch unconsumed, so the EditText still handles it;
                // the click listener below moves the cursor to the end again once the tap
                // completes.
                return false;
            }
        });

        countInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countInput.requestFocus();
                countInput.setSelection(countInput.getText().length());
            }
        });

        // The material and labour price fields get the same focus and cursor handling.
        materialInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                materialInput.requestFocus();
                materialInput.setSelection(materialInput.getText().length());
                return false;
            }
        });

        materialInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialInput.requestFocus();
                materialInput.setSelection(materialInput.getText().length());
            }
        });

        peoplePriceInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                peoplePriceInput.requestFocus();
                peoplePriceInput.setSelection(peoplePriceInput.getText().length());
                return false;
            }
        });

        peoplePriceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                peoplePriceInput.requestFocus();
                peoplePriceInput.setSelection(peoplePriceInput.getText().length());
            }
        });
        // Normalises the count as it is typed. Each setText below re-enters this watcher with the
        // corrected text, so the rules are applied again to the result.
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Text of more than six characters with no dot is cut to its first six, e.g.
                // "1234567" becomes "123456", in line with the 999999 ceiling used by the
                // steppers.
                if (s.toString().length() > 6 && !s.toString().contains(".")) {
                    countInput.setText(s.toString().substring(0, 6));
                    countInput.setSelection(6);
                }

                if (s.toString().contains(".")) {
                    // The digits after the dot are length - 1 - dot index. For "1.234" that is 5 -
                    // 1 - 1 = 3, which is over 2, so the text is cut at dot index + 3 to "1.23".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        countInput.setText(s);
                        countInput.setSelection(s.length());
                    }
                }

                // A lone dot becomes "0." with the cursor after it, so the text still parses as a
                // number.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    countInput.setText(s);
                    countInput.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is reset to "0", while "0.5"
                // is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        countInput.setText(s.subSequence(0, 1));
                        countInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The material price uses the same four rules, in the same order, as the count field.
        materialInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().length() > 6 && !s.toString().contains(".")) {
                    materialInput.setText(s.toString().substring(0, 6));
                    materialInput.setSelection(6);
                }

                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        materialInput.setText(s);
                        materialInput.setSelection(s.length());
                    }
                }

                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    materialInput.setText(s);
                    materialInput.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        materialInput.setText(s.subSequence(0, 1));
                        materialInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The labour price uses the same four rules as well.
        peoplePriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 6 && !s.toString().contains(".")) {
                    peoplePriceInput.setText(s.toString().substring(0, 6));
                    peoplePriceInput.setSelection(6);
                }
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        peoplePriceInput.setText(s);
                        peoplePriceInput.setSelection(s.length());
                    }
                }

                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    peoplePriceInput.setText(s);
                    peoplePriceInput.setSelection(2);
                }

                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        peoplePriceInput.setText(s.subSequence(0, 1));
                        peoplePriceInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, focus returns to the count field with the cursor at its
        // end.
        countInput.requestFocus();
        countInput.setSelection(countInput.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_material_add:
                increment(materialInput);
                break;
            case R.id.tv_material_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                // 弹出框消失的时候 收起键盘
                KeyboardUtils.hideKeyboard(getActivity());
                dismiss();
                break;

            case R.id.tv_material_minus:
                decrement(materialInput);
                break;
            case R.id.tv_material_ok:
                // The || short-circuits, so only the first empty field, checked in the order
                // count, material, labour, raises a toast; the dialog then stays open.
                if (checkNotEmpty(countInput) == -1 || checkNotEmpty(materialInput) == -1 || checkNotEmpty(peoplePriceInput) == -1) {
                    return;
                } else {
                    submit();
                }
                break;
            case R.id.tv_people_price_add:
                increment(peoplePriceInput);
                break;
            case R.id.tv_people_price_minus:
                decrement(peoplePriceInput);
                break;
            case R.id.tv_quo_add:
                increment(countInput);
                break;

            case R.id.tv_quo_minus:
                decrement(countInput);
                break;
        }
    }

    private void increment(EditText input) {
        if (input != null) {
            String countStr = input.getText().toString();
            // An empty field counts as 0, so pressing plus on it gives 1.
            countStr = countStr.isEmpty() ? "0" : countStr;
            float value = Float.parseFloat(countStr) + 1;

            // A step that would go past 999999 is ignored. For example, 999998.5 would become
            // 999999.5, so the text is left unchanged.
            if (value > 999999) {
                return;
            }

            // For a quantity unit the count stays whole because the sum is truncated, e.g. 2.5 + 1
            // is shown as "3". Other fields and units are written with two decimals.
            if (AppConfig.UNIT_QUANTITY.contains(unit) && input == countInput) {
                input.setText(((int) value) + "");
            } else {
                input.setText(String.format(Locale.US, "%.2f", value));
            }

            input.requestFocus();
            input.setSelection(input.getText().length());
        }
    }

    private void decrement(EditText input) {
        if (input != null) {
            String countStr = input.getText().toString();
            countStr = countStr.isEmpty() ? "0" : countStr;
            float value = Float.parseFloat(countStr);
            // A value above the ceiling is first set to 1000000, so one step down lands on 999999.
            // For example, "12345678.5" can be typed because the watcher only limits the length of
            // text without a dot, and it becomes 999999.
            if (value > 999999) value = 1000000;

            float newVal = value - 1;
            // A step that would go below zero is ignored, e.g. "0.50" stays as it is.
            if (newVal < 0) {
                return;
            }

            if (AppConfig.UNIT_QUANTITY.contains(unit) && input == countInput) {
                input.setText(((int) newVal) + "");
            } else {
                input.setText(String.format(Locale.US, "%.2f", newVal));
            }

            input.requestFocus();
            input.setSelection(input.getText().length());
        }
    }

    private void submit() {
        // onClick has already checked that no field is empty. Each parsed value is capped at
        // 999999 before it reaches the listener.
        if (listener != null) {
            float count = Float.parseFloat(countInput.getText().toString());
            if (count > 999999) count = 999999;
            float peoplePrice = Float.parseFloat(peoplePriceInput.getText().toString());
            if (peoplePrice > 999999) peoplePrice = 999999;
            float materialPrice = Float.parseFloat(materialInput.getText().toString());
            if (materialPrice > 999999) materialPrice = 999999;

            listener.onSubmit(count, peoplePrice, materialPrice);
            KeyboardUtils.hideKeyboard(getActivity());
            dismiss();
        }
    }

    /**
     * Shows a toast and returns -1 when the text is empty, otherwise returns 0; onClick only
     * compares the result with -1.
     */
    private float checkNotEmpty(EditText hasEdTv) {
        if ("".equals(hasEdTv.getText().toString())) {
            Toast.makeText(getContext(), "请输入数据", Toast.LENGTH_SHORT).show();
            return -1;
        }
        return 0;
    }

    /**
     * 根据outline的unit更新inputType
     */
    public void updateInputType(String unit) {
        // The views must already exist. For a quantity unit the field switches to digits and is
        // reset to the truncated starting count, replacing any edit. For an area unit it accepts
        // decimals and keeps its text. Any other unit changes nothing.
        if (AppConfig.UNIT_QUANTITY.contains(unit)) {
            countInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            countInput.setText(((int) count) + "");
        } else if (AppConfig.UNIT_AREA.contains(unit)) {
            countInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    public void setListener(QuoEditListener listener) {
        this.listener = listener;
    }

    /**
     * The caller implements this: onSubmit receives the three capped values on OK, and onCancel is
     * called only from the Cancel button.
     */
    public static interface QuoEditListener {
        void onSubmit(float count, float peoplePrice, float materialPrice);

        void onCancel();
    }

}
