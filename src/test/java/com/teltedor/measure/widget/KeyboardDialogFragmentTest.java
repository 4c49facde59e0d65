/*
 * Shows KeyboardDialogFragment over a plain Activity, with a BoxModel of type 2004 in its
 * arguments, and presses OK without typing anything. The test then checks the KeyBoardModel handed
 * to the callback. Each of the four numbers set on the box must come back in its own field: width
 * 400 in specificwayWidth, length 600 in specificwayLength, droop distance 300 in stinkpotDis1 and
 * contrary distance 200 in stinkpotDis2. Because all four values differ, any swapped field fails.
 */
package com.teltedor.measure.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.teltedor.measure.R;
import com.teltedor.measure.model.BoxModel;
import com.teltedor.measure.model.KeyBoardModel;
import com.teltedor.measure.model.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class KeyboardDialogFragmentTest {

    /** A pillar placed against a wall (type 2004) is edited as a square pillar: each value it shows comes back in its own field. */
    @Test
    public void anEditedPillarGivesBackEachValueInItsOwnField() {
        BoxModel pillar = new BoxModel();
        pillar.boxesType = 2004;
        pillar.boxName = "柱子";
        pillar.length = 600;
        pillar.width = 400;
        pillar.droopDistance = 300;
        pillar.contraryDistance = 200;
        pillar.droopPoint = new PointF(10, 20);
        pillar.contraryPoint = new PointF(30, 40);
        Bundle args = new Bundle();
        // The type goes into the arguments as well as onto the model, under the key "type".
        args.putInt("type", 2004);
        args.putSerializable("box_model", pillar);
        KeyboardDialogFragment keypad = new KeyboardDialogFragment();
        keypad.setArguments(args);
        final AtomicReference<KeyBoardModel> confirmed = new AtomicReference<>();
        keypad.setKeyboardCallback(new KeyboardDialogFragment.KeyboardCallback() {
            public void onCancel() {}
            public void onConfirm(KeyBoardModel values) { confirmed.set(values); }
        });
        keypad.show(Robolectric.setupActivity(Activity.class).getFragmentManager(), "keyboardfragment");
        // show only schedules the fragment transaction; idling the main looper runs it, so
        // getDialog is non-null below.
        shadowOf(Looper.getMainLooper()).idle();

        // OK with no key pressed, so the callback receives the values the box supplied.
        keypad.getDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals(400, confirmed.get().specificwayWidth);
        assertEquals(600, confirmed.get().specificwayLength);
        assertEquals(300, confirmed.get().stinkpotDis1);
        assertEquals(200, confirmed.get().stinkpotDis2);
    }
}
