/*
 * Edits one text field of a CAD model on its own page and hands the changed model back to the
 * caller. The tag argument picks the field. fillField sets the title, the initial text and the
 * input type, and applyToModel later writes the text back to that same field. The right-hand
 * button validates, writes, attaches the model to a RESULT_OK fragment result and goes back. The
 * left-hand button goes back without setting a result. Tag values are the TYPE_ constants of the
 * settings fragment, so both switches must stay in step with them.
 */
package com.teltedor.measure.view.cad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.model.cad.CadModel;
import com.teltedor.measure.view.quotation.BaseTitleFragment;

public class CadInfoEditFragment extends BaseTitleFragment
    implements View.OnClickListener {
  /**
   * newInstance writes these keys as literal strings, so the constants and those literals must
   * keep matching.
   */
  public static final String ARG_TAG = "tag";
  public static final String ARG_DATA = "data";

  private EditText editText;
  private ImageView deleteImage;

  /**
   * Stays 0 when no arguments were given; 0 matches no case, so the title and text are left unset.
   */
  private int tag;
  /**
   * applyToModel changes this object in place before it is sent back as the result.
   */
  private CadModel model;

  public static CadInfoEditFragment newInstance(int tag, CadModel model) {
    CadInfoEditFragment fragment = new CadInfoEditFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("tag", tag);
    bundle.putSerializable("data", model);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  protected void initData() {
    super.initData();
    Bundle bundle = getArguments();
    if (bundle != null) {
      tag = bundle.getInt(ARG_TAG);
      model = (CadModel) bundle.getSerializable(ARG_DATA);
    }

    // This runs even when model is null; fillField then returns early and the box stays empty. The
    // cursor is placed after the prefilled text, e.g. position 4 after "Acme", before the box gets
    // focus and the keyboard.
    fillField(tag, model);
    editText.setSelection(editText.length());
    editText.requestFocus();
    KeyboardUtils.showSoftInput(_mActivity, editText);
  }

  private void fillField(int tag, CadModel model) {
    if (model == null) {
      return;
    }

    switch (tag) {
      case CadSettingsFragment.TYPE_COMPANY_NAME:
        setTitle("公司名称");
        // A null field becomes "", so the box starts empty rather than showing anything for a
        // missing value.
        editText.setText(model.companyName == null ? "" : model.companyName);
        break;
      case CadSettingsFragment.TYPE_COMPANY_ADDRESS:
        setTitle("公司地址");
        editText.setText(model.companyAddress == null ? "" : model.companyAddress);
        break;
      case CadSettingsFragment.TYPE_COMPANY_WEBSITE:
        setTitle("公司网址");
        editText.setText(model.companyWebSite == null ? "" : model.companyWebSite);
        break;
      case CadSettingsFragment.TYPE_COMPANY_PHONE:
        setTitle("公司电话");
        editText.setText(model.companyPhone == null ? "" : model.companyPhone);
        // Phone fields switch to phone input; other tags keep the input type from the layout.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        break;
      case CadSettingsFragment.TYPE_PRODUCER_NAME:
        setTitle("制图人姓名");
        editText.setText(model.producerName == null ? "" : model.producerName);
        break;
      case CadSettingsFragment.TYPE_PRODUCER_PHONE:
        setTitle("制图人电话");
        editText.setText(model.producerPhone == null ? "" : model.producerPhone);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        break;
      default:
        break;
    }
  }

  @Override
  protected void initViews() {
    super.initViews();
    // Swaps the back arrow for a text cancel button; both cancel and the save button below are
    // handled in onClick.
    TextView backText = (TextView) rootView.findViewById(R.id.tv_back);
    backText.setVisibility(View.VISIBLE);
    backText.setOnClickListener(this);
    backText.setText("取消");
    rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);

    TextView saveText = (TextView) rootView.findViewById(R.id.tv_right);
    saveText.setVisibility(View.VISIBLE);
    saveText.setOnClickListener(this);
    saveText.setText("完成");
    saveText.setTextColor(Color.parseColor("#03C77B"));

    editText = (EditText) rootView.findViewById(R.id.et_content);
    deleteImage = (ImageView) rootView.findViewById(R.id.img_delete);
    deleteImage.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.tv_back:
        // The keyboard opened in initData is hidden first so it does not stay up after the page
        // closes.
        KeyboardUtils.hideKeyboard(_mActivity);
        _mActivity.onBackPressed();
        break;
      case R.id.tv_right:
        save();
        break;
      case R.id.img_delete:
        // Clears only the box; the model is untouched until save.
        editText.setText("");
        break;
      default:
        break;
    }
  }

  /**
   * The model changes only after validation passes, so an empty entry leaves it as it was. The
   * result is set before going back so the caller receives it.
   */
  private void save() {
    if (!validate()) {
      return;
    }
    applyToModel();

    Bundle bundle = new Bundle();
    bundle.putSerializable(ARG_DATA, model);

    setFragmentResult(Activity.RESULT_OK, bundle);
    KeyboardUtils.hideKeyboard(_mActivity);
    _mActivity.onBackPressed();
  }

  private void applyToModel() {
    // With no model nothing is written, and save still sends the result, carrying null.
    if (model == null) {
      return;
    }

    switch (tag) {
      case CadSettingsFragment.TYPE_COMPANY_NAME:
        model.companyName = editText.getText().toString();
        break;
      case CadSettingsFragment.TYPE_COMPANY_ADDRESS:
        model.companyAddress = editText.getText().toString();
        break;
      case CadSettingsFragment.TYPE_COMPANY_WEBSITE:
        model.companyWebSite = editText.getText().toString();
        break;
      case CadSettingsFragment.TYPE_COMPANY_PHONE:
        model.companyPhone = editText.getText().toString();
        break;
      case CadSettingsFragment.TYPE_PRODUCER_NAME:
        model.producerName = editText.getText().toString();
        break;
      case CadSettingsFragment.TYPE_PRODUCER_PHONE:
        model.producerPhone = editText.getText().toString();
        break;
      default:
        break;
    }
  }

  private boolean validate() {
    // Only an empty string fails; whitespace such as "  " passes and is stored as typed.
    if (TextUtils.isEmpty(editText.getText().toString())) {
      showToast("数据不可以为空");
      return false;
    }
    return true;
  }

  @Override
  protected String getPageName() {
    return "CADInfoEditFragment";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_cad_edit_info;
  }
}
