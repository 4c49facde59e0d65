/*
 * Lets the user pick services to add to a quotation entry: a left list of work categories and a
 * right list of services for the chosen category, with the checked services returned to the
 * caller. onCreateView reads the user id and the "id" and "category" arguments, then builds the
 * views, then the data, then wires up the lists. initData2 derives the visible categories from the
 * category argument with its digits removed. It then loads the user's services from
 * QuotationChargeRepository, drops those named in "list_data" and sorts the rest into seven lists
 * by subtype. Row clicks keep selectedItems in step with the checkboxes, and the add button sends
 * them back as the fragment result.
 */
package com.teltedor.measure.view.quotation;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.service.quotation.QuotationChargeRepository;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddItemFragment extends BaseTitleFragment implements View.OnClickListener {

    private ImageView noDataImage;



    /**
     * Category names shown in classList, built by initData2 from the category argument; position 0
     * is preselected.
     */
    ArrayList<String> categoryNames;
    /**
     * Every service the repository returned for userId, before filtering and grouping.
     */
    ArrayList<ServiceModel> services;
    /**
     * Services whose checkbox is currently ticked, in click order; sent back under "add_data".
     */
    ArrayList<ServiceModel> selectedItems;

    /**
     * Seven service lists in the fixed order used by subtypeIndex (0 to 6), or empty when the
     * repository gave no services.
     */
    private ArrayList<ArrayList> groupedItems;

    private View rootView9;
    private ListView classList;
    private ListView detailList;

    private DetailListAdapter detailAdapter;
    private String userId;
    private String roomId;
    /**
     * Raw category argument; digits are stripped only for matching, and the unstripped value is
     * returned in the result.
     */
    private String category;

    /**
     * An empty Bundle keeps getArguments() non-null, so "category" falls back to "" (all seven
     * categories) while roomId and list_data read as null.
     */
    public static AddItemFragment newInstance() {
        AddItemFragment addItemFragment = new AddItemFragment();
        addItemFragment.setArguments(new Bundle());
        return addItemFragment;
    }

    public static AddItemFragment newInstance(String param1,String param2,boolean isServer) {
        AddItemFragment addItemFragment = new AddItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id",param1);
        bundle.putString("category",param2);
        addItemFragment.setArguments(bundle);
        return addItemFragment;
    }

    /**
     * Names in data are services already added; initData2 leaves them out of every group.
     */
    public static AddItemFragment newInstanceWithList(String param1, String param2,ArrayList<String> data,boolean isServer) {
        AddItemFragment addItemFragment = new AddItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id",param1);
        bundle.putString("category",param2);
        bundle.putSerializable("list_data",data);
        addItemFragment.setArguments(bundle);
        return addItemFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView9 = inflater.inflate(R.layout.layout_additem, container, false);
        userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", null);
        roomId = getArguments().getString("id");
        category = getArguments().getString("category", "");
        initViews6();
        initData2();
        setupLists();
        return rootView9;
    }

    private void initData2() {
        selectedItems = new ArrayList<>();
        categoryNames = new ArrayList<>();
        // Removes every digit so numbered entries match their base name, e.g. "主卧2" becomes "主卧".
        String regEx="[0123456789]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(category);
        String result =  m.replaceAll("").trim();
        if("水电".equals(result)){
            categoryNames.add("水电");
        }else if("拆建/瓦工".contains(result) && !"".equals(result)){
            categoryNames.add("拆建");
            categoryNames.add("瓦工");
        }else if("安装".equals(result)){
            categoryNames.add("安装");
        }else if("其它".equals(result)){
            categoryNames.add("其它");
        }else if("门厅 客厅 餐厅 客餐厅 走廊 主卧 次卧 客卧书房 儿童房 老人房 阳台 露台 主卫 次卫 客卫 厨房 中厨 西厨 玄关储物间 保姆间 衣帽间 影音室 多功能室 入室花园 步入室衣柜 其它".contains(result) && !"".equals(result)){
            categoryNames.add("木工");
            categoryNames.add("瓦工");
            categoryNames.add("油工");
            categoryNames.add("拆建");
        }else{
            categoryNames.add("水电");
            categoryNames.add("木工");
            categoryNames.add("瓦工");
            categoryNames.add("油工");
            categoryNames.add("拆建");
            categoryNames.add("安装");
            categoryNames.add("其它");
        }
        groupedItems = new ArrayList<>();
        services = new QuotationChargeRepository().getServices(userId);
        ArrayList<ServiceModel> eleWatList = new ArrayList<>();
        ArrayList<ServiceModel> woodworkList = new ArrayList<>();
        ArrayList<ServiceModel> dismantleList = new ArrayList<>();
        ArrayList<ServiceModel> bricklayerList = new ArrayList<>();
        ArrayList<ServiceModel> paintList = new ArrayList<>();
        ArrayList<ServiceModel> installList = new ArrayList<>();
        ArrayList<ServiceModel> otherList = new ArrayList<>();
        // May be null; isInList treats null as an empty list, so nothing is excluded.
        ArrayList<String> listData = (ArrayList<String>) getArguments().getSerializable("list_data");
        // With no services, groupedItems stays empty, and both setupLists and showDetailFor then
        // show noDataImage.
        if(services != null && services.size() > 0){
            for (int i = 0; i < services.size(); i++) {
                ServiceModel serviceModel = services.get(i);
                if (!isInList(listData, serviceModel.name)) {
                    if ("水电".equals(serviceModel.subtype)) {
                        eleWatList.add(serviceModel);
                    } else if ("木工".equals(serviceModel.subtype)) {
                        woodworkList.add(serviceModel);
                    } else if ("拆建".equals(serviceModel.subtype)) {
                        dismantleList.add(serviceModel);
                    } else if ("瓦工".equals(serviceModel.subtype)) {
                        bricklayerList.add(serviceModel);
                    } else if ("油工".equals(serviceModel.subtype)) {
                        paintList.add(serviceModel);
                    } else if ("安装".equals(serviceModel.subtype)) {
                        installList.add(serviceModel);
                    } else {
                        otherList.add(serviceModel);
                    }
                }

            }
            // Add order fixes the indices: 水电 0, 木工 1, 瓦工 2, 油工 3, 拆建 4, 安装 5, 其它 6, the mapping
            // subtypeIndex returns.
            groupedItems.add(eleWatList);
            groupedItems.add(woodworkList);
            groupedItems.add(bricklayerList);
            groupedItems.add(paintList);
            groupedItems.add(dismantleList);
            groupedItems.add(installList);
            groupedItems.add(otherList);
        }
    }

    /**
     * Exact, case-sensitive match that skips null entries; a null or empty list returns false.
     */
    public boolean isInList(ArrayList<String> list,String value){
        if(list != null && list.size() > 0){
            for (String item:list) {
                if(item != null && item.equals(value)){
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Both the back icon and the "添加" header button report to onClick, which tells them apart by
     * view id.
     */
    private void initViews6() {
        classList = (ListView) rootView9.findViewById(R.id.lv_class);
        detailList = (ListView) rootView9.findViewById(R.id.lv_detail);
        ImageView back = (ImageView) rootView9.findViewById(R.id.tv_quotation_back);
        TextView title = (TextView) rootView9.findViewById(R.id.quotation_head_title);
        TextView finish = (TextView) rootView9.findViewById(R.id.tv_quotation_right);
        noDataImage = (ImageView) rootView9.findViewById(R.id.iv_nodata);
        title.setText("添加工项");
        finish.setVisibility(View.VISIBLE);
        finish.setText("添加");
        finish.setTextColor(Color.parseColor("#3294fc"));
        back.setOnClickListener(this);
        finish.setOnClickListener(this);
    }

    private void setupLists(){
        final ClassSelectAdapter adapter = new ClassSelectAdapter(categoryNames);
        classList.setAdapter(adapter);
        detailAdapter = new DetailListAdapter();
        String target = categoryNames.get(0);
        // Marks position 0 in the adapter's checked map, the same map the class-list click handler
        // clears and sets, to match the first category's services shown below.
        adapter.getCheckedMap().put(0, true);
        int index = categoryIndex(target);
        // When groupedItems is empty or the first category's list is empty, the adapter is not
        // attached and the placeholder image is shown instead.
        if(groupedItems == null || groupedItems.size()==0 || groupedItems.get(index)==null || groupedItems.get(index).size()==0){
            detailList.setVisibility(View.GONE);
            noDataImage.setVisibility(View.VISIBLE);
        }else{
            detailList.setVisibility(View.VISIBLE);
            noDataImage.setVisibility(View.GONE);
            detailAdapter.setItems(groupedItems.get(index));
            detailList.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();
        }
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's CheckBox is toggled by hand and its new state is copied to the model;
                // adding on check and removing on uncheck keeps selectedItems equal to the ticked
                // services.
                CheckBox iv_check = (CheckBox) view.findViewById(R.id.iv_check);
                iv_check.toggle();
                ServiceModel service = (ServiceModel) detailAdapter.getItem(position);
                service.isChecked = iv_check.isChecked();
                if (service.isChecked()) {
                    selectedItems.add(service);
                } else {
                    selectedItems.remove(service);
                }
            }
        });
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every mark, marks only the clicked position and redraws, then swaps the
                // right-hand list to that category's services.
                adapter.clearChecks();
                adapter.getCheckedMap().put(position, true);
                adapter.notifyDataSetChanged();
                showDetailFor((String)adapter.getItem(position));
            }
        });
    }

    /**
     * Used only for the preselected first category; names it does not match fall back to 0. E.g.
     * categoryNames starting with "安装" → 5.
     */
    private int categoryIndex(String category){
        if ("木工".equals(category)){
            return 1;
        }else if("水电".equals(category)){
            return 0;
        }else if("拆建".equals(category)){
            return 4;
        }else if ("安装".equals(category)){
            return 5;
        }else if ("其它".equals(category)){
            return 6;
        }
        return 0;
    }

    /**
     * Re-binds the shared detailAdapter to the chosen group; an empty group shows noDataImage and
     * hides the list.
     */
    private void showDetailFor(String subtype) {
        if(groupedItems == null || groupedItems.size() == 0){
            detailList.setVisibility(View.GONE);
            noDataImage.setVisibility(View.VISIBLE);
            return;
        }
        int typeIndex = subtypeIndex(subtype);
        ArrayList services = groupedItems.get(typeIndex);
        if (services == null || services.size() == 0) {
            detailList.setVisibility(View.GONE);
            noDataImage.setVisibility(View.VISIBLE);
        } else {
            detailList.setVisibility(View.VISIBLE);
            noDataImage.setVisibility(View.GONE);
            detailAdapter.setItems(services);
            detailList.setAdapter(detailAdapter);
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors the add order of groupedItems in initData2; any other value falls back to 0.
     */
    private int subtypeIndex(String subtype) {
        if ("水电".equals(subtype)){
            return 0;
        } else if ("木工".equals(subtype)){
            return 1;
        }else if("瓦工".equals(subtype)){
            return 2;
        }else if("油工".equals(subtype)){
            return 3;
        }else if("拆建".equals(subtype)){
            return  4;
        }else if("安装".equals(subtype)){
            return 5;
        }else if("其它".equals(subtype)){
            return 6;
        }

        return 0;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the "添加" button register this listener, so the default case is
        // the add button.
        switch (v.getId()){
            case R.id.tv_quotation_back:
                _mActivity.onBackPressed();
                break;
            default:
                submit();
                break;
        }
    }

    /**
     * Refuses to leave with nothing ticked. Otherwise it returns the picks with the room id and
     * the raw category so the caller knows where to insert them.
     */
    private void submit() {
        if (selectedItems == null || selectedItems.size() == 0) {
            showToast("请先选择工项");
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("add_data", selectedItems);
            bundle.putString("roomId", roomId);
            bundle.putString("category", category);
            // Result code -1 with the bundle is set before onBackPressed pops this fragment.
            setFragmentResult(-1, bundle);
            Logger.e("AAA", selectedItems.toString());
            _mActivity.onBackPressed();
        }
    }

    @Override
    protected String getPageName() {
        return "AddItemFragment";
    }

}
