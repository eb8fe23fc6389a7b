package com.welmerex.mobileark.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.enterprise.MemberHelper;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A signed-in user (amy@ec1) and the local contacts database as the contact sync leaves it
 * (org_member columns as FriendHelper reads them, plus the member's department).
 */
public final class ContactsFixture {

	public static final String[] MEMBER_COLUMNS = { "member_id", "user_id", "username", "display_name", "pinyin",
			"jianpin", "sex", "photo", "mobile", "mail", "title", "sequ", "im_account", "signature",
			"has_privilege", "contactlevel", "sub_accountid", "group_id" };

	private ContactsFixture() {
	}

	/** Signs amy@ec1 in, with the licensed modules given, offline contact data. */
	public static void signIn(String... modules) {
		Context app = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(app);
		PersonInfo person = new PersonInfo();
		person.setAccount("amy");
		Global.getInstance().savePerson(person);
		OaSetInfo set = new OaSetInfo();
		set.setIp("127.0.0.1");
		set.setEcid("ec1");
		Global.getInstance().saveSettinfo(set);
		Global.getInstance().clearSettingInfo();
		GlobalSet.USERNAME = "amy";
		GlobalSet.addModules(new JSONArray(Arrays.asList(modules)));
		try {
			GlobalSet.parsePageJson(new JSONArray("[{\"type\":\"message\"}]"));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		GlobalConfig.mdatatypeisonline = false;
		BasicDataBase.getInstance(app, GlobalConfig.dbkey).close();
		MemberHelper.getInstance(app);
	}

	/** The contacts database of the signed-in user, created with org_group and org_member. */
	public static SQLiteDatabase contactsDb() {
		File file = new File(MemberHelper.getDBPath() + GlobalConfig.mDataFileName);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS org_group (group_id TEXT, parent_id TEXT, name TEXT, full_name TEXT,"
				+ " pinyin TEXT, member_count INTEGER, sequ INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS org_member (" + String.join(" TEXT,", MEMBER_COLUMNS) + " TEXT)");
		return db;
	}

	public static void group(SQLiteDatabase db, String id, String parent, String name, String fullName, int count) {
		db.execSQL("INSERT INTO org_group VALUES (?,?,?,?,?,?,?)",
				new Object[] { id, parent, name, fullName, name.toLowerCase(), count, id });
	}

	/** A member every user may see (has_privilege 1). */
	public static void member(SQLiteDatabase db, String id, String username, String name, String jianpin,
			String mobile, String imAccount, String groupId) {
		db.execSQL("INSERT INTO org_member (member_id,user_id,username,display_name,pinyin,jianpin,mobile,sequ,"
				+ "im_account,has_privilege,group_id) VALUES (?,?,?,?,?,?,?,?,?,'1',?)",
				new Object[] { id, "u" + id, username, name, jianpin, jianpin, mobile, id, imAccount, groupId });
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until done says true (at most 10 s of real time). */
	public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}
}
