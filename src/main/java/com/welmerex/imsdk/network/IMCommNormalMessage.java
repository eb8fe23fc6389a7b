/*
 * Holds one chat message as exchanged with the IM server and converts it in both directions.
 * fromJson fills the public fields from a server JsonObject. For messages flagged encrypted whose
 * content ContentParser maps to type 1, it then hands the content to EncryptAgent for decryption
 * and reports completion through the listener; other messages complete at once. toString() and
 * toString(listener) write the fields back as comma-separated key:value text, and the listener
 * form encrypts the content first when needed. sort orders lists by server msgid, and the shared
 * Gson instance quotes string values for both writers.
 */
package com.welmerex.imsdk.network;

import android.text.TextUtils;

import com.welmerex.Logger.ImLogUtil;
import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.im.iminfo.EncryptAgent;
import com.welmerex.imsdk.network.impl.MsgApiImpl;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.util.IMUtil;
import com.welmerex.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * im 基础消息对象信息
 *
 *
 */
public class IMCommNormalMessage {

    /**
     * Shared by both serialisers to turn strings into quoted, escaped JSON literals; with HTML
     * escaping disabled, characters such as < and & stay literal instead of becoming unicode
     * escapes.
     */
    public static Gson gson = new GsonBuilder().disableHtmlEscaping()
            .disableInnerClassSerialization().create();

    // 未加载
    public static final int LOADSTATUS_UNLOAD = 0;

    // 加载中
    public static final int LOADSTATUS_LOADING = 1;

    // 加载成功
    public static final int LOADSTATUS_SUCCESS = 2;

    // 加载失败
    public static final int LOADSTATUS_FAILURE = 3;

    // 消息接收状态（发送成功）
    public static final int SEND_SUCCESS = 0;

    // 消息发送中状态
    public static final int SEND_SENDING = 1;

    // 消息已接收(未读)
    public static final int SEND_RECEIVER = 2;

    // 消息发送失败状态
    public final static int SEND_FAILURE = -1;

    // 消息重新发送状态
    public final static int SEND_RESEND = 3;

    // 移动终端
    public static final int TERMINALTYPE_MOBILE = 2;

    // PC终端
    public static final int TERMINALTYPE_PC = 1;

    // web终端
    public static final int TERMINALTYPE_WEB = 3;

    // 未知终端类型
    public static final int TERMINALTYPE_UNKNOW = 0;

    /**
     * 消息id，在Message Server上唯一。客户端消息可以没有该字段。
     */
    public long msgid;

    /*
     * 消息本地id 预构建消息id
     */
    public long localseq;

    /**
     * 发送人id，数字表示，小于10000的是系统号
     */
    public int sender;
    /**
     * fromJson sets this to an empty string when the JSON value is null, so the serialisers, which
     * skip only null names, still emit it.
     */
    public String senderName;

    /**
     * 接收者，个人的话直接是人员信息，群的话是群ID。
     */
    public int receiver;
    /**
     * Same null-to-empty rule as senderName when parsed.
     */
    public String receiverName;

    /**
     * 群ID，不是群则忽略
     */
    public long group;
    /**
     * Same null-to-empty rule as senderName when parsed.
     */
    public String groupName;

    public boolean readed;

    /**
     * fromJson reads time without a presence check, so a packet lacking it throws inside the try,
     * and every field parsed after it keeps its previous value.
     */
    public long time;

    /**
     * IMS （内网IMserver）特有字段
     */
    public int privatemsg;

    /**
     * 服务端生成的长度不定字符串，用于标识PC 的消息
     */
    public String ecid="";

    /**
     * 消息详细内容。mime_type为0或10时，本字段表示消息内容的UTF-8编码。 mime_type为20时，本字段表示文件url。
     */
    public String content = "";

    /**
     * <br>
     * mime_type定义消息内容类型，国际化消息使用不同的ID。<br>
     * <br>
     * 0:utf-8字符串类型，已经处理为支持HTML的内容。 <br>
     * 1:系统要闻：已经处理为支持HTML的内容。 <br>
     * 2:客户端版本升级提示。<br>
     * 3:日历提醒（纯文本）。<br>
     * 10:用户的个人签名信息<br>
     * 20：文件，content包含文件路径<br>
     * 21：图片 <br>
     * 101：新闻。
     */
    public String mime;

    /**
     * 用户的私有数据，该部分内容可用于特殊功能，客户端不需要关注。
     */
    public String userdata;

    /**
     * Stays mobile when the packet has no terminalType or it is JSON null.
     */
    public int terminalType = TERMINALTYPE_MOBILE;

    /**
     * user键盘输入状态KEY
     */
    public boolean isimconnect = true;

    /**
     * 是否是加密消息
     */
    public int isencrypt = 0;

    public Object parsedObject = null;
    /**
     * 解密异常，1:解密失败
     */
    public int decryptErr = 0;
    /**
     * 加密前内容，解析后暂存
     */
    public String encryptContent = "";

    //消息内容
    public String msgContents = "";

    // 发送状态，取值见 SEND_* 常量
    public int sendingStatus;

    // 加载状态，取值见 LOADSTATUS_* 常量
    public int loadingStatus;

    /**
     * Returns whichever side is not meid; for example sender 7, receiver 9 and meid 7 give 9,
     * while meid 9 gives 7.
     */
    public int getPeerId(int meid) {
        return sender == meid ? receiver : sender;
    }

    @Override
    public String toString() {
        // The output is bare key:value pairs with unquoted keys and no enclosing braces; string
        // values go through gson so they arrive quoted and escaped.
        StringBuilder sb = new StringBuilder(256);
        // msgid is emitted only when msgContents is empty, so a message carrying msgContents is
        // written without its server id.
        if (TextUtils.isEmpty(msgContents)) {
            sb.append("msgid:").append(msgid).append(",");
        }
        sb.append("type:3,");
        if (localseq != 0) {
            sb.append("localseq:").append(localseq).append(',');
        }
        sb.append("sender:").append(sender).append(',');
        if (senderName != null) {
            sb.append("senderName:").append(gson.toJson(senderName)).append(',');
        }
        sb.append("receiver:").append(receiver).append(',');
        if (receiverName != null) {
            sb.append("receiverName:").append(gson.toJson(receiverName)).append(',');
        }
        sb.append("group:").append(group).append(',');
        if (groupName != null) {
            sb.append("groupName:").append(gson.toJson(groupName)).append(',');
        }
        sb.append("time:").append(time).append(',');
        // Non-empty msgContents replaces the mime, content, userdata and isencrypt keys with a
        // single quoted msgContents value.
        if (TextUtils.isEmpty(msgContents)) {
            sb.append("mime:\"").append(mime == null ? "" : mime).append("\",");
            sb.append("content:");
            sb.append(gson.toJson(content));
            if (userdata != null) {
                sb.append(",userdata:");
                sb.append(gson.toJson(userdata));
            }
            sb.append(",isencrypt:").append(isencrypt);
        } else {
            sb.append("msgContents:").append(gson.toJson(msgContents));
        }
        sb.append(",privatemsg:").append(privatemsg);
        sb.append(",ecid:").append(gson.toJson(ecid));
        sb.append(",terminalType:").append(terminalType);
        return sb.toString();
    }

    /**
     * Delivers the serialised text asynchronously through the listener instead of returning it; on
     * the encrypted path the result arrives only after EncryptAgent calls back.
     */
    public void toString(final FhImDataEncryptListener listener) {
        // 加密的文本消息需先加密内容再序列化
        if (isencrypt == 1 && 1 == ContentParser
                .getMimeType(this)) {
            boolean isGroup = (group != 0);
            // The encryption target is the group id for group messages, otherwise the receiver id,
            // both passed as decimal text.
            EncryptAgent.getInstance().encryptText(isGroup, isGroup ? "" + group + "" : "" + receiver + "",
                    this.content, new FhImDataEncryptListener() {

                        @Override
                        public void onFinish(String encryptContent) {
                            // The ciphertext is wrapped in plain double quotes, not passed through
                            // gson, before being placed as the content value.
                            listener.onFinish(content2String("\"" + encryptContent + "\""));
                        }

                        @Override
                        public void onFailed(String error) {
                            listener.onFailed(error);
                        }
                    });
        } else {
            // Unencrypted content is quoted by gson here because content2String inserts its
            // argument verbatim.
            listener.onFinish(content2String(gson.toJson(content)));
        }
    }

    /**
     * Builds the same text as toString() but in a different order: userdata and isencrypt precede
     * content, each key ends with a comma, and msgContents is appended as-is rather than
     * gson-quoted.
     */
    private String content2String(String mContent){
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(msgContents)) {
            sb.append("msgid:").append(msgid).append(",");
        }
        sb.append("type:3,");
        if (localseq != 0) {
            sb.append("localseq:").append(localseq).append(',');
        }
        sb.append("sender:").append(sender).append(',');
        if (senderName != null) {
            sb.append("senderName:").append(gson.toJson(senderName)).append(',');
        }
        sb.append("receiver:").append(receiver).append(',');
        if (receiverName != null) {
            sb.append("receiverName:").append(gson.toJson(receiverName)).append(',');
        }
        sb.append("group:").append(group).append(',');
        if (groupName != null) {
            sb.append("groupName:").append(gson.toJson(groupName)).append(',');
        }
        sb.append("time:").append(time).append(',');
        if (TextUtils.isEmpty(msgContents)) {
            sb.append("mime:\"").append(mime == null ? "" : mime).append("\",");
            if (userdata != null) {
                sb.append("userdata:").append(gson.toJson(userdata)).append(",");
            }
            sb.append("isencrypt:").append(isencrypt).append(",");
            sb.append("content:").append(mContent).append(",");
        } else {
            sb.append("msgContents:").append(msgContents).append(",");
        }
        sb.append("privatemsg:").append(privatemsg).append(",");
        sb.append("ecid:").append(gson.toJson(ecid)).append(",");
        sb.append("terminalType:").append(terminalType);
        return sb.toString();
    }

    /**
     * im服务器数据包解析为发送到ui 层用的数据对象
     *
     * @param m
     */
    public void fromJson(JsonObject m, final FhImDataEncryptListener listener) {
        // One exception ends parsing at the failing field and is only logged; the decryption step
        // below still runs on whatever was set.
        try {
            if (m.has("msgid")) {
                this.msgid = m.get("msgid").getAsLong();
            }

            // A JSON null localseq resets it to 0, whereas an absent key leaves the current value
            // untouched.
            if (m.has("localseq")) {
                if (!m.get("localseq").isJsonNull()) {
                    this.localseq = m.get("localseq").getAsLong();
                } else {
                    this.localseq = 0l;
                }
            }

            if (m.has("sender")) {
                this.sender = m.get("sender").getAsInt();
            }

            // The receiver is first read as text so an empty string yields 0; a numeric value is
            // then re-read as an int, e.g. "42" gives 42.
            String receiverStr = "";
            if (m.has("receiver")) {
                receiverStr = m.get("receiver").getAsString();
            }

            if (StringUtils.isNotEmpty(receiverStr)) {
                this.receiver = m.get("receiver").getAsInt();
            } else {
                this.receiver = 0;
            }

            if(m.has("receiverName")){
                if(m.get("receiverName").isJsonNull()){
                    this.receiverName = "";
                }else{
                    this.receiverName = m.get("receiverName").getAsString();
                }
            }
            if(m.has("senderName")){
                if(m.get("senderName").isJsonNull()){
                    this.senderName = "";
                }else{
                    this.senderName = m.get("senderName").getAsString();
                }
            }

            String groupStr = "";
            if (m.has("group")) {
                groupStr = m.get("group").getAsString();
            }

            // Absent or empty group means not a group message and stores 0, which later selects
            // the peer-based encryption key.
            if (!StringUtils.isNotEmpty(groupStr)) {
                this.group = 0l;
            } else {
                this.group = m.get("group").getAsLong();
            }

            if(m.has("groupName")){
                if(m.get("groupName").isJsonNull()){
                    this.groupName = "";
                }else{
                    this.groupName = m.get("groupName").getAsString();
                }
            }

            this.time = m.get("time").getAsLong();

            if (m.has("mime")) {
                this.mime = m.get("mime").getAsString();
            }

            if (m.has("userdata")) {
                if(m.get("userdata").isJsonNull()){
                    this.userdata = "";
                }else{
                    this.userdata = m.get("userdata").getAsString();
                }
            }

            if (m.has("terminalType")&& !m.get("terminalType").isJsonNull()) {
                this.terminalType = m.get("terminalType").getAsInt();
            }

            if (m.has("privatemsg")) {
                if(m.get("privatemsg").isJsonNull()){
                    this.privatemsg = 0;
                }else{
                    this.privatemsg = m.get("privatemsg").getAsInt();
                }
            }

            // isencrypt and content keep their defaults (0 and "") when missing or null, so such
            // messages take the plain path.
            if (m.has("isencrypt") && !m.get("isencrypt").isJsonNull()) {
                this.isencrypt = m.get("isencrypt").getAsInt();
            }

            if (m.has("content") && !m.get("content").isJsonNull()) {
                this.content = m.get("content").getAsString();
            }
        } catch (Exception e) {
            ImLogUtil.getInstance().getLogger().d("---im消息解析失败---"+m.toString());
        }

        // The peer is found by comparing the sender's decimal text with the login name: if sender
        // 1001 matches, the peer is the receiver, otherwise the sender.
        String meLoginName = IMUtil.getMineLoginName();
        String peerId = ("" + sender).equals(meLoginName) ? ("" + receiver) : "" + sender;

        // 加密的文本消息需解密后再交给上层
        if (isencrypt == 1 && 1 == ContentParser.getMimeType(this)) {
            final String targetId = peerId;
            // Static counters of decryptions started and finished, only logged here; each start is
            // matched by one increment in either callback.
            MsgApiImpl.putNum = MsgApiImpl.putNum + 1;
            ImLogUtil.getInstance().getLogger().d("EncryptAgent put -------------- :" + MsgApiImpl.putNum);
            EncryptAgent.getInstance().decryptText(group == 0 ? false : true, group == 0 ? targetId + "" : "" + group + "",
                    this.content, new FhImDataEncryptListener() {

                        @Override
                        public void onFinish(String decryptContent) {
                            MsgApiImpl.outNum = MsgApiImpl.outNum + 1;
                            ImLogUtil.getInstance().getLogger().d("EncryptAgent out:" + MsgApiImpl.outNum);
                            // On success the ciphertext is kept in encryptContent, content becomes
                            // the plaintext, and the listener gets null because the result lives
                            // in this object.
                            decryptErr = 0;
                            encryptContent = content;
                            content = decryptContent;
                            listener.onFinish(null);
                        }

                        @Override
                        public void onFailed(String error) {
                            MsgApiImpl.outNum = MsgApiImpl.outNum + 1;
                            ImLogUtil.getInstance().getLogger().d("EncryptAgent out: " + MsgApiImpl.outNum);
                            // On failure content is replaced by a localized failure text,
                            // decryptErr marks it, and the error message names the group id or,
                            // for one-to-one chats, the receiver rather than the computed peer.
                            decryptErr = 1;
                            encryptContent = content;
                            content = Utils.getString(R.string.im_encrypt_message_failed);
                            listener.onFailed("targetId : " + (group == 0 ? receiver : group) + ";content : " + content + ";" + error);
                        }
                    });
        } else {
            // Non-encrypted messages complete synchronously, before fromJson returns.
            listener.onFinish(null);
        }
    }

    //消息重排序
    public static void sort(List<IMCommNormalMessage> msgs) {
        // Sorts in place by msgid ascending; Collections.sort is stable, so equal ids keep their
        // order, and messages with no server id (0) go first, e.g. ids 5, 0, 2 become 0, 2, 5.
        Collections.sort(msgs, new Comparator<IMCommNormalMessage>() {
            @Override
            public int compare(IMCommNormalMessage lhs, IMCommNormalMessage rhs) {
                if (lhs.msgid > rhs.msgid)
                    return 1;
                else if (lhs.msgid < rhs.msgid)
                    return -1;
                else
                    return 0;
            }
        });
    }
}
