/*
 * Base screen for search pages: it runs cloud-document searches, opens document previews, checks
 * apps and marks notices as read, all by posting and handling messages in initHandler. Requests
 * are sent with sendHttpMsg, and the replies come back to the handler as typed response objects
 * under their own codes. Two fields pass state from a click to its later handler case: doUrlOp
 * stores mDocumentList before posting 4006, and case 10 of onItemClick stores currentDataInfo
 * before the app-check reply arrives. onItemClick also saves each clicked search text to a
 * per-user history in shared preferences, then routes by the item's data type. Subclasses show
 * search results through refreshSearchList.
 */
package com.welmerex.mobileark.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.widget.Toast;

import com.welmerex.im.iminfo.GoMessageChatActivityInfo;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.im.notify.db.NotifyDb;
import com.welmerex.mcm.DocBiz;
import com.welmerex.mobileark.biz.app.AppBiz;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.mobileark.net.event.CheckNoticeReq;
import com.welmerex.mobileark.net.event.app.CheckAppInfoReqEvent;
import com.welmerex.mobileark.net.event.mcm.DocumentSearchEvent;
import com.welmerex.mobileark.net.event.mcm.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.mobileark.net.obj.AppDataInfo;
import com.welmerex.mobileark.net.obj.ConfigMenu;
import com.welmerex.mobileark.net.obj.DocumentList;
import com.welmerex.mobileark.net.obj.NotifyEventInfo;
import com.welmerex.mobileark.net.rsp.CheckNoticeRsp;
import com.welmerex.mobileark.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.mobileark.net.rsp.mcm.DocumentSearchRsp;
import com.welmerex.mobileark.net.rsp.mcm.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.mobileark.service.MainService;
import com.welmerex.mobileark.uaa.MobileArkUAAAgent;
import com.welmerex.mobileark.ui.activity.im.MessageChatActivity;
import com.welmerex.mobileark.ui.activity.im.notice.NoticeDetailActivity;
import com.welmerex.mobileark.ui.activity.mcm.DocFilePreviewActivity;
import com.welmerex.mobileark.ui.adapter.SearchInfoAdpter;
import com.welmerex.mobileark.ui.adapter.item.SearchItem;
import com.welmerex.mobileark.watchdog.service.SharedPreferencesHelper;
import com.welmerex.mos.contact.model.EnterDetailInfo;
import com.welmerex.mos.contact.response.GetIMGroupResponse;
import com.welmerex.mplus.R;
import com.welmerex.util.UAANickNames;
import com.welmerex.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity{
		/**
		 * Handler code that starts a document search. searchCloudFile posts it with the keyword as
		 * msg.obj.
		 */
		protected static final int SEARCH_CLOUD_FILE_MSGNO = 4003;
		/**
		 * Search history, loaded in onCreate from the JSON stored under "HistorySearch" plus the
		 * user name. onItemClick appends to it and writes the whole list back, and repeated
		 * searches are appended again rather than merged.
		 */
		ArrayList<String> usersearchresult = new ArrayList<String>();
		/**
		 * Assigned in onCreate. onItemClick writes through it, so onCreate must have run before
		 * any item click.
		 */
		SharedPreferencesHelper sph = null;
		
		/**
		 * Posted by doUrlOp. The handler then reads mDocumentList, which must be set first.
		 */
		private static final int GETURL_MSGNO = 4006;

		/**
		 * Document whose preview URLs case 4006 requests. doUrlOp sets it just before posting, so
		 * a second call before the message is handled replaces it.
		 */
		protected DocumentList mDocumentList;


		/**
		 * Set by case 10 of onItemClick and read when a CheckAppInfoRsp reaches case 1010, so it
		 * always refers to the app clicked last.
		 */
		protected AppDataInfo currentDataInfo;

		/**
		 * Each case either starts a request or handles a reply. Reply cases check the type of
		 * msg.obj before casting, so a message of another type under the same code is ignored.
		 */
		@Override
		public void initHandler(Message msg) {
			switch (msg.what) {
			// Searches every folder and type: the request's folderid and type and the response's
			// type are all "-1", and the keyword comes from msg.obj.
			case 4003:
				String keyword = (String) msg.obj;
				showProgressBar();
				DocumentSearchEvent req = new DocumentSearchEvent();
				final DocumentSearchRsp rsp = new DocumentSearchRsp();
				rsp.setType("-1");
				req.keyword = keyword;
				req.folderid = "-1";
				req.type="-1";
				sendHttpMsg(req, rsp);
				break;
				
			// On success the returned notice, if any, is saved to NotifyDb, and MainService is
			// then asked to run task "200" with type 4. On failure nothing happens.
			case 1072 : {
				CheckNoticeRsp rspCheckNotice = (CheckNoticeRsp) msg.obj;
				if (rspCheckNotice.isOK()) {
					NotifyEventInfo notice = rspCheckNotice.getNoticeInfo();
					if(notice != null) {
						NotifyDb.getInstance().updateNotify(notice);
					}
					Bundle bundle = new Bundle();
					bundle.putInt("type",4);
					MainService.doTask(this, "200", bundle);
				}
				break;
			}
			// The progress bar is hidden before the type check. A good reply goes to AppBiz
			// together with the app saved in currentDataInfo, and a failed one shows the server's
			// message.
			case 1010:
				hideProgressBar();
				if (msg.obj instanceof CheckAppInfoRsp) {
					CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
					if (cir.isOK()) {
						AppBiz.doCheckAppBiz(this,cir,currentDataInfo);
					} else {
						String resultmessage = cir.getResultmessage();
						showToast(resultmessage);
					}
				}
				break;
			// Only successful replies reach the subclass's refreshSearchList. On failure the
			// server's result message is shown as a toast.
			case 1059: 
				hideProgressBar();
				if (msg.obj instanceof DocumentSearchRsp) {

					DocumentSearchRsp r = (DocumentSearchRsp) msg.obj;
					if (r.isOK()) {
						refreshSearchList(r);
					} else {
						showToast(r.getResultmessage());
					}
				}
				break;
					
			// Needs mDocumentList to be non-null. It asks for the preview URLs of that document,
			// using its id and type.
			case 4006:
				showProgressBar();
				GetDocDownloadUrlOrPreviewUrlEvent urlReq = new GetDocDownloadUrlOrPreviewUrlEvent();
				urlReq.setType(mDocumentList.getType());
				final GetDocDownloadUrlOrPreviewUrlRsp urlRsp = new GetDocDownloadUrlOrPreviewUrlRsp();
				urlReq.setDocumentid(mDocumentList.getDocumentid());
				urlReq.setPreviewOp();
				sendHttpMsg(urlReq, urlRsp);
				break;
				
			// The URL array is copied into an ArrayList so it can travel as a serializable "url"
			// extra. A null or empty array shows a "no preview URL" toast and opens nothing.
			case 1062:
				if (msg.obj instanceof GetDocDownloadUrlOrPreviewUrlRsp) {
					hideProgressBar();
					GetDocDownloadUrlOrPreviewUrlRsp uRsp = (GetDocDownloadUrlOrPreviewUrlRsp) msg.obj;
					if (uRsp.isOK()) {
						String[] previewurl = uRsp.getPreviewurl();
						if (previewurl != null && previewurl.length > 0) {

							Intent intent = new Intent(this,
									DocFilePreviewActivity.class);
							List<String> strs = Arrays.asList(previewurl);
							ArrayList<String> arrayList = new ArrayList<String>(
									strs);
							intent.putExtra("url", arrayList);
							startActivity(intent);

						} else {
							showToast(Utils
									.getString(R.string.doc_enterprise_preview_url_null));
						}
					} else {
						showToast(uRsp.getResultmessage());
					}
				}
				break;
			}
		}

		/**
		 * Restores this user's search history before any click can append to it.
		 */
		@Override
		@CallSuper
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			sph = SharedPreferencesHelper.getInstance(getApplicationContext());
			usersearchresult=getDataList(sph.getString("HistorySearch"+ GlobalSet.USERNAME, ""));
		}
		
		@Override
		public void initLayout() {

		}

		/**
		 * Called only with successful search responses, from case 1059.
		 */
		protected abstract void refreshSearchList(DocumentSearchRsp rsp) ;
		
		/**
		 * Posts the search only when at least one configured menu has type "content". Without one,
		 * the call does nothing and no request is sent.
		 */
		protected void searchCloudFile(String appName){
			ArrayList<ConfigMenu> configMenus = GlobalSet.getConfigMenus();
        	boolean contentMenuisHave = false;
        	for (ConfigMenu configMenu : configMenus) {
				if (configMenu.getType().equals("content")) {
					contentMenuisHave = true;
					break;
				}
			}
	        if(contentMenuisHave){	
	        	Message message = new Message();
	        	message.what = SEARCH_CLOUD_FILE_MSGNO;
	        	message.obj = appName;
	        	getmHandler().sendMessage(message);
	        }
		}
		
		/**
		 * Removes every single-quote character: the regex "\\'" matches a literal apostrophe. For
		 * example, "O'Neil" becomes "ONeil".
		 */
		public static String DanYinHao(String str) {
			return str.replaceAll("\\'", "");
		}
	/**
	 * The adapter's search text is saved to history before routing on the item's data type. All
	 * the odd codes shown (1, 3, 5, 7, 9, 11 and 13) open SearchActivity with a "type" extra to
	 * list more results. Codes 3 and 5 differ only in the isdiscuss flag.
	 */
	public void onItemClick(SearchInfoAdpter searchALLAdapter, int position,
			List<YuntxBaseMsg> chatNoticeList) {
		SearchItem searchItem = (SearchItem)searchALLAdapter.getItem(position);
		String searchData = searchALLAdapter.getSearchData();
		// The list can be null after loading, so it is recreated here before the click is
		// recorded.
		if (usersearchresult != null) {
			usersearchresult.add(searchData);
		} else {
			usersearchresult = new ArrayList<String>();
			usersearchresult.add(searchData);
		}
		String usersearchresultJson = changeListtoString(usersearchresult);
		sph.putString("HistorySearch" + GlobalSet.USERNAME,usersearchresultJson);
		
		switch (searchItem.getDataType()) {
		case 0:

			EnterDetailInfo personDetailInfo = (EnterDetailInfo) searchItem
					.getData();

			Intent intent = new Intent(this, PersonalInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("personDetailInfo", personDetailInfo);
			intent.putExtra("memberId", personDetailInfo.mID);
			intent.putExtras(bundle);
			startActivity(intent);

			break;
			
		case 1:
			
			Intent intent1 = new Intent(this,SearchActivity.class);
			intent1.putExtra("searchData", searchData);
			intent1.putExtra("type", "contact");
			startActivity(intent1);
			
			break;
			
		// A conversation with more than one match opens SearchChatMoreActivity to list them.
		// Otherwise the chat opens directly, and a null detailInfo does nothing.
		case 6:

			EnterDetailInfo detailInfo = (EnterDetailInfo) searchItem
					.getData();
			Intent intent2 = new Intent();
			intent2.setClass(this, MessageChatActivity.class);
			if (detailInfo != null && detailInfo.chatNum > 1) {
				Intent intent3= new Intent(this,SearchChatMoreActivity.class);
				intent3.putExtra("searchData", searchData);
				intent3.putExtra("isGroup", detailInfo.isGroupChat);
				if (detailInfo.isGroupChat == true) {
					intent3.putExtra("groupId", detailInfo.groupMID);
				}
				intent3.putExtra("from",detailInfo.im_account);
				intent3.putExtra("type", "chatMore");
				intent3.putExtra("title", detailInfo.mName);
				startActivity(intent3);
			} else {
				if (detailInfo != null && detailInfo.isGroupChat) {
					GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
							true, "Search", detailInfo.im_account,
							detailInfo.mName,
							detailInfo.groupMID);

					Bundle mBundle = new Bundle();
					mBundle.putSerializable("msgChatInfo", msgChatInfo);
					// The notice is found by offsetting the position by where the chat rows start
					// in the adapter. For example, position 7 with a chat-notice index of 5 reads
					// element 2.
					YuntxBaseMsg notice =  chatNoticeList.get(position
							- searchALLAdapter.getChatNoticeIndex());
					mBundle.putSerializable("notice", notice);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.putExtras(mBundle);
					startActivity(intent2);
					
				} else {
					if (detailInfo != null) {
						GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
								false, "Search", detailInfo.im_account,
								(detailInfo.mName), "");
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("msgChatInfo", msgChatInfo);
						YuntxBaseMsg notice =  chatNoticeList.get(position
								- searchALLAdapter.getChatNoticeIndex());
						mBundle.putSerializable("notice", notice);
						intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtras(mBundle);
						startActivity(intent2);
					}
				}
			}
			break;

		// Group results open the group chat by its IM group id, with no notice attached. A null
		// item does nothing.
		case 2:
		case 4:

			GetIMGroupResponse.IMGroupInfo ig = (GetIMGroupResponse.IMGroupInfo) searchItem
					.getData();
			if (ig != null) {
				Intent it = new Intent();
				it.setClass(this, MessageChatActivity.class);
				GoMessageChatActivityInfo msgChatInfo = new GoMessageChatActivityInfo(
						true, "ContactsFragment", "", ig.name,
						ig.im_groupid);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("msgChatInfo", msgChatInfo);
				it.putExtras(mBundle);
				startActivity(it);
			}
			break;
			
		case 3:

			Intent intent3 = new Intent(this,SearchActivity.class);
			intent3.putExtra("searchData", searchData);
			intent3.putExtra("type", "group");
			intent3.putExtra("isdiscuss", false);
			startActivity(intent3);
			
			break;
		case 5:

			Intent intent4 = new Intent(this,SearchActivity.class);
			intent4.putExtra("searchData", searchData);
			intent4.putExtra("type", "group");
			intent4.putExtra("isdiscuss", true);
			startActivity(intent4);
			
			break;
		case 7:
			
			Intent intent5= new Intent(this,SearchActivity.class);
			intent5.putExtra("searchData", searchData);
			intent5.putExtra("type", "chat");
			startActivity(intent5);
			break;
			
		case 9:	
			
			Intent intent6= new Intent(this,SearchActivity.class);
			intent6.putExtra("searchData", searchData);
			intent6.putExtra("type", "notice");
			startActivity(intent6);
			
			break;
			
		case 11:	
			
			Intent intent7= new Intent(this,SearchActivity.class);
			intent7.putExtra("searchData", searchData);
			intent7.putExtra("type", "app");
			startActivity(intent7);
			
			break;
		// The notice detail opens at once, while a check request goes out in parallel. Its
		// CheckNoticeRsp is handled in case 1072 of initHandler.
		case 8:
			NotifyEventInfo notice = (NotifyEventInfo) searchItem.getData();
			MobileArkUAAAgent.getInstance(this).onEvent("MP_AFFICHE_CLICK", UAANickNames.MP_AFFICHE_CLICK, "NoticeActivity");
			
			NoticeDetailActivity.startThis(this, notice);
			
			CheckNoticeReq req = new CheckNoticeReq();
			req.noticeId = notice.noticeuuid;
			CheckNoticeRsp rsp = new CheckNoticeRsp(notice, null);
			sendHttpMsg(req, rsp);
			break;
			
		// A file already downloaded opens locally. Otherwise it is previewed through doUrlOp.
		case 12:
			DocumentList file = (DocumentList) searchItem.getData();
			onCouldFileClick(file,this);
			break;
		case 13:
			
			Intent intent8= new Intent(this,SearchActivity.class);
			intent8.putExtra("searchData", searchData);
			intent8.putExtra("type", "cloudfile");
			startActivity(intent8);
			
			break;
		// The clicked app is kept in currentDataInfo so that case 1010 can use it when the check
		// reply arrives.
		case 10:
			currentDataInfo = (AppDataInfo) searchItem.getData();

			showProgressBar();
			CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
			cReq.appid_ = currentDataInfo.appid_;
			cReq.appVersion = currentDataInfo.version_;
			cReq.apptype = currentDataInfo.apptype;
			CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
			sendHttpMsg(cReq, cRsp);
			break;
		}
		}
	/**
	 * The field must be set before the message is posted, because the handler reads it when the
	 * message runs.
	 */
	public void doUrlOp(DocumentList doc) {
		mDocumentList = doc;
		getmHandler().sendEmptyMessage(GETURL_MSGNO);
	}
	
	
	/**
	 * A local copy wins. Without one, the file is previewed only when its isPreviewPermit flag
	 * allows it, and otherwise a "cannot preview" toast is shown.
	 */
	private void onCouldFileClick(DocumentList file ,Context context) {
		boolean IsExist = DocBiz.isDownloadDocExist(file.getDocumentid(), context);
		if (IsExist ) {
			DocBiz.doOpenDocument(file.getDocumentid(), context);
		}else{
			if(file.isPreviewPermit()){
				doUrlOp(file);
			}else{
				Toast.makeText(context, R.string.doc_enterprise_cannot_preview, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * A null or empty list gives "" rather than "[]".
	 */
	public String changeListtoString(List<String> datalist) {
		String json = "";
		if (datalist != null && datalist.size() > 0) {
			Gson gson = new Gson();
			json = gson.toJson(datalist);
		}
		return json;
	}
	/**
	 * A null value gives an empty list. Otherwise the result is whatever Gson parses as a list of
	 * strings.
	 */
	private ArrayList<String> getDataList(String tag) {
		ArrayList<String> datalist = new ArrayList<String>();
		if (tag == null) {
			return datalist;
		} else {
			Gson gson = new Gson();
			datalist = gson.fromJson(tag, new TypeToken<ArrayList<String>>() {
			}.getType());
			return datalist;
		}
	}
}
