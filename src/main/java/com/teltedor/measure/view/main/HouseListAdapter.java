/*
 * Backs a RecyclerView of house layouts held in one ArrayList that callers can replace, extend,
 * clear or patch, and every such change ends with notifyDataSetChanged so all rows rebind. Each
 * bound row shows the type, community and description, owner, a sync label driven by yun_flag, and
 * a date cut from modify_time. The delete button asks for confirmation, then has SyncManager
 * delete remotely and drops the item locally only on success. The sync button reloads the row from
 * the local database and hands it to the hosting HouseListActivity or HomeActivityN. The padding
 * and edit areas forward to the HouseItemListener.
 */
package com.teltedor.measure.view.main;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.config.EventTracker;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.user.SyncManager;
import com.teltedor.measure.widget.HouseItemListener;
import com.teltedor.measure.widget.MessageDialogFragment;
import com.teltedor.measure.widget.swipedelete.SwipeMenuLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HouseListAdapter extends RecyclerView.Adapter<HouseListAdapter.HouseViewHolder> {
    /**
     * Host activity used for colors, the confirm dialog and the syncHouse dispatch; confirmDelete
     * casts it to FragmentActivity, so it has to be one.
     */
    private Context context;
    /**
     * Built once from the context and reused for every remote delete.
     */
    private SyncManager service;
    /**
     * 户型缓存列表
     */
    private ArrayList<HouseLayout> houses;
    /**
     * Optional; while null, taps on the padding area and the edit button do nothing.
     */
    public HouseItemListener itemListener;

    public HouseListAdapter(Context context, ArrayList<HouseLayout> houses) {
        this.context = context;
        this.houses = houses;
        service = new SyncManager(this.context);
    }

    /**
     * Looks up each row's views once, so binding only sets text and listeners.
     */
    public static class HouseViewHolder extends RecyclerView.ViewHolder {
        TextView addressView;     // 小区名
        public TextView structureView, ownerView, dateView;
        public TextView syncView; // 同步
        public TextView deleteView;//删除
        public RelativeLayout paddingLayout;  // 空白行
        public View editView;     // 编辑按钮

        public HouseViewHolder(View itemView) {
            super(itemView);
            addressView = (TextView) itemView.findViewById(R.id.house_address);
            structureView = (TextView) itemView.findViewById(R.id.house_structure);
            ownerView = (TextView) itemView.findViewById(R.id.house_user);
            editView = itemView.findViewById(R.id.house_edit_structure);
            dateView = (TextView) itemView.findViewById(R.id.house_date);
            syncView = (TextView) itemView.findViewById(R.id.house_yun_refresh);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete_house);
            paddingLayout = (RelativeLayout) itemView.findViewById(R.id.list_padding);
        }
    }

    @Override
    public HouseViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.house_list_item, parent, false);
        // The cast needs the root of house_list_item to be a SwipeMenuLayout; swipe and menu are
        // switched on so the delete action can be revealed by swiping.
        final SwipeMenuLayout itemLayout = (SwipeMenuLayout) itemView;
        itemLayout.setSwipeEnabled(true).setMenuEnabled(true);
        return new HouseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HouseViewHolder houseViewHolder, final int position) {
        final HouseLayout house = houses.get(position);
        houseViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) houseViewHolder.itemView).closeMenu();
            }
        });
        // 填充数据项
        houseViewHolder.structureView.setText(house.getHouseTypeText() == null ? "未知" : house.getHouseTypeText());
        // Only the community name is null-checked; when it is present, the description is appended
        // after two spaces, otherwise the whole text is the unknown label.
        houseViewHolder.addressView.setText(house.getCommunity_name() == null ? "未知" : house.getCommunity_name() +
                "  " + house.getHl_desc());
        houseViewHolder.ownerView.setText(house.getOwnername() == null ? "未知" : "业主：" + house.getOwnername());
        // 1 is shown as synced and 0 as unsynced; any other value leaves the text and color from
        // this view's previous bind.
        if (house.getYun_flag() == 1) {
            houseViewHolder.syncView.setText("已同步");
            houseViewHolder.syncView.setTextColor(context.getResources().getColor(R.color.c999));
        } else if (house.getYun_flag() == 0) {
            houseViewHolder.syncView.setText("同步");
            houseViewHolder.syncView.setTextColor(context.getResources().getColor(R.color.area_light_green));
        }

        // modify_time is 14 digits in yyyyMMddHHmmss form and is cut to yyyy-MM-dd. On
        // ParseException the date text is cleared.
        try {
            Date originDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(house.getModify_time());
            String formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(originDate);
            houseViewHolder.dateView.setText(formatDate);
        } catch (ParseException e) {
            houseViewHolder.dateView.setText("");
            e.printStackTrace();
        }

        // 事件绑定
        houseViewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SwipeMenuLayout) houseViewHolder.itemView).closeMenu();
                // The menu is closed before the dialog opens; position is the value captured when
                // this row was bound.
                confirmDelete(position);
            }
        });
        houseViewHolder.syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 量房列表_打印同步——点击
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxlb_dytb");
                // Starts syncing this row through the host activity; rows already synced only get
                // a toast.
                openHouseEditor(position);
            }
        });

        houseViewHolder.paddingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // Uses getAdapterPosition, the holder's current position, while delete and
                    // sync use the position captured at bind time.
                    itemListener.onItemClick(houseViewHolder.itemView, houseViewHolder.getAdapterPosition());
                }
            }
        });
        houseViewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 量房列表_查看进度_点击
                EventTracker.getInstance(FWApplication.getInstance()).trackEvent("hxlb_ctkjj");
                //进度查看
                if (itemListener != null) {
                    // The edit button reports through onItemLongClick, so the listener tells the
                    // two row actions apart by which method is called.
                    itemListener.onItemLongClick(houseViewHolder.itemView, houseViewHolder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return houses == null ? 0 : houses.size();
    }

    /**
     * Creates the list on demand, so adding still works after clearHouses.
     */
    public void addHouse(HouseLayout house) {
        if (houses == null) {
            houses = new ArrayList<>();
        }
        houses.add(house);
        notifyDataSetChanged();
    }

    /**
     * 同步未同步的户型
     */
    private void openHouseEditor(int position) {
        HouseLayout houseLayout = getHouses().get(position);
        // A null row or a yun_flag other than 0 falls through to the already-synced toast.
        if (houseLayout != null && houseLayout.getYun_flag() == 0) {
            // Reloads the record by its no column from the local database and syncs the first
            // match, so at least one stored record with that no is required. The call is
            // dispatched by the concrete host type, and any other context does nothing.
            List<HouseLayout> list = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", houseLayout.getNo());
            //获取在Sqlite中的数据
            if (context instanceof HouseListActivity) {
                HouseListActivity getContext = (HouseListActivity) context;
                getContext.syncHouse(list.get(0), position);
            } else if (context instanceof HomeActivityN) {
                HomeActivityN getContext = (HomeActivityN) context;
                getContext.syncHouse(list.get(0), position);
            }
        } else {
            showToast("户型已同步");
        }
    }

    /**
     * 户型删除确认
     */
    private void confirmDelete(final int position) {
        // MessageDialogFragment：确认删除以及取消删除提醒弹窗
        MessageDialogFragment confirm = MessageDialogFragment.newInstance("确定要删除户型吗?");
        // FragmentManager：管理应用中的一组Fragment
        confirm.show(((FragmentActivity) context).getFragmentManager(), "ConfirmFragment");
        // Confirm resolves the item by the position captured at bind time; cancel only rebinds
        // every row.
        confirm.setListener(new MessageDialogFragment.DialogListener() {
            @Override
            public void onConfirm() {
                deleteHouse(houses.get(position));
            }

            @Override
            public void onCancel() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 删除户型操作
     */
    private void deleteHouse(final HouseLayout house) {
        // Deletion is remote first: the item leaves the local list only in onSuccess, and both
        // outcomes toast the string the callback receives.
        service.deleteRemote(house, new SyncManager.ResultCallback<String, String>() {
            @Override
            public void onSuccess(String originData) {
                showToast(originData);
                // 在本地数据列表中删除该户型
                houses.remove(house);
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String originData) {
                showToast(originData);
            }
        });
    }

    private void showToast(String text) {
        // Uses the application context, so the toast does not depend on any activity.
        Toast.makeText(FWApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public ArrayList<HouseLayout> getHouses() {
        return houses;
    }


    /**
     * 置所有户型为已经同步
     */
    public void markAllSynced() {
        // Changes only the in-memory flags; a null list is left alone and no rebind is triggered.
        if (houses != null) {
            for (HouseLayout h : houses) {
                h.setYun_flag(1);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * A null argument keeps the current list but still rebinds. A non-null list is taken by
     * reference, so the caller and the adapter share later changes to it.
     */
    void setHouses(ArrayList<HouseLayout> datas) {
        if (datas != null) {
            houses = datas;
        }
        notifyDataSetChanged();
    }

    void updateHouse(String houseNo, int yunFlag) {
        if (TextUtils.isEmpty(houseNo) || houses == null) {
            return;
        }
        for (int i = 0; i < houses.size(); i++) {
            if (houses.get(i).getNo().equals(houseNo)) {
                // The first row whose no matches is replaced by a fresh copy loaded from the
                // database, and the new flag is then set on that copy in memory only. No match
                // still rebinds.
                List<HouseLayout> newUpdatedHouses = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", houseNo);
                houses.set(i, newUpdatedHouses.get(0));
                newUpdatedHouses.get(0).setYun_flag(yunFlag);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void addHouses(ArrayList<HouseLayout> datas) {
        // When the adapter has no list, the given list itself is adopted; otherwise its items are
        // appended to the current one.
        if (null == datas) return;
        if (houses == null) {
            houses = datas;
        } else {
            houses.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void clearHouses() {
        // Nulls the list rather than emptying it, so getHouses returns null until something is
        // added or set.
        this.houses = null;
        notifyDataSetChanged();
    }

    public void setItemListener(HouseItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
