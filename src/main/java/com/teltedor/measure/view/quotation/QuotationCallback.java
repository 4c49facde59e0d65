/*
 * Shows the price list and the room suits in one expandable list. refresh rebuilds groupNames and
 * groupItems from the repository for the selected tab, then sets a new adapter. Results from the
 * add and edit screens, and a finished price-list download, save or reload the data and then call
 * refresh. A delete from an adapter removes the row from groupItems in place and saves, without a
 * rebuild. The services and suits lists are shared by both tabs, and the positions in groupItems
 * are the adapters' group and child positions.
 */
package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.quotation.ChargeListData;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.model.quotation.ServicesuitResp;
import com.teltedor.measure.service.quotation.QuotationChargeRepository;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.view.quotation.adapter.GroupedServiceAdapter;
import com.teltedor.measure.view.quotation.adapter.ServiceExpandableAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 报价设置：the user's price list by trade (GroupedServiceAdapter: edit, add a custom item, delete)
 * and the room suits, the items each room type gets by default (ServiceExpandableAdapter: add
 * items from the price list, delete). Both are kept per user by QuotationChargeRepository, which
 * syncs the price list and the suits with the server when the screen opens; the right title
 * button uploads the shown one. It is the adapters' callback for deletes.
 */
public class QuotationCallback extends BaseTitleFragment implements View.OnClickListener,
        QuotationChargeRepository.ChargeListCallback {

    /**
     * Request codes for the results handled in onFragmentResult; an edit and an added custom item
     * are handled the same way.
     */
    private static final int REQUEST_EDIT_ITEM = 1000;
    private static final int REQUEST_ADD_ITEM = 1001;
    private static final int REQUEST_ADD_SUIT_ITEM = 1002;
    /** The trades in the order AddItemFragment sorts them; other subtypes go under 其它. */
    private static final String[] TRADES = {"水电", "木工", "瓦工", "油工", "拆建", "安装", "其它"};

    private ViewGroup rootLayout;
    private ExpandableListView listView;
    private TextView servicesTab;
    private TextView suitsTab;
    /**
     * false shows the price list grouped by trade and true shows the room suits; onClick switches
     * it, and refresh reads it to pick the groups and the adapter.
     */
    private boolean showSuits;

    private String userId;
    private QuotationChargeRepository repository = new QuotationChargeRepository();
    /**
     * The stored price list; the suits tab also takes its rows from here, matched by no.
     */
    private ArrayList<ServiceModel> services;
    /**
     * The stored room suits; each suit lists only the nos of its items.
     */
    private ArrayList<ServicesuitResp.ServiceSuit> suits;
    /** Per group the shown items, each list ending in the placeholder of the add row. */
    private ArrayList<String> groupNames = new ArrayList<>();
    /**
     * Runs in parallel with groupNames: index i holds the rows of group i.
     */
    private ArrayList<ArrayList<ServiceModel>> groupItems = new ArrayList<>();

    public static QuotationCallback newInstance() {
        return new QuotationCallback();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_quotation_setting, container, false);
        ImageView back = (ImageView) rootLayout.findViewById(R.id.tv_quotation_back);
        TextView title = (TextView) rootLayout.findViewById(R.id.quotation_head_title);
        TextView upload = (TextView) rootLayout.findViewById(R.id.tv_quotation_right);
        title.setText("报价设置");
        upload.setText("同步");
        upload.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        upload.setOnClickListener(this);
        servicesTab = (TextView) rootLayout.findViewById(R.id.tv_tab_services);
        suitsTab = (TextView) rootLayout.findViewById(R.id.tv_tab_suits);
        servicesTab.setOnClickListener(this);
        suitsTab.setOnClickListener(this);
        listView = (ExpandableListView) rootLayout.findViewById(R.id.elv_quotation);

        // Null is the default when no userId is configured; the id keys every repository read and
        // write below.
        userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", null);
        // The stored data is shown first. When the price-list sync ends, onChargeListLoaded
        // refreshes the screen again.
        refresh();
        repository.syncQuotation(userId, this);
        // No callback is passed for the suit sync, so its result appears only at a later refresh.
        repository.syncServiceSuits(userId, false);
        return rootLayout;
    }

    /** Reads the stored list and suits again and shows the current tab. */
    private void refresh() {
        // A null from the repository becomes an empty list, so the loops below and later saves
        // never work on null.
        services = repository.getServices(userId);
        if (services == null) {
            services = new ArrayList<>();
        }
        suits = repository.getServiceSuits(userId);
        if (suits == null) {
            suits = new ArrayList<>();
        }
        groupNames = new ArrayList<>();
        groupItems = new ArrayList<>();
        // Each suit becomes a group titled with its room_type. It holds the price-list items whose
        // no is in suit.services, in price-list order, so a no with no price-list entry adds no
        // row.
        if (showSuits) {
            for (ServicesuitResp.ServiceSuit suit : suits) {
                ArrayList<ServiceModel> items = new ArrayList<>();
                for (ServiceModel service : services) {
                    if (suit.services != null && Arrays.asList(suit.services).contains(service.no)) {
                        items.add(service);
                    }
                }
                groupNames.add(suit.room_type);
                groupItems.add(items);
            }
        } else {
            // All seven trades become groups even when empty, so group indexes stay fixed. For
            // example, an item of subtype 木工 goes to group 1, and one with a null or unlisted
            // subtype goes to 其它, the last group.
            for (String trade : TRADES) {
                groupNames.add(trade);
                groupItems.add(new ArrayList<ServiceModel>());
            }
            for (ServiceModel service : services) {
                int index = Arrays.asList(TRADES).indexOf(service.subtype);
                groupItems.get(index < 0 ? TRADES.length - 1 : index).add(service);
            }
        }
        // Every group gets the placeholder last, so the add row always follows the real items.
        for (ArrayList<ServiceModel> items : groupItems) {
            items.add(ServiceModel.getEmptyModel());
        }
        // A new adapter drops the expanded state, which is why the loop below expands every group
        // again.
        BaseExpandableListAdapter adapter = showSuits
                ? new ServiceExpandableAdapter(_mActivity, groupNames, groupItems, this)
                : new GroupedServiceAdapter(_mActivity, groupNames, groupItems, this);
        listView.setAdapter(adapter);
        for (int i = 0; i < groupNames.size(); i++) {
            listView.expandGroup(i);
        }
        servicesTab.setSelected(!showSuits);
        suitsTab.setSelected(showSuits);
    }

    /**
     * The adapters call this once a row's delete is confirmed: the item leaves the price list, or
     * the room type's suit.
     */
    public void deleteItem(int groupPosition, int childPosition) {
        // Removes the row from the shown group; no refresh follows.
        ServiceModel item = groupItems.get(groupPosition).remove(childPosition);
        if (showSuits) {
            ServicesuitResp.ServiceSuit suit = suits.get(groupPosition);
            // Copied into an ArrayList because the list from Arrays.asList cannot shrink; remove
            // drops only the first equal no.
            ArrayList<String> nos = new ArrayList<>(Arrays.asList(suit.services));
            nos.remove(item.no);
            suit.services = nos.toArray(new String[nos.size()]);
            repository.saveServiceSuits(userId, suits);
        } else {
            // The item came from services when refresh built the groups, so the remove matches
            // that entry.
            services.remove(item);
            repository.saveServices(userId, services);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Cancelled results and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT_ITEM || requestCode == REQUEST_ADD_ITEM) {
            ServiceModel model = (ServiceModel) data.getSerializable("data");
            // An item that equals an existing entry replaces it in place; otherwise it is
            // appended, which is how a new custom item joins the list.
            int index = services.indexOf(model);
            if (index >= 0) {
                services.set(index, model);
            } else {
                services.add(model);
            }
            repository.saveServices(userId, services);
        } else if (requestCode == REQUEST_ADD_SUIT_ITEM) {
            ArrayList<ServiceModel> added = (ArrayList<ServiceModel>) data.getSerializable("add_data");
            // The picked items are merged into every suit whose room_type equals the returned
            // category, skipping nos already present. For example, adding A and B to a suit [A]
            // gives [A, B].
            for (ServicesuitResp.ServiceSuit suit : suits) {
                if (suit.room_type != null && suit.room_type.equals(data.getString("category"))) {
                    ArrayList<String> nos = suit.services == null ? new ArrayList<String>()
                            : new ArrayList<String>(Arrays.asList(suit.services));
                    for (ServiceModel service : added) {
                        if (!nos.contains(service.no)) {
                            nos.add(service.no);
                        }
                    }
                    suit.services = nos.toArray(new String[nos.size()]);
                }
            }
            repository.saveServiceSuits(userId, suits);
        }
        // Rebuilds the groups so the saved change shows.
        refresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quotation_back:
                _mActivity.onBackPressed();
                break;
            case R.id.tv_quotation_right:
                // Uploads only the data of the tab in view.
                if (showSuits) {
                    repository.uploadChargeList(userId, suits, null, _mActivity);
                } else {
                    repository.uploadServices(userId, services, null, _mActivity);
                }
                break;
            // A tab switch rebuilds the list from storage in the other mode.
            case R.id.tv_tab_services:
                showSuits = false;
                refresh();
                break;
            case R.id.tv_tab_suits:
                showSuits = true;
                refresh();
                break;
        }
    }

    /** Called on the repository's worker thread once a price list has been downloaded. */
    @Override
    public void onChargeListLoaded(ChargeListData data) {
        // refresh touches views, so it runs on the UI thread, and only while the fragment is still
        // added; otherwise the reload is skipped.
        _mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    refresh();
                }
            }
        });
    }

    /**
     * Sync errors are ignored, and the stored data stays on screen.
     */
    @Override
    public void onError(String error) {
    }

    @Override
    protected String getPageName() {
        return "QuotationCallback";
    }
}
