package com.welmerex.mobileark.ui.activity.workcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.widget.ExpandTextView;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Map;

/** Work circle screens against the MOS stand-in's circle server. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleServerTest {

	private MosTestSupport s;

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn("im");
		s = new MosTestSupport();
		s.become(s.amy);
		MAWorkGroupManager.cleaninit();
		MAWorkGroupManager.getInstance().init(s.app);
	}

	@After
	public void tearDown() {
		MAWorkGroupManager.cleaninit();
		s.stop();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup()
				.get();
	}

	/** Row position of the screen's recycler view, made and bound by its adapter. */
	@SuppressWarnings("unchecked")
	static View row(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list.getContext()),
				adapter.getItemViewType(position));
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}

	static String text(View row, int id) {
		View view = row.findViewById(id);
		if (view instanceof ExpandTextView) {
			view = ((ExpandTextView) view).getChildAt(0);
		}
		return ((TextView) view).getText().toString();
	}

	WorkGroupinfo circle(String name) throws Exception {
		Replies r = new Replies();
		MAWorkGroupManager.groupCreatefromnet(r, r, name, "", "0");
		return (WorkGroupinfo) r.await().obj;
	}

	@Test
	public void aSecretCircleIsChosenCreatedOpenedAndRenamed() throws Exception {
		SelectNewCircleTypeActivity types = open(SelectNewCircleTypeActivity.class, new Intent());
		types.findViewById(R.id.tv_secret).performClick();
		NewCircleActivity create = open(NewCircleActivity.class, Shadows.shadowOf(types).getNextStartedActivity());
		((EditText) create.findViewById(R.id.mobark_circle_edit_name)).setText("Design");
		create.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(ContactsFixture.await(create::isFinishing));
		assertEquals("1", s.server.received("mapps.wg.group.create").get("groupPrivacyOptions"));

		CircleListActivity page = open(CircleListActivity.class, Shadows.shadowOf(create).getNextStartedActivity());
		RecyclerView list = (RecyclerView) page.findViewById(R.id.mobark_circle_list_recyclerview);
		assertTrue(ContactsFixture.await(() -> "Design".equals(text(row(list, 0), R.id.mobark_circle_head_name_textview))));

		// the administrator's "edit" of the circle page's menu
		WorkGroupinfo info = new WorkGroupinfo();
		info.id = page.getIntent().getStringExtra(CircleListActivity.CIRCLE_ID);
		info.name = "Design";
		EditCircleActivity edit = open(EditCircleActivity.class,
				new Intent().putExtra("edit_id", info.id).putExtra("edit_name", info));
		((EditText) edit.findViewById(R.id.mobark_circle_edit_name)).setText("Design team");
		edit.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(ContactsFixture.await(edit::isFinishing));
		CircleListActivity again = open(CircleListActivity.class, page.getIntent());
		RecyclerView renamed = (RecyclerView) again.findViewById(R.id.mobark_circle_list_recyclerview);
		assertTrue(ContactsFixture.await(
				() -> "Design team".equals(text(row(renamed, 0), R.id.mobark_circle_head_name_textview))));
	}

	@Test
	public void aDraftPublishedWithItsMentionAndTopicLeavesTheDraftBoxAndShowsInTheCircle() throws Exception {
		WorkGroupinfo design = circle("Design");
		WorkGroupArticleinfo draft = new WorkGroupArticleinfo();
		draft.type = "1";
		draft.groupId = design.id;
		draft.groupName = design.name;
		draft.subject = "hi @Bob Li\u2005";
		draft.reply_options = "0";
		draft.articlePrivacyOptions = "0";
		draft.groupPrivacyOptions = "0";
		draft.pt = System.currentTimeMillis();
		EnterDetailInfo bob = new EnterDetailInfo();
		bob.mName = "Bob Li";
		bob.username = s.bob.username;
		draft.followsinfolist.add(bob);
		draft.articleMarks.add("Launch");
		MAWorkGroupManager.getInstance().insertorUpdataGroupArticleDrafinfo(draft);

		DraftActivity box = open(DraftActivity.class, new Intent());
		ListView drafts = (ListView) box.findViewById(R.id.mobark_circle_draft_list);
		drafts.performItemClick(null, 0, 0);
		Intent edit = Shadows.shadowOf(box).getNextStartedActivity();
		ShowWorkCirleActivity post = open(ShowWorkCirleActivity.class, edit);
		post.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(ContactsFixture.await(post::isFinishing));
		Map<String, String> sent = s.server.received("mapps.wg.article.publish");
		assertEquals(s.bob.username, sent.get("articleAts"));
		assertEquals("Launch", sent.get("articleMarks"));
		Shadows.shadowOf(box).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(post).getResultIntent());
		assertEquals(0, drafts.getAdapter().getCount());

		CircleListActivity page = open(CircleListActivity.class, new Intent().putExtra("circle_id", design.id));
		RecyclerView list = (RecyclerView) page.findViewById(R.id.mobark_circle_list_recyclerview);
		assertTrue(ContactsFixture.await(() -> list.getAdapter().getItemCount() >= 2));
		assertEquals("hi @Bob Li\u2005", text(row(list, 1), R.id.mobark_circle_item_subject));
	}
}
