/*
 * Builds the app's 300 ms animations. Panels fade in while sliding up from half their height, or
 * fade out and slide down before being hidden. Rows have their layout height animated to expand or
 * collapse, and there is a plain fade-out. The builders return an animator for the caller to
 * start, while playTogether starts its set at once.
 */
package com.teltedor.measure.codec;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 常用动画：面板的显示与隐藏，行的展开、收起与淡出
 */
public class AnimUtil {
    private static final long DURATION = 300L;

    /** 面板滑入并显示 */
    public static Animator createShowAnim(final View view) {
        // Made visible first so the fade-in can be seen; a view not yet laid out has height 0 and
        // only fades.
        view.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(view, "translationY", view.getHeight() / 2f, 0f));
        set.setDuration(DURATION);
        return set;
    }

    /** 面板滑出，结束后隐藏 */
    public static Animator createHideAnim(final View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight() / 2f));
        set.setDuration(DURATION);
        set.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden, then alpha and offset are restored so the view looks normal when other
                // code next makes it visible.
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                view.setTranslationY(0f);
            }
        });
        return set;
    }

    /** 把 view 的高度从 from 变到 to（未开始） */
    public static ValueAnimator createHeightAnimator(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    // Each frame writes the animated height into the layout params, so animating
                    // from 0 to 120 leaves the row 120 px tall; a view without layout params is
                    // skipped.
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
        return animator;
    }

    /** 新行从 0 展开到 height */
    public static ValueAnimator createExpandAnimator(View view, int height) {
        return createHeightAnimator(view, 0, height);
    }

    /** 行从当前高度收起到 0 */
    public static ValueAnimator createShrinkAnimator(View view) {
        // The start is the height at the time of the call, so call it after layout.
        return createHeightAnimator(view, view.getHeight(), 0);
    }

    public static Animator createFadeOutAnimator(View view) {
        return ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(DURATION);
    }

    /** 同时开始两个动画，返回它们的集合 */
    public static Animator playTogether(Animator first, Animator second) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(first, second);
        // Unlike the builders, this starts the set itself.
        set.start();
        return set;
    }

    public static void start(Animator animator) {
        animator.start();
    }

    /** 只关心动画结束的监听 */
    public abstract static class AnimatorEndListener extends AnimatorListenerAdapter {
        /**
         * Redeclared abstract so each subclass must supply onAnimationEnd while the other
         * callbacks stay empty.
         */
        @Override
        public abstract void onAnimationEnd(Animator animation);
    }
}
