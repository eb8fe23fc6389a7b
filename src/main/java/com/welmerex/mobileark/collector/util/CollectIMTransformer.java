/*
 * Converts an IM message into a CollectItem and posts it to the collection service, and turns a
 * stored CollectItem back into an IM message to forward. doAdd maps the message body type to an
 * item type and content and records whose key encrypts the content. If the sender's username is
 * still unknown it looks the sender up online. For fileSource "2" it resolves a download URL
 * through doGetCloudUrl, and it finishes in addCollect, which posts on the UI thread and shows a
 * success or failure toast. doReSend does the reverse mapping, attaches local copies found by
 * CollectFileManager and opens StartGroupChatActivity for forwarding.
 */
package com.welmerex.mobileark.collector.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mobileark.collector.http.CollectNetManager;
import com.welmerex.mobileark.collector.http.response.CollectAddResponse;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.model.OaSetInfo;
import com.welmerex.mobileark.model.PersonInfo;
import com.welmerex.mobileark.net.LightHttpClient;
import com.welmerex.mobileark.net.event.mcm.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.mobileark.net.rsp.mcm.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.mobileark.ui.activity.StartGroupChatActivity;
import com.welmerex.mobileark.ui.adapter.im.ChatMsgViewAdapter;
import com.welmerex.mobileark.ui.widget.ContactFrameworkManager;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetOnlineImMemberResponse;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;
import com.welmerex.util.IMUtil;
import com.welmerex.util.StringUtil;
import com.welmerex.util.Utils;
import com.welmerex.util.YuntxImUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class CollectIMTransformer {

    public static void doAdd(Activity activity, YuntxBaseMsg imMsg) {
        // This wrapper carries only the remote path JSON, so that ContentParser can read file id,
        // slice count and size from it for files, videos and voice.
        IMCommNormalMessage msgg = new IMCommNormalMessage();
        msgg.content = imMsg.getRemotepath();
        CollectItem item = new CollectItem();
        // "1" is the default; body type 16 switches it to "2". That value later routes through
        // doGetCloudUrl, makes CollectFileManager use the content as a direct URL, and maps back
        // to body type 16 in doReSend.
        item.fileSource = "1";
        item.title = imMsg.getFilename();
        item.timeLength = imMsg.getDuration();
        // A duration such as 12" is stored as 12; doReSend appends the quote mark again for voice
        // items.
        if (imMsg.getDuration() != null && imMsg.getDuration().contains("\"")) {
            item.timeLength = imMsg.getDuration().replace("\"", "");
        }
        // Only encrypted messages record a key owner. A group message records its session id, and
        // a direct message records the other party relative to the logged-in user.
        // CollectDownFileCallback uses these fields to choose the decryption key, and leaves both
        // empty for plain content.
        if (imMsg.getIsencrypt() == 1) {
            if (YuntxImUtil.isGroupMessage(imMsg.getSessionid())) {
                item.imGroup = imMsg.getSessionid();
            } else if (IMUtil.getMineLoginName().equals(imMsg.getTo())) {
                item.imAccount = imMsg.getFrom();
            } else {
                item.imAccount = imMsg.getTo();
            }
        }
        // The sender may be missing from persondetail. A missing or empty username here is
        // resolved by the online lookup below.
        EnterDetailInfo info = ChatMsgViewAdapter.persondetail.get(imMsg.getFrom());
        if (info != null) {
            item.username = info.username;
            item.displayName = info.mName;
        }
        // imData keeps the remote path JSON whose "filename" CollectFileManager reads to name
        // local files. Share messages overwrite it with the message text.
        item.imData = imMsg.getRemotepath();
        switch (imMsg.getMessagebodytype()) {
            case 1:
                // Text that contains the fixed marker string, or whose userdata is recognized as a
                // location, is collected as a location with the userdata as content.
                if ((imMsg.getText() != null && imMsg.getText().contains("\u6211\u5728\u8fd9\u91cc\uff0c\u70b9\u51fb\u67e5\u770b\uff1ahttp://api.map.baidu.com/geocoder?")) || YuntxImUtil.isLocationMessage(imMsg.getUserdata())) {
                    item.type = "loc";
                    item.content = imMsg.getUserdata();
                    break;
                }
                item.type = "txt";
                item.content = imMsg.getText();
                break;
            case 2:
                item.type = "image";
                item.picPath = imMsg.getLocalpath();
                break;
            case 3:
            case 16:
                // Body types 3 and 16 share the file handling below and differ only in fileSource.
                if (imMsg.getMessagebodytype() == 16) {
                    item.fileSource = "2";
                }
                item.type = "file";
                // The file id becomes the content, which CollectFileManager appends to the
                // "/filedl/" download URL.
                DocumentContent docF = ContentParser.getDocument(msgg);
                item.sliceIndex = String.valueOf(docF.slicenum);
                item.content = docF.fileid;
                item.fileSize = String.valueOf(docF.filesize);
                break;
            case 4:
                VoiceContent voiceContent = ContentParser.getVoice(msgg);
                item.type = "voice";
                item.content = voiceContent.voiceslices;
                item.fileSize = String.valueOf(voiceContent.filesize);
                break;
            case 5:
                item.type = "loc";
                item.content = imMsg.getUserdata();
                break;
            // Small video and video store the same thumbnail path and document metadata; only the
            // type string differs.
            case 13:
                item.type = "smallvideo";
                DocumentContent docSV = ContentParser.getDocument(msgg);
                item.picPath = imMsg.getThumbnaillocalpath();
                item.sliceIndex = String.valueOf(docSV.slicenum);
                item.content = docSV.fileid;
                item.fileSize = String.valueOf(docSV.filesize);
                break;
            case 15:
                item.type = "video";
                DocumentContent docV = ContentParser.getDocument(msgg);
                item.picPath = imMsg.getThumbnaillocalpath();
                item.sliceIndex = String.valueOf(docV.slicenum);
                item.content = docV.fileid;
                item.fileSize = String.valueOf(docV.filesize);
                break;
            case 17:
                item.type = "share";
                item.content = imMsg.getUserdata();
                item.imData = imMsg.getText();
                try {
                    // The share title comes from appshare.param.title in the userdata JSON. If
                    // parsing fails, the title keeps the filename set above and the item is still
                    // collected.
                    item.title = new JSONObject(imMsg.getUserdata()).getJSONObject("appshare").getJSONObject("param").getString("title");
                    break;
                } catch (Exception e) {
                    break;
                }
            default:
                // Message types that cannot be collected are ignored
                return;
        }
        // Without a username the item is not posted directly. The peer is looked up online, with
        // the requester identified as the lowercased own account, "@", and the ecid. The peer is
        // the other party relative to the logged-in user, worked out even for group messages.
        if (StringUtil.isEmpty(item.username)) {
            PersonInfo personInfo = Global.getInstance().getPersonInfo();
            OaSetInfo settinfo = Global.getInstance().getSettinfo();
            String imAccount = IMUtil.getMineLoginName().equals(imMsg.getTo()) ? imMsg.getFrom() : imMsg.getTo();
            ContactFrameworkManager.getContactInstance().getOnlineImMember(new Handler() {
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Only message code 1111 with a non-empty list continues; the first entry
                        // supplies the username and display name. Any other code or an empty list
                        // shows the failure toast.
                        case 1111:
                            List<GetOnlineImMemberResponse.SimpleIMMemberData> listm = (List) msg.obj;
                            if (listm == null || listm.size() <= 0) {
                                Toast.makeText(activity, R.string.collect_add_failed, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            item.username = listm.get(0).username;
                            item.displayName = listm.get(0).displayname;
                            // After the lookup the item follows the same routing as when the
                            // username was already known.
                            if (item.fileSource.equals("2")) {
                                CollectIMTransformer.doGetCloudUrl(activity, item);
                                return;
                            } else {
                                CollectIMTransformer.addCollect(activity, item);
                                return;
                            }
                        default:
                            Toast.makeText(activity, R.string.collect_add_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new StringBuilder(String.valueOf(personInfo.getAccount().toLowerCase())).append("@").append(settinfo.getEcid()).toString(), imAccount);
        } else if (item.fileSource.equals("2")) {
            doGetCloudUrl(activity, item);
        } else {
            addCollect(activity, item);
        }
    }

    /**
     * Asks for the download URL of the document id held in content. On success the URL replaces
     * the id, so the stored item carries a direct link. On failure a toast is posted to the UI
     * thread, because this listener may run elsewhere.
     */
    private static void doGetCloudUrl(Activity activity, CollectItem item) {
        GetDocDownloadUrlOrPreviewUrlEvent urlReq = new GetDocDownloadUrlOrPreviewUrlEvent();
        GetDocDownloadUrlOrPreviewUrlRsp urlRsp = new GetDocDownloadUrlOrPreviewUrlRsp();
        urlReq.setDocumentid(item.content);
        urlReq.setDownloadOp();
        urlReq.setType("2");
        new LightHttpClient().sendHttpMsg(urlReq, urlRsp, new LightHttpClient.HttpClientListener() {
            public void onReceiveRsp(boolean result) {
                if (result && urlRsp.isOK()) {
                    item.content = urlRsp.getDocumenturl();
                    CollectIMTransformer.addCollect(activity, item);
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(activity, R.string.collect_add_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * The Handler is built inside runOnUiThread so that it binds to the main looper. Without this,
     * building it on a callback thread with no looper would fail.
     */
    private static void addCollect(Activity activity, CollectItem item) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CollectNetManager.doAddCollect(item, new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // msg.obj is cast to CollectAddResponse without a check, so doAddCollect
                        // must always deliver that type.
                        if (((CollectAddResponse) msg.obj).isOk()) {
                            Toast.makeText(activity, R.string.collect_add_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.collect_add_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    public static void doReSend(Context mContext, CollectItem item) {
        YuntxBaseMsg yuntxBaseMsg = new YuntxBaseMsg();
        // An empty group or the literal text "null" marks a direct chat with imAccount. Otherwise
        // the "g" prefix is restored if CollectDownFileCallback stripped it, for example "123"
        // becomes "g123".
        if (TextUtils.isEmpty(item.imGroup) || "null".equals(item.imGroup)) {
            yuntxBaseMsg.setSessionid(item.imAccount);
        } else if (item.imGroup.startsWith("g")) {
            yuntxBaseMsg.setSessionid(item.imGroup);
        } else {
            yuntxBaseMsg.setSessionid(new StringBuilder("g").append(item.imGroup).toString());
        }
        yuntxBaseMsg.setRemotepath(item.imData);
        // The local path is set only when the decrypted or renamed file already exists in the save
        // folder.
        if (CollectFileManager.getInstance(mContext).getFile(item) != null) {
            yuntxBaseMsg.setLocalpath(CollectFileManager.getInstance(mContext).getFile(item).getAbsolutePath());
        }
        try {
            // A missing "filename" key or bad JSON throws, is printed, and leaves the filename
            // unset, while the forward continues.
            String fileName = new JSONObject(item.imData).getString("filename");
            if (TextUtils.isEmpty(fileName)) {
                fileName = "";
            }
            yuntxBaseMsg.setFilename(fileName);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Each stored type string maps back to the body type doAdd read it from. A location goes
        // out as body type 1 with localized text, with its coordinates data in userdata.
        if ("txt".equals(item.type)) {
            yuntxBaseMsg.setMessagebodytype(1);
            yuntxBaseMsg.setText(item.content);
        } else if ("loc".equals(item.type)) {
            yuntxBaseMsg.setMessagebodytype(1);
            yuntxBaseMsg.setText(Utils.getString(R.string.im_messagetype_location));
            yuntxBaseMsg.setUserdata(item.content);
        } else if ("image".equals(item.type)) {
            yuntxBaseMsg.setMessagebodytype(2);
        } else if ("file".equals(item.type)) {
            // Source "2" maps back to body type 16; "1" and any other value map to 3.
            if ("1".equals(item.fileSource)) {
                yuntxBaseMsg.setMessagebodytype(3);
            } else if ("2".equals(item.fileSource)) {
                yuntxBaseMsg.setMessagebodytype(16);
            } else {
                yuntxBaseMsg.setMessagebodytype(3);
            }
        } else if ("smallvideo".equals(item.type)) {
            yuntxBaseMsg.setMessagebodytype(13);
            // The thumbnail is found by the same "<name>.jpg" rule used when it was downloaded,
            // and is attached only if it exists.
            File file = CollectFileManager.getInstance(mContext).getThumbFile(item);
            if (file != null) {
                yuntxBaseMsg.setThumbnaillocalpath(file.getAbsolutePath());
            }
        } else if ("video".equals(item.type)) {
            yuntxBaseMsg.setMessagebodytype(15);
            File file = CollectFileManager.getInstance(mContext).getThumbFile(item);
            if (file != null) {
                yuntxBaseMsg.setThumbnaillocalpath(file.getAbsolutePath());
            }
            yuntxBaseMsg.setDuration(item.timeLength);
        } else if ("voice".equals(item.type)) {
            yuntxBaseMsg.setMessagebodytype(4);
            // Adds the quote mark that doAdd removed, so 12 becomes 12".
            yuntxBaseMsg.setDuration(new StringBuilder(String.valueOf(item.timeLength)).append("\"").toString());
        } else if ("share".equals(item.type)) {
            yuntxBaseMsg.setMessagebodytype(17);
            yuntxBaseMsg.setText(item.imData);
            yuntxBaseMsg.setUserdata(item.content);
        }
        // mContext must be an Activity, because it is cast to one to start this screen for a
        // result.
        Intent intent = new Intent(mContext, StartGroupChatActivity.class);
        intent.putExtra("type", "forward_to_im");
        intent.putExtra("forward_data_type", "forward_data_im_message");
        intent.putExtra("forward_data", yuntxBaseMsg);
        ((Activity) mContext).startActivityForResult(intent, 19);
    }
}
