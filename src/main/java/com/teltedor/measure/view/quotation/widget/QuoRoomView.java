/*
 * Shows one room of a quotation as a collapsible section: a header with the room name and a drop
 * icon, above a list of services and an add button. The caller sets the name and fees with
 * bindRoom, stores the room's QuotationModel as the view's tag and fills the list with
 * addServices. getData later writes the list items back into that tagged model. The drop icon
 * toggles the list, and the add button opens AddItemFragment for the tagged room through the
 * hosting activity with request code 1111.
 */
package com.teltedor.measure.view.quotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.model.quotation.QuoDataModel;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.service.quotation.QuotationChargeRepository;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.view.quotation.AddItemFragment;
import com.teltedor.measure.view.quotation.adapter.ServiceAdapter;
import com.teltedor.measure.widget.NoScrollListView;

import java.util.ArrayList;

public class QuoRoomView extends LinearLayout implements View.OnClickListener {
  private ImageView dropIcon;
  private TextView roomTypeName;
  private FrameLayout headerView;
  private LinearLayout contentView;

  private NoScrollListView serviceList;
  private FrameLayout addServiceButton;
  private ServiceAdapter serviceAdapter;

  private Context context;

  private float unitPrice;
  private float feeAmount;
  private float feeRate;
  private float totalCost;

  /**
   * Limits the duplicate toast to one per addServices call and is reset to 0 after each batch, so
   * a batch with three duplicates shows one toast.
   */
  private int duplicateCount = 0;

  private QuotationChargeRepository quotationService;


  public QuoRoomView(Context context) {
    super(context);
    this.context = context;
    initView();
  }

  public QuoRoomView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initView();
  }

  private void initView() {
    setOrientation(VERTICAL);
    setPadding(0, AppUtils2.dpToPx(5.0F, getContext()), 0, 0);
    setBackgroundColor(Color.parseColor("#e5e5e5"));
    initChildViews();
  }

  private void initChildViews() {
    // The header is added before the content, so it is child 0 of this layout and the list sits
    // below it.
    headerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.quo_room_item_head, null);
    dropIcon = (ImageView) headerView.findViewById(R.id.quo_room_drop_icon);
    roomTypeName = (TextView) headerView.findViewById(R.id.quo_room_type_name);
    addView(headerView);


    contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.quo_room_service_content, null);
    serviceList = (NoScrollListView) contentView.findViewById(R.id.lv_service_content);
    addServiceButton = (FrameLayout) contentView.findViewById(R.id.fl_add_service_quo);
    addServiceButton.setOnClickListener(this);
    dropIcon.setOnClickListener(this);

    addView(contentView);
  }

  public void bindRoom(String roomName, float unitPrice, float feeAmount, float feeRate, float totalCost) {
    ((TextView) headerView.getChildAt(0)).setText(roomName);
    // onClick passes feeAmount > 0 to AddItemFragment as its third argument.
    this.feeAmount = feeAmount;
    this.unitPrice = unitPrice;
    this.feeRate = feeRate;
    this.totalCost = totalCost;
  }

  /**
   * A null list is ignored. Inside this method the parameter hides the serviceList field.
   */
  public void addServices(ArrayList<ServiceModel> serviceList, boolean isLight) {
    if (serviceList == null) {
      return;
    }

    for (ServiceModel serviceModel : serviceList) {
      addService(serviceModel, isLight);
    }

    duplicateCount = 0;
  }

  /**
   * 区域view的制点击按钮事件处理
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.quo_room_drop_icon:
        toggleList();
        break;
      case R.id.fl_add_service_quo:
        // The tag must be a QuotationModel set by the caller, or the button does nothing. The cast
        // needs this view to have been created with a fragmentation SupportActivity as its
        // context.
        QuoDataModel.QuotationModel outlineFeeModel = (QuoDataModel.QuotationModel) getTag();
        if (outlineFeeModel != null) {
          AddItemFragment addFragment = AddItemFragment.newInstance(outlineFeeModel.id, outlineFeeModel.category, feeAmount > 0);
          ((me.yokeyword.fragmentation.SupportActivity) context).startForResult(addFragment, 1111);
        }
        break;
    }
  }

  public void toggleList() {
    if (serviceList.getVisibility() == View.GONE) {
      serviceList.setVisibility(View.VISIBLE);
      dropIcon.setImageDrawable(getResources().getDrawable(R.drawable.drop_open));
    } else {
      serviceList.setVisibility(View.GONE);
      dropIcon.setImageDrawable(getResources().getDrawable(R.drawable.drop_close));
    }
  }

  /**
   * Unlike toggleList, this sets an explicit state: true collapses the list and false expands it,
   * with the icon to match.
   */
  public void setListVisible(boolean collapse) {
    if (!collapse) {
      serviceList.setVisibility(VISIBLE);
      dropIcon.setImageDrawable(getResources().getDrawable(R.drawable.drop_open));
    } else {
      serviceList.setVisibility(GONE);
      dropIcon.setImageDrawable(getResources().getDrawable(R.drawable.drop_close));
    }
  }

  // PRIVATE METHODS ----------------------------------------------------------------------

  /**
   * 添加一项公司服务
   */
  private void addService(ServiceModel serviceModel, boolean isLight) {
    // The adapter is created when the first service is added, so until then getData reports null
    // services.
    if (serviceAdapter == null) {
      serviceAdapter = new ServiceAdapter(context, null);
      serviceList.setAdapter(serviceAdapter);
    }

    // Items the adapter's containsItem already reports are dropped.
    if (!serviceAdapter.containsItem(serviceModel)) {
      serviceAdapter.addItem(serviceModel);
    } else {
      if (duplicateCount < 1) {
        duplicateCount++;
        Toast.makeText(getContext(), "重复添加已过滤", Toast.LENGTH_SHORT).show();
      }
    }

    // Adding a service expands a collapsed list so the new item can be seen.
    if (serviceList.getVisibility() == View.GONE) {
      serviceList.setVisibility(View.VISIBLE);
      dropIcon.setImageDrawable(getResources().getDrawable(R.drawable.drop_open));
    }
  }

  /**
   * 获得一个区域类的数据
   *
   * @return QuotationModel
   */
  public QuoDataModel.QuotationModel getData() {
    // Returns the tagged model object itself, with its services replaced by the adapter's items,
    // or null when no tag is set.
    QuoDataModel.QuotationModel outlineFeeModel = (QuoDataModel.QuotationModel) getTag();

    if (outlineFeeModel != null) {
      outlineFeeModel.services = serviceAdapter != null ? serviceAdapter.getItems() : null;
      return outlineFeeModel;
    }

    return null;
  }
}
