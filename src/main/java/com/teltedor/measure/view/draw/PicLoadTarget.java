/*
 * Glide target for the first load attempt, which shows the picture and then attaches the measure
 * model built by PicLoadTask. If that load fails and the record has a remote URL, it hands over to
 * HousePicEditActivity.loadImage for one more try; otherwise it just hides the spinner.
 */
package com.teltedor.measure.view.draw;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

class PicLoadTarget extends GlideDrawableImageViewTarget {
    final PicLoadUiRunnable runnable;

    PicLoadTarget(PicLoadUiRunnable runnable, ImageView imageView) {
        super(imageView);
        this.runnable = runnable;
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
        runnable.task.activity.hideLoading();
        runnable.task.activity.imageView.setImgMeasureModel(runnable.model);
    }


    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        // fall back to the remote picture
        if (!TextUtils.isEmpty(runnable.task.activity.picModel.picUrl)) {
            runnable.task.activity.loadImage(runnable.model, runnable.task.activity.picModel.picUrl);
        } else {
            runnable.task.activity.hideLoading();
        }
    }
}
