/*
 * Feeds an ExpandableListView with one header per service category and, under it, that category's
 * services. Group titles come from groupNames and children from the parallel childServices list,
 * and updateData replaces both together. The last position of each child list is drawn as an
 * add-item row, which opens AddItemFragment with the category's current service names. Tapping a
 * service row's delete view asks for confirmation, collapses the row with a height animation, then
 * passes the removal to QuotationCallback.deleteItem and refreshes. The city id is read from
 * preferences when the adapter is built.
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
import com.teltedor.measure.codec.AnimUtil;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.PreferenceStore;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.view.quotation.AddItemFragment;
import com.teltedor.measure.view.quotation.QuotationCallback;
import com.teltedor.measure.widget.MessageDialogFragment;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 快速报价分类报价适配器
 */
public class ServiceExpandableAdapter extends BaseExpandableListAdapter {

    private QuotationCallback callback;
    private Context context;
    private String cityId = "1211";
    private UpdateListener listener;
    private ArrayList<String> groupNames;
    /**
     * Indexed in step with groupNames: childServices.get(g) holds the children shown under
     * groupNames.get(g).
     */
    private ArrayList<ArrayList<ServiceModel>> childServices;

    public ServiceExpandableAdapter(Context context, ArrayList<String> groupNames, ArrayList<ArrayList<ServiceModel>> childServices, QuotationCallback callback) {
        this.context = context;
        this.callback = callback;
        this.groupNames = groupNames;
        this.childServices = childServices;

        // The preference key is the stored user id with "quo_city_id" appended. If no user id is
        // stored, the prefix is the text "null". A missing entry falls back to the same default as
        // the field initializer.
        String userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", null);
        cityId = PreferenceStore.getInstance().getString(userId + "quo_city_id", "1211");
    }

    @Override
    public int getGroupCount() {
        return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only a null outer list is guarded. A null inner list for a group would throw here.
        return childServices == null ? 0 : childServices.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames == null ? null : groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childServices == null ? null : childServices.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The last position of each group is type 1, the add-item row, and every other position is
        // type 0, a service row. For a group with three entries, positions 0 and 1 give 0 and
        // position 2 gives 1. The list view uses this value to hand back a convertView of the
        // matching layout.
        return childPosition < childServices.get(groupPosition).size() - 1 ? 0 : 1;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // The holder is created only when a view is first inflated and is then reused through the
        // view's tag. This avoids repeated findViewById calls on recycled headers.
        if (null == convertView) {
            //所有动态行为都关联到此Holder中进行
            holder = new GroupViewHolder();
            //设置布局
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.quo_add_item_head_layout, null);

            //关联holder中的控件
            holder.titleView = (TextView) convertView.findViewById(R.id.add_item_head_name);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.open_close_img);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        String title = (String) getGroup(groupPosition);
        holder.titleView.setText(title);

        // 展开/收起箭头
        if (isExpanded) {
            holder.arrowView.setImageResource(R.drawable.up_arrow);
        } else {
            holder.arrowView.setImageResource(R.drawable.down_arrow);
        }

        return convertView;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        //子商品
        final View rowView;
        ChildViewHolder holder = null;
        // The type chooses the layout. Only type 0 builds or reuses a ChildViewHolder, so holder
        // stays null on the add-row path.
        int type = getChildType(groupPosition, childPosition);

        if (type == 0) {
            if (null == convertView) {
                holder = new ChildViewHolder();
                //设置布局
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.quo_add_subitem_content_layout, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.sub_item_name_view);
                holder.editView = convertView.findViewById(R.id.sub_item_edit_view);
                holder.deleteView = convertView.findViewById(R.id.sub_item_delete_view);
                //布局中关联
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
        } else {
            // The add-item row inflates a fresh view with no holder. The isLastChild branch below
            // touches only views that it looks up itself.
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.add_quotation_item_view_for_space, parent, false);
        }

        // For the last position the list view passes isLastChild as true, matching type 1. The
        // holder is therefore only dereferenced on rows that have one.
        if (!isLastChild) {
            String name = this.childServices.get(groupPosition).get(childPosition).name;
            if (null != name) {
                // Normalizes the display name. Full-width parentheses become ASCII parentheses,
                // and both ideographic and ASCII spaces are removed. For example, "瓷砖（ 地面）"
                // becomes "瓷砖(地面)". The stored model is not changed.
                name = name.replace("（", "(")
                        .replace("）", ")")
                        .replace("　", "")
                        .replace(" ", "")
                        .replace("　", "");
                holder.nameView.setText(name);
            }
            // The edit control is hidden on every bind, so recycled rows never show it.
            holder.editView.setVisibility(View.INVISIBLE);

            rowView = convertView;
            // The listener is reassigned on every bind so that the captured group and child
            // positions match the row's current content. rowView is final so confirmDelete can
            // animate this exact view.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("bjsz_kjbjx_sc");
                    confirmDelete(rowView, groupPosition, childPosition);
                }
            });
        } else {
            convertView.findViewById(R.id.ll_add_quote_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.getInstance(FWApplication.getInstance()).trackEvent("bjsz_kjbj_tj");
                    // Passes the group's title and the names of all its entries so the add screen
                    // knows what the category already holds. The result comes back to the hosting
                    // SupportActivity under request code 1002, so context must be that activity.
                    AddItemFragment fragment = AddItemFragment.newInstanceWithList(null, groupNames.get(groupPosition), getServiceNames(groupPosition), false);
                    ((SupportActivity) context).startForResult(fragment, 1002);
                }
            });
        }

        return convertView;
    }

    /**
     * Collects the name of every model in the group, in list order, including the entry at the
     * add-row position. A null group list gives an empty result.
     */
    public ArrayList<String> getServiceNames(int groupPosition) {
        List<ServiceModel> serviceModels = this.childServices.get(groupPosition);
        ArrayList<String> names = new ArrayList<>();

        if (serviceModels != null) {
            for (ServiceModel serviceModel : serviceModels) {
                names.add(serviceModel.name);
            }
        }

        return names;
    }

    /**
     * 确认后以收起动画删除该行
     */
    private void confirmDelete(final View view, final int groupPosition, final int childPosition) {
        // The dialog is shown on the host activity's fragment manager. Nothing changes until the
        // user confirms.
        MessageDialogFragment dialog = MessageDialogFragment.newInstance("确定要删除吗?");
        dialog.show(((SupportActivity) context).getFragmentManager(), "ConfirmFragment");
        dialog.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                // Saved before the animation shrinks the view, so the recycled row can be given
                // back its layout height afterwards.
                final int originalHeight = view.getLayoutParams().height;
                // Animates from the measured on-screen height down to 0.
                ValueAnimator animator = AnimUtil.createHeightAnimator(view, view.getHeight(), 0);
                animator.addListener(new AnimUtil.AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        // Deletion happens only after the collapse ends, so the row stays bound to
                        // its item while it animates. The callback receives the positions captured
                        // at bind time.
                        callback.deleteItem(groupPosition, childPosition);
                        // The row view is recycled, so its original height is restored.
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.height = originalHeight;
                        view.setLayoutParams(params);
                        // Rebinds every row after the model change so that positions and captured
                        // listeners line up again.
                        notifyDataSetChanged();
                    }
                });
                animator.start();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * holder
     */
    class GroupViewHolder {
        TextView titleView;
        ImageView arrowView;
    }

    class ChildViewHolder {
        TextView nameView;
        TextView extraView;
        View editView;
        View deleteView;
    }

    /**
     * Helper interface
     */
    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * Replaces both lists at once. They must stay parallel, since getChildrenCount and getChild
     * index childServices by group position.
     */
    public void updateData(ArrayList<String> groupNames, ArrayList<ArrayList<ServiceModel>> childServices) {
        this.groupNames = groupNames;
        this.childServices = childServices;
        notifyDataSetChanged();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }
}
