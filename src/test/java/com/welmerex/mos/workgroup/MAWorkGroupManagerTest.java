/*
 * Exercises MAWorkGroupManager's network methods for work circles against the server that
 * MosTestSupport runs, with amy as the acting user. setUp clears the manager singleton and
 * initialises it with the app, and tearDown clears it again. Each manager call answers through the
 * shared Replies r. answer reads the next message and checks its what code, and circle and publish
 * build on it to return what the ok answers carry. The tests then follow a reply, a like, a
 * closed-comment setting, a deletion and a two-file upload through to what the list, the detail
 * and the file URL give back.
 */
package com.welmerex.mos.workgroup;

import static com.welmerex.mos.connect.Constants.WG_ARTICLE_PUBLISH_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_ARTICLELIST_GET_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_ARTICLEREPLY_ERROR;
import static com.welmerex.mos.connect.Constants.WG_GROUP_ARTICLEREPLY_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_ARTICLLIKE_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_CREATE_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_DELETE_OK;
import static com.welmerex.mos.connect.Constants.WG_GROUP_DETAIL_GET_ERROR;
import static com.welmerex.mos.connect.Constants.WG_GROUP_REPLY_OPTION_OK;
import static com.welmerex.mos.connect.Constants.WG_MULTIFILESERVICE_FILE_UPLOAD_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.MosTestSupport.Replies;
import com.welmerex.mos.contact.net.Constants;
import com.welmerex.mos.workgroup.model.UploadFileinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticlesinfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The work circles of MAWorkGroupManager against the MOS stand-in (GlobalSet.QUANZI_URL): a
 * circle, an article, a reply and a like reach the article list and the work group database; a
 * circle that is gone answers its code; files go up as one multipart form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MAWorkGroupManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MosTestSupport s;
	private final Replies r = new Replies();

	@Before
	public void setUp() throws Exception {
		s = new MosTestSupport();
		s.become(s.amy);
		// cleaninit runs before init so the singleton starts empty even if an earlier test left it
		// set.
		MAWorkGroupManager.cleaninit();
		MAWorkGroupManager.getInstance().init(s.app);
	}

	@After
	public void tearDown() {
		MAWorkGroupManager.cleaninit();
		s.stop();
	}

	/**
	 * The message's obj is used as the assertion text, so a wrong code shows what the server sent
	 * back in the failure.
	 */
	private Message answer(int what) throws Exception {
		Message m = r.await();
		assertEquals(String.valueOf(m.obj), what, m.what);
		return m;
	}

	private WorkGroupinfo circle(String name) throws Exception {
		// Creates a circle and returns the WorkGroupinfo from the ok answer; later calls use its
		// id.
		MAWorkGroupManager.groupCreatefromnet(r, r, name, "每周一本", "0");
		return (WorkGroupinfo) answer(WG_GROUP_CREATE_OK).obj;
	}

	private String publish(String groupId, String content) throws Exception {
		// Of the many optional arguments, only the group id, title and content are set; the new
		// article's id comes back as the obj string.
		MAWorkGroupManager.otherPublishfornet(r, r, groupId, "0", "第一篇", "0", null, null, null, null, null, null, null,
				null, content, "0", null, null, null, "0", null, null);
		return (String) answer(WG_ARTICLE_PUBLISH_OK).obj;
	}

	@Test
	public void articleWithReplyAndLikeReachesTheListAndTheDatabase() throws Exception {
		WorkGroupinfo group = circle("读书会");
		String article = publish(group.id, "好书推荐");
		MAWorkGroupManager.getGroupArticleReplyfromnet(r, r, article, null, "同意", null, null);
		answer(WG_GROUP_ARTICLEREPLY_OK);
		MAWorkGroupManager.groupArticleLikefromnet(r, r, article);
		answer(WG_GROUP_ARTICLLIKE_OK);

		MAWorkGroupManager.getGroupArticleListfromnet(r, r, group.id, 10, 0, 3);
		WorkGroupArticlesinfo page = (WorkGroupArticlesinfo) answer(WG_GROUP_ARTICLELIST_GET_OK).obj;
		WorkGroupArticleinfo got = page.workGroupArticleinfos.get(0);
		assertEquals("好书推荐", got.content);
		// The reply and like counts are strings, each "1" here, and liked is "1" for amy, who made
		// the like.
		assertEquals("1", got.reply);
		assertEquals("1", got.likes);
		assertEquals("1", got.liked);
		assertEquals("同意", got.workGroupArticleReplayinfos.get(0).rpcontent);
		assertEquals("王芳", got.getAuthor_id().name);

		// Storing the fetched page makes this article the newest one read back from the local
		// database.
		MAWorkGroupManager.getInstance().insertGroupArticleinfos(page.workGroupArticleinfos);
		assertEquals(article, MAWorkGroupManager.getInstance().getLastestGroupArticleinfos().get(0).id);
	}

	@Test
	public void goneCircleAndClosedArticleAreRefused() throws Exception {
		WorkGroupinfo group = circle("临时圈");
		String article = publish(group.id, "不许评论");
		// After this setting the article takes no comments, so the reply below gets the error code
		// and the text checked.
		MAWorkGroupManager.groupBackgroundSetfornet(r, r, article);
		answer(WG_GROUP_REPLY_OPTION_OK);
		MAWorkGroupManager.getGroupArticleReplyfromnet(r, r, article, null, "评论", null, null);
		assertEquals("the article takes no comments", answer(WG_GROUP_ARTICLEREPLY_ERROR).obj);

		MAWorkGroupManager.groupDeletfromnet(r, r, group.id);
		answer(WG_GROUP_DELETE_OK);
		// Once the circle is deleted, its detail comes back through the error code with 110501 in
		// arg1.
		MAWorkGroupManager.getGroupDetailfornet(r, r, group.id, 10, 3);
		assertEquals(110501, answer(WG_GROUP_DETAIL_GET_ERROR).arg1);
	}

	@Test
	public void filesGoUpInOrderAndAreServed() throws Exception {
		File a = tmp.newFile("a.txt");
		File b = tmp.newFile("b.txt");
		Files.write(a.toPath(), "first".getBytes("UTF-8"));
		Files.write(b.toPath(), "second".getBytes("UTF-8"));
		// Both paths go up in one call, and the answer lists the files in the order given, so
		// index 1 is b.txt.
		MAWorkGroupManager.groupMultiFileUploadfornet(r, r, Arrays.asList(a.getPath(), b.getPath()));
		@SuppressWarnings("unchecked")
		ArrayList<UploadFileinfo> files = (ArrayList<UploadFileinfo>) answer(WG_MULTIFILESERVICE_FILE_UPLOAD_OK).obj;
		assertEquals("b.txt", files.get(1).name);
		// s.server recorded the upload request with a count field of "2".
		assertEquals("2", s.server.received("mapps.fileservice.multifile.upload").get("count"));
		// Reads the stored file back through Constants.WGFILEURL plus the returned path. A 16-byte
		// buffer holds the 6 bytes of "second", and n is how many were read.
		InputStream in = new URL(Constants.WGFILEURL + files.get(1).path).openStream();
		byte[] got = new byte[16];
		int n = in.read(got);
		in.close();
		assertEquals("second", new String(got, 0, n, "UTF-8"));
		assertTrue(files.get(0).path.endsWith("a.txt"));
	}
}
