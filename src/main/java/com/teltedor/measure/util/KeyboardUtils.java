/*
 * Hides the soft keyboard from an activity's window and shows it for an EditText, both through the
 * system InputMethodManager.
 */
package com.teltedor.measure.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Shows and hides the soft keyboard. */
public class KeyboardUtils {

    /** Hides the keyboard from the focused view of the given activity. */
    public static void hideKeyboard(Context context) {
        // Only an Activity has a window to take a token from, so any other context returns without
        // doing anything.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus == null) {
            // With no focused view, the decor view's token still names the window, so the keyboard
            // can still be hidden.
            focus = ((Activity) context).getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, EditText editText) {
        // Focus comes first because showSoftInput acts on the view holding input focus.
        // SHOW_IMPLICIT is a request the system may decline.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
