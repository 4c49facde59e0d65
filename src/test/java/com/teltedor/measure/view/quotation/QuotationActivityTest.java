/*
 * Seeds user 7's price list and a living-room service suit, stores house HQ1, draws one 4000 by
 * 3000 room labelled 客厅, then opens the quotation screen for HQ1. It deletes the third row through
 * its confirm dialog, edits the first row's count, opens the settlement, and leaves it with back.
 * It then polls the house record until its quotation data is stored. On reopening with the same
 * drawing, the saved rows must come back instead of freshly computed counts. The helpers launch
 * the screen, force the list to lay out rows, read a row's count and find a visible dialog by tag.
 */
package com.teltedor.measure.view.quotation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.app.FWApplication;
import com.teltedor.measure.model.DrawModel;
import com.teltedor.measure.model.PointF;
import com.teltedor.measure.model.RoomModel;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.model.quotation.ServicesuitResp;
import com.teltedor.measure.model2.BaseDao;
import com.teltedor.measure.model2.HouseLayout;
import com.teltedor.measure.service.quotation.QuotationChargeRepository;
import com.teltedor.measure.testing.Login;
import com.teltedor.measure.util.AppUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A house's quotation: a drawn living room gets its suit's items with counts from the plan. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class QuotationActivityTest {
    /**
     * Used only to store the house and to poll its stored quotation data. The number HQ1 is what
     * open passes as the "no" extra.
     */
    private final BaseDao<HouseLayout> db = new BaseDao<>();

    @Test
    public void aQuotationEditedSettledAndReopenedKeepsItsItems() throws Exception {
        // User 7 here must match the id the services and suits are saved under and the house's
        // user id.
        AppUtils2.saveConfig(RuntimeEnvironment.getApplication(), "userId", "7");
        QuotationChargeRepository repository = new QuotationChargeRepository();
        ArrayList<ServiceModel> services = new ArrayList<>();
        // The helper gives all three the same price and subtype. The units differ and end up in
        // the count text, such as 平米 and 块.
        services.add(service("201", "铺地砖", "D", "平米"));
        services.add(service("202", "墙面刷漆", "Q", "平米"));
        services.add(service("203", "过门石", "T1", "块"));
        repository.saveServices("7", services);
        ServicesuitResp.ServiceSuit suit = new ServicesuitResp.ServiceSuit();
        suit.room_type = "客厅";
        // The suit's room type is the same string later set as the drawn room's funcName. That is
        // the link by which the three expected rows appear.
        suit.services = new String[] {"201", "202", "203"};
        ArrayList<ServicesuitResp.ServiceSuit> suits = new ArrayList<>();
        suits.add(suit);
        repository.saveServiceSuits("7", suits);
        HouseLayout house = new HouseLayout();
        house.setNo("HQ1");
        house.setUserid(7);
        db.insert(house);
        DrawModel drawing = new DrawModel(RuntimeEnvironment.application);
        // drawRoomPre returns a map; its "model" entry holds the room to size before it is drawn.
        RoomModel room = (RoomModel) drawing.drawRoomPre(new PointF(500, 500), null).get("model");
        // A 4000 by 3000 room gives the floor row's count x12.00平米, which is 4 m × 3 m.
        room.distance1 = 4000;
        room.distance2 = 3000;
        drawing.drawRoom(room);
        drawing.crateWallsByQuickRoom(room, false, false);
        drawing.rebuildRoom();
        // The label is set after rebuildRoom and on the room the model now holds, not on the local
        // room variable.
        drawing.getRooms().get(0).funcName = "客厅";

        ActivityController<QuotationActivity> first = open(drawing);
        ListView items = items(first.get());
        // There is one row per service in the suit, in the suit's order.
        assertEquals(3, items.getChildCount());
        assertEquals("x12.00平米", count(items, 0));
        assertEquals("x39.20平米", count(items, 1));
        assertEquals("x1块", count(items, 2));

        // the threshold deleted, the tiles' count edited
        items.getChildAt(2).findViewById(R.id.sub_item_delete_view).performClick();
        // Deleting asks for confirmation in a dialog fragment. The loop waits until shown finds it
        // open, then presses tv_sure.
        Login.until(() -> shown(first.get()) != null);
        shown(first.get()).getDialog().findViewById(R.id.tv_sure).performClick();
        // The edit view's amount field appears only after the edit click. The button saves the new
        // count, and the loop waits for the list to show again.
        items.getChildAt(0).findViewById(R.id.sub_item_edit_view).performClick();
        Login.until(() -> first.get().findViewById(R.id.et_quo_amount) != null);
        ((EditText) first.get().findViewById(R.id.et_quo_amount)).setText("13.5");
        first.get().findViewById(R.id.button).performClick();
        Login.until(() -> items(first.get()).isShown());

        // the settlement saves the quotation with the house when it is left
        first.get().findViewById(R.id.tv_quotation_right).performClick();
        // The settlement is taken as loaded once its bottom total has text.
        Login.until(() -> first.get().findViewById(R.id.bottom) != null
                && ((TextView) first.get().findViewById(R.id.bottom)).getText().length() > 0);
        // Leaving the screen is what writes the quotation to the house, so the loop polls the
        // stored record afterwards.
        first.get().onBackPressed();
        Login.until(() -> db.queryByEq(HouseLayout.class, "no", "HQ1").get(0).getQuotation_data() != null);
        // The first activity is torn down before the second launch so that only the reopened one
        // holds the drawing.
        first.pause().stop().destroy();

        // The deleted row stays gone, and the edited row keeps 13.50 rather than the computed
        // 12.00.
        ListView reopened = items(open(drawing).get());
        assertEquals(2, reopened.getChildCount());
        assertEquals("x13.50平米", count(reopened, 0));
        assertEquals("x39.20平米", count(reopened, 1));
    }

    /**
     * The drawing is placed on the application instance before setup(), so the activity finds it
     * when created. The method returns once the service list view exists.
     */
    private static ActivityController<QuotationActivity> open(DrawModel drawing) throws Exception {
        FWApplication.getInstance().setDrawModel(drawing);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotationActivity.class).putExtra("no", "HQ1");
        final ActivityController<QuotationActivity> controller = Robolectric.buildActivity(QuotationActivity.class, intent).setup();
        Login.until(() -> controller.get().findViewById(R.id.lv_service_content) != null);
        return controller;
    }

    /**
     * Rows exist as children only after measure and layout. The width is fixed at 480, and the
     * height follows from the measured list.
     */
    private static ListView items(QuotationActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_service_content);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private static String count(ViewGroup items, int row) {
        return ((TextView) items.getChildAt(row).findViewById(R.id.sub_item_count_view)).getText().toString();
    }

    /**
     * Pending transactions are run first so that a dialog fragment committed a moment ago can be
     * found. The method returns null unless its dialog is showing, which lets it serve as a poll
     * condition.
     */
    private static DialogFragment shown(QuotationActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteQuoDialogFragment");
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static ServiceModel service(String no, String name, String type, String unit) {
        ServiceModel service = new ServiceModel();
        service.no = no;
        service.name = name;
        service.type = type;
        service.subtype = "瓦工";
        service.unit = unit;
        service.price = 50;
        return service;
    }
}
