/*
 * Drives the app-store download path against the test server of BackendTestBase. Each download
 * test publishes a zipped package, reads its download address through GetAppDownloadUrlEvent,
 * calls AppBiz.downloadApp and waits on the outcome. The shared observer records each progress
 * value and each finished app id, so it has to be added to the AppDownloadManager singleton before
 * downloadApp for its lists to fill. Outcomes are read from what the job leaves behind: the
 * started installer activity, the unpacked file in the app folder, or the toast of a failed job.
 */
package com.welmerex.mobileark.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.manager.AppDownloadManager;
import com.welmerex.mobileark.manager.TaskObserver;
import com.welmerex.mobileark.net.event.app.GetAppDownloadUrlEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * An app from the store: its package is fetched from the download address the server gives,
 * observers of the downloads hear the progress up to the whole size and the finish, and the
 * package is unpacked into the app's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest extends BackendTestBase {

	/**
	 * Holds the value of getCurrentProgress at each progress callback, in call order, so the last
	 * entry is the final progress.
	 */
	private final List<Long> progress = new ArrayList<Long>();
	/**
	 * App ids whose finish callback ran; the download tests poll this list to know the background
	 * job has ended, and the cut-off package test relies on it firing for a failed job as well.
	 */
	private final List<String> finished = new ArrayList<String>();
	private final TaskObserver observer = new TaskObserver() {
		public void onUpdateProgress(AppDownloadItem task) {
			progress.add(task.getCurrentProgress());
		}

		public void onFinishTask(AppDownloadItem task) {
			finished.add(task.getAppid_());
		}

		// New tasks need no record, since only progress and finish are checked.
		public void onNewTask() {
		}
	};

	/** Publishes the package in the store, logs amy in, reads the app's download address and puts the device on wifi. */
	private AppDataInfo publishedOnWifi(String id, String type, String name, String version, String category,
			ByteArrayOutputStream zip) throws Exception {
		server.getAppStore().addApp(id, type, name, version, category);
		server.getAppStore().publish(id, version, zip.toByteArray());
		assertTrue(login("amy", "pw1").isOK());
		GetAppDownloadUrlRsp rsp = new GetAppDownloadUrlRsp();
		send(new GetAppDownloadUrlEvent(id, type, version), rsp);
		AppDataInfo app = new AppDataInfo();
		// parseAppDataInfo fills the fresh AppDataInfo from the answer, and this object is what
		// downloadApp is later given.
		rsp.parseAppDataInfo(app);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks a connected wifi network as active before any download starts, which is the state
		// all three download tests run under.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		return app;
	}

	@Test
	public void anAndroidAppGoesToTheSystemInstallerFromItsFolder() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("config.xml"));
		out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>mail</appid><appname>Mail</appname>"
				+ "<version>3.0</version><apptype>2</apptype><packageAndroid>com.example.mail</packageAndroid></config>").getBytes());
		out.putNextEntry(new ZipEntry("application.apk"));
		// The apk entry is four bytes; its content is never checked, only the path the installer
		// is pointed at.
		out.write(new byte[] {0x50, 0x4b, 3, 4});
		out.close();
		AppDataInfo mail = publishedOnWifi("mail", "2", "Mail", "3.0", "Sales", zip);

		AppBiz.downloadApp(mail, context, true, false, false, false);
		// Polls until the download job has started an activity; peek leaves the intent queued so
		// getNextStartedActivity can take it next.
		waitFor(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
		Intent install = shadowOf((Application) context).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets the apk inside the app folder apps/mail_at2, not the downloaded zip
		// itself.
		assertTrue(install.getData().getPath().endsWith("/apps/mail_at2/application.apk"));
	}

	@Test
	public void downloadWithProgressAndUnpack() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("index.html"));
		// 200000 bytes of one letter compress well, so the zip is far smaller than the page;
		// progress is compared with the zip size, the unpacked file with the page size.
		byte[] page = new byte[200000];
		java.util.Arrays.fill(page, (byte) 'x');
		out.write(page);
		out.close();
		AppDataInfo notes = publishedOnWifi("notes", "4", "Notes", "2.0", "Office", zip);
		// Added before downloadApp so that no progress or finish callback is missed.
		AppDownloadManager.getInstance().addObserver(observer);
		AppBiz.downloadApp(notes, context, false, false, false, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return finished.contains("notes");
			}
		});
		// The last progress value must equal the zip's byte count, not the unpacked 200000.
		assertEquals(Long.valueOf(zip.size()), progress.get(progress.size() - 1));
		File index = new File(Utils.getAppDirectory(AppUtils.getAppInstalledFolderName("notes", "4")), "index.html");
		assertEquals(page.length, Files.readAllBytes(index.toPath()).length);
	}

	@Test
	public void theArtworkOfAnInstalledAppIsGivenUpWhenTheServerHasNone() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.scan";
		// Registers the package with the shadow package manager so refreshInstallList sees the app
		// as installed.
		shadowOf(context.getPackageManager()).installPackage(installed);
		AppDataInfo scan = new AppDataInfo();
		scan.appid_ = "scan";
		scan.apptype = AppDataInfo.APPTYPE_ANDROID;
		scan.apppackage = "com.example.scan";
		// The artwork address points into the test server, which this test gives no image for.
		scan.artworkurl = "apps/scan.png";
		ArrayList<AppDataInfo> list = new ArrayList<AppDataInfo>();
		list.add(scan);
		AppUtils.refreshInstallList(false, list, context);
		// For three seconds the main looper is drained every 20 ms, giving the artwork job time to
		// post its results and have them run.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// After a further 500 ms without draining, the main looper must still be idle, so the
		// given-up artwork job is not still posting work.
		Thread.sleep(500);
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void aCutOffPackageIsReportedAsFailedNotInstalled() throws Exception {
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(whole);
		out.putNextEntry(new ZipEntry("index.html"));
		byte[] page = new byte[40000];
		// Random(7) gives the same bytes each run, and random bytes barely compress, so the zip
		// stays near 40000 bytes and cutting it in half surely cuts into the entry data.
		new Random(7).nextBytes(page);
		out.write(page);
		out.close();
		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		// Only the first half is published, so the package that is fetched cannot be unpacked.
		cut.write(whole.toByteArray(), 0, whole.size() / 2);
		AppDataInfo notes = publishedOnWifi("notes", "4", "Notes", "2.0", "Office", cut);
		AppDownloadManager.getInstance().addObserver(observer);
		AppBiz.downloadApp(notes, context, true, false, false, false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return finished.contains("notes");
			}
		});
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast text is passed as the assertion message so a mismatch shows what was actually
		// toasted.
		assertTrue(toast, toast.endsWith(context.getString(R.string.app_download_fail1)));
	}
}
