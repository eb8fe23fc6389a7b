/*
 * Downloads a document slice by slice into an append-mode temporary file, resuming after the whole
 * 1024*1024-byte slices already on disk. downloadFile prepares the file and a DownloadTask and
 * registers the task in mDownloadTasks. startDownload then runs the whole slice loop on an idle
 * background handler. Each slice is fetched by HTTP GET. Progress and the final result are posted
 * back to this Handler's own looper, where listeners are notified and the task is removed.
 * cancelDownload only sets a flag and closes the open stream, and the IO loop notices this at its
 * next check.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;

import com.welmerex.common.components.httpclient.HttpCall;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.common.components.httpclient.TransferProcessListener;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DocDownloadImpl extends Handler {

    private static final String TAG = "DocDownloadImpl";

    private List<DownloadTask> mDownloadTasks = new LinkedList<DownloadTask>();

    public DocDownloadImpl() {
    }

    private void init() {
    }

    /**
     * Per-download state shared between the caller, the IO thread and this handler's thread;
     * downloadedSize counts bytes already written to tmpFilepath.
     */
    private static class DownloadTask {

        public String taskId;
        public long fileSize;
        public int sliceNum;
        public long downloadedSize;
        public String tmpFilepath;
        public FileOutputStream fileHandle;
        List<IMCommDownloadListener> listeners = new ArrayList<IMCommDownloadListener>();
        boolean canceled;
        HttpCall currentHttpCall;
    }

    public String downloadFile(final long msgId, String taskId, long filesize,
            int sliceNum, String tmpFilepath, IMCommDownloadListener listener) {
        init();

        DownloadTask task = new DownloadTask();
        task.taskId = taskId;
        task.fileSize = filesize;
        task.sliceNum = sliceNum;
        task.downloadedSize = 0;
        task.tmpFilepath = tmpFilepath;

        int downLoadedSliceNum = 0;
        File file = new File(tmpFilepath);
        try {
            if (file.exists() && file.length() > 0) {
                // Resume point: a 3145728-byte file gives 3 slices done and downloadedSize
                // 3145728, so downloading restarts at slice index 3.
                downLoadedSliceNum = (int) (file.length() / (1024 * 1024));
                task.downloadedSize = file.length();
                // A 3145729-byte file leaves remainder 1, so the file is emptied and the download
                // restarts from slice 0 rather than appending after a partial slice.
                if (file.length() % (1024 * 1024) != 0) {
                    // 当前分片数据不完整，重新下载
                    file.delete();
                    file.createNewFile();
                    downLoadedSliceNum = 0;
                    task.downloadedSize = 0;
                }
            } else {
                // A missing or empty file is recreated empty; downloadedSize is already 0 from
                // above.
                file.delete();
                file.createNewFile();
                downLoadedSliceNum = 0;
            }
        } catch (IOException e1) {
            // IO errors here are only printed; the code still goes on to open the stream below.
            e1.printStackTrace();
        }
        try {
            // Append mode keeps the whole slices found above, so new slices are written after
            // them.
            task.fileHandle = new FileOutputStream(tmpFilepath, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // When the file can't be opened, no task is registered, the listener is never called
            // and null is returned instead of the id.
            return null;
        }

        task.listeners.add(listener);
        mDownloadTasks.add(task);
        startDownload(msgId, task, downLoadedSliceNum);

        return taskId;
    }

    public void cancelDownload(String taskId) {
        // Only the first task with a matching id is flagged; it stays in the list until the IO
        // thread's final runnable removes it.
        for (int i = 0; i < mDownloadTasks.size(); i++) {
            DownloadTask task = mDownloadTasks.get(i);
            if (task.taskId.equals(taskId)) {
                task.canceled = true;
                try {
                    if (task.currentHttpCall != null) {
                        // Closing the stream makes a blocking execute in iothread_getData throw,
                        // so the slice loop ends without waiting for the rest of the slice.
                        task.currentHttpCall.closeStream();
                    }
                } catch (Exception e) {
                }
                break;
            }
        }
    }

    private void startDownload(final long msgId, final DownloadTask task,
            final int downLoadedSliceNum) {
        // The whole download runs as one Runnable on the chosen background handler, so its slices
        // are fetched one after another.
        DownloadBackgroundProcessor handler = IMCommService.instance.getDownloadThreadMng()
                .getIdleHandler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                iothread_downloadFile(msgId, task, downLoadedSliceNum);
            }

        });
    }

    private void onDownloadProgress(DownloadTask task, long downloadedSize) {
        for (IMCommDownloadListener l : task.listeners) {
            try {
                l.onDownloadProcess(task.taskId, task.fileSize, downloadedSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onDownloadFinished(DownloadTask task, int result) {
        try {
            task.fileHandle.close();
        } catch (Exception e) {
        }
        // For 200, 5014 and 501 the temporary file is kept, so a later downloadFile on the same
        // path can resume from it; any other code, such as an HTTP 404 or 5009 from a failed
        // write, deletes it.
        if (result != 200 && result != 5014 && result != 501) {
            // 删除临时文件
            try {
                new File(task.tmpFilepath).delete();
            } catch (Exception e) {
            }
        }
        for (IMCommDownloadListener l : task.listeners) {
            try {
                l.onDownloadFinished(task.taskId, result, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDownloadTasks.remove(task);
    }

    private void iothread_downloadFile(final long msgId, final DownloadTask task,
            final int downLoadedSliceNum) {
        int result = 0;
        try {
            result = iothread_downloadFile2(msgId, task, downLoadedSliceNum);
        } catch (Exception e) {
            e.printStackTrace();
            // Any unexpected exception in the slice loop is reported to listeners as 501.
            result = 501;
        }
        final int result2 = result;
        post(new Runnable() {

            @Override
            public void run() {
                // A canceled task is closed and dropped without any onDownloadFinished call to its
                // listeners.
                if (!task.canceled) {
                    onDownloadFinished(task, result2);
                } else {
                    try {
                        task.fileHandle.close();
                    } catch (Exception e) {
                    }
                    mDownloadTasks.remove(task);
                }
            }

        });
    }

    private int iothread_downloadFile2(final long msgId, final DownloadTask task,
            int downLoadedSliceNum) {
        // If the start index is already at or past sliceNum, the loop is skipped and 200 is
        // returned without any request.
        int sliceIndex = downLoadedSliceNum; // 当前开始的分片位置
        while (sliceIndex < task.sliceNum) {
            // A false entry for msgId in fileDownloadingMap stops the download with 5014; a
            // missing key lets it continue.
            if (FhimMessageListener.fileDownloadingMap.containsKey(msgId)) {
                if (!FhimMessageListener.fileDownloadingMap.get(msgId)) {
                    return 5014;
                }
            }
            // One-element array used as an out parameter so iothread_downloadSlice can return both
            // the bytes and a status code.
            final int[] errCode = new int[] {
                200
            };
            final byte[] sliceData = iothread_downloadSlice(task, task.taskId, sliceIndex, errCode);

            if (sliceData == null) {
                return errCode[0];
            }

            if (errCode[0] != 200) {
                return errCode[0];
            }

            if (!writeFileData(task.fileHandle, sliceData)) {
                return 5009;
            }

            task.downloadedSize += sliceData.length;
            // The runnable reads task.downloadedSize when it runs, so it may report a larger total
            // if later slices finish first.
            post(new Runnable() {

                @Override
                public void run() {
                    onDownloadProgress(task, task.downloadedSize);
                }

            });

            // 切换到其它任务
            try {
                Thread.yield();
            } catch (Exception e) {
            }

            sliceIndex++;
        }

        return 200;
    }

    /**
     * Returns false on IOException, which the slice loop turns into 5009.
     */
    private static boolean writeFileData(OutputStream file, byte[] buf) {
        try {
            file.write(buf);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private byte[] iothread_downloadSlice(final DownloadTask task, String taskId, int sliceIndex,
            int[] errCode) {
        // Builds a GET URL of the form base +
        // "/doc/downloadSlice?user=…&sec=…&fileid=<taskId>&sliceindex=<n>" with the values
        // concatenated as they are.
        String url = IMCommService.instance.getIMServerApiUrl()
                + "/doc/downloadSlice";
        url += "?user="
                + IMCommService.instance.getUserId();
        url += "&sec=" + IMCommService.instance.getUserSec();
        url += "&fileid=" + taskId;
        url += "&sliceindex=" + sliceIndex;

        return iothread_getData(task, url, errCode);
    }

    private byte[] iothread_getData(final DownloadTask task, String url, int[] errCode) {
        byte[] bs = null;
        // A task canceled between slices gets 5014 without any request being sent.
        if (task.canceled) {
            // 返回失败
            errCode[0] = 5014;
        } else {
            Request request = new Request.Builder().url(url).get().build();
            Response resp;
            try {
                request.setConnectTimeout(15); // 连接超时时间15
                request.setReadTimeout(1000);
                // Stored so cancelDownload can close the stream of the call in progress; the
                // finally block clears it once the call ends.
                task.currentHttpCall = OkHttpClient.getInstance().newCall(request);
                TransferProcessListener listener = new TransferProcessListener() {

                    @Override
                    public void onTransferd(final int transferedBytes) {
                        // transferedBytes counts only the current slice: the earlier slices are added here, on the
                        // IO thread, as a later total would count this slice twice once it is done.
                        final long done = task.downloadedSize + transferedBytes;
                        post(new Runnable() {

                            @Override
                            public void run() {
                                onDownloadProgress(task, done);
                            }

                        });
                    }
                };

                resp = task.currentHttpCall.execute(null, listener);
                if (resp.code() != 200) {
                    // A non-200 status is passed back through errCode, and the method returns
                    // null.
                    errCode[0] = resp.code();
                } else {
                    errCode[0] = 200;
                    // The whole slice body is read into memory before it is written to the file.
                    return resp.body().bytes();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions, including the one caused by cancelDownload closing the stream,
                // become 501.
                errCode[0] = 501;
            } finally {
                task.currentHttpCall = null;
            }
        }

        return bs;
    }

}
