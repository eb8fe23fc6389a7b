package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.server.ImServer;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.rtc.service.store.IMStoreService;

import org.json.JSONArray;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The app's account 1001 (Amy) on its main screen, logged in to IM on the ImServer stand-in, as a
 * login answer that grants the messages page and the im module leaves it; 1002 (Bob) and 1003
 * (Cid) are the other people, who send through the server's web API as their own clients do.
 */
public class ImSession extends ExternalResource {
	public ImServer server;
	public MainActivity main;
	private final Map<Long, String> groupNames = new HashMap<Long, String>();

	@Override
	protected void before() throws Throwable {
		server = new ImServer();
		server.addUser(1001, "pw", "Amy");
		server.addUser(1002, "pw", "Bob");
		server.addUser(1003, "pw", "Cid");
		GlobalSet.parsePageJson(new JSONArray("[{\"type\":\"message\"}]"));
		GlobalSet.addModules(new JSONArray("[\"im\"]"));
		GlobalSet.PAGE_DEFAULT = "message";
		GlobalSet.im_ipaddress = "127.0.0.1";
		GlobalSet.im_port = "" + server.getPort();
		GlobalConfig.im_account = "1001";
		GlobalConfig.im_password = "pw";
		GlobalConfig.user_displayname = "Amy";
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> server.isOnline(1001) && YuntxConstant.isLogSuc);
	}

	@Override
	protected void after() {
		// the end of the process: the IM client goes with it
		ImCoreHelperManger.getInstance().imLogout();
		IMCommService.release();
		IMStoreService.instance = null;
		YuntxConstant.isLogSuc = false;
		server.stop();
	}

	/** Runs the main looper (and lets the app's threads work) until the condition holds, 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met in 10 s");
	}

	/** Lets the app run for a while. */
	public static void pause(int millis) throws Exception {
		for (int i = 0; i < millis / 50; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** A web API call as one of the other people (the JSON of IMCommNormalMessage and the group calls). */
	public String call(int user, String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("{userId:" + user + ",sec:\"pw\"," + json + "}").getBytes(StandardCharsets.UTF_8));
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** A text message from one of the other people to Amy (group 0) or to a group. */
	public String say(int from, long group, String text) throws Exception {
		return call(from, "/msg/SendMsg", "msgid:0,type:3,sender:" + from + ",receiver:" + (group == 0 ? 1001 : 0)
				+ ",group:" + group + (group == 0 ? "" : ",groupName:\"" + groupNames.get(group) + "\"") + ",time:"+ System.currentTimeMillis() + ",mime:\"txt\",isencrypt:0,content:\""
				+ text + "\",privatemsg:0,ecid:\"\",terminalType:1");
	}

	/** A group of the given people made by the first of them; its number. */
	public long group(String name, int owner, int... members) throws Exception {
		StringBuilder m = new StringBuilder();
		for (int id : members) {
			m.append(m.length() == 0 ? "" : ",").append(id);
		}
		String rsp = call(owner, "/group/CreateGroup", "name:\"" + name + "\",prop:\"\",members:[" + m + "]");
		long id = Long.parseLong(rsp.replaceAll(".*\"groupId\":(\\d+).*", "$1"));
		groupNames.put(id, name);
		return id;
	}

	/** The first view under root that shows exactly this text, or null. */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The chat screen as the conversation list opens it. */
	public static Intent chatIntent(boolean isGroup, String account, String name, String groupId) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MessageChatActivity.class);
		it.putExtra(MessageChatActivity.intentKey,
				new GoMessageChatActivityInfo(isGroup, "imfragment", account, name, groupId));
		return it;
	}
}
