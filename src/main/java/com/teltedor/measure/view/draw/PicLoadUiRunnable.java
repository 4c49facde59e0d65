/*
 * UI-thread half of the load: sets the title, shows the spinner and starts Glide on the chosen
 * source with a PicLoadTarget.
 */
package com.teltedor.measure.view.draw;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.teltedor.measure.model.ImgMeasureModel;

class PicLoadUiRunnable implements Runnable {
    final PicLoadTask task;
    final ImgMeasureModel model;

    PicLoadUiRunnable(PicLoadTask task, ImgMeasureModel dataModel) {
        this.task = task;
        this.model = dataModel;
    }

    @Override
    public void run() {
        task.activity.titleView.setText(task.activity.picModel.picName);
        String modifiedFile = task.activity.picModel.localUrl;
        // A non-empty localUrl wins; with localUrl empty, picUrl is loaded instead.
        String fileName = TextUtils.isEmpty(modifiedFile) ? task.activity.picModel.picUrl : modifiedFile;

        task.activity.showLoading("图片加载中");
        Glide.with(task.activity).load(fileName)
                .override(480, 800).into(new PicLoadTarget(this, task.activity.imageView));
    }
}
