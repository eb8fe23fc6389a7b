/*
 * Runs the work circle screens against the circle server that MosTestSupport provides, with amy
 * and bob as the two accounts. setUp signs in, acts as amy and starts MAWorkGroupManager on the
 * support's application; tearDown clears the manager and stops the server. The helpers circle,
 * publish and detail call MAWorkGroupManager's network methods directly, with one Replies object
 * as both callbacks, and block on await, so the data exists before any screen opens; s.become
 * switches the account later requests are made as. Screens then load from the server and are
 * polled with ContactsFixture.await, and s.server.received gives the parameters the server got for
 * a named method, for checking what a screen sent.
 */
package com.welmerex.mobileark.ui.activity.workcircle;

import static com.welmerex.mobileark.ui.ContactsFixture.await;
import static com.welmerex.mobileark.ui.ContactsFixture.open;
import static com.welmerex.mobileark.ui.ContactsFixture.row;
import static com.welmerex.mobileark.ui.ContactsFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.im.ImTestKit;
import com.welmerex.im.fhim.FhImloginUtil;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.server.ImServer;
import com.welmerex.mediaselector.util.MediaItem;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.ContactsFixture;
import com.welmerex.mobileark.ui.fragment.workcircle.WorkCircleFragment;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.workgroup.MAWorkGroupManager;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.mplus.R;
import com.welmerex.mos.workgroup.response.GetGroupDetailResponse;
import com.welmerex.mos.workgroup.response.GetGroupFollowusersResponse;
import com.welmerex.util.InitUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Work circle screens against the MOS stand-in's circle server. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleServerTest {

	/**
	 * Support object holding the app, the circle server and the accounts amy and bob.
	 */
	private MosTestSupport s;

	@Before
	public void setUp() throws Exception {
		ContactsFixture.signIn();
		s = new MosTestSupport();
		s.become(s.amy);
		MAWorkGroupManager.cleaninit();
		// The manager is set up again on the support's application after cleaninit so that it
		// talks to this test's server.
		MAWorkGroupManager.getInstance().init(s.app);
	}

	@After
	public void tearDown() {
		MAWorkGroupManager.cleaninit();
		s.stop();
	}

	/**
	 * Creates a circle as the current account, passing "" and "0" for the remaining arguments, and
	 * blocks until the reply carries the new WorkGroupinfo.
	 */
	private WorkGroupinfo circle(String name) throws Exception {
		Replies r = new Replies();
		MAWorkGroupManager.groupCreatefromnet(r, r, name, "", "0");
		return (WorkGroupinfo) r.await().obj;
	}

	private String publish(String groupId, String subject) throws Exception {
		// Publishes with no topics.
		return publish(groupId, subject, "");
	}

	private String publish(String groupId, String subject, String topics) throws Exception {
		Replies r = new Replies();
		// Only the group id, subject, type "1" and the topics are set; every other argument is
		// empty, "0" or null. The reply object is the new article's id.
		MAWorkGroupManager.otherPublishfornet(r, r, groupId, "0", subject, "1", "", null, "", null, "", "", null, "",
				"", "0", null, null, null, "0", "", topics);
		return (String) r.await().obj;
	}

	/**
	 * Header rows have no subject view and are skipped; null is returned when no row has a
	 * subject.
	 */
	private static String firstSubject(RecyclerView list) {
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i);
			if (row.findViewById(R.id.mobark_circle_item_subject) != null) {
				return text(row, R.id.mobark_circle_item_subject);
			}
		}
		return null;
	}

	private WorkGroupinfo detail(String circleId) throws Exception {
		Replies r = new Replies();
		// Fetches the circle's detail with the arguments 10 and 3 and returns the WorkGroupinfo
		// from the response.
		MAWorkGroupManager.getGroupDetailfornet(r, r, circleId, 10, 3);
		return ((GetGroupDetailResponse) r.await().obj).getWorkGroupData();
	}

	/**
	 * Opens a circle's page from CIRCLE_ID and returns its post list.
	 */
	private static RecyclerView circlePage(String circleId) {
		CircleListActivity page = open(CircleListActivity.class, new Intent().putExtra(CircleListActivity.CIRCLE_ID, circleId));
		return (RecyclerView) page.findViewById(R.id.mobark_circle_list_recyclerview);
	}

	/**
	 * Row 0 of a circle page is its header, which carries the circle name.
	 */
	private static boolean headerNames(RecyclerView page, String name) {
		return name.equals(text(row(page, 0), R.id.mobark_circle_head_name_textview));
	}

	/**
	 * True once any post row's subject equals the given text; rows without a subject view are
	 * skipped.
	 */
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

	/**
	 * Same extras as the posting tests: a text post inside the given circle.
	 */
	private ShowWorkCirleActivity postTo(WorkGroupinfo circle) {
		return open(ShowWorkCirleActivity.class, new Intent().putExtra("type", ShowWorkCirleActivity.TYPE_WORD)
				.putExtra("fromWhere", ShowWorkCirleActivity.TYPE_CIRLE_INFO).putExtra("WorkGroupinfo", circle));
	}

	private Map<String, String> publishFrom(ShowWorkCirleActivity post) throws Exception {
		// The title bar's right button publishes; the editor finishes only after the server
		// replies, so the parameters are read after that.
		post.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(await(post::isFinishing));
		return s.server.received("mapps.wg.article.publish");
	}

	@Test
	public void aSecretCircleIsChosenCreatedOpenedAndRenamed() throws Exception {
		SelectNewCircleTypeActivity types = open(SelectNewCircleTypeActivity.class, new Intent());
		// Picking the secret type starts NewCircleActivity, which the test builds from that
		// intent.
		types.findViewById(R.id.tv_secret).performClick();
		NewCircleActivity create = open(NewCircleActivity.class, Shadows.shadowOf(types).getNextStartedActivity());
		((EditText) create.findViewById(R.id.mobark_circle_edit_name)).setText("Design");
		create.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(await(create::isFinishing));
		// A secret circle is created with groupPrivacyOptions "1".
		assertEquals("1", s.server.received("mapps.wg.group.create").get("groupPrivacyOptions"));
		// After creating, the screen starts the new circle's page, and its CIRCLE_ID is the id
		// used below.
		String id = Shadows.shadowOf(create).getNextStartedActivity().getStringExtra(CircleListActivity.CIRCLE_ID);
		RecyclerView page = circlePage(id);
		assertTrue(await(() -> headerNames(page, "Design")));

		// the extras of the "edit" item of the administrator's menu
		WorkGroupinfo info = new WorkGroupinfo();
		info.id = id;
		info.name = "Design";
		// Edit screen opened with the id and the circle info as separate extras.
		EditCircleActivity edit = open(EditCircleActivity.class, new Intent().putExtra("edit_id", id).putExtra("edit_name", info));
		((EditText) edit.findViewById(R.id.mobark_circle_edit_name)).setText("Design team");
		edit.findViewById(R.id.mobark_righttitle).performClick();
		assertTrue(await(edit::isFinishing));
		// A page opened again loads the circle from the server and shows the new name.
		RecyclerView renamed = circlePage(id);
		assertTrue(await(() -> headerNames(renamed, "Design team")));
	}

	@Test
	public void theTabShowsTheCirclesIFollowAndTheirPosts() throws Exception {
		// amy creates and posts in "Mine"; bob then creates "Public", which amy does not follow.
		publish(circle("Mine").id, "first post");
		s.become(s.bob);
		circle("Public");
		s.become(s.amy);
		// circleSelectList is static and outlives the activity, so it is emptied before the tab
		// opens.
		WorkCircleFragment.circleSelectList.clear();
		WorkCircleActivity tab = open(WorkCircleActivity.class, new Intent());
		assertTrue(await(() -> !WorkCircleFragment.circleSelectList.isEmpty()));
		// The tab lists only "Mine", the one circle amy follows.
		assertEquals(1, WorkCircleFragment.circleSelectList.size());
		assertEquals("Mine", WorkCircleFragment.circleSelectList.get(0).name);
		RecyclerView posts = (RecyclerView) tab.findViewById(R.id.mobark_circle_list_recyclerview);
		assertTrue(await(() -> shows(posts, "first post")));
		// The list is measured and laid out so that its child views exist and getChildAt(0)
		// returns the header.
		posts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		posts.layout(0, 0, 480, 800);
		// The header's recommended row offers bob's "Public" circle.
		RecyclerView recommended = (RecyclerView) posts.getChildAt(0).findViewById(R.id.mobark_circle_list_home_head);
		assertEquals("Public", text(row(recommended, 0), R.id.mobark_circle_rec_name));
	}

	@Test
	public void theHotTabTappedFirstPutsTheMostLikedPostFirst() throws Exception {
		String mine = circle("Mine").id;
		String liked = publish(mine, "liked post");
		publish(mine, "newer post");
		Replies r = new Replies();
		// Only the older post is liked.
		MAWorkGroupManager.groupArticleLikefromnet(r, r, liked);
		r.await();
		WorkCircleFragment.circleSelectList.clear();
		WorkCircleActivity tab = open(WorkCircleActivity.class, new Intent());
		RecyclerView posts = (RecyclerView) tab.findViewById(R.id.mobark_circle_list_recyclerview);
		// At first the newest post is on top.
		assertTrue(await(() -> "newer post".equals(firstSubject(posts))));
		// The third tab of the tab row; its label is checked before the tap.
		View hot = row((RecyclerView) tab.findViewById(R.id.mobark_tab_select_recyclerview), 2);
		assertEquals("热门", ((TextView) hot.findViewById(R.id.mobark_tab_textview)).getText().toString());
		hot.performClick();
		// After the tap the liked post comes first although it is older.
		assertTrue(await(() -> "liked post".equals(firstSubject(posts))));
	}

	@Test
	public void aSearchFindsTheCircleAndThePostsWithTheWord() throws Exception {
		publish(circle("Ops").id, "ops weekly");
		publish(circle("Design").id, "hello");
		CircleSearchAllActivity search = open(CircleSearchAllActivity.class, new Intent());
		EditText input = (EditText) search.findViewById(R.id.search_input);
		// "OPS" in capitals finds both the circle "Ops" and the post "ops weekly"; the Design
		// circle and its post do not match.
		input.setText("OPS");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) search.findViewById(R.id.search_add_list);
		assertTrue(await(() -> found.getAdapter().getCount() == 2)); // the circles' header and one post
		assertEquals("Ops", ((TextView) search.findViewById(R.id.tv_circle_name)).getText().toString());
	}

	@Test
	public void aTopicOpensThePostsOfThatTopic() throws Exception {
		String design = circle("Design").id;
		publish(design, "launch day", "Launch");
		publish(design, "no topic");
		Replies r = new Replies();
		MAWorkGroupManager.getGroupArticleListfromnet(r, r, design, 10, 0, 3);
		// Posts come newest first, so index 1 is "launch day"; its stored mark is "Launch"
		// followed by "#" and more, and that whole mark is what the topic screen takes as
		// TOPIC_ID.
		String mark = ((WorkGroupArticlesinfo) r.await().obj).workGroupArticleinfos.get(1).articleMarks.get(0);
		assertTrue(mark.startsWith("Launch#"));
		TopicCircleArticleActivity topic = open(TopicCircleArticleActivity.class,
				new Intent().putExtra(TopicCircleArticleActivity.TOPIC_ID, mark));
		RecyclerView list = (RecyclerView) topic.findViewById(R.id.mobark_person_circle_article_RecyclerView);
		assertTrue(await(() -> shows(list, "launch day")));
		// The post without a topic is not listed.
		assertFalse(shows(list, "no topic"));
	}

	@Test
	public void aLikeOnMyPostIsACircleMessageAndAnEntryOfTheMessageList() throws Exception {
		// An IM server with one user for amy and one for bob; the accounts are linked to them just
		// below.
		ImServer im = new ImServer();
		im.addUser(1001, "pw", "Amy");
		im.addUser(1002, "pw2", "Bob");
		s.amy.imAccount = "1001";
		s.bob.imAccount = "1002";
		// The client is pointed at the local IM server and amy's IM login before initIm.
		GlobalSet.im_ipaddress = "127.0.0.1";
		GlobalSet.im_port = "" + im.getPort();
		GlobalConfig.im_account = "1001";
		GlobalConfig.im_password = "pw";
		// The state is set to 0 first so the wait below can see it reach 2 during this login.
		FhImloginUtil.GETOFFMESSAGESTATE = 0;
		InitUtil.initIm();
		assertTrue(await(() -> im.isOnline(1001) && FhImloginUtil.GETOFFMESSAGESTATE == 2));
		// amy posts; bob likes it; then amy is the user again to read her messages.
		String post = publish(circle("Design").id, "hello");
		s.become(s.bob);
		Replies r = new Replies();
		MAWorkGroupManager.groupArticleLikefromnet(r, r, post);
		r.await();
		s.become(s.amy);

		YuntxMsgManger store = YuntxMsgManger.getInstance(s.app);
		ImTestKit.waitFor(() -> store.getSessionNoticeById("quanzi", 0) != null); // the IM notice comes after 100 ms
		// The stored notice of session "quanzi" has body type 14.
		assertEquals(14, store.getSessionNoticeById("quanzi", 0).getMessagebodytype());
		ListView messages = (ListView) open(CircleMessageActivity.class, new Intent()).findViewById(R.id.msg_list);
		assertTrue(await(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 3)); // header, like, footer
		View like = messages.getAdapter().getView(1, null, messages);
		// The like row names the liker's display name.
		assertEquals("Bob Li", text(like, R.id.mobark_circle_message_name));
		ImCoreHelperManger.getInstance().imLogout();
		im.stop();
	}

	@Test
	public void aBackgroundChosenForMyCircleBecomesItsPicture() throws Exception {
		// The server offers one background picture under the category "Nature".
		s.server.addCircleBackground("Nature", "sea.jpg", new byte[] {1, 2, 3});
		String design = circle("Design").id;
		CircleBgSelectActivity select = open(CircleBgSelectActivity.class, new Intent()
				.putExtra(CircleBgEditActivity.TYPE_EDIT_BG, CircleBgEditActivity.TYPE_CIRCLE_BG)
				.putExtra(CircleBgEditActivity.CIRCLE_ID, design));
		RecyclerView pictures = (RecyclerView) select.findViewById(R.id.mobark_rv_circle_select_bg);
		// The wait lasts until the adapter holds three items; the one at index 2 is the picture
		// tapped.
		assertTrue(await(() -> pictures.getAdapter() != null && pictures.getAdapter().getItemCount() == 3));
		row(pictures, 2).findViewById(R.id.mobark_iv_circle_bg_image).performClick();
		assertTrue(await(select::isFinishing));
		// The server now holds that picture as the circle's background.
		assertTrue(detail(design).bgImg.endsWith("/sea.jpg"));
	}

	/** Bob follows Amy's circle; Amy is the user again. */
	private void bobFollows(String circleId) throws Exception {
		s.become(s.bob);
		Replies r = new Replies();
		// The follow request is sent as bob and awaited before switching back, so the follow is
		// stored when amy's screens load.
		MAWorkGroupManager.groupFollowfromnet(r, r, circleId);
		r.await();
		s.become(s.amy);
	}

	/** Amy's follower list of her circle, once it shows her and one follower. */
	private ListView amysFollowers(String circleId) throws Exception {
		WorkGroupinfo info = new WorkGroupinfo();
		info.id = circleId;
		// Setting amy as administrator makes the list show the administrator's actions on members.
		info.setAdministrator("amy");
		ListView people = (ListView) open(FollowMemberActivity.class,
				new Intent().putExtra("circle_id", circleId).putExtra("circleInfo", info)).findViewById(R.id.person_xlist);
		// The list is wrapped in a HeaderViewListAdapter; the wrapped adapter counts members only,
		// so 2 means amy and one follower.
		assertTrue(await(() -> people.getAdapter() != null
				&& ((HeaderViewListAdapter) people.getAdapter()).getWrappedAdapter().getCount() == 2));
		return people;
	}

	@Test
	public void theAdministratorHandsTheCircleToTheFollowerChosen() throws Exception {
		String design = circle("Design").id;
		bobFollows(design);
		CircleListActivity page = open(CircleListActivity.class, new Intent().putExtra(CircleListActivity.CIRCLE_ID, design));
		RecyclerView list = (RecyclerView) page.findViewById(R.id.mobark_circle_list_recyclerview);
		// The circle page is loaded first so that it can take the transfer result later.
		assertTrue(await(() -> headerNames(list, "Design")));
		TransferAdminActivity transfer = open(TransferAdminActivity.class, new Intent().putExtra(TransferAdminActivity.CIRCLE_ID, design));
		ListView people = (ListView) transfer.findViewById(R.id.mobark_transfer_admin_list);
		assertTrue(await(() -> people.getAdapter().getCount() == 4)); // header, Amy, Bob, footer
		// Submitting with nobody chosen only shows a toast and keeps the screen open.
		transfer.findViewById(R.id.mobark_righttitle).performClick();
		assertEquals(transfer.getString(R.string.circle_transfer_choose), ShadowToast.getTextOfLatestToast());
		// Position 2 is bob: the header is at 0 and amy at 1.
		people.performItemClick(null, 2, 2);
		transfer.findViewById(R.id.mobark_righttitle).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();
		assertTrue(await(transfer::isFinishing));
		// The transfer result is passed to the page by hand with the request code it expects; the
		// header then names bob as administrator.
		page.onActivityResult(CircleListActivity.REQUEST_TRANSFER_ADMIN_WITH_FOLLOW, Activity.RESULT_OK,
				Shadows.shadowOf(transfer).getResultIntent());
		assertEquals("Bob Li", text(row(list, 0), R.id.mobark_circle_head_administrator_textview));
		// The server's detail also shows bob as administrator.
		assertEquals("bob", detail(design).getAdministrator().userid);
	}

	@Test
	public void theCirclePageNamesItsAdministrator() throws Exception {
		String design = circle("Design").id;
		// bob opens amy's circle; the administrator shown is the fixture's display name for amy,
		// its creator.
		s.become(s.bob);
		RecyclerView page = circlePage(design);
		assertTrue(await(() -> headerNames(page, "Design")));
		assertEquals("王芳", text(row(page, 0), R.id.mobark_circle_head_administrator_textview));
	}

	@Test
	public void theAdministratorMakesAFollowerHisAssistantThenRemovesHim() throws Exception {
		String design = circle("Design").id;
		bobFollows(design);
		ListView people = amysFollowers(design);
		android.widget.ListAdapter members = ((HeaderViewListAdapter) people.getAdapter()).getWrappedAdapter();
		// The first member is amy, shown with the administrator label.
		assertEquals("管理员", text(members.getView(0, null, people), R.id.identity));
		members.getView(1, null, people).findViewById(R.id.tv_circle_attention).performClick();
		// Tapping the follower's button opens a menu; the "give manager" entry is chosen.
		ContactsFixture.choose(people.getContext().getString(R.string.work_circle_give_manager));
		assertTrue(await(() -> "管理员助理".equals(text(members.getView(1, null, people), R.id.identity))));
		Replies r2 = new Replies();
		MAWorkGroupManager.getGroupFollowusersfromnet(r2, r2, "", 10, 0, design);
		// The server stores the follower's role as "20".
		assertEquals("20", ((GetGroupFollowusersResponse) r2.await().obj).getWorkGroupPersoninfoData().get(1).roles);
		members.getView(1, null, people).findViewById(R.id.tv_circle_attention).performClick();
		// The same button now offers removal; its confirm dialog shows the message asserted here.
		ContactsFixture.choose(people.getContext().getString(R.string.work_circle_remove_attention));
		assertEquals("确定移除该关注成员吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mobark_dialog_message));
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();
		// After confirming, only amy remains in the member list.
		assertTrue(await(() -> members.getCount() == 1));
	}

	@Test
	public void aDraftPublishedWithItsMentionAndTopicLeavesTheDraftBoxAndShowsInTheCircle() throws Exception {
		WorkGroupinfo design = circle("Design");
		WorkGroupArticleinfo draft = new WorkGroupArticleinfo();
		draft.type = "1";
		draft.groupId = design.id;
		draft.groupName = design.name;
		draft.subject = "hi @Bob Li\u2005";
		// The chained assignment sets all three option fields to "0".
		draft.reply_options = draft.articlePrivacyOptions = draft.groupPrivacyOptions = "0";
		EnterDetailInfo bob = new EnterDetailInfo();
		bob.mName = "Bob Li";
		bob.username = s.bob.username;
		draft.followsinfolist.add(bob);
		draft.articleMarks.add("Launch");
		// The draft is written straight into draft storage, as the editor would when keeping a
		// draft.
		MAWorkGroupManager.getInstance().insertorUpdataGroupArticleDrafinfo(draft);

		DraftActivity box = open(DraftActivity.class, new Intent());
		ListView drafts = (ListView) box.findViewById(R.id.mobark_circle_draft_list);
		// Clicking the draft starts the editor with it; the test builds the editor from that
		// intent.
		drafts.performItemClick(null, 0, 0);
		Intent edit = Shadows.shadowOf(box).getNextStartedActivity();
		ShowWorkCirleActivity post = open(ShowWorkCirleActivity.class, edit);
		Map<String, String> sent = publishFrom(post);
		// The mentioned person is sent by username in articleAts and the topic in articleMarks.
		assertEquals(s.bob.username, sent.get("articleAts"));
		assertEquals("Launch", sent.get("articleMarks"));
		// Handing the editor's result to the draft box removes the published draft from its list.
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
			// An 8x8 PNG is written so that the post has a real image file to upload.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShowWorkCirleActivity withPicture = postTo(design);
		MediaItem item = new MediaItem(MediaItem.TYPE.PIC);
		item.mediaPath = item.thumbnailPath = picture.getPath();
		// what the picture selector hands back
		withPicture.onFinish(false, Collections.singletonList(item));
		Map<String, String> sent = publishFrom(withPicture);
		// A post with a picture goes out as TYPE_IMAGE, and the images parameter ends with the
		// file's name.
		assertEquals(String.valueOf(ShowWorkCirleActivity.TYPE_IMAGE), sent.get("type"));
		assertTrue(sent.get("images").endsWith("sketch.png"));

		ShowWorkCirleActivity withFile = postTo(design);
		// The file button starts a picker; its answer is a list of DocumentList objects under
		// "objs".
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
		// The post goes out as TYPE_FILE, and the attachments JSON carries the document's id as
		// fileId.
		assertTrue(sent.get("attachments").contains("\"fileId\":\"doc1\""));
	}

	@Test
	public void aPostIsLikedCommentedAnsweredAndDeletedFromItsDetail() throws Exception {
		String article = publish(circle("Design").id, "hello");
		s.become(s.bob);
		Replies r = new Replies();
		// bob comments on amy's post; the reply object is the new comment's id, used later as
		// replyId.
		MAWorkGroupManager.getGroupArticleReplyfromnet(r, r, article, null, "hi Amy", "0", "");
		String bobsComment = (String) r.await().obj;
		s.become(s.amy);

		CircleDetailActivity detail = open(CircleDetailActivity.class,
				new Intent().putExtra(CircleDetailActivity.DETAIL_CIRCLE_ID, article));
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.mobark_detailContent_RecyclerView);
		// The test waits until the post and bob's comment are shown, then records the row count to
		// measure new comments against.
		assertTrue(await(() -> list.getAdapter().getItemCount() >= 2));
		int rows = list.getAdapter().getItemCount();
		View like = detail.findViewById(R.id.mobark_circle_detail_likes_textview);
		like.performClick();
		// The test waits until the like button is enabled before reading what the server got.
		assertTrue(await(like::isEnabled));
		assertEquals(article, s.server.received("mapps.wg.article.like").get("articleId"));

		EditText input = (EditText) detail.findViewById(R.id.mobark_circle_list_input).findViewById(R.id.work_cirle_edit);
		// The comment button brings up the input box.
		detail.findViewById(R.id.mobark_circle_detail_comment_textview).performClick();
		input.setText(new String(new char[210]).replace('\0', 'x')); // a comment holds 200 characters at most
		assertEquals(200, input.getText().length());
		input.setText("thanks");
		// Sending adds exactly one row.
		detail.findViewById(R.id.tv_comment_send).performClick();
		assertTrue(await(() -> list.getAdapter().getItemCount() == rows + 1));

		for (int i = 0; i < rows + 1; i++) {
			TextView comment = (TextView) row(list, i).findViewById(R.id.mobark_content_textview);
			if (comment != null && comment.getText().toString().contains("hi Amy")) {
				Spanned text = (Spanned) comment.getText(); // a tap on Bob's comment
				// The clickable span covering the last character of bob's comment is tapped, which
				// opens the comment's menu.
				text.getSpans(text.length() - 1, text.length(), ClickableSpan.class)[0].onClick(comment);
			}
		}
		ContactsFixture.choose(detail.getString(R.string.work_circle_item_reply));
		// Lets 300 ms pass after choosing "reply" before typing the answer.
		ContactsFixture.idle(300);
		input.setText("sure");
		detail.findViewById(R.id.tv_comment_send).performClick();
		assertTrue(await(() -> list.getAdapter().getItemCount() == rows + 2));
		// The answer is sent with bob's comment id as replyId.
		assertEquals(bobsComment, s.server.received("mapps.wg.article.reply").get("replyId"));

		// The third title image opens the post's menu; deleting and confirming finishes the screen
		// with DETAIL_CIRCLE_RESULT_DELETE.
		detail.findViewById(R.id.mobark_img_third).performClick();
		ContactsFixture.choose(detail.getString(R.string.work_circle_item_delete));
		ShadowDialog.getLatestDialog().findViewById(R.id.mobark_dialog_negative).performClick();
		assertTrue(await(detail::isFinishing));
		assertEquals(CircleDetailActivity.DETAIL_CIRCLE_RESULT_DELETE, Shadows.shadowOf(detail).getResultCode());
	}

	@Test
	public void aLongArticleWithoutACoverShowsInItsCircleAndItsDetail() throws Exception {
		String design = circle("Design").id;
		Replies r = new Replies();
		// Published with type "9", an HTML body and no cover image.
		MAWorkGroupManager.otherPublishfornet(r, r, design, "0", "Guide", "9", "", null, "", null, "", "", null, "",
				"<p>steps</p>", "0", null, null, null, "0", "", "");
		String article = (String) r.await().obj;
		RecyclerView page = circlePage(design);
		// The circle page shows the title in its long article view and the detail screen in its
		// own title view.
		assertTrue(await(() -> showsLongArticle(page, R.id.mobark_circle_long_article_title, "Guide")));
		CircleDetailActivity detail = open(CircleDetailActivity.class,
				new Intent().putExtra(CircleDetailActivity.DETAIL_CIRCLE_ID, article));
		RecyclerView list = (RecyclerView) detail.findViewById(R.id.mobark_detailContent_RecyclerView);
		assertTrue(await(() -> showsLongArticle(list, R.id.long_article_title, "Guide")));
	}

	/**
	 * True once a row with the given view id shows the title; rows without that view are skipped.
	 */
	private static boolean showsLongArticle(RecyclerView list, int id, String title) {
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i);
			if (row.findViewById(id) != null && title.equals(text(row, id))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aCircleFollowedFromItsPageListsTheFollowerAndIsAmongHisCircles() throws Exception {
		String design = circle("Design").id;
		s.become(s.bob);
		RecyclerView page = circlePage(design);
		assertTrue(await(() -> headerNames(page, "Design")));
		// bob follows from the button in the page header; the wait lasts until the server has the
		// follow request.
		row(page, 0).findViewById(R.id.tv_circle_attention).performClick();
		assertTrue(await(() -> s.server.received("mapps.wg.group.follow") != null));
		ListView circles = (ListView) open(CircleFollowActivity.class, new Intent())
				.findViewById(R.id.mobark_circle_follow_list);
		// bob's followed circles list exactly one circle, "Design".
		assertTrue(await(() -> circles.getAdapter() != null && circles.getAdapter().getCount() == 1));
		assertEquals("Design", text(circles.getAdapter().getView(0, null, circles), R.id.mobark_circle_follow_name));

		s.become(s.amy);
		// As amy again, her follower list reaches her and one follower, which is bob.
		amysFollowers(design);
	}
}
