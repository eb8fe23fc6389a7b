/*
 * Batches requests for users' online status, so many quick callers become one delayed query to
 * IMStoreService, and delivers the results as Handler messages. getUsersState merges accounts into
 * a shared list and schedules a what=1 message on a main-thread handler. A what=2 message serves
 * as a 3-second marker of recent activity and decides the delay. When the query fires, each
 * waiting handler gets the same merged account list through getFhimOnLine, which replies with 1024
 * and status data, or with 1023 on failure. The lists and copies are static, so all callers share
 * one batch.
 */
package com.welmerex.im.imout;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.OnLineObject;
import com.welmerex.im.iminfo.YuntxGroupInfo;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mplus.R;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class yuntxImGroup {
	public final static String ECUSERSTATEARRAY = "ecuserstatearray";
	static boolean isGetOnLine = true;
	private static String[] personsCopy = null;
	private static boolean savedbCopy = false;
	private static Handler usersStateCopy = null;
	/**
	 * Accounts collected for the next query, kept free of duplicates. The list is cleared after
	 * the query is sent.
	 */
	private static List<String> getOnline = new ArrayList<String>();
	/** Handlers of all callers waiting for the next query. Cleared once that query has been sent. */
	private static List<Handler> pendingStates = new ArrayList<Handler>();
	static int i = 0;
	static Timer timer = new Timer();
	static Semaphore semaphore = new Semaphore(1);

	public static void init() {
		// Posts the activity marker once at startup. Case 2 does nothing, so the message matters
		// only while it is queued.
		handler.sendEmptyMessage(2);
	}

	public static List<YuntxGroupInfo> getAllGroups() {

		List<YuntxGroupInfo> YuntxGroupInfoList = YuntxMsgManger.getInstance(
				Global.getInstance().getContext()).getGroupList();

		return YuntxGroupInfoList;
	}

	// html5获取所有的组，去掉前面的g
	public static List<YuntxGroupInfo> getAllGroups_html5() {
		// Strips a leading "g" from each group id in place; for example "g123" becomes "123". Ids
		// without it are kept as they are.
		List<YuntxGroupInfo> YuntxGroupInfoList = YuntxMsgManger.getInstance(
				Global.getInstance().getContext()).getGroupList();
		if (YuntxGroupInfoList != null && YuntxGroupInfoList.size() > 0) {

			for (int i = 0; i < YuntxGroupInfoList.size(); i++) {
				String groupid = YuntxGroupInfoList.get(i).getGroupid();
				if (groupid != null && groupid.startsWith("g")) {
					groupid = YuntxGroupInfoList.get(i).getGroupid()
							.substring(1);
				}

				YuntxGroupInfoList.get(i).setGroupid(groupid);
			}
		}

		return YuntxGroupInfoList;
	}

	/**
	 * Debounce example: a call at 0 ms with no marker queues the query for 200 ms and a marker for
	 * 3000 ms. A second call at 100 ms sees the marker, removes the pending query and requeues it
	 * with both callers' accounts at 2600 ms, and the marker moves to 3100 ms.
	 */
	public static void getUsersState(final String[] persons,
			final Handler usersState, boolean savedb) {
		personsCopy = persons;
		savedbCopy = savedb;
		usersStateCopy = usersState;

		for (int i = 0; i < persons.length; i++) {
			if (!getOnline.contains(persons[i])) {
				getOnline.add(persons[i]);
			}
		}
		String[] online = new String[getOnline.size()];
		for (int i = 0; i < getOnline.size(); i++) {
			online[i] = getOnline.get(i);
		}
		// Null entries become "", so the query array holds no nulls.
		for (int i = 0; i < online.length; i++) {
			if (online[i] == null) {
				online[i] = "";
			}
		}
		if (!pendingStates.contains(usersState)) {
			pendingStates.add(usersState);
		}
		Message msg = Message.obtain();
		msg.what = 1;
		// The queued message carries this call's handler; earlier callers in the batch are kept in
		// pendingStates and also receive the merged result.
		msg.obj = new OnLineObject(online, usersState, savedb);

		if (!handler.hasMessages(2)) {
			handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 200);
		}else{
		handler.removeMessages(1);
		 handler.sendMessageAtTime(msg,
				 SystemClock.uptimeMillis()+2500);
		}
		handler.removeMessages(2);
		handler.sendEmptyMessageDelayed(2, 3000);

	}

	public static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:

				// The query uses the account list carried by the latest message, which holds every
				// account merged since the last clear.
				OnLineObject onLineObject = (OnLineObject) (msg.obj);
				yuntxImGroup.personsCopy = onLineObject.persons;
				yuntxImGroup.usersStateCopy = onLineObject.usersState;
				yuntxImGroup.savedbCopy = onLineObject.savedb;
				getFhimOnLine(yuntxImGroup.personsCopy,
						yuntxImGroup.usersStateCopy,
						yuntxImGroup.savedbCopy);
				// Each other waiting handler gets its own query over the same merged accounts, so
				// every caller sees every account in the batch.
				for (Handler pending : pendingStates) {
					if (pending != onLineObject.usersState) {
						getFhimOnLine(yuntxImGroup.personsCopy, pending,
								yuntxImGroup.savedbCopy);
					}
				}
				pendingStates.clear();
				getOnline.clear();

			case 2:
				break;
			}
		}

	};

	private Handler mUsersState;

	/**
	 * Waits for the single semaphore permit and sleeps 3000 ms. It then queries with the static
	 * copies last stored, not with the data in its own message.
	 */
	static class Worker extends Thread {
		private int num = 0;
		private Semaphore semaphore;
		private Message msg;

		public Worker(int num, Semaphore semaphore, Message msg) {
			this.num = num;
			this.semaphore = semaphore;
			this.msg = msg;
		}

		public void run() {

			try {

				semaphore.acquire();
				Thread.sleep(3000);

				{

					OnLineObject obj = (OnLineObject) (msg.obj);

					getFhimOnLine(yuntxImGroup.personsCopy,
							yuntxImGroup.usersStateCopy,
							yuntxImGroup.savedbCopy);
				}

				for (int i = 0; i < personsCopy.length; i++) {
				}
				semaphore.release();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public static void getFhimOnLine(String[] persons,
			final Handler usersState, boolean savedb) {
		if (persons == null || persons.length == 0) {
			return;
		}
		// Non-numeric accounts become Integer.MAX_VALUE, so they are queried and reported under
		// "2147483647".
		int[] ids = new int[persons.length];
		for (int i = 0; i < persons.length; i++) {
			ids[i] = Utils.parseToInt(persons[i], Integer.MAX_VALUE);
		}
		if (IMStoreService.instance == null) {
			// 1023 signals failure; it is sent here when the store service is not running.
			usersState.sendEmptyMessage(1023);/* 获取联系人状态的返回 */
		} else {
			IMStoreService.instance.getOnlineStatus(ids,
					new IMStoreCallback.GetOnlineStatusCallback() {

						@Override
						public void onResult(int result, String msg, int[] ids,
								int[] online_status, int[] presence_int,
								String[] presence_str) {
							// Success needs result code 200 and non-empty id and status arrays.
							// Each id becomes a string key in the map, and any non-zero status
							// means online.
							if (result == 200 && ids != null && ids.length > 0
									&& online_status != null && online_status.length > 0) {
								HashMap<String, Boolean> onlineStatusMap = new HashMap<String, Boolean>();
								for (int i = 0; ids.length > i; i++) {
									onlineStatusMap.put("" + ids[i],
											online_status[i] == 0 ? false
													: true);
								}
								Message sendEmptyMessage = new Message();
								Bundle bundle = new Bundle();
								sendEmptyMessage.obj = onlineStatusMap;
								bundle.putIntArray("online_status", online_status);
								// For online users, presence 10 and 20 replace the matching
								// presence string in place with the localized leave and busy
								// texts. Other codes and offline users keep the server's string.
								if(online_status !=null&&presence_int !=null){
									for (int i = 0; online_status.length > i; i++) {
										boolean state = !(online_status[i] == 0);
										if(state){
											if(presence_int[i] == 10){
												presence_str[i] = Utils.getString(R.string.im_chatmessage_leave);
											}else if(presence_int[i] == 20){
												presence_str[i] = Utils.getString(R.string.im_chatmessage_busy);
											}
										}
									}
								}
								bundle.putIntArray("presence_int", presence_int);
								bundle.putStringArray("presence_str", presence_str);
								sendEmptyMessage.setData(bundle);
								sendEmptyMessage.what = 1024;                 //普通状态显示
								usersState.sendMessage(sendEmptyMessage);
							} else {
								usersState.sendEmptyMessage(1023);
							}
						}
					});
		}
	}
}
