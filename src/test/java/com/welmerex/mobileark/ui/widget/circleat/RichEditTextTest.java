package com.welmerex.mobileark.ui.widget.circleat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.welmerex.mos.contact.model.EnterDetailInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * @mentions of the work circle's edit text: a typed "@" asks for a person, the mention replaces
 * that "@" as "@name" + U+2005 (the form the circle lists make clickable), and the caller's list
 * holds exactly the people still mentioned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RichEditTextTest {

    private static EnterDetailInfo person(String name, String username) {
        EnterDetailInfo info = new EnterDetailInfo();
        info.mName = name;
        info.username = username;
        return info;
    }

    @Test
    public void typedAtAsksForAPersonAndIsReplacedByTheMention() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditText edit = new RichEditText(activity);
        List<EnterDetailInfo> users = new ArrayList<EnterDetailInfo>();
        final int[] asked = {0};
        new RichEditBuilder().setEditText(edit).setUserModels(users)
                .setEditTextAtUtilJumpListener(new RichEditText.OnEditTextUtilJumpListener() {
                    @Override
                    public void notifyAt() {
                        asked[0]++;
                    }
                }).builder();

        edit.setText("hi ");
        assertEquals(0, asked[0]);
        edit.getText().insert(3, "@");
        assertEquals(1, asked[0]);

        edit.setSelection(4);
        edit.resolveAtResultByEnterAt(person("Ann", "ann"));
        assertEquals("hi @Ann\u2005", edit.getText().toString());
        assertEquals(1, users.size());
        assertEquals("ann", users.get(0).username);
        assertEquals(1, asked[0]);

        edit.resolveAtResult(person("Bob", "bob"));
        assertEquals("hi @Ann\u2005@Bob\u2005", edit.getText().toString());
        assertEquals(2, edit.getRealUserList().size());
    }

    @Test
    public void removingAMentionFromTheTextDropsThePerson() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditText edit = new RichEditText(activity);
        List<EnterDetailInfo> users = new ArrayList<EnterDetailInfo>();
        new RichEditBuilder().setEditText(edit).setUserModels(users).builder();

        edit.resolveAtResult(person("Ann", "ann"));
        edit.resolveAtResult(person("Ann", "ann"));
        // The same person mentioned twice is listed once.
        assertEquals(1, users.size());

        edit.setText("@Ann\u2005 and @Bob\u2005");
        assertEquals(1, users.size());
        assertSame(users.get(0), edit.getRealUserList().get(0));

        edit.setText("plain text");
        assertEquals(0, users.size());
        assertEquals(0, edit.getRealUserList().size());
    }
}
