/*
 * Shows KeyboardUtil's own keyboard over a GaeaMain page, bound to a plain EditText, and sends key
 * codes straight to the KeyboardView's action listener, as a key press would. It checks the letter
 * pad with shift and delete, then the switch to a number pad whose ten digit keys come in shuffled
 * order. Finally the return key must close the pop-up and reset KeyboardUtil's static state.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.widget.EditText;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ScreenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The engine's own keyboard over a page: letters, shift, delete, the shuffled number pad, return. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilTest {

    /**
     * Returns the first key of the current keyboard whose label equals the text. contentEquals
     * compares across CharSequence types, and the AssertionError names the missing label.
     */
    private static Keyboard.Key key(KeyboardView view, String label) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.label != null && label.contentEquals(key.label)) {
                return key;
            }
        }
        throw new AssertionError("no key " + label);
    }

    @Test
    public void typingOnTheSafeKeyboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GaeaMain.class);
        GaeaMain page = Robolectric.buildActivity(GaeaMain.class, intent).setup().get();
        ScreenView screen = page.findViewById(R.id.exmobi_main_screenlayout);
        EditText field = new EditText(page);

        KeyboardUtil keyboard = new KeyboardUtil(page, page, field, new HtmlPage("crm"));
        keyboard.showKeyboard(screen, "go", "安全输入", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyboard.isShowing());
        KeyboardView view = keyboard.getContentView().findViewById(R.id.exmobi_keyboard_view);
        // the listener the keys report to, as KeyboardView calls it on a key press
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(view, "getOnKeyboardActionListener");
        assertEquals(-3, key(view, "前往").codes[0]);
        // Code 32 is the space character, so the key labelled with the third showKeyboard argument
        // types a space.
        assertEquals(32, key(view, "安全输入").codes[0]);

        // Trace: "a" types a; -1 switches to capitals; "A" types A; 'b' - 32 is 66, the code of
        // 'B', which types B; -5 deletes that B, leaving "aA".
        keys.onKey(key(view, "a").codes[0], null);
        keys.onKey(-1, null);                       // shift
        keys.onKey(key(view, "A").codes[0], null);
        keys.onKey('b' - 32, null);
        keys.onKey(-5, null);                       // delete
        assertEquals("aA", field.getText().toString());

        // Code -2 switches to the number pad, which replaces the keyboard the view holds.
        keys.onKey(-2, null);                       // number pad, its digits shuffled
        List<String> digits = new ArrayList<String>();
        for (Keyboard.Key k : view.getKeyboard().getKeys()) {
            if (k.label != null && k.label.toString().matches("\\d")) {
                digits.add(k.label.toString());
                // Each digit key's code is the character code of its label, for example "7" and
                // 55, so the shuffle moves labels and codes together.
                assertEquals(k.label.charAt(0), (char) k.codes[0]);
            }
        }
        assertEquals(10, digits.size());
        // Ten distinct single-digit labels must be exactly 0 to 9, each appearing once.
        assertEquals(10, new java.util.HashSet<String>(digits).size());
        keys.onKey(key(view, "7").codes[0], null);
        assertEquals("aA7", field.getText().toString());

        keys.onKey(-3, null);                       // return closes it
        assertFalse(keyboard.isShowing());
        // Closing the keyboard must also clear the static pop-up reference and the shown flag, not
        // only hide the window.
        assertNull(KeyboardUtil.Keyboardpop);
        assertFalse(KeyboardUtil.isSafeKeyboardShow);
    }
}
