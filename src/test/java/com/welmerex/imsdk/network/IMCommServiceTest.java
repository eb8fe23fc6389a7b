/*
 * Drives the IMCommService singleton against a local ImServer that holds three accounts, and
 * checks what reaches the service's listener and callbacks. setUp routes every IMCommEventListener
 * call through a dynamic proxy that logs it as a comma-joined string in events, while callbacks
 * append their values to results. Each test therefore waits with waitFor on those lists. Peer
 * objects log other terminals into the same server to push messages, read what the server
 * forwards, or log the same account in twice. tearDown needs a live instance, so the release test
 * calls init again at its end.
 */
package com.welmerex.imsdk.network;

import static com.welmerex.im.ImTestKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.welmerex.im.ImTestKit.Peer;
import com.welmerex.im.server.ImServer;
import com.welmerex.imsdk.network.impl.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The IM transport (IMCommService and its impl classes) against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IMCommServiceTest {
    private ImServer server;
    private IMCommService svc;
    /**
     * Filled from listener calls while the test thread polls it, hence the synchronized list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Tests read this list by position, so each test waits for the expected size before the next
     * call that adds to it.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());

    @Before
    public void setUp() throws Exception {
        server = new ImServer();
        server.addUser(1001, "s1", "Amy");
        server.addUser(1002, "s2", "Bob");
        server.addUser(1003, "s3", "Cy");
        IMCommService.init(RuntimeEnvironment.getApplication());
        svc = IMCommService.instance;
        // The test later resets this address to an empty host to see the 501 answer.
        svc.setIMServerAddress("127.0.0.1", server.getPort(), 0, false);
        svc.setEventListener((IMCommEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IMCommEventListener.class }, (p, m, a) -> {
                    // Drops the first nine characters of the listener method's name, so expected
                    // strings such as "LoginResult,200,ok" hold only the rest of the name.
                    String s = m.getName().substring(9);
                    for (Object o : a == null ? new Object[0] : a) {
                        // A long[] prints as "[1, 2]" and a message prints as its content; any
                        // other argument is joined by string conversion. A call with no arguments
                        // gives the bare name, for example "Heartbeat".
                        s += "," + (o instanceof long[] ? Arrays.toString((long[]) o)
                                : o instanceof IMCommNormalMessage ? ((IMCommNormalMessage) o).content : o);
                    }
                    events.add(s);
                    return null;
                }));
    }

    @After
    public void tearDown() {
        // Logout first, then release the singleton, then stop the server, so the service is not
        // left retrying a dead server.
        svc.logout();
        IMCommService.release();
        server.stop();
    }

    private void login(int user, String sec) {
        // Clearing first makes the wait match this login's result rather than an earlier one.
        events.clear();
        svc.login(user, sec);
        waitFor(() -> events.contains("LoginResult,200,ok"));
    }

    @Test
    public void connectionPushesHeartbeatKickOffAndReconnect() throws Exception {
        login(1001, "s1");
        // The first three events must come in exactly this order: connecting, the socket result,
        // then the login result.
        assertEquals(Arrays.asList("Connecting", "ConnectResult,true", "LoginResult,200,ok"), events.subList(0, 3));
        assertTrue(svc.isWebsocketConnected());
        Peer bob = new Peer(server.getPort(), 1002, "s2", 1);
        // Bob's terminal coming online is pushed to Amy as a status change.
        waitFor(() -> events.contains("OnlineStatusChanged"));
        // The receiver is 1001, so the server pushes the message to this service.
        bob.call("/msg/SendMsg", "receiver:1001,group:0,time:1,mime:\"txt\",content:\"你好\",isencrypt:0");
        waitFor(() -> events.contains("NormalMessage,你好"));
        svc.sendHeartbeat();
        waitFor(() -> events.contains("Heartbeat"));

        new Peer(server.getPort(), 1001, "s1", 1); // the same account on another phone
        // A second login of 1001 makes the server drop the first connection, which the service
        // reports before the kick-off reason is checked.
        waitFor(() -> events.contains("ConnectionClosed"));
        assertTrue(events.contains("KickOff,login elsewhere"));
        assertFalse(svc.isWebsocketConnected());

        events.clear();
        // No credentials are passed here; a successful login after reConnect shows the service
        // reuses those of the last login.
        svc.reConnect();
        waitFor(() -> events.contains("LoginResult,200,ok"));
        svc.logout();
        waitFor(() -> !svc.isWebsocketConnected());
        bob.close();
    }

    @Test
    public void releaseClosesTheConnectionAndEndsTheThreads() throws Exception {
        login(1001, "s1");
        // Release while logged in; the wait then requires the server to see 1001 offline and no
        // thread named IMBackground or starting with IMTransfer- to remain.
        IMCommService.release();
        waitFor(() -> !server.isOnline(1001) && Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("IMBackground") || t.getName().startsWith("IMTransfer-")));
        // Recreates the singleton so tearDown's logout and release act on a live instance.
        IMCommService.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void wrongSecretOrNoServerFailsTheLogin() throws Exception {
        // A wrong secret reaches the server and comes back as a 401 login result.
        svc.login(1001, "bad");
        waitFor(() -> events.contains("LoginResult,401,bad user or secret"));
        events.clear();
        server.stop();
        // With the server stopped, reConnect ends in a failed connect result.
        svc.reConnect();
        waitFor(() -> events.contains("ConnectResult,false"));
    }

    @Test
    public void sendsAMessageThatWaitsOfflineUntilFetchedAndIsReadBack() throws Exception {
        login(1001, "s1");
        IMCommNormalMessage msg = new IMCommNormalMessage();
        msg.sender = 1001;
        msg.receiver = 1002;
        msg.mime = "txt";
        // Quotes inside the content check that the message survives encoding to the server and
        // back unchanged.
        msg.content = "hello \"Bob\"";
        msg.time = 5;
        svc.sendMsg(msg, (code, reason, msgid) -> results.add(msgid));
        waitFor(() -> results.size() == 1);
        long id = (Long) results.get(0);
        // The id divided by 1000 must be within 60 of the current epoch seconds, so the id holds
        // the send time in seconds followed by three more digits.
        assertTrue(Math.abs(id / 1000 - System.currentTimeMillis() / 1000) < 60); // epoch seconds first
        // Bob's second terminal connects before he reads, so it is there to receive the read
        // notice later.
        Peer bobPc = new Peer(server.getPort(), 1002, "s2", 2);

        // The same service now logs in as Bob, so Amy's message reaches him only through the
        // offline fetch.
        login(1002, "s2");
        // Starting from id 0 fetches every waiting message.
        svc.getOfflineMsgs(0, (code, reason, msgs) -> results.add(msgs));
        waitFor(() -> results.size() == 2);
        IMCommNormalMessage got = ((List<IMCommNormalMessage>) results.get(1)).get(0);
        assertEquals(id, got.msgid);
        assertEquals("hello \"Bob\"", got.content);
        assertEquals(1001, got.sender);
        assertFalse(got.readed);

        svc.setMsgReaded(new long[] { id }, (code, reason) -> results.add(code));
        waitFor(() -> results.size() == 3);
        // The read notice for Bob's own messages is forwarded to his other terminal.
        JsonObject read = bobPc.next(6); // his other terminal clears its unread count
        assertEquals(1002, read.get("userId").getAsInt());
        assertEquals(id, read.get("msgids").getAsJsonArray().get(0).getAsLong());
        // Asking again from the read id must return an empty list.
        svc.getOfflineMsgs(id, (code, reason, msgs) -> results.add(msgs.size()));
        waitFor(() -> results.size() == 4);
        assertEquals(0, results.get(3));
        bobPc.close();
    }

    @Test
    public void onlineAndInputStatus() throws Exception {
        login(1001, "s1");
        Peer bob = new Peer(server.getPort(), 1002, "s2", 1);
        // User 1003 never connects, so only 1002 carries a presence.
        server.setPresence(1002, 20, "busy");
        svc.getOnlineStatus(new int[] { 1002, 1003 }, (c, r, online, presence, text) -> {
            results.add(online);
            results.add(presence);
            results.add(text);
        });
        svc.sendInputStatus(1002, true, (c, r) -> results.add(c));
        // Four entries are expected: three arrays from the status callback and one code from the
        // input status.
        waitFor(() -> results.size() == 4);
        assertArrayEquals(new int[] { 1, 0 }, (int[]) results.get(0));
        assertArrayEquals(new int[] { 20, 0 }, (int[]) results.get(1));
        assertArrayEquals(new String[] { "busy", "" }, (String[]) results.get(2));
        JsonObject input = bob.next(7);
        assertEquals(1001, input.get("sender").getAsInt());
        assertEquals(1, input.get("status").getAsInt());
        // Bob's own input status comes back to this service as a listener event.
        bob.call("/status/SendInputStatus", "receiver:1001,status:0");
        waitFor(() -> events.contains("InputStatusChanged,1002,0"));
        bob.close();
    }

    @Test
    public void mediaAndDocumentsGoUpAndComeBackWithProgress() throws Exception {
        login(1001, "s1");
        // Assuming 1 MiB slices, as the resume test also does, this size splits into 1048576 +
        // 1048576 + 5000 bytes, which is why the upload must report three slice names.
        byte[] data = new byte[2 * 1024 * 1024 + 5000];
        new Random(1).nextBytes(data);
        File file = File.createTempFile("media", ".bin");
        Files.write(file.toPath(), data);
        List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
        // The returned id, with the size and slice names, is all the download needs later.
        String id = svc.uploadMedia(file.getPath(), uploads(progress));
        waitFor(() -> results.size() == 2);
        assertEquals(200, results.get(0));
        String[] slices = (String[]) results.get(1);
        assertEquals(3, slices.length);
        // The last progress report must equal the full size.
        assertEquals(Long.valueOf(data.length), progress.get(progress.size() - 1));

        File back = File.createTempFile("back", ".bin");
        svc.downloadMedia(id, data.length, slices, back.getPath(), downloads(progress));
        waitFor(() -> results.size() == 3);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));
        // The upload adds its code and slices at indexes 3 and 4. The assertion below therefore
        // pairs the media download's code (index 2) with this upload's code (index 3).
        svc.uploadDocument(new IMCommNormalMessage(), "doc-1", file.getPath(), false, 0, uploads(progress));
        waitFor(() -> results.size() == 5);
        assertEquals(Arrays.asList(200, 200), Arrays.asList(results.get(2), results.get(3)));
        // docExists adds index 5 and the document download adds index 6, which is what subList(5,
        // 7) reads.
        svc.docExists("doc-1", (c, r) -> results.add(c));
        // Cleared so the maximum below covers only the document download.
        progress.clear();
        File doc = File.createTempFile("doc", ".downloading");
        // The slice count, 3, is the same as for the upload.
        svc.downloadDocument(9L, "doc-1", data.length, 3, doc.getPath(), downloads(progress));
        waitFor(() -> results.size() == 7);
        assertEquals(Arrays.asList(200, 200), results.subList(5, 7));
        assertArrayEquals(data, Files.readAllBytes(doc.toPath()));
        assertEquals(Long.valueOf(data.length), Collections.max(progress)); // never past the size
    }

    @Test
    public void aDocumentDownloadResumesOnlyAfterWholeSlices() throws Exception {
        login(1001, "s1");
        // The size is one full 1 MiB slice plus 10 bytes, so the document has two slices.
        byte[] data = new byte[1024 * 1024 + 10];
        new Random(2).nextBytes(data);
        File file = File.createTempFile("doc", ".bin");
        Files.write(file.toPath(), data);
        List<Long> progress = new ArrayList<Long>();
        svc.uploadDocument(new IMCommNormalMessage(), "doc-2", file.getPath(), false, 0, uploads(progress));
        waitFor(() -> results.size() == 2);
        // a first slice already on disk (marked so we see it is kept), and one cut short
        byte[] kept = Arrays.copyOf(data, 1024 * 1024);
        // Flipping a bit marks the kept slice. If the download rewrote it, resumed[0] would equal
        // data[0] again.
        kept[0] ^= 1;
        File whole = File.createTempFile("whole", ".downloading");
        Files.write(whole.toPath(), kept);
        File cut = File.createTempFile("cut", ".downloading");
        // 1000 bytes is less than one slice, so nothing here counts as done and the file must come
        // back whole.
        Files.write(cut.toPath(), Arrays.copyOf(data, 1000));
        // Both downloads run together; the wait for size 4 collects their two codes.
        svc.downloadDocument(1L, "doc-2", data.length, 2, whole.getPath(), downloads(progress));
        svc.downloadDocument(2L, "doc-2", data.length, 2, cut.getPath(), downloads(progress));
        waitFor(() -> results.size() == 4);
        byte[] resumed = Files.readAllBytes(whole.toPath());
        assertEquals(data.length, resumed.length);
        assertEquals(kept[0], resumed[0]);
        assertArrayEquals(data, Files.readAllBytes(cut.toPath()));
        // a document the server does not hold: the error code, and the temp file is gone
        svc.downloadDocument(3L, "nothing", 10, 1, cut.getPath(), downloads(progress));
        waitFor(() -> results.size() == 5);
        assertEquals(404, results.get(4));
        assertFalse(cut.exists());
    }

    @Test
    public void apiResultCodes() throws Exception {
        login(1001, "s1");
        // This call returns its ApiResponse directly instead of through a callback.
        assertEquals(200, svc.iothread_sendApiRequest("/group/GetGroups", "{userId:1001,sec:s1}").result);
        ApiResponse wrongSecret = svc.iothread_sendApiRequest("/group/GetGroups", "{userId:1001,sec:x}");
        assertEquals(401, wrongSecret.result);
        ApiResponse noSuchCall = svc.iothread_sendApiRequest("/nothing", "{userId:1001,sec:s1}");
        assertEquals(404, noSuchCall.result);
        assertEquals("服务器返回错误代码 404", noSuchCall.msg);
        // The parameters ride in the query string with an empty body; an unknown fileid also
        // yields 404.
        assertEquals(404, svc.iothread_sendApiRequest("/doc/exists?user=1001&sec=s1&fileid=none", "").result);
        // With no server address set, the request fails locally with 501.
        svc.setIMServerAddress("", 0, 0, false);
        assertEquals(501, svc.iothread_sendApiRequest("/group/GetGroups", "{}").result);
    }

    /**
     * Each finished upload adds two entries to results, its code and then its slice names, while
     * progress collects every written count.
     */
    private IMCommUploadListener uploads(final List<Long> progress) {
        return new IMCommUploadListener() {
            public void onUploadProcess(String taskId, long total, long written) {
                progress.add(written);
            }

            public void onUploadFinished(String taskId, int code, String msg, String[] slices) {
                results.add(code);
                results.add(slices);
            }
        };
    }

    /**
     * Each finished download adds one entry, its code, to results.
     */
    private IMCommDownloadListener downloads(final List<Long> progress) {
        return new IMCommDownloadListener() {
            public void onDownloadProcess(String taskId, long total, long written) {
                progress.add(written);
            }

            public void onDownloadFinished(String taskId, int code, String msg) {
                results.add(code);
            }
        };
    }
}
