package com.teltedor.measure.view.draw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.widget.FacadeView;
import com.teltedor.measure.widget.SideViewNew;

/**
 * 立面图: the plan with a numbered target on each room edge and free wall (FacadeView); a tap on
 * one shows its elevation in SideViewNew over a shade, and a tap on the shade closes it.
 */
public class ElevationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_elevation, container, false);
        FacadeView facadeView = (FacadeView) rootView.findViewById(R.id.facade_view);
        final SideViewNew sideView = (SideViewNew) rootView.findViewById(R.id.side_view);
        final ImageView shadeView = (ImageView) rootView.findViewById(R.id.iv_side_shade);
        facadeView.bindSideView(sideView, shadeView);
        shadeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sideView.fadeOut(sideView);
                sideView.setVisibility(View.INVISIBLE);
                shadeView.setVisibility(View.INVISIBLE);
                sideView.resetState();
            }
        });
        return rootView;
    }
}
