/*
 * Shows a swipeable gallery of image URLs with a one-based position counter, an optional caption,
 * a back button and a button that saves the current picture. onCreateView inflates the layout and
 * finds the views. onViewCreated then reads urls, type and start index from the arguments and
 * builds the pager, so the view lookup has to come first. The adapter creates one Volley
 * RequestQueue and ImageLoader for the fragment; all pages share them and onDestroy stops the
 * queue. The adapter also keeps a NetworkImageView per URL in imageViewCache. Page changes update
 * both the counter and currentIndex, which the download uses to pick its URL.
 */
package com.teltedor.measure.view.design;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.service.avatar.ImageUtils;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DesignPicDetailFragment extends BaseTitleFragment implements View.OnClickListener {

    private View rootView4;


    /**
     * Read from the arguments in onViewCreated; stays null when the fragment was made by the
     * no-argument factory.
     */
    private ArrayList<String> urls;
    /**
     * Caption for nameView, applied only when non-empty.
     */
    private String picType;

    private ViewPager viewPager;
    private TextView countView;
    private TextView nameView;
    private ImageView backButton2;
    private ImageView downloadButton;


    private PicPagerAdapter pagerAdapter;
    /**
     * imageLoader and requestQueue are created together by the adapter constructor and released
     * together in onDestroy.
     */
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    /**
     * Maps each URL to the page view made for it, so a page that scrolls back into range can reuse
     * its detached view.
     */
    private Map<String, NetworkImageView> imageViewCache;

    /**
     * Page to open on; bundle.getInt falls back to 0 when the factory stored no index.
     */
    private int startIndex;

    /**
     * Position used by downloadCurrentImage; only onPageSelected changes it.
     */
    private int currentIndex = 0;

    /**
     * Sets no arguments, so urls stays null and the pager shows no pages.
     */
    public static DesignPicDetailFragment newInstance() {
        return new DesignPicDetailFragment();
    }

    /**
     * Stores no index, so the pager opens on the first image.
     */
    public static DesignPicDetailFragment newInstance(ArrayList<String> urls, String type) {
        DesignPicDetailFragment f = new DesignPicDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("urls", urls);
        bundle.putString("type", type);
        f.setArguments(bundle);
        return f;
    }

    public static DesignPicDetailFragment newInstance(ArrayList<String> urls, String type, int startIndex) {
        DesignPicDetailFragment f = new DesignPicDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("urls", urls);
        bundle.putString("type", type);
        bundle.putInt("index", startIndex);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Without a type the caption keeps whatever text the layout gives it.
     */
    public static DesignPicDetailFragment newInstance(ArrayList<String> urls) {
        DesignPicDetailFragment f = new DesignPicDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("urls", urls);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here rather than in onCreateView, so setupPager below sees both the
        // arguments and the views that initViews3 found.
        Bundle bundle = getArguments();
        if (bundle != null) {
            urls = (ArrayList<String>) bundle.getSerializable("urls");
            picType = bundle.getString("type");
            startIndex = bundle.getInt("index", 0);
        }

        setupPager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView4 = inflater.inflate(R.layout.fragment_pic_detail, container, false);
        initViews3();
        return rootView4;
    }

    /**
     * Runs from onViewCreated, after initViews3 has found the views in onCreateView. Without urls
     * (the no-argument factory) the pager is empty and the counter reads 0.
     */
    private void setupPager() {
        pagerAdapter = new PicPagerAdapter(urls);
        viewPager.setAdapter(pagerAdapter);

        if (!TextUtils.isEmpty(picType)) {
            nameView.setText(picType);
        }
        // The counter is one-based: startIndex 2 with five URLs reads 3/5.
        countView.setText("" + (startIndex + 1) + '/' + (urls != null ? urls.size() : 0));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {}
            @Override
            public void onPageScrollStateChanged(int i) {}
            @Override
            public void onPageSelected(int i) {
                countView.setText("" + (i + 1) + '/' + urls.size());
                currentIndex = i;
            }
        });

        // The listener is added first, so a jump to a non-zero startIndex goes through
        // onPageSelected and currentIndex follows it. For startIndex 0 the two already agree.
        viewPager.setCurrentItem(startIndex);
    }

    private void initViews3() {
        viewPager = (ViewPager) rootView4.findViewById(R.id.viewpager);
        backButton2 = (ImageView) rootView4.findViewById(R.id.iv_back);
        countView = (TextView) rootView4.findViewById(R.id.tv_count);
        nameView = (TextView) rootView4.findViewById(R.id.tv_name);
        downloadButton = (ImageView) rootView4.findViewById(R.id.download_img);

        backButton2.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // Keeps one page on each side of the current one. Pages further away go through
        // destroyItem and lose their parent, which lets instantiateItem reuse them later.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            _mActivity.onBackPressed();
        } else if (id == R.id.download_img) {
            downloadCurrentImage();
        }
    }

    /**
     * Saves the image at currentIndex. The button is disabled from the request until the listener
     * reports success or error, so taps in between do nothing.
     */
    public void downloadCurrentImage() {
        if (urls == null) {
            return;
        }
        // Offline, only a toast is shown and the button stays enabled.
        if (!NetworkUtil.isNetworkAvailable(getContext().getApplicationContext())) {
            showToast("网络未连接");
            return;
        }

        downloadButton.setEnabled(false);
        showToast("下载中...");
        ImageUtils.downloadAndSaveToGallery(urls.get(currentIndex), null, FWApplication.getInstance(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                showToast("下载成功");
                downloadButton.setEnabled(true);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("下载失败，请稍后重试！");
                downloadButton.setEnabled(true);
            }
        });

    }

    @Override
    protected String getPageName() {
        return "DesignPicDetail";
    }

    /**
     * Stopping the queue halts its dispatchers for this fragment. Clearing the loader as well
     * means a later adapter would build a fresh queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
            imageLoader = null;
        }
    }

    class PicPagerAdapter extends PagerAdapter {

        private ArrayList<NetworkImageView> imageViews = null;

        public PicPagerAdapter () {}

        /**
         * Builds the shared loader only when none exists yet, so every adapter made for this
         * fragment uses one queue.
         */
        public PicPagerAdapter (ArrayList<String> urls) {
            if (imageViews == null) {
                imageViews = new ArrayList<>();

                if (urls != null && urls.size() > 0) {
                    for (int i = 0; i < urls.size(); i++) {
                        imageViews.add(new NetworkImageView(getContext()));
                    }
                }
            }

            // One ImageLoader with a MemoryImageCache is created per fragment and shared by all pages.
            if (imageLoader == null) {
                // The queue is built on the application instance, not on the fragment's context.
                RequestQueue queue = Volley.newRequestQueue(FWApplication.getInstance());
                requestQueue = queue;
                imageLoader = new ImageLoader(queue, new ImageUtils.MemoryImageCache());
            }
        }

        @Override
        public int getCount() {
            // The count follows the fragment's urls field, which is the same list that setupPager
            // passes to the constructor.
            return urls != null ? urls.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        /**
         * Each URL gets one NetworkImageView, created on first use with the placeholder for both
         * loading and error, then kept in imageViewCache. The URL is set again every time the view
         * is added to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String url = urls.get(position);

            NetworkImageView networkImageView;
            if (imageViewCache == null) {
                imageViewCache = new HashMap<>();
            }
            // A cached view is reused only when it is detached. With the URL list [a, a], position
            // 1 finds the view for position 0 still attached, so it gets a new view, and that new
            // view replaces the cache entry for a.
            if (imageViewCache.containsKey(url) && imageViewCache.get(url).getParent() == null) {
                networkImageView = imageViewCache.get(url);
            } else {
                networkImageView = new NetworkImageView(getContext());
                networkImageView.setDefaultImageResId(R.drawable.iv_zhanwei);
                networkImageView.setErrorImageResId(R.drawable.iv_zhanwei);
                imageViewCache.put(url, networkImageView);
            }
            container.addView(networkImageView);
            // The URL is set after the view has been added to the container, and loading goes
            // through the shared imageLoader.
            networkImageView.setImageUrl(url, imageLoader);

            return networkImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // The page's own view is removed, and any exception from the removal is ignored.
                container.removeView((View) object);
            } catch (Exception e) {}
        }

    }
}
