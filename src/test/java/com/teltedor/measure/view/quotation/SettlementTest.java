/*
 * Hosts the settlement fragment in a bare SupportActivity with one kitchen's quotation data for
 * house HL1, then checks the total text at the bottom as dialogs change it. The setup totals 10 ×
 * (100 + 20) + 1 × (300 + 0) = 1500. A field is clicked to open its dialog fragment, found by tag
 * once showing. The test edits the dialog's own views and confirms it. These are platform
 * DialogFragments, so lookups go through getFragmentManager.
 */
package com.teltedor.measure.view.quotation;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltedor.measure.R;
import com.teltedor.measure.model.quotation.QuoDataModel;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.testing.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class SettlementTest {
    private SupportActivity activity;
    /**
     * Assigned inside the setup poll, so each test reads the view that was found showing text.
     */
    private TextView total;

    /** A kitchen with 10 m² of tiles at 100 + 20 and one threshold at 300: 1500 yuan. */
    @Before
    public void openSettlement() throws Exception {
        QuoDataModel data = new QuoDataModel();
        data.details = new ArrayList<>();
        QuoDataModel.QuotationModel room = new QuoDataModel.QuotationModel();
        room.id = "厨房";
        room.services = new ArrayList<>();
        room.services.add(service("铺地砖", 100, 20, 10));
        room.services.add(service("安装大理石过门石", 300, 0, 1));
        data.details.add(room);
        activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        activity.loadRootFragment(android.R.id.content, QuotationSettlementFragment.newInstanceWithData(data, "HL1"));
        // Waits until the total is visible and filled, which means the fragment has computed it.
        Login.until(() -> {
            total = (TextView) activity.findViewById(R.id.bottom);
            return total != null && total.getVisibility() == View.VISIBLE && total.getText().length() > 0;
        });
    }

    @Test
    public void totalTakesTheDiscountThenTheForemanRateThenBothFees() throws Exception {
        assertEquals("工程总价：1500.00元", total.getText().toString());
        // A discount of 8 means 80 percent: 1500 × 0.8 = 1200.
        discount("8");
        assertEquals("工程总价：1200.00元", total.getText().toString());
        // The field tv_xjservice takes a rate, 5 meaning +5%, while the other two add fixed
        // amounts. So 1200 × 1.05 = 1260, plus 500 gives 1760.
        fee(R.id.tv_xjservice, "5");
        fee(R.id.tv_pt, "200");
        fee(R.id.tv_jlservice, "300");
        // 1500 × 0.8 × 1.05 + 200 + 300
        assertEquals("工程总价：1760.00元", total.getText().toString());
    }

    @Test
    public void aDiscountOfZeroOrTenIsRefused() throws Exception {
        // Each value reopens the dialog. A refusal shows the toast and leaves the total at 1500.
        for (String refused : new String[] {"0", "10"}) {
            discount(refused);
            assertEquals("您输入的折扣有误！", ShadowToast.getTextOfLatestToast());
            assertEquals("工程总价：1500.00元", total.getText().toString());
        }
    }

    /**
     * The discount dialog's second radio option enables its second input, where the value is
     * typed.
     */
    private void discount(String value) throws Exception {
        View dialog = open(R.id.et_discount, "roomFragment");
        dialog.findViewById(R.id.radio_btn2).performClick();
        ((EditText) dialog.findViewById(R.id.et_input_discount2)).setText(value);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * All three fee fields open the same tagged dialog, with a single rate input.
     */
    private void fee(int field, String value) throws Exception {
        View dialog = open(field, "InputTaxFragment");
        ((EditText) dialog.findViewById(R.id.et_input_rate)).setText(value);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    /**
     * Returns the dialog window's decor view, because the dialog's widgets are not in the
     * activity's own view tree.
     */
    private View open(int field, String tag) throws Exception {
        activity.findViewById(field).performClick();
        Login.until(() -> shown(activity, tag) != null);
        return shown(activity, tag).getDialog().getWindow().getDecorView();
    }

    private static DialogFragment shown(Activity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
    }

    private static ServiceModel service(String name, float price, float material, float count) {
        ServiceModel service = new ServiceModel();
        service.name = name;
        service.unit = "平米";
        service.price = price;
        service.material_price = material;
        service.count = count;
        return service;
    }
}
