package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Writing a work circle post: @mentions picked from the contacts, topics, the text cap and drafts. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

	@Before
	public void setUp() {
		ContactsFixture.signIn("im");
		MAWorkGroupManager.cleaninit();
	}

	private static ShowWorkCirleActivity openPost() {
		WorkGroupinfo circle = new WorkGroupinfo();
		circle.id = "c1";
		circle.name = "Design";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWorkCirleActivity.class)
				.putExtra("type", ShowWorkCirleActivity.TYPE_WORD)
				.putExtra("fromWhere", ShowWorkCirleActivity.TYPE_CIRLE_INFO).putExtra("WorkGroupinfo", circle);
		ShowWorkCirleActivity post = Robolectric.buildActivity(ShowWorkCirleActivity.class, intent).setup().get();
		ContactsFixture.idle(300);
		return post;
	}

	private static void mention(Activity post, RichEditText edit, String name, String username) {
		int at = edit.getSelectionStart();
		edit.getText().insert(at, "@");
		Intent pick = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals(StartGroupChatActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("remind_to_see", pick.getStringExtra("type"));
		EnterDetailInfo person = new EnterDetailInfo();
		person.mName = name;
		person.username = username;
		StartGroupChatActivity.groupChatSelectPerson.add(person);
		Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	private static void addTopic(Activity post, String topic) {
		post.findViewById(R.id.foot_topic_select).performClick();
		Intent select = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals(TopicSelectActivity.class.getName(), select.getComponent().getClassName());
		Shadows.shadowOf(post).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("topicName", topic));
	}

	@Test
	public void aPostWithAMentionAndATopicIsKeptAsADraft() {
		ShowWorkCirleActivity post = openPost();
		RichEditText edit = (RichEditText) post.findViewById(R.id.work_cirle_edit);
		edit.setText("hi ");
		edit.setSelection(3);
		mention(post, edit, "Bob Li", "bob");
		assertEquals("hi @Bob Li\u2005", edit.getText().toString());
		addTopic(post, "Launch");

		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();
		assertTrue(post.isFinishing());

		List<WorkGroupArticleinfo> drafts = MAWorkGroupManager.getInstance().getGroupArticleDrafinfos();
		assertEquals(1, drafts.size());
		WorkGroupArticleinfo draft = drafts.get(0);
		assertEquals("hi @Bob Li\u2005", draft.subject);
		assertEquals("c1", draft.groupId);
		assertEquals("bob", ((EnterDetailInfo) draft.followsinfolist.get(0)).username);
		assertEquals("Launch", draft.articleMarks.get(0));

		DraftActivity box = Robolectric.buildActivity(DraftActivity.class).setup().get();
		ListView list = (ListView) box.findViewById(R.id.mobark_circle_draft_list);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void atMostThreeTopicsAndSevenHundredCharacters() {
		ShowWorkCirleActivity post = openPost();
		addTopic(post, "a");
		addTopic(post, "b");
		addTopic(post, "a");
		addTopic(post, "c");
		// a fourth topic is not offered
		post.findViewById(R.id.foot_topic_select).performClick();
		assertEquals(null, Shadows.shadowOf(post).getNextStartedActivity());

		RichEditText edit = (RichEditText) post.findViewById(R.id.work_cirle_edit);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 71; i++) {
			text.append("0123456789");
		}
		edit.setText(text);
		assertEquals(700, edit.getText().length());
	}
}
