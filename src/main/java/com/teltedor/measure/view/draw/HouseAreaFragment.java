/*
 * Shows per-room and whole-house measurements from the application's shared DrawModel as rows in a
 * LinearLayout. onCreateView inflates the layout and loads the model. populateRooms then creates
 * one HouseAreaItemView per room plus a leading totals row. fillTotalRow writes row 0 and
 * fillRoomRows writes rows 1 to n, with every value made non-negative, rounded through
 * DecimalFormat and partly colored by setHighlightedText. While attached, the fragment listens for
 * event type 26 and rebuilds all rows on its handler when it arrives.
 */
package com.teltedor.measure.view.draw;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltedor.measure.R;
import com.teltedor.measure.app.BaseFragment;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.util.AppUtils2;
import com.teltedor.measure.util.EventBus;
import com.teltedor.measure.util.LayoutUtil;
import com.teltedor.measure.widget.HouseAreaItemView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HouseAreaFragment extends BaseFragment implements EventBus.EventListener {
    private DrawModel drawModel;
    private View rootView;
    private LinearLayout rootLayout;
    private String areaName;

    private String appTag;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * posted work runs on that thread rather than on the thread that delivers the event.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_house_area, container, false);
        // Requires an arguments Bundle; without one getArguments() returns null and this line
        // throws.
        areaName = getArguments().getString("");
        initDrawModel(rootView);
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        return "";
    }

    private void initDrawModel(View view) {
        // The model comes from the application singleton. When it is null the inflated layout is
        // returned with no rows added.
        drawModel = FWApplication.getInstance().getDrawModel();
        if (drawModel == null) {
            return;
        } else {
            populateRooms();
        }
    }

    private void populateRooms() {
        // With no rooms only a toast is shown. Rows from an earlier call stay in place, because
        // removeAllViews runs only in this branch.
        if (drawModel.getRooms().size() > 0) {
            rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root_area);
            // Old rows are cleared so that rebuilds triggered by onEvent do not pile up. Both fill
            // methods fetch rows by index and assume exactly rooms + 1 children.
            rootLayout.removeAllViews();
            // one row for the totals plus one row per room
            for (int i = 0; i < (drawModel.getRooms().size() + 1); i++) {
                HouseAreaItemView mAreaItem = new HouseAreaItemView(getContext());
                rootLayout.addView(mAreaItem);
            }
            float scale = AppUtils2.getScaleRatio(getContext());
            LayoutUtil.setScaledPadding(rootView.findViewById(R.id.ll_root_area), scale, 0);
            // The rows must already exist here, since both fill methods cast children of
            // rootLayout by position.
            fillTotalRow();
            fillRoomRows();
        } else {
            Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fillRoomRows() {
        ArrayList<RoomModel> rooms = drawModel.getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            RoomModel room = rooms.get(i);
            float mArea = drawModel.getRoomArea(room);
            float mWallArea = drawModel.getRoomWallArea(room);
            float mWallLength = drawModel.getRoomLength(room);
            float mWallTopLength = drawModel.getRoomTopLength(room);

            // Each value is made non-negative, formatted, and parsed back to float, so only the
            // precision kept by the format is displayed. For example, -12.3 becomes 12.3 before
            // formatting.
            DecimalFormat format = new DecimalFormat("");
            mArea = Float.parseFloat(format.format(Math.abs(mArea)));
            mWallArea = Float.parseFloat(format.format(Math.abs(mWallArea)));
            mWallLength = Float.parseFloat(format.format(Math.abs(mWallLength)));
            mWallTopLength = Float.parseFloat(format.format(Math.abs(mWallTopLength)));

            // The offset of 1 skips child 0, which holds the totals row.
            HouseAreaItemView roomItem = (HouseAreaItemView) rootLayout.getChildAt(i + 1);
            roomItem.getmAreaTitle().setText(room.funcName);
            setHighlightedText(roomItem.getmAreaView(), "" + mArea + "");
            setHighlightedText(roomItem.getmWallAreaView(), "" + mWallArea + "");
            setHighlightedText(roomItem.getmWallLengthView(), "" + mWallLength + "");
            setHighlightedText(roomItem.getmWallTopLengthView(), "" + mWallTopLength + "");
        }
    }

    private void fillTotalRow() {
        float mArea = 0;
        float mWallArea = 0;
        float mWallLength = 0;
        float mWallTopLength = 0;
        // Signed per-room values are summed first and the absolute value is taken only afterwards.
        // With room areas 10 and -4 the total shows 6, while the room rows show 10 and 4.
        for (RoomModel room : drawModel.getRooms()) {
            mArea += drawModel.getRoomArea(room);
            mWallArea += drawModel.getRoomWallArea(room);
            mWallLength += drawModel.getRoomLength(room);
            mWallTopLength += drawModel.getRoomTopLength(room);
        }
        DecimalFormat format = new DecimalFormat("");
        mArea = Float.parseFloat(format.format(Math.abs(mArea)));
        mWallArea = Float.parseFloat(format.format(Math.abs(mWallArea)));
        mWallLength = Float.parseFloat(format.format(Math.abs(mWallLength)));
        mWallTopLength = Float.parseFloat(format.format(Math.abs(mWallTopLength)));

        // Child 0 is reserved for the totals, matching the i + 1 offset used for the room rows.
        HouseAreaItemView roomItem = (HouseAreaItemView) rootLayout.getChildAt(0);
        roomItem.getmAreaTitle().setText("");
        setHighlightedText(roomItem.getmAreaView(), "" + mArea + "");
        setHighlightedText(roomItem.getmWallAreaView(), "" + mWallArea + "");
        setHighlightedText(roomItem.getmWallLengthView(), "" + mWallLength + "");
        setHighlightedText(roomItem.getmWallTopLengthView(), "" + mWallTopLength + "");
    }

    private void setHighlightedText(TextView textView, String content) {
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor(""));
        // The color span runs from index 6 to the end of the text, so the first six characters
        // keep the TextView's default color. content must be at least six characters long for
        // setSpan to accept the range.
        style.setSpan(redSpan, 6, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }

    @Override
    public void onEvent(int eventType, EventBus.Event data) {
        if (eventType == 26) {
            // reload the drawing and rebuild the rows on the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The model is fetched again because the application may now hold a different
                    // instance from the one cached at creation.
                    drawModel = FWApplication.getInstance().getDrawModel();
                    if (drawModel != null) {
                        populateRooms();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is tied to attach and detach, so rebuilds only happen while the fragment
        // has a context; onDetach removes the same listener.
        EventBus.register(26, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.unregister(26, this);
    }

}
