/*
 * Manages a vertical stack of brand rows, each inflated from layout_brand_edit. Each row holds a
 * leading indicator, a text field, a check box and an add/remove button, addressed by child index
 * 0 to 3. The last row's button always adds a new row. Earlier rows switch to remove, and at that
 * point their check box is shown. Check boxes behave like radio buttons through selectRow.
 * getMaterialBrand returns every non-empty entry, and getCheckedBrand returns the chosen one.
 * setBrands fills the stack, always ending with one blank row.
 */
package com.teltedor.measure.view.quotation.widget;

import com.teltedor.measure.util.AppUtils2;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.codec.AnimUtil;
import com.teltedor.measure.codec.EditNameWatcher;
import com.teltedor.measure.util.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class BrandEditLayout extends LinearLayout implements View.OnClickListener {

    private static final int REMOVE_TAG = 2;
    private static final int ADD_TAG = 1;

    public BrandEditLayout(Context context) {
        this(context, null);
    }

    public BrandEditLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrandEditLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Adds 15dp of horizontal padding only. The divider drawable is drawn between rows, not
        // above the first or below the last.
        int padding = AppUtils2.dpToPx(15, getContext());
        setPadding(padding, 0, padding, 0);
        setDividerDrawable(getResources().getDrawable(R.drawable.ll_divider));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    /**
     * 添加品牌编辑条目
     *
     * @param brand   品牌，没有为空
     */
    public void addBrandRow(boolean isFirst, String brand, boolean isEnabled) {
        // Before a new row is appended, the current last row loses its add role. Its button is
        // tagged and drawn as remove, and its check box is made visible so the brand can be
        // chosen.
        if (getChildCount() > 0) {
            ImageView addOrRemove = (ImageView) (((LinearLayout) getChildAt(getChildCount() - 1)).getChildAt(3));
            addOrRemove.setTag(REMOVE_TAG);
            addOrRemove.setImageResource(R.drawable.icon_reduce);
            ((LinearLayout) getChildAt(getChildCount() - 1)).getChildAt(2).setVisibility(View.VISIBLE);
        }

        LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_brand_edit, null);
        int height = AppUtils2.dpToPx(48, getContext());
        row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Only a row created as first shows the leading indicator. removeBrandRow restores it on
        // whichever row becomes first.
        row.getChildAt(0).setVisibility(isFirst ? VISIBLE : INVISIBLE);
        row.getChildAt(3).setOnClickListener(this);
        // New rows always start as the add row. The tag, not the image, is what handleRowAction
        // reads.
        row.getChildAt(3).setTag(ADD_TAG);

        // isEnabled controls only whether the check box starts visible. Blank trailing rows are
        // added with false, so an empty entry cannot be selected until another row follows it.
        if (!isEnabled) {
            row.getChildAt(2).setVisibility(INVISIBLE);
        } else {
            row.getChildAt(2).setVisibility(VISIBLE);
        }

        EditText editText = (EditText) row.getChildAt(1);
        editText.addTextChangedListener(new EditNameWatcher(editText));

        if (!TextUtils.isEmpty(brand)) {
            ((EditText) row.getChildAt(1)).setText(brand);
        }

        row.getChildAt(2).setOnClickListener(this);
        addView(row);
        animateRowIn(row);
    }

    private void animateRowIn(View row) {
        // Expands the row to 48dp, the same height set in its layout params.
        AnimUtil.start(AnimUtil.createExpandAnimator(row, AppUtils2.dpToPx(48, getContext())));
    }

    private void removeBrandRow(final View view) {
        // Shrinks and fades the row together. The view is removed only when the animation ends, so
        // child indices stay stable until then.
        AnimUtil.playTogether(AnimUtil.createShrinkAnimator(view), AnimUtil.createFadeOutAnimator(view))
                .addListener(new AnimUtil.AnimatorEndListener() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                removeView(view);
                if (getChildCount() > 0) {
                    ((LinearLayout) getChildAt(0)).getChildAt(0).setVisibility(VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the check box and the button of every row route here. They are told apart by
        // resource id.
        switch (v.getId()) {
            case R.id.checkbox_choice:
                selectRow(v);
                break;

            case R.id.img_edit:
                handleRowAction(v);
                break;
        }
    }

    /**
     * 选中品牌
     */
    private void selectRow(View view) {
        View parent = (View) view.getParent();
        int index = -1;

        // Finds which row contains the tapped check box. Then every check box is enabled and only
        // that row's is checked, so at most one stays selected.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == parent) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            for (int i = 0; i < getChildCount(); i++) {
                CheckBox checkBox = (CheckBox) ((LinearLayout) getChildAt(i)).getChildAt(2);
                checkBox.setEnabled(true);
                checkBox.setChecked(i == index ? true : false);
            }
        }
    }

    /**
     * 添加或删除条目
     */
    private void handleRowAction(View view) {
        int tag = (int) view.getTag();

        if (tag == ADD_TAG) {
            // 验证当前内容
            if (TextUtils.isEmpty(getBrandText(getChildCount() - 1))) {
                showToast("新品牌暂未输入内容");
                return;
            }

            // With 20 rows already present, no more are added. The limit counts the trailing input
            // row.
            if (getChildCount() >= 20) {
                showToast("最多可以添加20个品牌");
                return;
            }

            // The new row is not first and starts with a hidden check box, so it becomes the new
            // blank add row.
            addBrandRow(false, null, false);
        } else if (tag == REMOVE_TAG) {
            removeBrandRow((View) view.getParent());
        }
    }

    /**
     * Returns the trimmed text of row index. An out-of-range index, such as -1 in an empty layout,
     * makes getChildAt return null. The resulting exception is caught, and null is returned.
     */
    private String getBrandText(int index) {
        try {
            return ((EditText) ((LinearLayout) getChildAt(index)).getChildAt(1)).getText().toString().trim();
        } catch (Exception e) {
            return null;
        }
    }

    public List<String> getMaterialBrand() {
        // 获取所有品牌
        List<String> brands = new ArrayList<>();

        for (int i = 0; i < getChildCount(); i++) {
            // The text is kept untrimmed here, and only the exact empty string is skipped. A row
            // of spaces is therefore included.
            String brand = ((EditText) ((LinearLayout) getChildAt(i)).getChildAt(1)).getText().toString();
            if (!brand.equals("")) {
                brands.add(brand);
            }
        }
        return brands;
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置品牌列表
     *
     * @param brands 品牌字符串数组
     * @param brand  当前选中的品牌
     */
    public void setBrands(String[] brands, String brand) {
        // Rows are appended after any rows already present. Each given brand is added with a
        // visible check box, and only index 0 gets the first-row indicator. For {"A","B"} the
        // result is A, then B, then the blank row added below. A and B end up with remove buttons.
        if (brands != null) {
            for (int i = 0; i < brands.length; i++) {
                addBrandRow(i == 0, brands[i], true);
            }
        }

        // A blank add row always closes the list. It is marked first only when no brands were
        // given.
        if (getChildCount() == 0) {
            addBrandRow(true, null, false);
        } else {
            addBrandRow(false, null, false);
        }

        // Runs after every row exists so that the selection can match any of them.
        setCheckedBrand(brand);
    }

    /**
     * 选中指定品牌
     */
    public void setCheckedBrand(String checkedBrand) {
        // With no brand requested, the first row is checked, but only if its text is non-empty.
        // This reads row 0, so at least one row must exist.
        if (TextUtils.isEmpty(checkedBrand)) {
            if (!TextUtils.isEmpty(((EditText) ((LinearLayout) getChildAt(0)).getChildAt(1)).getText().toString())) {
                ((CheckBox) ((LinearLayout) getChildAt(0)).getChildAt(2)).setChecked(true);
            }
        } else {
            // Compares untrimmed text exactly. Every row whose text matches is checked, so
            // duplicate brands can leave more than one box checked.
            for (int i = 0; i < getChildCount(); i++) {
                if (checkedBrand.equals(((EditText) ((LinearLayout) getChildAt(i)).getChildAt(1)).getText().toString())) {
                    ((CheckBox) ((LinearLayout) getChildAt(i)).getChildAt(2)).setChecked(true);
                }
            }
        }
    }

    /**
     * 获取选中的品牌
     */
    public String getCheckedBrand() {
        // The first checked row wins. If nothing is checked, the first row's trimmed text is used
        // when it is non-empty, and otherwise the result is null.
        for (int i = 0; i < getChildCount(); i++) {
            if (((CheckBox) ((LinearLayout) getChildAt(i)).getChildAt(2)).isChecked()) {
                return getBrandText(i);
            }
        }

        // 没有选中任何品牌
        if (getChildCount() > 0) {
            String brand = getBrandText(0);
            if (!TextUtils.isEmpty(brand)) {
                return brand;
            }
        }

        return null;
    }
}
