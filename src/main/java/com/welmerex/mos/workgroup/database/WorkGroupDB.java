/*
 * Keeps a local cache of work-group data in an encrypted SQLCipher database and rebuilds model
 * objects from it. The data covers groups, recommended groups, articles, hot articles, drafts,
 * replies, user profiles and messages. Write methods flatten string lists into comma-joined text
 * and serialize attachment and follower lists with Java object streams before calling replace or
 * insert. Read methods run raw SQL and fill the models, and every article read goes through
 * parseDBWorkGroupArticleinfo. The group, latest and hot reads first load article rows keyed by id
 * and sort them by pt descending, then run a join on wg_group_article_reply that attaches replies
 * to those same objects. Several calls also prune rows: articles are trimmed to the ten newest,
 * replies whose article is gone are dropped, and user rows that nothing references are deleted on
 * read. All calls share one helper in sddb, which closedb and deleteDb close before detaching the
 * singleton.
 */
package com.welmerex.mos.workgroup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.welmerex.Logger.Log;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mos.connect.util.StringUtils;
import com.welmerex.mos.workgroup.model.WorkGroupArticleReplayinfo;
import com.welmerex.mos.workgroup.model.WorkGroupArticleinfo;
import com.welmerex.mos.workgroup.model.WorkGroupMessageinfo;
import com.welmerex.mos.workgroup.model.WorkGroupPersoninfo;
import com.welmerex.mos.workgroup.model.WorkGroupinfo;
import com.welmerex.util.CircleUtils;
import com.welmerex.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All access goes through getInstance, and the private constructor tries to open the database once
 * by calling avaible.
 */
public class WorkGroupDB {

	/**
	 * The shared instance. closedb and deleteDb reset it to null, so the next getInstance builds a
	 * fresh object and opens the database again.
	 */
	private static WorkGroupDB cdb = null;
	/**
	 * Schema version given to WorkGroupDbHelper at every place it is built in this class; each of
	 * those places uses this same constant.
	 */
	private static final int DATABASE_VERSION = 7;

	/**
	 * Open helper shared by every method. avaible creates it, and each data method creates it
	 * again if it is still null, always with the same name and version.
	 */
	private WorkGroupDbHelper sddb;

	private WorkGroupDB() {
		// The boolean result is dropped, so the instance exists even if the database could not be
		// opened; later calls open it on demand through sddb.
		avaible();
	}

	/**
	 * Returns the cached instance, and builds it (which opens the database) on first use or after
	 * closedb or deleteDb has cleared it.
	 */
	public static WorkGroupDB getInstance() {

		if (cdb == null)
			cdb = new WorkGroupDB();
		return cdb;
	}

	/**
	 * Opens the encrypted database and returns true once a handle is obtained. As a side step it
	 * creates the wg_recommend table if the helper reports that it is missing; no other table is
	 * created here.
	 */
	public boolean avaible() {
		// The application context comes from the Global singleton, so that singleton must be set
		// up before the first getInstance call.
		Context context = Global.getInstance()
				.getContext();
		AppConstant.getFileRootPath(context);
		boolean initsuccess = false;

		// Built only once; later calls reuse the existing helper and only fetch the writable
		// handle again.
		if (sddb == null)
			sddb = new WorkGroupDbHelper(
					context,
					WorkGroupDbHelper.getEcryptoDbName(),
					null, DATABASE_VERSION);

		// GlobalSet.ENKEY is the SQLCipher key. Every method opens with the same key, because a
		// database written with one key cannot be read with another.
		SQLiteDatabase db = sddb
				.getWritableDatabase(GlobalSet.ENKEY);
		if (db == null) {
			initsuccess = false;
		} else {
			initsuccess = true;
			// The existence check runs before the CREATE. The statement also says IF NOT EXISTS,
			// so running it twice is harmless. In this schema id is the unique primary key, which
			// is what lets replace in insertWorkRecinfos overwrite rows by id.
			if (!sddb.tabIsExist(
					"wg_recommend",
					GlobalSet.ENKEY)) {
				// create tab
				String createtab = "CREATE TABLE IF NOT EXISTS [wg_recommend](\n"
						+ "[id] text PRIMARY KEY UNIQUE NOT NULL\n"
						+ ",[name] text\n"
						+ ",[type] text NULL\n"
						+ ",[remarks] text\n"
						+ ",[cover] text\n"
						+ ",[creator] text\n"
						+ ",[administrator] text\n"
						+ ",[sequ] int\n"
						+ ",[privacyoptions] text\n" + ");";
				db.execSQL(createtab);
			}
		}
		return initsuccess;
	}

	/**
	 * Closes the helper and drops the singleton. sddb itself is not cleared, but the old instance
	 * is no longer reachable, so the next getInstance builds a new helper.
	 */
	public void closedb() {

		if (sddb != null) {
			sddb.close();
		}
		cdb = null;
	}

	/**
	 * Removes the database file. It does nothing when no helper exists yet.
	 */
	public void deleteDb() {
		if (sddb != null) {
			// The path is read from an open handle, so it has to be fetched before close; the file
			// is deleted only after the helper is closed.
			String path = sddb
					.getWritableDatabase(GlobalSet.ENKEY)
					.getPath();
			sddb.close();
			cdb = null;
			if (new File(path).exists()) {
				new File(path).delete();
			}
		}
	}

	/**
	 * Returns every cached article of one group, newest pt first, with replies attached. Step one
	 * reads the articles into a map keyed by id and copies them into the list in pt order. Step
	 * two reads the reply join, and because the map holds the same objects as the list, the
	 * replies appear on the list items.
	 */
	public ArrayList<WorkGroupArticleinfo> getGroupArticleinfosbyGroupid(
			String groupid) {

		ArrayList<WorkGroupArticleinfo> list = new ArrayList<WorkGroupArticleinfo>();
		// Aliasing id as aid gives the parser one lookup column for both query shapes; here aid is
		// the article's own id.
		String sql = "SELECT *,id as aid FROM wg_group_article  where groupid=? order by pt desc;";

		// The join returns two id columns, one from each table. id_1 names the reply's id, and aid
		// is set to the reply's articleid, so each row finds its article already in the map and is
		// parsed as a reply. Replies come newest id first within each article.
		String sqlwithreply = "SELECT *,a3.id as id_1,a3.articleid  as aid FROM wg_group_article as a1 INNER JOIN "
				+ " wg_group_article_reply as a3 on a3.articleid = a1.id where a1.groupid=? order by a1.pt desc , a3.id desc;";

		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			cursor = db.rawQuery(sql, new String[] { groupid });

			ArrayMap<String, WorkGroupArticleinfo> resultmap = new ArrayMap<String, WorkGroupArticleinfo>();

			// The map is the only dedup step: when several rows share an aid, the first one
			// becomes the article.
			resultmap = parseDBWorkGroupArticleinfo(resultmap, cursor);
			cursor.close();

			// ArrayMap does not keep the SQL row order, so the list is rebuilt by insertion sort
			// on pt. For example, pts arriving as 5, 9, 7 give [5], then [9,5], then [9,7,5].
			if (!resultmap.isEmpty()) {

				Iterator<Map.Entry<String, WorkGroupArticleinfo>> it = resultmap
						.entrySet().iterator();

				while (it.hasNext()) {

					Map.Entry<String, WorkGroupArticleinfo> entry = it.next();

					WorkGroupArticleinfo wgai = entry.getValue();

					if (list != null) {

						if (list.size() > 0) {
							boolean isadd = false;
							for (int p = 0; p < list.size(); p++) {

								// Each article goes before the first element with a smaller pt, so
								// equal pts keep their map order and the list stays in descending
								// order.
								if (list.get(p).pt < wgai.pt) {
									list.add(p, wgai);
									isadd = true;
									break;
								}
							}
							// No element had a smaller pt, so this article is the oldest so far
							// and is appended at the end.
							if (!isadd)
								list.add(list.size(), wgai);
						} else {

							list.add(wgai);
						}
					}
				}

			}

			// The result is assigned back to resultmap but not to list. The replies reach the
			// caller only because the parser adds them to the shared article objects.
			cursor = db.rawQuery(sqlwithreply,
					new String[] { groupid });

			resultmap = parseDBWorkGroupArticleinfo(resultmap, cursor);
			cursor.close();

		} catch (Exception e) {
			// On any failure the method still returns the list, which may be empty or lack some
			// replies.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Same two-step read as getGroupArticleinfosbyGroupid, but across all groups and limited to
	 * the ten newest articles by pt.
	 */
	public ArrayList<WorkGroupArticleinfo> getLastestGroupArticleinfos() {

		ArrayList<WorkGroupArticleinfo> list = new ArrayList<WorkGroupArticleinfo>();
		// LIMIT 0,10 means offset 0 and count 10, so at most ten articles reach the list.
		String sql = "SELECT  *,id as aid FROM wg_group_article order by pt desc"
				+ " limit 0,10;";

		// This join has no limit. Rows for articles outside the first ten are parsed into new map
		// entries only, because the returned list has already been built.
		String sqlwithreply = "SELECT  * ,a3.id as id_1,a3.articleid  as aid FROM wg_group_article as a1 INNER JOIN "
				+ " wg_group_article_reply as a3 on a3.articleid = a1.id order by a1.pt desc , a3.id desc ;";

		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			ArrayMap<String, WorkGroupArticleinfo> resultmap = new ArrayMap<String, WorkGroupArticleinfo>();

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			cursor = db.rawQuery(sql, null);

			resultmap = parseDBWorkGroupArticleinfo(resultmap, cursor);
			cursor.close();

			if (!resultmap.isEmpty()) {

				Iterator<Map.Entry<String, WorkGroupArticleinfo>> it = resultmap
						.entrySet().iterator();

				while (it.hasNext()) {

					Map.Entry<String, WorkGroupArticleinfo> entry = it.next();

					WorkGroupArticleinfo wgai = entry.getValue();

					if (list != null) {

						if (list.size() > 0) {
							boolean isadd = false;
							for (int p = 0; p < list.size(); p++) {

								if (list.get(p).pt < wgai.pt) {
									list.add(p, wgai);
									isadd = true;
									break;
								}
							}
							if (!isadd)
								list.add(list.size(), wgai);
						} else {

							list.add(wgai);
						}
					}
				}

			}

			cursor = db.rawQuery(sqlwithreply, null);

			resultmap = parseDBWorkGroupArticleinfo(resultmap, cursor);
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Same as getLastestGroupArticleinfos, but reads wg_group_hotarticle, which
	 * insertGroupArticleinfosforHotArticle rebuilds and keeps at ten rows.
	 */
	public ArrayList<WorkGroupArticleinfo> getHotGroupArticleinfos() {

		ArrayList<WorkGroupArticleinfo> list = new ArrayList<WorkGroupArticleinfo>();
		String sql = "SELECT  *,id as aid FROM wg_group_hotarticle order by pt desc"
				+ " limit 0,10;";

		// Hot articles share wg_group_article_reply with normal articles and are matched to their
		// replies by articleid in the same way.
		String sqlwithreply = "SELECT  *,a3.id as id_1,a3.articleid  as aid FROM wg_group_hotarticle as a1 INNER JOIN "
				+ " wg_group_article_reply as a3 on a3.articleid = a1.id order by a1.pt desc , a3.id desc ;";

		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			ArrayMap<String, WorkGroupArticleinfo> resultmap = new ArrayMap<String, WorkGroupArticleinfo>();

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			cursor = db.rawQuery(sql, null);

			resultmap = parseDBWorkGroupArticleinfo(resultmap, cursor);
			cursor.close();

			if (!resultmap.isEmpty()) {

				Iterator<Map.Entry<String, WorkGroupArticleinfo>> it = resultmap
						.entrySet().iterator();

				while (it.hasNext()) {

					Map.Entry<String, WorkGroupArticleinfo> entry = it.next();

					WorkGroupArticleinfo wgai = entry.getValue();

					if (list != null) {

						if (list.size() > 0) {
							boolean isadd = false;
							for (int p = 0; p < list.size(); p++) {

								if (list.get(p).pt < wgai.pt) {
									list.add(p, wgai);
									isadd = true;
									break;
								}
							}
							if (!isadd)
								list.add(list.size(), wgai);
						} else {

							list.add(wgai);
						}
					}
				}

			}

			cursor = db.rawQuery(sqlwithreply, null);

			resultmap = parseDBWorkGroupArticleinfo(resultmap, cursor);
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Returns every cached user profile after first deleting profiles that no cached group,
	 * article, reply or message recipient refers to.
	 */
	public ArrayList<WorkGroupPersoninfo> getWorkGroupPersoninfos() {

		ArrayList<WorkGroupPersoninfo> list = new ArrayList<WorkGroupPersoninfo>();
		String sql = "SELECT * FROM wg_group_userinfo ;";

		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			// A user row survives only if its userid appears in at least one of these seven
			// columns. For example, a user who only wrote a hot article is kept by the author_id
			// check on wg_group_hotarticle.
			String delete = " userid not in(select administrator from wg_group) and\n"
					+ " userid not in(select creator from wg_group) and\n"
					+ " userid not in(select author_id from wg_group_article) and\n"
					+ " userid not in(select author_id from wg_group_hotarticle) and\n"
					+ " userid not in(select ruid from wg_group_article_reply) and\n"
					+ " userid not in(select ouid from wg_group_article_reply) and\n"
					+ " userid not in(select userid from wg_group_message_userid)";

			// The prune runs before the SELECT, so the returned list never contains a user who has
			// just become unreferenced.
			db.delete("wg_group_userinfo", delete, null);

			cursor = db.rawQuery(sql, null);

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and an empty list is returned.
			cursor.moveToFirst();
			// Loop through all Rows matching the query
			while (!cursor.isAfterLast()) {
				String value;

				// create a model of the info and populate
				WorkGroupPersoninfo mWorkGroupPersoninfo = new WorkGroupPersoninfo();

				value = cursor
						.getString(cursor
								.getColumnIndex("userid"));

				mWorkGroupPersoninfo.userid = value;

				value = cursor
						.getString(cursor.getColumnIndex("name"));

				mWorkGroupPersoninfo.name = value;

				value = cursor
						.getString(cursor
								.getColumnIndex("jianpin"));

				mWorkGroupPersoninfo.jianpin = value;

				value = cursor.getString(cursor
						.getColumnIndex("pinyin"));

				mWorkGroupPersoninfo.pinyin = value;

				value = cursor.getString(cursor
						.getColumnIndex("photo"));

				mWorkGroupPersoninfo.photo = value;

				// The nickname column is read only if the table has it; otherwise nickName and
				// nickNamePhoto keep the model defaults.
				if (cursor.getColumnIndex("nickname") > -1) {
					value = cursor.getString(cursor
							.getColumnIndex("nickname"));
					mWorkGroupPersoninfo.nickName = value;

					// nickNamePhoto is computed from the nickname by CircleUtils and is never
					// stored, so it is rebuilt on every read.
					if (!TextUtils
							.isEmpty(value))
						mWorkGroupPersoninfo.nickNamePhoto = CircleUtils
								.getNickNamePhoto(value);
				}
				// A photo of "-1" is the stored form of active "-1" written by insertPersoninfos.
				// This turns it back into the flag; the photo field itself stays "-1".
				if ("-1"
						.equalsIgnoreCase(mWorkGroupPersoninfo.photo)) {
					mWorkGroupPersoninfo.active = "-1";
				}

				list.add(mWorkGroupPersoninfo);
				// move to next row
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Returns all drafts, newest pt first, using the same map-and-sort step as the other article
	 * reads but without a reply join.
	 */
	public ArrayList<WorkGroupArticleinfo> getGroupArticleDrafinfos() {

		ArrayList<WorkGroupArticleinfo> list = new ArrayList<WorkGroupArticleinfo>();
		String sql = "SELECT *,id as aid FROM wg_group_article_draf order by pt desc;";

		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			ArrayMap<String, WorkGroupArticleinfo> resultmap = new ArrayMap<String, WorkGroupArticleinfo>();

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			cursor = db.rawQuery(sql, null);

			resultmap = parseDBWorkGroupArticleinfo(resultmap, cursor);
			// This is the only cursor. The finally block closes it again, which the Android Cursor
			// contract allows.
			cursor.close();

			if (!resultmap.isEmpty()) {

				Iterator<Map.Entry<String, WorkGroupArticleinfo>> it = resultmap
						.entrySet().iterator();

				while (it.hasNext()) {

					Map.Entry<String, WorkGroupArticleinfo> entry = it.next();

					WorkGroupArticleinfo wgai = entry.getValue();

					if (list != null) {

						if (list.size() > 0) {
							boolean isadd = false;
							for (int p = 0; p < list.size(); p++) {

								if (list.get(p).pt < wgai.pt) {
									list.add(p, wgai);
									isadd = true;
									break;
								}
							}
							if (!isadd)
								list.add(list.size(), wgai);
						} else {

							list.add(wgai);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Turns each cursor row into an article or a reply. A row whose aid is not yet in the map
	 * becomes a new article. A row whose aid is already there becomes a reply, but only if the
	 * query has a ruid column. Optional columns are checked with getColumnIndex so one parser can
	 * serve article, hot and draft tables alike.
	 */
	private ArrayMap<String, WorkGroupArticleinfo> parseDBWorkGroupArticleinfo(
			ArrayMap<String, WorkGroupArticleinfo> resultmap, Cursor cursor)
			throws Exception {
		String value;
		// Starts at the first row; an empty cursor is already after the last row, so the map is
		// returned unchanged.
		cursor.moveToFirst();
		// Loop through all Rows matching the query
		while (!cursor.isAfterLast()) {

			// A null or empty aid matches neither branch, and the row is skipped.
			value = cursor
					.getString(cursor.getColumnIndex("aid"));
			// create a model of the info and populate
			WorkGroupArticleinfo wgai = new WorkGroupArticleinfo();

			if (StringUtil.areNotEmpty(value)) {

				// This is the first row for this aid, so the full article is built from it. Any
				// later row with the same aid is read only for reply fields.
				if (resultmap.get(value) == null) {
					wgai.id = value;

					value = cursor.getString(cursor
							.getColumnIndex("groupid"));
					wgai.groupId = value;

					value = cursor.getString(cursor
							.getColumnIndex("groupname"));
					wgai.groupName = value;

					value = cursor.getString(cursor
							.getColumnIndex("top"));
					wgai.top = value;

					// isfav is optional; drafts are written without it, and when the column is
					// absent the field keeps the model default.
					if (cursor.getColumnIndex("isfav") > -1) {
						value = cursor.getString(cursor
								.getColumnIndex("isfav"));
						wgai.isfav = value;
					}

					value = cursor.getString(cursor
							.getColumnIndex("type"));
					wgai.type = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("subject"));
					wgai.subject = value;

					value = cursor.getString(cursor
							.getColumnIndex("location"));
					wgai.location = value;

					value = cursor.getString(cursor
							.getColumnIndex("gps"));
					wgai.gps = value;

					value = cursor.getString(cursor
							.getColumnIndex("mars"));
					wgai.mars = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("snapshot"));
					wgai.snapshot = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("video"));
					wgai.video = value;

					if (cursor.getColumnIndex("videoDuration") > -1) {
						value = cursor.getString(cursor
								.getColumnIndex("videoDuration"));
						wgai.videoDuration = value;
					}

					// pt is read as text and converted to long, because the callers sort and
					// compare on the numeric value.
					value = cursor.getString(cursor
							.getColumnIndex("pt"));
					wgai.pt = StringUtils.ObjtoLong(value);

					// From here on, each column is guarded. A column that is missing from the
					// query leaves its field at the model default instead of throwing.
					if (cursor
							.getColumnIndex("groupprivacyoptions") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("groupprivacyoptions"));
						wgai.groupPrivacyOptions = value;
					}

					if (cursor
							.getColumnIndex("articleprivacyoptions") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("articleprivacyoptions"));
						wgai.articlePrivacyOptions = value;
					}

					if (cursor
							.getColumnIndex("reply") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("reply"));
						wgai.reply = value;
					}
					if (cursor.getColumnIndex("content") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("content"));
						wgai.content = value;
					}
					if (cursor
							.getColumnIndex("followids") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("followids"));
						wgai.followids = value;
					}
					if (cursor
							.getColumnIndex("followdepids") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("followdepids"));
						wgai.followdepids = value;
					}
					if (cursor
							.getColumnIndex("likes") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("likes"));
						wgai.likes = value;
					}
					if (cursor
							.getColumnIndex("liked") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("liked"));
						wgai.liked = value;
					}
					if (cursor
							.getColumnIndex("reply_options") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("reply_options"));
						wgai.reply_options = value;
					}
					// attachments holds a Java-serialized List written by the insert methods. If
					// the stream cannot be read, the error is printed and attchlist keeps its
					// default.
					if (cursor
							.getColumnIndex("attachments") > -1) {
						byte[] data = cursor.getBlob(cursor
								.getColumnIndex("attachments"));

						if (data != null) {
							ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
									data);
							ObjectInputStream objectInputStream;
							try {
								objectInputStream = new ObjectInputStream(
										byteArrayInputStream);
								wgai.attchlist = (List) objectInputStream
										.readObject();
								objectInputStream.close();
								byteArrayInputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// followsinfo and followdepsinfo are written only by
					// insertorUpdataGroupArticleDrafinfo, so for other tables these blobs are
					// normally null and skipped.
					if (cursor
							.getColumnIndex("followsinfo") > -1) {
						byte[] data = cursor.getBlob(cursor
								.getColumnIndex("followsinfo"));

						if (data != null) {
							ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
									data);
							ObjectInputStream objectInputStream;
							try {
								objectInputStream = new ObjectInputStream(
										byteArrayInputStream);
								wgai.followsinfolist = (List) objectInputStream
										.readObject();
								objectInputStream.close();
								byteArrayInputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if (cursor
							.getColumnIndex("followdepsinfo") > -1) {
						byte[] data = cursor.getBlob(cursor
								.getColumnIndex("followdepsinfo"));

						if (data != null) {
							ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
									data);
							ObjectInputStream objectInputStream;
							try {
								objectInputStream = new ObjectInputStream(
										byteArrayInputStream);
								wgai.followdepslist = (List) objectInputStream
										.readObject();
								objectInputStream.close();
								byteArrayInputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					// author_id and administrator are stored as plain user ids and passed to
					// setters that take the id string. They are read without a column check, so
					// every article query must select them.
					value = cursor.getString(cursor
							.getColumnIndex("author_id"));
					wgai.setAuthor_id(value);

					value = cursor.getString(cursor
							.getColumnIndex("administrator"));
					wgai.setAdministrator(value);

					// images is a comma-joined string. "u1,u2" becomes [u1, u2], and null or empty
					// becomes an empty list. The round trip keeps the items intact only while no
					// URL contains a comma.
					value = cursor.getString(cursor
							.getColumnIndex("images"));

					ArrayList<String> urlslist = new ArrayList<String>();

					if (StringUtil.areNotEmpty(value)) {

						String[] images = value.split(",");

						for (String imageurl : images) {
							urlslist.add(imageurl);
						}

					}

					wgai.urlslist = urlslist;

					// Unlike images, these three lists are set only when their column exists;
					// otherwise they stay at the model default instead of becoming an empty list.
					if (cursor
							.getColumnIndex("articleMarks") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("articleMarks"));

						ArrayList<String> articleMarks = new ArrayList<String>();
						if (StringUtil.areNotEmpty(value)) {

							String[] images = value.split(",");

							for (String imageurl : images) {
								articleMarks.add(imageurl);
							}

						}
						wgai.articleMarks = articleMarks;
					}

					if (cursor
							.getColumnIndex("articleAts") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("articleAts"));

						ArrayList<String> articleAts = new ArrayList<String>();
						if (StringUtil.areNotEmpty(value)) {

							String[] images = value.split(",");

							for (String imageurl : images) {
								articleAts.add(imageurl);
							}

						}
						wgai.articleAts = articleAts;
					}

					if (cursor
							.getColumnIndex("assistUsers") > -1) {
						value = cursor
								.getString(cursor
										.getColumnIndex("assistUsers"));

						ArrayList<String> assistUsers = new ArrayList<String>();
						if (StringUtil.areNotEmpty(value)) {

							String[] images = value.split(",");

							for (String imageurl : images) {
								assistUsers.add(imageurl);
							}

						}
						wgai.assistUsers = assistUsers;
					}

					// Keyed by article id, so later rows with the same aid take the reply branch
					// below.
					resultmap.put(wgai.id, wgai);
				} else if (resultmap.get(value) != null) {
					wgai = resultmap.get(value);

					// The ruid column is present only in the reply joins. Without it a duplicate
					// aid row is ignored, which is how plain article queries avoid creating fake
					// replies.
					if (cursor.getColumnIndex("ruid") > -1) {
						// id_1 is the reply's own id from the join alias; the plain id column
						// would be ambiguous.
						value = cursor
								.getString(cursor
										.getColumnIndex("id_1"));
						// A row with an empty reply id adds nothing.
						if (StringUtil.areNotEmpty(value)) {
							// The reply list is created on the first reply, so an article without
							// replies keeps a null list.
							if (wgai.workGroupArticleReplayinfos == null)
								wgai.workGroupArticleReplayinfos = new ArrayList<WorkGroupArticleReplayinfo>();

							WorkGroupArticleReplayinfo wgari = new WorkGroupArticleReplayinfo();
							wgari.id = value;

							value = cursor.getString(cursor
									.getColumnIndex("ruid"));
							wgari.setRuid(value);

							value = cursor.getString(cursor
									.getColumnIndex("ouid"));
							wgari.setOuid(value);

							// Column c holds the reply text.
							value = cursor.getString(cursor
									.getColumnIndex("c"));
							wgari.rpcontent = value;

							if (cursor
									.getColumnIndex("originalnicknamereply") > -1) {
								value = cursor
										.getString(cursor
												.getColumnIndex("originalnicknamereply"));
								wgari.originalNicknameReply = value;
							}

							if (cursor
									.getColumnIndex("nicknamereply") > -1) {
								value = cursor
										.getString(cursor
												.getColumnIndex("nicknamereply"));
								wgari.nicknameReply = value;
							}

							// replyAts is read without a column check, so every query that reaches
							// this branch must select it.
							value = cursor
									.getString(cursor
											.getColumnIndex("replyAts"));
							ArrayList<String> replyAts = new ArrayList<String>();
							if (StringUtil
									.areNotEmpty(value)) {

								String[] images = value
										.split(",");

								for (String imageurl : images) {
									replyAts.add(imageurl);
								}

							}
							wgari.replyAts = replyAts;

							wgai.workGroupArticleReplayinfos
									.add(wgari);
						}

					}

				}

			}

			// The cursor advances for every row, including skipped or duplicate ones, so the loop
			// always ends.
			cursor.moveToNext();
		}

		return resultmap;

	}

	/**
	 * Deletes all cached articles of the given comma-separated group ids. Null or empty input does
	 * nothing, and errors are only printed.
	 */
	public void deleteGroupArticleinfosbyGroupids(String groupids) {

		if (StringUtil.areNotEmpty(groupids)) {
			try {

				if (sddb == null) {
					sddb = new WorkGroupDbHelper(
							Global.getInstance().getContext(),
							WorkGroupDbHelper.getEcryptoDbName(),
							null, DATABASE_VERSION);
				}
				SQLiteDatabase db = sddb
						.getWritableDatabase(GlobalSet.ENKEY);

				// "g1,g2,g3" splits into three ids, and each one is bound as a separate argument.
				String[] groupIds = groupids.split(",");

				int len = groupIds.length;

				// one placeholder per group id
				StringBuilder strb = new StringBuilder(len * 2 - 1);
				// For three ids the builder yields "?,?,?", which is exactly len*2-1 = 5
				// characters, the capacity reserved above.
				strb.append("?");
				for (int i = 1; i < len; i++) {
					strb.append(",?");
				}

				// The ids are bound, not concatenated into the SQL, so the text of an id cannot
				// change the statement. Their replies are removed later by the orphan prune in the
				// insert methods.
				db.delete("wg_group_article",
						" groupid in (" + strb.toString() + ")",
						groupIds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Upserts a batch of articles and their replies into wg_group_article. After each article it
	 * trims that article's group to its ten newest entries. There is no transaction, so an
	 * exception partway leaves the earlier articles written and skips the rest.
	 */
	public void insertGroupArticleinfos(ArrayList<WorkGroupArticleinfo> list) {

		ContentValues values;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			// Removes replies whose article is in neither article table. It runs once, before this
			// batch, so replies for articles trimmed later in this call stay until the next
			// insert.
			String delete = " articleid not in (select id from wg_group_article) and articleid not in (select id from wg_group_hotarticle)";
			db.delete("wg_group_article_reply", delete, null);

			for (WorkGroupArticleinfo mWorkGroupArticleinfo : list) {

				values = new ContentValues();

				values.put("groupid",
						mWorkGroupArticleinfo.groupId);

				values.put("groupname",
						mWorkGroupArticleinfo.groupName);

				values.put("id", mWorkGroupArticleinfo.id);

				values.put("top",
						mWorkGroupArticleinfo.top);

				// Only the userid of the author and administrator objects is stored; the reads
				// rebuild them from that id alone.
				values.put("author_id",
						mWorkGroupArticleinfo.getAuthor_id().userid);

				values.put("administrator",
						mWorkGroupArticleinfo.getAdministrator().userid);

				values.put("isfav",
						mWorkGroupArticleinfo.isfav);

				values.put("type",
						mWorkGroupArticleinfo.type);

				values.put("subject",
						mWorkGroupArticleinfo.subject);

				values.put("content",
						mWorkGroupArticleinfo.content);

				values.put("videoDuration",
						mWorkGroupArticleinfo.videoDuration);

				// Joins the list with commas. [a, b, c] becomes "a,b,c", and a null or empty list
				// is stored as "" so the reader produces an empty list.
				if (mWorkGroupArticleinfo.urlslist != null
						&& mWorkGroupArticleinfo.urlslist
								.size() > 0) {

					String images = "";
					for (int index = 0; index < mWorkGroupArticleinfo.urlslist
							.size(); index++) {
						images += mWorkGroupArticleinfo.urlslist
								.get(index);

						if (index < mWorkGroupArticleinfo.urlslist
								.size() - 1) {
							images += ",";
						}
					}

					values.put("images", images);
				} else {
					values.put("images", "");
				}

				if (mWorkGroupArticleinfo.articleMarks != null
						&& mWorkGroupArticleinfo.articleMarks
								.size() > 0) {

					String marks = "";
					for (int index = 0; index < mWorkGroupArticleinfo.articleMarks
							.size(); index++) {
						marks += mWorkGroupArticleinfo.articleMarks
								.get(index);

						if (index < mWorkGroupArticleinfo.articleMarks
								.size() - 1) {
							marks += ",";
						}
					}

					values.put("articleMarks", marks);
				} else {
					values.put("articleMarks", "");
				}

				if (mWorkGroupArticleinfo.articleAts != null
						&& mWorkGroupArticleinfo.articleAts
								.size() > 0) {

					String ats = "";
					for (int index = 0; index < mWorkGroupArticleinfo.articleAts
							.size(); index++) {
						ats += mWorkGroupArticleinfo.articleAts
								.get(index);

						if (index < mWorkGroupArticleinfo.articleAts
								.size() - 1) {
							ats += ",";
						}
					}

					values.put("articleAts", ats);
				} else {
					values.put("articleAts", "");
				}

				if (mWorkGroupArticleinfo.assistUsers != null
						&& mWorkGroupArticleinfo.assistUsers
								.size() > 0) {

					String assists = "";
					for (int index = 0; index < mWorkGroupArticleinfo.assistUsers
							.size(); index++) {
						assists += mWorkGroupArticleinfo.assistUsers
								.get(index);

						if (index < mWorkGroupArticleinfo.assistUsers
								.size() - 1) {
							assists += ",";
						}
					}

					values.put("assistUsers", assists);
				} else {
					values.put("assistUsers", "");
				}

				values.put("location",
						mWorkGroupArticleinfo.location);

				values.put("gps",
						mWorkGroupArticleinfo.gps);

				values.put("mars",
						mWorkGroupArticleinfo.mars);

				values.put("snapshot",
						mWorkGroupArticleinfo.snapshot);

				values.put("video",
						mWorkGroupArticleinfo.video);

				values.put("pt",
						mWorkGroupArticleinfo.pt);

				values.put("reply",
						mWorkGroupArticleinfo.reply);

				values.put("likes",
						mWorkGroupArticleinfo.likes);

				values.put("liked",
						mWorkGroupArticleinfo.liked);

				values.put("reply_options",
						mWorkGroupArticleinfo.reply_options);

				values.put("groupprivacyoptions",
						mWorkGroupArticleinfo.groupPrivacyOptions);

				values.put("articleprivacyoptions",
						mWorkGroupArticleinfo.articlePrivacyOptions);

				// The attachment list is stored as a Java-serialized blob that
				// parseDBWorkGroupArticleinfo reads back. When the list is null the column is not
				// put at all.
				if (mWorkGroupArticleinfo.attchlist != null) {

					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream out;
					try {
						out = new ObjectOutputStream(bos);
						out.writeObject(mWorkGroupArticleinfo.attchlist);
						out.flush();
						byte[] data = bos
								.toByteArray();

						values.put(
								"attachments",
								data);
						out.close();
						bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.d(getClass().getSimpleName(), "in aid = "
						+ mWorkGroupArticleinfo.id + "  pt="
						+ mWorkGroupArticleinfo.pt);
				// replace deletes a conflicting row and inserts the new one, so any column not put
				// above, such as a null attachments list, does not keep its old stored value.
				long result = db.replace(
						"wg_group_article", "", values);
				Log.d(getClass().getSimpleName(), "in result = "
						+ result);

				// Replies are replaced only when the article carries a non-empty list. An article
				// sent with no replies keeps the replies already stored for it.
				if (mWorkGroupArticleinfo.workGroupArticleReplayinfos != null
						&& mWorkGroupArticleinfo.workGroupArticleReplayinfos
								.size() > 0) {

					// The article's old replies are deleted before the new set is written, so
					// replies removed on the server disappear here as well.
					result = db.delete("wg_group_article_reply", "articleid=?",
							new String[] { mWorkGroupArticleinfo.id });

					for (int replyIndex = 0; replyIndex < mWorkGroupArticleinfo.workGroupArticleReplayinfos
							.size(); replyIndex++) {
						WorkGroupArticleReplayinfo wgar = mWorkGroupArticleinfo.workGroupArticleReplayinfos
								.get(replyIndex);

						values = new ContentValues();

						values.put("id", wgar.id);

						values.put("articleid",
								mWorkGroupArticleinfo.id);

						values.put("ruid",
								wgar.getRuid().userid);

						values.put("ouid",
								wgar.getOuid().userid);

						values.put("c",
								wgar.rpcontent);

						values.put("originalnicknamereply",
								wgar.originalNicknameReply);

						values.put("nicknamereply",
								wgar.nicknameReply);

						if (wgar.replyAts != null
								&& wgar.replyAts.size() > 0) {

							String assists = "";
							for (int index = 0; index < wgar.replyAts
									.size(); index++) {
								assists += wgar.replyAts.get(index);

								if (index < wgar.replyAts
										.size() - 1) {
									assists += ",";
								}
							}

							values.put("replyAts", assists);
						} else {
							values.put("replyAts", "");
						}

						// Each reply is written with its replyAts list joined by commas, in the
						// same format as the article lists.
						result = db.replace(
								"wg_group_article_reply", "", values);

					}
				}

				// Keeps only the ten newest articles of this group by pt. The table's row count
				// serves as a limit large enough to cover every row past offset 10. For example, a
				// group with 13 rows loses its 3 oldest. This runs once for each article in the
				// batch.
				delete = " id in (select id from wg_group_article where groupid=? order by pt desc limit (select count(groupid) from wg_group_article) offset 10)";
				db.delete("wg_group_article", delete, new String[] { mWorkGroupArticleinfo.groupId });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one cached article by id. It returns false only on an exception, because delete
	 * reports a row count of zero or more. Its replies are cleared by the next orphan prune.
	 */
	public boolean deleteGroupArticleinfobyId(String aid) {
		boolean result = true;

		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			int iRow = db.delete("wg_group_article", "id=?",
					new String[] { aid });
			if (iRow <= -1)
				result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Deletes one draft by id, with the same result rule: a missing draft still returns true.
	 */
	public boolean deleteGroupArticleDrafinfo(String aid) {
		boolean result = true;

		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			int iRow = db.delete("wg_group_article_draf", "id=?",
					new String[] { aid });
			if (iRow <= -1)
				result = false;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Empties the draft table. It starts from false so that an exception returns false, while any
	 * completed delete returns true.
	 */
	public boolean deleteAllGroupArticleDrafinfo() {
		boolean result = false;

		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			int iRow = db.delete("wg_group_article_draf",
					null, null);
			if (iRow > -1)
				result = true;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return result;
	}

	/**
	 * Saves a draft. A non-empty id updates the row with that id, and an empty id inserts a new
	 * row. An update for an id with no stored row changes nothing and does not fall back to
	 * inserting.
	 */
	public void insertorUpdataGroupArticleDrafinfo(
			WorkGroupArticleinfo mWorkGroupArticleinfo) {
		ContentValues values;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			values = new ContentValues();

			values.put("groupid",
					mWorkGroupArticleinfo.groupId);

			values.put("groupname",
					mWorkGroupArticleinfo.groupName);

			// id is left out for new drafts, so its value on insert comes from the table
			// definition.
			if (StringUtil
					.areNotEmpty(mWorkGroupArticleinfo.id))
				values.put("id",
						mWorkGroupArticleinfo.id);

			values.put("top",
					mWorkGroupArticleinfo.top);

			// An empty author or administrator id is stored as "" rather than null.
			if (StringUtil
					.areNotEmpty(mWorkGroupArticleinfo
							.getAuthor_id().userid))
				values.put("author_id",
						mWorkGroupArticleinfo
								.getAuthor_id().userid);
			else
				values.put("author_id", "");

			if (StringUtil
					.areNotEmpty(mWorkGroupArticleinfo
							.getAdministrator().userid))
				values.put("administrator",
						mWorkGroupArticleinfo
								.getAdministrator().userid);
			else
				values.put("administrator", "");

			values.put("type",
					mWorkGroupArticleinfo.type);

			values.put("subject",
					mWorkGroupArticleinfo.subject);

			values.put("content",
					mWorkGroupArticleinfo.content);

			if (mWorkGroupArticleinfo.urlslist != null
					&& mWorkGroupArticleinfo.urlslist
							.size() > 0) {

				String images = "";
				for (int index = 0; index < mWorkGroupArticleinfo.urlslist
						.size(); index++) {
					images += mWorkGroupArticleinfo.urlslist
							.get(index);

					if (index < mWorkGroupArticleinfo.urlslist
							.size() - 1) {
						images += ",";
					}
				}

				values.put("images", images);
			} else {
				values.put("images", "");
			}

			if (mWorkGroupArticleinfo.articleMarks != null
					&& mWorkGroupArticleinfo.articleMarks
							.size() > 0) {

				String marks = "";
				for (int index = 0; index < mWorkGroupArticleinfo.articleMarks
						.size(); index++) {
					marks += mWorkGroupArticleinfo.articleMarks
							.get(index);

					if (index < mWorkGroupArticleinfo.articleMarks
							.size() - 1) {
						marks += ",";
					}
				}

				values.put("articleMarks", marks);
			} else {
				values.put("articleMarks", "");
			}

			values.put("location",
					mWorkGroupArticleinfo.location);

			values.put("gps",
					mWorkGroupArticleinfo.gps);

			values.put("mars",
					mWorkGroupArticleinfo.mars);

			values.put("snapshot",
					mWorkGroupArticleinfo.snapshot);

			values.put("video",
					mWorkGroupArticleinfo.video);

			values.put("pt",
					mWorkGroupArticleinfo.pt);

			values.put("reply_options",
					mWorkGroupArticleinfo.reply_options);

			values.put("groupprivacyoptions",
					mWorkGroupArticleinfo.groupPrivacyOptions);

			values.put("articleprivacyoptions",
					mWorkGroupArticleinfo.articlePrivacyOptions);

			if (mWorkGroupArticleinfo.attchlist != null) {

				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out;
				try {
					out = new ObjectOutputStream(bos);
					out.writeObject(mWorkGroupArticleinfo.attchlist);
					out.flush();
					byte[] data = bos.toByteArray();

					values.put("attachments", data);
					out.close();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Drafts are the only writes here that store the follower and department lists, as
			// serialized blobs read back by the parser.
			if (mWorkGroupArticleinfo.followsinfolist != null) {

				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out;
				try {
					out = new ObjectOutputStream(bos);
					out.writeObject(mWorkGroupArticleinfo.followsinfolist);
					out.flush();
					byte[] data = bos
							.toByteArray();

					values.put(
							"followsinfo",
							data);
					out.close();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (mWorkGroupArticleinfo.followdepslist != null) {

				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out;
				try {
					out = new ObjectOutputStream(bos);
					out.writeObject(mWorkGroupArticleinfo.followdepslist);
					out.flush();
					byte[] data = bos
							.toByteArray();

					values.put(
							"followdepsinfo",
							data);
					out.close();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The row count or new row id is not used; failures show only as a printed stack
			// trace.
			long result;

			if (StringUtil
					.areNotEmpty(mWorkGroupArticleinfo.id)) {

				result = db.update(
						"wg_group_article_draf", values, "id=?",
						new String[] { mWorkGroupArticleinfo.id });
			} else {
				result = db.insert(
						"wg_group_article_draf", "", values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the hot-article cache from scratch: it clears the table, inserts the batch with its
	 * replies and keeps the ten newest by pt.
	 */
	public void insertGroupArticleinfosforHotArticle(
			ArrayList<WorkGroupArticleinfo> list) {

		ContentValues values;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);
			// Clearing first makes the stored hot set exactly this batch.
			db.delete("wg_group_hotarticle", null, null);

			// Runs after the clear, so replies of former hot articles that are not also in
			// wg_group_article are removed now.
			String delete = " articleid not in (select id from wg_group_article) and articleid not in (select id from wg_group_hotarticle)";
			db.delete("wg_group_article_reply", delete, null);

			for (WorkGroupArticleinfo mWorkGroupArticleinfo : list) {

				values = new ContentValues();

				values.put("groupid",
						mWorkGroupArticleinfo.groupId);

				values.put("groupname",
						mWorkGroupArticleinfo.groupName);

				values.put("id", mWorkGroupArticleinfo.id);

				values.put("top",
						mWorkGroupArticleinfo.top);

				values.put("author_id",
						mWorkGroupArticleinfo.getAuthor_id().userid);

				values.put("administrator",
						mWorkGroupArticleinfo.getAdministrator().userid);

				values.put("isfav",
						mWorkGroupArticleinfo.isfav);

				values.put("type",
						mWorkGroupArticleinfo.type);

				values.put("subject",
						mWorkGroupArticleinfo.subject);

				values.put("content",
						mWorkGroupArticleinfo.content);

				if (mWorkGroupArticleinfo.urlslist != null
						&& mWorkGroupArticleinfo.urlslist
								.size() > 0) {

					String images = "";
					for (int index = 0; index < mWorkGroupArticleinfo.urlslist
							.size(); index++) {
						images += mWorkGroupArticleinfo.urlslist
								.get(index);

						if (index < mWorkGroupArticleinfo.urlslist
								.size() - 1) {
							images += ",";
						}
					}

					values.put("images", images);
				} else {
					values.put("images", "");
				}

				values.put("location",
						mWorkGroupArticleinfo.location);

				values.put("gps",
						mWorkGroupArticleinfo.gps);

				values.put("mars",
						mWorkGroupArticleinfo.mars);

				values.put("snapshot",
						mWorkGroupArticleinfo.snapshot);

				values.put("video",
						mWorkGroupArticleinfo.video);

				values.put("pt",
						mWorkGroupArticleinfo.pt);

				values.put("reply",
						mWorkGroupArticleinfo.reply);

				values.put("likes",
						mWorkGroupArticleinfo.likes);

				values.put("liked",
						mWorkGroupArticleinfo.liked);

				values.put("reply_options",
						mWorkGroupArticleinfo.reply_options);

				values.put("groupprivacyoptions",
						mWorkGroupArticleinfo.groupPrivacyOptions);

				values.put("articleprivacyoptions",
						mWorkGroupArticleinfo.articlePrivacyOptions);

				if (mWorkGroupArticleinfo.attchlist != null) {

					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					ObjectOutputStream out;
					try {
						out = new ObjectOutputStream(bos);
						out.writeObject(mWorkGroupArticleinfo.attchlist);
						out.flush();
						byte[] data = bos
								.toByteArray();

						values.put(
								"attachments",
								data);
						out.close();
						bos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// A plain insert, since the table was just emptied.
				long result = db.insert(
						"wg_group_hotarticle", null, values);

				if (mWorkGroupArticleinfo.workGroupArticleReplayinfos != null
						&& mWorkGroupArticleinfo.workGroupArticleReplayinfos
								.size() > 0) {

					result = db.delete("wg_group_article_reply", "articleid=?",
							new String[] { mWorkGroupArticleinfo.id });

					for (int replyIndex = 0; replyIndex < mWorkGroupArticleinfo.workGroupArticleReplayinfos
							.size(); replyIndex++) {
						WorkGroupArticleReplayinfo wgar = mWorkGroupArticleinfo.workGroupArticleReplayinfos
								.get(replyIndex);

						// Hot-article replies are written without replyAts, so reading them back
						// gives an empty replyAts list.
						ContentValues valuesar = new ContentValues();

						valuesar.put("id", wgar.id);

						valuesar.put("articleid",
								mWorkGroupArticleinfo.id);

						valuesar.put("ruid",
								wgar.getRuid().userid);

						valuesar.put("ouid",
								wgar.getOuid().userid);

						valuesar.put("c",
								wgar.rpcontent);

						valuesar.put("originalnicknamereply",
								wgar.originalNicknameReply);

						valuesar.put("nicknamereply",
								wgar.nicknameReply);

						result = db.replace(
								"wg_group_article_reply", "", valuesar);

					}
				}

			}

			// Keeps the ten newest hot articles by pt over the whole table. For example, a batch
			// of 15 leaves 10 and removes 5.
			delete = " id in (select id from wg_group_hotarticle order by pt desc limit (select count(1) from wg_group_hotarticle) offset 10)";
			db.delete("wg_group_hotarticle", delete, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores user profiles, one row per userid.
	 */
	public void insertPersoninfos(ArrayList<WorkGroupPersoninfo> list) {

		ContentValues values;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);
			// One ContentValues object is reused for every person. Each pass puts every key again,
			// so no field carries over from the previous person.
			values = new ContentValues();
			for (WorkGroupPersoninfo mWorkGroupPersoninfo : list) {
				// The old row is deleted before replace, so nothing from a previous profile
				// survives.
				long result = db.delete(
						"wg_group_userinfo", "userid=?",
						new String[] { mWorkGroupPersoninfo.userid });
				values.put("userid",
						mWorkGroupPersoninfo.userid);

				values.put("name",
						mWorkGroupPersoninfo.name);

				values.put("jianpin",
						mWorkGroupPersoninfo.jianpin);

				values.put("pinyin",
						mWorkGroupPersoninfo.pinyin);

				values.put("photo",
						mWorkGroupPersoninfo.photo);

				values.put("nickname",
						mWorkGroupPersoninfo.nickName);
				// The inactive flag has no column and is encoded as photo "-1". This also changes
				// the photo of the caller's object. getWorkGroupPersoninfos decodes it again.
				if ("-1"
						.equalsIgnoreCase(mWorkGroupPersoninfo.active)) {
					mWorkGroupPersoninfo.photo = "-1";
					values.put("photo",
							mWorkGroupPersoninfo.photo);
				}

				result = db.replace("wg_group_userinfo",
						null, values);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteOutdataMessage(long pt) {
	}

	/**
	 * Stores messages, replacing any message with the same id, and rewrites each message's
	 * recipient list when one is given.
	 */
	public void insertWorkGroupMessageinfos(
			ArrayList<WorkGroupMessageinfo> list) {

		ContentValues values;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			// Reused across messages; every key is put on each pass.
			values = new ContentValues();
			for (WorkGroupMessageinfo mWorkGroupMessageinfo : list) {

				values.put("id",
						mWorkGroupMessageinfo.id);

				values.put("msgtype",
						mWorkGroupMessageinfo.msgtype);

				values.put("subtype",
						mWorkGroupMessageinfo.subtype);

				values.put("title",
						mWorkGroupMessageinfo.title);

				values.put("occurtime",
						mWorkGroupMessageinfo.occurtime);

				values.put("fromts",
						mWorkGroupMessageinfo.fromts);

				values.put("payload",
						mWorkGroupMessageinfo.payload);

				values.put("wgfrom",
						mWorkGroupMessageinfo.getFrom().userid);

				values.put("isoption",
						mWorkGroupMessageinfo.isoption);

				values.put("fromnicknameuser",
						mWorkGroupMessageinfo.fromNicknameUser);

				// Delete then insert acts as an upsert by id.
				long result = db.delete(
						"wg_group_message", "id=?",
						new String[] { mWorkGroupMessageinfo.id });
				result = db
						.insert("wg_group_message", null, values);

				// Recipients are rewritten only for a non-empty needpid list. A null or empty list
				// keeps the recipient rows already stored.
				if (mWorkGroupMessageinfo.needpid != null
						&& mWorkGroupMessageinfo.needpid
								.size() > 0) {
					result = db.delete(
							"wg_group_message_userid",
							"mid=?",
							new String[] { mWorkGroupMessageinfo.id });

					for (String userid : mWorkGroupMessageinfo.needpid) {

						// Empty user ids are skipped, so they never keep a user row alive through
						// the prune in getWorkGroupPersoninfos.
						if (StringUtil.areNotEmpty(userid)) {
							ContentValues uvalues = new ContentValues();

							uvalues.put("mid",
									mWorkGroupMessageinfo.id);

							uvalues.put("userid", userid);

							result = db.replace(
									"wg_group_message_userid",
									null, uvalues);
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one page of messages, newest occurtime first and ties broken by id descending. index
	 * is a row offset, not a page number: index 20 with pagesize 10 returns rows 21 to 30.
	 */
	public ArrayList<WorkGroupMessageinfo> getWorkGroupMessageinfo(
			int index, int pagesize, String type) {
		ArrayList<WorkGroupMessageinfo> list = new ArrayList<WorkGroupMessageinfo>();
		String sql = "SELECT * FROM wg_group_message  order by occurtime desc,id desc "
				+ " limit ?,?;";

		// Only types "1" to "4" filter on msgtype; any other value, including null, returns all
		// message types.
		if ("1".equalsIgnoreCase(type)
				|| "2".equalsIgnoreCase(type)
				|| "3".equalsIgnoreCase(type)
				|| "4".equalsIgnoreCase(type)) {
			sql = "SELECT * FROM wg_group_message where msgtype=?  order by occurtime desc,id desc "
					+ " limit ?,?;";
		}
		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			if ("1".equalsIgnoreCase(type)
					|| "2".equalsIgnoreCase(type)
					|| "3".equalsIgnoreCase(type)
					|| "4".equalsIgnoreCase(type)) {

				// The arguments follow the placeholder order, with the type first, then the
				// offset, then the count.
				cursor = db.rawQuery(sql, new String[] { "" + type,
						"" + index,
						"" + pagesize });
			} else
				cursor = db.rawQuery(sql, new String[] { "" + index,
						"" + pagesize });

			cursor.moveToFirst();
			// Loop through all Rows matching the query
			while (!cursor.isAfterLast()) {
				String value;

				value = cursor
						.getString(cursor.getColumnIndex("id"));
				// create a model of the info and populate
				WorkGroupMessageinfo wgmi = new WorkGroupMessageinfo();
				wgmi.id = value;

				value = cursor
						.getString(cursor
								.getColumnIndex("wgfrom"));
				wgmi.setFrom(value);

				value = cursor
						.getString(cursor
								.getColumnIndex("msgtype"));
				wgmi.msgtype = value;

				value = cursor
						.getString(cursor
								.getColumnIndex("subtype"));
				wgmi.subtype = value;

				value = cursor.getString(cursor
						.getColumnIndex("title"));
				wgmi.title = value;

				value = cursor.getString(cursor
						.getColumnIndex("occurtime"));
				wgmi.occurtime = value;

				value = cursor.getString(cursor
						.getColumnIndex("payload"));
				wgmi.payload = value;

				// fromts is parsed with Long.parseLong. A null or non-numeric value throws, and
				// the catch then returns only the messages read so far.
				wgmi.fromts = Long
						.parseLong(cursor.getString(cursor
								.getColumnIndex("fromts")));
				value = cursor
						.getString(cursor
								.getColumnIndex("isoption"));
				wgmi.isoption = value;
				// Any isoption other than "1", including null, becomes "0", so callers see only
				// two values.
				if (!"1".equalsIgnoreCase(wgmi.isoption))
					wgmi.isoption = "0";

				if (cursor
						.getColumnIndex("fromnicknameuser") > -1) {
					value = cursor
							.getString(cursor
									.getColumnIndex("fromnicknameuser"));
					wgmi.fromNicknameUser = value;
				}

				list.add(wgmi);
				// move to next row
				cursor.moveToNext();
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Replaces the whole group cache with this list. Clearing first means a group missing from the
	 * list is dropped, and its creator and administrator stop protecting user rows from the prune.
	 */
	public void insertWorkGroupinfos(
			ArrayList<WorkGroupinfo> list) {

		ContentValues values;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);
			db.delete("wg_group", null, null);
			// One ContentValues object is reused for every group, and all keys are set on each
			// pass.
			values = new ContentValues();
			for (WorkGroupinfo mWorkGroupPersoninfo : list) {

				values.put("id",
						mWorkGroupPersoninfo.id);

				values.put("name",
						mWorkGroupPersoninfo.name);

				values.put("type",
						mWorkGroupPersoninfo.type);

				values.put("remarks",
						mWorkGroupPersoninfo.remarks);

				values.put("cover",
						mWorkGroupPersoninfo.cover);

				values.put("creator",
						mWorkGroupPersoninfo.getCreator().userid);

				values.put("administrator",
						mWorkGroupPersoninfo.getAdministrator().userid);

				values.put("sequ",
						mWorkGroupPersoninfo.sequ);

				values.put("privacyoptions",
						mWorkGroupPersoninfo.groupPrivacyOptions);

				long result = db.insert("wg_group",
						null, values);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns all cached groups in table order, skipping rows with an empty id.
	 */
	public ArrayList<WorkGroupinfo> getWorkGroupinfos() {
		ArrayList<WorkGroupinfo> list = new ArrayList<WorkGroupinfo>();
		String sql = "SELECT * FROM wg_group;";
		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			// Loop through all Rows matching the query
			while (!cursor.isAfterLast()) {
				String value;

				value = cursor
						.getString(cursor.getColumnIndex("id"));
				// create a model of the info and populate
				WorkGroupinfo wgai = new WorkGroupinfo();
				if (StringUtil.areNotEmpty(value)) {

					wgai.id = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("name"));
					wgai.name = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("type"));
					wgai.type = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("remarks"));
					wgai.remarks = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("cover"));
					wgai.cover = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("creator"));
					wgai.setCreator(value);

					value = cursor.getString(cursor
							.getColumnIndex("administrator"));
					wgai.setAdministrator(value);

					// sequ is read as an int. The insert methods put the model's sequ unchanged.
					wgai.sequ = cursor
							.getInt(cursor
									.getColumnIndex("sequ"));

					// privacyoptions is optional and is left at the model default when the column
					// is absent.
					if (cursor
							.getColumnIndex("privacyoptions") > -1) {
						wgai.groupPrivacyOptions = cursor
								.getString(cursor
										.getColumnIndex("privacyoptions"));
					}

					list.add(wgai);
				}
				// move to next row
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	/**
	 * Replaces the recommended-group cache with this list. It clears the table first and then
	 * writes each group, including its followed state.
	 */
	public void insertWorkRecinfos(
			ArrayList<WorkGroupinfo> list) {

		ContentValues values;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);
			db.delete("wg_recommend", null, null);
			values = new ContentValues();
			for (WorkGroupinfo mWorkGroupPersoninfo : list) {

				values.put("id",
						mWorkGroupPersoninfo.id);

				values.put("name",
						mWorkGroupPersoninfo.name);

				values.put("type",
						mWorkGroupPersoninfo.type);

				values.put("remarks",
						mWorkGroupPersoninfo.remarks);

				values.put("cover",
						mWorkGroupPersoninfo.cover);

				values.put("creator",
						mWorkGroupPersoninfo.getCreator().userid);

				values.put("administrator",
						mWorkGroupPersoninfo.getAdministrator().userid);

				values.put("sequ",
						mWorkGroupPersoninfo.sequ);

				values.put("privacyoptions",
						mWorkGroupPersoninfo.groupPrivacyOptions);

				values.put("followed",
						mWorkGroupPersoninfo.followed);

				// replace relies on the id primary key defined in avaible, so a duplicate id
				// within the list keeps the last entry.
				long result = db.replace(
						"wg_recommend", null, values);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns all recommended groups with their followed value, skipping rows with an empty id.
	 */
	public ArrayList<WorkGroupinfo> getWorkRecinfos() {
		ArrayList<WorkGroupinfo> list = new ArrayList<WorkGroupinfo>();
		String sql = "SELECT * FROM wg_recommend;";
		Cursor cursor = null;
		try {

			if (sddb == null)
				sddb = new WorkGroupDbHelper(
						Global.getInstance().getContext(),
						WorkGroupDbHelper.getEcryptoDbName(),
						null, DATABASE_VERSION);

			SQLiteDatabase db = sddb
					.getWritableDatabase(GlobalSet.ENKEY);

			cursor = db.rawQuery(sql, null);
			cursor.moveToFirst();

			// Loop through all Rows matching the query
			while (!cursor.isAfterLast()) {
				String value;

				value = cursor
						.getString(cursor.getColumnIndex("id"));
				// create a model of the info and populate
				WorkGroupinfo wgai = new WorkGroupinfo();
				if (StringUtil.areNotEmpty(value)) {

					wgai.id = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("name"));
					wgai.name = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("type"));
					wgai.type = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("remarks"));
					wgai.remarks = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("cover"));
					wgai.cover = value;

					value = cursor
							.getString(cursor
									.getColumnIndex("creator"));
					wgai.setCreator(value);

					value = cursor.getString(cursor
							.getColumnIndex("administrator"));
					wgai.setAdministrator(value);

					wgai.sequ = cursor
							.getInt(cursor
									.getColumnIndex("sequ"));

					if (cursor
							.getColumnIndex("privacyoptions") > -1) {
						wgai.groupPrivacyOptions = cursor
								.getString(cursor
										.getColumnIndex("privacyoptions"));
					}

					// followed is read without a column check, unlike privacyoptions.
					wgai.followed = cursor
							.getString(cursor
									.getColumnIndex("followed"));

					list.add(wgai);
				}
				// move to next row
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	// 1表示无此表或key为空，2表示表中有此字段，0表示表中无此字段
	private static int checktablekey(SQLiteDatabase db, String key) {
		// Reads the CREATE statement of t_channel_content from sqlite_master and checks each
		// column definition in it for the key. The result stays 1 when the key is empty or the
		// statement is missing or cannot be parsed.
		int ret = 1;

		if (!TextUtils.isEmpty(key)) {
			Cursor cu = null;
			String tableinfo = "";
			// The table name is fixed, so the check always concerns this table, whichever key is
			// passed.
			String needgettablename = "t_channel_content";
			try {

				cu = db.rawQuery(
						"select sql from sqlite_master where type='table' and name='"
								+ needgettablename + "'",
						new String[] {});
				if (cu != null) {
					if (cu.moveToNext()) {
						tableinfo = cu.getString(0);
					}

					cu.close();
					cu = null;
				}

			} catch (Exception e) {
				Log.e("channeldb", "ContactsMemberHelper.getVisibleMemberCountsFromDB(): " + e.getMessage());

			} finally {
				if (cu != null)
					cu.close();
				// The parsing runs in finally, so it also uses whatever text was read before an
				// exception.
				if (!TextUtils.isEmpty(tableinfo)) {

					// For "CREATE TABLE t(a text,b int)", the text between the first "(" and the
					// last ")" is "a text,b int".
					int startIndex = tableinfo
							.indexOf("(");
					int lastIndex = tableinfo.lastIndexOf(")");
					// The parentheses must exist and be in order; a "(" at index 0 also counts as
					// unparseable.
					if (lastIndex > startIndex && startIndex > 0) {

						// From here the result is 0 unless some column name matches.
						ret = 0;

						tableinfo = tableinfo
								.substring(startIndex + 1,
										lastIndex);

						String[] infoarray = tableinfo
								.split(",");
						if (infoarray.length > 0) {

							for (String item : infoarray) {
								// Each definition is trimmed and its first space-separated token
								// taken as the column name; "b int" gives "b".
								String[] itemarray = item.trim().split(" ");
								// key text,
								String columhead = itemarray[0];
								if (!TextUtils.isEmpty(columhead)) {
									// The match ignores case; the first hit sets 2 and ends the
									// loop.
									if (columhead.equalsIgnoreCase(key)) {
										ret = 2;
										break;
									} else
										ret = 0;
								}

							}
						}
					}
				}

			}
		}

		return ret;
	}

	/**
	 * Returns the column-definition text from a table's CREATE statement. For "CREATE TABLE x(a
	 * text,b int)" that is "a text,b int". It returns "" when the table is absent, the text has no
	 * proper parentheses, or the query fails.
	 */
	private static String gettableinfo(SQLiteDatabase db, String dbname,
			String needgettablename) {
		Cursor cu = null;
		String tableinfo = "";
		try {
			// An empty dbname reads the main schema. Otherwise the name becomes a schema prefix
			// such as name.sqlite_master for an attached database, while the table name is still
			// bound as an argument.
			if (TextUtils.isEmpty(dbname))
				cu = db.rawQuery(
						"select sql from sqlite_master where type='table' and name=?",
						new String[] { needgettablename });
			else
				cu = db.rawQuery("select sql from "
						+ dbname
						+ ".sqlite_master where type='table' and name=?",
						new String[] { needgettablename });
			if (cu != null) {
				if (cu.moveToNext()) {
					tableinfo = cu.getString(0);
				}

				cu.close();
				cu = null;
			}

		} catch (Exception e) {
			Log.e("channeldb", "ContactsMemberHelper.getVisibleMemberCountsFromDB(): " + e.getMessage());

		} finally {
			if (cu != null)
				cu.close();
			if (TextUtils.isEmpty(tableinfo)) {
				tableinfo = "";
			} else {
				int startIndex = tableinfo.indexOf("(");
				int lastIndex = tableinfo.lastIndexOf(")");
				// Same bounds rule as checktablekey: "(" must come after index 0 and before the
				// last ")".
				if (lastIndex > startIndex && startIndex > 0) {

					tableinfo = tableinfo
							.substring(startIndex + 1, lastIndex);

				} else {
					tableinfo = "";
				}
			}

		}

		return tableinfo;
	}

}
