/*
 * Builds download paths and URLs for collected items and finds their finished local copies under
 * one save root, "collect/file/" below the app file root. Files live at savePath/<item
 * id>/<filename taken from the item's imData JSON>. A download first writes to that name plus
 * "_Temp" (and "Thumb" for thumbnails). CollectDownFileCallback then renames or decrypts it to the
 * final name that getFile and getThumbFile look for. Every built path goes through isInSaveDir,
 * and a path that resolves outside the root yields failure or null.
 */
package com.welmerex.mobileark.collector.util;

import android.content.Context;

import com.welmerex.mobileark.biz.DownloadFile;
import com.welmerex.mobileark.collector.model.CollectItem;
import com.welmerex.mobileark.model.AppConstant;
import com.welmerex.mobileark.model.GlobalSet;
import com.welmerex.util.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class CollectFileManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CollectFileManager mInstance;
    private Context mContext;
    private String savePath;

    public interface CollectDownloadListener {
        void onFailed();

        void onFinish();

        void onProgress(int i);
    }

    /**
     * Only the context of the first call is kept; later calls return the same instance whatever
     * context they pass.
     */
    public static CollectFileManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CollectFileManager.class) {
                if (mInstance == null) {
                    mInstance = new CollectFileManager(context);
                }
            }
        }
        return mInstance;
    }

    public CollectFileManager(Context context) {
        this.mContext = context;
        this.savePath = AppConstant.getFileRootPath(context) + "collect/file/";
    }

    public void doDownloadThumb(CollectItem item, CollectDownloadListener listener) {
        doDownload(true, item, listener);
    }

    public void doDownload(CollectItem item, CollectDownloadListener listener) {
        doDownload(false, item, listener);
    }

    private void doDownload(boolean isThumb, CollectItem item, CollectDownloadListener listener) {
        try {
            // For item id 42 with filename "report.pdf" this builds savePath +
            // "42/report.pdf_Temp", and thumbnails add "Thumb". A missing or unparsable filename
            // throws here and ends in onFailed.
            StringBuilder append = new StringBuilder().append(this.savePath).append(item.id).append("/").append(new JSONObject(item.imData).getString("filename")).append("_Temp");
            String thumbSuffix = isThumb ? "Thumb" : "";
            String downPath = append.append(thumbSuffix).toString();
            // The check runs before FileUtils.createFile, so no file or folder is created for a
            // rejected path.
            if (!isInSaveDir(downPath)) {
                listener.onFailed();
                return;
            }
            File fileToDown = FileUtils.createFile(downPath, this.mContext);
            // Thumbnails come from "/imgd/" keyed by the item title, and full files from
            // "/filedl/" keyed by the item content (the file id).
            String downloadUrl = new StringBuilder().append(GlobalSet.MOSSSL_URL).append(isThumb ? "/imgd/" : "/filedl/").append(isThumb ? item.title : item.content).toString();
            // For source "2" the content already holds a full document URL resolved by
            // CollectIMTransformer.doGetCloudUrl, so that URL replaces the built one. A null
            // fileSource throws and ends in onFailed.
            if (item.fileSource.equals("2")) {
                downloadUrl = item.content;
            }
            new DownloadFile().startDownloadFileByUrl(downloadUrl, fileToDown.getPath(), new CollectDownFileCallback(isThumb, item, listener));
        } catch (Exception e) {
            listener.onFailed();
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. Appending the separator stops a
     * sibling folder such as ".../file2" from matching the prefix ".../file".
     */
    private boolean isInSaveDir(String path) throws IOException {
        String base = new File(this.savePath).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(base);
    }

    /**
     * Returns the finished (renamed or decrypted) file only if it exists and lies inside the save
     * root; otherwise, including on bad imData JSON, it returns null.
     */
    public File getFile(CollectItem item) {
        try {
            File file = new File(this.savePath + item.id + "/" + new JSONObject(item.imData).getString("filename"));
            if (!isInSaveDir(file.getPath())) {
                return null;
            }
            if (file.exists()) {
                return file;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public File getThumbFile(CollectItem item) {
        try {
            // Uses the same dot-splitting rule as CollectDownFileCallback, so "report.pdf" maps to
            // "report.jpg" in the item's folder.
            String[] pathT = new JSONObject(item.imData).getString("filename").split("[.]");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pathT.length - 1; i++) {
                sb.append(pathT[i]).append(".");
            }
            String path = this.savePath + item.id + "/" + sb.toString() + "jpg";
            if (!isInSaveDir(path)) {
                return null;
            }
            File file = new File(path);
            if (file.exists()) {
                return file;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }
}
