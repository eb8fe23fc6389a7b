/*
 * Runs the app's IM code end to end against a local ImServer. Each test registers three accounts
 * and points the global IM address, port and account settings at the server, then logs in through
 * InitUtil.initIm when needed. It acts either through ImCoreHelperManger, FhGroupManger and
 * MessageManger or through a Peer logged in as another account. Results are read back from the
 * YuntxMsgManger store, from messages pushed to a Peer and from server calls, and background work
 * is awaited with ImTestKit.waitFor. tearDown logs out, closes the peer and stops the server.
 */
package com.welmerex.im;

import static com.welmerex.im.ImTestKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerex.im.ImTestKit.Peer;
import com.welmerex.im.fhim.FhGroupManger;
import com.welmerex.im.fhim.FhImloginUtil;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.imManger.FhimUtils;
import com.welmerex.im.imManger.MessageManger;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.im.server.ImServer;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.MosTestSupport;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mos.contact.utils.ActivityUtil;
import com.welmerex.mplus.R;
import com.welmerex.util.InitUtil;
import com.welmerex.util.YuntxImUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The IM jobs of the app (login, messages, unread counts, recall, read replies, groups) against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImCoreTest {
    /**
     * Grows by 10 per test, so the first test uses accounts 5010, 5011 and 5012 and the next 5020
     * to 5022; no two tests share an account id.
     */
    private static int nextAccount = 5000;
    private ImServer server;
    /**
     * The app's own account; me + 1 is the chat peer and me + 2 a third account used in the group
     * tests.
     */
    private int me;
    private String bob;
    /**
     * A second client logged in as me + 1, created only by tests that need one and closed in
     * tearDown.
     */
    private Peer bobPhone;

    @Before
    public void setUp() throws Exception {
        me = nextAccount += 10;
        // Kept as a string because the store and send APIs take string ids.
        bob = "" + (me + 1);
        server = new ImServer();
        server.addUser(me, "pw", "Amy");
        server.addUser(me + 1, "pwb", "Bob");
        server.addUser(me + 2, "pwc", "Cy");
        // the settings the back end's login answer fills
        GlobalSet.im_ipaddress = "127.0.0.1";
        // The server's port, chosen when it started.
        GlobalSet.im_port = "" + server.getPort();
        GlobalConfig.im_account = "" + me;
        GlobalConfig.im_password = "pw";
        GlobalConfig.user_displayname = "Amy";
    }

    @After
    public void tearDown() {
        // Logs out even when the test never logged in.
        ImCoreHelperManger.getInstance().imLogout();
        if (bobPhone != null) {
            bobPhone.close();
        }
        server.stop();
    }

    private YuntxMsgManger store() {
        return YuntxMsgManger.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Resets the offline-fetch state to 0 before starting the IM client. It then waits until the
     * server sees the account online, the offline fetch has reached state 2, and the listener
     * reports a login, so offline messages are handled before the caller checks anything.
     */
    private void login() {
        FhImloginUtil.GETOFFMESSAGESTATE = 0;
        InitUtil.initIm();
        waitFor(() -> server.isOnline(me) && FhImloginUtil.GETOFFMESSAGESTATE == 2 && FhimMessageListener.imLoginStaus);
    }

    /**
     * Sends a text or system message from the peer to the app's account: group 0, a fixed time of
     * 1, unencrypted. The content is JSON-quoted with the SDK's gson so braces and quotes in it
     * stay one string. The server's reply is returned, and tests read the new msgid from it.
     */
    private JsonObject bobSends(String mime, String content) throws Exception {
        return bobPhone.call("/msg/SendMsg", "receiver:" + me + ",group:0,time:1,mime:\"" + mime + "\",content:"
                + com.welmerex.imsdk.network.IMCommNormalMessage.gson.toJson(content) + ",isencrypt:0");
    }

    /**
     * Waits until the store holds a personal message under that server id, then returns it.
     */
    private YuntxBaseMsg stored(long msgid) {
        waitFor(() -> store().getPersionMessagebyMsgId("" + msgid) != null);
        return store().getPersionMessagebyMsgId("" + msgid);
    }

    @Test
    public void loginFetchesWhatCameWhileOfflineAndLogoutLeaves() throws Exception {
        // The peer sends before the app logs in, so the message waits on the server as an offline
        // one.
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        long id = bobSends("txt", "while you were away").get("msgid").getAsLong();
        login();
        assertEquals("while you were away", stored(id).getText());
        waitFor(() -> store().getSessionNoticeById(bob, 0) != null);
        // One offline message from the peer leaves an unread count of 1 in the peer's session.
        assertEquals(1, store().getSessionNoticeById(bob, 0).getUnreadcount());

        ImCoreHelperManger.getInstance().imLogout();
        // The test waits for the server to see the account gone before checking that the
        // listener's login flag was cleared.
        waitFor(() -> !server.isOnline(me));
        assertFalse(FhimMessageListener.imLoginStaus);
    }

    @Test
    public void aMessagePushedWhileTheOfflineOnesAreFetchedIsKept() throws Exception {
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        // State 1 makes a message pushed now wait in onLineMessageList instead of being stored at
        // once.
        FhImloginUtil.GETOFFMESSAGESTATE = 1;   // as between a login and the answer of GetOfflineMsgs
        long id = bobSends("txt", "during the fetch").get("msgid").getAsLong();
        waitFor(() -> !FhimMessageListener.onLineMessageList.isEmpty());
        // An empty offline list stands for the GetOfflineMsgs answer; the waiting online message
        // must still reach the store.
        FhimMessageListener.thrradeOfficeMessage(new ArrayList<>());   // the answer: nothing was queued
        assertEquals("during the fetch", stored(id).getText());
    }

    @Test
    public void loginWithTheSecretTheContactLoginHandsOut() throws Exception {
        // The account is registered again with an empty password, so the IM login succeeds only
        // with the secret the contact login supplies.
        server.addUser(me, "", "Amy");          // an account the IM server holds no secret for yet
        MosTestSupport mos = new MosTestSupport();
        try {
            mos.amy.imAccount = "" + me;
            mos.become(mos.amy);
            MosTestSupport.Replies r = new MosTestSupport.Replies();
            ActivityUtil.executeLogInThread(mos.app, mos.amy.username, "amy-pass", r, null);
            // The contact login must answer before the IM login starts.
            r.await();
            login();
        } finally {
            mos.stop();
        }
    }

    @Test
    public void sendsTextPictureVoiceFileAndLocation() throws Exception {
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        ImCoreHelperManger im = ImCoreHelperManger.getInstance();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picture = new File(dir, "p.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 30 PNG, so image handling gets a decodable file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File voice = new File(dir, "v.amr");
        // 3000 zero bytes serve as the voice file.
        Files.write(voice.toPath(), new byte[3000]);
        File doc = new File(dir, "report.txt");
        Files.write(doc.toPath(), "quarterly report".getBytes("UTF-8"));

        im.sendMessage_Txt("" + me, bob, "hello Bob", "", 0);
        JsonObject text = bobPhone.next(3);
        im.sendMessage_Image("" + me, bob, picture.getPath(), true, 0);
        // Each media message's content is itself JSON text naming the uploaded parts.
        JsonObject image = content(bobPhone.next(3), "image");
        im.sendMessage_Voice("" + me, bob, 4, voice.getPath(), 0);
        JsonObject sound = content(bobPhone.next(3), "voice");
        im.sendMessage_File("" + me, bob, doc.getPath(), false);
        JsonObject file = content(bobPhone.next(3), "file");
        // The location travels in the message's userdata field, built by getLoacationJsondate from
        // the latitude, longitude and place name.
        im.sendMessage_Txt("" + me, bob, "here", YuntxImUtil.getLoacationJsondate("0", "31.2", "121.5", "Bund"), 0);
        assertTrue(YuntxImUtil.isLocationMessage(bobPhone.next(3).get("userdata").getAsString()));

        assertEquals("hello Bob", text.get("content").getAsString());
        // A sent message is stored under the msgid the server gave it, which the peer also sees.
        assertEquals("hello Bob", stored(text.get("msgid").getAsLong()).getText()); // kept under the server's id
        // imageslices is a comma-separated list of ids; the first is fetched back from the server.
        bobPhone.post("/media/get?id=" + image.get("imageslices").getAsString().split(",")[0], new byte[0]); // held: 200
        assertEquals(4, sound.get("voicelen").getAsInt());
        bobPhone.post("/media/get?id=" + sound.get("voiceslices").getAsString(), new byte[0]);
        assertEquals("report.txt", file.get("filename").getAsString());
        // The file message carries a fileid that the document service must know.
        bobPhone.post("/doc/exists?fileid=" + file.get("fileid").getAsString(), new byte[0]);
    }

    @Test
    public void forwardedMessagesAreStoredEachWithItsOwnText() throws Exception {
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        List<YuntxBaseMsg> forwarded = new ArrayList<>();
        for (String text : Arrays.asList("first", "second")) {
            YuntxBaseMsg msg = new YuntxBaseMsg();
            msg.setMessageid("fw-" + text);
            msg.setMessagebodytype(1);
            msg.setText(text);
            forwarded.add(msg);
        }
        // Two messages forwarded to one receiver must arrive in order as separate messages.
        ImCoreHelperManger.getInstance().sendMessage_MoreToMore(forwarded, Arrays.asList(bob));

        long first = bobPhone.next(3).get("msgid").getAsLong();
        long second = bobPhone.next(3).get("msgid").getAsLong();
        // Each forwarded message is stored under its own server id with its own text.
        assertEquals("first", stored(first).getText());
        assertEquals("second", stored(second).getText());
    }

    @Test
    public void anUnsentPictureWhoseFileIsGoneIsKeptWhenMessagesAreResent() throws Exception {
        login();
        YuntxBaseMsg picture = new YuntxBaseMsg();
        picture.setMessageid("unsent-picture");
        picture.setSessionid(bob);
        picture.setFrom("" + me);
        picture.setTo(bob);
        picture.setMessagebodytype(2);
        // Body type 2 with state 3, marking an unsent picture for the resend pass.
        picture.setMessagestate(3);
        // The file at this path is never created.
        picture.setLocalpath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath());
        store().saveYuntxPersionMsg(picture, 0, null);

        MessageManger.reSendMessage();

        // Resending must keep the record even though its picture file is missing.
        assertNotNull(store().getPersionMessagebyMsgId("unsent-picture"));
    }

    @Test
    public void storedUnreadMessagesRefreshTheMessageList() throws Exception {
        // Saved straight into the store with no login, so nothing arrives from the server.
        YuntxBaseMsg unread = new YuntxBaseMsg();
        unread.setMessageid("unread-text");
        unread.setSessionid(bob);
        unread.setFrom(bob);
        unread.setTo("" + me);
        unread.setMessagebodytype(1);
        unread.setText("still unread");
        store().saveYuntxPersionMsg(unread, 0, null);
        List<String> refreshes = new ArrayList<>();
        // Records every broadcast with the com.fh.im.notice action, the one the message list
        // listens for.
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(Context c, android.content.Intent i) {
                refreshes.add(i.getAction());
            }
        }, new android.content.IntentFilter("com.fh.im.notice"));

        MessageManger.getInstance().getOffLineMessage();

        // The test passes once at least one refresh broadcast has been sent.
        waitFor(() -> !refreshes.isEmpty());
    }

    /** The content of a pushed message, checking its mime. */
    private static JsonObject content(JsonObject msg, String mime) {
        assertEquals(mime, msg.get("mime").getAsString());
        return JsonParser.parseString(msg.get("content").getAsString()).getAsJsonObject();
    }

    @Test
    public void receivedMessagesCountAsUnreadNotifyAndAreClearedFromTheOtherTerminal() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        long first = bobSends("txt", "one").get("msgid").getAsLong();
        long second = bobSends("txt", "two").get("msgid").getAsLong();
        assertEquals("two", stored(second).getText());
        // Two received messages give an unread count of 2 in the peer's session.
        waitFor(() -> store().getSessionNoticeById(bob, 0) != null && store().getSessionNoticeById(bob, 0).getUnreadcount() == 2);
        assertFalse(Shadows.shadowOf(nm).getAllNotifications().isEmpty());

        // The same account logs in with terminal type 2; the comment marks it as the PC client.
        Peer pc = new Peer(server.getPort(), me, "pw", 2); // read on the PC
        pc.call("/msg/SetMsgReaded", "msgids:[" + first + "," + second + "]");
        // Marking both messages read from the other terminal must bring the phone's unread count
        // to 0.
        waitFor(() -> store().getSessionNoticeById(bob, 0).getUnreadcount() == 0);
        pc.close();
    }

    @Test
    public void readRepliesAndRecalls() throws Exception {
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        ImCoreHelperManger.getInstance().sendMessage_Txt("" + me, bob, "did you read this?", "", 0);
        long mine = bobPhone.next(3).get("msgid").getAsLong();
        // The other-side read flag starts at 0 and becomes 2 when a read reply arrives.
        assertEquals(0, stored(mine).getOtherIsRead());
        bobSends("system_readreply", "{reader:\"" + bob + "\",msgid:\"" + mine + "\"}");
        waitFor(() -> store().getPersionMessagebyMsgId("" + mine).getOtherIsRead() == 2);

        long his = bobSends("txt", "oops").get("msgid").getAsLong();
        stored(his);
        // A system_revise with command delete turns the received message into a type 10 notice
        // whose text starts with the sender's display name.
        bobSends("system_revise", "{msgid:\"" + his + "\",command:\"delete\"}");
        waitFor(() -> store().getPersionMessagebyMsgId("" + his).getMessagebodytype() == 10);
        assertTrue(store().getPersionMessagebyMsgId("" + his).getText().startsWith("Bob"));

        ImCoreHelperManger.getInstance().sendMsgevokeSelfMessage(bob, "" + mine, 0);
        // Recalling one's own message must push a system_revise naming its msgid to the peer.
        JsonObject revise = bobPhone.next(3);
        assertEquals("system_revise", revise.get("mime").getAsString());
        assertTrue(revise.get("content").getAsString().contains("" + mine));
        // The local copy must stop being a plain text message (type 1).
        waitFor(() -> store().getPersionMessagebyMsgId("" + mine).getMessagebodytype() != 1);
    }

    @Test
    public void aReadReplyToAnOrdinaryMessageLeavesThePrivateOneUnread() throws Exception {
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        // The last argument is 1 here and 0 for the next message, marking the first one private,
        // as the test's name says.
        ImCoreHelperManger.getInstance().sendMessage_Txt("" + me, bob, "for your eyes only", "", 1);
        long secret = bobPhone.next(3).get("msgid").getAsLong();
        ImCoreHelperManger.getInstance().sendMessage_Txt("" + me, bob, "lunch?", "", 0);
        long plain = bobPhone.next(3).get("msgid").getAsLong();
        stored(secret);
        stored(plain);
        bobSends("system_readreply", "{reader:\"" + bob + "\",msgid:\"" + plain + "\"}");
        waitFor(() -> store().getPersionMessagebyMsgId("" + plain).getOtherIsRead() == 2);
        // A read reply naming only the plain message must leave the private one at 0.
        assertEquals(0, store().getPersionMessagebyMsgId("" + secret).getOtherIsRead());
    }

    @Test
    public void groupsAreCreatedRenamedGetANoticeChangeMembersAndAreDeleted() throws Exception {
        login();
        String[] gid = new String[1];
        FhGroupManger groups = FhGroupManger.getInstance();
        // The callback stores the new id, or "failed" when the creation did not succeed.
        groups.outCreateGroup(new String[] { "Bob" }, "Team", "", "", new String[] { bob }, (ok, id) -> gid[0] = ok ? id : "failed");
        waitFor(() -> gid[0] != null);
        // Group ids start with "g"; server calls use the id without that prefix, hence
        // substring(1) below.
        assertTrue(gid[0], gid[0].startsWith("g"));
        waitFor(() -> store().getGroupByGroupId(gid[0]) != null);
        assertEquals("Team", store().getGroupByGroupId(gid[0]).getName());

        GetIMGroupResponse.IMGroupInfo info = new GetIMGroupResponse.IMGroupInfo();
        info.im_groupid = gid[0];
        info.name = "Team";
        groups.changeGroupName(RuntimeEnvironment.getApplication(), gid[0], "Team 2", info, null);
        waitFor(() -> "Team 2".equals(store().getGroupByGroupId(gid[0]).getName()));
        info.name = "Team 2";
        groups.changeGroupNotice(RuntimeEnvironment.getApplication(), gid[0], "Friday 10:00", info, null);
        waitFor(() -> "Friday 10:00".equals(store().getGroupByGroupId(gid[0]).getDeclared()));
        // The member count right after creation is the baseline: adding the third account gives
        // count + 1, and removing the peer brings it back to count.
        int count = store().getGroupByGroupId(gid[0]).getCount();
        groups.addGroupMembers(gid[0], "", 0, new String[] { "" + (me + 2) }, null, null);
        waitFor(() -> store().getGroupByGroupId(gid[0]).getCount() == count + 1);
        groups.rmoveGroupMember(gid[0], bob, null);
        waitFor(() -> store().getGroupByGroupId(gid[0]).getCount() == count);

        bobPhone = new Peer(server.getPort(), me + 2, "pwc", 1); // Cy, now a member, asks the server
        JsonObject onServer = bobPhone.call("/group/GetGroupInfo", "groupId:" + gid[0].substring(1));
        assertEquals("Team 2", onServer.get("name").getAsString());
        assertTrue(onServer.get("prop").getAsString().contains("Friday 10:00"));
        // After the changes the server lists the app's account and the third account, in that
        // order.
        assertEquals("[" + me + "," + (me + 2) + "]", onServer.get("members").toString());
        groups.delGroup(gid[0], null);
        waitFor(() -> store().getGroupByGroupId(gid[0]) == null);
        // After the delete the server reports the group as gone.
        assertEquals(0, bobPhone.call("/group/GroupExists", "groupId:" + gid[0].substring(1)).get("exists").getAsInt());
    }

    @Test
    public void theGroupHearsOfItsCreationAndTheCreatorSeesItOnce() throws Exception {
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        String[] gid = new String[1];
        FhGroupManger.getInstance().outCreateGroup(new String[] { "Bob" }, "Team", "", "", new String[] { bob }, (ok, id) -> gid[0] = id);
        // The creation notice is the first message the new member receives.
        assertEquals("notice", bobPhone.next(3).get("mime").getAsString());
        // a text after it: once it is stored under its server id, the notice's send result was handled too
        ImCoreHelperManger.getInstance().sendMessage_Txt("" + me, gid[0], "hi", "", 0);
        String hi = "" + bobPhone.next(3).get("msgid").getAsLong();
        waitFor(() -> store().getGroupMessageList(gid[0], 0, 20, 0).stream().anyMatch(m -> hi.equals(m.getMessageid())));
        // Exactly one join notice (type 10 with the join text) must be in the group's list, so the
        // creator does not store its own notice twice.
        assertEquals(1, store().getGroupMessageList(gid[0], 0, 20, 0).stream().filter(m -> m.getMessagebodytype() == 10
                && m.getText().contains(RuntimeEnvironment.getApplication().getString(R.string.im_groupmessage_joingroup))).count());
    }

    @Test
    public void chatPagesComeNewestFirst() throws Exception {
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        // All 25 messages are sent before login, so they arrive through the offline fetch.
        for (int i = 1; i <= 25; i++) {
            bobSends("txt", "m" + i);
        }
        login();
        // Offset 20 with a page size of 20 leaves 25 - 20 = 5 messages, so seeing 5 means all 25
        // were stored.
        waitFor(() -> store().getPerSionMessageList(bob, 20, 20, 0).size() == 5);
        List<YuntxBaseMsg> page = store().getPerSionMessageList(bob, 0, 20, 0);
        assertEquals("m25", page.get(0).getText());
        // Newest first: page 0 runs from m25 at index 0 down to m6 at index 19.
        assertEquals("m6", page.get(19).getText());
        // The second page holds m5 to m1, with m1 at index 4.
        assertEquals("m1", store().getPerSionMessageList(bob, 20, 20, 0).get(4).getText());
    }

    @Test
    public void aReceivedPictureIsFetchedOnlyWhileOnlineAndThenMarkedDownloaded() throws Exception {
        login();
        bobPhone = new Peer(server.getPort(), me + 1, "pwb", 1);
        byte[] picture = "picture bytes".getBytes("UTF-8");
        // The lowercase hex MD5 of the bytes, zero-padded to 32 characters, serves as both the
        // media id and the hash in the message.
        String hash = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(picture)));
        bobPhone.post("/media/store?id=" + hash, picture);
        String content = "{hash:\"" + hash + "\",filename:\"a.png\",filesize:" + picture.length + ",imageslices:\"" + hash + "\"}";
        long first = bobSends("image", content).get("msgid").getAsLong();
        long second = bobSends("image", content.replace("a.png", "b.png")).get("msgid").getAsLong();
        // A received picture starts with download status 0 and has no local file yet.
        assertEquals(0, stored(first).getMediadownloadstatus());
        FhimUtils.downLoadListImage(Arrays.asList(stored(first)));
        waitFor(() -> store().getPersionMessagebyMsgId("" + first).getMediadownloadstatus() == 1);
        // After the download the status is 1 and the local file holds exactly the stored bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(store().getPersionMessagebyMsgId("" + first).getLocalpath()).toPath()));

        // Logging in as the same account on another terminal of type 1 ends this client's session.
        new Peer(server.getPort(), me, "pw", 1); // logged in on another phone: this one is offline
        waitFor(() -> !com.welmerex.im.yuntx.YuntxConstant.isLogSuc);
        FhimUtils.downLoadListImage(Arrays.asList(stored(second)));
        waitFor(() -> store().getPersionMessagebyMsgId("" + second).getMediadownloadstatus() == 0);
        // The fetch attempted while offline must leave the status at 0 and write no file.
        assertFalse(new File(stored(second).getLocalpath()).exists());
    }
}
