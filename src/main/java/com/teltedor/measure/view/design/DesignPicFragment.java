/*
 * Shows one design's images: a floor plan, the first HD image, the first panorama thumbnail with a
 * play button, and a list of room panoramas, plus share and evaluation icons. onViewCreated reads
 * designNo, houseNo and orderNo from the arguments, then loadDesignImages fetches the image JSON
 * through DesignService, parses it into designPic and passes it to bindImages, while
 * loadEvaluation decides whether the evaluation icon shows. Click handlers read the shared
 * designPic to open detail fragments or PanoramaActivity, and show a toast instead when the data
 * is missing. EventBus id 28 hides the evaluation icon while the fragment is registered.
 */
package com.teltedor.measure.view.design;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.ResultMsg;
import com.teltedor.measure.model.design.DesignEvaluateResp;
import com.teltedor.measure.model.design.DesignImagesResp;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.avatar.ImageUtils;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.service.design.DesignService;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.LayoutUtil;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DesignPicFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener, EventBus.EventListener {
    /**
     * Created in onViewCreated right after the image request is queued; only the request's
     * response callback reads it.
     */
    private Gson gson;
    private ImageView flatImage;
    private View rootView5;
    private TextView backText;
    private ImageView hdImage;
    private ImageView shareIcon;
    private ImageView panoramaImage;
    /**
     * Replaced in onViewCreated by the argument value, which is null when the factory got an empty
     * or null designNo, because the factories leave such keys out.
     */
    private String designNo = "";
    private String houseNo = "";
    /**
     * Read only when building the share link.
     */
    private String orderNo;
    /**
     * Filled by the server response or by loadDemoImages and null until then, so bindImages and
     * every click branch check it before use.
     */
    private DesignImagesResp.DesignPic designPic;
    private TextView emptyHint;
    private ScrollView imageScroll;
    private ImageView playIcon;
    private LinearLayout roomPanel;
    private ListView roomList;
    private RoomPanoramaAdapter roomAdapter;
    private ImageView evaluateIcon;
    private DesignEvaluateService evaluateService;

    public static DesignPicFragment newInstance() {
        return new DesignPicFragment();
    }

    /**
     * Empty or null values are not stored in the bundle, so onViewCreated reads them back as null
     * rather than as an empty string.
     */
    public static DesignPicFragment newInstance(String designNo, String houseNo) {
        DesignPicFragment fragment = new DesignPicFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(houseNo)) {
            bundle.putString("houseNo", houseNo);
        }
        if (!TextUtils.isEmpty(designNo)) {
            bundle.putString("designNo", designNo);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the two-argument factory, plus orderNo, which the share link uses.
     */
    public static DesignPicFragment newInstanceWithOrder(String designNo, String houseNo, String orderNo) {
        DesignPicFragment fragment = new DesignPicFragment();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(houseNo)) {
            bundle.putString("houseNo", houseNo);
        }
        if (!TextUtils.isEmpty(designNo)) {
            bundle.putString("designNo", designNo);
        }
        if (!TextUtils.isEmpty(orderNo)) {
            bundle.putString("orderNo", orderNo);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded; this fragment's own layout is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        rootView5 = inflater.inflate(R.layout.fragment_design_pic, container, false);
        // Views must be bound here, before onViewCreated starts loading, because the loaders and
        // bindImages write straight to these fields.
        initViews4();
        return rootView5;
    }

    /**
     * Reached only by tapping the offline hint. It checks the network again and keeps the hint if
     * still offline; otherwise it builds a fixed DesignPic locally instead of calling the server,
     * with one ImageData object serving as plan, first HD image and first panorama, and six room
     * entries, then shows it through bindImages.
     */
    private void loadDemoImages() {
        if (!NetworkUtil.isNetworkAvailable(FWApplication.getInstance())) {
            emptyHint.setVisibility(View.VISIBLE);
            imageScroll.setVisibility(View.GONE);
            emptyHint.setOnClickListener(this);
            return;
        }
        // DesignPic and ImageData are inner classes, so each needs an enclosing DesignImagesResp
        // instance to be created.
        designPic = new DesignImagesResp().new DesignPic();

        DesignImagesResp.ImageData imageData = new DesignImagesResp().new ImageData();
        designPic.plan = imageData;
        designPic.plan.url = "http://www.touxiang.cn/uploads/20130330/30-065311_912.jpg";

        ArrayList<DesignImagesResp.ImageData> hds = new ArrayList<>();
        ArrayList<DesignImagesResp.ImageData> panoramas = new ArrayList<>();

        designPic.hds = hds;
        designPic.panoramas = panoramas;
        imageData.url = "http://ppt360.com/background/UploadFiles_6733/201012/2010122016023658.jpg";
        designPic.hds.add(imageData);
        imageData.thumbnail = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        designPic.panoramas.add(imageData);
        emptyHint.setVisibility(View.GONE);
        imageScroll.setVisibility(View.VISIBLE);

        imageData.thumbnail = "";
        ArrayList<DesignImagesResp.ImageData> roomPhotos = new ArrayList<>();
        DesignImagesResp.ImageData roomData1 = new DesignImagesResp().new ImageData();
        roomData1.thumbnail = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomData1.url = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomPhotos.add(roomData1);
        DesignImagesResp.ImageData roomData2 = new DesignImagesResp().new ImageData();
        roomData2.thumbnail = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomData2.url = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomPhotos.add(roomData2);
        DesignImagesResp.ImageData roomData3 = new DesignImagesResp().new ImageData();
        roomData3.thumbnail = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomData3.url = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomPhotos.add(roomData3);
        DesignImagesResp.ImageData roomData4 = new DesignImagesResp().new ImageData();
        roomData4.thumbnail = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomData4.url = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomPhotos.add(roomData4);
        DesignImagesResp.ImageData roomData5 = new DesignImagesResp().new ImageData();
        roomData5.thumbnail = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomData5.url = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomPhotos.add(roomData5);
        DesignImagesResp.ImageData roomData6 = new DesignImagesResp().new ImageData();
        roomData6.thumbnail = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomData6.url = "http://www.51ksw.net/uploads/allimg/101205/13552U339-0.jpg";
        roomPhotos.add(roomData6);
        designPic.room_panoramas = roomPhotos;

        bindImages();
    }

    /**
     * Offline, it shows the tappable hint, hides the scroll area and the evaluation icon, and
     * skips loadEvaluation. Online, the scroll area is shown before the request returns, and a
     * failed or rejected response puts icon_none in all three image slots and hides the play
     * button.
     */
    private void loadDesignImages() {
        if (!NetworkUtil.isNetworkAvailable(FWApplication.getInstance())) {
            emptyHint.setVisibility(View.VISIBLE);
            imageScroll.setVisibility(View.GONE);
            evaluateIcon.setVisibility(View.GONE);
            emptyHint.setOnClickListener(this);
            return;
        }
        emptyHint.setVisibility(View.GONE);
        imageScroll.setVisibility(View.VISIBLE);
        DesignService.getDesignImages(designNo, new Response.Listener<ResultMsg<DesignImagesResp>>() {
            @Override
            public void onResponse(ResultMsg<DesignImagesResp> response) {
                // Only a non-null response whose code is exactly the string "10000" and whose data
                // is non-null counts as success; anything else goes to the placeholder branch.
                if (response != null && "10000".equals(response.getcode()) && response.getdata() != null) {
                    DesignImagesResp data = response.getdata();
                    // The images field is parsed again with gson; the TypeToken gives gson the
                    // DesignPic type to build.
                    Type type = new TypeToken<DesignImagesResp.DesignPic>() {
                    }.getType();
                    designPic = gson.fromJson(data.images, type);
                    bindImages();
                } else {
                    hdImage.setImageResource(R.drawable.icon_none);
                    flatImage.setImageResource(R.drawable.icon_none);
                    panoramaImage.setImageResource(R.drawable.icon_none);
                    playIcon.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hdImage.setImageResource(R.drawable.icon_none);
                flatImage.setImageResource(R.drawable.icon_none);
                panoramaImage.setImageResource(R.drawable.icon_none);
                playIcon.setVisibility(View.INVISIBLE);
            }
        });
        // Runs as soon as the image request is queued, not after it completes, so the two results
        // can arrive in either order.
        loadEvaluation();
    }

    /**
     * Also called each time the fragment is shown again, creating a new DesignEvaluateService each
     * time. The callback hands over a plain Object that is cast by branch: onFailure expects a
     * String and onSuccess a DesignEvaluateModel, and any other type throws ClassCastException.
     */
    private void loadEvaluation() {
        evaluateService = new DesignEvaluateService();
        evaluateService.checkEvaluation(designNo, new DesignEvaluateService.DesignCallback() {
            @Override
            public void onFailure(Object obj) {
                loadIcon((String) obj);
            }

            @Override
            public void onSuccess(Object obj) {
                loadIcon((DesignEvaluateResp.DesignEvaluateModel) obj);
            }

            // On success the icon is hidden whatever the model contains.
            private void loadIcon(DesignEvaluateResp.DesignEvaluateModel obj) {
                if (evaluateIcon != null) {
                    evaluateIcon.setVisibility(View.GONE);
                }
            }

            // On failure the icon shows only when the value is exactly "1"; null or any other
            // string hides it.
            private void loadIcon(String obj) {
                if (evaluateIcon != null) {
                    if ("1".equals(obj)) {
                        evaluateIcon.setVisibility(View.VISIBLE);
                    } else {
                        evaluateIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Fills each slot on its own: a slot with a usable entry loads its URL through ImageUtils with
     * iv_zhanwei for both the loading and error images, and a slot without one shows icon_none.
     * For hds and panoramas only element 0 is shown here. Widths and heights are read at call time
     * and are 0 if the views have not been laid out yet.
     */
    private void bindImages() {
        if (designPic != null) {
            if (designPic.plan != null && designPic.plan.url != null) {
                ImageUtils.loadImage(flatImage, designPic.plan.url, R.drawable.iv_zhanwei, R.drawable.iv_zhanwei, flatImage.getWidth(), flatImage.getHeight());
            } else {
                flatImage.setImageResource(R.drawable.icon_none);
            }

            if (designPic.hds != null && designPic.hds.size() >= 1 && designPic.hds.get(0).url != null) {
                ImageUtils.loadImage(hdImage, designPic.hds.get(0).url, R.drawable.iv_zhanwei, R.drawable.iv_zhanwei, hdImage.getWidth(), hdImage.getHeight());
            } else {
                hdImage.setImageResource(R.drawable.icon_none);
            }

            // The play button is shown only when the first panorama has a non-null thumbnail,
            // although the play click opens that panorama's url.
            if (designPic.panoramas != null && designPic.panoramas.size() >= 1 && designPic.panoramas.get(0).thumbnail != null) {
                playIcon.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(panoramaImage, designPic.panoramas.get(0).thumbnail, R.drawable.iv_zhanwei, R.drawable.iv_zhanwei, panoramaImage.getWidth(), panoramaImage.getHeight());
            } else {
                panoramaImage.setImageResource(R.drawable.icon_none);
                playIcon.setVisibility(View.INVISIBLE);
            }
            // A new adapter is created on every bind, so a second bind, such as demo data after an
            // offline start, replaces the list instead of adding to it. An empty or missing list
            // hides the room panel, and no code here shows it again.
            if (designPic.room_panoramas != null && designPic.room_panoramas.size() > 0) {
                roomAdapter = new RoomPanoramaAdapter(getContext());
                roomList.setAdapter(roomAdapter);
                roomAdapter.setData(designPic.room_panoramas);
            } else {
                roomPanel.setVisibility(View.GONE);
            }
        } else {
            hdImage.setImageResource(R.drawable.icon_none);
            flatImage.setImageResource(R.drawable.icon_none);
            panoramaImage.setImageResource(R.drawable.icon_none);
            playIcon.setVisibility(View.INVISIBLE);

            roomPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Scales the title bar by the ratio from AppUtils2, binds every view field, and sends clicks
     * on share, plan, HD, play, back and evaluate to onClick. The panorama image itself gets no
     * listener; the play icon is its click target, and the hint's listener is added only when the
     * offline state is shown.
     */
    private void initViews4() {
        float ratio = AppUtils2.getScaleRatio((Context) _mActivity);
        LayoutUtil.applyScale(rootView5.findViewById(R.id.titlebar), ratio, 0);
        flatImage = (ImageView) rootView5.findViewById(R.id.iv_flat);
        hdImage = (ImageView) rootView5.findViewById(R.id.iv_hd);
        panoramaImage = (ImageView) rootView5.findViewById(R.id.iv_panorama);
        emptyHint = (TextView) rootView5.findViewById(R.id.tv_click);
        imageScroll = (ScrollView) rootView5.findViewById(R.id.sv_img);
        backText = (TextView) rootView5.findViewById(R.id.tv_back);
        shareIcon = (ImageView) rootView5.findViewById(R.id.iv_share);
        playIcon = (ImageView) rootView5.findViewById(R.id.iv_play);
        evaluateIcon = (ImageView) rootView5.findViewById(R.id.iv_evaluate);
        shareIcon.setOnClickListener(this);
        flatImage.setOnClickListener(this);
        hdImage.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        backText.setOnClickListener(this);
        evaluateIcon.setOnClickListener(this);
        roomPanel = (LinearLayout) rootView5.findViewById(R.id.ll_qjt);
        roomList = (ListView) rootView5.findViewById(R.id.lv_qjt);
        roomList.setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before loadDesignImages so that the request uses the designNo that
        // was passed in.
        Bundle arguments = getArguments();
        if (arguments != null) {
            designNo = arguments.getString("designNo");
            houseNo = arguments.getString("houseNo");
            orderNo = arguments.getString("orderNo");
        }
        loadDesignImages();
        // Volley delivers the response on the main thread after this method has returned, so gson
        // is set before the callback reads it.
        gson = new Gson();
    }

    /**
     * Each image tap opens its viewer only when designPic holds the matching data, and shows a
     * toast saying none is available otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                _mActivity.onBackPressed();
                break;
            // The hint has this listener only in the offline state, and tapping it shows the local
            // demo set instead of retrying the server.
            case R.id.tv_click:
                loadDemoImages();
                break;
            case R.id.iv_share:
                shareDesign();
                break;
            case R.id.iv_flat:
                if (designPic != null && designPic.plan != null && designPic.plan.url != null) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(designPic.plan.url);
                    // The plan viewer gets a one-element list holding the plan URL.
                    start(DesignPicDetailFragment.newInstance(urls, "平面图"));
                } else showToast("暂无平面图");
                break;
            case R.id.iv_hd:
                if (designPic != null && designPic.hds != null && designPic.hds.size() > 0) {
                    ArrayList<String> urls = new ArrayList<>();
                    // Every HD url is passed in list order, nulls included, although only element
                    // 0 is shown on this screen.
                    for (DesignImagesResp.ImageData data : designPic.hds) {
                        urls.add(data.url);
                    }
                    start(DesignPicDetailFragment.newInstance(urls, "高清图"));
                } else showToast("暂无高清图");
                break;
            case R.id.iv_play:
                if (designPic != null && designPic.panoramas != null && designPic.panoramas.size() > 0) {
                    Intent panoramaIntent = new Intent(_mActivity, PanoramaActivity.class);
                    // The first panorama's url is passed, not the thumbnail shown on the card.
                    panoramaIntent.putExtra("url", designPic.panoramas.get(0).url);
                    startActivity(panoramaIntent);
                } else showToast("暂无全景漫游图");
                break;
            case R.id.iv_evaluate:
                start(DesignEvaluateFragment.newInstance(designNo));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the link from orderNo and uses the flat image's current bitmap, scaled to 120 by 120,
     * as the thumbnail, or the launcher icon when the drawable is not a BitmapDrawable. The title
     * comes from the first stored HouseLayout whose no equals houseNo, or is an empty prefix if
     * none matches. It then opens a share board limited to WEIXIN and QQ.
     */
    private void shareDesign() {
        String shareUrl = "http://3d.design-share.example/measure/open/design/share/?no=" + orderNo + "&version=2.0";
        String title = "";
        UMImage image = flatImage.getDrawable() instanceof BitmapDrawable
                ? new UMImage(FWApplication.getInstance(), ImageUtils.scaleBitmap(((BitmapDrawable) flatImage.getDrawable()).getBitmap(), 120.0F, 120.0F))
                : new UMImage(FWApplication.getInstance(), R.mipmap.ic_launcher);

        ArrayList<HouseLayout> houses = (ArrayList<HouseLayout>) new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", houseNo);
        if (houses != null && houses.size() >= 1) {
            title = houses.get(0).getCommunity_name() + "小区";
        }

        // The copy is needed because title is reassigned above and so cannot be captured by the
        // anonymous listener, while t can.
        String t = title;
        // Set true each time the board opens; the QQ branch sets it false before sharing, and the
        // next call here sets it true again.
        Config.isloadUrl = true;
        UMShareAPI shareApi = UMShareAPI.get(FWApplication.getInstance());
        SHARE_MEDIA[] displays = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ};
        new ShareAction(getActivity()).setDisplayList(displays).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                switch (share_media) {
                    case WEIXIN:
                        // Each platform is checked for installation first, and when it is missing
                        // a toast names it and nothing is shared.
                        if (shareApi.isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
                            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                                    .withText(t + "的设计效果图")
                                    .withTitle(t + "的设计图")
                                    .withTargetUrl(shareUrl)
                                    .withMedia(image).share();
                        } else {
                            Toast.makeText(FWApplication.getInstance(), "当前手机未安装微信", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case QQ:
                        Config.isloadUrl = false;
                        if (shareApi.isInstall(getActivity(), SHARE_MEDIA.QQ)) {
                            new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
                                    .withText(t + "的设计效果图")
                                    .withTitle(t + "的设计图")
                                    .withTargetUrl(shareUrl)
                                    .withMedia(image).share();
                        } else {
                            Toast.makeText(FWApplication.getInstance(), "当前手机未安装QQ", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }).open();
    }

    /**
     * position indexes the adapter that bindImages created; a room opens PanoramaActivity only
     * when its url is non-empty, and a toast is shown otherwise.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DesignImagesResp.ImageData imageData = (DesignImagesResp.ImageData) roomAdapter.getItem(position);
        if (imageData != null && !TextUtils.isEmpty(imageData.url)) {
            Intent panoramaIntent = new Intent(_mActivity, PanoramaActivity.class);
            panoramaIntent.putExtra("url", imageData.url);
            startActivity(panoramaIntent);
        } else {
            showToast("全景图地址异常");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration runs on every resume but is removed only in onDestroyView.
        EventBus.register(28, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.unregister(28, this);
    }

    @Override
    public void onEvent(int what, EventBus.Event event) {
        // Only event id 28 is acted on, and it hides the evaluation icon.
        if (what == 28) {
            evaluateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs the evaluation check again each time the fragment becomes visible.
        if (!hidden) {
            loadEvaluation();
        }
    }

    @Override
    protected String getPageName() {
        return "DesignPicFragment";
    }
}
