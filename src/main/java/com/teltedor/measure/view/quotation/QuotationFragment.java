/*
 * Builds one QuoRoomView per room in roomContainer and keeps the room's QuotationModel as the
 * view's tag. The tag is how a result from another screen finds its room (findRoomView matches the
 * model id) and how counts are worked out. loadRooms merges the saved quotation with the current
 * drawing once, in onCreateView; later results add items or rooms to the views. On 结算 the views'
 * current data become quotationData.details and go to the settlement screen. When that screen
 * returns, its discount and buyout price are copied back into quotationData.
 */
package com.teltedor.measure.view.quotation;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.quotation.QuoDataModel;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.model.quotation.ServicesuitResp;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.quotation.QuoCalculatePresenter;
import com.teltedor.measure.service.quotation.QuotationChargeRepository;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.view.quotation.widget.QuoRoomView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一套房子的报价：每个房间一组报价项，数量由户型图算出（QuoCalculatePresenter）。
 * The house's drawing is the one FWApplication holds; a quotation saved with the house (its
 * quotation_data) is shown again, less the rooms whose ids are in deleteId. Rooms drawn since get
 * their room suit's items. Items are added per room (AddItemFragment, request 1111, started by
 * QuoRoomView), edited and deleted in the room's list (ServiceAdapter); special rooms come from
 * AddSpecialRoomFragment with their areas. The settlement screen saves the quotation with the house.
 */
public class QuotationFragment extends BaseTitleFragment implements View.OnClickListener {

    /**
     * REQUEST_ADD_ITEM must stay equal to the code QuoRoomView starts AddItemFragment with, or
     * those results fall through unhandled.
     */
    private static final int REQUEST_ADD_ITEM = 1111;
    private static final int REQUEST_SPECIAL_ROOM = 1112;
    private static final int REQUEST_SETTLEMENT = 1113;

    private ViewGroup rootLayout;
    private LinearLayout roomContainer;

    private String quotationNo;
    /**
     * Ids of saved rooms to leave out; null means none are left out.
     */
    private ArrayList<String> deleteIds;
    /**
     * Null means no drawing: only saved rooms are shown, and drawn-room counts are not
     * recalculated.
     */
    private DrawModel drawModel;
    /**
     * Never null after loadRooms; it also keeps the discount and buyout price between settlements.
     */
    private QuoDataModel quotationData;
    private ArrayList<ServiceModel> services;
    private List<ServicesuitResp.ServiceSuit> suits;
    private QuoCalculatePresenter presenter = new QuoCalculatePresenter();

    public static QuotationFragment newInstance(String no, ArrayList<String> deleteId) {
        QuotationFragment fragment = new QuotationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("no", no);
        bundle.putStringArrayList("deleteId", deleteId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_house_quotation, container, false);
        // The arguments are expected to come from newInstance.
        quotationNo = getArguments().getString("no");
        deleteIds = getArguments().getStringArrayList("deleteId");
        ImageView back = (ImageView) rootLayout.findViewById(R.id.tv_quotation_back);
        TextView title = (TextView) rootLayout.findViewById(R.id.quotation_head_title);
        TextView settle = (TextView) rootLayout.findViewById(R.id.tv_quotation_right);
        title.setText("报价");
        settle.setText("结算");
        settle.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        settle.setOnClickListener(this);
        rootLayout.findViewById(R.id.tv_add_special_room).setOnClickListener(this);
        roomContainer = (LinearLayout) rootLayout.findViewById(R.id.ll_quo_rooms);
        loadRooms();
        return rootLayout;
    }

    /**
     * The drawing's rooms in order, each with its saved items or, if new, its suit's items; then the
     * saved rooms that are not in the drawing (special rooms).
     */
    private void loadRooms() {
        String userId = AppUtils2.getConfig(FWApplication.getInstance(), "userId", null);
        QuotationChargeRepository repository = new QuotationChargeRepository();
        services = repository.getServices(userId);
        suits = repository.getServiceSuits(userId);
        drawModel = FWApplication.getInstance().getDrawModel();
        quotationData = loadSaved();
        ArrayList<QuoDataModel.QuotationModel> saved = new ArrayList<>();
        // details is null in a fresh QuoDataModel, so nothing is restored then.
        if (quotationData.details != null) {
            for (QuoDataModel.QuotationModel model : quotationData.details) {
                if (deleteIds == null || !deleteIds.contains(model.id)) {
                    saved.add(model);
                }
            }
        }
        if (drawModel != null) {
            // A drawn room matches a saved one when its name equals the saved id, and a match
            // leaves saved. For example, saved [A, X] and drawn [A, B] give A with its saved
            // items, B with suit items, then X.
            for (RoomModel room : drawModel.getRooms()) {
                QuoDataModel.QuotationModel model = findById(saved, room.name);
                if (model != null) {
                    saved.remove(model);
                } else {
                    model = new QuoDataModel.QuotationModel();
                    model.id = room.name;
                    model.category = room.funcName;
                    model.services = new ArrayList<>();
                    // A new room gets the default items for its function, then counts taken from
                    // the drawing.
                    presenter.getDefaultItems(room.funcName, services, model.services, suits);
                    presenter.calculateServiceCount(room.funcName, model.services, room, drawModel);
                }
                addRoomView(model);
            }
        }
        // Saved rooms that are not in the drawing come after all the drawn rooms.
        for (QuoDataModel.QuotationModel model : saved) {
            addRoomView(model);
        }
    }

    private QuoDataModel loadSaved() {
        QuoDataModel data = null;
        // With no number, no stored row, or empty quotation_data, an empty QuoDataModel is
        // returned, so callers need no null check. Only the first row with that no is read.
        if (!TextUtils.isEmpty(quotationNo)) {
            List<HouseLayout> layouts = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", quotationNo);
            if (layouts != null && layouts.size() > 0 && !TextUtils.isEmpty(layouts.get(0).getQuotation_data())) {
                data = new Gson().fromJson(layouts.get(0).getQuotation_data(), QuoDataModel.class);
            }
        }
        return data != null ? data : new QuoDataModel();
    }

    private static QuoDataModel.QuotationModel findById(List<QuoDataModel.QuotationModel> models, String id) {
        for (QuoDataModel.QuotationModel model : models) {
            // Returns the first match; models with a null id never match.
            if (model.id != null && model.id.equals(id)) {
                return model;
            }
        }
        return null;
    }

    private QuoRoomView addRoomView(QuoDataModel.QuotationModel model) {
        // The room view's adapters cast their context to the activity, so it is built on it.
        QuoRoomView roomView = new QuoRoomView(_mActivity);
        // The tag is the model object itself, which findRoomView and calculateCounts read later.
        roomView.setTag(model);
        roomView.bindRoom(model.category, 0, 0, 0, 0);
        roomView.addServices(model.services, false);
        roomContainer.addView(roomView);
        return roomView;
    }

    private QuoRoomView findRoomView(String id) {
        // Each child is expected to be a QuoRoomView added by addRoomView, with a QuotationModel
        // as its tag.
        for (int i = 0; i < roomContainer.getChildCount(); i++) {
            QuoRoomView roomView = (QuoRoomView) roomContainer.getChildAt(i);
            QuoDataModel.QuotationModel model = (QuoDataModel.QuotationModel) roomView.getTag();
            if (model.id != null && model.id.equals(id)) {
                return roomView;
            }
        }
        return null;
    }

    /**
     * Counts for items of a room: a special room's from its entered areas, a drawn room's from the
     * drawing.
     */
    private void calculateCounts(QuoDataModel.QuotationModel model, ArrayList<ServiceModel> items) {
        // A room with area_list, such as one from AddSpecialRoomFragment, is counted from its
        // entered areas.
        if (model.area_list != null) {
            presenter.calculateCustomServiceCount(model, items);
        } else if (drawModel != null) {
            RoomModel room = null;
            // The last drawn room whose name equals the id is used; if none matches, room stays
            // null and is passed as it is.
            for (RoomModel r : drawModel.getRooms()) {
                if (r.name != null && r.name.equals(model.id)) {
                    room = r;
                }
            }
            presenter.calculateServiceCount(model.category, items, room, drawModel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quotation_back:
                _mActivity.onBackPressed();
                break;
            case R.id.tv_quotation_right:
                // Details are gathered from the views at each press, in display order, so edits
                // made in the room lists are included.
                ArrayList<QuoDataModel.QuotationModel> details = new ArrayList<>();
                for (int i = 0; i < roomContainer.getChildCount(); i++) {
                    details.add(((QuoRoomView) roomContainer.getChildAt(i)).getData());
                }
                quotationData.details = details;
                startForResult(QuotationSettlementFragment.newInstanceWithData(quotationData, quotationNo), REQUEST_SETTLEMENT);
                break;
            case R.id.tv_add_special_room:
                startForResult(AddSpecialRoomFragment.newInstance(), REQUEST_SPECIAL_ROOM);
                break;
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_ITEM) {
            // roomId in the result picks the view whose model id matches; an unknown id or a
            // missing list drops the result.
            QuoRoomView roomView = findRoomView(data.getString("roomId"));
            ArrayList<ServiceModel> picked = (ArrayList<ServiceModel>) data.getSerializable("add_data");
            if (roomView == null || picked == null) {
                return;
            }
            ArrayList<ServiceModel> items = new ArrayList<>();
            for (ServiceModel service : picked) {
                // Counts are then set on the copies, not on the picked objects.
                items.add(service.copy());
            }
            calculateCounts((QuoDataModel.QuotationModel) roomView.getTag(), items);
            roomView.addServices(items, false);
        } else if (requestCode == REQUEST_SPECIAL_ROOM) {
            String name = data.getString("room");
            // The top, bottom and wall strings must parse as floats, since Float.parseFloat throws
            // on a missing or non-numeric value.
            QuoDataModel.QuotationModel model = new QuoDataModel.QuotationModel();
            model.id = name;
            model.category = name;
            // index 0 is the top, 1 the bottom, 2 the walls, as calculateCustomServiceCount reads them
            model.area_list = new float[]{Float.parseFloat(data.getString("top")),
                    Float.parseFloat(data.getString("bottom")), Float.parseFloat(data.getString("wall"))};
            model.services = new ArrayList<>();
            // The entered name is passed as the room type for the default items.
            presenter.getDefaultItems(name, services, model.services, suits);
            presenter.calculateCustomServiceCount(model, model.services);
            addRoomView(model);
        } else if (requestCode == REQUEST_SETTLEMENT) {
            // A missing discount keeps the current value, while a missing buyout_price resets to
            // 0.
            quotationData.discount = data.getFloat("discount", quotationData.discount);
            quotationData.buyout_price = data.getFloat("buyout_price", 0);
        }
    }

    @Override
    protected String getPageName() {
        return "QuotationFragment";
    }
}
