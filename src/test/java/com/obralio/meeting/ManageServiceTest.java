/*
 * Tests ManageService end to end under Robolectric against a MeetingServer that is started fresh
 * for each test with two accounts of different user types. Every call gets a listener that fills a
 * Reply. The test thread then waits in Reply.await, idling the main looper where the answers are
 * delivered. Services are created through newService, so tearDown can log each one out before the
 * server stops. The tests cover log-in, refusal before log-in, creating, listing and deleting
 * meetings, joining by meeting password or host key, the user list, the heartbeat, tourist
 * meetings and audio output switching.
 */
package com.obralio.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.obralio.meeting.sdk.common.ErrorCodes;
import com.obralio.meeting.sdk.common.TypeCodes;
import com.obralio.meeting.sdk.heartbeat.HeartBeatListener;
import com.obralio.meeting.sdk.heartbeat.HeartBeatResponse;
import com.obralio.meeting.sdk.login.LoginListener;
import com.obralio.meeting.sdk.login.LoginRequest;
import com.obralio.meeting.sdk.login.LoginResponse;
import com.obralio.meeting.sdk.manage.ManageMtgListener;
import com.obralio.meeting.sdk.manage.ManageMtgResponse;
import com.obralio.meeting.sdk.manage.MeetingServiceListener;
import com.obralio.meeting.sdk.manage.MeetingServiceRequest;
import com.obralio.meeting.sdk.manage.MtgInfo;
import com.obralio.meeting.sdk.manage.MyMeetingListListener;
import com.obralio.meeting.sdk.manage.MyMeetingListResponse;
import com.obralio.meeting.sdk.manage.TouristInfo;
import com.obralio.meeting.sdk.mtg.MeetingMsgListener;
import com.obralio.meeting.sdk.user.UserInfo;
import com.obralio.meeting.sdk.user.UserListListener;
import com.obralio.meeting.sdk.user.UserListResponse;
import com.obralio.meeting.server.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** ManageService's jobs against the meeting server stand-in, which ManageService reaches by its address setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ManageServiceTest {
    private MeetingServer server;
    private Context context;
    /**
     * Every service made by newService goes here, so tearDown can log each one out. A service
     * built with new directly would be left out.
     */
    private final List<ManageService> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer();
        // The user-list test reads these two accounts back at index 0 and 1 in this order.
        server.addAccount("amy", "amy-pass", "王芳", TypeCodes.UserType.USER_COMPANY_MEMBER);
        server.addAccount("bob", "bob-pass", "Bob Li", TypeCodes.UserType.USER_COMPANY);
        server.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Logout is called on every listed service, including ones that never logged in. The
        // server is stopped only after all of them.
        for (ManageService service : services) {
            service.Logout();
        }
        server.stop();
    }

    /** One answer of a listener: the response, or the error code and text. */
    private static class Reply<T> {
        /**
         * The listener writes these fields and the polling loop reads them. done is written last
         * in ok and fail, so a reader that sees done true also sees the value or error written
         * before it.
         */
        volatile boolean done;
        volatile T value;
        volatile int errorCode;
        volatile String errorDesc;

        void ok(T v) {
            value = v;
            done = true;
        }

        void fail(int code, String desc) {
            errorCode = code;
            errorDesc = desc;
            done = true;
        }

        /** Runs the main looper, where ManageService's answers arrive, until the answer is in. */
        Reply<T> await() throws InterruptedException {
            // Waits up to 30 seconds, idling the looper each round so posted callbacks run, then
            // sleeping 5 ms. A timeout fails with "no answer" instead of hanging the test.
            long deadline = System.currentTimeMillis() + 30000;
            while (!done && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertTrue("no answer", done);
            return this;
        }

        T get() throws InterruptedException {
            await();
            // An error answer leaves value null, so this assertion fails with the error code and
            // text in its message.
            assertNotNull("error " + errorCode + " " + errorDesc, value);
            return value;
        }
    }

    private ManageService newService() {
        ManageService service = new ManageService(server.getAddress(), context);
        services.add(service);
        return service;
    }

    private static LoginRequest login(String account, String password) {
        LoginRequest request = new LoginRequest();
        request.account = account;
        request.password = password;
        return request;
    }

    private static LoginListener loginTo(final Reply<LoginResponse> r) {
        return new LoginListener() {
            public void onSuccess(LoginResponse response) { r.ok(response); }
            public void onError(int code, String desc) { r.fail(code, desc); }
        };
    }

    private static ManageMtgListener manage(final Reply<ManageMtgResponse> r) {
        return new ManageMtgListener() {
            public void onSuccess(ManageMtgResponse response) { r.ok(response); }
            public void onError(int code, String desc) { r.fail(code, desc); }
        };
    }

    private static MyMeetingListListener list(final Reply<MyMeetingListResponse> r) {
        return new MyMeetingListListener() {
            public void onSuccess(MyMeetingListResponse response) { r.ok(response); }
            public void onError(int code, String desc) { r.fail(code, desc); }
        };
    }

    private static MeetingServiceListener meeting(final Reply<MeetingService> r) {
        return new MeetingServiceListener() {
            public void onSuccess(MeetingService response) { r.ok(response); }
            public void onError(int code, String desc) { r.fail(code, desc); }
        };
    }

    private LoginResponse logIn(ManageService service, String account, String password) throws Exception {
        Reply<LoginResponse> r = new Reply<>();
        service.Login(login(account, password), loginTo(r));
        return r.get();
    }

    private ManageService loggedIn(String account, String password) throws Exception {
        ManageService service = newService();
        // Fails at once unless the log-in answer carries error code 0, so a test never runs on a
        // service that is not logged in.
        assertEquals(0, logIn(service, account, password).errorCode);
        return service;
    }

    private static MtgInfo meetingInfo(String title, String pwd, long startTime, String... users) {
        MtgInfo info = new MtgInfo();
        info.mtgTitle = title;
        info.mtgPwd = pwd;
        info.startTime = startTime;
        // Duration is in minutes, as the endTime check in the create-and-list test shows (30
        // minutes = 1,800,000 ms).
        info.duration = 30;
        // Invitees only. The creator is appended after them by the service.
        info.userAccountlist.addAll(Arrays.asList(users));
        return info;
    }

    private static String create(ManageService service, MtgInfo info) throws Exception {
        Reply<ManageMtgResponse> r = new Reply<>();
        service.CreateMeeting(info, manage(r));
        ManageMtgResponse response = r.get();
        // A create is accepted only with error code 0 and a non-null meeting id.
        assertEquals(0, response.errorCode);
        assertNotNull(response.mtgId);
        return response.mtgId;
    }

    /**
     * Only the id and password are set. An empty password is used for meetings created without
     * one, and to provoke the empty-password refusal.
     */
    private static MeetingServiceRequest request(String mtgId, String pwd) {
        MeetingServiceRequest request = new MeetingServiceRequest();
        request.mtgId = mtgId;
        request.mtgPwd = pwd;
        return request;
    }

    @Test
    public void logInAnswersTheAccount() throws Exception {
        LoginResponse response = logIn(newService(), "amy", "amy-pass");

        assertEquals(ErrorCodes.ERROR_CODE_OK, response.errorCode);
        assertEquals(ErrorCodes.ERROR_OK_DESC, response.errorDesc);
        assertEquals("amy", response.account);
        assertEquals("王芳", response.realName);
        assertEquals(TypeCodes.UserType.USER_COMPANY_MEMBER, response.userType);
    }

    @Test
    public void wrongPasswordIsRefusedAndLogInMayBeRetried() throws Exception {
        ManageService service = newService();
        // The right account with the other account's password is refused, and the answer carries
        // no account.
        LoginResponse refused = logIn(service, "amy", "bob-pass");
        assertEquals(ErrorCodes.ERROR_CODE_INVALID_PASSWD, refused.errorCode);
        assertEquals(ErrorCodes.ERROR_INVALID_PASSWD_DESC, refused.errorDesc);
        assertNull(refused.account);

        // only a successful log-in blocks the next one, which is answered with the current log-in
        assertEquals("amy", logIn(service, "amy", "amy-pass").account);
        // The second account's credentials still get the first account's answer, because this
        // service is already logged in.
        assertEquals("amy", logIn(service, "bob", "bob-pass").account);
    }

    @Test
    public void callsBeforeLogInAnswerNotLoggedIn() throws Exception {
        ManageService service = newService();
        Reply<MyMeetingListResponse> meetings = new Reply<>();
        service.GetMyMeetingList(list(meetings));
        // get succeeds here because this refusal comes through onSuccess, with the error code
        // inside the response, not through onError.
        assertEquals(ErrorCodes.ERROR_CODE_NO_LOGIN, meetings.get().errorCode);
        assertEquals(ErrorCodes.ERROR_NO_LOGIN_DESC, meetings.get().errorDesc);

        Reply<MeetingService> join = new Reply<>();
        service.CreateMeetingService(request("100001", ""), meeting(join));
        // await is used instead of get because this refusal arrives through onError, which leaves
        // value null.
        join.await();
        assertEquals(ErrorCodes.ERROR_CODE_NO_LOGIN, join.errorCode);
    }

    @Test
    public void createdMeetingIsListedUntilDeleted() throws Exception {
        ManageService amy = loggedIn("amy", "amy-pass");
        // Start is one hour (3600000 ms) ahead. The listing below then reports the meeting as not
        // started.
        long start = System.currentTimeMillis() + 3600000;
        MtgInfo info = meetingInfo("Weekly sync", "1234", start, "bob");
        String mtgId = create(amy, info);

        Reply<MyMeetingListResponse> listed = new Reply<>();
        amy.GetMyMeetingList(list(listed));
        MyMeetingListResponse list = listed.get();
        assertEquals(0, list.errorCode);
        assertEquals(1, list.mtgInfoList.size());
        MtgInfo mtg = list.mtgInfoList.get(0);
        assertEquals(mtgId, mtg.mtgId);
        assertEquals("Weekly sync", mtg.mtgTitle);
        assertEquals("1234", mtg.mtgPwd);
        // what ManageService fills in for the logged-in user
        assertEquals("amy", mtg.creatorAccount);
        assertEquals("王芳", mtg.creatorRealName);
        assertEquals("amy", mtg.hostAccount);
        // The test never sets info.hostPwd itself. The listed host key must equal whatever the
        // passed MtgInfo holds after creation and must be six characters long.
        assertEquals(info.hostPwd, mtg.hostPwd);
        assertEquals(6, mtg.hostPwd.length());
        // The creator comes after the invitees, both in accounts and in real names, in the same
        // order.
        assertEquals(Arrays.asList("bob", "amy"), mtg.userAccountlist);
        assertEquals(Arrays.asList("Bob Li", "王芳"), mtg.userRealNamelist);
        assertEquals(start, mtg.startTime);
        // endTime is start plus the duration in minutes: 30 × 60000 = 1,800,000 ms after start.
        assertEquals(start + 30 * 60000L, mtg.endTime);
        assertEquals(TypeCodes.MeetingStatus.STATUS_NOT_START, mtg.mtgStatus);

        // the invited user sees it too
        Reply<MyMeetingListResponse> bobs = new Reply<>();
        // A separate service logged in as the invited account sees the same meeting first in its
        // own list.
        loggedIn("bob", "bob-pass").GetMyMeetingList(list(bobs));
        assertEquals(mtgId, bobs.get().mtgInfoList.get(0).mtgId);

        Reply<ManageMtgResponse> deleted = new Reply<>();
        amy.DeleteMeeting(mtgId, manage(deleted));
        assertEquals(0, deleted.get().errorCode);
        Reply<MyMeetingListResponse> after = new Reply<>();
        amy.GetMyMeetingList(list(after));
        assertTrue(after.get().mtgInfoList.isEmpty());
    }

    @Test
    public void unknownOrEmptyMeetingIdIsRefused() throws Exception {
        ManageService amy = loggedIn("amy", "amy-pass");

        Reply<ManageMtgResponse> deleted = new Reply<>();
        // An id that no meeting has is refused with the no-meeting code and text, both for delete
        // and for making a meeting service.
        amy.DeleteMeeting("999999", manage(deleted));
        assertEquals(ErrorCodes.ERROR_CODE_NO_MTG, deleted.get().errorCode);
        assertEquals(ErrorCodes.ERROR_NO_MTG_DESC, deleted.get().errorDesc);

        Reply<MeetingService> join = new Reply<>();
        amy.CreateMeetingService(request("999999", ""), meeting(join));
        join.await();
        assertEquals(ErrorCodes.ERROR_CODE_NO_MTG, join.errorCode);

        Reply<ManageMtgResponse> empty = new Reply<>();
        // An empty id gets the empty-parameter code, not the no-meeting code.
        amy.DeleteMeeting("", manage(empty));
        assertEquals(ErrorCodes.ERROR_CODE_PARAM_EMPTY, empty.get().errorCode);
    }

    @Test
    public void meetingServiceCarriesTheMeetingParams() throws Exception {
        ManageService amy = loggedIn("amy", "amy-pass");
        String mtgId = create(amy, meetingInfo("Design review", "1234", System.currentTimeMillis(), "bob"));

        Reply<MeetingService> joined = new Reply<>();
        amy.CreateMeetingService(request(mtgId, "1234"), meeting(joined));
        MeetingService service = joined.get();

        assertEquals(mtgId, service.GetMtgId());
        assertEquals("Design review", service.GetMtgParams().mtgTitle);
        assertEquals("amy", service.GetMtgParams().hostAccount);
        assertEquals(Arrays.asList("bob", "amy"), service.GetMtgParams().userAccountlist);
        // This meeting starts now, and the service made for it reports STATUS_START. An hour-ahead
        // meeting in the listing reports STATUS_NOT_START instead.
        assertEquals(TypeCodes.MeetingStatus.STATUS_START, service.GetMtgParams().mtgStatus);
    }

    @Test
    public void theEngineReportsTheJoinTheLocalUserAndReadiness() throws Exception {
        ManageService amy = loggedIn("amy", "amy-pass");
        Reply<MeetingService> joined = new Reply<>();
        amy.CreateMeetingService(request(create(amy, meetingInfo("Stand-up", "1234", System.currentTimeMillis())), "1234"),
                meeting(joined));
        MeetingService service = joined.get();
        List<String> heard = new CopyOnWriteArrayList<>();
        // A dynamic proxy records each MeetingMsgListener callback as its method name plus its
        // first argument, if any. This lets the order of events be checked without writing each
        // method.
        service.JoinMeeting((MeetingMsgListener) Proxy.newProxyInstance(MeetingMsgListener.class.getClassLoader(),
                new Class<?>[] {MeetingMsgListener.class},
                (proxy, method, args) -> heard.add(method.getName() + (args == null ? "" : " " + args[0]))));
        long deadline = System.currentTimeMillis() + 30000;
        while (!heard.contains("onMtgReady") && System.currentTimeMillis() < deadline) {
            // idleFor moves the looper's clock ahead 100 ms each round, so delayed messages run
            // too, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // Expected order: the join result with code 0, then the local user's join, then readiness.
        assertEquals("onMtgJoinResult 0", heard.get(0));
        assertTrue(heard.get(1), heard.get(1).startsWith("onUserJoin") && heard.get(1).contains("isLocalUser=true"));
        assertEquals("onMtgReady", heard.get(2));
        assertTrue(service.IsInMeeting());
        service.LeaveMeeting();
    }

    @Test
    public void meetingPasswordOrHostKeyAdmits() throws Exception {
        ManageService amy = loggedIn("amy", "amy-pass");
        MtgInfo info = meetingInfo("Budget", "1234", System.currentTimeMillis());
        String mtgId = create(amy, info);

        Reply<MeetingService> noPwd = new Reply<>();
        amy.CreateMeetingService(request(mtgId, ""), meeting(noPwd));
        noPwd.await();
        // An empty password to a meeting that has one gets PWD_EMPTY. A wrong password gets PWD.
        assertEquals(ErrorCodes.ERROR_CODE_PWD_EMPTY, noPwd.errorCode);

        Reply<MeetingService> wrong = new Reply<>();
        amy.CreateMeetingService(request(mtgId, "4321"), meeting(wrong));
        wrong.await();
        assertEquals(ErrorCodes.ERROR_CODE_PWD, wrong.errorCode);

        Reply<MeetingService> hostKey = new Reply<>();
        // The host key kept in info after creation admits in place of the meeting password.
        amy.CreateMeetingService(request(mtgId, info.hostPwd), meeting(hostKey));
        assertEquals(mtgId, hostKey.get().GetMtgId());
    }

    @Test
    public void userListTellsWhoIsOnline() throws Exception {
        Reply<UserListResponse> r = new Reply<>();
        loggedIn("amy", "amy-pass").GetUserList(new UserListListener() {
            public void onSuccess(UserListResponse response) { r.ok(response); }
            public void onError(int code, String desc) { r.fail(code, desc); }
        });
        UserListResponse users = r.get();

        // The total and the list both count the two registered accounts. Only the logged-in one is
        // online, because the other never logs in during this test.
        assertEquals(2, users.total);
        assertEquals(2, users.userList.size());
        UserInfo amy = users.userList.get(0);
        UserInfo bob = users.userList.get(1);
        assertEquals("amy", amy.account);
        assertEquals("王芳", amy.realName);
        assertEquals(TypeCodes.UserStatus.STATUS_ONLINE, amy.status);
        assertEquals("bob", bob.account);
        assertEquals("Bob Li", bob.realName);
        assertEquals(TypeCodes.UserStatus.STATUS_OFFLINE, bob.status);
    }

    @Test
    public void heartBeatTellsTheMeetingTheUserIsCalledInto() throws Exception {
        ManageService amy = loggedIn("amy", "amy-pass");
        // The second account creates the meeting and invites the first. The first account's
        // heartbeat then reports this meeting, with the creator as host.
        String mtgId = create(loggedIn("bob", "bob-pass"),
                meetingInfo("Call", "", System.currentTimeMillis(), "amy"));

        final Reply<HeartBeatResponse> beat = new Reply<>();
        amy.SetHeartBeatListener(new HeartBeatListener() {
            public void onSuccess(HeartBeatResponse response) { beat.ok(response); }
            public void onError(int code, String desc) { beat.fail(code, desc); }
        });
        // The listener is set before starting, so the first heartbeat answer is caught. The
        // heartbeat is stopped as soon as that answer is in.
        amy.startHeartBeat();
        HeartBeatResponse response = beat.get();
        amy.stopHeartBeat();

        assertEquals(mtgId, response.mtgId);
        assertEquals("Bob Li", response.hostRealName);
        // Two users, invitee and creator, both online, since both accounts logged in above.
        assertEquals(2, response.userList.size());
        assertEquals(TypeCodes.UserStatus.STATUS_ONLINE, response.userList.get(0).status);
        assertEquals(TypeCodes.UserStatus.STATUS_ONLINE, response.userList.get(1).status);
    }

    @Test
    public void touristQuickMeetingCanBeJoined() throws Exception {
        ManageService service = newService();
        Reply<ManageMtgResponse> created = new Reply<>();
        // This service never logged in. Tourist meetings are created and joined by the tourist id
        // alone.
        service.CreateMeetingByTourist("guest-7", manage(created));
        String mtgId = created.get().mtgId;
        assertNotNull(mtgId);

        TouristInfo tourist = new TouristInfo();
        tourist.id = "guest-7";
        tourist.realName = "Guest";
        Reply<MeetingService> joined = new Reply<>();
        service.CreateMeetingServiceByTourist(tourist, request(mtgId, ""), meeting(joined));
        MeetingService meeting = joined.get();

        assertEquals(mtgId, meeting.GetMtgId());
        // The tourist id used to create the meeting becomes its host account.
        assertEquals("guest-7", meeting.GetMtgParams().hostAccount);
    }

    @Test
    public void meetingServiceSwitchesAudioOutput() throws Exception {
        ManageService service = newService();
        Reply<ManageMtgResponse> created = new Reply<>();
        service.CreateMeetingByTourist("guest-8", manage(created));
        TouristInfo tourist = new TouristInfo();
        tourist.id = "guest-8";
        tourist.realName = "Guest";
        Reply<MeetingService> joined = new Reply<>();
        // created.get() waits for the tourist meeting's id here, before the join request is built.
        service.CreateMeetingServiceByTourist(tourist, request(created.get().mtgId, ""), meeting(joined));
        MeetingService meeting = joined.get();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // false turns speakerphone off and puts AudioManager in MODE_IN_CALL.
        meeting.SwitchAudioOutput(false);
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());

        // The no-argument call, made after the false one, leaves speakerphone on and the mode
        // MODE_IN_COMMUNICATION.
        meeting.SwitchAudioOutput();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }
}
