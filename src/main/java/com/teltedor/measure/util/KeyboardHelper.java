package com.teltedor.measure.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes: the keyboard is taken as open while the visible
 * part of the window is more than a quarter shorter than the window.
 */
public class KeyboardHelper {
    private final Activity activity;

    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void addKeyboardListener(Activity target, final KeyboardListener listener) {
        final View root = (target != null ? target : activity).getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight() - visible.bottom;
                boolean open = height > root.getHeight() / 4;
                if (open != shown) {
                    shown = open;
                    if (open) {
                        listener.onKeyboardShow(height);
                    } else {
                        listener.onKeyboardHide(height);
                    }
                }
            }
        });
    }
}
