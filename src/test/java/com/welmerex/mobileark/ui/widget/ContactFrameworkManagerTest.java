package com.welmerex.mobileark.ui.widget;

import static org.junit.Assert.assertEquals;

import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The pure rules of the contact entry: photo addresses, id lists, local rows and online members. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactFrameworkManagerTest {

    private String photoUrl;

    @Before
    public void setUp() {
        photoUrl = Constants.PHOTOMOSURL;
        Constants.PHOTOMOSURL = "https://contacts.example/mos/files";
    }

    @After
    public void tearDown() {
        Constants.PHOTOMOSURL = photoUrl;
    }

    @Test
    public void storedPhotoPathGivesThumbnailAndFullAddress() {
        assertEquals("https://contacts.example/mos/files/p/a_min.jpg", ContactFrameworkManager.photoUrl("/p/a.jpg", false));
        assertEquals("https://contacts.example/mos/files/p/a.jpg", ContactFrameworkManager.photoUrl("/p/a.jpg", true));
        assertEquals("", ContactFrameworkManager.photoUrl(null, false));
        assertEquals("http://x/y.png", ContactFrameworkManager.photoUrl("http://x/y.png", false));
    }

    @Test
    public void idsAreJoinedWithCommasSkippingEmptyOnes() {
        List<EnterDetailInfo> members = new ArrayList<EnterDetailInfo>();
        EnterDetailInfo a = new EnterDetailInfo();
        a.mID = "11";
        a.username = "alice@ec";
        EnterDetailInfo b = new EnterDetailInfo();
        b.mID = "12";
        EnterDetailInfo c = new EnterDetailInfo();
        members.add(a);
        members.add(b);
        members.add(c);
        assertEquals("11,12", ContactFrameworkManager.join(members, false));
        assertEquals("alice@ec,12", ContactFrameworkManager.join(members, true));
    }

    @Test
    public void localRowBecomesMember() {
        String[] row = { "7", "bob@ec", "Bob", "bob", "b", "1", "/p/b.jpg", "13800000000", "bob@mail", "Dev",
                "im7", "hi", "5", "sub7", "g1", "u7" };
        EnterDetailInfo m = ContactFrameworkManager.toMember(row);
        assertEquals("7", m.mID);
        assertEquals("Bob", m.mName);
        assertEquals(1, m.mSex);
        assertEquals("https://contacts.example/mos/files/p/b_min.jpg", m.mPhoto);
        assertEquals("bob@mail", m.mEmails.get(0));
        assertEquals("im7", m.im_account);
        assertEquals("5", m.contactlevel);
        assertEquals("g1", m.mGroupID);
        assertEquals("u7", m.userID);
    }

    @Test
    public void onlineImMemberBecomesMember() {
        GetOnlineImMemberResponse.SimpleIMMemberData data = new GetOnlineImMemberResponse.SimpleIMMemberData();
        data.im_account = "im9";
        data.username = "carol@ec";
        data.displayname = "Carol";
        data.member_id = "9";
        data.photo = "https://contacts.example/mos/files/p/c_min.jpg";
        data.bigphoto = "/p/c.jpg";
        EnterDetailInfo m = ContactFrameworkManager.toMember(data);
        assertEquals("im9", m.im_account);
        assertEquals("Carol", m.mName);
        assertEquals("9", m.mID);
        assertEquals("https://contacts.example/mos/files/p/c.jpg", m.mbigPhoto);
    }
}
