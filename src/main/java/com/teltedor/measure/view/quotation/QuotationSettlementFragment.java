/*
 * Shows a finished quotation as a list of priced items. The user can apply a buyout price or a
 * discount plus three service charges, share a link to the quotation, and save it to the local
 * database with an optional upload. The arguments supply the quotation model and its number. A
 * background thread builds one item view per detail and posts each one to the UI thread, where the
 * item expenses are summed into totalPrice. A timer-driven progress circle hides the list until it
 * reaches 100. Dialog results are kept in fields that use -1 for "unset" and are combined with
 * totalPrice whenever the bottom total is redrawn. Leaving or sharing calls saveQuotation, which
 * writes the adjusted model as JSON into the HouseLayout row with the same number.
 */
package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.quotation.ChargeListData;
import com.teltedor.measure.model.quotation.QuoDataModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.UserManager;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.view.quotation.widget.CircleProgressView;
import com.teltedor.measure.view.quotation.widget.DiscountDialog;
import com.teltedor.measure.view.quotation.widget.QuotationItemsView;
import com.teltedor.measure.view.quotation.widget.ServiceFeeDialog;
import com.teltedor.measure.widget.CustomScrollView;
import com.android.volley.ext.HttpCallback;
import com.google.gson.Gson;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for the back icon, the share button and the four adjustment fields through one
 * switch on the view id. Every adjustment starts again from totalPrice rather than from the total
 * last shown, so repeated changes never compound.
 */
public class QuotationSettlementFragment extends BaseTitleFragment implements
        View.OnClickListener {


    private ViewGroup rootView;
    /**
     * Replaced in onActivityCreated by the per-user stored value, with the same literal as the
     * fallback; it is passed to every QuotationItemsView the calculation thread builds.
     */
    private String cityId = "1211";
    private LinearLayout detailContainer;
    private TextView lineItemsText;
    private LinearLayout inputContainer;
    private LinearLayout shareContainer;
    private TextView bottomText;
    private TextView discountText;
    private TextView xjServiceText;
    private TextView ptText;
    private TextView jlServiceText;
    private View dividerView;

    private ImageView backText;
    private TextView titleText;
    private TextView shareButton;
    /**
     * Raw sum of getTotalExpense over the added item views, before any discount or fee. It is only
     * updated on the UI thread, inside the runnables posted by loadDetailViews.
     */
    private float totalPrice;
    private QuoDataModel quotationData;
    private ArrayList<QuoDataModel.QuotationModel> quotationDetails;
    private CircleProgressView progressView;
    private Timer progressTimer;
    private String quotationNo;
    /**
     * Set by onDestroyView and closeWithResult. The calculation thread checks it before each item,
     * so building stops once the view is gone, and onBackPressedSupport checks it to avoid a
     * second save.
     */
    private boolean isClosed;
    private Thread calculateThread;
    /**
     * Captured from the measured panel height on the first collapse and reused as the target of
     * later expands; it stays 0 until a collapse has happened.
     */
    private int inputContainerHeight;
    /**
     * Non-null only while an expand animation runs, which lets expandInputPanel ignore repeated
     * scroll events until the current animation ends; collapseAnimator works the same way for
     * collapsing.
     */
    private ValueAnimator expandAnimator;
    private ValueAnimator collapseAnimator;
    private float baseTotal;
    /**
     * These five adjustment fields hold -1 until the matching dialog is confirmed. Buyout price
     * and discount rate exclude each other: setting one resets the other to -1. The three fees
     * count as 0 while unset.
     */
    private float buyoutPrice = -1;
    private float discountRate = -1;
    private float xjServiceRate = -1;
    private float ptFee = -1;
    private float jlServiceFee = -1;

    /**
     * Receives the share SDK's outcome for both share buttons. Only a successful share triggers
     * sendToService, an error only shows a toast, and a cancel is ignored.
     */
    final UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getContext(), "分享成功", Toast.LENGTH_SHORT).show();
            sendToService(7);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getContext(), "分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected String getPageName() {
        return "SettlementFragment";
    }

    public static QuotationSettlementFragment newInstance() {
        return new QuotationSettlementFragment();
    }

    /**
     * Packs the model under "data" and the number under "no", the two keys loadArguments reads
     * back. The model goes in as Serializable, so the fragment works on the instance the Bundle
     * returns.
     */
    public static QuotationSettlementFragment newInstanceWithData(QuoDataModel data, String no) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putString("no", no);
        QuotationSettlementFragment fragment = new QuotationSettlementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                  @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        // The layout supplies the title bar, the item container and the adjustment fields. Finding
        // views must happen before loadArguments, because initTitleBar, reached through it, looks
        // up its views in rootView.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settlement, container, false);
        detailContainer = (LinearLayout) rootView.findViewById(R.id.ll_rootView);
        loadArguments();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The city key is the user id followed by "quo_city_id". If no user id is stored, Java
        // string concatenation turns the null into the text "null" and the lookup falls back to
        // the default city.
        String userId = AppUtils2
                .getConfig(FWApplication.getInstance(), "userId", null);
        cityId = PreferenceStore.getInstance().getString(userId + "quo_city_id", "1211");
    }

    /**
     * Without arguments, quotationData and quotationDetails stay null. The dialogs' null checks
     * and the early return in loadDetailViews then keep the screen from doing any calculation.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            quotationData = (QuoDataModel) bundle.getSerializable("data");
            quotationDetails = quotationData.details;
            quotationNo = bundle.getString("no");
            // Any buyout price or discount stored in the model is cleared on load, so each opening
            // starts from the undiscounted total: buyout_price 0 and discount 1 are the neutral
            // values closeWithResult tests against.
            quotationData.buyout_price = 0;
            quotationData.discount = 1;

        }
        // initTitleBar assigns shareButton, which loadDetailViews and the progress timer later
        // use, so this call must come before initViews runs.
        initTitleBar();
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The timer's first tick is posted to the UI thread, and the views assigned just below are
        // read only inside that posted work.
        startProgressAnimation();
        bottomText = (TextView) rootView.findViewById(R.id.bottom);
        inputContainer = (LinearLayout) rootView.findViewById(R.id.ll_input);
        discountText = (TextView) rootView.findViewById(R.id.et_discount);
        xjServiceText = (TextView) rootView.findViewById(R.id.tv_xjservice);
        ptText = (TextView) rootView.findViewById(R.id.tv_pt);
        jlServiceText = (TextView) rootView.findViewById(R.id.tv_jlservice);
        dividerView = rootView.findViewById(R.id.line);
        loadDetailViews();
        shareContainer = (LinearLayout) rootView.findViewById(R.id.ll_share);
    }

    /**
     * Timer runs on its own thread, so each 30 ms tick posts the percent change to the UI thread.
     * Each tick adds 1 percent; starting from 0, the circle reaches 100 after about 100 ticks,
     * roughly three seconds.
     */
    private void startProgressAnimation() {
        progressView = (CircleProgressView) rootView
                .findViewById(R.id.cicle_progress);
        progressView.startProgress();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressView.getPercent() < 100) {
                            progressView.setPercent(progressView.getPercent() + 1);
                        } else {
                            progressView.stopProgress();
                            progressView.setVisibility(View.GONE);

                            detailContainer.setVisibility(View.VISIBLE);
                            bottomText.setVisibility(View.VISIBLE);
                            inputContainer.setVisibility(View.VISIBLE);
                            dividerView.setVisibility(View.VISIBLE);
                            shareButton.setVisibility(View.VISIBLE);
                            discountText.setOnClickListener(QuotationSettlementFragment.this);
                            xjServiceText.setOnClickListener(QuotationSettlementFragment.this);
                            ptText.setOnClickListener(QuotationSettlementFragment.this);
                            jlServiceText.setOnClickListener(QuotationSettlementFragment.this);
                            if (progressTimer != null) {
                                progressTimer.cancel();
                            }

                        }
                    }
                });
            }
        }, 0, 30);
    }

    /**
     * Stops the progress timer so no tick touches detached views. Setting isClosed also ends the
     * calculation thread at its next item.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        isClosed = true;
    }

    /**
     * The share button listener is attached before the null check, so sharing stays reachable even
     * when there are no details. The item views are built off the UI thread, one per detail.
     */
    private void loadDetailViews() {
        shareButton.setOnClickListener(this);
        if (quotationDetails == null) {
            return;
        }
        calculateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs to size inclusive: the extra pass at i == size posts the total
                // text. runOnUiThread from a background thread queues runnables in order, so this
                // runs after every item's add and sum. With 3 details, passes 0 to 2 add items and
                // pass 3 writes the total.
                for (int i = 0; i <= quotationDetails.size(); i++) {
                    if (isClosed) {
                        return;
                    }
                    if (i == quotationDetails.size()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bottomText.setText("工程总价：" + formatMoney(totalPrice) + "元");
                            }
                        });
                        return;
                    }
                    QuoDataModel.QuotationModel model = quotationDetails.get(i);
                    QuotationItemsView itemsView = new QuotationItemsView(getContext(), cityId);
                    itemsView.setData(model);
                    final QuotationItemsView addedView = itemsView.getAddedDataView();


                    // Only the first item gets 15dp top padding; the others have 0 top and 15dp
                    // bottom, so the spacing between items is 15dp, not 30dp.
                    if (i == 0) {
                        addedView.setPadding(AppUtils2.dpToPx(8.0F, getContext()), AppUtils2.dpToPx(15.0F, getContext()),
                                AppUtils2.dpToPx(8.0F, getContext()), AppUtils2.dpToPx(15.0F, getContext()));
                    } else {
                        addedView.setPadding(AppUtils2.dpToPx(8.0F, getContext()), 0,
                                AppUtils2.dpToPx(8.0F, getContext()), AppUtils2.dpToPx(15.0F, getContext()));
                    }
                    // The view is handed to the UI thread to be attached, and its expense is added
                    // to the sum there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Summing happens here rather than on the worker thread so that
                            // totalPrice is only touched on the UI thread, which also runs the
                            // dialog listeners that read it.
                            totalPrice += addedView.getTotalExpense();
                            detailContainer.addView(addedView);

                            CustomScrollView scrollView = (CustomScrollView) rootView.findViewById
                                    (R.id.scollview);
                            scrollView.setScrollListener(new QuotationSettlementFragment
                                    .ScrollListener());
                        }
                    });
                }
            }
        });
        calculateThread.start();

    }

    public boolean isSaved() {
        return true;
    }

    /**
     * The share button starts INVISIBLE and is only shown by the progress timer once the list is
     * complete.
     */
    private void initTitleBar() {
        backText = (ImageView) rootView.findViewById(R.id.tv_quotation_back);
        titleText = (TextView) rootView.findViewById(R.id.quotation_head_title);
        shareButton = (TextView) rootView.findViewById(R.id.tv_quotation_right);
        shareButton.setVisibility(View.INVISIBLE);

        backText.setOnClickListener(this);
        shareButton.setText("分享");
        shareButton.setTextColor(Color.parseColor("#03c77b"));
        titleText.setText("报价清单");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // closeWithResult runs before the activity handles back, so the result bundle is set
            // and the local save has started before the fragment leaves.
            case R.id.tv_quotation_back:
                // 退出
                closeWithResult();
                _mActivity.onBackPressed();
                break;
            case R.id.tv_quotation_right:
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxgl_yjbj_fx");
                shareQuotation();
                break;
            case R.id.et_discount:
                showDiscountDialog();

                break;
            case R.id.tv_jlservice:
                // The type codes the dialog receives are 1 for jlServiceFee, 2 for xjServiceRate
                // and 3 for ptFee. Each dialog is passed the current value, which is -1 while
                // unset.
                showFeeDialog(1, jlServiceFee);
                break;
            case R.id.tv_pt:
                showFeeDialog(3, ptFee);
                break;
            case R.id.tv_xjservice:
                showFeeDialog(2, xjServiceRate);
                break;
        }
    }

    /**
     * Stores the confirmed fee in the field matching type, then recomputes the displayed total
     * from totalPrice. The order is: buyout price if set, otherwise the discount, then the
     * percentage fee, then the two flat fees.
     */
    private void showFeeDialog(int type, float defage) {


        final ServiceFeeDialog feeDialog = ServiceFeeDialog.newInstanceWithArgs(type, defage);

        feeDialog.show(getActivity().getFragmentManager(), "InputTaxFragment");
        feeDialog.setListener(new ServiceFeeDialog.ServiceFeeListener() {
            @Override
            public void onConfirm(float fee) {
                if (quotationData == null) {
                    return;
                }
                // A negative value is ignored, so a fee cannot be set back to the unset -1 from
                // this dialog.
                if (fee < 0) {
                    return;
                }

                // Rounds to two decimals through its string form. If parsing fails, the unrounded
                // value is kept.
                String feeS = IdGenerator.formatTwoDecimals(fee);

                try {
                    fee = Float.parseFloat(feeS);
                } catch (Exception e) {
                    // 解析失败时保留原值
                }
                float total = totalPrice;
                if (quotationData.tax == null) {
                    quotationData.tax = new ChargeListData.Discount();
                }
                // Type 2 is a percentage; types 3 and 1 are flat amounts in yuan, which is why the
                // labels use different units.
                if (type == 2) {
                    xjServiceRate = fee;

                    xjServiceText.setText(xjServiceRate + "%");
                } else if (type == 3) {
                    ptFee = fee;

                    ptText.setText(ptFee + "元");
                } else if (type == 1) {
                    jlServiceFee = fee;

                    jlServiceText.setText(jlServiceFee + "元");
                }

                //判断包干价格
                if (buyoutPrice != -1) {
                    total = buyoutPrice;
                    //判断折扣
                } else if (discountRate != -1) {

                    float discountTotal = total;
                    total = discountTotal * discountRate;
                }
                // Worked example: totalPrice 1000 with discount 0.85 gives 850; xjServiceRate 5
                // makes it 850 × 1.05 = 892.5; adding ptFee 100 and jlServiceFee 50 gives 1042.5,
                // shown as "1042.50".
                float xjFee = xjServiceRate == -1 ? 0 : xjServiceRate;
                //报价管理费
                total = total * (1 + xjFee / 100) + (ptFee == -1 ? 0 : ptFee) + (jlServiceFee ==
                        -1 ? 0 : jlServiceFee);
                bottomText.setText("工程总价：" + formatMoney(total) + "元");
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * The dialog receives totalPrice so it can relate a buyout price or discount to the
     * undiscounted sum. Its result replaces whichever of the two was set before.
     */
    private void showDiscountDialog() {
        final DiscountDialog discountDialog = DiscountDialog.newInstance(totalPrice);
        discountDialog.show(getActivity().getFragmentManager(), "roomFragment");
        discountDialog.setListener(new DiscountDialog.DiscountListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onPriceSet(float discount, float price, int type) {
                if (quotationData == null) {
                    return;
                }
                float total = totalPrice;
                // Type 1 is a buyout price. It sets the total directly and clears the discount,
                // both in the fields and in quotationData, so only one of the two is ever saved.
                // The total uses price as passed, while the stored buyoutPrice is the rounded
                // value.
                if (type == 1) {
                    String buyoutPriceString = IdGenerator.formatTwoDecimals(price);
                    try {
                        buyoutPrice = Float.parseFloat(buyoutPriceString);
                    } catch (Exception e) {
                        buyoutPrice = price;
                    }
                    discountText.setText(buyoutPriceString + "元(一口价)");
                    total = price;
                    quotationData.buyout_price = buyoutPrice;
                    discountRate = -1;
                    quotationData.discount = 1;
                } else if (type == 0) {
                    String discountString = IdGenerator.formatTwoDecimals(discount);
                    try {
                        discount = Float.parseFloat(discountString);
                    } catch (Exception e) {
                        // 解析失败时保留原值
                    }
                    discountRate = discount / 10;
                    total = totalPrice * discountRate;

                    discountText.setText(discountString + "折(打折)");
                    quotationData.discount = discountRate;
                    quotationData.buyout_price = 0;
                    buyoutPrice = -1;
                }
                float xjFee = xjServiceRate == -1 ? 0 : xjServiceRate;
                //报价管理费
                total = total + total * xjFee / 100 + (ptFee == -1 ? 0 : ptFee) + (jlServiceFee ==
                        -1 ? 0 : jlServiceFee);

                bottomText.setText("工程总价：" + formatMoney(total) + "元");
            }
        });
    }

    /**
     * Always gives exactly two decimals, rounding half up and with no thousands separators:
     * 12345.678 becomes "12345.68" and 7 becomes "7.00". The decimal separator follows the default
     * locale, because getNumberInstance uses it.
     */
    public String formatMoney(float f) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(2);
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setGroupingUsed(false);
        String moneyText = format.format(f);
        return moneyText;
    }

    /**
     * Opens the share panel only when the device reports a network. The panel is dismissed by
     * tapping its background or after either platform button is pressed.
     */
    private void shareQuotation() {

        if (!NetworkUtil.isNetworkAvailable(FWApplication.getInstance())) {
            Toast.makeText(getContext(), "网络异常,请检查网络", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (isSaved()) {
            shareContainer.setVisibility(View.VISIBLE);
            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareContainer.setVisibility(View.GONE);
                }
            });
            final String quoNo = quotationNo;
            Config.isloadUrl = true;
            final UMShareAPI shareApi = UMShareAPI.get(FWApplication.getInstance());
            SHARE_MEDIA[] dis = new SHARE_MEDIA[]{
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.QQ
            };
            BaseDao baseDao = new BaseDao();
            final String shareText;
            final String shareTitle;
            // Share text comes from the first HouseLayout row with this quotation number. If no
            // row exists, fixed fallback texts are used.
            ArrayList<HouseLayout> houselists = (ArrayList<HouseLayout>) baseDao.queryByEq
                    (HouseLayout.class, "no", quotationNo);
            if (houselists != null && houselists.size() > 0) {
                HouseLayout houseLayout = houselists.get(0);
                String community = houseLayout.getCommunity_name();
                UserManager new_secretaryManager = new UserManager(getActivity());
                String userName = new_secretaryManager.getUserInfo().first_name;
                // A missing first name is replaced by a fixed placeholder so the title never
                // contains the text "null".
                if (userName == null) {
                    userName = "示例网友";
                }
                shareText = community + "小区" + houseLayout.getOwnername() + "业主报价清单";
                shareTitle = "爱示例-" + userName + "工长的报价单";
            } else {
                shareText = "量房宝报价清单";
                shareTitle = "抢工长-报价单";
            }
            final UMImage image = new UMImage(getActivity(), R.mipmap.ic_launcher);

            shareContainer.findViewById(R.id.tv_share_wechat_friend)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean installWechat = shareApi.isInstall(getActivity(),
                                    SHARE_MEDIA.WEIXIN);
                            // The share link carries the quotation number as its no parameter.
                            // After the share is started, the quotation is saved with cloud sync,
                            // so the linked data can be uploaded. Without the app installed,
                            // nothing is saved.
                            if (installWechat) {
                                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA
                                        .WEIXIN)
                                        .setCallback(shareListener)
                                        .withMedia(image).withText(shareText)
                                        .withTitle(shareTitle)
                                        .withTargetUrl("http://quotation.example" +
                                                "/measure" +
                                                "/open/quotation/share/?no=" + quoNo)
                                        .share();
                                Logger.e("shareurl", "http://quotation.example/measure/open/quotation/share/?no=" +
                                        quoNo);
                                saveQuotation(true);

                            } else {
                                Toast.makeText(FWApplication
                                                .getInstance(), "当前手机未安装微信",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            shareContainer.setVisibility(View.GONE);
                        }
                    });

            shareContainer.findViewById(R.id.tv_share_QQ)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean installQQ = shareApi.isInstall(getActivity(),
                                    SHARE_MEDIA.QQ);
                            if (installQQ) {
                                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA
                                        .QQ)
                                        .setCallback(shareListener)
                                        .withMedia(image).withText(shareText)
                                        .withTitle(shareTitle)
                                        .withTargetUrl("http://quotation.example" +
                                                "/measure" +
                                                "/open/quotation/share/?no=" + quoNo)
                                        .share();
                                Logger.e("shareurl", "http://quotation.example/measure/open/quotation/share/?no=" +
                                        quoNo);
                                saveQuotation(true);
                            } else {
                                Toast.makeText(FWApplication.getInstance(), "当前手机未安装QQ",
                                        Toast.LENGTH_SHORT).show();
                            }
                            shareContainer.setVisibility(View.GONE);
                        }
                    });
            // Only the two handlers above are wired, and the third share option is hidden.
            shareContainer.findViewById(R.id.tv_share_pengyouquan).setVisibility(View.GONE);

        } else {
            Toast.makeText(getContext(), "保存后再分享哦", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void showShareBoard() {

        if (!NetworkUtil.isNetworkAvailable(FWApplication.getInstance())) {
            Toast.makeText(getContext(), "网络异常,请检查网络", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (isSaved()) {
            final String quoNo = quotationNo;
            Config.isloadUrl = true;
            final UMShareAPI shareApi = UMShareAPI.get(FWApplication.getInstance());
            SHARE_MEDIA[] dis = new SHARE_MEDIA[]{
                    SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.QQ
            };
            BaseDao baseDao = new BaseDao();
            final String shareText;
            final String shareTitle;
            ArrayList<HouseLayout> houselists = (ArrayList<HouseLayout>) baseDao.queryByEq
                    (HouseLayout.class, "no", quotationNo);
            if (houselists != null && houselists.size() > 0) {
                HouseLayout houseLayout = houselists.get(0);
                String community = houseLayout.getCommunity_name();
                UserManager new_secretaryManager = new UserManager(getActivity());
                String userName = new_secretaryManager.getUserInfo().first_name;
                if (userName == null) {
                    userName = "示例网友";
                }
                shareText = community + "小区" + houseLayout.getOwnername() + "业主报价清单";
                shareTitle = "爱示例-" + userName + "工长的报价单";
            } else {
                shareText = "量房宝报价清单";
                shareTitle = "抢工长-报价单";
            }

            ShareAction mShareAction = new ShareAction(getActivity())
                    .setDisplayList(dis)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override

                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            UMImage image = new UMImage(getActivity(), R.mipmap.ic_launcher);

                            switch (share_media) {
                                case WEIXIN:
                                    boolean installWechat = shareApi.isInstall(getActivity(),
                                            SHARE_MEDIA.WEIXIN);
                                    if (installWechat) {
                                        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA
                                                .WEIXIN)
                                                .setCallback(shareListener)
                                                .withMedia(image).withText(shareText)
                                                .withTitle(shareTitle)
                                                .withTargetUrl("http://quotation.example" +
                                                        "/measure" +
                                                        "/open/quotation/share/?no=" + quoNo)
                                                .share();
                                        Logger.e("shareurl", "http://quotation.example/measure/open/quotation/share/?no=" +
                                                quoNo);
                                        saveQuotation(true);

                                    } else {
                                        Toast.makeText(FWApplication
                                                        .getInstance(), "当前手机未安装微信",
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                    break;
                                case QQ:
                                    Config.isloadUrl = false;
                                    boolean installQQ = shareApi.isInstall(getActivity(),
                                            SHARE_MEDIA.QQ);
                                    if (installQQ) {
                                        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA
                                                .QQ)
                                                .setCallback(shareListener)
                                                .withMedia(image).withText(shareText)
                                                .withTitle(shareTitle)
                                                .withTargetUrl("http://quotation.example" +
                                                        "/measure" +
                                                        "/open/quotation/share/?no=" + quoNo)
                                                .share();
                                        Logger.e("shareurl", "http://quotation.example/measure/open/quotation/share/?no=" +
                                                quoNo);
                                        saveQuotation(true);
                                    } else {
                                        Toast.makeText(FWApplication.getInstance(), "当前手机未安装QQ",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        }
                    });
            mShareAction.open();
        } else {
            Toast.makeText(getContext(), "保存后再分享哦", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Runs the database work on a new thread. It returns without writing when there are no
     * details, no quotation number or no matching HouseLayout row.
     */
    private void saveQuotation(final boolean syncToCloud) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (quotationDetails == null || TextUtils.isEmpty(quotationNo)) {
                    return;
                }

                // Service charges are rebuilt from the current fields, with unset values written
                // as 0. The supervisor rate is stored as a fraction, so 5 percent is saved as
                // 0.05.
                quotationData.service_charge = new QuoDataModel.ServiceCharge();
                quotationData.service_charge.platform = ptFee == -1 ? 0 : ptFee;
                quotationData.service_charge.supervisor = xjServiceRate == -1 ? 0 : xjServiceRate /
                        100;
                quotationData.service_charge.supervision = jlServiceFee == -1 ? 0 : jlServiceFee;
                Gson gson = new Gson();
                try {
                    //services为空时补上空列表
                    for (QuoDataModel.QuotationModel model : quotationData.details) {
                        if (model.services == null) {
                            model.services = new ArrayList<>();
                        }
                    }
                } catch (Exception e) {
                }
                final String result = gson.toJson(quotationData);
                BaseDao baseDao = new BaseDao();
                ArrayList<HouseLayout> houselists = (ArrayList<HouseLayout>) baseDao.queryByEq(
                        HouseLayout.class,
                        "no", quotationNo);
                if (houselists == null || houselists.size() <= 0) {
                    return;
                }
                String dataJson = houselists.get(0).getQuotation_data();
                // 已同步且内容未变时不再保存
                if (houselists.get(0).getYun_flag() != 0 && result.equals(dataJson)) {
                    return;
                }
                ContentValues contentValues = new ContentValues();
                contentValues.put("quotation_data", result);
                // The timestamp has 14 digits, year to second. yun_flag "0" marks the row as not
                // uploaded until syncToCloud confirms the upload.
                contentValues.put("modify_time", new SimpleDateFormat("yyyyMMddHHmmss")
                        .format
                                (new Date(System.currentTimeMillis())));
                contentValues.put("yun_flag", "0");
                int res = baseDao.updateByEq(HouseLayout.class,
                        contentValues, "no", quotationNo);
                if (res < 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }

                    });

                } else {
                    // Upload starts on the UI thread and only when updateByEq returned a
                    // non-negative count and the caller asked for sync. Closing the screen passes
                    // false, so only sharing uploads.
                    _mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (syncToCloud) {
                                syncToCloud();
                            }
                        }

                    });

                }
            }
        })

                .

                        start();


    }

    /**
     * Uploads every HouseLayout row with this quotation number, each converted to a map with the
     * stored uuid, in one request.
     */
    private void syncToCloud() {
        AppUtils2.getConfig(FWApplication.getInstance(), "userId", null);
        final BaseDao baseDao = new BaseDao();
        List<HouseLayout> houseList = baseDao.queryByEq(HouseLayout.class, "no", quotationNo);
        final ArrayList uploadList = new ArrayList<>();
        String uuid = AppUtils2.getConfig(FWApplication.getInstance(), "uuid", "");
        for (int i = 0; i < houseList.size(); i++) {
            uploadList.add(houseList.get(i).toMap(uuid));
        }
        ActiveCodeApi.uploadHouseList(uploadList, new HttpCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long l, long l1) {

            }

            @Override
            public void onResult(String s) {
                // A response containing "10000" marks the rows as uploaded by setting yun_flag to
                // "1", and the next unchanged save then skips. Otherwise a failure toast appears,
                // unless the response contains "11111".
                if (TextUtils.isEmpty(s) || !s.contains("10000")) {
                    if (TextUtils.isEmpty(s) || !s.contains("11111")) {
                        showToast("同步失败,稍后再试！");
                    }
                } else {
                    if (uploadList.size() > 0) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("yun_flag", "1");
                        baseDao.updateByEq(HouseLayout.class, contentValues, "no", quotationNo);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // A transport error leaves yun_flag at "0", so a later save rewrites the row and a
                // later share tries the upload again.
                showToast("同步失败,稍后再试");

            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * closeWithResult is skipped once isClosed is set, either by an earlier closeWithResult such
     * as the back icon or by onDestroyView, so the result is not saved twice.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (!isClosed) {
            closeWithResult();
        }
        return super.onBackPressedSupport();
    }

    /**
     * Marks the screen closed, returns the current discount and buyout price, and saves locally
     * without upload. Because loadArguments sets discount to 1, discount is sent unless it is 0;
     * buyout_price is sent only after a buyout price was chosen.
     */
    private void closeWithResult() {
        isClosed = true;
        Bundle data = new Bundle();
        if (quotationData != null && quotationData.discount != 0) {
            data.putFloat("discount", quotationData.discount);
        }
        if (quotationData != null && quotationData.buyout_price != 0) {
            data.putFloat("buyout_price", quotationData.buyout_price);
        }
        saveQuotation(false);
        setFragmentResult(Activity.RESULT_OK, data);
    }

    /**
     * A negative y from the custom scroll view collapses the input panel if it is showing, and any
     * other y expands it if it is fully collapsed. The height checks keep each direction from
     * restarting while the panel is already in that state.
     */
    public class ScrollListener implements CustomScrollView.OnScrollListener {

        @Override
        public void onScroll(View scrollView, float x, float y) {
            if (y < 0) {
                if (inputContainer.getHeight() > 0) {
                    collapseInputPanel();
                }
            } else {
                if (inputContainer.getHeight() == 0) {
                    expandInputPanel();
                }
            }

        }
    }

    /**
     * Animates the panel height from 0 to inputContainerHeight over 400 ms by rewriting its layout
     * height on each frame. Before any collapse has recorded a height, this animates from 0 to 0.
     */
    private void expandInputPanel() {
        if (expandAnimator != null) {
            return;
        }
        expandAnimator = ValueAnimator.ofInt(new int[]{0, inputContainerHeight});

        expandAnimator.setDuration(400L);
        expandAnimator.setInterpolator(new LinearInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int height = (Integer) animator.getAnimatedValue();
                inputContainer.getLayoutParams().height = height;
                inputContainer.requestLayout();
            }
        });
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                expandAnimator = null;
            }
        });
        expandAnimator.start();
    }

    private void collapseInputPanel() {
        if (collapseAnimator != null) {
            return;
        }
        // Reads the measured height only once, on the first collapse, while the panel still has
        // its natural size. Later collapses start from that same stored value.
        if (inputContainerHeight == 0) {
            inputContainerHeight = inputContainer.getHeight();

        }
        collapseAnimator = ValueAnimator.ofInt(new int[]{inputContainerHeight, 0});

        collapseAnimator.setDuration(400L);

        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int height = (Integer) animator.getAnimatedValue();
                inputContainer.getLayoutParams().height = height;
                inputContainer.requestLayout();
            }
        });
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                collapseAnimator = null;
            }
        });
        collapseAnimator.start();
    }
}
