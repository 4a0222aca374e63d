/*
 * Shows or hides the soft keyboard through InputMethodManager.
 */
package com.jalvario.schoolinhand.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的打开与关闭
 */
public class KeyBoardUtils {

    public static void openKeybord(EditText editText, Context context) {
        // The field takes focus first, because the input method attaches to the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    public static void closeKeybord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any attached view in that window will do.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
