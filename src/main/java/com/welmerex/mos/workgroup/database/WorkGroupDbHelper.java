/*
 * Defines and migrates the schema of a SQLCipher database for work groups: people, groups,
 * recommended groups, articles, article drafts, hot articles, article replies, messages and the
 * link from messages to user ids. Table and column names are public string constants, and every
 * CREATE and ALTER statement below is assembled from them, so a renamed constant changes the
 * schema itself. onCreate builds each table with CREATE TABLE IF NOT EXISTS. onUpgrade reruns
 * onCreate and then applies one block of column additions for each schema version the stored file
 * is older than. getEcryptoDbName gives a per-account, per-ecid file name, and the two path
 * overrides put files in a data/db directory under the app's file root, creating that directory
 * when it is missing.
 */
package com.welmerex.mos.workgroup.database;

import android.content.Context;

import com.welmerex.db.SDCardSQLiteOpenHelper;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.util.FileUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens through SDCardSQLiteOpenHelper rather than a context-based helper, so the database
 * location comes from the getDatabasePath and getprivateDatabasePath overrides at the bottom of
 * this class.
 */
public class WorkGroupDbHelper extends SDCardSQLiteOpenHelper {

	/**
	 * Kept only so the path overrides can ask AppConstant for the file root, since the super
	 * constructor takes no context.
	 */
	private Context context;

	/**
	 * Fixed suffix of the database file name; getEcryptoDbName puts the account and ecid in front
	 * of it, so each account and ecid pair gets its own file.
	 */
	public static final String ECRYPTODATABASE_NAME = "wg_group_ecrypto.db";

	/* 人员信息表 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE = "wg_group_userinfo";
	/**
	 * 人员信息表_userid
	 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_USERID = "userid";
	/**
	 * 人员信息表_name
	 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_NAME = "name";
	/**
	 * 人员信息表_简拼
	 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_JIANPIN = "jianpin";
	/**
	 * 人员信息表_拼音
	 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_PINYIN = "pinyin";
	/**
	 * 人员信息表_照片
	 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_PHOTO = "photo";
	/**
	 * 人员信息表_昵称
	 */
	public static final String TABLE_WG_GROUP_PERSON_TABLE_COL_NICKNAME = "nickname";

	/* 工作组信息表 */
	public static final String TABLE_WG_GROUP_TABLE = "wg_group";
	/**
	 * 工作组id
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_ID = "id";
	/**
	 * 工作组名称
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_NAME = "name";
	/**
	 * 工作组类型
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_TYPE = "type";
	/**
	 * 工作组备注
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_REMARKS = "remarks";
	/**
	 * 工作组封面
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_COVER = "cover";
	/**
	 * 工作组创建者
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_CREATOR = "creator";
	/**
	 * 工作组管理人员
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR = "administrator";
	/**
	 * 工作组顺序
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_SEQU = "sequ";
	/**
	 * 工作组隐私设置
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS = "privacyoptions";

	/* 工作组推荐表 */
	public static final String TABLE_WG_GROUP_RECOMMEND = "wg_recommend";
	/**
	 * 工作组推荐_已关注
	 */
	public static final String TABLE_WG_GROUP_TABLE_COL_FOLLOWED = "followed";

	/* 工作组文章表 */
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE = "wg_group_article";
	/**
	 * Column names of the article table; the draft and hot article tables are built from these
	 * same constants, so one change here renames the column in all three tables.
	 */
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID = "groupid";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME = "groupname";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID = "id";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP = "top";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID = "author_id";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR = "administrator";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV = "isfav";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE = "type";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT = "subject";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT = "content";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES = "images";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION = "location";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS = "gps";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS = "mars";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT = "snapshot";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO = "video";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT = "pt";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY = "reply";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES = "likes";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED = "liked";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS = "reply_options";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS = "attachments";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS = "groupprivacyoptions";
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS = "articleprivacyoptions";
	/**
	 * 视频时长
	 */
	public static final String TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEODURATION = "videoDuration";
	// 话题列表
	public static final String TABLE_WG_GROUP_ARTICLE_TOPIC_LIST = "articleMarks";
	// 文章@列表
	public static final String TABLE_WG_GROUP_ARTICLE_ATS_LIST = "articleAts";
	/**
	 * The article and hot article tables both get this column together with articleMarks and
	 * articleAts; the draft table has articleMarks only.
	 */
	public static final String TABLE_WG_GROUP_ARTICLE_ASSIST_LIST = "assistUsers";

	/* 工作组文章图片表 */
	public static final String TABLE_WG_GROUP_ARTICLE_IMAGE_TABLE = "wg_group_article_image";

	/* 工作组热点文章 */
	public static final String TABLE_WG_GROUP_HOTARTICLE_TABLE = "wg_group_hotarticle";

	/* 工作组文章草稿 */
	public static final String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE = "wg_group_article_draf";
	/**
	 * Draft-only columns; the follow id and follow info columns exist in the draft table and in no
	 * other table here.
	 */
	public static final String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWIDS = "followids";
	public static final String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPIDS = "followdepids";
	public static final String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWSINFO = "followsinfo";
	public static final String TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPSINFO = "followdepsinfo";

	/* 工作组文章回复 */
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE = "wg_group_article_reply";
	/**
	 * Reply table columns; id and articleid together form the primary key, so one reply id may
	 * repeat under different articles.
	 */
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID = "id";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID = "articleid";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_RUID = "ruid";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_OUID = "ouid";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_C = "c";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_NICKNAMEREPLY = "nicknamereply";
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ORIGINALNICKNAMEREPLY = "originalnicknamereply";
	// 回复@列表
	public static final String TABLE_WG_GROUP_ARTICLE_REPLY_AT_LIST = "replyAts";

	/* 工作组消息表 */
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE = "wg_group_message";
	/**
	 * Message table columns; the sender column is stored under the name wgfrom, so queries must
	 * use this constant rather than the word from.
	 */
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_ID = "id";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_MSGTYPE = "msgtype";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_SUBTYPE = "subtype";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROM = "wgfrom";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_TITLE = "title";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_PAYLOAD = "payload";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_OCCURTIME = "occurtime";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMTS = "fromts";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_ISOPTION = "isoption";
	public static final String TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMNICKNAMEUSER = "fromnicknameuser";

	/* 工作组消息对应人员表 */
	public static final String TABLE_WG_GROUP_MESSAGE_USERID_TABLE = "wg_group_message_userid";
	/**
	 * Two text columns of the message-to-user link table, one row per userid and mid pair.
	 */
	public static final String TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_USERID = "userid";
	public static final String TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_MID = "mid";
	
	private static final String TAG = WorkGroupDbHelper.class.getSimpleName();

	/**
	 * The context is not handed to the super constructor; it is kept for the path overrides, so it
	 * must not be null if either override is called.
	 */
	public WorkGroupDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
		this.context = context;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// the tables are made and upgraded by onCreate and onUpgrade; nothing more when opened
	}

	/**
	 * Builds every table in turn; because each statement uses IF NOT EXISTS, calling this on a
	 * database that already has some tables creates only the missing ones and leaves existing
	 * tables and their rows alone. Identifiers are quoted with square brackets, which SQLite
	 * accepts; ntext gets SQLite TEXT affinity and int gets INTEGER affinity.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// MARK groups of OA
		// 人员信息表
		String workGroupPersonTableSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_PERSON_TABLE + "](\n" + "[" + TABLE_WG_GROUP_PERSON_TABLE_COL_USERID + "] text PRIMARY KEY UNIQUE NOT NULL\n" + ",["
				+ TABLE_WG_GROUP_PERSON_TABLE_COL_NAME + "] text\n" + ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_JIANPIN + "] text\n" + ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_PINYIN + "] text\n"
				+ ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_PHOTO + "] text\n" + ",[" + TABLE_WG_GROUP_PERSON_TABLE_COL_NICKNAME + "] text\n" + ");";
		// People are keyed by userid text; inserting a second row with the same userid fails
		// unless the caller uses a replace or ignore conflict mode.
		db.execSQL(workGroupPersonTableSql);

		// 工作组信息表
		String workGroupTableSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_TABLE + "](\n" + "[" + TABLE_WG_GROUP_TABLE_COL_ID + "] text PRIMARY KEY UNIQUE NOT NULL\n" + ",["
				+ TABLE_WG_GROUP_TABLE_COL_NAME + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_TYPE + "] text NULL\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_REMARKS + "] text\n" + ",["
				+ TABLE_WG_GROUP_TABLE_COL_COVER + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_CREATOR + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR + "] text\n" + ",["
				+ TABLE_WG_GROUP_TABLE_COL_SEQU + "] int\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS + "] text\n" + ");";
		// Groups are keyed by id; sequ is the only int column, the rest are text.
		db.execSQL(workGroupTableSql);

		// 工作组推荐表
		String workRecommendGroupSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_RECOMMEND + "](\n" + "[" + TABLE_WG_GROUP_TABLE_COL_ID + "] text PRIMARY KEY UNIQUE NOT NULL\n" + ",["
				+ TABLE_WG_GROUP_TABLE_COL_NAME + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_TYPE + "] text NULL\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_REMARKS + "] text\n" + ",["
				+ TABLE_WG_GROUP_TABLE_COL_COVER + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_CREATOR + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_ADMINISTRATOR + "] text\n" + ",["
				+ TABLE_WG_GROUP_TABLE_COL_SEQU + "] int\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_TABLE_COL_FOLLOWED + "] text\n" + ");";
		// Same columns as the group table, taken from the same constants, plus followed; the two
		// tables are separate, so a group can have a row in both.
		db.execSQL(workRecommendGroupSql);

		// 文章表
		String articleSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_ARTICLE_TABLE + "](\n" + "[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID + "] text NOT NULL\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + "] text NOT NULL\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT + "] ntext\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "] ntext\n"
				+ 

				",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TOPIC_LIST + "] ntext\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_ATS_LIST + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_ASSIST_LIST + "] ntext\n" + ",["
				//追加视频时长字段
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEODURATION + "] text\n" +
				", PRIMARY KEY("
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID
				+ ","
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + ")   \n" + ") ;";

		// Article rows use the composite key (groupid, id): for example id a1 can be stored once
		// under group g1 and once under g2, but a second a1 under g1 collides.
		db.execSQL(articleSql);

		// 文章草稿表
		String articleDrafSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + "](\n" + "["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID + "] text \n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + "] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES
				+ "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWIDS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPIDS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "] ntext\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWSINFO + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPSINFO + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TOPIC_LIST
				+ "] ntext\n" + ") ;";

		// Drafts get an INTEGER AUTOINCREMENT id that SQLite assigns, unlike the text ids of
		// articles, and groupid may be null here. The table has no isfav, reply, likes, liked,
		// articleAts, assistUsers or videoDuration column, so article rows cannot be copied into
		// it column for column.
		db.execSQL(articleDrafSql);

		// 热点文章表
		String hotArticleSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_HOTARTICLE_TABLE + "](\n" + "[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID + "] text NOT NULL\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPNAME + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + "] text NOT NULL\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TOP
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_AUTHOR_ID + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ADMINISTRATOR + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_ISFAV + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_TYPE + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_SUBJECT + "] ntext\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_IMAGES + "] ntext\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LOCATION
				+ "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GPS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_MARS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_SNAPSHOT + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEO + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_PT + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKES + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_LIKED + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "] ntext\n"
				+ ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_TOPIC_LIST + "] ntext\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_ATS_LIST + "] ntext\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_ASSIST_LIST + "] ntext\n" + ", PRIMARY KEY("
				+ TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPID
				+ "," + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ID + ")   \n" + ") ;";

		// Hot articles repeat the article columns and composite key except videoDuration, which
		// only the article table has.
		db.execSQL(hotArticleSql);

		// 工作组文章回复
		String articleReplySql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE + "](\n" + "[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID + "] text NOT NULL\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID + "] text NOT NULL\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_RUID + "] text\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_OUID + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_C + "] ntext\n" + ",["
				+ TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_NICKNAMEREPLY + "] text\n" + ",[" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ORIGINALNICKNAMEREPLY + "] text\n" +
						",[" + TABLE_WG_GROUP_ARTICLE_REPLY_AT_LIST + "] ntext\n" + ", Primary Key("
				+ TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ID + ","
				+ TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ARTICLEID
				+ ")   \n" + ") ;";
		// Replies: id and articleid are NOT NULL and together form the key; the body goes in
		// column c.
		db.execSQL(articleReplySql);

		// MARK groups of Notify
		String workGroupMessageTableSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_MESSAGE_TABLE + "](\n" + "[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_ID + "] text PRIMARY KEY UNIQUE NOT NULL\n"
				+ ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_MSGTYPE + "] text \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_SUBTYPE + "] text \n" + ",["
				+ TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROM + "] text \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_TITLE + "] text \n" + ",["
				+ TABLE_WG_GROUP_MESSAGE_TABLE_COL_PAYLOAD + "] ntext \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_OCCURTIME + "] text \n" + ",["
				+ TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMTS + "] text \n" + ",[" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_ISOPTION + "] text \n" + ",["
				+ TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMNICKNAMEUSER + "] text \n" + ") ;";
		// Messages keyed by id text; every other column is nullable text apart from the ntext
		// payload.
		db.execSQL(workGroupMessageTableSql);
		
		// 工作组消息对应人员表
		String workGroupMessageUseridTableSql = "CREATE TABLE IF NOT EXISTS [" + TABLE_WG_GROUP_MESSAGE_USERID_TABLE + "](\n" + "[" + TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_USERID + "] text NOT NULL\n"
				+ ",[" + TABLE_WG_GROUP_MESSAGE_USERID_TABLE_COL_MID + "] text NOT NULL\n" + ");";
		// No primary key or unique constraint is declared, so the schema allows the same userid
		// and mid pair to be stored more than once.
		db.execSQL(workGroupMessageUseridTableSql);

	}

	/**
	 * Blocks are cumulative and checked in ascending order: for oldVersion 4 the blocks for below
	 * 5, below 6 and below 7 run in that order, while for oldVersion 1 all six blocks run.
	 * newVersion is not read, so each new schema version needs its own block added at the end.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs first so that tables absent from the old file are created with the full current
		// schema; tables that already exist are skipped by IF NOT EXISTS and are then changed by
		// the ALTER blocks below.
		onCreate(db);
		// Version 2 added content to the hot article, draft and article tables. In these ALTER
		// statements the column name is written in single quotes, and SQLite takes it as the
		// column identifier.
		if (oldVersion < 2) {
			// 增加热点文章content
			String alterHotArticle = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "' ntext;";
			db.execSQL(alterHotArticle);
			// 增加草稿content
			String alterDrafArticle = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "' ntext;";
			db.execSQL(alterDrafArticle);
			// 增加文章表content
			String alterArticleTable = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_CONTENT + "' ntext;";
			db.execSQL(alterArticleTable);
		}
		// Version 3 added reply_options to the same three tables; it is added here as ntext, while
		// onCreate declares it text.
		if (oldVersion < 3) {
			String alterHotArticle = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "' ntext;";
			db.execSQL(alterHotArticle);
			// 增加草稿reply_options
			String alterDrafArticle = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "' ntext;";
			db.execSQL(alterDrafArticle);
			// 增加文章表reply_options
			String alterArticleTable = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_REPLY_OPTIONS + "' ntext;";
			db.execSQL(alterArticleTable);
		}
		// Version 4 added attachments to the hot article, draft and article tables.
		if(oldVersion < 4) {
			String alterHotArticle = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "' ntext;";
			db.execSQL(alterHotArticle);
			// 增加草稿attachments
			String alterDrafArticle = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "' ntext;";
			db.execSQL(alterDrafArticle);
			// 增加文章表attachments
			String alterArticleTable = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ATTACHMENTS + "' ntext;";
			db.execSQL(alterArticleTable);
		}
		// Version 5 touches six tables: nickname on people, privacyoptions on groups, group and
		// article privacy options on the three article tables, follow info on drafts, both
		// nickname columns on replies and fromnicknameuser on messages.
		if (oldVersion < 5) {
			String alterPersonTable = "alter table " + TABLE_WG_GROUP_PERSON_TABLE + " add column '" + TABLE_WG_GROUP_PERSON_TABLE_COL_NICKNAME + "' text;";
			db.execSQL(alterPersonTable);
			String alterGroup = "alter table " + TABLE_WG_GROUP_TABLE + " add column '" + TABLE_WG_GROUP_TABLE_COL_PRIVACYOPTIONS + "' text;";
			db.execSQL(alterGroup);
			
			// The same variable is reassigned for the second column, so each execSQL must run
			// before the next assignment.
			String alterHotArticle = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "' text;";
			db.execSQL(alterHotArticle);
			alterHotArticle = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "' text;";
			db.execSQL(alterHotArticle);
			
			// Four draft columns are added one statement at a time, since SQLite's ALTER TABLE
			// adds a single column per statement.
			String alterArticleDraf = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "' text;";
			db.execSQL(alterArticleDraf);
			alterArticleDraf = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "' text;";
			db.execSQL(alterArticleDraf);
			alterArticleDraf = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWSINFO + "' ntext;";
			db.execSQL(alterArticleDraf);
			alterArticleDraf = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE_COL_FOLLOWDEPSINFO + "' ntext;";
			db.execSQL(alterArticleDraf);
			
			// Privacy option columns for the article table, matching those just added to hot
			// articles and drafts.
			String alterArticle = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_GROUPPRIVACYOPTIONS + "' text;";
			db.execSQL(alterArticle);
			alterArticle = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_ARTICLEPRIVACYOPTIONS + "' text;";
			db.execSQL(alterArticle);
			
			// Both reply nickname columns, added in separate statements.
			String alterArticleReply = "alter table " + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_NICKNAMEREPLY + "' text;";
			db.execSQL(alterArticleReply);
			alterArticleReply = "alter table " + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE_COL_ORIGINALNICKNAMEREPLY + "' text;";
			db.execSQL(alterArticleReply);
			
			// Sender nickname column of the message table.
			String alterArticleMessage = "alter table " + TABLE_WG_GROUP_MESSAGE_TABLE + " add column '" + TABLE_WG_GROUP_MESSAGE_TABLE_COL_FROMNICKNAMEUSER + "' text;";
			db.execSQL(alterArticleMessage);
		}
		// Version 6 added videoDuration to the article table only; hot articles and drafts never
		// get it.
		if(oldVersion < 6) {
			String alterArticleTable = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TABLE_COL_VIDEODURATION + "' text;";
			db.execSQL(alterArticleTable);
		}

		// Version 7 added articleMarks to drafts, articles and hot articles, articleAts and
		// assistUsers to articles and hot articles, and replyAts to replies.
		if(oldVersion < 7) {
			String alterArticleTable = "alter table " + TABLE_WG_GROUP_ARTICLE_DRAF_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TOPIC_LIST + "' ntext;";
			db.execSQL(alterArticleTable);
			String alterArticleTable1 = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TOPIC_LIST + "' ntext;";
			db.execSQL(alterArticleTable1);
			String alterArticleTable2 = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_ATS_LIST + "' ntext;";
			db.execSQL(alterArticleTable2);
			String alterArticleTable3 = "alter table " + TABLE_WG_GROUP_ARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_ASSIST_LIST + "' ntext;";
			db.execSQL(alterArticleTable3);

			String alterHotArticle = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_TOPIC_LIST + "' ntext;";
			db.execSQL(alterHotArticle);
			String alterHotArticle1 = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_ATS_LIST + "' ntext;";
			db.execSQL(alterHotArticle1);
			String alterHotArticle2 = "alter table " + TABLE_WG_GROUP_HOTARTICLE_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_ASSIST_LIST + "' ntext;";
			db.execSQL(alterHotArticle2);

			String alterArticleReely = "alter table " + TABLE_WG_GROUP_ARTICLE_REPLY_TABLE + " add column '" + TABLE_WG_GROUP_ARTICLE_REPLY_AT_LIST + "' ntext;";
			db.execSQL(alterArticleReely);
		}
	}

	/**
	 * Reads the current person and settings from the Global singleton, so both must be set before
	 * this is called; a null from either getter throws NullPointerException here. For account u1
	 * and ecid 100 the result is u1_100_wg_group_ecrypto.db.
	 */
	public static String getEcryptoDbName() {
		PersonInfo person = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		return person.getAccount() + "_" + settinfo.getEcid() + "_" + ECRYPTODATABASE_NAME;
	}

	/**
	 * Builds the database file path from the root that AppConstant gives for the stored context,
	 * with data/db appended directly to it, so the root is expected to end in a separator. Only
	 * the directory is created if missing; the file itself is left for the opener to create.
	 */
	@Override
	public File getDatabasePath(String name) {
		String dbDirPath = AppConstant.getFileRootPath(context) + "data/db";

		File dbFile = new File(dbDirPath + "/" + name);
		File file = new File(dbDirPath);
		if (!file.exists()) {
			// Directory creation is given the context from Global, not the stored one; the
			// returned File is the same whether or not creation succeeds.
			FileUtils.createDir(file.getAbsolutePath(), Global.getInstance().getContext());
		}
		return dbFile;
	}

	/**
	 * Same layout as getDatabasePath, but the root comes from the two-argument getFileRootPath
	 * with true, so the file lies under a different root directory.
	 */
	@Override
	public File getprivateDatabasePath(String name) {

		String dbDirPath = AppConstant.getFileRootPath(context, true) + "data/db";

		File dbFile = new File(dbDirPath + "/" + name);

		File file = new File(dbDirPath);
		if (!file.exists()) {
			// Creates the private data/db directory when absent, again using the context held by
			// Global.
			FileUtils.createDir(file.getAbsolutePath(), Global.getInstance().getContext());
		}
		return dbFile;
	}
}
