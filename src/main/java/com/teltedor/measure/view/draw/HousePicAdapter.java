/*
 * RecyclerView adapter for HousePicModel photos, each loaded with Glide from its local path and
 * falling back to the remote URL if that fails. In MODE_NORMAL a tap opens HousePicEditActivity
 * for a result. In MODE_SELECT a tap toggles the item's no in a comma-terminated selectedIds
 * buffer, which hasSelection, getSelectedIds and removeSelected then read. setData replaces the
 * list, addItem appends to it and updateItem patches one entry from the database. Every change
 * calls notifyDataSetChanged, so all visible items are rebound.
 */
package com.teltedor.measure.view.draw;

import com.teltedor.measure.util.AppUtils2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.teltedor.measure.R;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model.HousePicModel;
import com.teltedor.measure.util.KeyboardUtils;
import com.teltedor.measure.util.Logger;
import com.teltedor.measure.util.NetworkUtil;
import com.teltedor.measure.codec.IdGenerator;

import java.util.ArrayList;
import java.util.List;

class HousePicAdapter extends RecyclerView.Adapter<HousePicAdapter.HousePicViewHolder> {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;

    private static final String TAG = "HousePicAdapter";

    /**
     * Null until setData or addItem runs; getItemCount reports 0 in that case. setData stores the
     * caller's list reference, so adapter and caller share one list.
     */
    private ArrayList<HousePicModel> picList;
    private RecyclerView recyclerView;
    private Context context;
    private int selectMode = MODE_NORMAL;

    private int itemWidth;
    private int itemHeight;
    /**
     * Holds ids each followed by a comma, e.g. "a1,b2,". Membership is tested with substring
     * contains, not by exact token.
     */
    private StringBuilder selectedIds;

    public HousePicAdapter(RecyclerView recyclerView) {
        selectedIds = new StringBuilder();
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
        // Both fields are still 0 at this point, so this branch runs for every new adapter.
        if (itemWidth == 0 || itemHeight == 0) {
            // Half of the screen width minus 15 px, using integer division. A 1080 px screen gives
            // (1080 - 15) / 2 = 532.
            itemWidth = (NetworkUtil.getScreenWidth(context.getApplicationContext()) - 15) / 2;
            itemHeight = AppUtils2.dpToPx(132.0F, context.getApplicationContext());
        }
    }

    @Override
    public HousePicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public HousePicViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_house_pic_item, parent, false);
        HousePicViewHolder holder = new HousePicViewHolder(view);
        return holder;
    }

    public void bindItem(final HousePicViewHolder holder, int position) {
        final HousePicModel model = picList.get(position);
        // A null or empty local path falls back to picUrl converted to a string.
        String url = model.localUrl;
        if (TextUtils.isEmpty(url)) {
            url = model.picUrl + "";
        }
        Glide.with(context)
                .load(url).centerCrop()
                .into(new GlideDrawableImageViewTarget(holder.picImage) {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // local file failed to load, fall back to the remote picture
                        if (model.localUrl != null) {
                            model.localUrl = null;
                            String url = model.picUrl + "";
                            Glide.with(context).load(url).centerCrop().into(holder.picImage);
                        }
                    }
                });
        holder.nameText.setText(model.picName);

        // Both branches set visibility because holders are recycled and may still show a previous
        // item's check mark.
        if (selectMode == MODE_SELECT && selectedIds.toString().contains(model.no)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode == MODE_SELECT) {
                    // The first tap appends the id and shows the check; a second tap removes it
                    // and hides the check.
                    if (!selectedIds.toString().contains(model.no)) {
                        holder.checkIcon.setVisibility(View.VISIBLE);
                        selectedIds.append(model.no).append(",");
                        Logger.e(TAG, "data:" + selectedIds.toString());
                    } else {
                        holder.checkIcon.setVisibility(View.GONE);
                        // The buffer is rebuilt from a copy with every occurrence of "no,"
                        // removed.
                        String content = selectedIds.toString().replace(model.no + ",", "");
                        selectedIds.delete(0, selectedIds.length());
                        selectedIds.append(content);
                    }
                } else {
                    openEditActivity(model);
                }
            }
        });
    }

    private void openEditActivity(HousePicModel model) {
        // Only a HousePicManagerActivity context can open the editor. The result returns to that
        // activity with request code 18.
        if (null != context && context instanceof HousePicManagerActivity) {
            HousePicManagerActivity activity = (HousePicManagerActivity) context;
            Intent intent = new Intent(activity, HousePicEditActivity.class);
            intent.putExtra("", model.no);
            activity.startActivityForResult(intent, 18);
        }
    }

    @Override
    public void onBindViewHolder(HousePicViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return picList == null ? 0 : picList.size();
    }

    public void setData(ArrayList<HousePicModel> pics) {
        this.picList = pics;
        notifyDataSetChanged();
    }

    public void addItem(HousePicModel model) {
        if (model != null) {
            if (picList == null) {
                picList = new ArrayList<>();
            }
            picList.add(model);
            // A full data-set change is signalled rather than a single insertion, so every visible
            // item rebinds.
            notifyDataSetChanged();
        }
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Both branches refresh all items so check icons appear or disappear for the new mode.
        // selectedIds is kept; clearing it is left to clearSelection.
        if (selectMode == MODE_SELECT) {
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 清空当前已选择照片的ID列表
     */
    public void clearSelection() {
        selectedIds.delete(0, selectedIds.length());
    }

    /**
     * 从数据库重新读取该照片，刷新列表中的该照片信息
     *
     * @param no 照片的ID
     */
    public void updateItem(String no) {
        // The first matching database row is used. If nothing matches, the list is left untouched
        // and no refresh occurs.
        ArrayList<HousePicModel> models = (ArrayList<HousePicModel>) new BaseDao<HousePicModel>().
                queryByEq(HousePicModel.class, "", no);
        if (models == null || models.size() <= 0) {
            return;
        }
        HousePicModel model = models.get(0);

        // Only the first item with an equal no is replaced. picList must be non-null here, and the
        // refresh runs even when no item matched.
        for (int i = 0; i < picList.size(); i++) {
            HousePicModel existModel = picList.get(i);
            if (no.equals(existModel.no)) {
                picList.set(i, model);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<HousePicModel> getData() {
        return picList;
    }

    /**
     * 照片列表内存在已选择的照片吗？
     *
     * @return 有（true)或不存在(false)
     */
    public boolean hasSelection() {
        if (TextUtils.isEmpty(selectedIds)) {
            return false;
        }
        // split drops trailing empty strings, so "a1,b2," yields ["a1", "b2"].
        if (getSelectedIds().length > 0) {
            return true;
        }

        return false;
    }

    /**
     * 获取当前已选择的图片编号
     *
     * @return 已选择的图片编号，没有选择时返回 null
     */
    public String[] getSelectedIds() {
        if (TextUtils.isEmpty(selectedIds)) {
            return null;
        }
        String ids = selectedIds.toString();
        String[] idsList = ids.split(",");
        return idsList;
    }

    /**
     * 从列表中移除已经选择的图片
     */
    public void removeSelected() {
        // This logs before the null check, so picList must already be non-null when it runs.
        Logger.e(TAG, "deleted id is " + selectedIds.toString() + "mData.size is " + picList.size());
        if (selectedIds == null || picList == null) {
            return;
        }
        List<HousePicModel> selectedModels = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {
            HousePicModel model = picList.get(i);
            // Uses the same substring test as bindItem, so every item whose no occurs in the
            // buffer is collected.
            if (selectedIds.toString().contains(model.no)) {
                selectedModels.add(model);
            }
        }
        // Removal relies on HousePicModel equality. selectedIds is not cleared here; callers use
        // clearSelection for that.
        picList.removeAll(selectedModels);
        notifyDataSetChanged();
    }

    public static class HousePicViewHolder extends RecyclerView.ViewHolder {
        public ImageView picImage;
        public ImageView checkIcon;
        public TextView nameText;

        public HousePicViewHolder(View itemView) {
            super(itemView);
            int width = NetworkUtil.getScreenWidth(itemView.getContext());
            picImage = (ImageView) itemView.findViewById(R.id.iv_house_pic);
            // The photo view's height is set from ratio 0.62 and half the screen width.
            IdGenerator.setViewHeightPx(picImage, 0.62f, width / 2);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_house_pic_check);
            nameText = (TextView) itemView.findViewById(R.id.tv_house_pic_name);
        }
    }
}
