/*
 * Runs the startup image, holiday skin and advertisement requests against the test server from
 * BackendTestBase. Each test seeds the server, logs in, then sends an event together with an empty
 * response object that send fills. The image test also downloads one image through DownloadFile
 * and blocks in waitFor until the callback sets a flag, so the file on disk can be compared with
 * the seeded bytes.
 */
package com.welmerex.mobileark.net.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.HolidaySkinInfo;
import com.welmerex.mobileark.model.ImageInfo;
import com.welmerex.mobileark.net.rsp.AdvertisementShowRsp;
import com.welmerex.mobileark.net.rsp.GetHolidaySkinImageRsp;
import com.welmerex.mobileark.net.rsp.GetStartupImageRsp;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Startup images and holiday skins: the server's holiday and default images come apart, each
 * image is fetched from the image address the app builds, and the skin carries its dates; the
 * advertisements showing now come with the app each opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupImageTest extends BackendTestBase {

	/**
	 * Holds the downloaded image; JUnit deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void imagesAndSkin() throws Exception {
		byte[] spring = { 1, 2, 3, 4 };
		server.addStartupImage("spring", 1, "20250101", "20250110", spring);
		// The second argument separates the two kinds: the entry given 1 is expected in
		// getImageList and the entry given 0 in getDefaultImageLists, whose times are clock times
		// of day.
		server.addStartupImage("day", 0, "08:00:00", "18:00:00", new byte[] { 9 });
		long now = System.currentTimeMillis();
		// The skin window runs from one second before now to one day after, so the later check
		// start <= now <= end holds whenever the test runs.
		server.addHolidaySkin("newyear", now - 1000, now + 86400000L, new byte[] { 5 });
		assertTrue(login("amy", "pw1").isOK());

		GetStartupImageRsp images = new GetStartupImageRsp();
		send(new GetStartupImageEvent(), images);
		assertEquals(1, images.getImageList().size());
		assertEquals(1, images.getDefaultImageLists().size());
		ImageInfo holiday = images.getImageList().get(0);
		assertEquals("spring", holiday.getImageId());
		assertEquals("20250110", holiday.getEndTime());
		assertEquals("08:00:00", images.getDefaultImageLists().get(0).getStartTime());

		final File saved = new File(tmp.getRoot(), "spring.jpg");
		// A one-element array is used because the anonymous callback can capture only effectively
		// final locals, yet it must report that the download finished.
		final boolean[] done = new boolean[1];
		// The image address in the answer is passed through getImageUrl, so the download checks
		// the address the app builds rather than one taken from the server.
		new DownloadFile().startDownloadFileByUrl(Global.getInstance().getImageUrl(holiday.getImageUrl()),
				saved.getPath(), new AjaxCallBack<File>() {
					public void onSuccess(File f, Header[] headers) {
						done[0] = true;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		// The file is read only after the callback fired; equal bytes show the built address
		// pointed at the seeded image.
		assertArrayEquals(spring, Files.readAllBytes(saved.toPath()));

		GetHolidaySkinImageRsp skins = new GetHolidaySkinImageRsp();
		send(new GetHolidaySkinEvent(), skins);
		HolidaySkinInfo skin = skins.getSkinList().get(0);
		assertEquals("newyear", skin.getId());
		// The skin times arrive as strings of epoch milliseconds and are parsed back before they
		// are compared with now.
		assertTrue(Long.parseLong(skin.getStartTime()) <= now && now <= Long.parseLong(skin.getEndTime()));
	}

	@Test
	public void advertisementsShowingNowWithTheAppTheyOpen() throws Exception {
		server.getAppStore().addApp("oa", "4", "OA", "2.0", "Office");
		long now = System.currentTimeMillis();
		// All three ads are for the same app. Two are current; the third ran from now-9000 to
		// now-5000 and has already ended, so only two should come back.
		server.getBulletins().addAdvertisement("spring", now - 1000, now + 60000, new byte[] { 1 }, "oa", "oa://open");
		server.getBulletins().addAdvertisement("summer", now - 1000, now + 60000, new byte[] { 2 }, "oa", "");
		server.getBulletins().addAdvertisement("over", now - 9000, now - 5000, new byte[] { 3 }, "oa", "");
		assertTrue(login("amy", "pw1").isOK());
		AdvertisementShowRsp ads = new AdvertisementShowRsp();
		send(new GetAdvertisementEvent(), ads);
		assertEquals(2, ads.getSkinList().size());
		// The expected id is the login name with the ad name appended, and the first ad keeps its
		// scheme.
		assertEquals("amyspring", ads.getSkinList().get(0).getId());
		assertEquals("oa://open", ads.getSkinList().get(0).getScheme());
		// The app type "4" comes from the store entry registered for "oa", not from the ad.
		assertEquals("4", ads.getSkinList().get(1).getAppType());
	}
}
