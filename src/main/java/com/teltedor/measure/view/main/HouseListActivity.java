/*
 * Lists houses in a RecyclerView fed by SyncManager, whose results arrive on onListLoadedWithFlag.
 * Scrolling to the last row asks for the next local page, starting at the current item count;
 * loadingPage and hasMore gate these requests. A tap opens HouseManagerActivity with "houseNo",
 * and a long press opens SketchActivity with "no". syncHouse uploads one house. On success it
 * marks yun_flag in both the database and the adapter, then starts the 3D model upload.
 */
package com.teltedor.measure.view.main;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.user.ActiveCodeApi;
import com.teltedor.measure.service.user.SyncManager;
import com.teltedor.measure.view.draw.HouseManagerActivity;
import com.teltedor.measure.view.draw.SketchActivity;
import com.teltedor.measure.widget.HouseItemListener;
import com.teltedor.measure.widget.LoadingDialog;
import com.android.volley.ext.HttpCallback;

import java.util.ArrayList;

/**
 * HouseListActivity : 全部户型列表。本地户型按页加载(滑到底加载下一页)，同步、删除与首页相同
 */
public class HouseListActivity extends BaseActivity implements SyncManager.SyncCallback,
        HouseItemListener {
    private HouseListAdapter houseAdapter;
    private SyncManager houseListPresenter;
    private LinearLayoutManager layoutManager;
    private LoadingDialog loadingDialog;
    /**
     * Stays true from a page request until its result arrives, so scrolling does not request the
     * same page twice.
     */
    private boolean loadingPage;
    /**
     * Cleared when a result other than type 1 comes back; set again by a fresh first page.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_list);
        ((TextView) findViewById(R.id.tv_title)).setText("户型列表");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_house);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no list and is filled when the first page arrives.
        houseAdapter = new HouseListAdapter(this, null);
        houseAdapter.setItemListener(this);
        recyclerView.setAdapter(houseAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // For example, with 20 rows a last visible position of 19 requests the page
                // starting at offset 20.
                if (!loadingPage && hasMore
                        && layoutManager.findLastVisibleItemPosition() >= houseAdapter.getItemCount() - 1) {
                    loadingPage = true;
                    houseListPresenter.loadLocalPage(houseAdapter.getItemCount());
                }
            }
        });
        houseListPresenter = new SyncManager(this);
        houseListPresenter.setCallback(this);
        // Starts the first load; its result replaces the whole list.
        houseListPresenter.refreshList();
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, HouseManagerActivity.class);
        intent.putExtra("houseNo", houseAdapter.getHouses().get(position).getNo());
        startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        Intent intent = new Intent(this, SketchActivity.class);
        intent.putExtra("no", houseAdapter.getHouses().get(position).getNo());
        startActivity(intent);
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onListLoaded(int type, ArrayList<HouseLayout> houses) {
        // Only type 4 is handled here, as a no-network toast posted to the UI thread.
        if (type == 4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("网络未连接,请连接网络");
                }
            });
        }
    }

    /**
     * notify true is a fresh first page (type 1 replaces the list); notify false is a next page,
     * added at the end. Type 2 means no more rows.
     */
    @Override
    public void onListLoadedWithFlag(final int type, final ArrayList<HouseLayout> houses,
            final boolean notify) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared for every result so scrolling can request again.
                loadingPage = false;
                if (type == 1 && notify) {
                    houseAdapter.setHouses(houses);
                    hasMore = true;
                } else if (type == 1) {
                    houseAdapter.addHouses(houses);
                } else {
                    // Any type other than 1 ends paging until a fresh first page.
                    hasMore = false;
                }
            }
        });
    }

    @Override
    public void onSyncFinished() {
    }

    /**
     * Uploads the stored copy of the house, as HomeActivityN.syncHouse does.
     */
    public void syncHouse(HouseLayout house, final int position) {
        // When the database has a row for this number, that stored copy is uploaded instead of the
        // adapter's object.
        BaseDao baseDao = new BaseDao<>();
        ArrayList<HouseLayout> list = (ArrayList<HouseLayout>) baseDao.queryByEq(HouseLayout.class,
                "no", house.getNo());
        if (list != null && list.size() > 0) {
            house = list.get(0);
        }
        // A null softdata is replaced with an empty string before upload.
        if (house.getSoftdata() == null) {
            house.setSoftdata("");
        }
        final String houseNo = house.getNo();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("同步中");
        loadingDialog.show();
        final ArrayList<HouseLayout> uploadList = new ArrayList<>();
        uploadList.add(house);
        ActiveCodeApi.uploadHouseList(uploadList, new HttpCallback() {
            @Override
            public void onResult(String data) {
                // The reply is matched by substring: "10000" counts as success, "11111" forces a
                // logout, and anything else counts as failure.
                if (!TextUtils.isEmpty(data) && data.contains("10000")) {
                    showToast("同步成功！");
                    ContentValues values = new ContentValues();
                    values.put("yun_flag", 1);
                    new BaseDao<HouseLayout>().updateByEq(HouseLayout.class, values, "no", houseNo);
                    dismissSyncDialog();
                    // Updates the adapter row at the position passed in when the sync started,
                    // matching the database change.
                    houseAdapter.getHouses().get(position).setYun_flag(1);
                    houseAdapter.notifyDataSetChanged();
                    notifyService(10);
                    // The same one-item list is then handed on for the 3D model upload.
                    houseListPresenter.upload3dModel(uploadList);
                } else if (!TextUtils.isEmpty(data) && data.contains("11111")) {
                    FWApplication.getInstance().forceLogout(HouseListActivity.this);
                    dismissSyncDialog();
                } else {
                    showToast("同步失败,稍后再试！");
                    dismissSyncDialog();
                }
            }

            @Override
            public void onError(Exception e) {
                showToast("数据同步失败,稍后再试");
                dismissSyncDialog();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onLoading(long total, long current) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Nulling the dialog makes repeated calls harmless.
     */
    private void dismissSyncDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
