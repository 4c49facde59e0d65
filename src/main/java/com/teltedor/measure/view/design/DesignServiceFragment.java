/*
 * Runs the design-service form for one sketch: design type and spaces, style, family members, two
 * free-text demands and reference pictures. After the view is created, a delayed load fills the
 * style list, from the cache when there is one. When a demand number was passed, the same load
 * also fills every field from that stored demand. Submitting rebuilds a DesignDemand from the
 * views, validates it, sends it, records the returned demand number and order, and then starts the
 * picture upload. The upload result arrives as EventBus event 31, and status 1 copies the uploaded
 * URLs into the demand and opens DesignOrderFragment. The fields demand, demandNo and designOrder
 * carry state between these steps.
 */
package com.teltedor.measure.view.design;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.teltedor.measure.widget.LoadingDialog;
import com.teltedor.measure.widget.design.DemandInputLayout;
import com.teltedor.measure.widget.design.DesignStyleView;
import com.teltedor.measure.widget.design.DesignTypeChooseView;
import com.teltedor.measure.widget.design.FamilyChooseView;
import com.teltedor.measure.widget.design.PicAddLayout;

import java.util.ArrayList;

public class DesignServiceFragment extends BaseTitleFragment implements View.OnClickListener, EventBus.EventListener {

    private View rootView2;

    private PicAddLayout picLayout;
    private DesignTypeChooseView typeChooseView;
    private DesignStyleView styleView;
    private FamilyChooseView familyChooseView;
    private DemandInputLayout demandInputLayout;

    /**
     * Replaced on load and on every submit; onEvent and onHiddenChanged read it.
     */
    private DesignModel.DesignDemand demand;
    private DesignModel.DesignOrder designOrder;
    /**
     * Both come from the arguments. A null demandNo means a new demand, and after a successful
     * submit demandNo holds the number from the response.
     */
    private String sketchNo;
    private String demandNo;
    private DesignEvaluateService designService;

    /**
     * demand_no is stored only when given, so bundle.get returns null for a new demand.
     */
    public static DesignServiceFragment newInstance(String sketchNo, String demandNo) {
        Bundle bundle = new Bundle();
        DesignServiceFragment designFragment = new DesignServiceFragment();
        bundle.putString("sketch_no", sketchNo);
        if (demandNo != null) {
            bundle.putString("demand_no", demandNo);
        }
        designFragment.setArguments(bundle);
        return designFragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            sketchNo = (String) bundle.get("sketch_no");
            demandNo = (String) bundle.get("demand_no");
        }

        designService = new DesignEvaluateService();
        // Loading starts 500 ms after view creation. The Handler is made on the UI thread, so
        // loadDemand runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDemand();
            }
        }, 500);
    }

    /**
     * Requests the style list first, then the stored demand, which is fetched only when demandNo
     * is known; each request has its own callback.
     */
    private void loadDemand() {
        loadDesignStyles();

        if (demandNo != null) {
            designService.getDemand(sketchNo, demandNo, new DesignEvaluateService.DesignCallback() {
                @Override
                public void onSuccess(Object data) {
                    DesignModel.DesignDemand result = (DesignModel.DesignDemand) data;
                    if (result != null) {
                        DesignServiceFragment.this.demand = result;

                        typeChooseView.setChooseStyle(result.category);
                        // Spaces apply only to category "1", the same rule that submitDemand and
                        // checkDemand use.
                        if ("1".equals(result.category)) {
                            typeChooseView.setChooseSpace(result.design_spaces);
                        }
                        styleView.setDesignStyle(result.style_no);
                        familyChooseView.setFamilyMembers(result.family_members);
                        demandInputLayout.setDesignDemand(result.special_demand);
                        demandInputLayout.setHabbitDemand(result.special_habit);

                        // The owner is set before the existing picture URLs are added.
                        picLayout.setOwner(demandNo, sketchNo);
                        picLayout.addImageUrls(result.reference_image_urls);
                    }
                }

                @Override
                public void onFailure(Object error) {
                    // The failure payload is cast to String and shown as a toast.
                    showToast((String) error);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView2 = inflater.inflate(R.layout.fragment_design1, null);
        initViews2();
        return rootView2;
    }

    /**
     * The title bar's right text becomes the submit button, shown in green at 15 sp.
     */
    private void initViews2() {
        ImageView backButton = (ImageView) rootView2.findViewById(R.id.iv_back);
        TextView titleTv = (TextView) rootView2.findViewById(R.id.tv_title);
        TextView submitButton = (TextView) rootView2.findViewById(R.id.tv_right);
        picLayout = (PicAddLayout) rootView2.findViewById(R.id.pic_layout);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        submitButton.setVisibility(View.VISIBLE);
        titleTv.setText("设计服务");
        submitButton.setText("确定");
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        submitButton.setTextColor(Color.parseColor("#4cc25c"));

        typeChooseView = (DesignTypeChooseView) rootView2.findViewById(R.id.design_type_choose_view);
        styleView = (DesignStyleView) rootView2.findViewById(R.id.design_style_view);
        familyChooseView  = (FamilyChooseView) rootView2.findViewById(R.id.design_family_choose);
        demandInputLayout = (DemandInputLayout) rootView2.findViewById(R.id.demand_input);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            _mActivity.onBackPressed();
        } else if (id == R.id.tv_right) {
            // The tracking event fires on every tap, before validation.
            EventTracker.getInstance(FWApplication.getInstance())
                    .trackEvent("hxgl_sjfw_tj");
            submitDemand();
        }
    }

    private void submitDemand() {
        // A fresh demand is built from the views on each submit. A new demand sends an empty
        // demand_no.
        demand = new DesignModel.DesignDemand();
        demand.demand_no = demandNo == null ? "" : demandNo;
        // The int choice becomes a string, so 1 gives "1", which turns on the space rules below.
        demand.category = typeChooseView.getChooseStyle() + "";
        // urgent is always sent as "0".
        demand.urgent = "0";
        demand.style_no = styleView.getStyleNo();
        demand.family_members = familyChooseView.getFamilyMembers();
        demand.special_demand = demandInputLayout.getDesignDemandInput();
        demand.special_habit = demandInputLayout.getLifeDemandInput();
        if ("1".equals(demand.category)) demand.design_spaces = typeChooseView.getChooseSpaces();


        // Validation runs before the loading dialog, so a rejected form shows only its toast.
        if (!checkDemand(demand)) return;

        final LoadingDialog dialog = new LoadingDialog(_mActivity);
        dialog.show("上传中...");
        designService.submitDemand(sketchNo, demand, new DesignEvaluateService.DesignCallback() {
            @Override
            public void onSuccess(Object data) {
                DesignModel.DesignOrderResp result = (DesignModel.DesignOrderResp) data;
                designOrder = DesignModel.castJson2Order(result.design_order);
                // The returned number replaces demandNo, so a later submit from this page sends it
                // as demand_no.
                demandNo = result.demand_no;
                demand.demand_no = demandNo;

                // The owner is set to the returned demand number before startUpload begins.
                picLayout.setOwner(demandNo, sketchNo);

                // No navigation happens here; the move to the order page waits for the upload
                // result in onEvent.
                dialog.dismiss();

                // upload images
                picLayout.startUpload();

            }

            @Override
            public void onFailure(Object error) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                showToast((String) error);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and returns false. A
     * style must be chosen, category "1" needs at least one space, and at least one family member
     * is required.
     */
    private boolean checkDemand(DesignModel.DesignDemand demand) {
        if (TextUtils.isEmpty(demand.style_no)) {
            showToast("请选择设计风格");
            return false;
        }
        if (styleView.getStyleNo() == null || "".equals(styleView.getStyleNo())) {
            showToast("请选择设计服务类型！");
            return false;
        }
        if (demand.category.equals("1") && (demand.design_spaces == null || demand.design_spaces.size() < 1)) {
            showToast("请选择需要设计的空间！");
            return false;
        }
        if ((familyChooseView.getFamilyMembers() == null) || (familyChooseView.getFamilyMembers().size() < 1)) {
            showToast("请添加家庭成员！");
            return false;
        }
        return true;
    }

    /**
     * Opens the order page with the submitted demand, then frees the picture bitmaps 800 ms later.
     */
    private void showDesignOrder(DesignModel.DesignDemand demand) {
        start(DesignOrderFragment.newInstance(sketchNo, designOrder, demand));

        if (picLayout != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    picLayout.freeBitmaps();
                }
            }, 800);
        }
    }

    @Override
    protected String getPageName() {
        return "DesignFragment1";
    }


    @Override
    public void onEvent(int eventId, EventBus.Event event) {
        // Only event 31 is handled, and only status 1 moves on; any other status leaves the form
        // as it is.
        if (eventId == 31) {
            EventBus.UploadEvent uploadEvent = ((EventBus.UploadEvent) event);

            if (uploadEvent.status == 1) {
                // The uploaded URLs are copied into the demand before it is passed on.
                demand.reference_image_urls = picLayout.imageUrls;
                showDesignOrder(demand);
            }
        }
    }

    /**
     * A non-null cached list returns early, with no dialog and no request. Otherwise a loading
     * dialog covers the request. On success the list is shown and cached under the userId read
     * from config, or under an empty string when none is stored.
     */
    public void loadDesignStyles() {
        final DesignEvaluateService service = new DesignEvaluateService();

        // load cached styles and set to view
        ArrayList<DesignModel.DesignStyle> styles = service.getCachedStyles();
        if (styles != null) {
            styleView.setData(styles);
            return;
        }

        final String userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", "");
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        dialog.show("加载中...");
        service.loadStyles(new DesignEvaluateService.DesignCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<DesignModel.DesignStyle> result = (ArrayList<DesignModel.DesignStyle>) data;
                if (dialog != null) dialog.dismiss();

                styleView.setData(result);
                service.cacheStyles(userId, result);
            }

            @Override
            public void onFailure(Object error) {
                showToast((String) error);
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here is paired with the unregister in onDestroyView; keep both on the same event id.
        EventBus.register(31, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.unregister(31, this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (picLayout != null && demand != null) {
                // When the page is shown again, the pictures are reset from the demand's reference
                // URLs, which onEvent filled before the page was left.
                picLayout.resetImages(demand.reference_image_urls);
            }
        }
    }
}
