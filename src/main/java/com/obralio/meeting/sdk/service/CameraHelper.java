/*
 * Captures camera preview frames with the legacy android.hardware.Camera API, throttles them to a
 * target frame rate, and passes them to the native layer. It can also turn each sent frame into an
 * RGBA bitmap for the UI listener. onPreviewFrame runs on the camera callback path and queues
 * accepted frames in mVideoBuf. A VideoSender thread polls that queue, rotates or copies each
 * frame in sendVideoData, hands it to NativeFunc.handleLocalVideoData and gives the raw buffer
 * back to the camera. setCameraProperty should run before openCamera, because openCamera sizes the
 * preview and callback buffers from the fields it sets.
 */
package com.obralio.meeting.sdk.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.obralio.meeting.sdk.common.TypeCodes;
import com.obralio.meeting.sdk.mtg.MeetingMsgListener;
import com.obralio.meeting.sdk.mtg.MtgUserInfo;
import com.obralio.meeting.sdk.service.lib.NativeFunc;
import com.obralio.meeting.sdk.util.Util;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class CameraHelper implements Camera.PreviewCallback,
        SurfaceHolder.Callback {
    private static final String TAG = CameraHelper.class.getSimpleName();
    private Context mContext;

    /**
     * Preview width and height in pixels. setCameraProperty overwrites them; the defaults apply if
     * it is never called.
     */
    private int PREVIEW_WITH = 320;
    private int PREVIEW_HEIGHT = 240;
    private int VEDIO_FPS = 12;
    /**
     * Minimum gap in ms between accepted frames: with the default 12 fps, 1000 / 12 = 83 by
     * integer division. VEDIO_FPS also sets the queue limit and the number of callback buffers.
     */
    private int FRAME_PERIOD = 1000 / VEDIO_FPS;
    /**
     * Compared against TypeCodes.ScreenOrientation values to decide whether frames are rotated and
     * which way the bitmap dimensions go.
     */
    private int SCREEN_ORIENTATION = 0;

    /**
     * One-second frame counter: framesSendPerSecond counts frames since lastSecondTime, and both
     * reset once more than 1000 ms have passed.
     */
    private static class Statistics {
        public int framesSendPerSecond = 0;
        public long lastSecondTime = 0;
    }

    // 捕捉数据
    private Statistics priviewStat = new Statistics();
    // 发送数据
    private Statistics sendToSoftCoreStat = new Statistics();
    private SurfaceHolder mHolder;
    private Camera mCurCamera;
    private int mCurCamId = -1;
    private String mCurCamName;

    /**
     * callback buffer.
     */
    private LinkedBlockingDeque<byte[]> mVideoBuf = new LinkedBlockingDeque<byte[]>();

    /**
     * openCamera replaces this with a new instance, because a Thread object can be started only
     * once.
     */
    private VideoSender videoSender = new VideoSender();

    // video send thread
    private class VideoSender extends Thread {
        /**
         * Volatile so that the run loop sees the false written by stopSendData from another
         * thread.
         */
        private volatile boolean isRunning;
        @Override
        public void run() {
            // A frame is drained only while myselfInfo is set; otherwise the loop sleeps 1 ms so
            // it does not spin. Any exception is logged and the loop keeps going.
            while (isRunning) {
                try {
                    if (myselfInfo != null) {
                        byte[] yuv420sp = sendVideoData(myselfInfo.nodeID);
                        // 解码yuv420sp到bitmap结构数据后，回调给客户端显示
                        if (enableLocalVideoCallback && yuv420sp != null && uilistener != null) {

                            // The RenderScript allocations are built on the first frame and then
                            // reused. setCameraProperty nulls yuvType so the next frame rebuilds
                            // them for the new size. The input length is the frame byte count,
                            // e.g. 320*240*3/2 = 115200.
                            if (yuvType == null){
                                yuvType = new Type.Builder(rs, Element.U8(rs)).setX(yuv420sp.length);
                                in   = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
                                // In landscape the output is width x height. In portrait
                                // sendVideoData has rotated the frame by 90 degrees, so the
                                // dimensions swap, e.g. 240 x 320.
                                if ( SCREEN_ORIENTATION == TypeCodes.ScreenOrientation.SCREEN_LANDSCAPE)
                                    rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(PREVIEW_WITH).setY(PREVIEW_HEIGHT);
                                else
                                    rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(PREVIEW_HEIGHT).setY(PREVIEW_WITH);
                                out  = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
                            }

                            // The intrinsic converts the YUV bytes in `in` to RGBA in `out`, which
                            // copyTo then writes into a bitmap created with the same dimensions as
                            // `out`.
                            in.copyFrom(yuv420sp);
                            yuvToRgbIntrinsic.setInput(in);
                            yuvToRgbIntrinsic.forEach(out);
                            Bitmap bitmap;
                            if ( SCREEN_ORIENTATION == TypeCodes.ScreenOrientation.SCREEN_LANDSCAPE)
                                bitmap = Bitmap.createBitmap(PREVIEW_WITH, PREVIEW_HEIGHT, Bitmap.Config.ARGB_8888);
                            else
                                bitmap = Bitmap.createBitmap(PREVIEW_HEIGHT, PREVIEW_WITH, Bitmap.Config.ARGB_8888);
                            out.copyTo(bitmap);
                            if (bitmap != null) {
                                // Tags the bitmap with the local user's node ID and the current
                                // camera name.
                                MtgUserInfo.UserVideoInfo userVideoInfo = new MtgUserInfo.UserVideoInfo();
                                userVideoInfo.nodeID = myselfInfo.nodeID;
                                userVideoInfo.cameraName = mCurCamName;
                                uilistener.onReceiveVideoData(userVideoInfo, bitmap);
                            } else
                                Log.e(TAG, "Fial to decode byte array to bitmap!");
                        }
                    }else {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        }

        /**
         * Each VideoSender is started only once, since Thread.start may be called only once per
         * object.
         */
        private void startSendData() {
            isRunning = true;
            this.start();
        }

        /**
         * Clears the flag, then waits for run to return; the loop first finishes its current
         * iteration, which is at most one frame.
         */
        private void stopSendData() {
            isRunning = false;
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * user information(for video data).
     */
    private MtgUserInfo myselfInfo;
    /**
     * mtg ui listener.
     */
    private MeetingMsgListener uilistener;
    /**
     * enable local video callback to app.
     */
    private boolean enableLocalVideoCallback = false;

    private boolean mIsCameraOpen;

    private RenderScript rs;
    private ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic;
    private Allocation in, out;
    private Type.Builder yuvType, rgbaType;

    /**
     * Creates the RenderScript context and the YUV-to-RGB intrinsic once; both are used by every
     * VideoSender of this helper.
     */
    public CameraHelper(Context context) {
        this.mContext = context;
        rs = RenderScript.create(mContext);
        yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.mHolder = surfaceHolder;
    }

    public void setMeetingMsgListener(MeetingMsgListener listener) {
        uilistener = listener;
    }

    public void setMySelfInfo(MtgUserInfo userInfo) {
        myselfInfo = userInfo;
    }

    /**
     * check if the camera resolution is supported.
     *
     * @param cameraResolution camera resolution value.
     * @return true if the resolution is supported.
     */
    @SuppressWarnings("deprecation")
    public boolean isResolutionSupported(int cameraResolution) {
        // With no camera open, the front camera is opened only for this check and released before
        // returning. An already open camera stays open.
        boolean isNeedCloseCamera = false;
        if (mCurCamera == null) {
            isNeedCloseCamera = true;
            mCurCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        Camera.Size size = getCameraSize(mCurCamera, cameraResolution);
        Camera.Parameters parames = mCurCamera.getParameters();
        List<Camera.Size> listSupportedSize = parames
                .getSupportedPreviewSizes();
        boolean isSupported = false;
        for (Camera.Size supportedSize : listSupportedSize) {
            // An unknown resolution code yields a 0x0 size, which no supported preview size
            // equals, so the result is false.
            if (size.equals(supportedSize)) {
                isSupported = true;
                break;
            }
        }

        if (isNeedCloseCamera) {
            mCurCamera.release();
            mCurCamera = null;
        }

        return isSupported;
    }

    /**
     * check if the camera frame rate is supported.
     *
     * @param frameRate camera frame rate.
     * @return true if the frame rate is supported.
     */
    public boolean isFrameRateSupported(int frameRate) {
        // Both bounds are inclusive. Only the TypeCodes range is checked; the device itself is not
        // queried.
        if (frameRate < TypeCodes.FrameRate.MIN_FRAME_RATE || frameRate > TypeCodes.FrameRate.MAX_FRAME_RATE) {
            return false;
        }

        return true;
    }

    public void enableLocalVideoCallback(boolean enable) {
        enableLocalVideoCallback = enable;
    }

    /**
     * set camera property, such as camera resolution, frame rate, and so on.
     *
     * @param cameraResolution camera resolution value.
     * @param frameRate        camera frame rate.
     * @param screenOrientation     is mobile screen landscape or portrait.
     */
    @SuppressWarnings("deprecation")
    public void setCameraProperty(int cameraResolution, int frameRate, int screenOrientation) {
        // As in isResolutionSupported, the front camera is opened only temporarily when none is
        // open.
        boolean isNeedCloseCamera = false;
        if (mCurCamera == null) {
            isNeedCloseCamera = true;
            mCurCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        Camera.Size size = getCameraSize(mCurCamera, cameraResolution);
        PREVIEW_WITH = size.width;
        PREVIEW_HEIGHT = size.height;

        if (isNeedCloseCamera) {
            mCurCamera.release();
            mCurCamera = null;
        }

        VEDIO_FPS = frameRate;
        // For example, a frameRate of 15 gives 1000 / 15 = 66 ms. A frameRate of 0 makes this
        // division throw ArithmeticException, so the value should be in the range accepted by
        // isFrameRateSupported.
        FRAME_PERIOD = 1000 / VEDIO_FPS;
        SCREEN_ORIENTATION = screenOrientation;

        // Nulling the builders makes VideoSender rebuild its allocations for the new size and
        // orientation on its next frame.
        yuvType = null;
        rgbaType = null;
    }

    @SuppressWarnings("deprecation")
    public Camera.Size getCameraSize(Camera mCurCamera, int cameraResolution) {
        if (mCurCamera == null)
            return null;
        Camera.Size size = null;
        switch (cameraResolution) {
            case TypeCodes.CameraResolution.RESOLUTION_160X120:
                size = mCurCamera.new Size(160, 120);
                break;
            case TypeCodes.CameraResolution.RESOLUTION_176X144:
                size = mCurCamera.new Size(176, 144);
                break;
            case TypeCodes.CameraResolution.RESOLUTION_320X240:
                size = mCurCamera.new Size(320, 240);
                break;
            case TypeCodes.CameraResolution.RESOLUTION_352X288:
                size = mCurCamera.new Size(352, 288);
                break;
            case TypeCodes.CameraResolution.RESOLUTION_640X480:
                size = mCurCamera.new Size(640, 480);
                break;
            case TypeCodes.CameraResolution.RESOLUTION_704X576:
                size = mCurCamera.new Size(704, 576);
                break;
            case TypeCodes.CameraResolution.RESOLUTION_960X720:
                size = mCurCamera.new Size(960, 720);
                break;
            case TypeCodes.CameraResolution.RESOLUTION_1280X720:
                size = mCurCamera.new Size(1280, 720);
                break;
            default:
                size = mCurCamera.new Size(0, 0);
                break;
        }
        return size;
    }

    /**
     * open camera.
     *
     * @param cameraId camera id.
     */
    @SuppressWarnings("deprecation")
    public void openCamera(int cameraId) {
        try {
            // Reopening the id that is already open does nothing. A different id first closes the
            // current camera, which also stops a running sender thread.
            if (cameraId != mCurCamId) {
                closeCamera();
                mCurCamera = Camera.open(cameraId);

                if (mCurCamera != null) {
                    setCameraOrientation(cameraId, mCurCamera);
                    mCurCamId = cameraId;
                    mCurCamName = MtgMsgProxy.getCameraName(mCurCamId, mContext);

                    Camera.Parameters parames = mCurCamera.getParameters();
                    parames.setPreviewSize(PREVIEW_WITH, PREVIEW_HEIGHT);
                    boolean bAutoMode = setCameraParameters(parames);

                    mCurCamera.setParameters(parames);

                    // Buffers are queued before the with-buffer callback is registered, because in
                    // that mode the camera fills only buffers handed to it. Each buffer comes back
                    // through addCallbackBuffer in onPreviewFrame or sendVideoData.
                    addCallbackBuffers(mCurCamera);
                    mCurCamera.setPreviewCallbackWithBuffer(this);

                    Log.d(TAG, "Start Preview");
                    // Preview starts here only if a surface holder is already known; otherwise
                    // surfaceCreated starts it later.
                    if (mHolder != null) {
                        try {
                            mCurCamera.setPreviewDisplay(mHolder);
                            mCurCamera.startPreview();
                            if (!bAutoMode)
                                mCurCamera.cancelAutoFocus();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // closeCamera above has already stopped a live sender, and join on an unstarted
                // thread returns at once. A fresh VideoSender then starts, because a stopped
                // Thread cannot be restarted.
                if (videoSender !=  null) {
                    videoSender.stopSendData();
                    videoSender = new VideoSender();
                    videoSender.startSendData();
                }

                mIsCameraOpen = true;
            }
        } catch (Exception e) {
            // On any failure, such as Camera.open throwing, the camera is closed, which leaves
            // mCurCamId at -1 and mIsCameraOpen false.
            Log.e(TAG, "fail to open camera " + cameraId + " : "
                    + e.getMessage());
            closeCamera();
        }
    }

    /**
     * set camera parameters.
     *
     * @param parameters camera parameters.
     * @return true if the plain auto focus mode is set.
     */
    private boolean setCameraParameters(Camera.Parameters parameters) {
        // Chooses the first supported mode among continuous picture, continuous video and auto,
        // and returns true only for plain auto. If none is supported, the focus mode is left
        // unchanged.
        parameters.setPreviewSize(PREVIEW_WITH, PREVIEW_HEIGHT);
        boolean bAutoMode = false;
        // 下面设置自动聚焦
        List<String> focusMode = parameters.getSupportedFocusModes();
        if (focusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusMode.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusMode.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            bAutoMode = true;
        }

        return bAutoMode;
    }

    /**
     * add callback buffers to camera.
     *
     * @param curCamera camera instance.
     */
    private void addCallbackBuffers(Camera curCamera) {
        // A YUV420SP frame is a full-size Y plane plus a half-size interleaved chroma plane, so
        // width*height*3/2 bytes, e.g. 320*240*3/2 = 115200. VEDIO_FPS buffers are queued, e.g.
        // 12.
        int size = PREVIEW_WITH * PREVIEW_HEIGHT * 3 / 2;
        for (int nIndex = 0; nIndex < VEDIO_FPS; nIndex++) {
            curCamera.addCallbackBuffer(new byte[size]);
        }
    }

    /**
     * close camera.
     *
     * @param cameraId camera id.
     */
    public void closeCamera(int cameraId) {
        if (cameraId == mCurCamId) {
            closeCamera();
        }
    }

    /**
     * close camera.
     */
    @SuppressWarnings("deprecation")
    public void closeCamera() {
        // The sender is stopped first so that it no longer polls the queue or returns buffers to
        // the camera being released.
        if (videoSender.isAlive()) {
        	videoSender.stopSendData();
        }
        
        if (mCurCamera != null) {
            mCurCamera.setPreviewCallback(null);
            mCurCamera.stopPreview();
            mCurCamera.release();
            mCurCamera = null;
            mCurCamId = -1;
            mCurCamName = "";
        }
        
        mIsCameraOpen = false;
        // Queued frames belong to the released camera, so they are dropped.
        mVideoBuf.clear();
    }

    public int getOpenedCameraId() {
        return mCurCamId;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Log.d(TAG, "on preview frame.");
        if (data == null || data.length == 0) {
            return;
        }
        // data为摄像头获得的数据，采用YUV420SP格式，这里保存到BUF中
        if (mVideoBuf.size() >= VEDIO_FPS) {
            Log.w(TAG, "video buffer is full.");
        }else{
            try {
                long curTime = System.currentTimeMillis();
                // Frame n+1 in the current window is accepted only once lastSecondTime +
                // FRAME_PERIOD*(n+1) has passed. Example: with FRAME_PERIOD 83 and 3 frames
                // accepted since time T, the next frame is taken from T+332 ms on. Earlier frames
                // get their buffer back at once.
                if (curTime < priviewStat.lastSecondTime
                        + FRAME_PERIOD * (priviewStat.framesSendPerSecond + 1)) {
                    Log.d(TAG, "skip video data");
                    //不够时间要发下一帧,释放buf以便别的回调时使用
                    mCurCamera.addCallbackBuffer(data);
                } else {
                    Log.d(TAG, "add video data");
                    priviewStat.framesSendPerSecond++;
                    mVideoBuf.putLast(data);
                }

                // After more than 1000 ms, the window restarts at the current time. On the first
                // frame lastSecondTime is 0, so that frame is accepted and the window starts with
                // it.
                if (curTime - priviewStat.lastSecondTime > 1000) {
                    Log.i(TAG, "receive " + priviewStat.framesSendPerSecond
                            + " frames in the second");
                    priviewStat.lastSecondTime = curTime;
                    priviewStat.framesSendPerSecond = 0;
                }
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // The holder is only remembered here; the camera is attached to it in openCamera or
        // surfaceCreated.
        mHolder = holder;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        // If a camera is already open, it is attached to the new surface and preview restarts.
        if (mCurCamera != null) {
            try {
                mCurCamera.setPreviewCallback(this);
                mCurCamera.setPreviewDisplay(mHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCurCamera.startPreview();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the callback and the display and stops preview, but keeps the camera open so
        // that surfaceCreated can restart it.
        mHolder = null;
        if (mCurCamera != null) {
            try {
                mCurCamera.setPreviewCallback(null);
                mCurCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCurCamera.stopPreview();
        }
    }

    /**
     * set camera orientation.
     *
     * @param cameraId  camera id.
     * @param curCamera camera instance.
     */
    @SuppressWarnings("deprecation")
    private void setCameraOrientation(int cameraId, Camera curCamera) {
        // 设置摄相头图像方向
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager wmManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wmManager.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        // A cameraId equal to CAMERA_FACING_FRONT is treated as mirrored: the angles are added,
        // then negated mod 360. Any other id subtracts. Example: front with orientation 270 at
        // rotation 90 gives (270+90)%360 = 0, then 0; back with orientation 90 at rotation 0 gives
        // 90.
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        curCamera.setDisplayOrientation(result);
    }

    /**
     * send buffered video data to the native layer.
     *
     * @param myNodeId my node id.
     * @return the (possibly rotated) frame sent, or null if none was sent.
     */
    private byte[] sendVideoData(final String myNodeId) {
        byte[] retData = null;
        // poll returns null at once on an empty queue; the method then sleeps 1 ms and returns
        // null.
        byte[] tmpData = mVideoBuf.poll();
        if (tmpData != null) {
            // 屏幕方向为1时需要旋转图像
            if (SCREEN_ORIENTATION == TypeCodes.ScreenOrientation.SCREEN_PORTRAIT) {
                if (mCurCamId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    retData = Util.YUV420spRotateNegative90(tmpData, PREVIEW_WITH, PREVIEW_HEIGHT);
                } else if (mCurCamId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    retData = Util.YUV420spRotate90(tmpData, PREVIEW_WITH, PREVIEW_HEIGHT);
                }
            }else {
                retData = tmpData.clone();
            }

            if (retData != null) {
                //通知JNI从UI层收到视频数据
                long curTime = System.currentTimeMillis();
                // myNodeId is parsed as a long. A non-numeric ID throws NumberFormatException,
                // which the run loop catches and logs.
                NativeFunc.handleLocalVideoData(retData, retData.length,
                        Long.parseLong(myNodeId), mCurCamName);
                sendToSoftCoreStat.framesSendPerSecond++;
                if (curTime - sendToSoftCoreStat.lastSecondTime > 1000) {
                    Log.i(TAG, "send " + sendToSoftCoreStat.framesSendPerSecond
                            + " frames in the second");
                    sendToSoftCoreStat.lastSecondTime = curTime;
                    sendToSoftCoreStat.framesSendPerSecond = 0;
                }
            }

            //JNI处理完后再释放buf以便其他回调时使用
            mCurCamera.addCallbackBuffer(tmpData);
        }else{
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return retData;
    }

    /**
     * Set by openCamera and cleared by closeCamera.
     */
    public boolean isCameraOpen() {
        return mIsCameraOpen;
    }
}
