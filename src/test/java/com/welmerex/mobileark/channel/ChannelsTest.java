/*
 * Runs the channel list screen and ChannelMessageManager.refresh against the test gateway, where
 * amy follows only news while both channels hold content. The adapter and ChannelDB are polled
 * with waitFor because loading and refreshing finish in the background. The second refresh, after
 * one more news item, checks that the stored count grows by exactly one, so content fetched
 * earlier is not stored again.
 */
package com.welmerex.mobileark.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.welmerex.mobileark.BackendTestBase;
import com.welmerex.mobileark.channel.db.ChannelDB;
import com.welmerex.mobileark.channel.manager.ChannelMessageManager;
import com.welmerex.mobileark.channel.object.CMSChannelInfo;
import com.welmerex.mobileark.channel.object.ContentInfo;
import com.welmerex.mobileark.channel.ui.ChannelListActivity;
import com.welmerex.mplus.R;
import com.welmerex.server.Gateway;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Channels: the list screen shows the channels the user follows (not the others), and a refresh
 * stores what they published since the last one, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends BackendTestBase {

	@Test
	public void followedChannelsAndTheirNewContents() throws Exception {
		// Only amy follows news; sport gets content but no follower, so neither its list entry nor
		// its contents may appear.
		Gateway.Channel news = server.getGateway().addChannel("news", "Company News").follow("amy");
		news.publish("Q3 results", "HR", "up 5%");
		server.getGateway().addChannel("sport", "Sport Club").publish("Match", "Club", "");
		assertTrue(login("amy", "pw1").isOK());

		ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class).setup().get();
		final ListView view = (ListView) list.findViewById(R.id.channel_list_view);
		// Waits for the background load to fill the adapter before the count is checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("Company News", ((CMSChannelInfo) view.getAdapter().getItem(0)).channelName);

		ChannelMessageManager.getInstance(context).refresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !ChannelDB.getInstance().queryContents("news").isEmpty();
			}
		});
		ArrayList<ContentInfo> contents = ChannelDB.getInstance().queryContents("news");
		assertEquals("Q3 results", contents.get(0).mTitle);
		assertTrue(contents.get(0).mUrl.startsWith(server.getGateway().getUrl() + "/content/"));
		assertTrue(ChannelDB.getInstance().queryContents("sport").isEmpty());

		// One more item after the first refresh: the next refresh must add just it, giving two,
		// where storing the earlier item again would give three.
		news.publish("Q4 plan", "HR", "");
		ChannelMessageManager.getInstance(context).refresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ChannelDB.getInstance().queryContents("news").size() >= 2;
			}
		});
		assertEquals(2, ChannelDB.getInstance().queryContents("news").size());
	}
}
