/*
 * Edits the wall and floor tile settings of one room and computes how many pieces of each are
 * needed. The room comes in as a Tile in the "roomTile" extra. initViews reads it, finishing if it
 * is missing, and wires the label/input/unit rows and a FormatPicker; bindTile prefills fields
 * from the tile's positive or non-empty values. The two format fields are filled by picking, not
 * typing: a preset from the picker or a custom size from TileFormatFragment is written to the
 * field that pickerTarget names. calculate validates the inputs, computes both counts and writes
 * every value back into the tile. The back icon returns the tile to the caller only after a
 * calculation has succeeded.
 */
package com.teltedor.measure.view.draw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseActivity;
import com.teltedor.measure.model.Tile;
import com.teltedor.measure.widget.FormatPicker;

import java.util.ArrayList;

/**
 * 墙砖/地砖计算
 */

public class RoomTileCalActivity extends BaseActivity implements View.OnClickListener, TileFormatFragment.TileFormatListener, FormatPicker.PickerListener {
    private TextView houseNameView;
    private TextView perimeterView;
    private TextView areaView;
    private TextView wallCountView;
    private TextView floorCountView;
    private Button calcButton;

    private TextView wallHeightLabel;
    private EditText wallHeightInput;
    private TextView wallHeightUnit;

    private TextView wallFormatLabel;
    private EditText wallFormatInput;
    private TextView wallFormatUnit;

    private TextView wallPackageLabel;
    private EditText wallPackageInput;
    private TextView wallPackageUnit;

    private TextView wallLossLabel;
    private EditText wallLossInput;
    private TextView wallLossUnit;

    private TextView floorFormatLabel;
    private EditText floorFormatInput;
    private TextView floorFormatUnit;

    private TextView floorPackageLabel;
    private EditText floorPackageInput;
    private TextView floorPackageUnit;

    private TextView floorLossLabel;
    private EditText floorLossInput;
    private TextView floorLossUnit;

    private ImageView backButton;
    private LinearLayout pickerContainer;

    /**
     * Shared state: mutated by calculate and the format callbacks, and returned as the result by
     * finishWithResult.
     */
    private Tile tile;
    /**
     * Set only once calculate reaches its end with both wall and floor inputs valid; it gates
     * whether a result is returned.
     */
    private boolean calculated;
    private FormatPicker picker;
    /**
     * 0 means the wall format, 1 the floor format; showPicker sets it and both format callbacks
     * read it to decide which field to fill.
     */
    private int pickerTarget;

    /**
     * Static and shared by every instance. Entries are "width*height" in mm, the form
     * parseTileArea expects. The last entry is the custom marker that onFormatPicked checks for.
     */
    public static ArrayList<String> floorFormats = new ArrayList<>();
    public static ArrayList<String> wallFormats = new ArrayList<>();

    static {
        floorFormats.add("300*300");
        floorFormats.add("330*330");
        floorFormats.add("500*500");
        floorFormats.add("600*600");
        floorFormats.add("800*800");
        floorFormats.add("1000*1000");
        floorFormats.add("自定义");

        wallFormats.add("200*300");
        wallFormats.add("250*330");
        wallFormats.add("300*450");
        wallFormats.add("300*600");
        wallFormats.add("250*400");
        wallFormats.add("自定义");
    }


    /**
     * The extra key must match the one read in initViews and written in finishWithResult. Started
     * for a result, so the caller gets the counted tile back.
     */
    public static void start(Activity activity, Tile tile) {
        Intent intent = new Intent(activity, RoomTileCalActivity.class);
        intent.putExtra("roomTile", tile);
        // Request code 1; the caller receives the edited tile back under the same "roomTile" key.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_tile_cal);
        initViews();
        // finish in initViews does not stop onCreate, so this return keeps bindTile from
        // dereferencing a null tile.
        if (tile == null) {
            return;
        }
        bindTile();
    }

    private void bindTile() {
        houseNameView.setText(tile.getRoomName());
        perimeterView.setText("房间周长: " + tile.getRoomPerimeter() + "m");
        areaView.setText("房间面积: " + tile.getRoomArea() + "m²");

        // Zero or negative values are left out, so the field stays empty instead of showing 0.
        if (tile.getWallTileHeight() > 0) {
            wallHeightInput.setText(tile.getWallTileHeight() + "");
        }

        if (!TextUtils.isEmpty(tile.getWallTileFormat())) {
            wallFormatInput.setText(tile.getWallTileFormat());
        }
        if (tile.getWallTilePackageNum() > 0) {
            wallPackageInput.setText(tile.getWallTilePackageNum() + "");
        }
        if (tile.getWallTileLoss() > 0) {
            wallLossInput.setText(tile.getWallTileLoss() + "");
        }
        if (tile.getWallTileCount() > 0) {
            wallCountView.setText(tile.getWallTileCount() + "片");
        }

        if (!TextUtils.isEmpty(tile.getFloorTileFormat())) {
            floorFormatInput.setText(tile.getFloorTileFormat());
        }
        if (tile.getFloorTilePackageNum() > 0) {
            floorPackageInput.setText(tile.getFloorTilePackageNum() + "");
        }
        if (tile.getFloorTileLoss() > 0) {
            floorLossInput.setText(tile.getFloorTileLoss() + "");
        }
        if (tile.getFloorTileCount() > 0) {
            floorCountView.setText(tile.getFloorTileCount() + "片");
        }

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("墙砖地砖");

        // A null result covers both a missing extra and an extra stored under a different key.
        tile = (Tile) getIntent().getSerializableExtra("roomTile");
        if (tile == null) {
            showToast("数据异常,无法编辑");
            finish();
        }

        houseNameView = (TextView) findViewById(R.id.tv_tile_house_name);
        houseNameView.setOnClickListener(this);
        perimeterView = (TextView) findViewById(R.id.tv_house_zhouchang);
        areaView = (TextView) findViewById(R.id.tv_house_area);
        wallCountView = (TextView) findViewById(R.id.tv_tile_wall_count);
        floorCountView = (TextView) findViewById(R.id.tv_tile_floor_count);
        calcButton = (Button) findViewById(R.id.btn_tile_cal);
        calcButton.setOnClickListener(this);

        // Each row returns [label, input, unit]; only the input is used later, while the label and
        // unit are set once here.
        View[] items = bindRow(R.id.ll_wall_tile_pave_height, "铺贴高度:", "mm");
        wallHeightLabel = (TextView) items[0];
        wallHeightInput = (EditText) items[1];
        wallHeightUnit = (TextView) items[2];

        items = bindRow(R.id.ll_wall_tile_format, "产品规格:", "mm");
        wallFormatLabel = (TextView) items[0];
        wallFormatInput = (EditText) items[1];
        wallFormatUnit = (TextView) items[2];

        items = bindRow(R.id.ll_wall_tile_package_count, "包装数量:", "片/箱");
        wallPackageLabel = (TextView) items[0];
        wallPackageInput = (EditText) items[1];
        wallPackageUnit = (TextView) items[2];

        items = bindRow(R.id.ll_wall_tile_loss, "损耗:", "%");
        wallLossLabel = (TextView) items[0];
        wallLossInput = (EditText) items[1];
        wallLossUnit = (TextView) items[2];

        items = bindRow(R.id.ll_floor_tile_format, "产品规格:", "mm");
        floorFormatLabel = (TextView) items[0];
        floorFormatInput = (EditText) items[1];
        floorFormatUnit = (TextView) items[2];

        items = bindRow(R.id.ll_floor_tile_package_count, "包装数量:", "片/箱");
        floorPackageLabel = (TextView) items[0];
        floorPackageInput = (EditText) items[1];
        floorPackageUnit = (TextView) items[2];

        items = bindRow(R.id.ll_floor_tile_loss, "损耗:", "%");
        floorLossLabel = (TextView) items[0];
        floorLossInput = (EditText) items[1];
        floorLossUnit = (TextView) items[2];

        // Not focusable, so the keyboard cannot be used to type in these fields; a tap opens the
        // picker instead.
        wallFormatInput.setFocusable(false);
        floorFormatInput.setFocusable(false);
        wallFormatInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker(0);
            }
        });

        floorFormatInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPicker(1);
            }
        });

        // The picker is built once and attached to this container, and each showPicker call reuses
        // it.
        pickerContainer = (LinearLayout) findViewById(R.id.ll_house_tile_cal);
        picker = new FormatPicker(RoomTileCalActivity.this, pickerContainer);
        picker.setListener(this);
    }

    /**
     * Row layout: label at child 0, child 1 holds the input and its unit.
     */
    private View[] bindRow(int resId, String label, String unit) {
        // The casts depend on the row layout; a row with a different child structure throws
        // ClassCastException here.
        View[] items = new View[3];
        items[0] = ((LinearLayout) findViewById(resId)).getChildAt(0);
        ((TextView) items[0]).setText(label);

        items[1] = ((LinearLayout) ((LinearLayout) findViewById(resId)).getChildAt(1)).getChildAt(0);
        items[2] = ((LinearLayout) ((LinearLayout) findViewById(resId)).getChildAt(1)).getChildAt(1);

        ((TextView) items[2]).setText(unit);

        return items;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finishWithResult();
                break;
            case R.id.btn_tile_cal:
                calculate();
                break;
        }
    }

    private void showPicker(final int target) {
        ArrayList<String> formats = new ArrayList<>();
        pickerTarget = target;
        // Only targets 0 and 1 are handled; any other value leaves the picker hidden.
        if (target == 0) {
            picker.setData(wallFormats, wallFormatInput, "选择规格");
            picker.show();
        } else if (target == 1) {
            picker.setData(floorFormats, floorFormatInput, "选择规格");
            picker.show();
        }

    }

    private void calculate() {
        String wallFormatStr = wallFormatInput.getText().toString();
        // The wall format and package count are required, while height and loss default to "0". An
        // empty height gives a wall area of 0, and countWallTiles clamps the result to 0 pieces.
        if ("".equals(wallFormatStr)) {
            showToast("请先选择墙砖产品规格");
            return;
        }
        String wallPackageStr = wallPackageInput.getText().toString();
        if ("".equals(wallPackageStr)) {
            showToast("请输入墙砖包装数量");
            return;
        }
        String wallTileHeightStr = wallHeightInput.getText().toString();
        if ("".equals(wallTileHeightStr)) {
            wallTileHeightStr = "0";
        }
        String wallTileLossStr = wallLossInput.getText().toString();
        if ("".equals(wallTileLossStr)) {
            wallTileLossStr = "0";
        }

        // parseFloat turns any unparsable text into 0 instead of throwing.
        float wallTileHeight = parseFloat(wallTileHeightStr);
        float wallPackage = parseFloat(wallPackageStr);
        float wallLoss = parseFloat(wallTileLossStr);

        float wallTileArea = parseTileArea(wallFormatStr);
        int wallTileCount = countWallTiles(wallTileHeight, wallTileArea, wallLoss);

        // The wall count is shown before the floor inputs are checked. If a floor check fails, the
        // new wall count stays on screen, but the tile and calculated stay unchanged.
        wallCountView.setText(wallTileCount + "片");

        String floorFormatStr = floorFormatInput.getText().toString();
        if ("".equals(floorFormatStr)) {
            showToast("请先选择地砖产品规格");
            return;
        }
        String floorPackageStr = floorPackageInput.getText().toString();
        if ("".equals(floorPackageStr)) {
            showToast("请输入地砖包装数量");
            return;
        }
        String floorTileLossStr = floorLossInput.getText().toString();
        if ("".equals(floorTileLossStr)) {
            floorTileLossStr = "0";
        }
        float floorTileArea = parseTileArea(floorFormatStr);
        // Truncated toward zero, so "12.7" is stored as 12 pieces per box.
        int floorPackage = (int) parseFloat(floorPackageStr);
        float floorLoss = parseFloat(floorTileLossStr);
        int floorTileCount = countFloorTiles(floorTileArea, floorLoss);

        floorCountView.setText(floorTileCount + "片");

        // These writes happen only after both halves pass validation. The loss, height and package
        // values are truncated to int, so a loss of 7.5 is stored as 7.
        tile.setFloorTileCount(floorTileCount);
        tile.setFloorTileFormat(floorFormatStr);
        tile.setFloorTilePackageNum(floorPackage);
        tile.setFloorTileLoss((int) floorLoss);
        tile.setWallTileCount(wallTileCount);
        tile.setWallTileFormat(wallFormatStr);
        tile.setWallTilePackageNum((int) wallPackage);
        tile.setWallTileLoss((int) wallLoss);
        tile.setWallTileHeight((int) wallTileHeight);


        calculated = true;
    }

    /**
     * Room area 9 m², loss 0 and a 500*500 tile (0.25 m²) give 9 * 1 / 0.25 = 36 pieces.
     */
    private int countFloorTiles(float tileArea, float lossPercent) {
        // Room area in m², tile area in mm². Truncated toward zero. A tile area of 0 yields float
        // infinity, which the cast turns into Integer.MAX_VALUE, or NaN, which it turns into 0.
        return (int) (tile.getRoomArea() * (1 + lossPercent / 100) / (tileArea / 1000000));
    }

    /**
     * The door/window area is subtracted before the loss factor is applied, so the loss only
     * inflates the area that is actually tiled.
     */
    private int countWallTiles(float wallHeight, float tileArea, float lossPercent) {
        // Perimeter in m, height in mm, door/window area in m², tile area in mm². Perimeter 10,
        // height 2000, door/window area 3, loss 10 and tile 500*1000 give (20 - 3) * 1.1 / 0.5 =
        // 37.4, truncated to 37. A wall area below the door/window area (an empty height) counts
        // as 0.
        return (int) (Math.max(0, tile.getRoomPerimeter() * wallHeight / 1000 - tile.getRoomDoorWindowAreas()) * (1 + lossPercent / 100) / (tileArea / 1000000));
    }

    /**
     * Parses a "width*height" format into its area, 0 if malformed.
     */
    private float parseTileArea(String formatStr) {
        float width, height;
        try {
            // Splits on a literal asterisk, since the regex escape makes it literal: "300*450"
            // gives 135000 mm². A string with no asterisk fails on strs[1] and returns 0; parts
            // after the second are ignored.
            String[] strs = formatStr.split("\\*");
            width = parseFloat(strs[0]);
            height = parseFloat(strs[1]);
        } catch (Exception e) {
            return 0;
        }
        return width * height;
    }

    /**
     * Any failure, whether unparsable text or null, falls back to 0; exponent forms such as "1e3"
     * parse as 1000.
     */
    private float parseFloat(String str) {
        float f = 0;
        try {
            return Float.valueOf(str);
        } catch (Exception e) {

        }
        return f;
    }

    private void finishWithResult() {
        // Without a calculation, setResult is never called and the caller receives RESULT_CANCELED
        // with no data.
        if (calculated) {
            Intent intent = new Intent();
            intent.putExtra("roomTile", tile);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onFormatPicked(String packageFormat, int count) {
        // The custom marker opens TileFormatFragment. pickerTarget is left as showPicker set it,
        // so onFormatChanged later fills the same field.
        if (!"自定义".equals(packageFormat)) {
            if (pickerTarget == 0) {
                tile.setWallTileFormat(packageFormat);
                wallFormatInput.setText(packageFormat);
            } else if (pickerTarget == 1) {
                tile.setFloorTileFormat(packageFormat);
                floorFormatInput.setText(packageFormat);
            }
        } else {
            TileFormatFragment formatFragment = new TileFormatFragment();
            formatFragment.show(getFragmentManager(), "TileFormatFragment");
            formatFragment.setListener(this);
        }
    }


    @Override
    public void onFormatChanged(String format) {
        // Keeps the tile and the field in step even before calculate runs; calculate reads the
        // format back from the field.
        if (pickerTarget == 0) {
            tile.setWallTileFormat(format);
            wallFormatInput.setText(format);
        } else if (pickerTarget == 1) {
            tile.setFloorTileFormat(format);
            floorFormatInput.setText(format);
        }
    }
}
