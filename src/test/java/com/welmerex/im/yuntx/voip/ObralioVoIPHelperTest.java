/*
 * Starts a MeetingServer before each test and stops it after. The test points the global addresses
 * and account at that server, then places a voice call through the BaseVoIPHelper singleton.
 * Listener callbacks are recorded through a dynamic proxy. The test waits, running the main
 * looper, until a meeting service appears and a callback arrives. It then checks that the callback
 * names the new meeting, that the caller hosts it, and finally releases the call.
 */
package com.welmerex.im.yuntx.voip;

import static com.welmerex.im.ImTestKit.waitFor;
import static org.junit.Assert.assertEquals;

import com.obralio.meeting.server.MeetingServer;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.util.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A VoIP call placed through the meeting SDK, against the meeting server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ObralioVoIPHelperTest {
    private MeetingServer server;

    @Before
    public void setUp() throws Exception {
        server = new MeetingServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCallCreatesAMeetingAndJoinsIt() {
        // as the back end's login answer leaves it ("avurl")
        GlobalSet.AV_URL = server.getAddress();
        // The saved preference is where the helper finds the address once strServerAddr is blank
        // below.
        ActivityUtil.savePreference(RuntimeEnvironment.getApplication(), "key_voip_server_addr", server.getAddress());
        GlobalSet.MOSSSL_URL = "http://127.0.0.1:1";
        GlobalConfig.im_account = "5001";
        GlobalConfig.user_displayname = "Amy";
        // Clearing the static service lets the wait below detect the one this call creates.
        ObralioVoIPHelper.meetingService = null;
        ObralioVoIPHelper helper = (ObralioVoIPHelper) BaseVoIPHelper.getInstance();
        helper.strServerAddr = ""; // no address from an earlier login: the saved one is used
        helper.init(RuntimeEnvironment.getApplication(), "5001", "Amy", "");
        List<String> events = Collections.synchronizedList(new ArrayList<String>());
        // Each listener method is recorded as "name:firstArgument", so events.get(0) is the first
        // callback received.
        helper.setOnCallEventNotifyListener((OnCallEventNotifyListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { OnCallEventNotifyListener.class }, (p, m, a) -> events.add(m.getName() + ":" + a[0])));

        // makeCall answers "-1" at once. The meeting id arrives only later, through onCallMake.
        assertEquals("-1", helper.makeCall(BaseVoIPHelper.CallType.VOICE, "5002", null, null));
        waitFor(() -> ObralioVoIPHelper.meetingService != null && !events.isEmpty());
        assertEquals("onCallMake:" + ObralioVoIPHelper.meetingService.GetMtgId(), events.get(0));
        assertEquals("5001", ObralioVoIPHelper.meetingService.GetMtgParams().hostAccount);
        // Releases the meeting so the call does not outlive the server stopped in tearDown.
        helper.releaseCall(ObralioVoIPHelper.meetingService.GetMtgId());
    }
}
