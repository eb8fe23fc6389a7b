/*
 * Drives the old Camera API and MediaRecorder as a pair. surfaceCreated opens the camera and
 * starts the preview. startRecording unlocks the camera and hands it to a MediaRecorder that
 * writes to YuntxImUtil's small-video path. stopRecording ends the recording, writes the thumbnail
 * and opens the preview screen. The mRecording flag means that the second tap, the timeout,
 * cancel, onPause and surfaceDestroyed can all call stopRecording, but only the first call
 * actually stops anything. The preview's answer arrives in onActivityResult, which either finishes
 * with RESULT_OK or deletes both files.
 */
package com.welmerex.mobileark.ui.activity.im.shortview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.mplus.R;
import com.welmerex.util.YuntxImUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a short video with the back camera: a tap on "record" starts, a second tap or
 * MAX_DURATION ends it. The video goes into the chat's folder (sessionid; "video" for the work
 * circle) with its first frame beside it as a .jpg, and VideoPlayFullScreenActivity shows it to
 * be used, which returns RESULT_OK with the paths in its static fields, or recorded again.
 */
public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback {

	public static final String EXTRA_SESSION_ID = "sessionid";
	/** Longest recording, in milliseconds. */
	public static final int MAX_DURATION = 10 * 1000;
	/**
	 * Lets onActivityResult pick out the preview screen's answer.
	 */
	private static final int REQUEST_PREVIEW = 1;

	private SurfaceView mSurfaceView;
	private TextView mRecordTV;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	/**
	 * True from a successful recorder start until the next stopRecording call.
	 */
	private boolean mRecording = false;
	private String mSessionId;
	private String mVideoPath;
	private final Handler mHandler = new Handler();
	/**
	 * Posted when a recording starts and removed in stopRecording, so it fires only if a recording
	 * reaches MAX_DURATION.
	 */
	private final Runnable mStopAtMax = new Runnable() {
		@Override
		public void run() {
			stopRecording(true);
		}
	};

	public static void actionStart(Activity activity, String sessionId, int requestCode) {
		Intent intent = new Intent(activity, VideoRecordActivity.class);
		intent.putExtra(EXTRA_SESSION_ID, sessionId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobark_activity_video_record);
		mSessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
		mSurfaceView = (SurfaceView) findViewById(R.id.video_record_surface);
		mSurfaceView.getHolder().addCallback(this);
		mRecordTV = (TextView) findViewById(R.id.video_record_tv_record);
		mRecordTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecording) {
					stopRecording(true);
				} else {
					startRecording();
				}
			}
		});
		findViewById(R.id.video_record_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording(false);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			// A 90 degree turn shows the back camera upright in portrait. setOrientationHint(90)
			// tags the file to match.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// If Camera.open itself throws, mCamera stays null and every later tap on record only
			// shows the failure toast again.
			failed();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// the preview keeps its size
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recording is discarded before the camera is released, because the recorder needs the
		// surface and the camera.
		stopRecording(false);
		releaseCamera();
	}

	private void startRecording() {
		if (mCamera == null) {
			failed();
			return;
		}
		// Each file is named from the current time in milliseconds, for example
		// video_<millis>.mp4.
		String name = "video_" + System.currentTimeMillis() + ".mp4";
		mVideoPath = YuntxImUtil.getSmallVideoPath(mSessionId, name);
		new File(mVideoPath).getParentFile().mkdirs();
		try {
			// The camera must be unlocked before MediaRecorder.setCamera. The recorder also
			// requires sources before the output format, encoders after it, and prepare before
			// start.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// 640 by 480 pixels at 1024 * 1024 = 1,048,576 bits per second.
			mRecorder.setVideoSize(640, 480);
			mRecorder.setVideoEncodingBitRate(1024 * 1024);
			mRecorder.setOrientationHint(90);
			mRecorder.setOutputFile(mVideoPath);
			mRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			mRecorder.prepare();
			mRecorder.start();
			mRecording = true;
			mRecordTV.setText(R.string.im_video_record_stop);
			// Arms the timeout only after start succeeded.
			mHandler.postDelayed(mStopAtMax, MAX_DURATION);
		} catch (Exception e) {
			e.printStackTrace();
			// releaseRecorder also locks the camera again, so the preview keeps working after a
			// failed start.
			releaseRecorder();
			failed();
		}
	}

	/** Ends a recording; when keep is set, the video is offered for use. */
	private void stopRecording(boolean keep) {
		// The timeout is removed first, even when nothing is recording, so a pending one cannot
		// fire later.
		mHandler.removeCallbacks(mStopAtMax);
		if (!mRecording) {
			return;
		}
		mRecording = false;
		mRecordTV.setText(R.string.im_video_record_start);
		boolean ok = true;
		try {
			// MediaRecorder.stop throws when no valid data was recorded, for example after a very
			// short tap. That case is treated as a failure.
			mRecorder.stop();
		} catch (Exception e) {
			ok = false;
		}
		releaseRecorder();
		File video = new File(mVideoPath);
		// On cancel, on a failed stop or when the file is missing, the file is deleted and no
		// preview opens.
		if (!keep || !ok || !video.exists()) {
			video.delete();
			return;
		}
		// The last four characters, ".mp4", become ".jpg": /dir/video_5.mp4 gives
		// /dir/video_5.jpg.
		String thumbnail = mVideoPath.substring(0, mVideoPath.length() - 4) + ".jpg";
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(mVideoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		// If no frame can be read, no .jpg is written, yet the preview still receives its path.
		if (frame != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(thumbnail);
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		VideoPlayFullScreenActivity.actionStart(this, mVideoPath, thumbnail, REQUEST_PREVIEW);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PREVIEW) {
			return;
		}
		// Use passes RESULT_OK straight through to this screen's caller. Redo or back deletes the
		// video and its thumbnail, and recording can start again.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (mVideoPath != null) {
			new File(mVideoPath).delete();
			new File(mVideoPath.substring(0, mVideoPath.length() - 4) + ".jpg").delete();
		}
	}

	private void failed() {
		Toast.makeText(this, R.string.camera_not_canuse, Toast.LENGTH_SHORT).show();
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			// The recorder is reset, then released.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
		if (mCamera != null) {
			try {
				// Locking hands the camera back to this activity after the recorder held it.
				mCamera.lock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The preview is stopped before the camera is released.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops a recording without keeping it.
		stopRecording(false);
	}
}
