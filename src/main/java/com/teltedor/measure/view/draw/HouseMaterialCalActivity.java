/*
 * Lets the user attach material items to each room of a house and prices them from that room's
 * floor area, wall area and ceiling perimeter. launch passes the house number and a JSON list of
 * room areas. onCreate reads them, and loadRooms merges that list with the materials saved on the
 * HouseLayout row and recalculates each item. refresh then draws every room, its items and the
 * grand total. Adding an item from the input fields, or long-pressing one to remove it, changes
 * the shared rooms list, writes the whole list back as JSON through save, and redraws.
 */
package com.teltedor.measure.view.draw;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.RoomAreaModel;
import com.teltedor.measure.model.RoomMaterialModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 户型材料计算：按各房间的地面面积、墙面面积和顶面周长计算材料数量与价格，保存在户型的 materials 中
 */
public class HouseMaterialCalActivity extends BaseActivity implements View.OnClickListener {

    private String houseNo;
    /**
     * Holds one entry per named room, in the order of the area list; the spinner positions follow
     * the same order, and addItem relies on that to pick the room.
     */
    private ArrayList<RoomMaterialModel> rooms = new ArrayList<>();

    private LinearLayout roomsLayout;
    private TextView totalView;
    private Spinner roomSpinner;
    private EditText projectInput;
    private EditText formatInput;
    private EditText priceInput;
    private EditText unitInput;
    private EditText lossInput;
    private EditText markInput;

    /**
     * @param area 户型的 detail_area(各房间面积)；为空时由 drawModel 计算
     */
    public static void launch(Context context, String houseNo, DrawModel drawModel, String area) {
        // An empty or null area string falls back to the areas computed from the drawing; with no
        // drawing either, the extra goes out as it is and loadRooms reports that there are no
        // rooms.
        if (TextUtils.isEmpty(area) && drawModel != null) {
            area = drawModel.calcuRoomlAreas();
        }
        Intent intent = new Intent(context, HouseMaterialCalActivity.class);
        intent.putExtra("houseNo", houseNo);
        intent.putExtra("area", area);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_material_cal);
        houseNo = getIntent().getStringExtra("houseNo");
        roomsLayout = (LinearLayout) findViewById(R.id.ll_material_rooms);
        totalView = (TextView) findViewById(R.id.tv_material_total);
        roomSpinner = (Spinner) findViewById(R.id.sp_material_room);
        projectInput = (EditText) findViewById(R.id.et_material_project);
        formatInput = (EditText) findViewById(R.id.et_material_format);
        priceInput = (EditText) findViewById(R.id.et_material_price);
        unitInput = (EditText) findViewById(R.id.et_material_unit);
        lossInput = (EditText) findViewById(R.id.et_material_loss);
        markInput = (EditText) findViewById(R.id.et_material_mark);
        findViewById(R.id.btn_material_add).setOnClickListener(this);
        // loadRooms must run before refresh, because refresh only draws what loadRooms put into
        // rooms.
        loadRooms(getIntent().getStringExtra("area"));
        refresh();
    }

    /**
     * 房间取自面积列表(首行为总面积，跳过)，已保存的材料按房间编号接上，并按当前面积重新计算
     */
    private void loadRooms(String area) {
        List<RoomAreaModel> areas = null;
        // Malformed JSON is only logged; areas then stays null and the screen shows no rooms.
        try {
            areas = new Gson().fromJson(area, new TypeToken<List<RoomAreaModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (areas == null) {
            showToast("没有成型的房间");
            return;
        }
        List<RoomMaterialModel> saved = null;
        // Only the first row with this house number is read; with no row, or with empty materials,
        // every room starts with no items.
        List<HouseLayout> records = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", houseNo);
        if (records.size() > 0 && !TextUtils.isEmpty(records.get(0).getMaterials())) {
            try {
                saved = new Gson().fromJson(records.get(0).getMaterials(), new TypeToken<List<RoomMaterialModel>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (RoomAreaModel areaModel : areas) {
            // Entries without a name get neither a room nor a spinner entry.
            if (TextUtils.isEmpty(areaModel.name)) {
                continue;
            }
            RoomMaterialModel room = null;
            if (saved != null) {
                // The loop does not stop at a match, so if several saved entries share a room
                // number, the last one is used.
                for (RoomMaterialModel s : saved) {
                    if (areaModel.name.equals(s.roomNo)) {
                        room = s;
                    }
                }
            }
            if (room == null) {
                room = new RoomMaterialModel();
            }
            // A saved entry keeps its items, but its area fields are overwritten with the current
            // measurements, so the items are priced against the latest sketch.
            room.roomNo = areaModel.name;
            room.roomName = areaModel.funcName;
            room.ground_area = areaModel.area;
            room.wall_area = areaModel.wallArea;
            room.top_perimeter = areaModel.topLength;
            if (room.itemModels == null) {
                room.itemModels = new ArrayList<>();
            }
            // Each item is recalculated from its stored format, unit price and loss with the new
            // area values; these figures reach the database only on the next save.
            for (RoomMaterialModel.MaterialItemModel item : room.itemModels) {
                item.execCal(item.format, item.unitPrice, item.loss, room.ground_area, room.wall_area, room.top_perimeter);
            }
            rooms.add(room);
            names.add(room.roomName);
        }
        roomSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_material_add) {
            addItem();
        }
    }

    private void addItem() {
        // With no rooms loaded the spinner is empty, so the button does nothing.
        if (rooms.size() == 0) {
            return;
        }
        String project = projectInput.getText().toString().trim();
        String format = formatInput.getText().toString().trim();
        if (TextUtils.isEmpty(project)) {
            showToast("请输入材料项目");
            return;
        }
        if (TextUtils.isEmpty(format)) {
            showToast("请输入规格或数量");
            return;
        }
        // The spinner position indexes rooms directly, which holds because both were filled in the
        // same loop.
        RoomMaterialModel room = rooms.get(roomSpinner.getSelectedItemPosition());
        RoomMaterialModel.MaterialItemModel item = new RoomMaterialModel.MaterialItemModel();
        item.project = project;
        item.format = format;
        item.unit = unitInput.getText().toString().trim();
        item.mark = markInput.getText().toString().trim();
        // 损耗按百分比输入，计算用小数
        item.loss = parseFloat(lossInput.getText().toString()) / 100;
        // Price and loss fall back to 0 when they are empty or not a number; for example, a loss
        // entry of 5 is stored as 0.05.
        item.execCal(format, parseFloat(priceInput.getText().toString()), item.loss,
                room.ground_area, room.wall_area, room.top_perimeter);
        // The item goes into the room object held in rooms, so save serialises it along with
        // everything else.
        room.itemModels.add(item);
        save();
        refresh();
    }

    private void removeItem(RoomMaterialModel room, RoomMaterialModel.MaterialItemModel item) {
        room.itemModels.remove(item);
        save();
        refresh();
    }

    private void save() {
        ContentValues values = new ContentValues();
        // The whole rooms list, including the area fields and every item, replaces the materials
        // column of the house row.
        values.put("materials", new Gson().toJson(rooms));
        new BaseDao<HouseLayout>().updateByEq(HouseLayout.class, values, "no", houseNo);
    }

    /**
     * 每个房间一段：面积信息，下面是材料，长按材料删除
     */
    private void refresh() {
        // Every change rebuilds all views from rooms instead of updating them in place.
        roomsLayout.removeAllViews();
        // 8 dp converted to pixels: at density 2.0 this is 16 px, and items are indented by twice
        // that.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        float total = 0;
        for (final RoomMaterialModel room : rooms) {
            TextView header = new TextView(this);
            header.setPadding(padding, padding, padding, padding);
            header.setTextColor(0xFF333333);
            header.setText(room.roomName + "  地面 " + room.ground_area + "m²  墙面 " + room.wall_area
                    + "m²  顶面周长 " + room.top_perimeter + "m");
            roomsLayout.addView(header);
            for (final RoomMaterialModel.MaterialItemModel item : room.itemModels) {
                TextView itemView = new TextView(this);
                itemView.setPadding(padding * 2, padding / 2, padding, padding / 2);
                itemView.setText(item.project + "  " + item.format + "  " + item.count + item.unit + " × "
                        + item.unitPrice + " = " + item.totalPrice + (TextUtils.isEmpty(item.mark) ? "" : "  " + item.mark));
                // The listener captures this room and this item, so a long press removes exactly
                // that object from that room's list.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        removeItem(room, item);
                        return true;
                    }
                });
                roomsLayout.addView(itemView);
                // The total sums every item's totalPrice across all rooms.
                total += item.totalPrice;
            }
        }
        // Rounds the sum to two decimals: 123.456 becomes 12345.6, rounds to 12346 and is shown as
        // 123.46.
        totalView.setText("合计: " + Math.round(total * 100) / 100f + "元");
    }

    /**
     * Returns 0 for empty, malformed or null text instead of throwing.
     */
    private float parseFloat(String str) {
        try {
            return Float.valueOf(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
