/*
 * Wraps MediaProjection screen recording for one host activity. startCaptureIntent asks the user
 * for capture consent. The host must forward its onActivityResult here, and that method builds a
 * ScreenRecorder writing an mp4 under Movies/ScreenCaptures and sending to the address in
 * mVScreenEntity, then starts it. setVScreenEntity must be called before the result arrives. Start
 * and stop outcomes are posted as ScreenRecordEvent to EventBusMap.get(1).
 */
package com.welmerex.mobileark.ui.activity.screenrecord;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.syncml.pim.VScreenEntity;
import android.syncml.pim.vcard.ScreenRecordEvent;
import android.util.Log;

import com.welmerex.mplus.R;
import com.welmerex.util.EventBusMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.brivora.screenrecorder.AudioEncodeConfig;
import net.brivora.screenrecorder.ScreenRecorder;
import net.brivora.screenrecorder.VideoEncodeConfig;

/**
 * 封装屏幕录制所需的模块
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecordManager {
    private MediaProjectionManager mMediaProjectionManager;

    VScreenEntity mVScreenEntity;
    /**
     * Kept across recordings. It is created lazily with defaults on the first result and replaced
     * by restartRecord.
     */
    private VideoEncodeConfig mVideoEncodeConfig;
    /**
     * Non-null exactly while a recording is active; isRunning, startRecorder and stopRecorder all
     * test it.
     */
    private ScreenRecorder mRecorder;
    public static final int REQUEST_MEDIA_PROJECTION = 1;
    public static final int REQUEST_PERMISSIONS = 2;
    Activity mActivity;

    public ScreenRecordManager(Activity activity) {
        mActivity = activity;
        mMediaProjectionManager = (MediaProjectionManager) mActivity.getApplicationContext()
            .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * The public Movies directory plus ScreenCaptures; it may not exist yet, so the caller creates
     * it.
     */
    private static File getSavingDir() {
        return new File(Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "ScreenCaptures");
    }

    public void setVScreenEntity(VScreenEntity VScreenEntity) {
        mVScreenEntity = VScreenEntity;
    }

    public boolean isConnectServer() {
        return true;
    }

    public boolean isRunning() {
        return mRecorder != null;
    }



    public void startCaptureIntent() {
        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
        mActivity.startActivityForResult(captureIntent, REQUEST_MEDIA_PROJECTION);
    }

    /**
     * Only REQUEST_MEDIA_PROJECTION results are handled. getMediaProjection gives null when the
     * user declined, and then nothing is recorded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MEDIA_PROJECTION) {

            final MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(
                resultCode,
                data);
            if (mediaProjection == null) {
                Log.e("@@", "media projection is null");
            } else {
                if (mVideoEncodeConfig == null) {
                    mVideoEncodeConfig = createVideoConfig();
                }
                // audio ignored
                final File file;

                File dir = getSavingDir();
                // If the folder is missing and cannot be made, the projection is stopped and any
                // earlier recorder is quit.
                if (!dir.exists() && !dir.mkdirs()) {
                    mediaProjection.stop();
                    stopRecorder();
                    return;
                }

                // Locale.US keeps the timestamp digits ASCII. With the defaults the name looks
                // like Screen-yyyyMMdd-HHmmss-720x1280.mp4.
                final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                file = new File(dir,
                        "Screen-" + format.format(new Date())
                                + "-" + mVideoEncodeConfig.width
                                + "x" + mVideoEncodeConfig.height + ".mp4");
                Log.d("@@", "Create recorder with :" + mVideoEncodeConfig + "\n " + file);
                mRecorder = newRecorder(mediaProjection, mVideoEncodeConfig, null, file);
                // mVScreenEntity must be set, and its port string must parse as an integer, or
                // Integer.valueOf throws.
                mRecorder.setServiceAddr(mVScreenEntity.localIp, Integer.valueOf(mVScreenEntity.port));
                mRecorder.setVerboseLog(true);

                startRecorder();
            }
        }
    }

    /**
     * Defaults are 720x1280 portrait at 30 fps, with an I-frame interval of 1 and a bitrate of 6 ×
     * 1024 × 1024 = 6291456, encoded as H.264 (AVC).
     */
    private VideoEncodeConfig createVideoConfig() {

        int width = 720;
        int height = 1280;
        int framerate = 30;
        int iframe = 1;
        int bitrate = 6291456;// 6M
        VideoEncodeConfig config = new
                VideoEncodeConfig(width, height, bitrate, framerate, iframe, null, MediaFormat.MIMETYPE_VIDEO_AVC, null/*CodecProfileLevel*/);
        return config;

    }

    private ScreenRecorder newRecorder(MediaProjection mediaProjection,
                                       VideoEncodeConfig video,
                                       AudioEncodeConfig audio,
                                       File output) {
        final ScreenRecorder r = new ScreenRecorder(video,
                audio,
                1,
                mediaProjection,
                output.getAbsolutePath());
        r.setCallback(new ScreenRecorder.Callback() {
            @Override
            public void onStop(Throwable error, int errorcode) {
                // Only error codes 2 and 3 are reported: 3 maps to the connect-failure message and
                // 2 to the generic failure. Any other stop is silent.
                if(errorcode == 2 || errorcode == 3){
                    ScreenRecordEvent screenRecordEvent = new ScreenRecordEvent(
                            errorcode,
                            errorcode == 3 ?
                                    R.string.im_message_fail_connect :
                                    R.string.im_message_fail_other);
                    EventBusMap.get(1).
                            post(screenRecordEvent);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onRecording(long presentationTimeUs) {

            }


        });
        return r;
    }

    /**
     * The new config takes effect only after the user grants capture again, because
     * onActivityResult builds the next recorder from it.
     */
    public void restartRecord(VideoEncodeConfig videoEncodeConfig) {
        mVideoEncodeConfig = videoEncodeConfig;
        stopRecorder();
        startCaptureIntent();
    }

    /**
     * Does nothing without a recorder. After starting, it posts an event with code 0 and message 0
     * to the same bus the failure events use.
     */
    public void startRecorder() {
        if (mRecorder != null) {
            mRecorder.start();
            ScreenRecordEvent screenRecordEvent = new ScreenRecordEvent(
                    0,
                    0);
            EventBusMap.get(1).post(screenRecordEvent);

        }
    }

    /**
     * Returns false when a running recorder was quit and cleared, and true when there was none to
     * stop.
     */
    public boolean stopRecorder() {
        boolean isStoping = false;
        if (mRecorder != null) {
            mRecorder.quit();
            mRecorder = null;
        } else {
            isStoping = true;
        }
        return isStoping;
    }
}
