package com.welmerex.mobileark.ui.activity.im;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welmerex.im.imbase.ImCoreHelperManger;
import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.server.ImServer;
import com.welmerex.im.yuntx.YuntxConstant;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.obj.Policy;
import com.welmerex.mobileark.ui.activity.MainActivity;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mplus.R;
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
import java.util.function.Predicate;

/**
 * The app's account 1001 (Amy) on its main screen, logged in to IM on the ImServer stand-in, as a
 * login answer that grants the messages page and the im module leaves it; 1002 (Bob) and 1003
 * (Cid) are the other people, who send through the server's web API as their own clients do.
 */
public class ImSession extends ExternalResource {
	public ImServer server;
	public MainActivity main;
	private static final Gson GSON = new Gson();
	private final Map<Long, String> groupNames = new HashMap<Long, String>();
	private final Callable<?> beforeLogin;

	public ImSession() {
		this(null);
	}

	/** beforeLogin: what the login answer grants besides, set before the main screen opens. */
	public ImSession(Callable<?> beforeLogin) {
		this.beforeLogin = beforeLogin;
	}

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
		if (beforeLogin != null) {
			beforeLogin.call();
		}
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
		GlobalSet.policy = new Policy();
		GlobalSet.AV_URL = "";
		GlobalSet.parsePageJson(null);
		GlobalSet.addModules(null);
		GlobalSet.PAGE_DEFAULT = "";
	}

	/** Runs the main looper and lets the app's threads work until the condition holds, 30 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
		while (System.nanoTime() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in 30 s");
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
		return send(from, group, "txt", text);
	}

	/** A message of this mime type (the content as their clients write it) to Amy or to a group. */
	public String send(int from, long group, String mime, String content) throws Exception {
		return call(from, "/msg/SendMsg", "msgid:0,type:3,sender:" + from + ",receiver:" + (group == 0 ? 1001 : 0)
				+ ",group:" + group + (group == 0 ? "" : ",groupName:" + GSON.toJson(groupNames.get(group))) + ",time:"
				+ System.currentTimeMillis() + ",mime:\"" + mime + "\",isencrypt:0,content:" + GSON.toJson(content)
				+ ",privatemsg:0,ecid:\"\",terminalType:1");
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

	/** Opens the chat's "more" panel and taps the action with this label; the screen that starts. */
	public static Intent tapMore(MessageChatActivity chat, int label) throws Exception {
		while (Shadows.shadowOf(chat).getNextStartedActivity() != null) {
		}
		chat.findViewById(R.id.iv_msg_more).performClick();
		ViewPager pager = (ViewPager) chat.findViewById(R.id.vp_msg_more);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page, false);
			pause(100);
			for (int i = 0; i < pager.getChildCount(); i++) {
				GridView grid = (GridView) pager.getChildAt(i);
				View item = grid.getLeft() == pager.getScrollX() ? withText(grid, chat.getString(label)) : null;
				if (item != null) {
					grid.performItemClick(item, grid.getPositionForView(item), 0);
					return Shadows.shadowOf(chat).getNextStartedActivity();
				}
			}
		}
		throw new AssertionError("no action " + chat.getString(label));
	}

	/** The first view under root that shows exactly this text, or null. */
	public static View withText(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	/** The first view under root (depth first) that passes, or null. */
	public static View find(View root, Predicate<View> passes) {
		if (passes.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), passes);
			if (found != null) {
				return found;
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
