/*
 * Two tests work directly on the reminder and notice stores: each sets the account, closes and
 * reopens the singleton store, empties it, then checks what comes back. The other two log in
 * through the backend base class, send list, read and create requests to the server it runs, and
 * check the responses and the local reminder store. The reminder tests rest on ordering by
 * timestamp, one row per event id and an event type of "1" meaning read. The notice tests show
 * that search covers content and attachment names, and that deletion is remembered.
 */
package com.welmerex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.im.remind.db.RemindDb;
import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.AttachmentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.event.CheckEventsEvent;
import com.welmerex.mobileark.net.event.CheckNoticeReq;
import com.welmerex.mobileark.net.event.GetEventListEvent;
import com.welmerex.mobileark.net.event.GetNoticeListEvent;
import com.welmerex.mobileark.net.event.NoticeCreateEvent;
import com.welmerex.mobileark.net.obj.RemindEventInfo;
import com.welmerex.mobileark.net.rsp.CheckEventsRsp;
import com.welmerex.mobileark.net.rsp.CheckNoticeRsp;
import com.welmerex.mobileark.net.rsp.GetEventListRsp;
import com.welmerex.mobileark.net.rsp.NoticeCreateRsp;
import com.welmerex.mobileark.net.rsp.more.GetNoticeListRsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reminder and notice stores the push and list screens keep, and what the server sends into
 * them: the reminders raised for the user, read on the server too, and a notice published to two
 * users, which each of them gets.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindAndNoticeDbTest extends BackendTestBase {

    /**
     * Older events get smaller values. For secondsAgo 10, timestamp is "990"; for three days
     * (259200 s), it is "-258200". The ordering checks compare these. timeseconds holds the wall
     * clock in milliseconds minus the age.
     */
    private static RemindEventInfo event(String id, String type, long secondsAgo) {
        RemindEventInfo e = new RemindEventInfo();
        e.eventid = id;
        e.appid = "app1";
        e.appname = "Approvals";
        e.eventtype = type;
        e.title = "title " + id;
        e.timestamp = "" + (1000 - secondsAgo);
        e.timeseconds = "" + (System.currentTimeMillis() - secondsAgo * 1000);
        return e;
    }

    @Test
    public void remindersKeepOneRowPerEventCountTheUnreadAndDropOldReadOnes() {
        // The account is set first and the store closed, so the next getInstance opens it afresh
        // after the account is in place.
        Global.getInstance().getPersonInfo().setAccount("amy");
        RemindDb.getInstance().closedb();
        RemindDb db = RemindDb.getInstance();
        db.deleteRemind(null);
        // e1 is 10 s old, e2 three days, e3 5 s, all with type "0", so all three count as unread.
        db.insert(new ArrayList<>(Arrays.asList(event("e1", "0", 10), event("e2", "0", 3 * 86400), event("e3", "0", 5))));
        // Inserting e1 again leaves the unread count at 3, so a repeated event id does not add a
        // row.
        db.insert(new ArrayList<>(Arrays.asList(event("e1", "0", 10)))); // the same event again
        assertEquals(3, db.getUnreadNum());
        // Re-inserting e2 with type "1" replaces its row, and the unread count falls from 3 to 2.
        db.insert(new ArrayList<>(Arrays.asList(event("e2", "1", 3 * 86400)))); // read
        assertEquals(2, db.getUnreadNum());
        List<RemindEventInfo> all = db.queryAllRemind();
        // Newest first by timestamp: e3 (995), e1 (990), e2 (-258200).
        assertEquals(Arrays.asList("e3", "e1", "e2"), Arrays.asList(all.get(0).eventid, all.get(1).eventid, all.get(2).eventid));

        // With a one-day limit, clearOutdated drops only e2, the three-day-old event already
        // marked read, leaving two rows.
        GlobalSet.policy.eventcleandays = "1";
        db.clearOutdated();
        assertEquals(2, db.queryAllRemind().size());
        db.updateStampTime("42");
        assertEquals("42", db.queryStampTime());
    }

    @Test
    public void noticesAreFoundByTextOrAttachmentAndRememberDeletion() {
        Global.getInstance().getPersonInfo().setAccount("amy");
        NotifyDb.getInstance().closedb();
        NotifyDb db = NotifyDb.getInstance();
        db.deleteNotify(null);
        NotifyEventInfo a = new NotifyEventInfo();
        a.noticeuuid = "n1";
        a.title = "Holiday";
        a.content = "office closed";
        a.noticeTime = "2024-01-02 10:00:00";
        a.isUnRead = "1";
        NotifyEventInfo b = new NotifyEventInfo();
        b.noticeuuid = "n2";
        b.title = "Budget";
        b.content = "see the sheet";
        b.noticeTime = "2024-01-03 10:00:00";
        b.isUnRead = "1";
        b.hasAttach = "1";
        // Both notices start unread. Only n2 is flagged as having an attachment.
        db.insertNotify(new ArrayList<>(Arrays.asList(a, b)));
        AttachmentInfo sheet = new AttachmentInfo();
        sheet.attachmentUuid = "f1";
        sheet.attachmentName = "plan.xlsx";
        sheet.noticeuuid = "n2";
        // The attachment is tied to n2 through noticeuuid, not through the insert call.
        db.insertAttachment(new ArrayList<>(Arrays.asList(sheet)));

        // n2 has the later noticeTime (Jan 3 vs Jan 2), so it comes first.
        assertEquals("n2", db.queryAllNotify().get(0).noticeuuid); // newest first
        // "plan" occurs only in the attachment name, so search reaches attachments. "closed"
        // matches n1's content alone.
        assertEquals("n2", db.getAllNotify("plan").get(0).noticeuuid);
        assertEquals(1, db.getAllNotify("closed").size());
        // After updateNotify on n1, only n2 is left unread.
        db.updateNotify(a);
        assertEquals(1, db.queryUnreadNotify().size());
        // Deleting n2 records its uuid as deleted and removes its attachment rows. n1 stays
        // unrecorded.
        db.deleteNotify(b);
        assertTrue(db.hasDeleted("n2"));
        assertFalse(db.hasDeleted("n1"));
        assertTrue(db.queryAttachments("n2").isEmpty());
    }

    @Test
    public void remindersComeFromTheServerAndAreMarkedReadThere() throws Exception {
        assertTrue(login("amy", "pw1").isOK());
        RemindDb.getInstance().closedb();
        RemindDb db = RemindDb.getInstance();
        db.deleteRemind(null);
        // Emptying the store and resetting the stamp to "0" makes the next list request start from
        // nothing.
        db.updateStampTime("0");
        server.getBulletins().addEvent("amy", "oa", "OA", "Approve leave", "Bob, 2 days");
        server.getBulletins().addEvent("amy", "oa", "OA", "Sign contract", "ACME");
        GetEventListRsp list = new GetEventListRsp();
        send(new GetEventListEvent(), list);
        assertEquals(2, list.getList().size());
        // The event added last is listed first.
        assertEquals("Sign contract", db.queryAllRemind().get(0).title);
        assertEquals(2, db.getUnreadNum());
        CheckEventsRsp read = new CheckEventsRsp();
        // CheckEventsEvent marks the events read on the server. The next list returns them with
        // type "1", and the local unread count drops to 0.
        send(new CheckEventsEvent(), read);
        assertTrue(read.isOK());
        GetEventListRsp again = new GetEventListRsp();
        send(new GetEventListEvent(), again);
        assertEquals("1", again.getList().get(0).eventtype);
        assertEquals(0, db.getUnreadNum());
    }

    @Test
    public void aNoticePublishedToTwoReachesEach() throws Exception {
        amy.setPolicy("hiddensendnotice", "0");
        server.addAccount("bob", "pw2", "Bob");
        server.addAccount("cid", "pw3", "Cid");
        assertTrue(login("amy", "pw1").isOK());
        NoticeCreateEvent create = new NoticeCreateEvent();
        create.setTitle("Fire drill");
        create.setContent("At 3pm in the lobby");
        // One recipient is named plainly and one with the "@" ECID suffix. Both must receive the
        // notice.
        create.setLoginids(new String[] { "bob", "cid@" + ECID });
        create.setDepuuids(new String[0]);
        create.setFileids(new String[0]);
        NoticeCreateRsp created = new NoticeCreateRsp();
        send(create, created);
        assertTrue(created.isOK());
        // The sender's own notice list stays empty.
        assertTrue(notices().isEmpty());
        for (String[] who : new String[][] { { "bob", "pw2" }, { "cid", "pw3" } }) {
            assertTrue(login(who[0], who[1]).isOK());
            ArrayList<NotifyEventInfo> got = notices();
            assertEquals("Fire drill", got.get(0).title);
            // source carries the sender's display name, not the login id.
            assertEquals("Amy", got.get(0).source);
            assertEquals("1", got.get(0).isUnRead);
        }
        // After the loop, cid is the logged-in user, so this marks cid's first notice read and the
        // list then shows "0".
        CheckNoticeReq read = new CheckNoticeReq();
        read.noticeId = notices().get(0).noticeuuid;
        send(read, new CheckNoticeRsp(null, null));
        assertEquals("0", notices().get(0).isUnRead);
    }

    /** The notices of the logged-in user, from the start. */
    private static ArrayList<NotifyEventInfo> notices() throws Exception {
        GetNoticeListRsp rsp = new GetNoticeListRsp();
        send(new GetNoticeListEvent(), rsp);
        return rsp.getList();
    }
}
