/*
 * Tracks one cloud-disk file download of a chat message. Each progress tick writes the percent and
 * the bytes to the stored message and broadcasts them. At the end, both callbacks drop the message
 * from the downloading maps, record the receive result and broadcast a result code with the URL
 * and source.
 */
package com.welmerex.im.imManger;

import android.content.Intent;

import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.im.imdb.YuntxMsgManger;
import com.welmerex.im.iminfo.YuntxBaseMsg;
import com.welmerex.mobileark.model.Global;
import com.welmerex.util.YuntxImUtil;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

/**
 * Download of a cloud-disk file of a chat message. The data lands in savePath + message id +
 * ".temp" and is renamed to savePath when complete; progress and the result are stored on the
 * message and broadcast ("refresh_progress_action", "download_progress_states") like the IM
 * document downloads.
 */
public class DownFileCallback extends AjaxCallBack<File> {

	private final YuntxBaseMsg notice;
	private final String downloadUrl;
	private final String savePath;
	// 下载来源：2 云盘
	private final int source;

	public DownFileCallback(YuntxBaseMsg notice, String downloadUrl, String savePath, int source) {
		this.notice = notice;
		this.downloadUrl = downloadUrl;
		this.savePath = savePath;
		this.source = source;
	}

	@Override
	public void onLoading(long count, long current) {
		super.onLoading(count, current);
		// An unknown or empty total (count 0 or less) skips the update, which also keeps the
		// division below from dividing by zero.
		if (count <= 0) {
			return;
		}
		// The division is integral before the cast: current 512 of count 2048 gives 100 * 512 /
		// 2048 = 25, so progress moves in whole percents.
		float progress = (float) (100 * current / count);
		YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgProgress(notice.getMessageid(),
				progress, 1, current, 0, null);
		Intent it = new Intent();
		it.setAction("refresh_progress_action");
		it.putExtra("issend", false);
		it.putExtra("messageid", notice.getMessageid());
		it.putExtra("isComplete", false);
		it.putExtra("progress", progress);
		Global.getInstance().getContext().sendBroadcast(it);
	}

	@Override
	public void onSuccess(File file, Header[] headers) {
		super.onSuccess(file, headers);
		finished();
		File target = new File(savePath);
		if (target.exists()) {
			target.delete();
		}
		// ok is false when no file arrived or the rename failed; then no local path is stored and
		// the broadcast carries 5009 instead of 200.
		boolean ok = file != null && file.renameTo(target);
		if (ok) {
			YuntxMsgManger.getInstance(Global.getInstance().getContext()).updateMsgLocalPath(notice.getMessageid(),
					savePath, 0, null);
		}
		MessageManger.getInstance().updateMsgAfterRecResult(notice,
				YuntxImUtil.isGroupMessage(notice.getSessionid()), ok);
		sendResult(ok ? 200 : 5009);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		super.onFailure(t, strMsg);
		finished();
		MessageManger.getInstance().updateMsgAfterRecResult(notice,
				YuntxImUtil.isGroupMessage(notice.getSessionid()), false);
		sendResult(500);
	}

	/**
	 * Runs first in both end callbacks, so the message leaves all three in-progress maps even when
	 * the rename afterwards fails.
	 */
	private void finished() {
		YuntxImUtil.fileDownLoadHahmap.remove(notice.getMessageid());
		try {
			// That map is keyed by the numeric id, so the string id is parsed to a Long before
			// removal.
			FhimMessageListener.fileDownloadingMap.remove(Long.parseLong(notice.getMessageid()));
		} catch (NumberFormatException e) {
			// a message id that is not a number was never put in the map
		}
		FhimMessageListener.yunpandownloadFileMap.remove(notice.getMessageid());
	}

	private void sendResult(int result) {
		Intent it = new Intent();
		it.setAction("download_progress_states");
		it.putExtra("messageid", notice.getMessageid());
		it.putExtra("result", result);
		it.putExtra("url", downloadUrl);
		it.putExtra("source", source);
		Global.getInstance().getContext().sendBroadcast(it);
	}
}
