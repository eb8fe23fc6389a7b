/*
 * Uploads a local file to the server in 1 MiB slices by HTTP POST, optionally resuming from a byte
 * offset that is rounded down to a slice boundary. uploadFile opens the file and skips any task
 * whose localseq is already in mUploadTasks. startUpload then runs the slice loop on an idle
 * background handler. Progress and the final result are posted back to this Handler's looper for
 * listener callbacks, and the task is removed there. cancelUpload flags the task, closes its open
 * stream and drops it from the list. The IO thread then sends a cancelUpload request to the server
 * before it reports the result.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;

import com.welmerex.Logger.Log;
import com.welmerex.common.components.httpclient.HttpCall;
import com.welmerex.common.components.httpclient.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.RequestBody;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.common.components.httpclient.TransferProcessListener;
import com.welmerex.im.fhim.FhimMessageListener;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DocUploadImpl extends Handler {

    private static final String TAG = "DocUploadImpl";

    private static final int SLICE_SIZE = 1024 * 1024; // 分片大小1M

    private List<UploadTask> mUploadTasks = new LinkedList<UploadTask>();

    public DocUploadImpl() {
    }

    private void init() {
    }

    /**
     * Per-upload state; uploadedSize is the byte offset already confirmed by the server, and the
     * read position of fileHandle is kept in step with it.
     */
    private static class UploadTask {

        public String taskId;
        public String localseq;
        public long fileSize;
        public long uploadedSize;
        public String filename;
        public FileInputStream fileHandle;
        List<IMCommUploadListener> listeners = new ArrayList<IMCommUploadListener>();
        boolean canceled;
        HttpCall currentHttpCall;
    }

    public String uploadFile(IMCommNormalMessage msg, String taskId, String fileName,
            boolean isContinueUpload, long continuteSize, IMCommUploadListener listener) {
        init();

        File file = new File(fileName);
        UploadTask task = new UploadTask();
        task.taskId = taskId;
        // The length is read before opening, so a missing file gives FileNotFoundException below
        // and a null return.
        task.fileSize = file.length();
        task.uploadedSize = 0;
        task.filename = fileName;
        // localseq is kept as a string only so it can be compared with equals in the duplicate
        // check below.
        task.localseq = "" + msg.localseq;

        try {
            task.fileHandle = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        boolean isNewtask = true;
        for (int i = 0; i < mUploadTasks.size(); i++) {
            UploadTask tmp = mUploadTasks.get(i);
            // A task with the same localseq already in progress makes this call a no-op apart from
            // closing the new stream; the new listener is never registered, yet taskId is still
            // returned.
            if (tmp.localseq.equals(task.localseq)) {
                isNewtask = false;
                break;
            }
        }

        if (isNewtask) {
            Log.d("添加下载", task.taskId + ":" + task.localseq);
            task.listeners.add(listener);
            mUploadTasks.add(task);
            // msg.localseq is passed as msgId, so the fileSendingMap check in the slice loop is
            // keyed by localseq.
            startUpload(task, msg.localseq, isContinueUpload, continuteSize);
        } else {
            try {
                task.fileHandle.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return task.taskId;
    }

    public void cancelUpload(String taskId) {
        for (int i = 0; i < mUploadTasks.size(); i++) {
            // Every task with a matching id is handled; the i-- offsets the removal so the next
            // element is not skipped.
            if (mUploadTasks.get(i).taskId.equals(taskId)) {
                UploadTask task = mUploadTasks.get(i);
                if (task != null) {
                    task.canceled = true;
                    Log.d("取消下载", taskId + ":" + task.localseq);
                    try {
                        if (task.currentHttpCall != null) {
                            // Closing the stream makes the blocking execute in iothread_postData
                            // throw, so that call returns 5010 because canceled is already set.
                            task.currentHttpCall.closeStream();
                            task.currentHttpCall = null;
                        }
                    } catch (Exception e) {
                    }
                    // The task leaves the list at once, so a new uploadFile with the same localseq
                    // is no longer treated as a duplicate; the later remove in onUploadFinished
                    // then finds nothing.
                    mUploadTasks.remove(task);
                    i--;

                }
            }
        }
    }

    private void startUpload(final UploadTask task, final long msgId,
            final boolean isContinueUpload, final long continuteSize) {
        DownloadBackgroundProcessor handler = IMCommService.instance.getDownloadThreadMng()
                .getIdleHandler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                iothread_uploadFile(task, msgId, isContinueUpload, continuteSize);
            }

        });
    }

    private void onUploadProgress(UploadTask task, long uploadedSize) {
        for (IMCommUploadListener l : task.listeners) {
            try {
                l.onUploadProcess(task.taskId, task.fileSize, uploadedSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onUploadFinished(UploadTask task, int result) {

        try {
            task.fileHandle.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "notify listeners===== ");
        for (IMCommUploadListener l : task.listeners) {
            try {
                Log.d(TAG, "notify listener " + l);
                // Listeners are called with a canceled result as well, for example 5010 after
                // cancelUpload.
                l.onUploadFinished(task.taskId, result, "", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mUploadTasks.remove(task);
    }

    private void iothread_uploadFile(final UploadTask task, final long msgId,
            final boolean isContinueUpload, final long continuteSize) {
        Log.d(TAG, "iothread_uploadFile " + task.filename + ", " + task.fileSize);
        int result = 0;
        try {
            result = iothread_uploadFile2(task, msgId, isContinueUpload, continuteSize);
        } catch (Exception e) {
            e.printStackTrace();
            // Any unexpected exception in the slice loop is reported to listeners as 501.
            result = 501;
        } finally {
            // Runs after both a normal return and an exception, so the server is told to drop the
            // partial upload before the result is posted.
            if (task.canceled) {
                // 只有取消时 才需要通知服务器删除该信息
                iothread_cancelUpload(task);
            }
        }
        final int result2 = result;
        post(new Runnable() {

            @Override
            public void run() {
                onUploadFinished(task, result2);
            }

        });
    }

    private int iothread_uploadFile2(final UploadTask task, final long msgId,
            final boolean isContinueUpload, final long continuteSize) {
        // 文件分片处理
        int sliceIndex = 0; // 当前分片位置
        if (isContinueUpload) {
            // Example: continuteSize 2500000 gives sliceIndex 2 and uploadedSize 2097152, because
            // the partial third slice is sent again in full.
            sliceIndex = (int) (continuteSize / SLICE_SIZE);
            task.uploadedSize = continuteSize;

            if (continuteSize % SLICE_SIZE != 0) {
                task.uploadedSize = continuteSize - continuteSize % SLICE_SIZE;
            }
            try {
                // Moves the read position to the first byte of sliceIndex; a failed skip is only
                // printed.
                task.fileHandle.skip(task.uploadedSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Rounds up: 2500000 bytes give 2 whole slices plus 1, so 3; an empty file gives 0 slices
        // and returns 200 without any request.
        int sliceNum = (int) (task.fileSize / SLICE_SIZE); // 总分片数
        if (task.fileSize % SLICE_SIZE > 0) {
            sliceNum++;
        }

        while (sliceIndex < sliceNum) {

            Log.d(TAG, "upload slice " + sliceIndex);
            if (FhimMessageListener.fileSendingMap.containsKey(msgId)) {
                // A false entry for msgId in fileSendingMap stops the upload with 5010; a missing
                // key lets it continue.
                if (!FhimMessageListener.fileSendingMap.get(msgId)) {
                    return 5010;
                }
            }

            // Only the last slice is shorter: with 2500000 bytes and 2097152 already sent, the
            // buffer is 402848 bytes.
            int buflen = (int) Math.min(task.fileSize - task.uploadedSize, SLICE_SIZE);
            byte[] sliceData = new byte[buflen];
            // Returns the same array after a single read call; null only on IOException, which
            // becomes 5009.
            sliceData = readFileData(task.fileHandle, sliceData);
            if (sliceData == null) {
                return 5009;
            }

            int res = iothread_uploadSlice(task, sliceIndex, sliceData);

            if (res != 200) {
                // Any status other than 200, including 5010 from a cancel, ends the loop with that
                // code.
                return res;
            }

            task.uploadedSize += sliceData.length;
            // The runnable reads task.uploadedSize when it runs, so it may report a larger total
            // if later slices finish first.
            post(new Runnable() {

                @Override
                public void run() {
                    onUploadProgress(task, task.uploadedSize);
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

    private static byte[] readFileData(FileInputStream file, byte[] buf) {
        try {
            file.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
            buf = null;
        }
        return buf;
    }

    private int iothread_uploadSlice(final UploadTask task, int sliceIndex, byte[] sliceData) {
        // Same query as the download URL plus filesize, so the server learns the total size with
        // every slice.
        String url = IMCommService.instance.getIMServerApiUrl()
                + "/doc/uploadSlice";
        url += "?user=" + IMCommService.instance.getUserId();
        url += "&sec=" + IMCommService.instance.getUserSec();
        url += "&fileid=" + task.taskId;
        url += "&filesize=" + task.fileSize;
        url += "&sliceindex=" + sliceIndex;

        int httpStatus = iothread_postData(task, url, sliceData);
        Log.d(TAG, "uploadSlice fileid=" + task.taskId + ", sliceindex=" + sliceIndex
                + ", status=" + httpStatus);
        return httpStatus;
    }

    private void iothread_cancelUpload(final UploadTask task) {
        String url = IMCommService.instance.getIMServerApiUrl()
                + "/doc/cancelUpload";
        url += "?user=" + IMCommService.instance.getUserId();
        url += "&sec=" + IMCommService.instance.getUserSec();
        url += "&fileid=" + task.taskId;
        url += "&filesize=" + task.fileSize;

        // Sends a POST with an empty body; its result is ignored.
        iothread_postCancelUpload(url, new byte[0]);
    }

    private int iothread_postData(final UploadTask task, String url, byte[] data) {
        // A task canceled between slices gets 5010 without any request being sent.
        if (task.canceled) {
            // 返回失败
            return 5010;
        }

        MediaType mime = MediaType.parse("binary/applicationdata");
        RequestBody formBody = RequestBody.create(mime, data);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            request.setConnectTimeout(15);
            request.setReadTimeout(100);
            // Stored so cancelUpload can close the stream of the call in progress; the finally
            // block clears it once the call ends.
            task.currentHttpCall = OkHttpClient.getInstance().newCall(request);
            TransferProcessListener listener = new TransferProcessListener() {

                @Override
                public void onTransferd(final int transferedBytes) {
                    // transferedBytes counts only the current slice: the earlier slices are added here, on the
                    // IO thread, as a later total would count this slice twice once it is done.
                    final long done = task.uploadedSize + transferedBytes;
                    post(new Runnable() {

                        @Override
                        public void run() {
                            onUploadProgress(task, done);
                        }

                    });
                }
            };
            Response resp = task.currentHttpCall.execute(listener, null);
            return resp.code();
        } catch (Exception e) {
            e.printStackTrace();
            // An exception caused by cancelUpload closing the stream is reported as 5010, and any
            // other exception as 501.
            return task.canceled ? 5010 : 501;
        } finally {
            task.currentHttpCall = null;
        }
    }

    private void iothread_postCancelUpload(String url, byte[] data) {
        MediaType mime = MediaType.parse("binary/applicationdata");
        RequestBody formBody = RequestBody.create(mime, data);
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        try {
            request.setConnectTimeout(15); // 连接超时时间15
            request.setReadTimeout(100);
            // No progress listeners are given and the response is not checked; failures are only
            // printed.
            OkHttpClient.getInstance().newCall(request).execute(null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
