/*
 * Runs one Robolectric test class from a plain main method, so ManageService can be driven through
 * a fixed scenario against a local MeetingServer, with each answer printed. Each call gets a
 * listener that writes into an Answer. The calling thread then blocks in Answer.get, which idles
 * the main looper until that callback has run. Log-in comes first because meeting calls are
 * refused without it. The run ends by stopping the heartbeat, logging out and stopping the server,
 * in that order.
 */
package com.obralio.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obralio.meeting.sdk.common.TypeCodes;
import com.obralio.meeting.sdk.heartbeat.HeartBeatListener;
import com.obralio.meeting.sdk.heartbeat.HeartBeatResponse;
import com.obralio.meeting.sdk.login.LoginListener;
import com.obralio.meeting.sdk.login.LoginRequest;
import com.obralio.meeting.sdk.login.LoginResponse;
import com.obralio.meeting.sdk.manage.ManageMtgListener;
import com.obralio.meeting.sdk.manage.ManageMtgResponse;
import com.obralio.meeting.sdk.manage.MtgInfo;
import com.obralio.meeting.sdk.manage.MyMeetingListListener;
import com.obralio.meeting.sdk.manage.MyMeetingListResponse;
import com.obralio.meeting.sdk.user.UserInfo;
import com.obralio.meeting.sdk.user.UserListListener;
import com.obralio.meeting.sdk.user.UserListResponse;
import com.obralio.meeting.server.MeetingServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's example of the meeting SDK's management calls (ManageService), which no screen of the app makes:
 * log in, list my meetings, create two, delete one, list again, the user list and the heartbeat, against the
 * meeting server stand-in. It runs in the app's host, Robolectric: {@code mvn -q test-compile exec:exec@meeting}.
 */
public class ManageServiceExample {

    /**
     * JUnitCore runs Example so that the Robolectric runner sets up the Android environment
     * ManageService needs. Each failure's stack trace goes to standard error.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Example.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed, so a build step that runs this fails
        // on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The answer of one call: ManageService answers on the main looper, which runs until it is in. */
    static class Answer<T> {
        /**
         * The callback writes these and get reads them. Both start null, and only a non-null value
         * counts as an answer.
         */
        private T value;
        private String error;

        void ok(T v) {
            value = v;
        }

        void fail(int code, String desc) {
            // Only the text is kept. Since value stays null, get still throws and carries this
            // text in its message.
            error = code + " " + desc;
        }

        T get() throws InterruptedException {
            // Polls for up to 30 seconds (30000 ms). Each round idles the main looper so that
            // queued callbacks run on this thread, then sleeps 5 ms to give work off the looper
            // time to finish.
            long deadline = System.currentTimeMillis() + 30000;
            while (value == null && error == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // An error and a timeout both end here. On a timeout the message ends in "null",
            // because error was never set.
            if (value == null) {
                throw new IllegalStateException("no answer: " + error);
            }
            return value;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Example {
        @Test
        public void run() throws Exception {
            // Both accounts are registered before start, so they exist for log-in and as invitees.
            MeetingServer server = new MeetingServer();
            server.addAccount("amy", "amy-pass", "Amy Wang", TypeCodes.UserType.USER_COMPANY_MEMBER);
            server.addAccount("bob", "bob-pass", "Bob Li", TypeCodes.UserType.USER_COMPANY_MEMBER);
            server.start();
            // The service reaches the server only through this address. The context is
            // Robolectric's application.
            ManageService service = new ManageService(server.getAddress(), RuntimeEnvironment.getApplication());

            LoginRequest login = new LoginRequest();
            login.account = "amy";
            login.password = "amy-pass";
            Answer<LoginResponse> logged = new Answer<>();
            service.Login(login, new LoginListener() {
                public void onSuccess(LoginResponse r) { logged.ok(r); }
                public void onError(int code, String desc) { logged.fail(code, desc); }
            });
            LoginResponse me = logged.get();
            System.out.println("Login: " + me.errorCode + " " + me.realName);

            list(service);
            // Only the first meeting's id is kept. The delete below removes that meeting, and the
            // second one stays for the last listing.
            String first = create(service, "Weekly sync", "bob");
            create(service, "Design review", "bob");
            list(service);

            Answer<ManageMtgResponse> deleted = new Answer<>();
            service.DeleteMeeting(first, new ManageMtgListener() {
                public void onSuccess(ManageMtgResponse r) { deleted.ok(r); }
                public void onError(int code, String desc) { deleted.fail(code, desc); }
            });
            System.out.println("DeleteMeeting " + first + ": " + deleted.get().errorCode);
            list(service);

            Answer<UserListResponse> users = new Answer<>();
            service.GetUserList(new UserListListener() {
                public void onSuccess(UserListResponse r) { users.ok(r); }
                public void onError(int code, String desc) { users.fail(code, desc); }
            });
            for (UserInfo user : users.get().userList) {
                System.out.println("GetUserList: " + user.account + " " + user.realName + " status " + user.status);
            }

            Answer<HeartBeatResponse> beat = new Answer<>();
            service.SetHeartBeatListener(new HeartBeatListener() {
                public void onSuccess(HeartBeatResponse r) { beat.ok(r); }
                public void onError(int code, String desc) { beat.fail(code, desc); }
            });
            service.startHeartBeat();
            // beat.get() is called twice. The second call returns at once, because value is
            // already set. A null mtgId means the user is not called into any meeting.
            System.out.println("heartbeat: called into " + (beat.get().mtgId == null ? "no meeting" : "meeting " + beat.get().mtgId));
            // The heartbeat is stopped before logging out, and the server is stopped last.
            service.stopHeartBeat();
            service.Logout();
            server.stop();
        }

        /** Creates a meeting an hour from now with the logged-in user and these accounts; its id. */
        static String create(ManageService service, String title, String... accounts) throws Exception {
            MtgInfo info = new MtgInfo();
            info.mtgTitle = title;
            // Start is one hour (3600000 ms) ahead. The test's check of endTime as start + 30 *
            // 60000 shows that duration 30 means minutes.
            info.startTime = System.currentTimeMillis() + 3600000;
            info.duration = 30;
            for (String account : accounts) {
                // Only the invitees are listed here. The test shows the created meeting's account
                // list gets the creator appended after them.
                info.userAccountlist.add(account);
            }
            Answer<ManageMtgResponse> created = new Answer<>();
            service.CreateMeeting(info, new ManageMtgListener() {
                public void onSuccess(ManageMtgResponse r) { created.ok(r); }
                public void onError(int code, String desc) { created.fail(code, desc); }
            });
            ManageMtgResponse r = created.get();
            System.out.println("CreateMeeting " + title + ": " + r.errorCode + ", id " + r.mtgId);
            return r.mtgId;
        }

        static void list(ManageService service) throws Exception {
            Answer<MyMeetingListResponse> listed = new Answer<>();
            service.GetMyMeetingList(new MyMeetingListListener() {
                public void onSuccess(MyMeetingListResponse r) { listed.ok(r); }
                public void onError(int code, String desc) { listed.fail(code, desc); }
            });
            StringBuilder meetings = new StringBuilder();
            // Each meeting prints as [id title accounts]. The count then calls get a second time,
            // which returns the stored response without waiting.
            for (MtgInfo m : listed.get().mtgInfoList) {
                meetings.append(" [").append(m.mtgId).append(' ').append(m.mtgTitle).append(' ').append(m.userAccountlist).append(']');
            }
            System.out.println("GetMyMeetingList: " + listed.get().mtgInfoList.size() + meetings);
        }
    }
}
