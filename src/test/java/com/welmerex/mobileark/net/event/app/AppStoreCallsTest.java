/*
 * Runs the app store requests against the test server, which fillStore seeds before each test.
 * Each test sends an event with an empty response object and reads the fields back. A comment is
 * posted before the details and comment list are fetched, so both can show it. In the last test
 * the package is downloaded through DownloadFile, and a second list request then shows the changed
 * install count.
 */
package com.welmerex.mobileark.net.event.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.app.GetAppCategoryListRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppDetailsRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppEvaluationRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppListByCategoryRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppListForKeywordRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppListRsp;
import com.welmerex.mobileark.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.server.AppStore;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * App store data as the store screens ask for it: categories, the list by page, by category and by
 * keyword, an app's details with the comments users gave, the download address of its package,
 * the updates of the apps the client holds, and the install count each package download adds to.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreCallsTest extends BackendTestBase {

	/**
	 * Runs before every test, so each test starts from the same store: Mail and Notes in Office,
	 * Runner in Sport, and only Notes 2.0 with a published package.
	 */
	@Before
	public void fillStore() throws Exception {
		AppStore store = server.getAppStore();
		// addApp returns the entry, so its description can be set in place; the details test later
		// expects exactly this text.
		store.addApp("mail", "4", "Mail", "1.0", "Office").description = "read your mail";
		store.addApp("notes", "4", "Notes", "2.0", "Office");
		store.addApp("run", "4", "Runner", "1.1", "Sport");
		store.publish("notes", "2.0", new byte[] { 1, 2, 3 });
		assertTrue(login("amy", "pw1").isOK());
	}

	@Test
	public void categoriesListsAndSearch() throws Exception {
		GetAppCategoryListRsp categories = new GetAppCategoryListRsp();
		send(new GetAppCategoryListEvent(), categories);
		assertEquals("Office", categories.getfCategoryList().get(0).getAppcategory());
		// Office is first with 2 apps (Mail, Notes) and Sport second with 1; the assertions depend
		// on that order.
		assertEquals(2, categories.getfCategoryList().get(0).getFilenumber());
		assertEquals(1, categories.getfCategoryList().get(1).getFilenumber());

		GetAppListEvent first = new GetAppListEvent();
		// With three apps and a page size of 2, the first page is full and hasMore must be true.
		first.pageSize = 2;
		GetAppListRsp page = new GetAppListRsp();
		send(first, page);
		assertEquals(2, page.getAppList().size());
		assertTrue(page.isHasMore());

		GetAppListByCategoryRsp sport = new GetAppListByCategoryRsp();
		send(new GetAppListByCategoryEvent("Sport"), sport);
		assertEquals(1, sport.getAppList().size());
		assertEquals("Runner", sport.getAppList().get(0).name_);

		GetAppListForKeywordRsp found = new GetAppListForKeywordRsp();
		// The search term is in upper case while the app is named "Mail", so the match is expected
		// to ignore case; the hit is checked by its id.
		send(new GetAppListForKeywordEvent("MAIL"), found);
		assertEquals(1, found.getAppList().size());
		assertEquals("mail", found.getAppList().get(0).appid_);
	}

	@Test
	public void detailsCarryTheComments() throws Exception {
		AppEvaluationEvent comment = new AppEvaluationEvent();
		comment.appid = "mail";
		comment.starnumber = "4";
		comment.message = "handy";
		BaseJsonResponseMsg done = new BaseJsonResponseMsg();
		send(comment, done);
		assertTrue(done.isOK());
		// The same event is sent again with 9 stars and is expected to be refused, so 4 remains
		// the only rating recorded.
		comment.starnumber = "9";
		BaseJsonResponseMsg refused = new BaseJsonResponseMsg();
		send(comment, refused);
		assertFalse(refused.isOK());

		GetAppDetailsReq req = new GetAppDetailsReq();
		req.setAppid_("mail");
		req.setApptype("4");
		GetAppDetailsRsp details = new GetAppDetailsRsp();
		send(req, details);
		AppDataInfo mail = details.getAppDetail();
		assertEquals("read your mail", mail.description_);
		// The app's star number equals the single accepted rating, 4.
		assertEquals("4", mail.starnumber);
		assertEquals("handy", mail.commentinfos.get(0).getCommentinfo());

		GetAppEvaluationEvent list = new GetAppEvaluationEvent();
		list.appid = "mail";
		GetAppEvaluationRsp comments = new GetAppEvaluationRsp();
		send(list, comments);
		assertEquals(1, comments.getCommentinfos().size());
		assertEquals("amy", comments.getCommentinfos().get(0).getLoginid());
	}

	@Test
	public void downloadAddressAndUpdates() throws Exception {
		GetAppDownloadUrlRsp url = new GetAppDownloadUrlRsp();
		// The client says it holds Notes 1.0; the answer names the published 2.0 package under the
		// server's clientdownload path.
		send(new GetAppDownloadUrlEvent("notes", "4", "1.0", false), url);
		AppDataInfo notes = new AppDataInfo();
		url.parseAppDataInfo(notes);
		assertEquals("2.0", notes.serversion_);
		assertTrue(notes.getDownloadUrl().startsWith(server.getUrl() + "/clientdownload?apps/notes_2.0.zip"));

		GetAppDownloadUrlRsp none = new GetAppDownloadUrlRsp();
		// Mail has no published package, so asking for its address fails.
		send(new GetAppDownloadUrlEvent("mail", "4", "1.0", false), none);
		assertFalse(none.isOK());

		ArrayList<AppDataInfo> held = new ArrayList<AppDataInfo>();
		// The held apps are Notes behind the store (1.0 against 2.0), Runner at the store's own
		// 1.1, and an id the store does not know.
		for (String[] app : new String[][] { { "notes", "1.0" }, { "run", "1.1" }, { "gone", "1.0" } }) {
			AppDataInfo info = new AppDataInfo();
			info.appid_ = app[0];
			info.version_ = app[1];
			info.apptype = "4";
			held.add(info);
		}
		GetAppUpdateListRsp updates = new GetAppUpdateListRsp();
		send(new GetAppUpdateListEvent(context, held), updates);
		// Only Notes is offered as an update; Runner is current, and the unknown id comes back in
		// the uninstall list instead.
		assertEquals(1, updates.getUpdateAppList().size());
		assertEquals("2.0", updates.getUpdateAppList().get(0).serversion_);
		assertEquals("gone", updates.getUninstallApps().get(0).appid_);
	}

	@Test
	public void installedAppWaitingToInstallIsCheckedForUpdates() throws Exception {
		// The store holds this app at 3.0 while the client below holds 2.0.
		server.getAppStore().addApp("scan", AppDataInfo.APPTYPE_ANDROID, "Scanner", "3.0", "Office");
		AppDataInfo scan = new AppDataInfo();
		scan.appid_ = "scan";
		scan.version_ = "2.0";
		scan.apptype = AppDataInfo.APPTYPE_ANDROID;
		// The app is marked both installed and waiting to install, with a digest for the installed
		// package; it must still be compared and offered as an update.
		scan.waitInstall = true;
		scan.isInstalled = true;
		scan.currentAppInstalledMd5 = "0123456789abcdef0123456789abcdef";
		ArrayList<AppDataInfo> held = new ArrayList<AppDataInfo>();
		held.add(scan);
		GetAppUpdateListRsp updates = new GetAppUpdateListRsp();
		send(new GetAppUpdateListEvent(context, held), updates);
		assertEquals(1, updates.getUpdateAppList().size());
		assertEquals("3.0", updates.getUpdateAppList().get(0).serversion_);
	}

	@Test
	public void packageDownloadFromTheListCountsAnInstall() throws Exception {
		GetAppListRsp before = new GetAppListRsp();
		send(new GetAppListEvent(), before);
		// Index 1 is Notes in list order (Mail, Notes, Runner), the only app with a downloadable
		// package; its count starts at "0".
		AppDataInfo notes = before.getAppList().get(1);
		assertEquals("0", notes.installedCount);
		final boolean[] done = new boolean[1];
		new DownloadFile().startDownloadFileByUrl(notes.getDownloadUrl(), File.createTempFile("notes", ".zip").getPath(),
				new AjaxCallBack<File>() {
					public void onSuccess(File f, Header[] headers) {
						done[0] = true;
					}
				});
		// Same wait as a Callable, in lambda form; the count is read only after the download has
		// finished.
		waitFor(() -> done[0]);
		GetAppListRsp after = new GetAppListRsp();
		send(new GetAppListEvent(), after);
		// A new list request after the download shows the count raised to "1".
		assertEquals("1", after.getAppList().get(1).installedCount);
	}
}
