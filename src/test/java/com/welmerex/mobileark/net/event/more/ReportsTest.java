/*
 * Tests what the client reports to the test server: location lists sent as an event and by the
 * location service, a log file upload in two steps, feedback threads, and usage statistics. Each
 * test logs in first. The location checks read what the server stored on the test account. The
 * service test moves the main looper's clock on by a minute to get the second report. The helpers
 * at the end build the feedback and upload events, and uploadAsked finds the service start the app
 * asked for.
 */
package com.welmerex.mobileark.net.event.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.welmerex.loc.broadcast.LocalService;
import com.welmerex.loc.model.XLocConfig;
import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.net.event.DelProposalEvent;
import com.welmerex.mobileark.net.event.EmpProposalReportEvent;
import com.welmerex.mobileark.net.event.GetProposalEvent;
import com.welmerex.mobileark.net.event.GetProposalListEvent;
import com.welmerex.mobileark.net.obj.LocationInfo;
import com.welmerex.mobileark.net.obj.LocationPolicy;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;
import com.welmerex.mobileark.net.rsp.GetProposalListRsp;
import com.welmerex.mobileark.net.rsp.GetProposalRsp;
import com.welmerex.mobileark.net.rsp.more.LocationReportRsp;
import com.welmerex.mobileark.net.rsp.more.LogFileUpLoadRsp;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.uaa.UAAUploadService;
import com.welmerex.mobileark.ui.activity.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the client reports: its location, answered with the user's location policy, also from the
 * location service; a log file, uploaded from where the server asks it to go on, after which the
 * server has it whole; feedback to the administrators, listed newest first with their answers;
 * the usage statistics of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends BackendTestBase {

	/**
	 * Holds the log file written for the upload test; JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void locationIsKeptAndThePolicyComesBack() throws Exception {
		// The policy is set on the account before login; the location answer should carry it back.
		amy.setPolicy("frequency", "15");
		assertTrue(login("amy", "pw1").isOK());
		LocationInfo here = new LocationInfo();
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		// A fixed epoch-millisecond time lets the stored record be compared exactly.
		here.setTime(1700000000000L);
		ArrayList<LocationInfo> list = new ArrayList<LocationInfo>();
		list.add(here);
		LocationReportRsp rsp = new LocationReportRsp();
		send(new LocationReportEvent(list, context), rsp);
		assertTrue(rsp.isOK());
		assertEquals("15", rsp.mLocationPolicy.mFrequency);
		// Stored locations are read back by field name; the 1e-9 delta absorbs floating-point
		// rounding.
		assertEquals(121.47, amy.getLocations().get(0).getDouble("longitude"), 1e-9);
		assertEquals(1700000000000L, amy.getLocations().get(0).getLong("time"));
	}

	@Test
	public void logUploadGoesOnWhereTheServerAsks() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		// 30000 bytes where each holds i cast to byte, so the values wrap every 256 and a missing
		// or misplaced piece would make the content differ.
		byte[] log = new byte[30000];
		for (int i = 0; i < log.length; i++) {
			log[i] = (byte) i;
		}
		File file = tmp.newFile("log.zip");
		Files.write(file.toPath(), log);

		// The first request, of type "checkindex" with an empty index, asks the server where to
		// continue; for a new file it answers "1".
		LogFileUploadEvent check = upload(file, "checkindex", "");
		LogFileUpLoadRsp where = new LogFileUpLoadRsp();
		send(check, where);
		assertEquals("1", where.getUpLoadIndex());

		LogFileUpLoadRsp done = new LogFileUpLoadRsp();
		// The second request uploads from that index. The test expects result code "2", and the
		// server must then hold the whole log under the file id.
		send(upload(file, "upload", where.getUpLoadIndex()), done);
		assertEquals("2", done.getResultcode());
		assertArrayEquals(log, server.getUpload("log-1").getData());
		assertEquals("amy", server.getUpload("log-1").loginName);
	}

	@Test
	public void locationServiceReportsAtOnceAndEveryMinute() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		LocationPolicy policy = new LocationPolicy();
		// Reporting is switched on with frequency "1"; the test then expects one report right away
		// and another after a minute.
		policy.mLocationFlag = "1";
		policy.mFrequency = "1";
		// The config file is written with the server's address and port before the service is
		// built.
		XLocConfig.genConfigFile(policy, server.getAddress(), String.valueOf(server.getPort()), context);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and a fix is simulated, so the service has a location to
		// send.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		// The immediateLoc extra asks for a report at once, before the first interval has passed.
		Intent start = new Intent(context, LocalService.class).putExtra("immediateLoc", true);
		Robolectric.buildService(LocalService.class, start).create().startCommand(0, 1);
		waitFor(() -> amy.getLocations().size() == 1);
		// Moving the main looper's clock on by one minute runs the scheduled report, and a second
		// stored location must follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		waitFor(() -> amy.getLocations().size() == 2);
		assertEquals(31.23, amy.getLocations().get(1).getDouble("latitude"), 1e-9);
	}

	@Test
	public void mainScreenUsageIsUploaded() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		// setup takes the activity through resume; the app then asks to start the upload service,
		// which waitFor detects.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> uploadAsked() != null);
		main.pause();
		MobileArkUAAAgent.getInstance(context).setSessionTime(0);
		Thread.sleep(5);
		main.resume();
		// Robolectric records started services without running them, so the recorded intent is
		// replayed by building the service directly.
		Robolectric.buildService(UAAUploadService.class, uploadAsked()).create().startCommand(0, 1);
		waitFor(() -> server.getUsageLogs().toString().contains("\"activityid\":\"MainActivity\""));
	}

	/** The last start of the usage upload service that the app asked for, or null. */
	private static Intent uploadAsked() {
		// Started services are scanned in the order they were recorded. Each match overwrites
		// last, so the loop ends with the latest matching start, or null if there is none.
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (UAAUploadService.class.getName().equals(i.getComponent().getClassName())) {
				last = i;
			}
		}
		return last;
	}

	@Test
	public void feedbackIsListedAnsweredAndDeleted() throws Exception {
		assertTrue(login("amy", "pw1").isOK());
		// A message of blanks only is refused.
		assertFalse(feedback("  ", "").isOK());
		assertTrue(feedback("The app is slow", "").isOK());
		assertTrue(feedback("Add a dark mode", "").isOK());
		GetProposalListRsp list = new GetProposalListRsp();
		send(new GetProposalListEvent(), list);
		// The list is newest first: the second feedback heads it and the first sits at index 1.
		assertEquals("Add a dark mode", list.getPorposals().get(0).getTitle());
		String slow = list.getPorposals().get(1).getPorposalid();

		server.getPersonal().replyProposal(slow, "Admin", "Fixed in 2.1");
		// Passing the thread's id adds this message to that thread instead of starting a new one.
		assertTrue(feedback("Thanks", slow).isOK());
		GetProposalRsp thread = new GetProposalRsp();
		send(new GetProposalEvent(slow), thread);
		// The thread holds the original feedback, the administrator's reply and the follow-up, in
		// that order, so the reply is at index 1.
		assertEquals(3, thread.getPorposals().size());
		assertEquals("Admin", thread.getPorposals().get(1).getName());

		BaseJsonResponseMsg deleted = new BaseJsonResponseMsg();
		send(new DelProposalEvent(slow), deleted);
		GetProposalListRsp left = new GetProposalListRsp();
		send(new GetProposalListEvent(), left);
		// After the first thread is deleted, only the dark-mode feedback remains.
		assertEquals(1, left.getPorposals().size());
	}

	private static BaseJsonResponseMsg feedback(String message, String proposalid) throws Exception {
		EmpProposalReportEvent e = new EmpProposalReportEvent();
		e.message = message;
		// An empty id starts new feedback; a thread id replies within that thread.
		e.porposalid = proposalid;
		BaseJsonResponseMsg rsp = new BaseJsonResponseMsg();
		send(e, rsp);
		return rsp;
	}

	private static LogFileUploadEvent upload(File file, String type, String index) {
		LogFileUploadEvent e = new LogFileUploadEvent();
		// A fixed file id; the server stores the upload under it, which is how the test finds it
		// with getUpload.
		e.fileid = "log-1";
		e.fileName = file.getName();
		e.filePath = file.getPath();
		e.length = file.length();
		e.type = type;
		e.index = index;
		return e;
	}
}
