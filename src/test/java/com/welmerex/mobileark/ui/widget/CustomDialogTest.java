package com.welmerex.mobileark.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welmerex.mplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's confirmation dialog: which buttons show, which listener a button calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomDialogTest {

    @Test
    public void negativeButtonCallsItsListenerAndMissingButtonIsHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] which = {0};
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setIconVisible(false)
                .setTitle("Delete")
                .setMessage("Really?")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        which[0] = w;
                    }
                }).create();
        dialog.show();
        TextView negative = (TextView) dialog.findViewById(R.id.mobark_dialog_negative);
        assertEquals("OK", negative.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.mobark_dialog_positive).getVisibility());
        negative.performClick();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[0]);
    }

    @Test
    public void groupNameInputIsShownFilledAndLimited() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitlelimit(4);
        builder.usedByGroup(true, "Team");
        builder.setPositiveButton("Cancel", null);
        CustomDialog dialog = builder.create();
        assertEquals(View.VISIBLE, builder.editText.getVisibility());
        assertEquals("Team", builder.editText.getText().toString());
        builder.editText.setText("Team A");
        assertEquals("Team", builder.editText.getText().toString());
        dialog.show();
        dialog.findViewById(R.id.mobark_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(builder.editText.getVisibility() == View.VISIBLE);
    }
}
