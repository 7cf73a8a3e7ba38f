// Stand-in for the XhsEmoticonsKeyboard library's EmoticonsKeyboardUtils, under the obfuscated
// name the code uses (sj.keyboard.d.a_2): the remembered keyboard height and opening the soft
// keyboard for an EditText.
package sj.keyboard.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class a_2 {

    private static final String PREFS = "sj_keyboard";
    private static final String KEY_HEIGHT = "keyboard_height";
    private static final int DEFAULT_HEIGHT_DP = 260;

    /** The remembered keyboard height in pixels (a default until one is set). */
    public static int b(Context context) {
        int fallback = (int) (DEFAULT_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        return prefs(context).getInt(KEY_HEIGHT, fallback);
    }

    /** Remembers the keyboard height in pixels; zero or less is ignored. */
    public static void a(Context context, int height) {
        if (height > 0) {
            prefs(context).edit().putInt(KEY_HEIGHT, height).apply();
        }
    }

    /** Focuses the EditText and opens the soft keyboard for it. */
    public static void a(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
