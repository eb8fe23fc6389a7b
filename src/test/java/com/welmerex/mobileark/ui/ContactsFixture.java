package com.welmerex.mobileark.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.ui.widget.ActionSheet;
import com.welmerex.mobileark.ui.widget.ExpandTextView;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.enterprise.MemberHelper;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A signed-in user (amy@ec1, "im" and the message page licensed), the local contacts database as
 * the contact sync leaves it (org_member columns as FriendHelper reads them, plus the department),
 * and ways to drive screens: open one, run the looper, bind a recycler row, tap an action sheet item.
 */
public final class ContactsFixture {

	private ContactsFixture() {
	}

	public static void signIn() throws Exception {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		PersonInfo person = new PersonInfo();
		person.setAccount("amy");
		Global.getInstance().savePerson(person);
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setEcid("ec1");
		Global.getInstance().saveSettinfo(set);
		Global.getInstance().clearSettingInfo();
		GlobalSet.USERNAME = "amy";
		GlobalSet.addModules(new JSONArray("[\"im\"]"));
		GlobalSet.parsePageJson(new JSONArray("[{\"type\":\"message\"}]"));
		GlobalConfig.mdatatypeisonline = false;
		BasicDataBase.getInstance(RuntimeEnvironment.getApplication(), GlobalConfig.dbkey).close();
		MemberHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** The contacts database of the signed-in user, with org_group and org_member. */
	public static SQLiteDatabase contactsDb() {
		File file = new File(MemberHelper.getDBPath() + GlobalConfig.mDataFileName);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS org_group (group_id, parent_id, name, full_name, pinyin, member_count, sequ)");
		db.execSQL("CREATE TABLE IF NOT EXISTS org_member (member_id, user_id, username, display_name, pinyin, jianpin,"
				+ " sex, photo, mobile, mail, title, sequ, im_account, signature, has_privilege, contactlevel,"
				+ " sub_accountid, group_id)");
		return db;
	}

	public static void group(SQLiteDatabase db, String id, String parent, String name, String fullName, int count) {
		db.execSQL("INSERT INTO org_group VALUES (?,?,?,?,?,?,?)", new Object[] { id, parent, name, fullName, name, count, id });
	}

	/** A member every user may see (has_privilege 1). */
	public static void member(SQLiteDatabase db, String id, String username, String name, String jianpin,
			String mobile, String imAccount, String groupId) {
		db.execSQL("INSERT INTO org_member (member_id,user_id,username,display_name,pinyin,jianpin,mobile,sequ,"
				+ "im_account,has_privilege,group_id) VALUES (?,?,?,?,?,?,?,?,?,'1',?)",
				new Object[] { id, "u" + id, username, name, jianpin, jianpin, mobile, id, imAccount, groupId });
	}

	public static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until done says true, for at most 30 s. */
	public static boolean await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** Row position of a recycler view, made and bound by its adapter. */
	@SuppressWarnings("unchecked")
	public static View row(RecyclerView list, int position) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list.getContext()),
				adapter.getItemViewType(position));
		adapter.onBindViewHolder(holder, position);
		return holder.itemView;
	}

	/** The text of view id in row (of the text inside an ExpandTextView). */
	public static String text(View row, int id) {
		View view = row.findViewById(id);
		return ((TextView) (view instanceof ExpandTextView ? ((ExpandTextView) view).getChildAt(0) : view)).getText()
				.toString();
	}

	/** Taps the item that shows text on the action sheet last shown. */
	public static void choose(String text) {
		Dialog sheet = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			sheet = d instanceof ActionSheet && d.isShowing() ? d : sheet;
		}
		if (!click(sheet.getWindow().getDecorView(), text)) {
			throw new AssertionError("no item " + text);
		}
	}

	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (click(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
