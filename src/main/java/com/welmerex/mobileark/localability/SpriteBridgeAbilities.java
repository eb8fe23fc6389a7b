/*
 * Lets the sprite bridge start the document picker or the contact picker and later deliver the
 * picked items back as JSON text. A caller's listener is stored in a shared list, and its index is
 * passed to the started activity as the callbackid extra. When callback.onFinish is called with
 * that index, the listener is taken out of its slot and given a JSON string with status, errMsg
 * and param. Slots are cleared to null but never removed, so earlier indexes stay valid and each
 * listener is answered at most once.
 */
package com.welmerex.mobileark.localability;

import android.content.Intent;

import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.activity.mcm.IMTOEnterpriseDocActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mplusspritebridge.MplusSpriteBridgeCallbackListener;
import com.welmerex.util.ActivityManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpriteBridgeAbilities {

    /**
     * Intent extra keys put on the picker intents; CALL_BY_SPRITE is set only for the document
     * picker.
     */
    public static String CALL_BY_SPRITE = "callbysprite";
    public static String CALLBACK_ID = "callbackid";

    public static final int TASK_SELECTDOCS = 1;
    public static final int TASK_SELECTPERSON = 2;

    /**
     * Indexed by the callback id returned from addListener; all access goes through the two
     * synchronized methods, which lock on the class.
     */
    private static List<MplusSpriteBridgeCallbackListener> listeners = new ArrayList<MplusSpriteBridgeCallbackListener>();

    public static interface SpriteBridgeAbilitiesCallback {
        void onFinish(boolean success, int type, int callbackId, Serializable data);
    }

    /**
     * type selects how data is cast and converted: TASK_SELECTDOCS expects a list of DocumentList
     * and TASK_SELECTPERSON a list of EnterDetailInfo. Any other type sends nothing, although the
     * listener's slot has already been cleared by then.
     */
    public static SpriteBridgeAbilitiesCallback callback = new SpriteBridgeAbilitiesCallback() {
        public void onFinish(boolean success, int type, int callbackId, Serializable data) {
            if (callbackId != -1) {
                // Taking the listener empties its slot, so a repeated onFinish for the same id
                // finds null and does nothing.
                MplusSpriteBridgeCallbackListener listener = getListener(callbackId);
                if(listener != null) {
                    JSONObject result = new JSONObject();
                    switch (type) {
                        case TASK_SELECTDOCS:
                            ArrayList<Object> documentList = (ArrayList<Object>)data;
                            JSONArray docArray = new JSONArray();
                            try {
                                result.put("status", 0);
                                result.put("errMsg", "");
                                // param holds a reference to docArray, so documents added below
                                // still appear when result is turned into a string.
                                result.put("param", docArray);
                            } catch (Exception e) {
                            }
                            if (documentList != null && documentList.size() > 0) {
                                for(int i=0;i<documentList.size();i++) {
                                    DocumentList doc = (DocumentList)documentList.get(i);
                                    JSONObject obj = new JSONObject();
                                    try {
                                        obj.put("id", doc.getDocumentid());
                                        // The name has the type appended after a dot; for example,
                                        // documentname report with type pdf gives report.pdf.
                                        obj.put("name", doc.getDocumentname() + "." + doc.getType());
                                        obj.put("preview", doc.getPreview());
                                        obj.put("downloadFlag", doc.getDownloadflag());
                                        obj.put("createtime", doc.getCreatetime());
                                        obj.put("size", doc.getSize());
                                        obj.put("documentDesc", doc.getDocumentdesc());
                                        obj.put("documentCreater", doc.getDocumentcreater());
                                        docArray.put(obj);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            listener.callback(result.toString());
                            break;
                        case TASK_SELECTPERSON:
                            ArrayList<EnterDetailInfo> mbl= (ArrayList<EnterDetailInfo>)data;
                            JSONArray array = new JSONArray();
                            try {
                                result.put("status", 0);
                                result.put("errMsg", "");
                                // As with documents, array is filled after it is attached, and the
                                // filled array is what gets serialized.
                                result.put("param", array);
                            } catch (Exception e) {
                            }
                            if(mbl != null && mbl.size()>0){
                                for (int i = 0; i < mbl.size(); i++) {
                                    EnterDetailInfo bean = mbl.get(i);
                                    JSONObject object = new JSONObject();
                                    try{
                                        object.put("memberId", bean.mID);
                                        object.put("loginId", bean.username);
                                        object.put("name", bean.mName);
                                        // mail is the first address in mEmails, or an empty string
                                        // when that list is null or empty.
                                        object.put("mail", (bean.mEmails!=null&&bean.mEmails.size()>0)?bean.mEmails.get(0):"");;
                                        object.put("jianpin", bean.mShortNamePY);
                                        // photoUrl uses mPhoto here, not mbigPhoto as in
                                        // JsActivityResults.
                                        object.put("photoUrl", bean.mPhoto);
                                        array.put(object);
                                    } catch (Exception e){}
                                }
                            }
                            listener.callback(result.toString());
                            break;
                    }
                }
            }
        }
    };

    /**
     * Returns the listener at index and sets that slot to null. An index never returned by
     * addListener makes ArrayList.get throw.
     */
    private static synchronized MplusSpriteBridgeCallbackListener getListener(int index) {
        MplusSpriteBridgeCallbackListener listener = listeners.get(index);
        listeners.set(index, null);
        return listener;
    }

    /**
     * Appends the listener and returns its position, for example 0 for the first listener and 1
     * for the second. Synchronization keeps the add and the size read from interleaving with
     * another caller.
     */
    private static synchronized int addListener(MplusSpriteBridgeCallbackListener listener) {
        listeners.add(listener);
        return listeners.size() - 1;
    }

    /**
     * Registers the listener first so its index can go into the intent. The picker is started from
     * the main activity with startActivity rather than for a result, so the answer comes back only
     * through callback.onFinish.
     */
    public static void selectDocsFromCloudDisk(MplusSpriteBridgeCallbackListener listener) {
        int index = addListener(listener);
        Intent intent = new Intent(ActivityManager.getScreenManager().getMainActivity(), IMTOEnterpriseDocActivity.class);
        intent.putExtra(CALL_BY_SPRITE, true);
        intent.putExtra(CALLBACK_ID, index);
        intent.putExtra("type", DocumentList.FILE_TYPE.PERSON.getValue());
        ActivityManager.getScreenManager().getMainActivity().startActivity(intent);
    }

    public static void selectMembersFromContact(int showType, MplusSpriteBridgeCallbackListener listener) {
        int index = addListener(listener);
        Intent intent = new Intent(ActivityManager.getScreenManager().getMainActivity(), StartGroupChatActivity.class);
        intent.putExtra("type",
                "select_person_from_sprite");
        // showType 1 maps to 1, and every other value maps to 0.
        intent.putExtra("person_disply_info", showType==1 ? 1 : 0);
        intent.putExtra(CALLBACK_ID, index);
        ActivityManager.getScreenManager().getMainActivity().startActivity(intent);
    }
}
