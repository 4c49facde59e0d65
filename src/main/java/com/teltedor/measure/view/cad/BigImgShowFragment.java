/*
 * Shows one drawable in a zoomable image view on a titled page. newInstance stores the drawable id
 * in the arguments. initViews inflates the image layout into the shared stub and finds the view.
 * initData then reads the id back and applies it to that view, so it needs the view found in
 * initViews.
 */
package com.teltedor.measure.view.cad;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.ViewStub;

import com.teltedor.measure.R;
import com.teltedor.measure.view.quotation.BaseTitleFragment;
import com.teltedor.measure.widget.ZoomImageView;

public class BigImgShowFragment extends BaseTitleFragment {

    private ZoomImageView zoomImageView;

    public static BigImgShowFragment newInstance(@DrawableRes int imageId) {
        BigImgShowFragment fragment = new BigImgShowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("imgId", imageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ViewStub stub = (ViewStub) rootView.findViewById(R.id.cad_content_stub);
        stub.setLayoutResource(R.layout.layout_big_img_show);
        stub.inflate();
        zoomImageView = (ZoomImageView) rootView.findViewById(R.id.zoom_img_view);

        setTitle("图框预览");
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle bundle = getArguments();
        if (bundle != null) {
            int imgId = bundle.getInt("imgId");
            // A missing key reads back as 0, so nothing is set when no id was passed; only
            // positive ids reach the view.
            if (imgId > 0) {
                zoomImageView.setImageResource(imgId);
            }
        }
    }

    @Override
    protected String getPageName() {
        return "BigImgShowFragment";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cad;
    }

}
