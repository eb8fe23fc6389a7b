package com.welmerex.mobileark.ui.widget.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the scanner: opens it on the preview surface, hands preview frames and
 * focus results to a handler, and switches the flash light. One instance per process, set up by
 * init before the first get.
 */
public final class CameraManager {

	private static final int MIN_FRAME_SIZE = 240;
	private static final int MAX_FRAME_SIZE = 720;
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Point screenResolution;
	private Point previewResolution;
	private Rect framingRect;
	private boolean previewing;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera (once) on the given surface and starts the preview.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			configure();
		}
		if (!previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and releases the camera; the flash goes off with it.
	 */
	public void closeDriver() {
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			previewHandler = null;
			autoFocusHandler = null;
			camera.release();
			camera = null;
		}
	}

	/**
	 * Switches the flash to torch mode. False when there is no open camera or it has no torch.
	 */
	public boolean openFlashLight() {
		if (camera == null) {
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			return false;
		}
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		return true;
	}

	public void closeFlashLight() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with the frame size in arg1/arg2 and
	 * the YUV data as obj.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Focuses once; when done, message what is sent to handler after a pause, so that the handler
	 * can ask again and keep the picture sharp.
	 */
	public void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// A camera without auto focus: the frames are decoded as they come.
				autoFocusHandler = null;
			}
		}
	}

	/**
	 * The square of the screen the code is to be held in, centred, at 5/8 of the shorter side.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			Point screen = getScreenResolution();
			int side = Math.min(screen.x, screen.y) * 5 / 8;
			side = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, side));
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The part of a preview frame under the framing square, as zxing input. The preview is in the
	 * camera's landscape orientation, so on a portrait screen the square is turned to it.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview(width, height);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}

	private Rect getFramingRectInPreview(int width, int height) {
		Rect frame = getFramingRect();
		Point screen = getScreenResolution();
		boolean portrait = screen.y > screen.x;
		int screenW = portrait ? screen.y : screen.x;
		int screenH = portrait ? screen.x : screen.y;
		Rect turned = portrait ? new Rect(frame.top, frame.left, frame.bottom, frame.right) : new Rect(frame);
		Rect rect = new Rect(turned.left * width / screenW, turned.top * height / screenH,
				turned.right * width / screenW, turned.bottom * height / screenH);
		rect.intersect(0, 0, width, height);
		return rect;
	}

	private Point getScreenResolution() {
		if (screenResolution == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		}
		return screenResolution;
	}

	/**
	 * Picks the preview size closest to the screen, turns the picture for a portrait screen and
	 * asks for continuous focus where the camera has it.
	 */
	private void configure() {
		Camera.Parameters parameters = camera.getParameters();
		Point screen = getScreenResolution();
		boolean portrait = screen.y > screen.x;
		int wantW = portrait ? screen.y : screen.x;
		int wantH = portrait ? screen.x : screen.y;
		Camera.Size best = null;
		long bestDiff = Long.MAX_VALUE;
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				long diff = Math.abs(size.width - wantW) + Math.abs(size.height - wantH);
				if (diff < bestDiff) {
					bestDiff = diff;
					best = size;
				}
			}
		}
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
			previewResolution = new Point(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		camera.setParameters(parameters);
		camera.setDisplayOrientation(portrait ? 90 : 0);
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			previewHandler = null;
			if (handler != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				int w = previewResolution != null ? previewResolution.x : size.width;
				int h = previewResolution != null ? previewResolution.y : size.height;
				handler.obtainMessage(previewMessage, w, h, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = autoFocusHandler;
			autoFocusHandler = null;
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTOFOCUS_INTERVAL_MS);
			}
		}
	};
}
