/*
 * Draws a column of section letters and turns touches on it into letter choices. getLetters gives
 * the index bar's section letters, or the full A-Z and # set when there is no index bar or it has
 * none. onDraw and dispatchTouchEvent both call it and use the same row geometry, so a touch picks
 * the letter drawn under it. The choose field holds the touched slot, which onDraw highlights, and
 * release or cancel resets it to -1. The listener and tip view are told only when a touch moves
 * onto a different slot.
 */
package com.welmerex.gaea.client.html.view.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * The letter column beside the index bar list. It shows the letter groups the list has (all of
 * A-Z and # while it has none); touching or sliding over a letter reports it and shows it large
 * in the tip view.
 */
public class SideBar extends View {

    private static final String[] ALL_LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /** The index bar whose list this column belongs to. */
    public IndexbarView indexbar;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * Index into the array getLetters now returns of the highlighted letter; -1 means none is
     * touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The view that shows the touched letter. */
    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    String[] getLetters() {
        if (indexbar != null) {
            List<String> letters = indexbar.getSectionLetters();
            if (!letters.isEmpty()) {
                return letters.toArray(new String[0]);
            }
        }
        return ALL_LETTERS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String[] letters = getLetters();
        int height = getHeight();
        int width = getWidth();
        // Row height is always divided by the 27-entry full set, not by the shown count, so fewer
        // letters keep the same size and top centres them; e.g. height 540 gives 20 px rows, and
        // 10 letters give top = (540 - 200) / 2 = 170.
        float singleHeight = (float) height / ALL_LETTERS.length;
        float top = (height - singleHeight * letters.length) / 2;
        int color = indexbar != null ? indexbar.section_color : Color.rgb(0x66, 0x66, 0x66);
        for (int i = 0; i < letters.length; i++) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setTextSize(singleHeight * 0.7f);
            if (i == choose) {
                paint.setColor(Color.rgb(0x0f, 0xa6, 0xea));
                paint.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                paint.setColor(color);
            }
            float x = width / 2f - paint.measureText(letters[i]) / 2;
            // A baseline at 0.8 of the row keeps text sized at 0.7 of the row inside its own row.
            float y = top + singleHeight * i + singleHeight * 0.8f;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        String[] letters = getLetters();
        // Must match the geometry in onDraw, or touches would pick letters other than the ones
        // drawn under them.
        float singleHeight = (float) getHeight() / ALL_LETTERS.length;
        float top = (getHeight() - singleHeight * letters.length) / 2;
        // With the numbers above, y = 215 gives (215 - 170) / 20 = 2.25, truncated to 2, the third
        // letter; the cast truncates toward zero, so a point up to one row above top also gives 0.
        int c = (int) ((event.getY() - top) / singleHeight);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Reporting only on a change of slot means sliding within one letter calls the
                // listener once; slots outside the list are ignored and keep the last choice.
                if (c != choose && c >= 0 && c < letters.length) {
                    if (onTouchingLetterChangedListener != null) {
                        onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(letters[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the following move and up events of the gesture coming to
        // this view.
        return true;
    }
}
