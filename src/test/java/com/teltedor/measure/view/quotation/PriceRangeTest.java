/*
 * Robolectric test of the price check in the add-quotation-item fragment. It hosts the fragment in
 * a bare SupportActivity for a tiling item whose price range is 40 to 65. It then commits a price
 * above the range, which must be refused with a toast, and then the range's upper bound, which
 * must be accepted.
 */
package com.teltedor.measure.view.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teltedor.measure.R;
import com.teltedor.measure.model.quotation.ServiceModel;
import com.teltedor.measure.testing.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.yokeyword.fragmentation.SupportActivity;

@RunWith(RobolectricTestRunner.class)
public class PriceRangeTest {

    @Test
    public void aPriceOutsideTheItemsRangeIsRefusedAndOneInsideIsTaken() throws Exception {
        ServiceModel tiles = new ServiceModel();
        tiles.name = "铺地砖";
        tiles.unit = "平米";
        // The item's price range is 40 to 65 with a starting price of 50. So 70 falls outside the
        // range, and 65 tests that the upper bound itself is allowed.
        tiles.price_list = new float[] {40, 65};
        tiles.price = 50;
        final SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The fragment is loaded as the root of the activity's content view, built from the item
        // with both index arguments 0.
        activity.loadRootFragment(android.R.id.content, AddQuoItemFragment.newInstanceWithData(tiles, 0, 0));
        Login.until(() -> activity.findViewById(R.id.add_quo_price_content) != null);
        EditText price = (EditText) activity.findViewById(R.id.add_quo_price_content);

        price.setText("70");
        activity.findViewById(R.id.add_quo_commit_btn).performClick();
        assertEquals("您输入的人工单价不在价格区间！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        price.setText("65");
        activity.findViewById(R.id.add_quo_commit_btn).performClick();
        // Accepting the price ends the host activity, which stays open after the refused price.
        assertTrue(activity.isFinishing());
    }
}
