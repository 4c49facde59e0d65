/*
 * Form for a house's community, owner and detail fields, backed by the HouseLayout table.
 * onCreateView fills the spinners with the codec's labels and, when editing, loads the row by "no"
 * and fills the form. save() gathers the fields into detailInfo, then either inserts a new row and
 * opens SketchActivity or updates the existing row. It then finishes the activity.
 */
package com.teltedor.measure.view.draw;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.codec.IdGenerator;
import com.teltedor.measure.codec.RoomAttributeCodec;
import com.teltedor.measure.model.HouseDetailInfo;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 户型详情: the community, owner and house details of one house. With flag "new" saving creates
 * the house record and opens its sketch; with a "no" it edits that record.
 */
public class HouseDetailFragment extends Fragment {
    /**
     * One codec both labels the spinners and parses the chosen labels back into codes, so the two
     * must round-trip.
     */
    private final RoomAttributeCodec codec = new RoomAttributeCodec();
    private EditText communityEdit, ownerEdit, mobileEdit, descEdit, familyEdit;
    private Spinner houseTypeSpinner, styleSpinner, purposeSpinner, jobSpinner;
    private String houseNo;
    private boolean isNew;
    private HouseLayout house;
    /**
     * Parsed from the loaded row, or created on the first save, so edits keep the original
     * measure_time.
     */
    private HouseDetailInfo detailInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_detail, container, false);
        communityEdit = (EditText) view.findViewById(R.id.et_community);
        ownerEdit = (EditText) view.findViewById(R.id.et_owner);
        mobileEdit = (EditText) view.findViewById(R.id.et_mobile);
        descEdit = (EditText) view.findViewById(R.id.et_hl_desc);
        familyEdit = (EditText) view.findViewById(R.id.et_family_num);
        // House type covers codes 0..9, 10 entries. The others start at -1, so style -1..10 gives
        // 12 labels with -1 at index 0.
        houseTypeSpinner = spinner(view, R.id.sp_house_type, 0, 9);
        styleSpinner = spinner(view, R.id.sp_decorate_style, -1, 10);
        purposeSpinner = spinner(view, R.id.sp_decorate_purpose, -1, 4);
        jobSpinner = spinner(view, R.id.sp_owner_job, -1, 6);
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Bundle args = getArguments();
        // Arguments are required here, because getArguments is used without a null check.
        houseNo = args.getString("no");
        isNew = "new".equals(args.getString("flag"));
        // An unknown number leaves house null and the form empty; save then neither inserts nor
        // updates, but still finishes.
        if (!isNew && houseNo != null) {
            List<HouseLayout> rows = new BaseDao<HouseLayout>().queryByEq(HouseLayout.class, "no", houseNo);
            if (rows != null && rows.size() > 0) {
                house = rows.get(0);
                showHouse();
            }
        }
        return view;
    }

    /**
     * Fills a spinner with the codec's labels of codes from..to, in code order.
     */
    private Spinner spinner(View root, int id, int from, int to) {
        // Code c goes to index c - from, so from -1 to 4 gives 6 entries with -1 at index 0.
        String[] labels = new String[to - from + 1];
        for (int code = from; code <= to; code++) {
            labels[code - from] = label(id, code);
        }
        Spinner spinner = (Spinner) root.findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, labels));
        return spinner;
    }

    private String label(int spinnerId, int code) {
        // The formatter is chosen by spinner id, and any id not listed uses occupation.
        if (spinnerId == R.id.sp_house_type) return codec.formatRoomLayout(code);
        if (spinnerId == R.id.sp_decorate_style) return codec.formatDecorStyle(code);
        if (spinnerId == R.id.sp_decorate_purpose) return codec.formatLivingPurpose(code);
        return codec.formatOccupation(code);
    }

    private void showHouse() {
        communityEdit.setText(house.getCommunity_name());
        ownerEdit.setText(house.getOwnername());
        mobileEdit.setText(house.getMobile());
        descEdit.setText(house.getHl_desc());
        // House type codes start at 0, so a code is its own index.
        houseTypeSpinner.setSelection(codec.parseRoomLayout(house.getHouseTypeText()));
        detailInfo = HouseDetailInfo.fromJson(house.getDetail_info());
        if (detailInfo != null) {
            // A family size of 0 shows as an empty field.
            familyEdit.setText(detailInfo.family_num > 0 ? detailInfo.family_num + "" : "");
            // The +1 undoes the -1 start of these lists, so a stored style of -1 selects index 0.
            styleSpinner.setSelection(detailInfo.decorate_style + 1);
            purposeSpinner.setSelection(detailInfo.decorate_purpose + 1);
            jobSpinner.setSelection(detailInfo.owner_job + 1);
        }
    }

    private static String textOf(EditText edit) {
        String text = edit.getText().toString().trim();
        // Blank fields become null, so they are not stored as empty strings.
        return text.length() == 0 ? null : text;
    }

    private void save() {
        if (detailInfo == null) {
            detailInfo = new HouseDetailInfo();
            // measure_time is set only when detailInfo is first created.
            detailInfo.measure_time = System.currentTimeMillis();
        }
        detailInfo.initNo();
        String family = textOf(familyEdit);
        // An empty field stores 0, which showHouse displays as blank again.
        detailInfo.family_num = family == null ? 0 : Integer.parseInt(family);
        // Selections are parsed back from their labels rather than taken from positions.
        detailInfo.decorate_style = codec.parseDecorStyle((String) styleSpinner.getSelectedItem());
        detailInfo.decorate_purpose = codec.parseLivingPurpose((String) purposeSpinner.getSelectedItem());
        detailInfo.owner_job = codec.parseOccupation((String) jobSpinner.getSelectedItem());
        int houseType = codec.parseRoomLayout((String) houseTypeSpinner.getSelectedItem());
        // Timestamp of 14 digits, year down to second, used for both create and modify times.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        BaseDao<HouseLayout> dao = new BaseDao<>();

        if (isNew) {
            HouseLayout layout = new HouseLayout();
            layout.setNo(IdGenerator.randomUuid());
            layout.setUserid(Integer.parseInt(new UserManager(getContext()).getUserId()));
            layout.setCommunity_name(textOf(communityEdit));
            layout.setOwnername(textOf(ownerEdit));
            layout.setMobile(textOf(mobileEdit));
            // Unlike the other text fields, the description is stored as an empty string when
            // blank.
            layout.setHl_desc(descEdit.getText().toString().trim());
            layout.setHouse_type(houseType);
            layout.setDetail_info(detailInfo.toJson());
            layout.setCreate_time(now);
            layout.setModify_time(now);
            layout.setYun_flag(0);
            dao.insert(layout);
            // A new house goes straight to its sketch, flagged as new and given its community
            // name.
            Intent intent = new Intent(getActivity(), SketchActivity.class);
            intent.putExtra("no", layout.getNo());
            intent.putExtra("newFlag", true);
            intent.putExtra("community", layout.getCommunity_name());
            startActivity(intent);
        } else if (house != null) {
            ContentValues values = new ContentValues();
            values.put("community_name", textOf(communityEdit));
            values.put("ownername", textOf(ownerEdit));
            values.put("mobile", textOf(mobileEdit));
            values.put("hl_desc", descEdit.getText().toString().trim());
            values.put("house_type", houseType);
            values.put("detail_info", detailInfo.toJson());
            values.put("modify_time", now);
            values.put("yun_flag", 0);
            // The row is matched by the number read from the arguments.
            dao.updateByEq(HouseLayout.class, values, "no", houseNo);
            Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
        }
        // Finishing even after starting SketchActivity means going back from the sketch does not
        // return to this form.
        getActivity().finish();
    }
}
