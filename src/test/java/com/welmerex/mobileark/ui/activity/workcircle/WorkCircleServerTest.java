package com.welmerex.mobileark.ui.activity.workcircle;

import static com.welmerex.mobileark.ui.ContactsFixture.await;
import static com.welmerex.mobileark.ui.ContactsFixture.open;
import static com.welmerex.mobileark.ui.ContactsFixture.row;
import static com.welmerex.mobileark.ui.ContactsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Work circle screens against the MOS stand-in's circle server. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleServerTest {

	private MosTestSupport s;

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn();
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

	private WorkGroupinfo circle(String name) throws Exception {
		Replies r = new Replies();
		MAWorkGroupManager.groupCreatefromnet(r, r, name, "", "0");
		return (WorkGroupinfo) r.await().obj;
	}

	private String publish(String groupId, String subject) throws Exception {
		Replies r = new Replies();
		MAWorkGroupManager.otherPublishfornet(r, r, groupId, "0", subject, "1", "", null, "", null, "", "", null, "",
				"", "0", null, null, null, "0", "", "");
		return (String) r.await().obj;
	}

	private static RecyclerView circlePage(String circleId) {
		CircleListActivity page = open(CircleListActivity.class, new Intent().putExtra(CircleListActivity.CIRCLE_ID, circleId));
		return (RecyclerView) page.findViewById(R.id.mobark_circle_list_recyclerview);
	}

	private static boolean headerNames(RecyclerView page, String name) {
		return name.equals(text(row(page, 0), R.id.mobark_circle_head_name_textview));
	}

	private static boolean shows(RecyclerView list, String subject) {
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i);
			if (row.findViewById(R.id.mobark_circle_item_subject) != null
					&& subject.equals(text(row, R.id.mobark_circle_item_subject))) {
				return true;
			}
		}
		return false;
	}

	private ShowWorkCirleActivity postTo(WorkGroupinfo circle) {
		return open(ShowWorkCirleActivity.class, new Intent().putExtra("type", ShowWorkCirleActivity.TYPE_WORD)
				.putExtra("fromWhere", ShowWorkCirleActivity.TYPE_CIRLE_INFO).putExtra("WorkGroupinfo", circle));
	}

	private Map<String, String> publishFrom(ShowWorkCirleActivity post) throws Exception {
		post.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(await(post::isFinishing));
		return s.server.received("mapps.wg.article.publish");
	}

	@Test
	public void aSecretCircleIsChosenCreatedOpenedAndRenamed() throws Exception {
		SelectNewCircleTypeActivity types = open(SelectNewCircleTypeActivity.class, new Intent());
		types.findViewById(R.id.tv_secret).performClick();
		NewCircleActivity create = open(NewCircleActivity.class, Shadows.shadowOf(types).getNextStartedActivity());
		((EditText) create.findViewById(R.id.mobark_circle_edit_name)).setText("Design");
		create.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(await(create::isFinishing));
		assertEquals("1", s.server.received("mapps.wg.group.create").get("groupPrivacyOptions"));
		String id = Shadows.shadowOf(create).getNextStartedActivity().getStringExtra(CircleListActivity.CIRCLE_ID);
		RecyclerView page = circlePage(id);
		assertTrue(await(() -> headerNames(page, "Design")));

		// the extras of the "edit" item of the administrator's menu
		WorkGroupinfo info = new WorkGroupinfo();
		info.id = id;
		info.name = "Design";
		EditCircleActivity edit = open(EditCircleActivity.class, new Intent().putExtra("edit_id", id).putExtra("edit_name", info));
		((EditText) edit.findViewById(R.id.mobark_circle_edit_name)).setText("Design team");
		edit.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(await(edit::isFinishing));
		RecyclerView renamed = circlePage(id);
		assertTrue(await(() -> headerNames(renamed, "Design team")));
	}

	@Test
	public void theTabShowsTheCirclesIFollowAndTheirPosts() throws Exception {
		publish(circle("Mine").id, "first post");
		s.become(s.bob);
		circle("Public");
		s.become(s.amy);
		WorkCircleFragment.circleSelectList.clear();
		WorkCircleActivity tab = open(WorkCircleActivity.class, new Intent());
		assertTrue(await(() -> !WorkCircleFragment.circleSelectList.isEmpty()));
		assertEquals(1, WorkCircleFragment.circleSelectList.size());
		assertEquals("Mine", WorkCircleFragment.circleSelectList.get(0).name);
		RecyclerView posts = (RecyclerView) tab.findViewById(R.id.mobark_circle_list_recyclerview);
		assertTrue(await(() -> shows(posts, "first post")));
	}

	@Test
	public void aDraftPublishedWithItsMentionAndTopicLeavesTheDraftBoxAndShowsInTheCircle() throws Exception {
		WorkGroupinfo design = circle("Design");
		WorkGroupArticleinfo draft = new WorkGroupArticleinfo();
		draft.type = "1";
		draft.groupId = design.id;
		draft.groupName = design.name;
		draft.subject = "hi @Bob Li\u2005";
		draft.reply_options = draft.articlePrivacyOptions = draft.groupPrivacyOptions = "0";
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
		Map<String, String> sent = publishFrom(post);
		assertEquals(s.bob.username, sent.get("articleAts"));
		assertEquals("Launch", sent.get("articleMarks"));
		Shadows.shadowOf(box).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(post).getResultIntent());
		assertEquals(0, drafts.getAdapter().getCount());

		RecyclerView page = circlePage(design.id);
		assertTrue(await(() -> shows(page, "hi @Bob Li\u2005")));
	}

	@Test
	public void aPictureIsUploadedAndAFileAttachedToPosts() throws Exception {
		WorkGroupinfo design = circle("Design");
		File picture = new File(s.app.getCacheDir(), "sketch.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShowWorkCirleActivity withPicture = postTo(design);
		MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
		item.mediaPath = item.thumbnailPath = picture.getPath();
		// what the picture selector hands back
		withPicture.onFinish(false, Collections.singletonList(item));
		Map<String, String> sent = publishFrom(withPicture);
		assertEquals(String.valueOf(ShowWorkCirleActivity.TYPE_IMAGE), sent.get("type"));
		assertTrue(sent.get("images").endsWith("sketch.png"));

		ShowWorkCirleActivity withFile = postTo(design);
		withFile.findViewById(R.id.foot_face_image_file).performClick();
		Intent pick = Shadows.shadowOf(withFile).getNextStartedActivity();
		DocumentList doc = new DocumentList();
		doc.setDocumentid("doc1");
		doc.setDocumentname("plan");
		doc.setSize("2048");
		ArrayList<Object> docs = new ArrayList<Object>(Collections.singletonList(doc));
		Shadows.shadowOf(withFile).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("objs", docs));
		((EditText) withFile.findViewById(R.id.work_cirle_edit)).setText("see the plan");
		sent = publishFrom(withFile);
		assertEquals(String.valueOf(ShowWorkCirleActivity.TYPE_FILE), sent.get("type"));
		assertTrue(sent.get("attachments").contains("\"fileId\":\"doc1\""));
	}

	@Test
	public void aPostIsLikedCommentedAnsweredAndDeletedFromItsDetail() throws Exception {
		String article = publish(circle("Design").id, "hello");
		s.become(s.bob);
		Replies r = new Replies();
		MAWorkGroupManager.getGroupArticleReplyfromnet(r, r, article, null, "hi Amy", "0", "");
		String bobsComment = (String) r.await().obj;
		s.become(s.amy);

		CircleDetailActivity detail = open(CircleDetailActivity.class,
				new Intent().putExtra(CircleDetailActivity.DETAIL_CIRCLE_ID, article));
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.mobark_detailContent_RecyclerView);
		assertTrue(await(() -> list.getAdapter().getItemCount() >= 2));
		int rows = list.getAdapter().getItemCount();
		View like = detail.findViewById(R.id.mobark_circle_detail_likes_textview);
		like.performClick();
		assertTrue(await(like::isEnabled));
		assertEquals(article, s.server.received("mapps.wg.article.like").get("articleId"));

		EditText input = (EditText) detail.findViewById(R.id.mobark_circle_list_input).findViewById(R.id.work_cirle_edit);
		detail.findViewById(R.id.mobark_circle_detail_comment_textview).performClick();
		input.setText(new String(new char[210]).replace('\0', 'x')); // a comment holds 200 characters at most
		assertEquals(200, input.getText().length());
		input.setText("thanks");
		detail.findViewById(R.id.tv_comment_send).performClick();
		assertTrue(await(() -> list.getAdapter().getItemCount() == rows + 1));

		for (int i = 0; i < rows + 1; i++) {
			TextView comment = (TextView) row(list, i).findViewById(R.id.mobark_content_textview);
			if (comment != null && comment.getText().toString().contains("hi Amy")) {
				Spanned text = (Spanned) comment.getText(); // a tap on Bob's comment
				text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(comment);
			}
		}
		ContactsFixture.choose(detail.getString(R.string.work_circle_item_reply));
		ContactsFixture.idle(300);
		input.setText("sure");
		detail.findViewById(R.id.tv_comment_send).performClick();
		assertTrue(await(() -> list.getAdapter().getItemCount() == rows + 2));
		assertEquals(bobsComment, s.server.received("mapps.wg.article.reply").get("replyId"));

		detail.findViewById(R.id.mobark_img_third).performClick();
		ContactsFixture.choose(detail.getString(R.string.work_circle_item_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();
		assertTrue(await(detail::isFinishing));
		assertEquals(CircleDetailActivity.DETAIL_CIRCLE_RESULT_DELETE, Shadows.shadowOf(detail).getResultCode());
	}

	@Test
	public void aCircleFollowedFromItsPageListsTheFollowerAndIsAmongHisCircles() throws Exception {
		String design = circle("Design").id;
		s.become(s.bob);
		RecyclerView page = circlePage(design);
		assertTrue(await(() -> headerNames(page, "Design")));
		row(page, 0).findViewById(R.id.tv_circle_attention).performClick();
		assertTrue(await(() -> s.server.received("mapps.wg.group.follow") != null));
		ListView circles = (ListView) open(CircleFollowActivity.class, new Intent())
				.findViewById(R.id.mobark_circle_follow_list);
		assertTrue(await(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 1));
		assertEquals("Design", text(circles.getAdapter().getView(0, null, circles), R.id.mobark_circle_follow_name));

		s.become(s.amy);
		WorkGroupinfo info = new WorkGroupinfo();
		info.id = design;
		info.setAdministrator("amy");
		ListView people = (ListView) open(FollowMemberActivity.class,
				new Intent().putExtra("circle_id", design).putExtra("circleInfo", info)).findViewById(R.id.person_xlist);
		assertTrue(await(() -> people.getAdapter() != null
				&& ((HeaderViewListAdapter) people.getAdapter()).getWrappedAdapter().getCount() == 2));
	}
}
