/*
 * Drives a one-shot capture: start spawns a worker thread running record, and the codecs, muxer,
 * socket and pending samples are then touched only from that thread. quit, called by users or by
 * the projection callback on the main looper, only sets an atomic flag that the worker's poll loop
 * checks between passes. Each pass feeds one microphone buffer and drains both encoders; drain
 * routes format changes to addTrack, which starts the muxer once every expected track is known,
 * and samples to writeSample, which holds copies until then. After the flag is set the streams are
 * ended, drained for at most a second and released in finally.
 */
package net.brivora.screenrecorder;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.brivora.screenrecorder.protocol.TcpData;

/**
 * Records the screen (and, with an AudioEncodeConfig, the microphone) on a thread of its own:
 * the MediaProjection draws into the input Surface of a video MediaCodec built from the
 * VideoEncodeConfig, the encoded tracks are muxed into an MP4 file at dstPath, and when a service
 * address is set every encoded video buffer (codec config included) is also sent to it over TCP,
 * each one behind a TcpData header (seq counts from 0, time is the presentation time in ms, size
 * the payload's length).
 * <p>
 * The Callback's onStop comes once, on the recorder's thread, with the code STOP_NORMAL after
 * quit() or the end of the projection, STOP_CONNECT_FAILED when the service can't be reached or
 * the connection breaks, and STOP_FAILED when encoding or writing fails.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {
    private static final String TAG = "ScreenRecorder";

    public static final int STOP_NORMAL = 0;
    public static final int STOP_FAILED = 2;
    public static final int STOP_CONNECT_FAILED = 3;

    /**
     * A service that does not accept within 5 seconds ends the recording with STOP_CONNECT_FAILED.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final long TIMEOUT_US = 10000;
    /** How long the encoders get to hand out their last buffers after quit. */
    private static final long END_OF_STREAM_WAIT_MS = 1000;

    /**
     * Called on the recorder's thread: onStart once encoders, virtual display and muxer exist,
     * onRecording for each encoded non-config video frame with its time in microseconds.
     */
    public interface Callback {
        void onStop(Throwable error, int errorcode);

        void onStart();

        void onRecording(long presentationTimeUs);
    }

    private final VideoEncodeConfig mVideoConfig;
    private final AudioEncodeConfig mAudioConfig;
    private final int mDpi;
    private final MediaProjection mMediaProjection;
    private final String mDstPath;

    /**
     * Set before start; record reads them on the worker thread, and an empty or null ip opens no
     * socket.
     */
    private String mServiceIp;
    private int mServicePort;
    private boolean mVerbose;
    private Callback mCallback;

    /**
     * Atomic because quit runs on other threads, including the main looper, while the worker polls
     * it.
     */
    private final AtomicBoolean mQuit = new AtomicBoolean(false);
    private Thread mWorker;

    /**
     * Reused by drain for both encoders; all drains run on the worker thread and each buffer's
     * values are used before the next dequeue overwrites them.
     */
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaMuxer mMuxer;
    private boolean mMuxerStarted;
    /**
     * Stay -1 until addTrack learns each encoder's output format.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Copies of samples produced before the muxer started, flushed in arrival order by addTrack.
     */
    private final List<PendingSample> mPendingSamples = new ArrayList<>();
    private OutputStream mServiceOutput;
    private int mSeq;

    /**
     * Ends the recording when the projection stops; it runs on the main looper, so it only sets
     * the flag.
     */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            quit();
        }
    };

    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, int dpi,
                          MediaProjection mp, String dstPath) {
        mVideoConfig = video;
        mAudioConfig = audio;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
    }

    /**
     * The receiver of the TCP stream; without it the recording only goes to the file.
     */
    public void setServiceAddr(String ip, int port) {
        mServiceIp = ip;
        mServicePort = port;
    }

    public void setVerboseLog(boolean verbose) {
        mVerbose = verbose;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Starts recording on a new thread. A recorder records once.
     */
    public void start() {
        // A second call throws, since all recording state belongs to one run.
        if (mWorker != null) {
            throw new IllegalStateException("already started");
        }
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        mWorker.start();
    }

    /**
     * Asks the recorder to stop; it ends the streams, closes the file and calls onStop.
     */
    public void quit() {
        // Returns at once; the worker notices the flag after its current pass.
        mQuit.set(true);
    }

    private void record() {
        int stopCode = STOP_NORMAL;
        Throwable error = null;
        Socket socket = null;
        MediaCodec videoEncoder = null;
        MediaCodec audioEncoder = null;
        AudioRecord mic = null;
        Surface surface = null;
        VirtualDisplay display = null;
        boolean projectionCallbackSet = false;
        try {
            // Connecting first makes an unreachable service fail before any codec or display
            // exists; the IOException is wrapped so the catch below can tell it apart.
            if (!TextUtils.isEmpty(mServiceIp)) {
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(mServiceIp, mServicePort), CONNECT_TIMEOUT_MS);
                    mServiceOutput = socket.getOutputStream();
                } catch (IOException e) {
                    throw new ConnectFailure(e);
                }
            }

            videoEncoder = createEncoder(mVideoConfig.codecName, mVideoConfig.mimeType);
            // createInputSurface must come between configure and start; the virtual display
            // renders into this surface, so video needs no manual feeding.
            videoEncoder.configure(mVideoConfig.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            surface = videoEncoder.createInputSurface();
            videoEncoder.start();

            if (mAudioConfig != null) {
                audioEncoder = createEncoder(mAudioConfig.codecName, mAudioConfig.mimeType);
                audioEncoder.configure(mAudioConfig.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioEncoder.start();
                // Two channels record stereo, any other count mono; the buffer is twice the larger
                // of the minimum and 2048 bytes, e.g. 3840 gives 7680, and a negative error result
                // gives 4096.
                int channelConfig = mAudioConfig.channelCount == 2
                        ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                int minBufferSize = AudioRecord.getMinBufferSize(mAudioConfig.sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT);
                mic = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudioConfig.sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 2048) * 2);
                mic.startRecording();
            }

            // Flagged so finally unregisters the callback only when it was added.
            mMediaProjection.registerCallback(mProjectionCallback, new Handler(Looper.getMainLooper()));
            projectionCallbackSet = true;
            display = mMediaProjection.createVirtualDisplay(TAG + "-display",
                    mVideoConfig.width, mVideoConfig.height, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);

            // Created before any drain runs, because addTrack and writeSample use it; addTrack
            // starts it later.
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (mVerbose) {
                Log.d(TAG, "start recording " + mVideoConfig + ", " + mAudioConfig + " to " + mDstPath
                        + (socket == null ? "" : " and " + mServiceIp + ":" + mServicePort));
            }
            if (mCallback != null) {
                mCallback.onStart();
            }

            // Each pass feeds at most one microphone buffer, then drains video and audio until
            // neither has output ready.
            while (!mQuit.get()) {
                if (mic != null) {
                    feedAudio(mic, audioEncoder, false);
                }
                drain(videoEncoder, true);
                if (audioEncoder != null) {
                    drain(audioEncoder, false);
                }
            }

            // end the streams and write what the encoders still hold
            videoEncoder.signalEndOfInputStream();
            boolean videoEnded = false;
            // A missing audio encoder counts as already ended, so the wait tracks only what
            // exists.
            boolean audioEnded = audioEncoder == null;
            if (mic != null) {
                // The last microphone buffer carries the end-of-stream flag, the audio counterpart
                // of signalEndOfInputStream.
                feedAudio(mic, audioEncoder, true);
            }
            // Draining stops when both streams have ended or a second has passed, so a codec that
            // never ends cannot hold the worker.
            long deadline = System.currentTimeMillis() + END_OF_STREAM_WAIT_MS;
            while ((!videoEnded || !audioEnded) && System.currentTimeMillis() < deadline) {
                if (!videoEnded) {
                    videoEnded = drain(videoEncoder, true);
                }
                if (!audioEnded) {
                    audioEnded = drain(audioEncoder, false);
                }
            }
        } catch (ConnectFailure e) {
            stopCode = STOP_CONNECT_FAILED;
            // onStop gets the underlying IOException, not the wrapper.
            error = e.getCause();
            Log.e(TAG, "service " + mServiceIp + ":" + mServicePort + " failed", error);
        } catch (Exception e) {
            stopCode = STOP_FAILED;
            error = e;
            Log.e(TAG, "recording failed", e);
        } finally {
            // The display that draws into the surface is released before the encoders and the
            // surface itself.
            if (display != null) {
                display.release();
            }
            if (projectionCallbackSet) {
                mMediaProjection.unregisterCallback(mProjectionCallback);
            }
            // The projection is stopped on every exit path, so the MediaProjection passed in
            // serves one recording.
            mMediaProjection.stop();
            if (mic != null) {
                try {
                    mic.stop();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "stop mic", e);
                }
                mic.release();
            }
            releaseEncoder(videoEncoder);
            releaseEncoder(audioEncoder);
            if (surface != null) {
                surface.release();
            }
            if (mMuxer != null) {
                try {
                    // stop is only legal on a started muxer, so a recording that never learned
                    // every track format just releases it.
                    if (mMuxerStarted) {
                        mMuxer.stop();
                    }
                    mMuxer.release();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "stop muxer", e);
                }
                mMuxer = null;
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.w(TAG, "close socket", e);
                }
            }
            if (mVerbose) {
                Log.d(TAG, "stopped, code " + stopCode);
            }
            // Runs after every resource is released, with STOP_NORMAL unless a catch changed the
            // code.
            if (mCallback != null) {
                mCallback.onStop(error, stopCode);
            }
        }
    }

    private static MediaCodec createEncoder(String codecName, String mimeType) throws IOException {
        // A named codec is created as given; otherwise the platform picks an encoder for the MIME
        // type.
        return codecName != null ? MediaCodec.createByCodecName(codecName)
                : MediaCodec.createEncoderByType(mimeType);
    }

    private static void releaseEncoder(MediaCodec encoder) {
        if (encoder == null) {
            return;
        }
        // stop throws when the codec never started or already failed; the warning is logged and
        // release still runs.
        try {
            encoder.stop();
        } catch (IllegalStateException e) {
            Log.w(TAG, "stop encoder", e);
        }
        encoder.release();
    }

    /**
     * Hands the encoder one buffer of microphone sound (the last one marked as the end of the
     * stream), stamped with the time it was read.
     */
    private void feedAudio(AudioRecord mic, MediaCodec encoder, boolean endOfStream) {
        int index = encoder.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = encoder.getInputBuffer(index);
        int read = 0;
        if (buffer != null) {
            buffer.clear();
            // Clamped at 0 because AudioRecord.read returns negative error codes; the buffer is
            // queued even when empty so it goes back to the codec.
            read = Math.max(mic.read(buffer, buffer.remaining()), 0);
        }
        encoder.queueInputBuffer(index, 0, read, System.nanoTime() / 1000,
                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
    }

    /**
     * Takes what the encoder has ready: format changes add the muxer's tracks, buffers go to the
     * muxer and (video) to the service. Returns true once the end of the stream came out.
     */
    private boolean drain(MediaCodec encoder, boolean isVideo) throws ConnectFailure {
        while (true) {
            int index = encoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            // Nothing ready within TIMEOUT_US ends this drain; the next pass tries again.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(isVideo, encoder.getOutputFormat());
                continue;
            }
            // Other negative indexes carry no buffer and are skipped.
            if (index < 0) {
                continue;
            }
            ByteBuffer buffer = encoder.getOutputBuffer(index);
            boolean endOfStream = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean codecConfig = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (buffer != null && mBufferInfo.size > 0) {
                buffer.position(mBufferInfo.offset);
                buffer.limit(mBufferInfo.offset + mBufferInfo.size);
                if (isVideo && mServiceOutput != null) {
                    // A duplicate is sent so reading it does not move the position writeSample
                    // still needs; codec config buffers reach the service but not the muxer, which
                    // takes that data from the track format.
                    send(buffer.duplicate(), mBufferInfo.presentationTimeUs);
                }
                if (!codecConfig) {
                    writeSample(isVideo, buffer, mBufferInfo);
                    if (isVideo) {
                        if (mVerbose) {
                            Log.d(TAG, "video frame " + mBufferInfo.size + " bytes at " + mBufferInfo.presentationTimeUs);
                        }
                        if (mCallback != null) {
                            mCallback.onRecording(mBufferInfo.presentationTimeUs);
                        }
                    }
                }
            }
            // Every dequeued buffer goes back to the codec, including empty and end-of-stream
            // ones.
            encoder.releaseOutputBuffer(index, false);
            if (endOfStream) {
                return true;
            }
        }
    }

    private void addTrack(boolean isVideo, MediaFormat format) {
        // A later format change cannot add a track, so it aborts the recording as STOP_FAILED.
        if (mMuxerStarted) {
            throw new IllegalStateException("output format changed twice");
        }
        if (isVideo) {
            mVideoTrack = mMuxer.addTrack(format);
        } else {
            mAudioTrack = mMuxer.addTrack(format);
        }
        // Starts when video is known and, with audio configured, audio too; held samples are then
        // written in arrival order.
        if (mVideoTrack >= 0 && (mAudioConfig == null || mAudioTrack >= 0)) {
            mMuxer.start();
            mMuxerStarted = true;
            for (PendingSample sample : mPendingSamples) {
                mMuxer.writeSampleData(sample.video ? mVideoTrack : mAudioTrack, sample.data, sample.info);
            }
            mPendingSamples.clear();
        }
    }

    /**
     * Samples that come before every track is known wait (copied) until the muxer starts.
     */
    private void writeSample(boolean isVideo, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (mMuxerStarted) {
            mMuxer.writeSampleData(isVideo ? mVideoTrack : mAudioTrack, buffer, info);
            return;
        }
        // The copy is needed because drain releases the codec's buffer right after this call; its
        // info is rebased to offset 0 to match.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        copy.put(buffer);
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        mPendingSamples.add(new PendingSample(isVideo, copy, copyInfo));
    }

    /**
     * Writes one TcpData header and the buffer's bytes to the service.
     */
    private void send(ByteBuffer payload, long presentationTimeUs) throws ConnectFailure {
        TcpData header = new TcpData();
        header.seq = mSeq++;
        // Truncated to int milliseconds, e.g. 2,500,900 µs becomes 2500.
        header.time = (int) (presentationTimeUs / 1000);
        header.size = payload.remaining();
        // Header and payload are assembled in memory and written in one call, then flushed; 16 is
        // only an initial capacity.
        ByteArrayOutputStream packet = new ByteArrayOutputStream(16 + header.size);
        header.writeObject(packet);
        byte[] data = new byte[header.size];
        payload.get(data);
        packet.write(data, 0, data.length);
        try {
            packet.writeTo(mServiceOutput);
            mServiceOutput.flush();
        } catch (IOException e) {
            // A failed write becomes ConnectFailure, which drain and record pass up so onStop
            // reports STOP_CONNECT_FAILED.
            throw new ConnectFailure(e);
        }
    }

    private static class PendingSample {
        final boolean video;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        PendingSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
            this.video = video;
            this.data = data;
            this.info = info;
        }
    }

    /** The service could not be reached, or the connection broke. */
    private static class ConnectFailure extends Exception {
        ConnectFailure(IOException cause) {
            super(cause);
        }
    }
}
