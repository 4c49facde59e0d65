/*
 * List adapter that shows each room's panorama thumbnail as a full-width image of fixed height.
 * setData replaces the whole list and refreshes the view.
 */
package com.teltedor.measure.view.design;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignImagesResp;
import com.teltedor.measure.service.avatar.ImageUtils;
import com.teltedor.measure.util.AppUtils2;

import java.util.ArrayList;

/**
 * Rows of room panoramas, each shown by its thumbnail; an item is the room's ImageData.
 */
public class RoomPanoramaAdapter extends BaseAdapter {
    private Context context;
    /**
     * Never null, because setData substitutes an empty list, so getCount always works.
     */
    private ArrayList<DesignImagesResp.ImageData> list = new ArrayList<>();

    public RoomPanoramaAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<DesignImagesResp.ImageData> data) {
        // The given list is held by reference, so later changes to it appear at the next refresh.
        list = data != null ? data : new ArrayList<DesignImagesResp.ImageData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are the ImageViews created below, so this cast holds.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The height is 160 dp, converted to pixels for this screen.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils2.dpToPx(160, context)));
        }
        // Each bind loads the thumbnail again, so a recycled view shows the new row's image.
        ImageUtils.loadImage(imageView, list.get(position).thumbnail, R.drawable.iv_zhanwei, R.drawable.iv_zhanwei);
        return imageView;
    }
}
