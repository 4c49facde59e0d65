/*
 * Builds one Tile per room of a house's saved sketch and lists each with its perimeter and area,
 * plus its wall and floor tile counts once they exist. loadRooms parses the HouseLayout data into
 * a DrawModel and fills tiles; rows holds the matching display strings, and refreshRows rebuilds
 * it from tiles. Tapping a row opens RoomTileCalActivity with that room's Tile. A Tile returned in
 * onActivityResult replaces the entry with the same room number, and then the list is redrawn.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.Tile;
import com.teltedor.measure.model.WallModel;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 户型的墙砖地砖：列出各房间，点击一个房间进入 RoomTileCalActivity 计算
 */
public class HouseTilesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String houseNo;
    /**
     * Kept index-aligned with rows, so a list position maps straight to its Tile.
     */
    private ArrayList<Tile> tiles = new ArrayList<>();
    private ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void launch(Context context, String houseNo) {
        Intent intent = new Intent(context, HouseTilesActivity.class);
        intent.putExtra("houseNo", houseNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_tiles);
        houseNo = getIntent().getStringExtra("houseNo");
        ListView listView = (ListView) findViewById(R.id.lv_house_tiles);
        // The adapter wraps rows itself, so refreshRows only has to edit that list and notify.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadRooms();
    }

    private void loadRooms() {
        List<HouseLayout> records = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", houseNo);
        // A missing row or empty sketch data leaves the list empty.
        if (records.size() == 0 || TextUtils.isEmpty(records.get(0).getData())) {
            showToast("当前户型不存在");
            return;
        }
        DrawModel drawModel = new DrawModel(records.get(0).getData());
        for (RoomModel room : drawModel.getRooms()) {
            Tile tile = new Tile();
            tile.setHouseNo(houseNo);
            tile.setRoomNo(room.name);
            tile.setRoomName(room.funcName);
            // 墙砖按整圈墙长铺贴，再减去门窗面积(与墙面面积的算法相同)
            tile.setRoomPerimeter(drawModel.getRoomTopLength(room));
            tile.setRoomArea(drawModel.getRoomArea(room));
            float openingArea = 0;
            // Opening areas are summed over straight walls only; arc walls add nothing.
            for (WallModel wall : room.realityWalls) {
                if (wall.isArcwall != 1) {
                    openingArea += drawModel.getOpeningAreaInWall(wall);
                }
            }
            // The summed opening area is divided by 1e6 before it is stored; for example,
            // 2,400,000 becomes 2.4.
            tile.setRoomDoorWindowAreas(openingArea / 1e6f);
            tiles.add(tile);
        }
        refreshRows();
    }

    private void refreshRows() {
        rows.clear();
        for (Tile tile : tiles) {
            String row = tile.getRoomName() + "  周长 " + tile.getRoomPerimeter() + "m  面积 " + tile.getRoomArea() + "m²";
            // The tile line appears only once a room has a wall or floor count above zero.
            if (tile.getWallTileCount() > 0 || tile.getFloorTileCount() > 0) {
                row += "\n墙砖 " + tile.getWallTileFormat() + " " + tile.getWallTileCount() + "片  地砖 "
                        + tile.getFloorTileFormat() + " " + tile.getFloorTileCount() + "片";
            }
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoomTileCalActivity.start(this, tiles.get(position));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not OK, or has no data, is ignored whatever the request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Tile result = (Tile) data.getSerializableExtra("roomTile");
        if (result == null) {
            return;
        }
        for (int i = 0; i < tiles.size(); i++) {
            // Matched by room number, not by position; every tile with that number is replaced.
            if (TextUtils.equals(tiles.get(i).getRoomNo(), result.getRoomNo())) {
                tiles.set(i, result);
            }
        }
        refreshRows();
    }
}
