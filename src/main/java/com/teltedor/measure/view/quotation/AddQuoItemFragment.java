/*
 * Edits one quotation item, a ServiceModel passed in through the arguments, and hands the edited
 * item back through the fragment result. onCreateView builds the header and the inflated content
 * views, then reads "data", "index1" and "index2". onActivityCreated fills the form from the model
 * and loads the city id stored per user, and that city id decides whether the material-price row
 * is visible. submit parses and range-checks the labour price, and the material price when its row
 * is visible. It then writes unit, price and remarks back into the same model and returns it with
 * the two indices before going back.
 */
package com.teltedor.measure.view.quotation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.model.quotation.ServiceModel;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AddQuoItemFragment extends BaseTitleFragment implements View.OnClickListener {

    private static final String TAG = "AddQuoItemFragment";
    /**
     * The only city id for which the material-price row is shown and validated.
     */
    private static final String SPECIAL_CITY_ID = "3511";
    private View rootView10;



    private TextView titleText;

    private TextView rightButton;
    /**
     * The item being edited. submit updates it in place and puts it back in the result; it is null
     * when no "data" argument was given.
     */
    private Serializable data;
    /**
     * Not used here beyond being read from the arguments and copied unchanged into the result.
     */
    private int index1, index2;
    /**
     * Labour price bounds from the model: [0] is the minimum, and the last element is the maximum
     * that submit checks against.
     */
    private float[] priceRange;
    private float[] materialPriceRange;

    private EditText nameEdit;
    private TextView categoryText;
    private TextView nameText;
    private EditText priceEdit;
    private TextView priceRangeText;
    private FrameLayout unitLayout;
    private ImageView unitArrow;
    private TextView unitText;
    private EditText descEdit;
    private Button commitButton;
    private ImageView backButton4;
    private String userId;
    private String[] materialList;
    private String material;
    private float materialPrice;
    private Spinner materialSpinner;
    private TextView materialPriceLabel;
    private LinearLayout materialPriceLayout;
    private TextView materialPriceRangeText;
    private EditText materialPriceEdit;
    /**
     * Defaults to "1211" both here and as the preference fallback; this class only compares it
     * with SPECIAL_CITY_ID.
     */
    private String cityId = "1211";

    public static AddQuoItemFragment newInstance() {
        return new AddQuoItemFragment();
    }

    /**
     * Only a ServiceModel (a material too) is stored; any other object leaves "data" unset. index1
     * and index2 are passed back unchanged in the result.
     */
    public static AddQuoItemFragment newInstanceWithData(Object data, int index1, int index2) {
        AddQuoItemFragment fragment = new AddQuoItemFragment();
        Bundle args = new Bundle();
        if (data instanceof ServiceModel) {
            args.putSerializable("data", (ServiceModel) data);
        } else if (data instanceof ServiceModel) {
            args.putSerializable("data", (ServiceModel) data);
        }
        args.putInt("index1", index1);
        args.putInt("index2", index2);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView10 = inflater.inflate(R.layout.fragment_quotation, container, false);
        initViews7();
        Bundle args = getArguments();
        if (args != null) {
            data = args.getSerializable("data");
            index1 = args.getInt("index1");
            index2 = args.getInt("index2");
        }
        return rootView10;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The city preference key is the user id followed by "quo_city_id", so each user keeps
        // their own city.
        userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", null);
        //初始化城市id，并根据城市来显示料价
        cityId = PreferenceStore.getInstance().getString(userId + "quo_city_id", "1211");
        // For an existing item the name is shown as fixed text in nameText, and the price, unit
        // and remarks are pre-filled for editing.
        if (data != null) {
            if (data instanceof ServiceModel) {
                categoryText.setText("材料");
                nameText.setText(((ServiceModel) data).name);
                priceEdit.setText("" + ((ServiceModel) data).price);
                descEdit.setText(((ServiceModel) data).remarks);
                unitText.setText(((ServiceModel) data).unit);
                priceRange = ((ServiceModel) data).price_list;
            } else if (data instanceof ServiceModel) {
                categoryText.setText(((ServiceModel) data).subtype);
                nameText.setText(((ServiceModel) data).name);
                float price = ((ServiceModel) data).price;
                if (price > 1) {
                    priceEdit.setText(IdGenerator.formatTwoDecimals(price));
                }
                unitText.setText(((ServiceModel) data).unit);
                descEdit.setText(((ServiceModel) data).remarks);
                priceRange = ((ServiceModel) data).price_list;
                materialList = ((ServiceModel) data).material_list;
                material = ((ServiceModel) data).material;
                if (cityId.equals(SPECIAL_CITY_ID)) {
                    materialPriceRange = ((ServiceModel) data).material_price_list;
                    materialPrice = ((ServiceModel) data).material_price;
                }
            }
        } else {
            // With no item, the editable name field replaces the fixed name, and priceRange is
            // null so submit skips the labour range check.
            categoryText.setText("材料");
            nameEdit.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            priceRange = null;
        }

        // Only the first two entries are shown, e.g. {50, 80} gives the range text with 50 and 80
        // as min and max.
        if (priceRange != null && priceRange.length >= 2) {
            String min = IdGenerator.formatTwoDecimals(priceRange[0]);
            String max = IdGenerator.formatTwoDecimals(priceRange[1]);
            priceRangeText.setText("价格区间：[" + min + "-" + max + "]");
        }

        if (!TextUtils.isEmpty(material)) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, materialList);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            materialSpinner.setAdapter(adapter);
            if (materialList != null && materialList.length > 0) {
                List<String> strings = Arrays.asList(materialList);
                int i = strings.indexOf(material);
                materialSpinner.setSelection(i);
            }
        }

        // This visibility is also the switch submit reads to decide whether to parse the material
        // price.
        if (cityId.equals(SPECIAL_CITY_ID)) {
            materialPriceLayout.setVisibility(View.VISIBLE);
            materialPriceLabel.setVisibility(View.VISIBLE);
            if (materialPriceRange != null && materialPriceRange.length >= 2) {
                String min = IdGenerator.formatTwoDecimals(materialPriceRange[0]);
                String max = IdGenerator.formatTwoDecimals(materialPriceRange[1]);
                materialPriceRangeText.setText("价格区间：[" + min + "-" + max + "]");
            }
            // A zero price is shown literally as "0.0"; other values go through
            // IdGenerator.formatTwoDecimals.
            materialPriceEdit.setText(materialPrice == 0 ? "0.0" : IdGenerator.formatTwoDecimals(materialPrice));
        }
    }




    private ArrayList<String> toStringList(float[] floats) {
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < floats.length; i++) {
            strings.add(String.valueOf(floats[i]));
        }
        return strings;
    }

    /**
     * Header first, then content; both must run before onActivityCreated writes into these views.
     */
    private void initViews7() {
        initHeader();
        initContentViews();
    }

    private void initContentViews() {
        LayoutInflater cxInflater = LayoutInflater.from(_mActivity);
        // Inflated with no parent and then added to rootView10, which must be a ViewGroup for the
        // cast; with a null root the XML root's layout_* attributes are not applied.
        View view = cxInflater.inflate(R.layout.layout_quo_add_item_content, null);
        ((ViewGroup) rootView10).addView(view);
        categoryText = (TextView) view.findViewById(R.id.add_quo_category_content);
        nameText = (TextView) view.findViewById(R.id.add_quo_name_content);
        priceEdit = (EditText) view.findViewById(R.id.add_quo_price_content);
        priceRangeText = (TextView) view.findViewById(R.id.add_quo_price_duration);
        unitLayout = (FrameLayout) view.findViewById(R.id.add_quo_unit_layout);
        unitArrow = (ImageView) view.findViewById(R.id.add_quo_unit_img_select);
        descEdit = (EditText) view.findViewById(R.id.add_quo_content_desc);
        commitButton = (Button) view.findViewById(R.id.add_quo_commit_btn);
        nameEdit = (EditText) view.findViewById(R.id.add_quo_name_edit_content);
        unitText = (TextView) view.findViewById(R.id.add_quo_unit_content);
        unitLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        materialPriceLabel = (TextView) view.findViewById(R.id.add_quo_material_price);
        materialPriceLayout = (LinearLayout) view.findViewById(R.id.ll_material_price);
        materialPriceEdit = (EditText) view.findViewById(R.id.add_material_price_content);
        materialPriceRangeText = (TextView) view.findViewById(R.id.add_material_price_duration);
        materialSpinner = (Spinner) view.findViewById(R.id.add_quo_fuliao_content);

        // Hidden by default; onActivityCreated shows the row only for SPECIAL_CITY_ID.
        materialPriceLabel.setVisibility(View.GONE);
        materialPriceLayout.setVisibility(View.GONE);

    }

    /**
     * The right header button is hidden, so the header offers only the back action.
     */
    private void initHeader() {
        backButton4 = (ImageView) rootView10.findViewById(R.id.tv_quotation_back);
        titleText = (TextView) rootView10.findViewById(R.id.quotation_head_title);
        rightButton = (TextView) rootView10.findViewById(R.id.tv_quotation_right);
        backButton4.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleText.setText("编辑");
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The unit layout is registered as a listener but its case does nothing.
        switch (v.getId()) {
            case R.id.add_quo_commit_btn:
                submit();
                break;
            case R.id.add_quo_unit_layout:

                break;
            case R.id.tv_quotation_back:
                KeyboardUtils.hideKeyboard(_mActivity);
                _mActivity.onBackPressed();
                break;

        }
    }

    /**
     * Each failed check shows a toast and returns without touching the model, so the screen stays
     * open for correction.
     */
    private void submit() {
        float price;
        // Shadows the field; stays 0.0 unless the material-price row is visible and parses.
        float materialPrice = 0.0f;
        String priceContent = priceEdit.getText().toString();
        // A leading dot is rejected before parsing, so ".5" fails here even though Float.valueOf
        // would accept it.
        if(priceContent.startsWith(".")){
            Toast.makeText(FWApplication.getInstance(), "人工单价输入有误！", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Empty or non-numeric text throws NumberFormatException, which is caught and reported
            // the same way.
            price = Float.valueOf(priceContent);
        }catch (Exception e){
            Toast.makeText(FWApplication.getInstance(), "人工单价输入有误！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Bounds are inclusive: with {50, 80}, 45 is refused, while 50 and 80 pass.
        if (priceRange != null && priceRange.length >= 2) {
            if (price < priceRange[0] || price > priceRange[priceRange.length - 1]) {
                Toast.makeText(getContext(), "您输入的人工单价不在价格区间！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Parsed only when the row is visible, i.e. for SPECIAL_CITY_ID; otherwise materialPrice
        // stays 0.0.
        if (materialPriceLayout.getVisibility() == View.VISIBLE) {
            String t = materialPriceEdit.getText().toString();
            if(t.startsWith(".")){
                Toast.makeText(FWApplication.getInstance(), "辅料单价输入有误！", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                materialPrice = Float.valueOf(t);
            }catch (Exception e){
                Toast.makeText(FWApplication.getInstance(), "辅料单价输入有误！", Toast.LENGTH_SHORT).show();
                return;
            }

            if (materialPriceRange != null && materialPriceRange.length >= 2) {
                if (materialPrice < materialPriceRange[0] || materialPrice > materialPriceRange[materialPriceRange.length - 1]) {
                    Toast.makeText(getContext(), "您输入的辅料单价不在价格区间！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // With no item, an empty bundle is still returned with result code -1.
        Bundle result = new Bundle();
        if (data != null) {
            result.putInt("index1", index1);
            result.putInt("index2", index2);
            // The passed model is changed in place with the unit text, the parsed price and the
            // remarks before it goes into the result.
            if (data instanceof ServiceModel) {
                ((ServiceModel) data).setUnit(unitText.getText().toString());
                ((ServiceModel) data).setPrice(price);
                ((ServiceModel) data).setRemarks(descEdit.getText().toString());
            } else if (data instanceof ServiceModel) {
                ((ServiceModel) data).setUnit(unitText.getText().toString());
                DecimalFormat   df   = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
                float f = Float.parseFloat(df.format(price));
                ((ServiceModel) data).setPrice(f);
                ((ServiceModel) data).setRemarks(descEdit.getText().toString());

                if (materialPrice >= 0) {
                    f = Float.parseFloat(df.format(materialPrice));
                    ((ServiceModel) data).setMaterial_price(f);
                }

                if (materialList != null && materialSpinner.getSelectedItem() != null) {
                    ((ServiceModel) data).setMaterial(materialSpinner.getSelectedItem().toString());
                }
            }
            result.putSerializable("data", data);
        }
        // The keyboard is hidden before going back so it does not stay open over the previous
        // screen.
        KeyboardUtils.hideKeyboard(_mActivity);
        setFragmentResult(-1, result);
        _mActivity.onBackPressed();
    }


    @Override
    protected String getPageName() {
        return TAG;
    }

}
