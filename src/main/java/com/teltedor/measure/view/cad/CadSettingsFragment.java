/*
 * Shows and saves the six text fields of the CAD title block. A presenter loads the stored model
 * and calls back through onModelLoaded, which keeps the model and writes it into the six text
 * views. Tapping a field opens the edit page for a result, and the edited model that comes back is
 * written into the views. On save, validateAndFill copies the trimmed view texts into the model
 * field before the presenter stores it, so on save the views, not the returned model, supply the
 * values. Preview and the edit page are given the model field as it stands.
 */
package com.teltedor.measure.view.cad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.cad.CadModel;
import com.teltedor.measure.service.cadservice.CadSettingsPresenter;
import com.teltedor.measure.view.quotation.BaseTitleFragment;

public class CadSettingsFragment extends BaseTitleFragment
    implements View.OnClickListener, CadSettingsPresenter.CadSettingsView {
  /**
   * onFragmentResult applies only results carrying this code.
   */
  private static final int REQUEST_CODE_EDIT = 0x111;

  /**
   * Field selectors passed to the edit page as its tag; the edit page switches on these same
   * values, so they must stay distinct and in step.
   */
  public static final int TYPE_COMPANY_NAME = 1;
  public static final int TYPE_COMPANY_ADDRESS = 2;
  public static final int TYPE_COMPANY_WEBSITE = 3;
  public static final int TYPE_COMPANY_PHONE = 4;
  public static final int TYPE_PRODUCER_NAME = 5;
  public static final int TYPE_PRODUCER_PHONE = 6;

  private TextView saveText;
  private Button previewButton;
  private TextView companyNameView;
  private TextView companyAddressView;
  private TextView companyWebSiteView;
  private TextView companyPhoneView;
  private TextView producerNameView;
  private TextView producerPhoneView;

  private CadSettingsPresenter presenter;
  /**
   * Null until the presenter reports a model or the first save creates one, so the preview and
   * edit pages may receive null.
   */
  private CadModel model;

  public static CadSettingsFragment newInstance() {
    return new CadSettingsFragment();
  }

  @Override
  protected void initData() {
    super.initData();
    setTitle("CAD图框设置");
    presenter = new CadSettingsPresenter(getActivity());
    // The view is attached before loadModel so the load callbacks can reach this fragment.
    presenter.setView(this);

    presenter.loadModel();
  }

  @Override
  protected void initViews() {
    super.initViews();
    ViewStub stub = (ViewStub) rootView.findViewById(R.id.cad_content_stub);
    stub.setLayoutResource(R.layout.layout_cad_info);
    stub.inflate();

    previewButton = (Button) rootView.findViewById(R.id.btn_cad_preview);
    companyNameView = (TextView) rootView.findViewById(R.id.tv_cad_company_name);
    companyAddressView = (TextView) rootView.findViewById(R.id.tv_cad_company_address);
    companyPhoneView = (TextView) rootView.findViewById(R.id.tv_cad_company_phone_number);
    companyWebSiteView = (TextView) rootView.findViewById(R.id.tv_cad_company_net_address);
    producerNameView = (TextView) rootView.findViewById(R.id.tv_cad_user_name);
    producerPhoneView = (TextView) rootView.findViewById(R.id.tv_cad_user_phone);
    companyNameView.setOnClickListener(this);
    companyAddressView.setOnClickListener(this);
    companyPhoneView.setOnClickListener(this);
    companyWebSiteView.setOnClickListener(this);
    producerNameView.setOnClickListener(this);
    producerPhoneView.setOnClickListener(this);
    previewButton.setOnClickListener(this);

    saveText = (TextView) rootView.findViewById(R.id.tv_right);
    saveText.setVisibility(View.VISIBLE);
    saveText.setText("保存");
    saveText.setTextColor(Color.parseColor("#03C77B"));
    saveText.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.btn_cad_preview:
        openPreview();
        break;
      case R.id.tv_cad_company_name:
        openEditor(TYPE_COMPANY_NAME);
        break;
      case R.id.tv_cad_company_address:
        openEditor(TYPE_COMPANY_ADDRESS);
        break;
      case R.id.tv_cad_company_net_address:
        openEditor(TYPE_COMPANY_WEBSITE);
        break;
      case R.id.tv_cad_company_phone_number:
        openEditor(TYPE_COMPANY_PHONE);
        break;
      case R.id.tv_cad_user_name:
        openEditor(TYPE_PRODUCER_NAME);
        break;
      case R.id.tv_cad_user_phone:
        openEditor(TYPE_PRODUCER_PHONE);
        break;
      case R.id.tv_right:
        saveSettings();
        break;
      default:
        break;
    }
  }

  private void saveSettings() {
    // Nothing is saved unless all six fields are non-blank.
    if (validateAndFill()) {
      presenter.saveModel(model);
    }
  }

  private boolean validateAndFill() {
    // Created on demand so saving works even when no model was loaded.
    if (model == null) {
      model = new CadModel();
    }
    // Fields are checked in order and the first blank one stops the save with its toast. Fields
    // checked earlier are already written by then: with name and address filled but phone blank,
    // name and address are set on the model and nothing is saved.
    if (TextUtils.isEmpty(companyNameView.getText().toString().trim())) {
      showToast("请输入公司名称");
      return false;
    }
    model.setCompanyName(companyNameView.getText().toString().trim());

    if (TextUtils.isEmpty(companyAddressView.getText().toString().trim())) {
      showToast("请输入公司地址");
      return false;
    }
    model.setCompanyAddress(companyAddressView.getText().toString().trim());

    if (TextUtils.isEmpty(companyPhoneView.getText().toString().trim())) {
      showToast("请输入公司电话");
      return false;
    }
    model.setCompanyPhone(companyPhoneView.getText().toString().trim());

    if (TextUtils.isEmpty(companyWebSiteView.getText().toString().trim())) {
      showToast("请输入公司网址");
      return false;
    }
    model.setCompanyWebSite(companyWebSiteView.getText().toString().trim());

    if (TextUtils.isEmpty(producerNameView.getText().toString().trim())) {
      showToast("请输入制图人姓名");
      return false;
    }
    model.setProducerName(producerNameView.getText().toString().trim());

    if (TextUtils.isEmpty(producerPhoneView.getText().toString().trim())) {
      showToast("请输入制图人电话");
      return false;
    }
    model.setProducerPhone(producerPhoneView.getText().toString().trim());

    return true;
  }

  private void openPreview() {
    // Passes null when nothing has been loaded or saved yet; the preview then loads no template.
    start(CadPreviewFragment.newInstance(model));
  }

  /**
   * The edited model comes back through onFragmentResult under REQUEST_CODE_EDIT.
   */
  private void openEditor(final int tag) {
    startForResult(
        CadInfoEditFragment.newInstance(tag, model),
        REQUEST_CODE_EDIT
    );
  }

  @Override
  public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    if (requestCode != REQUEST_CODE_EDIT) {
      return;
    }

    // A cancelled or unset result leaves the views as they were.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    // Only the views are updated here; the model field picks up these values from the views on the
    // next save.
    if (data != null) {
      CadModel resultModel =
          (CadModel) data.getSerializable(CadInfoEditFragment.ARG_DATA);
      fillViews(resultModel);
    }
  }

  @Override
  public void onModelLoaded(CadModel model) {
    // Kept so later saves, edits and previews work on the loaded object.
    this.model = model;
    fillViews(model);
  }

  @Override
  public void onSaveSuccess() {
    showToast("保存成功");
  }

  @Override
  public void onError(String error) {
    // Empty messages are dropped instead of showing a blank toast.
    if (TextUtils.isEmpty(error)) {
      return;
    }
    showToast(error);
  }

  private void fillViews(CadModel model) {
    // Null fields show as empty text, which the save check then rejects until filled.
    if (model == null) {
      return;
    }

    companyNameView.setText(model.companyName == null ? "" : model.companyName);
    companyAddressView.setText(model.companyAddress == null ? "" : model.companyAddress);
    companyWebSiteView.setText(model.companyWebSite == null ? "" : model.companyWebSite);
    companyPhoneView.setText(model.companyPhone == null ? "" : model.companyPhone);
    producerNameView.setText(model.producerName == null ? "" : model.producerName);
    producerPhoneView.setText(model.producerPhone == null ? "" : model.producerPhone);
  }

  @Override
  protected String getPageName() {
    return "CADInfoFragment";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_cad;
  }

}
