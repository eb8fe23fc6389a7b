/*
 * Receives the callbacks of one collected-file download and forwards progress, failure and
 * completion to a CollectDownloadListener. On success it derives the final file name from the
 * temporary download path. For an item with no IM group and no IM account it renames the temporary
 * file into place. Otherwise it hands both paths to EncryptAgent for decryption and reports the
 * outcome from that agent's callback.
 */
package com.welmerex.mobileark.collector.util;

import com.welmerex.im.fhim.FhImDataEncryptListener;
import com.welmerex.im.iminfo.EncryptAgent;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.util.StringUtil;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;

public class CollectDownFileCallback extends AjaxCallBack<File> {
    /**
     * True for thumbnail downloads; this selects how the final name is derived from the temporary
     * path.
     */
    private boolean isThumb;
    private CollectFileManager.CollectDownloadListener mListener;
    private CollectItem mItem;

    public CollectDownFileCallback(boolean isThumb, CollectItem item, CollectFileManager.CollectDownloadListener listener) {
        this.isThumb = isThumb;
        this.mItem = item;
        this.mListener = listener;
    }

    public void onLoading(long count, long current) {
        super.onLoading(count, current);
        // Multiplying before dividing keeps integer precision: current 512 of count 2048 gives
        // 51200 / 2048 = 25 percent.
        this.mListener.onProgress((int) ((100 * current) / count));
    }

    public void onFailure(Throwable t, String strMsg) {
        super.onFailure(t, strMsg);
        this.mListener.onFailed();
    }

    public void onSuccess(File file, Header[] headers) {
        super.onSuccess(file, headers);
        if (file.exists()) {
            File targetFile;
            String path = file.getPath();
            if (this.isThumb) {
                // A thumbnail downloads to a name like ".../42/report.pdf_TempThumb". Splitting on
                // dots and keeping every piece but the last gives ".../42/report.", and adding
                // "jpg" yields ".../42/report.jpg", which is the name getThumbFile looks for. A
                // path with no dot leaves the builder empty, so the target is just "jpg".
                String[] pathT = path.split("[.]");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < pathT.length - 1; i++) {
                    sb.append(pathT[i]).append(".");
                }
                targetFile = new File(sb.toString() + "jpg");
            } else {
                // Strips the "_Temp" suffix that doDownload appends to full downloads, so
                // "report.pdf_Temp" becomes "report.pdf".
                targetFile = new File(path.substring(0, path.length() - "_Temp".length()));
            }
            // An older copy at the final name is removed first so that the rename or the
            // decryption writes to a free path.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            // No group (empty or the literal text "null") and no account means the content is
            // stored unencrypted, so a plain rename finishes the job.
            if ((StringUtil.isEmpty(this.mItem.imGroup) || "null".equals(this.mItem.imGroup)) && StringUtil.isEmpty(this.mItem.imAccount)) {
                file.renameTo(targetFile);
                this.mListener.onFinish();
                return;
            }
            boolean isGroup = (StringUtil.isNotEmpty(this.mItem.imGroup) && !"null".equals(this.mItem.imGroup)) ? true : false;
            // The group id is stored with a leading "g" that the decryption key lookup does not
            // take. This mutates the shared item, so later readers see the id without the prefix;
            // doReSend adds it back.
            if (this.mItem.imGroup != null && this.mItem.imGroup.startsWith("g")) {
                this.mItem.imGroup = this.mItem.imGroup.substring(1);
            }
            // The key owner is the group for group items and the peer account otherwise. The
            // listener hears the result only from this asynchronous callback, not from this
            // method.
            EncryptAgent.getInstance().decryptFile(isGroup, isGroup ? this.mItem.imGroup : this.mItem.imAccount, file.getPath(), targetFile.getPath(), new FhImDataEncryptListener() {
                public void onFinish(String data) {
                    super.onFinish(data);
                    CollectDownFileCallback.this.mListener.onFinish();
                }

                public void onFailed(String msg) {
                    super.onFailed(msg);
                    CollectDownFileCallback.this.mListener.onFailed();
                }
            });
            return;
        }
        // The download reported success but no file exists on disk, so it is treated as a failure.
        this.mListener.onFailed();
    }
}
