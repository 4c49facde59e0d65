/*
 * Draws a step indicator for a design order from a row of labels and a row of icons. setData gets
 * the current step index and label texts from DesignOrderState. It colours reached labels green,
 * or red for the "审核未通过" label, and unreached ones grey. Icons up to twice the index get a checked
 * or fail image. When category and urgent are both "0" the shorter flow is used: one label and two
 * icons are removed once, and the shortFlowApplied flag keeps later calls from removing more.
 */
package com.teltedor.measure.widget.design;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.design.DesignModel;
import com.teltedor.measure.model.design.DesignOrderState;

/**
 * 功能描述：订单状态条
 */

public class OrderStateView extends LinearLayout implements View.OnClickListener {
    /**
     * Replaced on every setData by the labels for the chosen flow; each label child i takes its
     * text from slot i.
     */
    private String[] stateLabels =new String[5];
    private LayoutInflater inflater;
    private ViewGroup rootView;
    private LinearLayout labelContainer;
    private LinearLayout imageContainer;
    /**
     * The removed views are never restored, so without this flag each short-flow call would remove
     * further children.
     */
    private boolean shortFlowApplied;

    public OrderStateView(Context context) {
        this(context, null);
    }

    public OrderStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OrderStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initInflater();

    }

    private void initInflater() {
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * The state layout is added only when this view is inflated from XML; setData relies on
     * rootView and the containers set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_order_state, null);
        addView(rootView);
        bindViews();
    }

    private void bindViews() {
        // INVISIBLE keeps the bar's space reserved until setData shows it.
        rootView.setVisibility(INVISIBLE);

        labelContainer = (LinearLayout) rootView.findViewById(R.id.ll_state_label);
        imageContainer = (LinearLayout) rootView.findViewById(R.id.ll_state_img);

    }

    public void setData(DesignModel.DesignOrder designOrder) {
        int index=-1; int errorIndex=-1;
        // designOrder and its design_demand must be non-null.
        String orderProgress = designOrder.order_progress;
        String orderCategory=designOrder.design_demand.category;
        String orderUrgentCounpon=designOrder.design_demand.urgent;
        rootView.setVisibility(VISIBLE);
        if("0".equals(orderCategory)&&"0".equals(orderUrgentCounpon)){
            if(!shortFlowApplied){
                // Removing at index 2 twice drops the original children 2 and 3, because the
                // second removal finds old child 3 shifted into position 2.
                for (int i=0;i<2;i++){
                    imageContainer.removeViewAt(2);
                }
                labelContainer.removeViewAt(1);
                shortFlowApplied=true;
            }
            index=applyOrderState(orderProgress,true);
        }else{
            index=applyOrderState(orderProgress,false);
        }
        // An index outside 0..4 leaves labels and icons as they were, but the bar still becomes
        // visible.
        if(index<0||index>4){
            return;
        }
        //修改状态栏颜色
        for (int i = 0; i <labelContainer.getChildCount() ; i++) {
            if(i<=index){
                View childAt = labelContainer.getChildAt(i);
                // errorIndex ends as the last reached position whose label is "审核未通过", or stays -1
                // when there is none.
                if("审核未通过".equals(stateLabels[i])){
                    TextView childTV = (TextView) childAt;
                   childTV.setTextColor(Color.parseColor("#ff5c5c"));
                    childTV.setText(stateLabels[i]);
                    errorIndex=i;
                }else{
                    TextView childTV = (TextView) childAt;
                    childTV.setTextColor(Color.parseColor("#03c77b"));
                    childTV.setText(stateLabels[i]);
                }

            }else{
                TextView childTV = (TextView) labelContainer.getChildAt(i);
                childTV.setTextColor(Color.parseColor("#999999"));
                childTV.setText(stateLabels[i]);
            }
        }
        //修改图片
        for (int i = 0; i <imageContainer.getChildCount() ; i++) {
            // Label i maps to icon child 2i. For example, index 2 marks children 0 to 4. With
            // errorIndex -1 the test errorIndex*2 is -2, which matches no child. Children that are
            // not ImageViews are left untouched.
            if(i<=index*2){
                View childAt = imageContainer.getChildAt(i);
                if(childAt instanceof ImageView){
                    if(errorIndex*2!=i){
                        ImageView imageView= (ImageView) childAt;
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageResource(R.drawable.order_state_checked);
                    }else{
                        ImageView imageView= (ImageView) childAt;
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageView.setImageResource(R.drawable.icon_fail);
                    }


                }
            }else{
                View childAt = imageContainer.getChildAt(i);
                if(childAt instanceof ImageView){
                    ImageView imageView= (ImageView) childAt;
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.order_state_unchecked);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }
/**
 * Builds a DesignOrderState from the progress string, replaces stateLabels with the labels for the
 * full or short flow, and returns the matching step index.
 */
private int applyOrderState(String state,boolean isEasy){
    DesignOrderState orderState=new DesignOrderState(state);
    stateLabels=orderState.getStateLabels(isEasy);
    return orderState.getStateIndex(isEasy);
}
}
