/*
 * Routes the results of activities started for JavaScript callers back to them through
 * JsBridgeAbilities.AbilityListener.onCallback. Each request kind has a static callback id that
 * must be stored before its activity is launched. onActivityResult answers only when that id is
 * not -1, then resets it to -1, so each request is answered at most once and stray or repeated
 * results are ignored. Results are packed into a map and sent with status 0 for success and -1 for
 * cancel or error. Because the ids are shared statics, only one pending request per kind can be
 * tracked at a time.
 */
package com.welmerex.mobileark.localability;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welmerex.mobileark.localability.commonability.MCMAbility;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsActivityResults {

    /**
     * Request codes matched in onActivityResult; they must stay distinct from each other and from
     * 1001 and MCMAbility.SELECT_DOCS, since a clash would route a result to the wrong case.
     */
    public static final int TAKE_PHOTO = 10006;
    public static final int CHOOSE_LOCATION = 10007;
    public static final int SCAN_QRCODE = 10008;
    public static final int SHARE_WORKCICLE = 10009;
    public static final int SHARE_IM = 10010;

    /**
     * Pending JavaScript callback ids, one per request kind, where -1 means nothing is waiting. A
     * second request of the same kind made before the first result arrives overwrites the stored
     * id, so only the later request gets answered.
     */
    public static int CallBackId_TAKE_PHOTO = -1;
    public static int CallBackId_CHOOSE_LOCATION = -1;
    public static int CallBackId_SCAN_QRCODE = -1;
    public static int CallBackId_SelectMembersFromContact = -1;
    public static int CallBackId_SelectDoc = -1;
    public static int CallBackId_SHARE_WORKCICLE = -1;
    public static int CallBackId_SHARE_IM = -1;

    /**
     * Expects the same requestCode, resultCode and data the host activity received. Codes not
     * listed here fall to default and are ignored, so results meant for other activities pass
     * through untouched.
     */
    public static void onActivityResult(JsBridgeAbilities.AbilityListener listener, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO: {
                if(CallBackId_TAKE_PHOTO != -1) {
                    Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            ArrayList<String> files = new ArrayList<String>();
                            // The camera result is not read from data; the photo is taken from the
                            // fixed file image/temp.jpg under the html system directory.
                            String filePath = Utils.getSysDirectory("html") + "/image/temp.jpg";
                            files.add(filePath);
                            // If Utils.isRotaing reports true, the file is passed to
                            // IMUtil.rotaingDegreeImage before its path is returned; the log lines
                            // only trace which branch ran.
                            if (Utils.isRotaing(filePath)) {
                                Log.d("swx111", "isRotaing  yes");
                                IMUtil.rotaingDegreeImage(filePath);
                            } else {
                                Log.d("swx111", "isRotaing  no");
                            }
                            // localIds is a one-element list holding that path, returned with
                            // status 0.
                            mapReturnValue.put("localIds", files);
                            listener.onCallback(CallBackId_TAKE_PHOTO, 0, mapReturnValue);
                            break;
                        case Activity.RESULT_CANCELED:
                            mapReturnValue.put("errMsg", "cancel");
                            listener.onCallback(CallBackId_TAKE_PHOTO, -1, mapReturnValue);
                            break;
                        // Any other result code sends no callback, yet the id below is still
                        // cleared, so the JavaScript side gets no answer for that request.
                        default:
                            break;
                    }
                    // Clearing the id after the switch makes any later result for this code
                    // ignored until a new id is stored.
                    CallBackId_TAKE_PHOTO = -1;
                }
            }
            break;
            case CHOOSE_LOCATION:{
                if(CallBackId_CHOOSE_LOCATION != -1) {
                    Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // On RESULT_OK, data must be non-null. Missing lat or lng extras read
                            // as 0.0, and a missing name or address reads as null.
                            Double lat = data.getDoubleExtra("lat", 0);
                            Double lng = data.getDoubleExtra("lng", 0);
                            String name = data.getStringExtra("name");
                            String address = data.getStringExtra("address");
                            mapReturnValue.put("latitude", lat);
                            mapReturnValue.put("longitude", lng);
                            mapReturnValue.put("name", name);
                            mapReturnValue.put("address", address);
                            listener.onCallback(CallBackId_CHOOSE_LOCATION, 0, mapReturnValue);
                            break;
                        case Activity.RESULT_CANCELED:
                            mapReturnValue.put("errMsg", "cancel");
                            listener.onCallback(CallBackId_CHOOSE_LOCATION, -1, mapReturnValue);
                            break;
                        default:
                            break;
                    }
                    CallBackId_CHOOSE_LOCATION = -1;
                }
            }
            break;
            case SCAN_QRCODE:{
                 if(CallBackId_SCAN_QRCODE != -1) {
                     Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                     switch (resultCode) {
                         case Activity.RESULT_OK:
                             // A missing extras bundle and a result string equal to error are both
                             // reported as status -1 with errMsg error. The break here leaves only
                             // the inner switch, so the id is still cleared.
                             Bundle bundle = data.getExtras();
                             if (bundle == null) {
                                 mapReturnValue.put("errMsg", "error");
                                 listener.onCallback(CallBackId_SCAN_QRCODE, -1, mapReturnValue);
                                 break;
                             }
                             String result = bundle.getString("result");
                             if ("error".equals(result)) {
                                 mapReturnValue.put("errMsg", "error");
                                 listener.onCallback(CallBackId_SCAN_QRCODE, -1, mapReturnValue);
                             } else {
                                 // Any other value, null included, is returned as resultStr with
                                 // status 0.
                                 mapReturnValue.put("resultStr", result);
                                 listener.onCallback(CallBackId_SCAN_QRCODE, 0, mapReturnValue);
                             }
                             break;
                         case Activity.RESULT_CANCELED:
                             mapReturnValue.put("errMsg", "cancel");
                             listener.onCallback(CallBackId_SCAN_QRCODE, -1, mapReturnValue);
                             break;
                         default:
                             break;
                     }
                     CallBackId_SCAN_QRCODE = -1;
                 }
            }
            break;

            // Member selection result; only RESULT_OK counts as success, and every other result
            // code gives status -1.
            case 1001:{
                if(CallBackId_SelectMembersFromContact != -1) {
                    Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                    if (resultCode == Activity.RESULT_OK) {
                        List<Object> members = new ArrayList<Object>();
                        ArrayList<EnterDetailInfo> selectPersionList = new ArrayList<EnterDetailInfo>();
                        // The selection comes from the selectPersionList extra when present.
                        // Otherwise it is copied from the static
                        // StartGroupChatActivity.groupChatSelectPerson list, so that list has to
                        // hold the chosen members at this point.
                        if (data.getSerializableExtra("selectPersionList") != null){
                                selectPersionList = (ArrayList) data
                                    .getSerializableExtra("selectPersionList");
                        }else{
                                selectPersionList.addAll(StartGroupChatActivity.groupChatSelectPerson);
                        }

                        // Each member becomes a JSONObject with id, loginId, name, jianpin and
                        // photoUrl. A member whose put throws is logged and left out, so the
                        // returned list can be shorter than the selection.
                        for (EnterDetailInfo member : selectPersionList){
                            try {
                                JSONObject object = new JSONObject();
                                object.put("id", member.mID);
                                object.put("loginId", member.username);
                                object.put("name", member.mName);
                                object.put("jianpin", member.mShortNamePY);
                                object.put("photoUrl", member.mbigPhoto);
                                members.add(object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mapReturnValue.put("members", members);
                        listener.onCallback(CallBackId_SelectMembersFromContact, 0, mapReturnValue);
                    } else {
                        mapReturnValue.put("errMsg", "error select failed");
                        listener.onCallback(CallBackId_SelectMembersFromContact, -1, mapReturnValue);
                    }
                    CallBackId_SelectMembersFromContact = -1;
                }
            }
            break;

            // Document selection always answers with status 0. A non-OK result, a missing objs
            // extra, or one that is not an ArrayList all yield an empty mcmDocuments list.
            case MCMAbility.SELECT_DOCS:{
                if(CallBackId_SelectDoc != -1) {
                    List<Object> docs = new ArrayList<Object>();
                     Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                    ArrayList<Object> objs = new ArrayList<Object>();
                     if(resultCode == Activity.RESULT_OK) {
                        Serializable bundledSlist = data.getSerializableExtra("objs");
                        if(bundledSlist == null || !(bundledSlist instanceof ArrayList)) {
                        } else {
                            objs = (ArrayList<Object>) bundledSlist;
                            if (objs.size() > 0) {
                                for (Object obj : objs) {
                                    // Entries that are not DocumentList are skipped, as are
                                    // entries whose JSON building throws.
                                    if (obj instanceof DocumentList) {
                                        try {
                                            DocumentList document = (DocumentList) obj;
                                            JSONObject object = new JSONObject();
                                            object.put("id", document.getDocumentid());
                                            object.put("name", document.getDocumentname());
                                            object.put("preview", document.getPreview());
                                            object.put("downloadFlag", document.getDownloadflag());
                                            object.put("createtime", document.getCreatetime());
                                            object.put("size", document.getSize());
                                            object.put("documentDesc", document.getDocumentdesc());
                                            object.put("documentCreater", document.getDocumentcreater());
                                            docs.add(object);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                             }
                         }
                     }
                     mapReturnValue.put("mcmDocuments", docs);
                     listener.onCallback(CallBackId_SelectDoc, 0, mapReturnValue);
                    CallBackId_SelectDoc = -1;
                }
            }
                break;

            // Only RESULT_OK counts as success; any other code, not just RESULT_CANCELED, is
            // reported as canceled with status -1.
            case SHARE_WORKCICLE:{
                // 分享到工作圈
                if(CallBackId_SHARE_WORKCICLE != -1) {
                    Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                     if(resultCode == Activity.RESULT_OK) {
                         mapReturnValue.put("success", "success");
                         listener.onCallback(CallBackId_SHARE_WORKCICLE, 0, mapReturnValue);
                     } else {
                         mapReturnValue.put("errMsg", "canceled");
                         listener.onCallback(CallBackId_SHARE_WORKCICLE, -1, mapReturnValue);
                     }
                    CallBackId_SHARE_WORKCICLE = -1;
                }
            }
            break;

            // Same contract as the workcircle share, using its own callback id.
            case SHARE_IM:{
                // 分享到IM
                if(CallBackId_SHARE_IM != -1) {
                    Map<String, Object> mapReturnValue = new HashMap<String, Object>();
                     if(resultCode == Activity.RESULT_OK) {
                         mapReturnValue.put("success", "success");
                         listener.onCallback(CallBackId_SHARE_IM, 0, mapReturnValue);
                     } else {
                         mapReturnValue.put("errMsg", "canceled");
                         listener.onCallback(CallBackId_SHARE_IM, -1, mapReturnValue);
                     }
                    CallBackId_SHARE_IM = -1;
                }
            }
            break;
            default:
                break;
        }
    }
}
