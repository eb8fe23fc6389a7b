/*
 * Wraps calls to the contact server for frequent IM contacts, contact search and custom groups,
 * and keeps a local SQLCipher table, im_member_frequentcontacts, that mirrors the frequent-contact
 * list. Each network method builds a request and runs it through a new DefaultFhClient on a
 * background thread, either a fresh Thread or the ThreadManager network pool. When a Handler is
 * given, it then sends that Handler one Message with an _OK or _ERROR code from Constants. A
 * response code of "1" counts as success; on failure the error text comes from the response's
 * solution, then message, then msg. Fetching the list rewrites the local table and a successful
 * delete removes rows, while queryAllIMFrequentcontactsMembersOnline reads the table back. The
 * table helpers use a static Context that only the constructor sets, so an instance must be built
 * before they run.
 */
package com.welmerex.mos.contact.enterprise;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welmerex.mobileark.sharestore.ThreadManager;
import com.welmerex.mos.connect.ApiException;
import com.welmerex.mos.connect.Constants;
import com.welmerex.mos.connect.DefaultFhClient;
import com.welmerex.mos.contact.config.GlobalConfig;
import com.welmerex.mos.contact.database.BasicDataBase;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.request.AddCustomGroupRequest;
import com.welmerex.mos.contact.request.AddIMFrequentcontactMemberRequest;
import com.welmerex.mos.contact.request.DeleteCustomGroupRequest;
import com.welmerex.mos.contact.request.DeleteIMFrequentcontactMemberRequest;
import com.welmerex.mos.contact.request.GetCustomGroupMemberInsideRequest;
import com.welmerex.mos.contact.request.GetCustomGroupMemberOutsideRequest;
import com.welmerex.mos.contact.request.GetCustomGroupRequest;
import com.welmerex.mos.contact.request.GetIMFrequentcontactMemberRequest;
import com.welmerex.mos.contact.request.HandleCustomGroupMemberRequest;
import com.welmerex.mos.contact.request.MatchFrequentContactMemberRequest;
import com.welmerex.mos.contact.request.ModifyCustomGroupRequest;
import com.welmerex.mos.contact.request.OutChangeCustomGroupMemberRequest;
import com.welmerex.mos.contact.request.OutHandleCustomGroupMemberRequest;
import com.welmerex.mos.contact.response.AddCustomGroupResponse;
import com.welmerex.mos.contact.response.AddIMFrequentcontactsResponse;
import com.welmerex.mos.contact.response.DeleteCustomGroupResponse;
import com.welmerex.mos.contact.response.DeleteIMFrequentcontactsResponse;
import com.welmerex.mos.contact.response.GetCustomGroupMemberInsideResponse;
import com.welmerex.mos.contact.response.GetCustomGroupMemberOutsideResponse;
import com.welmerex.mos.contact.response.GetCustomGroupResponse;
import com.welmerex.mos.contact.response.GetIMFrequentcontactsResponse;
import com.welmerex.mos.contact.response.HandleCustomGroupMemberResponse;
import com.welmerex.mos.contact.response.MatchContact;
import com.welmerex.mos.contact.response.MatchFrequentContactResponse;
import com.welmerex.mos.contact.response.ModifyCustomGroupResponse;
import com.welmerex.mos.contact.response.OutChangeCustomGroupMemberResponse;
import com.welmerex.mos.contact.response.OutHandleCustomGroupMemberResponse;
import com.welmerex.pushsdk.utils.Log;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * All methods are static and share the single static context, so creating several instances only
 * replaces that context with the latest one passed in.
 */
public class FrequentContactHelper {

    /**
     * Read by the database helpers and by MemberHelper.getInstance; it is assigned only in the
     * constructor, so until an instance exists these calls receive null.
     */
    private static Context mContext;
    public static final String tag = "FrequentContactHelper";

    /**
     * Constructing an instance serves only to store the context that the static database methods
     * need; the instance itself holds nothing else.
     */
    public FrequentContactHelper(Context cx){
        mContext = cx;
    }

    /**
     * Asks the server to add the comma-joined member ids in addmemberids to the user's frequent
     * contacts. The local table is not touched here, so callers that need it updated must fetch
     * the list again.
     */
    public static void addIMFrequentcontacts(final Handler notifyMe, final String username,
            final String addmemberids) {

        // A new thread is started for every call, so concurrent calls run in parallel and their
        // result messages may arrive in any order.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                // A new client is built for each request with the MOS base URL and the json
                // format; no client is shared between calls.
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                try {
                    AddIMFrequentcontactMemberRequest request = new AddIMFrequentcontactMemberRequest();
                    // The server receives the ids unchanged as a single member_ids string, for
                    // example "1001,1002", and no splitting happens on this path.
                    request.put("username", username);
                    request.put("member_ids", addmemberids);
                    AddIMFrequentcontactsResponse response = client.execute(request);
                    // A null response leaves isOK false and error null, so the caller gets the
                    // ERROR message with a null obj.
                    if (response != null) {
                        String code = response.getCode();
                        // Only the exact code "1" (case is ignored) means success; any other code,
                        // including null, takes the error branch.
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            // Falls back through the three text fields, skipping any that are null
                            // or only whitespace, so the first non-blank one among solution,
                            // message and msg is reported.
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including network or parsing failures, is turned into an
                    // ERROR message; an ApiException reports its own error text instead of the
                    // generic exception message.
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                // The result is delivered only when a Handler was passed; a null Handler makes the
                // call fire-and-forget.
                if (notifyMe != null) {
                    Message mes = new Message();
                    if (isOK) {
                        mes.what = Constants.ADD_IMFREQUENTCONTACT_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.ADD_IMFREQUENTCONTACT_ERROR;
                        // On failure obj carries the chosen error string, which may still be null
                        // when no field had text.
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    /**
     * Removes the comma-joined ids from the user's frequent contacts on the server and, only when
     * the server confirms, from the local table as well.
     */
    public static void deleteIMFrequentcontacts(final Handler notifyMe, final String username,
            final String addmemberids) {
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;
                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                try {
                    DeleteIMFrequentcontactMemberRequest request = new DeleteIMFrequentcontactMemberRequest();
                    request.put("username", username);
                    request.put("member_ids", addmemberids);
                    DeleteIMFrequentcontactsResponse response = client.execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        // The local rows are deleted only after the server returns "1", so a
                        // failed request leaves the local copy unchanged; the local delete's own
                        // result is ignored and the OK message is sent anyway.
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            deleteIMFrequentcontactsMemberData(addmemberids);
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                // The OK message has no obj; the caller gets no list back and must query the table
                // if it needs the new contents.
                if (notifyMe != null) {
                    Message mes = new Message();
                    if (isOK) {
                        mes.what = Constants.DELETE_IMFREQUENTCONTACT_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.DELETE_IMFREQUENTCONTACT_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    /**
     * Deletes local rows for a comma-joined id list and returns whether every delete succeeded; a
     * null or empty string returns false without opening the database.
     */
    public final static boolean deleteIMFrequentcontactsMemberData(String members) {
        boolean bOK = false;
        if (!TextUtils.isEmpty(members)) {
            List<GetIMFrequentcontactsResponse.IMFrequentcontactData> currentMembers = new ArrayList<>();
            // String.split drops trailing empty pieces, so "a,b," gives two ids, while an inner
            // empty piece such as in "a,,b" is kept and later skipped by the empty-id check.
            String[] ss = members.split(",");
            for (String mid : ss) {
                GetIMFrequentcontactsResponse.IMFrequentcontactData data = new GetIMFrequentcontactsResponse.IMFrequentcontactData();
                // Only member_id matters for a delete; the other fields are filled with empty
                // strings just to build complete records.
                data.member_id = mid;
                data.jianpin = "";
                data.display_name = "";
                data.photo = "";
                currentMembers.add(data);
            }
            // Any option value other than 1 means delete by id, so 2 removes each listed member
            // and writes nothing new.
            bOK = optionIMFrequentcontactsMemberData(currentMembers, 2);
        }

        return bOK;
    }
    /**
     * 增加或删除im联系人数据
     * 
     * @param allDatas
     * @param optiontype 1 清空后写入全部数据，其他值按 member_id 删除
     */
    protected static boolean optionIMFrequentcontactsMemberData(
            List<GetIMFrequentcontactsResponse.IMFrequentcontactData> allDatas, int optiontype) {
        // Starts true and is ANDed with each step, so one failing open, delete or insert makes the
        // result false while the other rows are still processed.
        boolean results = true;
        // Uses the shared database instance keyed by GlobalConfig.dbkey; the static context must
        // already be set by the constructor.
        BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
        MemberHelper.getInstance(mContext);
        // The database file path comes from MemberHelper, which is fetched once just above so it
        // exists before getDBPath is called.
        results &= mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getDBPath());
        // The table is created on demand, so both a delete and a full rewrite work on a fresh
        // database; record_id is an autoincrement key and member_id is not unique.
        mGroupDataBase
                .executeUpdate(" CREATE TABLE IF NOT EXISTS im_member_frequentcontacts (record_id INTEGER PRIMARY KEY AUTOINCREMENT,member_id TEXT,display_name TEXT,jianpin TEXT,photo TEXT,full_name TEXT)");
        // All deletes and inserts share one transaction, so an exception rolls back a partly
        // written list instead of leaving a half-cleared table.
        mGroupDataBase.mDataBase.beginTransaction();
        try {
            // Mode 1 empties the table before any insert; this happens even when allDatas is null
            // or empty, so an empty server list clears the local copy and that is committed.
            if (optiontype == 1) {
                mGroupDataBase.executeUpdate("DELETE FROM im_member_frequentcontacts");
            }
            if (allDatas != null && allDatas.size() != 0) {
                for (GetIMFrequentcontactsResponse.IMFrequentcontactData member : allDatas) {
                    // Entries with a null or empty member_id are skipped in both modes, so they
                    // are neither inserted nor used as a delete key.
                    if (!TextUtils.isEmpty(member.member_id)) {
                        // In delete mode each id removes every row with that member_id, so
                        // duplicate rows for one id all go at once.
                        if (optiontype != 1) {
                            results &= deleteIMFrequentcontactMembers(member.member_id,
                                    mGroupDataBase.mDataBase);
                        }

                        // In rewrite mode each member is inserted after the table was emptied, so
                        // duplicates in the incoming list become duplicate rows.
                        if (optiontype == 1) {
                            results &= insertIMFrequentcontactMember(member, true,
                                    mGroupDataBase.mDataBase);
                        }
                    }
                }
                Log.d("ContactsMemberHelper.optionIMFrequentcontactsMemberData(): Total members count is "
                        + allDatas.size());
            } else {
                Log.e("ContactsMemberHelper.saveAllIMFrequentcontactsMemberData(): No Member is returned!");
            }
            // Observers are notified with code 2 before the transaction is marked successful and
            // ended.
            MemberHelper.getInstance(mContext).notifyObservers(2);
            // Marking success only after the loop means that when an exception skips this line,
            // endTransaction rolls everything back.
            mGroupDataBase.mDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            // An exception forces a false result whatever the earlier steps returned.
            results = false;
            Log.d("ContactsMemberHelper.optionIMFrequentcontactsMemberData(): " + e.getMessage());
        } finally {
            // Ending in finally commits when setTransactionSuccessful ran and rolls back
            // otherwise, so the transaction never stays open.
            mGroupDataBase.mDataBase.endTransaction();
        }
        return results;
    }

    /**
     * Deletes every row with the given member_id on the supplied handle, which must already be
     * open and may be inside a transaction. The result is true unless delete returns -1, so
     * deleting zero rows still counts as success.
     */
    public static boolean deleteIMFrequentcontactMembers(String member_id,
            SQLiteDatabase dataBase) {
        return -1 != dataBase.delete("im_member_frequentcontacts",
                " member_id =? ", new String[] {
                    member_id
                });
    }
    /**
     * 把联系人数据的属性成员插入到数据库中
     * 
     * @param member_id 联系人数据
     * @param isActive
     * @param dataBase 数据库句柄
     */
    public static final boolean insertIMFrequentcontactMember(GetIMFrequentcontactsResponse.IMFrequentcontactData member_id,
            boolean isActive, SQLiteDatabase dataBase) {
        // Returns false without writing when the data or the handle is null, or when the database
        // is closed.
        boolean result = false;
        // The parameter named member_id is the whole contact record; its fields fill the matching
        // columns one to one.
        if (member_id != null && dataBase != null) {
            if (dataBase.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("member_id", member_id.member_id);
                values.put("display_name", member_id.display_name);
                values.put("jianpin", member_id.jianpin);
                values.put("photo", member_id.photo);
                values.put("full_name", member_id.full_name);
                // insert returns the new row id, or -1 on failure, so any other value means the
                // row was written.
                if (-1 != dataBase.insert("im_member_frequentcontacts", null,
                        values)) {
                    result = true;

                }
            }
        }

        return result;
    }

    /**
     * Fetches the user's full frequent-contact list, replaces the local table with it, and then
     * reports to the Handler.
     */
    public static void getIMFrequentcontacts(final Handler notifyMe, final String username) {

        // Runs on ThreadManager's network executor rather than a new Thread, so timing depends on
        // that pool.
        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                // The Message is created before the request so the success branch can attach the
                // list to obj before the what code is set below.
                Message mes = new Message();
                try {
                    GetIMFrequentcontactMemberRequest request = new GetIMFrequentcontactMemberRequest();
                    request.put("username", username);
                    GetIMFrequentcontactsResponse response = client.execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;

                            List<GetIMFrequentcontactsResponse.IMFrequentcontactData> currentMembers = response
                                    .getAllIMFrequentcontactData();
                            // The local table is rewritten in mode 1 before the Handler hears
                            // anything, and its boolean result is ignored, so a failed write still
                            // reports OK.
                            optionIMFrequentcontactsMemberData(currentMembers, 1);

                            if (currentMembers != null) {
                                // Only when GlobalConfig.mdatatypeisonline is set does obj receive
                                // a copy of the list; otherwise the OK message carries a null obj
                                // and callers read the table instead.
                                if (GlobalConfig.mdatatypeisonline) {
                                    Log.d("getIMFrequentcontacts GlobalConfig.mdatatypeisonline size="
                                            + currentMembers.size());
                                    // 复制一份，下面会清空原列表
                                    mes.obj = new ArrayList<>(currentMembers);
                                }
                                // The list obtained from the response is cleared only after the
                                // copy was taken, so the copy in obj keeps all entries.
                                currentMembers.clear();
                                currentMembers = null;
                                System.gc();
                            }
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                // On failure obj is overwritten with the error text, so handlers can tell what obj
                // holds from the what code.
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.GET_IMFREQUENTCONTACT_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.GET_IMFREQUENTCONTACT_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        });
    }

    /**
     * 联系人搜索接口
     * 
     * */
    public static void matchContact(final Handler notifyMe, final String username,
            final String searchName) {

        // Sends the user name and search text to the server and passes the matches to the Handler;
        // nothing is written to the local table.
        ThreadManager.executeOnNetWorkThread(() -> {
            boolean isOK = false;
            String errorcode = "";
            String error = null;

            DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null, "json",
                    false);
            // Message.obtain takes a Message from the shared pool; sendMessage hands it to the
            // Handler, so it is not touched here after sending.
            Message mes = Message.obtain();

            try {
                MatchFrequentContactMemberRequest request = new MatchFrequentContactMemberRequest();
                request.put("username", username);
                request.put("name", searchName);
                MatchFrequentContactResponse response = client.execute(request);

                if (response != null) {
                    // The raw response body is parsed again with Gson into MatchContact, and the
                    // success code is read from that parsed object rather than from
                    // response.getCode().
                    MatchContact matchContact = new Gson().fromJson(response.getBody(), MatchContact.class);
                    String code = matchContact.getCode();
                    errorcode = code;
                    // The match list is placed in obj before the code is checked, but the failure
                    // path below replaces it.
                    mes.obj = matchContact.getList();
                    if ("1".equalsIgnoreCase(code)) {
                        isOK = true;
                    } else {
                        isOK = false;
                        error = response.getSolution();
                        if (error == null || error.trim().length() == 0) {
                            error = response.getMessage();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMsg();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                isOK = false;
                error = e.getMessage();
                if (e instanceof ApiException) {
                    error = ((ApiException) e).getErrMsg();
                }
            }
            if (notifyMe != null) {
                if (isOK) {
                    mes.what = Constants.GET_MATCHCONTEACT_OK;
                    notifyMe.sendMessage(mes);
                } else {
                    mes.what = Constants.GET_MATCHCONTEACT_ERROR;
                    // On failure obj holds the code string rather than the error text: the
                    // server's code when a body was parsed, or "" when there was no response or an
                    // exception came before the code was read.
                    mes.obj = errorcode;
                    notifyMe.sendMessage(mes);
                }
            }
        });
    }

    /**
     * Reads the local frequent-contact table into EnterDetailInfo objects sorted by jianpin
     * ignoring case, and returns an empty list when there are no rows or on any error.
     */
    public static ArrayList<EnterDetailInfo> queryAllIMFrequentcontactsMembersOnline() {
        ArrayList<EnterDetailInfo> result = new ArrayList<EnterDetailInfo>();

        try {
            BasicDataBase mGroupDataBase = BasicDataBase.getInstance(mContext, GlobalConfig.dbkey);
            mGroupDataBase.open(GlobalConfig.mDataFileName, true, MemberHelper.getDBPath());
            // Column order in the SELECT sets the array indexes used below: 0 member_id, 1
            // display_name, 2 jianpin, 3 photo, 4 full_name.
            ArrayList<String[]> results = mGroupDataBase
                    .executeQuery("SELECT  member_id,display_name,jianpin,photo,full_name from im_member_frequentcontacts  ORDER BY upper(jianpin) asc");
            // Entry 0 of the query result is not read as a member; rows start at index 1, so at
            // least two entries are needed for any member to appear.
            if (results != null && results.size() >= 2) {
                int size = results.size();
                for (int i = 1; i < size; i++) {
                    EnterDetailInfo member = new EnterDetailInfo();
                    member.mID = results.get(i)[0];
                    member.mName = results.get(i)[1];
                    member.mShortNamePY = results.get(i)[2];
                    // full_name comes from index 4 and photo from index 3, matching the SELECT
                    // order rather than the order of the assignments.
                    member.full_name = results.get(i)[4];
                    member.mbigPhoto = results.get(i)[3];
                    member.mPhoto = results.get(i)[3];
                    // A blank photo leaves both photo fields as stored; only a non-empty path gets
                    // the server prefix and the small-image variant.
                    if (!TextUtils.isEmpty(member.mPhoto)) {
                        member.mPhoto = Constants.PHOTOMOSURL + member.mPhoto;
                        member.mbigPhoto = member.mPhoto;
                        // The small image name puts "_min" before the last dot: with a stored
                        // photo "p/a.jpg" the large URL is PHOTOMOSURL + "p/a.jpg" and the small
                        // one is PHOTOMOSURL + "p/a_min.jpg". A string with no dot makes substring
                        // throw, and the outer catch then returns the members gathered so far.
                        member.mPhoto = member.mPhoto.substring(0, member.mPhoto.lastIndexOf("."))
                                + "_min"
                                + member.mPhoto.substring(member.mPhoto.lastIndexOf("."));
                    }

                    // Duplicates are dropped using EnterDetailInfo's equals, and each check scans
                    // the whole list so far.
                    if (!result.contains(member)) {
                        result.add(member);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing table or a bad photo path, is logged and leaves
            // result holding whatever was added before it.
            Log.e("ContactsMemberHelper.queryAllIMFrequentcontactsMembersOnline(): "
                    + e.getMessage());
        }

        return result;
    }

    /**
     * Fetches the user's custom groups; flag is passed to the request constructor, and on success
     * the whole response object goes to the Handler in obj.
     */
    public static void getCustomGroups(final Handler notifyMe, final String username,
            final String flag) {

        ThreadManager.executeOnNetWorkThread(new Runnable() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    // Each request type takes its operation-specific values through its
                    // constructor and only username through put.
                    GetCustomGroupRequest request = new GetCustomGroupRequest(flag);
                    request.put("username", username);
                    GetCustomGroupResponse response = client.execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            // The full response is handed over rather than a parsed list, so the
                            // Handler casts obj to GetCustomGroupResponse.
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_LIST_GET_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_LIST_GET_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        });
    }

    /**
     * Fetches the members of one custom group with the outside request type on a new thread; on
     * success obj holds the GetCustomGroupMemberOutsideResponse.
     */
    public static void getCustomGroupsMembersOutside(final Handler notifyMe,
            final String username, final String groupid) {
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    // The group id goes into the constructor; a null groupid is passed through
                    // unchanged.
                    GetCustomGroupMemberOutsideRequest request = new GetCustomGroupMemberOutsideRequest(
                            groupid);
                    request.put("username", username);
                    GetCustomGroupMemberOutsideResponse response = client.execute(request);
                    if (response != null) {
                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_OUTSIDEGET_GET_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_OUTSIDEGET_GET_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    /**
     * Same flow as the outside fetch but with the inside request type and the INSIDEGET codes; on
     * success obj is the GetCustomGroupMemberInsideResponse.
     */
    public static void getCustomGroupsMembersInside(final Handler notifyMe, final String username,
            final String groupid) {
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    GetCustomGroupMemberInsideRequest request = new GetCustomGroupMemberInsideRequest(
                            groupid);
                    request.put("username", username);
                    GetCustomGroupMemberInsideResponse response = client.execute(request);
                    if (response != null) {

                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_INSIDEGET_GET_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_INSIDEGET_GET_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    // 群组增加
    public static void customGroupsAdd(final Handler notifyMe, final String username,
            final String cgroupname, final String flag) {
        // Creates a custom group named cgroupname, with flag passed into the request; on success
        // obj is the AddCustomGroupResponse.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    // Name and flag travel in the request constructor; the caller must read any
                    // new group id from the response object.
                    AddCustomGroupRequest request = new AddCustomGroupRequest(cgroupname, flag);
                    request.put("username", username);
                    AddCustomGroupResponse response = client.execute(request);
                    if (response != null) {

                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_ADD_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_ADD_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    // 群组修改
    public static void customGroupsModify(final Handler notifyMe, final String username,
            final String groupid, final String cgroupname) {
        // Renames a custom group; both groupid and the new cgroupname go into the request
        // constructor, and the response object is returned in obj on success.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    // Argument order in the constructor is id first, then name, which is the
                    // reverse of how this method receives the name alongside username.
                    ModifyCustomGroupRequest request = new ModifyCustomGroupRequest(groupid,
                            cgroupname);
                    request.put("username", username);
                    ModifyCustomGroupResponse response = client.execute(request);
                    if (response != null) {

                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_MODIFY_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_MODIFY_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    // 群组删除
    public static void customGroupsDelete(final Handler notifyMe, final String username,
            final String groupid) {
        // Deletes a custom group on the server only; no local table is changed, and the
        // DeleteCustomGroupResponse is returned in obj on success.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    DeleteCustomGroupRequest request = new DeleteCustomGroupRequest(groupid);
                    request.put("username", username);
                    DeleteCustomGroupResponse response = client.execute(request);
                    if (response != null) {

                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_DELETE_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_DELETE_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    // 从群组当中增加或者删除成员
    public static void customGroupsMemberHandle(final Handler notifyMe, final String username,
            final String groupid, final String loginids, final String type) {
        // Adds or removes members of a custom group depending on type, with the comma-joined login
        // ids sent through the request constructor.
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    // The type string decides the operation on the server side; it is passed
                    // through unchanged and not checked here.
                    HandleCustomGroupMemberRequest request = new HandleCustomGroupMemberRequest(
                            groupid, loginids, type);
                    request.put("username", username);
                    HandleCustomGroupMemberResponse response = client.execute(request);
                    if (response != null) {

                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {

                    // The type is attached in a Bundle on both success and failure, so one Handler
                    // can tell which operation produced the result even when obj is only an error
                    // string.
                    Bundle param = new Bundle();
                    param.putString("type", type);
                    mes.setData(param);
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_HANDLE_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_HANDLE_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    /**
     * Adds or changes a contact entry in a custom group with the full set of contact fields, and
     * reports the result with the OUTHANDLE codes and the type in a Bundle.
     */
    public static void customGroupsMemberOutHandle(final Handler notifyMe, final String username,
            final String cgroupid, final String loginids, final String type,
            final String displayname, final String nickname, final String phone,
            final String sphone, final String telephone, final String stelephone,
            final String mail, final String smail, final String title, final String company,
            final String caddress, final String haddress) {
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    // All fifteen contact values go into the constructor in a fixed order, so
                    // swapping two String arguments here would silently store them under the wrong
                    // fields.
                    OutHandleCustomGroupMemberRequest request = new OutHandleCustomGroupMemberRequest(
                            cgroupid, loginids, type, displayname, nickname, phone, sphone,
                            telephone, stelephone, mail, smail, title, company, caddress, haddress);
                    request.put("username", username);
                    OutHandleCustomGroupMemberResponse response = client.execute(request);
                    if (response != null) {

                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    // As with customGroupsMemberHandle, the type Bundle is set before the outcome
                    // is known so both result messages carry it.
                    Bundle param = new Bundle();
                    param.putString("type", type);
                    mes.setData(param);
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_OUTHANDLE_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_OUTHANDLE_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends a group id and a comma-joined member id list through the outside-change request; on
     * success obj is the OutChangeCustomGroupMemberResponse.
     */
    public static void outChangeCustomGroupMember(final Handler notifyMe, final String username,
            final String groupid, final String memberids) {
        new Thread() {
            @Override
            public void run() {
                boolean isOK = false;
                String error = null;

                DefaultFhClient client = new DefaultFhClient(Constants.MOSURL, null, null,
                        "json", false);
                Message mes = new Message();
                try {
                    // No type is supplied here, so unlike the two handle methods the result
                    // message carries no Bundle.
                    OutChangeCustomGroupMemberRequest request = new OutChangeCustomGroupMemberRequest(
                            groupid, memberids);
                    request.put("username", username);
                    OutChangeCustomGroupMemberResponse response = client.execute(request);
                    if (response != null) {

                        String code = response.getCode();
                        if ("1".equalsIgnoreCase(code)) {
                            isOK = true;
                            mes.obj = response;
                        } else {
                            isOK = false;
                            error = response.getSolution();
                            if (error == null || error.trim().length() == 0) {
                                error = response.getMessage();
                                if (error == null || error.trim().length() == 0) {
                                    error = response.getMsg();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isOK = false;
                    error = e.getMessage();
                    if (e instanceof ApiException) {
                        error = ((ApiException) e).getErrMsg();
                    }
                }
                if (notifyMe != null) {
                    if (isOK) {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_OUTCHANGE_OK;
                        notifyMe.sendMessage(mes);
                    } else {
                        mes.what = Constants.CUSTOMGROUP_MMEMBER_OUTCHANGE_ERROR;
                        mes.obj = error;
                        notifyMe.sendMessage(mes);
                    }
                }
            }
        }.start();
    }

}
