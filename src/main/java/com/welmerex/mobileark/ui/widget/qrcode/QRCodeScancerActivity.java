/*
 * Shows a live camera preview in a SurfaceView and scans it, returning or handing off the decoded
 * text. The camera is opened through CameraManager only once the surface exists and camera
 * permission is held, and a QRCodeScanerActivityHandler is then created. hasSurface tracks the
 * surface between surfaceCreated and surfaceDestroyed, so onResume knows whether to open the
 * camera itself or wait for the callback. handleDecode takes a decoded Result, beeps and vibrates,
 * then either returns the text to the caller or passes it to ScanUtil.parseResult. onPause stops
 * the handler and closes the camera, and onDestroy releases the timer and the beep player.
 */
package com.welmerex.mobileark.ui.widget.qrcode;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.mobileark.ui.activity.BaseActivity;
import com.welmerex.mplus.R;
import com.welmerex.util.ActivityManager;
import com.welmerex.util.ActivityUtil;
import com.welmerex.util.PermissionsUtils;
import com.welmerex.util.ScanUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class QRCodeScancerActivity extends BaseActivity implements SurfaceHolder.Callback {

	private ViewfinderView mVScan;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private ImageView mIvLight;
	private SurfaceView mSvContent;
	private TextView mTvClose;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume reads it to decide whether it can
	 * open the camera directly.
	 */
	private boolean hasSurface;
	private String characterSet;
	/**
	 * Created lazily in initCamera and set to null in onPause, so the next initCamera after a
	 * resume builds a fresh one.
	 */
	private QRCodeScanerActivityHandler handler;
	/**
	 * This class only ever assigns null here and to characterSet, so the handler always receives
	 * null for both.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;

	@Override
	public void initHandler(Message msg) {

	}

	@Override
	public void initLayout() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

	}
	private final int PERMISSION_REQUEST_CODE = 1;
	/**
	 * EasyPermissions calls this after the camera request made in surfaceCreated is granted,
	 * matched by PERMISSION_REQUEST_CODE, so the surface already exists when it opens the camera.
	 */
	@AfterPermissionGranted(PERMISSION_REQUEST_CODE)
	private void grantPermission() {
		initCamera(mSvContent.getHolder());
	}

	private void init() {
		// Tablets keep free orientation and use their own layout; phones are locked to portrait
		// before the layout is set.
		if (ActivityUtil.isPad(this)) {
			setContentView(R.layout.mobark_pad_activity_qrcode_scaner);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.mobark_activity_qrcode_scaner);
		}

		mVScan = (ViewfinderView) findViewById(R.id.v_qrcode_scaner_scan);
		mTvClose = (TextView) findViewById(R.id.tv_qrcode_scaner_close);
		mSvContent = (SurfaceView) findViewById(R.id.tv_qrcode_scaner_content);
		SurfaceHolder surfaceHolder = mSvContent.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Must run before any CameraManager.get() call in onResume, onPause or initCamera.
		CameraManager.init(getApplication());

		mIvLight = (ImageView) findViewById(R.id.iv_qrcode_scaner_light);
		mTvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});
		mIvLight.setVisibility(View.VISIBLE);
		mIvLight.bringToFront();
		mIvLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag and icon switch to "on" only when openFlashLight reports success, so a
				// failed open leaves them showing "off".
				if (isFlashLightOn) {
					mIvLight.setImageResource(R.drawable.mobark_ewm_light_close);
					CameraManager.get().closeFlashLight();
					isFlashLightOn = false;
				} else {
					if (CameraManager.get().openFlashLight()) {
						mIvLight.setImageResource(R.drawable.mobark_ewm_light_open);
						isFlashLightOn = true;
					}
				}
			}
		});
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}
	private boolean isFlashLightOn = false;

	
	@Override
	protected void onResume() {
		super.onResume();
		// Without camera permission, resume does nothing here; the permission request comes from
		// surfaceCreated instead.
		if (PermissionsUtils.hasPermission(this, PermissionsUtils.CAMERA)){
		SurfaceHolder surfaceHolder = mSvContent.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is suppressed whenever the ringer is silent or on vibrate, but vibration stays
		// enabled.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the driver closes. The flash flag and icon are reset
		// because closing the driver leaves the light off.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
		isFlashLightOn = false;
		mIvLight.setImageResource(R.drawable.mobark_ewm_light_close);

	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void handleDecode(Result result, Bitmap barcode) {
		if (inactivityTimer != null) {
			inactivityTimer.onActivity();
		}
		playBeepSoundAndVibrate();
		String strResult = result.getText();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// An empty decoded text is reported as the literal "error". For example, text "" gives
		// result="error".
		if (StringUtils.isEmpty(strResult)) {
			bundle.putString("result", "error");
		} else {
			bundle.putString("result", strResult);
		}
		boolean parseResult = getIntent().getBooleanExtra("parseresult", false);
		// With the "parseresult" extra set, the raw text goes to ScanUtil and this method does not
		// finish the activity; the bundle is then unused.
		if (parseResult) {
			ScanUtil.parseResult(this, strResult);
		} else {
			intent.putExtras(bundle);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}

	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// If opening fails, the method returns early and handler stays null, so getHandler returns
		// null until a later successful open.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new QRCodeScanerActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (PermissionsUtils.hasPermission(this, PermissionsUtils.CAMERA)){
			initCamera(holder);
		}else{
			PermissionsUtils.hasCameraPermission(this, PERMISSION_REQUEST_CODE);
		}
		// Set even when permission is still pending, so a later onResume or grantPermission can
		// open the camera on this surface.
		hasSurface = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return mVScan;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		mVScan.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built only once. If loading the raw beep fails, it is left null and
		// playBeepSoundAndVibrate plays no sound.
		if (playBeep && mediaPlayer == null) {

			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each playback so the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		super.onPermissionsDenied(requestCode, perms);
		// Denying camera permission ends the scanner, because it cannot work without the camera.
		finish();
	}


   @Override
	public void finish() {
		super.finish();
		// Also removes this activity from the app's ActivityManager stack on every finish path.
		ActivityManager.getScreenManager().popActivityOut(this);
	}
}
