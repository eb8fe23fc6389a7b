/*
 * Shows a custom on-screen keyboard in a popup window that types into one EditText. The
 * constructor builds letter, digit and symbol layouts and registers itself as the single static
 * instance. showKeyboard positions the popup and tells a ScreenView to shrink, and the key
 * listener edits the field's text at the cursor. The digit keys are reshuffled at random each time
 * the digit layout is chosen. A static flag lets only one instance be built while one is live;
 * dismiss clears it, restores the system setting the constructor changed and gives the ScreenView
 * its old size, so showKeyboard must have run before dismiss.
 */
package com.welmerex.gaea.client.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.InputTextView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ProcessModeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class KeyboardUtil extends PopupWindow {

    private Activity myActivity;
    private Context myContext;

    private KeyboardView keyboardView = null;
    private EditText ed = null;
    private View mMenuView;
    /**
     * Set by the constructor to the instance it built and used by showKeyboard and hideKeyboard;
     * dismiss sets it back to null.
     */
    public static KeyboardUtil Keyboardpop = null;
    /**
     * True from construction until dismiss; while true, a new constructor call skips all setup and
     * leaves that object with its keyboard parts unset.
     */
    public static boolean isSafeKeyboardShow = false;
    public ScreenView view;
    private Keyboard key_english;
    private Keyboard symbols;
    private Keyboard symbols_shift;
    /**
     * Flipped only by the -2 key in onKey: true while that key has switched to the digit layout.
     * The tab clicks do not change it.
     */
    public boolean isnun = false;
    /**
     * Current case of the letter layout; changeKey flips it and rewrites every letter key to
     * match.
     */
    public boolean isupper = false;
    /**
     * Entries of the form code#label for the ten digits, e.g. 48#0 gives key code 48 and label 0;
     * changeKeyNum draws from a copy, so this list stays whole.
     */
    private ArrayList<String> nums_ = new ArrayList<String>();
    String returnkeytype = "";
    String keyBoradtext = "";
    ProcessModeHandler callback;
    private TextView tv, tv1, tv2;
    RelativeLayout exmobi_keyboard_view_ly;
    /**
     * w and oldw are the screen width, oldh the full screen height and h the height left above the
     * keyboard, which showKeyboard may reset; all four feed the ScreenView size calls at show and
     * dismiss.
     */
    int w = Global.getGlobal().getScreenWidth();
    int h = Global.getGlobal().getScreenHeight() - Utils.changeDipToPx(248);
    int oldw = Global.getGlobal().getScreenWidth();
    int oldh = Global.getGlobal().getScreenHeight();
    public HtmlPage page_;

    /**
     * Builds the popup only when no keyboard is live; otherwise it returns with the keyboard parts
     * unset.
     */
    public KeyboardUtil(Activity activity, Context context, EditText editText, HtmlPage page) {
        super(activity);
        if (keyboardView == null) {
            if (!isSafeKeyboardShow) {
                page_ = page;
                isSafeKeyboardShow = true;
                Keyboardpop = this;
                myActivity = activity;
                myContext = context;
                // Sets the system text-show-password setting to 0 while this keyboard exists;
                // dismiss sets it back to 1.
                android.provider.Settings.System.putInt(myContext.getContentResolver(), android.provider.Settings.System.TEXT_SHOW_PASSWORD, 0);

                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mMenuView = inflater.inflate(R.layout.exmobi_keyboard, null);
                setContentView(mMenuView);

                this.setWidth(Global.getGlobal().getScreenWidth());
                this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Alpha 00 makes the window background fully transparent, so only the inflated
                // layout shows.
                ColorDrawable dw = new ColorDrawable(Color.parseColor("#00dbdde2"));
                this.setBackgroundDrawable(dw);
                this.setFocusable(true);
                ed = editText;
                setAnimationStyle(R.style.exmobi_PopupKeybroad);
                // Picks the landscape layouts when 231dp is more than three fifths of the screen
                // height: at density 3 and a 1000px height, 693 > 600 picks them, while at density
                // 2, 462 keeps the normal ones.
                if (Utils.changeDipToPx(231) > (int) ((Global.getGlobal().getScreenHeight() * 3.0 / 5.0))) {
                    key_english = new Keyboard(myContext, R.xml.exmobi_english_land);
                    symbols = new Keyboard(myContext, R.xml.exmmobi_number_land);
                    symbols_shift = new Keyboard(myContext, R.xml.exmobi_symbols_shift_land);
                } else {
                    key_english = new Keyboard(myContext, R.xml.exmobi_english);
                    symbols = new Keyboard(myContext, R.xml.exmmobi_number);
                    symbols_shift = new Keyboard(myContext, R.xml.exmobi_symbols_shift);
                }


                keyboardView = (KeyboardView) mMenuView.findViewById(R.id.exmobi_keyboard_view);
                exmobi_keyboard_view_ly = (RelativeLayout) mMenuView.findViewById(R.id.exmobi_keyboard_view_ly);

                // tv, tv1 and tv2 are tabs for the shift-symbol, letter and digit layouts; the
                // chosen tab gets the highlight color, the other two get gray, and letters start
                // highlighted.
                tv = (TextView) mMenuView.findViewById(R.id.exmobi_tv);
                tv1 = (TextView) mMenuView.findViewById(R.id.exmobi_tv1);
                tv2 = (TextView) mMenuView.findViewById(R.id.exmobi_tv2);
                tv2.setTextColor(Color.parseColor("#595959"));

                tv1.setTextColor(Color.parseColor("#0fa6ea"));
                tv.setTextColor(Color.parseColor("#595959"));
                // The digits are shuffled before the first show, so even the first view of the
                // digit layout is random.
                intitNums();
                changeKeyNum();
                keyboardView.setKeyboard(key_english);
                keyboardView.setEnabled(true);
                keyboardView.setPreviewEnabled(false);
                keyboardView.setOnKeyboardActionListener(listener);
                Log.e("KeyboardUtil====", "KeyboardUtil+++++++++++++");

                tv2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        tv2.setTextColor(Color.parseColor("#0fa6ea"));

                        tv1.setTextColor(Color.parseColor("#595959"));
                        tv.setTextColor(Color.parseColor("#595959"));

                        // Each switch to the digit tab deals a new random digit order before the
                        // layout is set.
                        changeKeyNum();
                        keyboardView.setKeyboard(symbols);
                    }
                });
                tv1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        tv2.setTextColor(Color.parseColor("#595959"));

                        tv1.setTextColor(Color.parseColor("#0fa6ea"));
                        tv.setTextColor(Color.parseColor("#595959"));
                        keyboardView.setKeyboard(key_english);
                    }
                });
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        tv2.setTextColor(Color.parseColor("#595959"));

                        tv1.setTextColor(Color.parseColor("#595959"));
                        tv.setTextColor(Color.parseColor("#0fa6ea"));
                        keyboardView.setKeyboard(symbols_shift);
                    }
                });
            }
        }

    }

    private void intitNums() {
        nums_.clear();
        nums_.add("48#0");
        nums_.add("49#1");
        nums_.add("50#2");
        nums_.add("51#3");
        nums_.add("52#4");
        nums_.add("53#5");
        nums_.add("54#6");
        nums_.add("55#7");
        nums_.add("56#8");
        nums_.add("57#9");
    }


    /**
     * Replaces the label of the letter-layout key that carries the fixed placeholder text with
     * keyBoradtext; null or empty text leaves it alone. Once replaced, that key no longer matches,
     * so later calls with other text change nothing.
     */
    private void setKeyText() {
        if (keyBoradtext != null && keyBoradtext.length() > 0) {
            List<Keyboard.Key> keylist = key_english.getKeys();
            for (final Keyboard.Key key : keylist) {
                if (null != key.label && key.label.toString().equals("安全键盘")) {
                    key.label = keyBoradtext;
                }
            }
        }
    }

    /**
     * Flips the case of each letter key by moving its code 32 apart, the ASCII gap between cases:
     * A at 65 becomes a at 97 and back. The shift key (code -1) gets the icon for the new state.
     */
    private void changeKey() {
        List<Keyboard.Key> keylist = key_english.getKeys();

        if (isupper) {//大写切换小写
            isupper = false;
            for (final Keyboard.Key key : keylist) {
                if (null != key.label) {
                    if (isword(key.label.toString())) {
                        key.label = key.label.toString().toLowerCase();
                        key.codes[0] = (key.codes[0] + 32);
                    }
                }
                if (key.codes[0] == -1) { // shift 键，小写图标
                    key.icon = myContext.getResources().getDrawable(R.drawable.exmobi_keyboard_shift);
                }
            }
        } else {
            isupper = true;
            for (final Keyboard.Key key : keylist) {
                if (null != key.label) {
                    if (isword(key.label.toString())) {
                        key.label = key.label.toString().toUpperCase();
                        key.codes[0] = (key.codes[0] - 32);
                    }
                }
                if (key.codes[0] == -1) { // shift 键，当键盘大写时，大写图标
                    key.icon = myContext.getResources().getDrawable(R.drawable.exmobi_keyboard_shift_c);
                }
            }
        }
    }

    /**
     * Deals the ten digits to the digit keys of the symbols layout without repeats. Each key whose
     * label is a digit takes a random entry from a copy of nums_; for example, 53#5 gives label 5
     * and code 53. That entry is then removed, so the next draw picks from fewer.
     */
    private void changeKeyNum() {
        List<Keyboard.Key> keylist = symbols.getKeys();
        ArrayList<String> temNum = new ArrayList<String>();
        temNum.addAll(nums_);
        for (final Keyboard.Key key : keylist) {
            if (null != key.label) {
                if (KeyboardUtil.this.isnum(key.label.toString())) {
                    int number = new Random().nextInt(temNum.size());
                    String[] text = temNum.get(number).split("#");
                    key.label = (text[1]);
                    key.codes[0] = (Utils.parseToInt(text[0], 0));
                    temNum.remove(number);
                }
            }
        }
    }

    /**
     * Relabels the key with code -3, the return key handled in onKey, with a fixed word for go,
     * search, next or send; any other value keeps the current label. retType must not be null.
     */
    private void setActionKey(String retType) {
        List<Keyboard.Key> keylist = key_english.getKeys();
        for (final Keyboard.Key key : keylist) {
            if (key.codes[0] == -3) {
                if (retType.equals("go"))
                    key.label = ("前往");
                if (retType.equals("search"))
                    key.label = ("搜索");
                if (retType.equals("next"))
                    key.label = ("下一步");
                if (retType.equals("send"))
                    key.label = ("发送");
            }
        }
    }

    /**
     * Must follow a constructor call that built the keyboard, since it uses the static Keyboardpop
     * and myActivity. It stores the caller's view and callback, which onKey and dismiss rely on.
     */
    public void showKeyboard(ScreenView v, String returnkeytype, String keyBoradtext, ProcessModeHandler callback) {
        isSafeKeyboardShow = true;
        view = v;
        this.returnkeytype = returnkeytype;
        this.keyBoradtext = keyBoradtext;
        this.callback = callback;
        setActionKey(returnkeytype);
        setKeyText();

        // The popup top sits 231dp above the screen bottom, e.g. 2000 - 693 = 1307 at density 3.
        // When the landscape layouts apply, it sits 199dp up instead, and h becomes 216dp less
        // than the screen height rather than 248dp.
        int yOff = Global.getGlobal().getScreenHeight() - Utils.changeDipToPx(231);
        if (Utils.changeDipToPx(231) > (int) ((Global.getGlobal().getScreenHeight() * 3.0 / 5.0))) {
            yOff = Global.getGlobal().getScreenHeight() - Utils.changeDipToPx(199);
            h = Global.getGlobal().getScreenHeight() - Utils.changeDipToPx(216);
        }
        Animation animation = AnimationUtils.loadAnimation(GaeaMain.getContext(),
                R.anim.exmobi_push_bottom_in);
        // Anchored at the left edge of the main screen layout; the window width was already set to
        // the full screen width.
        Keyboardpop.showAtLocation(
                (View) myActivity.findViewById(R.id.exmobi_main_screenlayout),
                Gravity.LEFT | Gravity.TOP, 0, yOff);
        Keyboardpop.getContentView().setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                //开始动画
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                //重复执行该动画
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束
                view.onSizeChanged(w, h, oldw, oldh);
            }
        });

    }

    /**
     * Dismisses the live static instance, if any, which also clears the static state, then hides
     * the keyboard view if it is visible.
     */
    public void hideKeyboard() {
        if (null != Keyboardpop)
            Keyboardpop.dismiss();
        if (null != keyboardView) {
            int visibility = keyboardView.getVisibility();
            if (visibility == View.VISIBLE) {
                keyboardView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Applies each key code to ed at its selection start. Negative codes are control keys, and any
     * code not matched below is typed as the character with that code, e.g. 97 inserts a.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {


            Editable editable = ed.getText();
            int start = ed.getSelectionStart();
            // The return key closes the keyboard first, then lets the callback handle the return
            // key when it is an input text view; other callback types get nothing.
            if (primaryCode == -3) { // 回车
                hideKeyboard();
                ProcessModeHandler handle = callback;
                if (handle != null) {
                    if (handle.getViewType() == InputTextView.VIEW_TYPE) { // 输入框
                        InputTextView view = (InputTextView) handle;
                        view.handleReturnKey();
                    }
                }
            } else if (primaryCode == -5) { // 回退
                // Deletes the one character before the cursor; at position 0 or with empty text
                // nothing changes.
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == -1) { // 切换当前按键值大小写
                changeKey();
                // Setting the same layout again makes the view pick up the changed labels and
                // codes.
                keyboardView.setKeyboard(key_english);
            } else if (primaryCode == -2) { // 切换数字符号键盘
                if (isnun) {
                    isnun = false;
                    keyboardView.setKeyboard(key_english);
                } else {
                    isnun = true;
                    keyboardView.setKeyboard(symbols);
                    if (primaryCode == -102) {
                        keyboardView.setKeyboard(symbols_shift);
                    }
                }
            } else if (primaryCode == 57419) { // go left
                // Cursor moves stop at the text bounds 0 and ed.length().
                if (start > 0) {
                    ed.setSelection(start - 1);
                }
            } else if (primaryCode == 57421) { // go right
                if (start < ed.length()) {
                    ed.setSelection(start + 1);
                }
            } else if (primaryCode == 1) {
                // Codes 1 to 5 insert fixed three-digit strings, 6 empties the field and 7 does
                // nothing.
                editable.insert(start, "600");
            } else if (primaryCode == 2) {
                editable.insert(start, "601");
            } else if (primaryCode == 3) {
                editable.insert(start, "000");
            } else if (primaryCode == 4) {
                editable.insert(start, "002");
            } else if (primaryCode == 5) {
                editable.insert(start, "300");
            } else if (primaryCode == 6) {
                editable.clear();
            } else if (primaryCode == 7) {
                // 无操作
            } else {
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int arg0) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * True when the lowercased label occurs in the lowercase alphabet, so Q and q both count.
     */
    private boolean isword(String str) {
        String wordstr = "abcdefghijklmnopqrstuvwxyz";
        return wordstr.indexOf(str.toLowerCase()) > -1 ? true : false;
    }

    /**
     * Same test against the ten digits; changeKeyNum uses it to find the keys to reshuffle.
     */
    private boolean isnum(String str) {
        String wordstr = "1234567890";
        return wordstr.indexOf(str.toLowerCase()) > -1 ? true : false;

    }

    /**
     * Undoes the constructor: it sets text-show-password back to 1 and clears the static flag and
     * instance so a new keyboard can be built. It then sends the ScreenView a size call with oldh
     * as the new height. It needs showKeyboard to have run first, because view is set only there.
     */
    @Override
    public void dismiss() {
        android.provider.Settings.System.putInt(myContext.getContentResolver(), android.provider.Settings.System.TEXT_SHOW_PASSWORD, 1);
        isSafeKeyboardShow = false;
        Keyboardpop = null;
        view.onSizeChanged(w, oldh, oldw, h);
        super.dismiss();
    }

}
