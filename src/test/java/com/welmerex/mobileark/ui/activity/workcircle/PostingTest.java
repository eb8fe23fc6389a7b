/*
 * Exercises the work circle post editor, the topic screen, the draft box and the post list
 * locally, without a circle server. setUp signs in through ContactsFixture and runs
 * MAWorkGroupManager.cleaninit, so the draft-count assertions see only the drafts made in that
 * test. openPost builds the editor for circle c1; mention and addTopic play the part of the
 * contact picker and the topic screen by reading the intent the editor started and feeding a
 * result back with receiveResult. added drives the topic screen's own add button and returns the
 * name it would hand back. mentions binds one post through CircleListAdapter and collects the text
 * under each ClickAtUserSpan to show which @names become clickable.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static com.welmerex.mobileark.ui.ContactsFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.workcircle.CircleListAdapter;
import com.welmerex.mobileark.ui.widget.ExpandTextView;
import com.welmerex.mobileark.ui.widget.circleat.ClickAtUserSpan;
import com.welmerex.mobileark.ui.widget.circleat.RichEditText;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Writing a work circle post: @mentions picked from the contacts, topics, the text cap and drafts; mentions in the list. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

	@Before
	public void setUp() throws Exception {
		// Signs in before any screen opens, since every test here opens activities through
		// ContactsFixture.open.
		ContactsFixture.signIn();
		// Clears the work group manager so that no drafts or data from another test remain.
		MAWorkGroupManager.cleaninit();
	}

	/**
	 * Extras TYPE_WORD and TYPE_CIRLE_INFO open a text post inside the circle given under
	 * "WorkGroupinfo", which is c1 here; its id reappears as the draft's groupId.
	 */
	private static ShowWorkCirleActivity openPost() {
		WorkGroupinfo circle = new WorkGroupinfo();
		circle.id = "c1";
		circle.name = "Design";
		return open(ShowWorkCirleActivity.class, new Intent().putExtra("type", ShowWorkCirleActivity.TYPE_WORD)
				.putExtra("fromWhere", ShowWorkCirleActivity.TYPE_CIRLE_INFO).putExtra("WorkGroupinfo", circle));
	}

	/** Types "@" and picks the person in the contact picker that it opens. */
	private static void mention(Activity post, RichEditText edit, String name, String username) {
		// Inserting "@" at the cursor makes the editor start the contact picker with type
		// "remind_to_see".
		edit.getText().insert(edit.getSelectionStart(), "@");
		Intent pick = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals("remind_to_see", pick.getStringExtra("type"));
		EnterDetailInfo person = new EnterDetailInfo();
		person.mName = name;
		person.username = username;
		StartGroupChatActivity.groupChatSelectPerson.clear(); // a new picker starts with nobody ticked
		// The editor reads the picked people from the static groupChatSelectPerson list, so the
		// result intent can stay empty.
		StartGroupChatActivity.groupChatSelectPerson.add(person);
		Shadows.shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent());
	}

	/** Opens the topic screen from the post and gets topic back from it. */
	private static void addTopic(Activity post, String topic) {
		// The topic button starts TopicSelectActivity; its answer comes back under the extra
		// "topicName".
		post.findViewById(R.id.foot_topic_select).performClick();
		Intent select = Shadows.shadowOf(post).getNextStartedActivity();
		assertEquals(TopicSelectActivity.class.getName(), select.getComponent().getClassName());
		Shadows.shadowOf(post).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("topicName", topic));
	}

	@Test
	public void aPostWithAMentionAndATopicIsKeptAsADraft() {
		ShowWorkCirleActivity post = openPost();
		RichEditText edit = (RichEditText) post.findViewById(R.id.work_cirle_edit);
		// The cursor is put after "hi " so the mention is added at the end of the text.
		edit.setText("hi ");
		edit.setSelection(3);
		mention(post, edit, "Bob Li", "bob");
		// The text holds a single "@", so the typed one becomes part of the mention, which ends
		// with the U+2005 separator.
		assertEquals("hi @Bob Li\u2005", edit.getText().toString());
		addTopic(post, "Launch");
		// Back on an editor with content asks whether to keep a draft; mobark_dialog_negative
		// keeps it and closes the editor.
		post.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();
		assertTrue(post.isFinishing());

		// The one draft keeps the text, the circle id, the mentioned person's username and the
		// topic.
		List<WorkGroupArticleinfo> drafts = MAWorkGroupManager.getInstance().getGroupArticleDrafinfos();
		assertEquals(1, drafts.size());
		assertEquals("hi @Bob Li\u2005", drafts.get(0).subject);
		assertEquals("c1", drafts.get(0).groupId);
		assertEquals("bob", ((EnterDetailInfo) drafts.get(0).followsinfolist.get(0)).username);
		assertEquals("Launch", drafts.get(0).articleMarks.get(0));
		// The draft box lists that same draft.
		ListView box = (ListView) open(DraftActivity.class, new Intent()).findViewById(R.id.mobark_circle_draft_list);
		assertEquals(1, box.getAdapter().getCount());
	}

	@Test
	public void atMostThreeTopicsAndSevenHundredCharacters() {
		ShowWorkCirleActivity post = openPost();
		// Four results are fed back, one of them a repeat of "a".
		addTopic(post, "a");
		addTopic(post, "b");
		addTopic(post, "a");
		addTopic(post, "c");
		post.findViewById(R.id.foot_topic_select).performClick();
		// After them a click on the topic button starts nothing, so the limit of three topics has
		// been reached.
		assertNull(Shadows.shadowOf(post).getNextStartedActivity());
		StringBuilder text = new StringBuilder();
		// 71 blocks of 10 characters make 710 characters; the editor keeps the first 700.
		for (int i = 0; i < 71; i++) {
			text.append("0123456789");
		}
		RichEditText edit = (RichEditText) post.findViewById(R.id.work_cirle_edit);
		edit.setText(text);
		assertEquals(700, edit.getText().length());
	}

	/**
	 * Each call opens a new topic screen, types the name, presses add and reads TOPIC_NAME from
	 * the result the screen set.
	 */
	private static String added(String typed) {
		TopicSelectActivity topics = open(TopicSelectActivity.class, new Intent());
		((EditText) topics.findViewById(R.id.search_input)).setText(typed);
		topics.findViewById(R.id.add_topic).performClick();
		return Shadows.shadowOf(topics).getResultIntent().getStringExtra(TopicSelectActivity.TOPIC_NAME);
	}

	@Test
	public void aNewTopicIsKeptPlainAndOfferedFirstNextTime() {
		// "Q3 launch!" comes back as "Q3launch": the space and the exclamation mark are dropped.
		assertEquals("Q3launch", added("Q3 launch!"));
		added("Design");
		TopicSelectActivity topics = open(TopicSelectActivity.class, new Intent());
		ListView recent = (ListView) topics.findViewById(R.id.search_add_list);
		// The topic added last, "Design", is offered first.
		assertEquals("Design", recent.getAdapter().getItem(0));
		// Position 1 is "Q3launch"; clicking it sets it as the result.
		recent.performItemClick(null, 1, 1);
		assertEquals("Q3launch", Shadows.shadowOf(topics).getResultIntent().getStringExtra(TopicSelectActivity.TOPIC_NAME));
		ListView again = (ListView) open(TopicSelectActivity.class, new Intent()).findViewById(R.id.search_add_list);
		// Picking an existing topic adds no new entry: the count stays 2 and the picked topic
		// moves to the top.
		assertEquals(2, again.getAdapter().getCount());
		assertEquals("Q3launch", again.getAdapter().getItem(0));
	}

	@Test
	public void aPastedTopicLongerThanTenWithSignsKeepsItsLetters() {
		TopicSelectActivity topics = open(TopicSelectActivity.class, new Intent());
		EditText input = (EditText) topics.findViewById(R.id.search_input);
		// "a-b-c-d-e-f" is 11 characters; with the dashes dropped 6 letters remain.
		input.setText("a-b-c-d-e-f");
		assertEquals("abcdef", input.getText().toString());
		// The "no result" text shows the cleaned word, so that is the topic that would be added.
		assertEquals("abcdef", ((TextView) topics.findViewById(R.id.no_search_result_text_center)).getText().toString());
	}

	@Test
	public void aSharedImageWhosePathCannotBeFoundOpensAnEmptyPost() {
		// A shared image whose content URI resolves to no file path.
		ShowWorkCirleActivity post = open(ShowWorkCirleActivity.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra("Share_ACTION", true).putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/images/7")));
		// The editor stays open and hides the upload grid, as there is no picture to show.
		assertTrue(!post.isFinishing());
		assertEquals(View.GONE, post.findViewById(R.id.work_cirle_upload_gridview).getVisibility());
	}

	/** The clickable mentions of a post with subject that names ats, as the circle list shows it. */
	private static List<String> mentions(String subject, String... ats) {
		// A text post with the given subject and the usernames in articleAts.
		WorkGroupArticleinfo post = new WorkGroupArticleinfo();
		post.id = "a1";
		post.type = "1";
		post.subject = subject;
		post.articleAts.addAll(Arrays.asList(ats));
		// The adapter needs an activity, so an editor from openPost serves as its context and
		// another as the row parent's context.
		CircleListAdapter adapter = new CircleListAdapter(openPost());
		adapter.setdatas(Collections.singletonList(post));
		RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(openPost()), adapter.getItemViewType(0));
		adapter.onBindViewHolder(row, 0);
		ExpandTextView view = (ExpandTextView) row.itemView.findViewById(R.id.mobark_circle_item_subject);
		// The text is read from the first child of ExpandTextView.
		Spanned text = (Spanned) ((TextView) view.getChildAt(0)).getText();
		String[] found = new String[0];
		// The array grows by one for each span found.
		for (ClickAtUserSpan span : text.getSpans(0, text.length(), ClickAtUserSpan.class)) {
			found = Arrays.copyOf(found, found.length + 1);
			found[found.length - 1] = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
		}
		// Sorting makes the result independent of span order.
		Arrays.sort(found);
		return Arrays.asList(found);
	}

	@Test
	public void aMentionNeedsTheSeparatorOrTheEndOfTheText() {
		// "@Ann" followed by U+2005 and "@Cy" at the end of the text become clickable; "@Bob"
		// followed by an ordinary space does not.
		assertEquals(Arrays.asList("@Ann\u2005", "@Cy"), mentions("@Ann\u2005hi @Bob x @Cy", "Ann", "Bob", "Cy"));
		// "@Bobby" does not count as a mention of "Bob".
		assertTrue(mentions("mail @Bobby later", "Bob").isEmpty());
	}
}
