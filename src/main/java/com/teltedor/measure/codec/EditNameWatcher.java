/*
 * Filters an EditText's name input as it is typed. It keeps letters of any script, digits, spaces,
 * underscores, hyphens and ASCII or full-width parentheses, and cuts the result to 20 characters.
 */
package com.teltedor.measure.codec;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 名称输入：只保留文字、数字、空格和 -_()，最多 20 个字
 */
public class EditNameWatcher implements TextWatcher {
    private static final int MAX_LENGTH = 20;
    private final EditText editText;

    public EditNameWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String name = text.replaceAll("[^\\p{L}\\p{N} _\\-()（）]", "");
        if (name.length() > MAX_LENGTH) {
            name = name.substring(0, MAX_LENGTH);
        }
        // The replace calls this watcher again, and the second pass finds nothing to change, which
        // ends the loop; for example "A#b" becomes "Ab".
        if (!name.equals(text)) {
            s.replace(0, s.length(), name);
            editText.setSelection(Math.min(editText.getSelectionEnd(), name.length()));
        }
    }
}
