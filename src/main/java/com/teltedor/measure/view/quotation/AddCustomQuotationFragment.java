/*
 * Form for adding or editing one quotation item held as a ServiceModel. A factory method stores
 * the category, positions, mode and, when editing, the model in the arguments. onCreateView reads
 * them back, initViews fills the inputs in edit mode, and setListeners attaches watchers that gate
 * the confirm button and trim decimals. On confirm, submit checks the numbers and writes them into
 * the model. It then returns the model with its positions as a fragment result, updates a
 * ServiceAdapter row when one was given, and goes back.
 */
package com.teltedor.measure.view.quotation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.view.quotation.adapter.ServiceAdapter;
import com.teltedor.measure.view.quotation.widget.BrandEditLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 新增项目 fragment
 *
 */

public class AddCustomQuotationFragment extends BaseTitleFragment implements TextWatcher, View.OnClickListener {
    /**
     * Mode values stored under the operation key; submit and newInstanceFromAdapter use the
     * literals 1 and 0 for these same two modes.
     */
    public static final int OPERATION_EDIT = 0;
    public static final int OPERATION_ADD = 1;
    private ViewGroup rootView;
    private ImageView backButton;
    private EditText nameInput;
    private EditText peoplePriceInput;
    private EditText materialPriceInput;
    private EditText unitInput;
    private EditText amountInput;
    private EditText remarksInput;
    private View amountLayout;
    private BrandEditLayout brandLayout;
    private View confirmButton;
    /**
     * Item being edited, or in add mode the new item that submit creates.
     */
    private ServiceModel model;
    /**
     * Set only by newInstanceFromAdapter; when present, submit writes the result straight into
     * adapter.items at position.
     */
    private ServiceAdapter adapter;
    private int position;
    private String type;
    private int operation;
    private int groupPosition;
    /**
     * Stays -1 unless newEditInstance supplies an index; submit returns it only when it is zero or
     * more.
     */
    private int childPosition = -1;

    /**
     * Passes no childPosition or data, so onCreateView falls back to -1 and leaves model null; op
     * picks the mode through the OPERATION_ constants.
     */
    public static AddCustomQuotationFragment newInstance(String typeName, int groupIndex, int op) {
        AddCustomQuotationFragment fragment = new AddCustomQuotationFragment();
        Bundle b = new Bundle();
        b.putString("type", typeName);
        b.putInt("groupPosition", groupIndex);
        b.putInt("operation", op);
        fragment.setArguments(b);
        return fragment;
    }

    public static AddCustomQuotationFragment newEditInstance(String typeName, int groupIndex, int childIndex,
                                                             ServiceModel editModel) {
        AddCustomQuotationFragment fragment = new AddCustomQuotationFragment();
        Bundle b = new Bundle();
        b.putString("type", typeName);
        b.putInt("groupPosition", groupIndex);
        b.putInt("childPosition", childIndex);
        b.putInt("operation", OPERATION_EDIT);
        b.putSerializable("data", editModel);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_custom_quotation, container, false);
        final Bundle bundle = getArguments();
        type = bundle.getString("type");
        groupPosition = bundle.getInt("groupPosition");
        childPosition = bundle.getInt("childPosition", -1);
        operation = bundle.getInt("operation");
        // Only newInstanceFromAdapter sets showUnit. It makes the amount row visible, which
        // afterTextChanged then treats as making the amount field required.
        boolean showUnit = bundle.getBoolean("showUnit", false);
        if (operation == OPERATION_EDIT) {
            Object data = bundle.getSerializable("data");
            if (data instanceof ServiceModel) {
                model = (ServiceModel) data;
                if (showUnit) {
                    rootView.findViewById(R.id.ll_quo_amount).setVisibility(View.VISIBLE);
                    TextView unitView = (TextView) rootView.findViewById(R.id.unit);
                    unitView.setText(model.unit);
                }
            }
        }
        // initViews relies on type, operation and model having been read above.
        initViews();
        setListeners();
        return rootView;
    }

    /**
     * 初始化view
     */
    protected void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.tv_quotation_back);
        TextView titleView = (TextView) rootView.findViewById(R.id.quotation_head_title);
        View tvRight = rootView.findViewById(R.id.tv_quotation_right);
        tvRight.setVisibility(View.GONE);
        EditText categoryEditView = (EditText) rootView.findViewById(R.id.et_quo_category);
        categoryEditView.setText(type);
        backButton.setOnClickListener(this);
        nameInput = (EditText) rootView.findViewById(R.id.et_quo_name);
        peoplePriceInput = (EditText) rootView.findViewById(R.id.et_quo_people_price);
        amountLayout = rootView.findViewById(R.id.ll_quo_amount);
        amountInput = (EditText) rootView.findViewById(R.id.et_quo_amount);
        materialPriceInput = (EditText) rootView.findViewById(R.id.et_quo_material_price);
        unitInput = (EditText) rootView.findViewById(R.id.et_quo_unit);
        remarksInput = (EditText) rootView.findViewById(R.id.et_quo_beizhu);
        confirmButton = rootView.findViewById(R.id.button);
        brandLayout = (BrandEditLayout) rootView.findViewById(R.id.v_brand);
        if (operation == OPERATION_EDIT) {
            titleView.setText("编辑报价项");
            confirmButton.setEnabled(true);
            if (model != null) {
                nameInput.setText(model.name);
                // Locale.US keeps '.' as the separator, so the text matches what limitDecimals and
                // Float.parseFloat expect. #.## shows at most two decimals and drops trailing
                // zeros: 12.50 becomes 12.5 and 3.0 becomes 3.
                DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                peoplePriceInput.setText(df.format(model.price));
                amountInput.setText(df.format(model.count));
                materialPriceInput.setText(df.format(model.material_price));
                unitInput.setText(model.unit);
                remarksInput.setText(model.remarks);
                brandLayout.setBrands(model.material_list, model.material);
            }
        } else if (operation == OPERATION_ADD) {
            titleView.setText("新增报价项");
            // Edit mode above starts enabled; add mode starts disabled until afterTextChanged
            // finds the required fields filled.
            confirmButton.setEnabled(false);
            brandLayout.setBrands(null, null);
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The fragment itself is the first watcher on each of these fields and only toggles
        // confirmButton; remarks is not watched because no rule requires it.
        nameInput.addTextChangedListener(this);
        peoplePriceInput.addTextChangedListener(this);
        amountInput.addTextChangedListener(this);
        unitInput.addTextChangedListener(this);
        materialPriceInput.addTextChangedListener(this);

        // A second watcher on each numeric field trims the input to two decimals; it runs after
        // the fragment's own watcher because it was added later.
        peoplePriceInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable editable) {
                limitDecimals(editable);
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable editable) {
                limitDecimals(editable);
            }
        });
        materialPriceInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable editable) {
                limitDecimals(editable);
            }
        });
    }

    /**
     * Removes the third digit after the '.'. For example, with "12.345" the index is 2 and 6-2-1 =
     * 3 decimals, so delete(5, 6) leaves "12.34". Each delete calls the watchers again, so a
     * longer paste loses one digit per pass until two remain. With no '.' (index -1) or a leading
     * '.' (index 0) it returns without trimming.
     */
    private void limitDecimals(Editable editable) {
        String str = editable.toString();
        int index = str.indexOf(".");
        if (index <= 0) {
            return;
        }
        if (str.length() - index - 1 > 2) {
            editable.delete(index + 2 + 1, index + 3 + 1);
        }
    }

    @Override public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button) {
            submit();
        } else if (id == R.id.tv_quotation_back) {
            // Hides the soft keyboard before leaving so it does not stay open over the previous
            // screen.
            KeyboardUtils.hideKeyboard(_mActivity);
            _mActivity.onBackPressed();
        }
    }

    /**
     * Hardware back takes the same keyboard-hiding step as the back icon before the default
     * handling.
     */
    @Override public boolean onBackPressedSupport() {
        KeyboardUtils.hideKeyboard(_mActivity);
        return super.onBackPressedSupport();
    }

    private void submit() {
        // The name needs at least two characters; a single character is refused here even though
        // afterTextChanged enabled the button.
        if (nameInput.getText().toString().length() < 2) {
            showToast("请输入两个字符以上的名称");
            return;
        }
        // afterTextChanged only makes sure these fields are non-empty; a lone "." is no number.
        try {
            Float.parseFloat(peoplePriceInput.getText().toString());
            // 1 is OPERATION_ADD, and the add form has no amount to check.
            if (operation != 1) {
                Float.parseFloat(amountInput.getText().toString());
            }
            Float.parseFloat(materialPriceInput.getText().toString());
        } catch (NumberFormatException e) {
            showToast("输入有误！");
            return;
        }
        // A new item gets a random id and an empty type; an edited item keeps its existing no and
        // type.
        if (operation == 1) {//新增
            model = new ServiceModel();
            model.no = IdGenerator.randomUuid();
            model.type = "";
        }
        model.subtype = type;
        model.name = nameInput.getText().toString();
        model.price = Float.parseFloat(peoplePriceInput.getText().toString());
        // In add mode count is not set here and keeps whatever value a new ServiceModel starts
        // with.
        if (operation != 1) {//新增没有数量
            model.count = Float.parseFloat(amountInput.getText().toString());
        }
        model.material_price = Float.parseFloat(materialPriceInput.getText().toString());
        // The cast needs getMaterialBrand to return an ArrayList at runtime; its entries become
        // material_list.
        ArrayList<String> brands = (ArrayList<String>) brandLayout.getMaterialBrand();
        model.material_list = brands.toArray(new String[brands.size()]);
        // Both per-item price lists are replaced with empty arrays on every save, in either mode.
        model.price_list = new float[0];
        model.material_price_list = new float[0];
        model.unit = unitInput.getText().toString();
        model.remarks = remarksInput.getText().toString();
        model.material = brandLayout.getCheckedBrand();
        Bundle bundle = new Bundle();

        // 将标志为位置传回Fragment
        bundle.putInt("groupPosition", groupPosition);

        // 如果childPosition存在且不为-1，将标志为位置传回Fragment
        if (childPosition >= 0) {
            bundle.putInt("childPosition", childPosition);
        }
        bundle.putSerializable("data", model);
        // Only the newInstanceFromAdapter path has an adapter: the row at position is replaced and
        // the whole list is redrawn.
        if (adapter != null) {
            adapter.items.set(position, model);
            adapter.notifyDataSetChanged();
        }
        // -1 is the value of Activity.RESULT_OK; the receiving fragment finds groupPosition, an
        // optional childPosition and data in the bundle.
        setFragmentResult(-1, bundle);
        KeyboardUtils.hideKeyboard(getActivity());
        _mActivity.onBackPressed();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Decides after any watched change whether confirmButton is enabled. With the amount row
     * hidden, name, labour price, material price and unit must all be non-empty; with it visible,
     * amount is required too. Remarks never count. For example, a visible amount row with an empty
     * amount keeps the button disabled even when the other four fields are filled.
     */
    @Override public void afterTextChanged(Editable editable) {
        // 自定义新增时，数量不用填写
        if (amountLayout.getVisibility() == View.GONE) {
            if (nameInput.getText().toString().length() > 0 && peoplePriceInput.getText().toString().length() > 0 &&
                    materialPriceInput.getText().toString().length() > 0 && unitInput.getText().toString().length() > 0) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        } else {
            if (nameInput.getText().toString().length() > 0 && peoplePriceInput.getText().toString().length() > 0 &&
                    amountInput.getText().toString().length() > 0 && materialPriceInput.getText().toString().length() > 0 &&
                    unitInput.getText().toString().length() > 0) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    }

    /**
     * Edit factory for rows of a ServiceAdapter. The adapter and position go into fields, not
     * arguments, and operation 0 is OPERATION_EDIT. groupPosition is absent, so onCreateView reads
     * 0, and showUnit reveals the amount row.
     */
    public static AddCustomQuotationFragment newInstanceFromAdapter(final int position, final ServiceModel model, ServiceAdapter
            adapter) {
        AddCustomQuotationFragment fragment = new AddCustomQuotationFragment();
        fragment.adapter = adapter;
        fragment.position = position;
        Bundle b = new Bundle();
        b.putString("type", model.subtype);
        b.putInt("operation", 0);
        b.putSerializable("data", model);
        b.putBoolean("showUnit", true);
        fragment.setArguments(b);
        return fragment;
    }

    @Override protected String getPageName() {
        return "AddCustomQuotationFragment";
    }

}
