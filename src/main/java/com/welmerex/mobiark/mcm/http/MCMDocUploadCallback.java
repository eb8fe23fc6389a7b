package com.welmerex.mobiark.mcm.http;

import android.content.Context;
import android.os.Message;

import com.welmerex.mobiark.mcm.MobileArkMCMAgent;
import com.welmerex.mobiark.mcm.PersonInfo;
import com.welmerex.mobiark.mcm.http.event.MCMDocUploadEvent;
import com.welmerex.mobiark.mcm.http.event.MCMDocUploadRsp;
import com.welmerex.mobiark.mcm.model.MCMDocUploadItem;
import com.welmerex.mobiark.mcm.util.MCMUploadManager;

import org.apache.http.HttpResponse;

import java.io.File;

/**
 * Carries a document upload through its steps and reports to the agent's handler: first a
 * "checkindex" post asks where to go on; the server answers that the file is already there
 * (resultcode 2, done), or with the index to upload from (resultcode 0 or 1), or refuses
 * (another code, reported with its message). The upload post then sends the rest of the file.
 * Messages to the agent: 5 progress (arg1 percent), 1 done, 2 network failure, 3 local file
 * missing, 4 server refused (obj the server's message).
 */
public class MCMDocUploadCallback implements MCMHttpFileUploadPost.CallBack {

	private final Context context;
	private final MCMDocUploadEvent req;
	private final MCMDocUploadItem item;
	private final PersonInfo settings;
	private final MobileArkMCMAgent agent;

	public MCMDocUploadCallback(Context context, MCMDocUploadEvent req, MCMDocUploadItem item, PersonInfo settings,
			MobileArkMCMAgent agent) {
		this.context = context;
		this.req = req;
		this.item = item;
		this.settings = settings;
		this.agent = agent;
	}

	@Override
	public void onSuccess(HttpResponse httpResponse) {
		MCMDocUploadRsp rsp = new MCMDocUploadRsp();
		rsp.init(httpResponse);
		if ("checkindex".equals(req.getType())) {
			if (rsp.isFileExist()) {
				finish(1, null, 2);
			} else if (rsp.isOK() || rsp.isGoUpload()) {
				if (!new File(req.getFilePath()).exists()) {
					finish(3, null, 3);
					return;
				}
				MCMDocUploadEvent upload = new MCMDocUploadEvent(settings);
				upload.setFilePath(req.getFilePath());
				upload.setFileid(req.getFileid());
				upload.setFileName(req.getFileName());
				upload.setLength(req.getLength());
				upload.setFoldertype(req.getFoldertype());
				upload.setFolderid(req.getFolderid());
				upload.setFoldername(req.getFoldername());
				upload.setIndex(rsp.getUpLoadIndex() == null ? "0" : rsp.getUpLoadIndex());
				upload.setType("upload");
				upload.getUrl(settings);
				MCMDocUploadCallback next = new MCMDocUploadCallback(context, upload, item, settings, agent);
				MCMHttpFileUploadPost post = new MCMHttpFileUploadPost(context, settings);
				post.setReq(upload);
				post.setCallBack(next);
				item.setUploadState(1);
				MCMUploadManager.getInstance().addUpload(item, post);
				post.execute();
			} else {
				finish(4, rsp.getResultmessage(), 3);
			}
		} else if (rsp.isOK()) {
			finish(1, null, 2);
		} else {
			finish(4, rsp.getResultmessage(), 3);
		}
	}

	@Override
	public void onFailure() {
		finish(2, null, 3);
	}

	@Override
	public void update(Integer progress) {
		Message msg = Message.obtain();
		msg.what = 5;
		msg.arg1 = progress == null ? 0 : progress;
		agent.mcmHandler.sendMessage(msg);
	}

	private void finish(int what, String message, int state) {
		item.setUploadState(state);
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = message;
		agent.mcmHandler.sendMessage(msg);
	}
}
