/*
 * Expandable list adapter that shows service groups as headers and their services as rows with
 * edit and delete controls. The last entry of each group's child list is drawn as an add row, not
 * as a service. Edit and add open AddCustomQuotationFragment for a result. Delete asks for
 * confirmation, collapses the row with a height animation and then asks the QuotationCallback to
 * remove the item. updateData swaps in new lists and redraws.
 */
package com.teltedor.measure.view.quotation.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.animation.ValueAnimator;
import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.codec.AnimUtil;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.view.quotation.AddCustomQuotationFragment;
import com.teltedor.measure.view.quotation.QuotationCallback;
import com.teltedor.measure.widget.MessageDialogFragment;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;

public class GroupedServiceAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<String> groupNames;
    /**
     * Parallel to groupNames: list i holds the children of group i, so there must be at least as
     * many lists as group names.
     */
    private ArrayList<ArrayList<ServiceModel>> childItems;

    private QuotationCallback listener;

    public GroupedServiceAdapter(Context context,
                                 ArrayList<String> groups,
                                 ArrayList<ArrayList<ServiceModel>> items,
                                 QuotationCallback l) {
        this.context = context;
        this.listener = l;
        this.groupNames = groups;
        this.childItems = items;
    }

    @Override
    public int getGroupCount() {
        return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Counts every entry, including the last one, because that entry becomes the add row.
        return childItems == null ? 0 : childItems.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return groupNames == null ? null : groupNames.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return childItems == null ? null : childItems.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they shift when a row is deleted; returning false keeps the list
        // from treating them as stable.
        return false;
    }

    @Override
    public int getChildTypeCount() {
        // layout type 0: normal service
        //             1: 'add' button in the end
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Only the last position of each group gets type 1. Example: a group list of size 3 gives
        // types 0, 0, 1 for positions 0, 1, 2.
        return childPosition < childItems.get(groupPosition).size() - 1 ? 0 : 1;
    }

    @Override
    public View getGroupView(int group, boolean isExpand, View v, ViewGroup arg3) {
        GroupViewHolder holder;
        if (v == null) {
            holder = new GroupViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.quo_add_item_head_layout, null);
            holder.nameView = (TextView) v.findViewById(R.id.add_item_head_name);
            holder.arrowIcon = (ImageView) v.findViewById(R.id.open_close_img);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }

        String title = (String)getGroup(group);
        holder.nameView.setText(title);

        if (isExpand) {
            holder.arrowIcon.setImageResource(R.drawable.up_arrow);
        } else {
            holder.arrowIcon.setImageResource(R.drawable.down_arrow);
        }

        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLast, View view, ViewGroup arg4) {

        final ServiceModel service = (ServiceModel) getChild(groupPosition, childPosition);
        int layoutType = getChildType(groupPosition, childPosition);

        ChildViewHolder holder = null;

        if (layoutType == 0) {
            if (view == null) {
                holder = new ChildViewHolder();
                view = LayoutInflater.from(this.context).inflate(R.layout.quo_add_subitem_content_layout, null);
                holder.nameView = (TextView) view.findViewById(R.id.sub_item_name_view);
                holder.priceView = (TextView) view.findViewById(R.id.sub_item_price_unit_view);
                holder.editView = view.findViewById(R.id.sub_item_edit_view);
                holder.deleteView = view.findViewById(R.id.sub_item_delete_view);
                view.setTag(holder);
            } else {
                holder = (ChildViewHolder) view.getTag();
            }
        } else {
            // The add row is inflated fresh each time instead of reusing the convert view, and it
            // gets no holder, so only the else branch below touches it.
            view = (View) LayoutInflater.from(this.context).inflate(R.layout.add_quotation_item_view, arg4, false);
        }

        // Branches on isLast rather than layoutType; the two agree because the last child is the
        // type 1 row, which keeps holder non-null in this branch.
        if (!isLast) {
            ServiceModel service1 = this.childItems.get(groupPosition).get(childPosition);
            String name = service1.name;
            if (name != null) {
                // Turns full-width parentheses into ASCII ones and removes spaces, including the
                // wide space character. Example: "Tile（A） B" becomes "Tile(A)B".
                name = name.replace("（","(")
                           .replace("）",")")
                           .replace("　", "")
                           .replace(" ", "")
                           .replace("　","");
                holder.nameView.setText(name);
            }

            String priceAndUnit = IdGenerator.formatTwoDecimals(service1.price)+ "元/" + service1.unit;
            holder.priceView.setText(priceAndUnit);

            // The row view is captured so the delete animation can shrink this row; listeners are
            // set again on every bind so the captured positions match the row now shown.
            final View anchor = view;
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("bjsz_bjxsc");
                    confirmDelete(anchor, groupPosition, childPosition);
                }
            });

            holder.editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("bjsz_bjxxg");

                    // The context must be a SupportActivity; request code 1000 is used for an edit
                    // and 1001 for an add, so the two kinds of result can be told apart.
                    AddCustomQuotationFragment fragment =
                            AddCustomQuotationFragment.newEditInstance(groupNames.get(groupPosition),
                                    groupPosition, childPosition, service);

                    ((SupportActivity) context).startForResult(fragment, 1000);
                }
            });
        } else {
            view.findViewById(R.id.ll_add_quote_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 事件统计
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("bjsz_tjbjx");

                    AddCustomQuotationFragment fragment =
                            AddCustomQuotationFragment.newInstance(groupNames.get(groupPosition), groupPosition, 1);
                    ((SupportActivity) context).startForResult(fragment, 1001);
                }
            });
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Children are not selectable, so taps only reach the edit, delete and add views inside
        // each row.
        return false;
    }

    private void confirmDelete(final View anchor, final int groupPosition, final int childPosition) {
        MessageDialogFragment confirmFragment = MessageDialogFragment.newInstance("确定要删除吗?");
        // The listener is set right after show; both calls run on the main thread before any tap
        // can be handled, so it is in place when the user answers.
        confirmFragment.show(((SupportActivity) context).getFragmentManager(), "ConfirmFragment");

        confirmFragment.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {

                // Saved because the animation drives the height to zero, and this row view is
                // reused for other rows, so the original value must be put back.
                final int originalHeight = anchor.getLayoutParams().height;
                ValueAnimator animator = AnimUtil.createHeightAnimator(anchor, anchor.getHeight(), 0);
                animator.addListener(new AnimUtil.AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animator) {
                        // The item is removed only after the animation ends: the owner is asked to
                        // delete it, then the height is restored and the list is redrawn from the
                        // lists the adapter holds.
                        listener.deleteItem(groupPosition, childPosition);
                        anchor.getLayoutParams().height = originalHeight;
                        anchor.requestLayout();
                        GroupedServiceAdapter.this.notifyDataSetChanged();
                    }
                });

                animator.start();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Replaces both lists together so they stay paired, then redraws.
     */
    public void updateData(ArrayList<String> groups, ArrayList<ArrayList<ServiceModel>> items) {
        this.groupNames = groups;
        this.childItems = items;
        notifyDataSetChanged();
    }

    private class GroupViewHolder {
        TextView nameView;
        ImageView arrowIcon;
    }

    private class ChildViewHolder {
        TextView nameView;
        TextView priceView;

        View deleteView;
        View editView;
    }
}
