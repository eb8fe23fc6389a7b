/*
 * Parses a notice-list reply after the base class has read the HTTP response, turning each notice
 * into a NotifyEventInfo and each of its attachments into an AttachmentInfo. Notices that NotifyDb
 * reports as deleted are skipped. init also writes the parsed notices, their attachments and the
 * reply's timestamp into NotifyDb, so it changes the local store as well as this object. Callers
 * read the result through getList and hasMore after init.
 */
package com.welmerex.mobileark.net.rsp.more;

import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mobileark.net.obj.AttachmentInfo;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeListRsp extends BaseJsonResponseMsg {
	private ArrayList<NotifyEventInfo> list;
	private ArrayList<AttachmentInfo> allAttachments;
	private boolean hasMore = false;
	/**
	 * Stays "0" only for a reply that is not OK; an OK reply replaces it through optString, with
	 * an empty string when the key is absent.
	 */
	private String timestamp = "0";

	public GetNoticeListRsp() {
		this.setMsgno(262165);
	}

	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				timestamp = jso.optString("timestamp");
				hasMore = jso.optBoolean("hasmore");
				list = new ArrayList<NotifyEventInfo>();
				allAttachments = new ArrayList<AttachmentInfo>();
				JSONArray noticeInfos = jso.optJSONArray("noticelist");
				for (int i = 0; noticeInfos != null && i < noticeInfos.length(); i++) {
					JSONObject jsoNoticeInfos = noticeInfos.getJSONObject(i);
					// Skipping here keeps one malformed element from stopping the rest of the
					// list.
					if (jsoNoticeInfos == null)
						continue;
					NotifyEventInfo notifyInfo = new NotifyEventInfo();
					notifyInfo.noticeuuid = jsoNoticeInfos.optString("noticeuuid");
					// A notice deleted locally is dropped before any other field is read, so
					// neither it nor its attachments reach the list or the database.
					if(NotifyDb.getInstance().hasDeleted(notifyInfo.noticeuuid)){
						continue;
					}
					notifyInfo.title = jsoNoticeInfos.optString("title");
					notifyInfo.summary = jsoNoticeInfos.optString("summary");
					notifyInfo.source = jsoNoticeInfos.optString("source");
					notifyInfo.noticeTime = jsoNoticeInfos .optString("noticetime");
					notifyInfo.content = jsoNoticeInfos.optString("content");
					// The server status is inverted into an unread flag: status "0" gives isUnRead
					// "1", and any other value, including a missing one, gives "0".
					notifyInfo.isUnRead = "0".equals(jsoNoticeInfos.optString("status")) ? "1" : "0";
					ArrayList<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();
					JSONArray attachmentInfos = jsoNoticeInfos .optJSONArray("attachments");
					for (int j = 0; attachmentInfos != null && j < attachmentInfos.length(); j++) {
						JSONObject jsoAttachInfo = attachmentInfos.getJSONObject(j);
						AttachmentInfo attachInfo = new AttachmentInfo();
						// Each attachment copies its parent notice's uuid so the stored attachment
						// rows can be matched back to their notice.
						attachInfo.noticeuuid = jsoNoticeInfos.optString("noticeuuid");
						attachInfo.attachmentUuid = jsoAttachInfo .optString("attachmentuuid");
						attachInfo.attachmentName = jsoAttachInfo .optString("attachmentname");
						attachInfo.attachmentSize = jsoAttachInfo .optString("attachmentsize");
						attachInfo.isPreview = jsoAttachInfo .optString("ispreview");
						attachments.add(attachInfo);
					}
					
					// hasAttach is "1" only when at least one attachment was parsed; an absent or
					// empty attachments array gives "0".
					if (attachments != null && attachments.size() > 0) {
						allAttachments.addAll(attachments);
						notifyInfo.hasAttach = "1";
					} else {
						notifyInfo.hasAttach = "0";
					}
					
					list.add(notifyInfo);

				}
				
				NotifyDb db = NotifyDb.getInstance();
				if(list != null && list.size() > 0){
					db.insertNotify(list);
				}
				if(allAttachments != null && allAttachments.size() > 0){
					db.insertAttachment(allAttachments);
				}
				// The timestamp is stored even when the page held no new notices.
				NotifyDb.getInstance().setTimeStamp(timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isOK() {
		return "0".equals(this.resultcode);
	}

	public ArrayList<NotifyEventInfo> getList() {
		return list;
	}
	
	public boolean hasMore(){
		return hasMore;
	}
}
