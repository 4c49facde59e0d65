/*
 * Lays a ViewPager under a bottom row of dot images. setPages installs an adapter that builds each
 * page with a fresh Holder from the creator, and the page change listener repaints the dots.
 * startTurning posts a task that advances one page, wrapping to the first. The task reposts itself
 * until stopTurning is called or there are fewer than two pages.
 */
package com.teltedor.measure.widget.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltedor.measure.widget.convenientbanner.holder.Holder;
import com.teltedor.measure.widget.convenientbanner.holder.HolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner carousel: a pager of pages made by a HolderCreator, with dot indicators, that turns to
 * the next page on a timer.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager pager;
    private final LinearLayout indicatorLayout;
    private final ArrayList<ImageView> dots = new ArrayList<>();
    /**
     * The ids are kept so setPages can rebuild the dots with the same images when setPageIndicator
     * was called before any pages existed.
     */
    private int[] indicatorIds;
    private List<T> datas = new ArrayList<>();
    private HolderCreator creator;
    private long turningTime;
    private boolean turning;

    /**
     * With 3 pages, page 2 moves to (2+1) % 3 = 0. A run with one page or none ends without
     * reposting, so startTurning must be called again after pages are added.
     */
    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && datas.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % datas.size());
                postDelayed(turnTask, turningTime);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicatorLayout, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public ConvenientBanner setPages(HolderCreator creator, List<T> datas) {
        this.creator = creator;
        this.datas = datas;
        pager.setAdapter(new BannerAdapter());
        // Rebuilds one dot per new page, or leaves the row empty when no indicator ids were given.
        setPageIndicator(indicatorIds);
        return this;
    }

    /**
     * ids[0] is the dot of the other pages, ids[1] the dot of the current one.
     */
    public ConvenientBanner setPageIndicator(int[] ids) {
        indicatorIds = ids;
        indicatorLayout.removeAllViews();
        dots.clear();
        if (ids == null) {
            return this;
        }
        // Dots are made from the current data, so calling this before setPages makes none, and
        // setPages then makes them.
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 5, 5, 5);
            dots.add(dot);
            indicatorLayout.addView(dot);
        }
        showIndicator(pager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorLayout.getLayoutParams();
        // A subject of 0 removes a rule, so exactly one of the three alignments stays set.
        lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        indicatorLayout.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner startTurning(long turningTime) {
        // Removing any pending task first keeps a single turning chain, so repeated calls do not
        // speed up the paging.
        stopTurning();
        this.turningTime = turningTime;
        turning = true;
        postDelayed(turnTask, turningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    private void showIndicator(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // Index 1 of the ids is used for the current page and index 0 for the rest. Dots exist
            // only when ids were non-null, so the array is never read as null.
            dots.get(i).setImageResource(indicatorIds[i == position ? 1 : 0]);
        }
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each instantiation asks the creator for a new holder, so holders are not reused
            // between pages.
            Holder<T> holder = (Holder<T>) creator.createHolder();
            View view = holder.createView(getContext());
            holder.updateUI(getContext(), position, datas.get(position));
            container.addView(view);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem removes it directly.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
