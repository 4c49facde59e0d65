/*
 * Logs a user in against the Backend rule, opens the price list editor and waits until its list
 * shows a known item. It deletes that item through the AlertDialog's positive button and checks
 * the user's stored services no longer hold it. It then uses the add row of group 5, which has no
 * items, fills name, labour price, material price and unit, and saves. Finally it reads the stored
 * list again to check the new item's subtype, price and number. list forces layout so rows exist,
 * row finds a laid-out row by its name text, and names maps services to names in order.
 */
package com.teltedor.measure.view.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.service.quotation.QuotationChargeRepository;
import com.teltedor.measure.testing.Backend;
import com.teltedor.measure.testing.Login;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

/** The price list editor: the downloaded list by trade, an item deleted and a custom one added. */
@RunWith(RobolectricTestRunner.class)
public class QuotationSettingTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void anItemDeletedAndACustomOneAddedAreKeptInTheUsersList() throws Exception {
        // The returned user id is the key for every repository lookup below.
        String user = Login.as("13900000011");
        final QuotationSettingActivity activity = Robolectric.buildActivity(QuotationSettingActivity.class).setup().get();
        // The list fills in after the screen opens, so the row is polled for rather than read at
        // once.
        Login.until(() -> row(activity, "垃圾清运") != null);

        row(activity, "垃圾清运").findViewById(R.id.sub_item_delete_view).performClick();
        Login.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper for a second lets the work queued by the delete run before the
        // repository is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(names(new QuotationChargeRepository().getServices(user)).contains("垃圾清运"));

        // 安装 has no items yet: its only row is the add row
        list(activity).getChildAt(list(activity).getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(5, 0))).findViewById(R.id.ll_add_quote_item).performClick();
        // The add row for child 0 of group 5 sits at a flat position that list() has laid out.
        // Clicking it opens the editor, whose name field is awaited here.
        Login.until(() -> activity.findViewById(R.id.et_quo_name) != null);
        ((EditText) activity.findViewById(R.id.et_quo_name)).setText("安装灯具");
        ((EditText) activity.findViewById(R.id.et_quo_people_price)).setText("30");
        ((EditText) activity.findViewById(R.id.et_quo_material_price)).setText("5");
        ((EditText) activity.findViewById(R.id.et_quo_unit)).setText("个");
        // The button saves the item, and it appears in the list as a row with its name.
        activity.findViewById(R.id.button).performClick();
        Login.until(() -> row(activity, "安装灯具") != null);

        // A new repository reads the stored list. The item is taken to belong to the group it was
        // added under, 安装, with the labour figure 30 as its price.
        ArrayList<ServiceModel> services = new QuotationChargeRepository().getServices(user);
        ServiceModel added = services.get(names(services).indexOf("安装灯具"));
        assertEquals("安装", added.subtype);
        assertEquals(30f, added.price, 0f);
        assertNotNull(added.no);
    }

    /**
     * The exact 480 by 5000 size lets every group and child be laid out, so flat positions and
     * name scans reach all rows. The method returns null, or the list unmeasured, when it is
     * absent or hidden.
     */
    private static ExpandableListView list(QuotationSettingActivity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_quotation);
        if (list != null && list.isShown()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 5000);
        }
        return list;
    }

    /**
     * Returns the first laid-out row whose name text equals name, or null. This lets callers poll
     * until a row appears.
     */
    private static View row(QuotationSettingActivity activity, String name) {
        ExpandableListView list = list(activity);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.sub_item_name_view);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Names keep the services' order, so indexOf on the names is also an index into the services.
     */
    private static ArrayList<String> names(ArrayList<ServiceModel> services) {
        ArrayList<String> names = new ArrayList<>();
        for (ServiceModel service : services) {
            names.add(service.name);
        }
        return names;
    }
}
