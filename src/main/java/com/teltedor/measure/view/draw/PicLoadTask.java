/*
 * Runs on the thread started by loadPicData: looks up the picture row by number, stores it on the
 * activity, parses its mark JSON and posts PicLoadUiRunnable to the UI thread.
 */
package com.teltedor.measure.view.draw;

import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model.HousePicModel;
import com.teltedor.measure.model.ImgMeasureModel;

import java.util.ArrayList;

class PicLoadTask implements Runnable {
    final HousePicEditActivity activity;

    PicLoadTask(HousePicEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BaseDao<HousePicModel> picDao = new BaseDao<>();
        ArrayList<HousePicModel> models = (ArrayList<HousePicModel>) picDao.queryByEq(HousePicModel.class, "no", activity.picNo);
        ImgMeasureModel dataModel;
        if (models != null && models.size() > 0) {
            activity.picModel = models.get(0);
        } else {
            // With no matching row it returns silently: picModel stays null and no title, image or
            // spinner is set.
            return;
        }

        dataModel = ImgMeasureModel.fromJson(activity.picModel.descFile);

        // When fromJson gives null, a blank model stands in, so the UI step always has one to
        // attach.
        if (dataModel == null) {
            dataModel = new ImgMeasureModel();
        }

        activity.runOnUiThread(new PicLoadUiRunnable(this, dataModel));
    }
}
