/*
 * Shows a read-only summary of one design demand: its style name, family members, habits, special
 * demand, reference-image thumbnails and room spaces. Each constructor inflates one layout and
 * adds it as this view's child. setDesignDemand stores the demand and calls fillData, which looks
 * the child views up again and fills them. Thumbnails open a detail fragment over the host
 * activity, and releaseBitmaps clears their images.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.service.avatar.ImageUtils;
import com.teltedor.measure.service.design.DesignEvaluateService;
import com.teltedor.measure.view.design.DesignPicDetailFragment;
import com.teltedor.measure.view.quotation.BaseActivity;

import java.util.ArrayList;

/**
 * 功能描述：订单详情view
 */
public class OrderDetailBottomView extends LinearLayout {
    /**
     * Holds the family rows; fillData keeps its first child and rebuilds the rest.
     */
    private LinearLayout familyContent;
    /**
     * Holds either one thumbnail per http reference image or a single placeholder text.
     */
    private LinearLayout picsContent;
    private TextView styleView;
    private RoomsShowView roomShowView;
    private LayoutInflater inflater;
    private DesignModel.DesignDemand designDemand;
    private LinearLayout rootView;

    /**
     * Inflates with a null parent, so the layout's own root params are dropped and addView gives
     * it default ones.
     */
    public OrderDetailBottomView(Context context) {
        super(context);
        inflater=LayoutInflater.from(context);
        rootView= (LinearLayout) inflater.inflate(R.layout.layout_order_detail_view, null);
        addView(rootView);
    }

    /**
     * rootView is inflated in the constructors, and fillData reads it.
     */
    public OrderDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater=LayoutInflater.from(context);
        rootView= (LinearLayout) inflater.inflate(R.layout.layout_order_detail_view, null);
        addView(rootView);



    }

    /**
     * With a null demand this only looks up the child views and changes nothing shown. Sections
     * whose data is null or empty keep whatever text or rows they already had, so calling again
     * with sparser data can leave older values visible.
     */
    private void fillData() {
        picsContent = (LinearLayout) rootView.findViewById(R.id.ll_pics_content);
        styleView = (TextView) rootView.findViewById(R.id.design_style);
        roomShowView = (RoomsShowView) rootView.findViewById(R.id.roomshowview);
        familyContent = (LinearLayout) rootView.findViewById(R.id.ll_family_content);
        if(designDemand!=null){
        // Only the first style whose style_no equals the demand's sets the label; with no match
        // the label is left as it was.
        DesignEvaluateService designEvaluateService = new DesignEvaluateService();
        ArrayList<DesignModel.DesignStyle> styles = designEvaluateService.getStyles();
        if (styles != null) {
            for (DesignModel.DesignStyle style : styles) {
                if (style.style_no != null && designDemand.style_no != null) {
                    if (style.style_no.equals(designDemand.style_no)) {
                        styleView.setText(style.name);
                        break;
                    }
                }
            }
        }

        if (designDemand.family_members != null && designDemand.family_members.size() > 0) {
            // Walks backwards so each removal leaves the lower indices unchanged; with 4 children
            // it removes 3, 2, 1 and keeps child 0.
            for (int i = familyContent.getChildCount() - 1; i >= 1; i--) {
                familyContent.removeViewAt(i);
            }

            for (DesignModel.FamilyMember member : designDemand.family_members) {
                addFamilyMember(member);
            }
        }

        if (!TextUtils.isEmpty(designDemand.special_habit)) {
            ((TextView) rootView.findViewById(R.id.tv_habbit)).setText(designDemand.special_habit);
        }

        if (!TextUtils.isEmpty(designDemand.special_demand)) {
            ((TextView) rootView.findViewById(R.id.tv_design_special)).setText(designDemand.special_demand);
        }
        if (designDemand.reference_image_urls != null) {
            picsContent.removeAllViews();
            // The loop index i is the position in the full url list, not the thumbnail's position
            // in picsContent.
            for (int i = 0; i < designDemand.reference_image_urls.size(); i++) {
                if (!TextUtils.isEmpty(designDemand.reference_image_urls.get(i).url)&&designDemand.reference_image_urls.get(i).url.contains("http")) {
                    addPicView(designDemand.reference_image_urls.get(i).url, i);
                }
            }

            // Covers a non-null list in which no url is non-empty and contains "http", for example
            // an empty list.
            if (picsContent.getChildCount() == 0) {
                addEmptyText();
            }
        } else {
            picsContent.removeAllViews();
            addEmptyText();
        }

        roomShowView.setDatas(designDemand.design_spaces);}


    }

    /**
     * Appends a grey 14sp "无" text that spans the container's width.
     */
    private void addEmptyText() {
        picsContent.getLayoutParams();
        TextView textView = new TextView(getContext());
        textView.setText("无");
        textView.setTextColor(Color.parseColor("#666666"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params1);
        picsContent.addView(textView);
    }

    private void addPicView(String pics, final int position) {
        if (pics != null) {

            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.layout_pic_add_item, null);
            picsContent.addView(viewGroup);
            ImageView imgShow = (ImageView) viewGroup.findViewById(R.id.img_show);
            ImageView imgDelete = (ImageView) viewGroup.findViewById(R.id.img_delete_pic);
            // The delete icon stays hidden because this view only displays the images.
            imgDelete.setVisibility(GONE);
            // The 66dp target is converted to pixels and used for both width and height.
            int size = AppUtils2.dpToPx(66, getContext());
            ImageUtils.loadImageSized(imgShow, pics, R.drawable.ic_addpic, R.drawable.ic_addpic, size, size);

            viewGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The clicked thumbnail's position matches its position in getPicUrls, because
                    // both keep exactly the urls that are non-empty and contain "http", in list
                    // order. The cast requires the context to be a BaseActivity.
                    DesignPicDetailFragment fragment = DesignPicDetailFragment.newInstance(getPicUrls(), "参考图片", picsContent.indexOfChild(v));
                    ((BaseActivity) getContext()).showFragment(fragment);

                }
            });

        }
    }

    /**
     * Drops each thumbnail's image reference without recycling the bitmap, then asks the VM to
     * collect. The "无" text has no img_show child, so it is skipped. Any drawable that is shown
     * must be a BitmapDrawable, or the cast throws.
     */
    public void releaseBitmaps(){
        if(picsContent!=null&&picsContent.getChildCount()>0){
            Logger.e("view","free bitmap");
            for (int i=0;i<picsContent.getChildCount();i++){
                View root = picsContent.getChildAt(i);
                ImageView imgShow = (ImageView) root.findViewById(R.id.img_show);
                if(imgShow!=null){
                    Drawable drawable = imgShow.getDrawable();
                    if(drawable!=null){
                        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        if(bitmap!=null&&!bitmap.isRecycled()){
                            imgShow.setImageBitmap(null);
                        }
                    }

                }
            }
            System.gc();
        }
    }

    /**
     * Needs designDemand and its reference_image_urls to be non-null. It is reached only from
     * thumbnail clicks, which exist only when that list was non-null.
     */
    private ArrayList<String> getPicUrls() {
        ArrayList<String> picurls = new ArrayList<>();
        for (int i = 0; i < designDemand.reference_image_urls.size(); i++) {
            String url = designDemand.reference_image_urls.get(i).url;
            if (url != null&&url.contains("http")) {
                picurls.add(designDemand.reference_image_urls.get(i).url);
            }
        }
        return picurls;
    }

    /**
     * Each row gets a 10dp bottom margin and is appended after the existing rows; an age of 30
     * shows as "30岁".
     */
    private void addFamilyMember(DesignModel.FamilyMember member) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.layout_family_item, null);
        root.findViewById(R.id.img_delete).setVisibility(GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = AppUtils2.dpToPx(10, getContext());

        TextView familyName = (TextView) root.findViewById(R.id.tv_family_name);
        TextView familyAge = (TextView) root.findViewById(R.id.tv_family_age);
        familyAge.setText(member.age + "岁");
        familyName.setText(member.title);
        familyAge.setTextColor(Color.parseColor("#666666"));
        familyName.setTextColor(Color.parseColor("#666666"));
        root.setLayoutParams(params);
        familyContent.addView(root);

    }

    /**
     * May be called again with new data; the thumbnails are rebuilt on each call, and the family
     * rows only when the new list is non-empty.
     */
    public void setDesignDemand(DesignModel.DesignDemand designDemand) {
        this.designDemand = designDemand;
        fillData();
    }
}
