/*
 * Decodes barcodes for the scanner activity by passing work between two threads. The constructor
 * starts a decode thread and asks the camera for a preview frame addressed to that thread's
 * handler. The decode thread runs zxing on the frame and posts DECODE_SUCCEEDED with the Result,
 * or DECODE_FAILED, back to this handler. A failure requests the next frame, so only one frame is
 * in flight at a time, and the state field lets auto-focus repeat only while previewing.
 * quitSynchronously sends QUIT to the decode looper, waits up to 500 ms and clears this handler's
 * queue.
 */
package com.welmerex.mobileark.ui.widget.qrcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Drives the scan of QRCodeScancerActivity: preview frames go to a decode thread, a decoded code
 * goes to the activity's handleDecode, and a frame without one asks for the next. Built when the
 * camera is open; quitSynchronously stops it.
 */
public final class QRCodeScanerActivityHandler extends Handler {

	/**
	 * DECODE and QUIT are handled by the decode thread's handler; the other codes are handled by
	 * handleMessage here.
	 */
	static final int AUTO_FOCUS = 1;
	static final int DECODE = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;
	static final int QUIT = 5;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final QRCodeScancerActivity activity;
	private final DecodeThread decodeThread;
	/**
	 * PREVIEW while frames are being decoded, SUCCESS after a code was found, DONE once quitting;
	 * only PREVIEW re-arms auto-focus.
	 */
	private State state;

	public QRCodeScanerActivityHandler(QRCodeScancerActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets the guard in restartPreviewAndDecode pass, so the first frame
		// request and focus request go out.
		state = State.SUCCESS;
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// Focus again while scanning, so the picture stays sharp.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			state = State.SUCCESS;
			// state has left PREVIEW, so a later AUTO_FOCUS message no longer asks for focus
			// again, and no new frame is requested here.
			activity.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			// No code in that frame: decode the next one.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the decode thread and waits for it, dropping any message still queued.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		// getHandler blocks until the decode thread has made its handler, so QUIT always has a
		// target and is queued behind any DECODE already waiting.
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			// The wait is bounded to 500 ms so the caller is never held longer by a slow decode.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// for callers to see.
			Thread.currentThread().interrupt();
		}
		// Drops results and focus callbacks already queued, so none of them reaches the activity
		// after quitting.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}

	/**
	 * The thread that runs zxing on preview frames and answers the outer handler.
	 */
	private final class DecodeThread extends Thread {
		/**
		 * Built once in the constructor and handed to the reader when run starts on the decode
		 * thread.
		 */
		private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		/**
		 * Released once run has created the handler; getHandler waits on it, so callers on other
		 * threads do not read handler before it is set.
		 */
		private final CountDownLatch handlerReady = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
			Vector<BarcodeFormat> formats = decodeFormats;
			// A null or empty list falls back to these eight formats.
			if (formats == null || formats.isEmpty()) {
				formats = new Vector<BarcodeFormat>();
				formats.add(BarcodeFormat.QR_CODE);
				formats.add(BarcodeFormat.DATA_MATRIX);
				formats.add(BarcodeFormat.EAN_13);
				formats.add(BarcodeFormat.EAN_8);
				formats.add(BarcodeFormat.UPC_A);
				formats.add(BarcodeFormat.UPC_E);
				formats.add(BarcodeFormat.CODE_39);
				formats.add(BarcodeFormat.CODE_128);
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
		}

		Handler getHandler() {
			try {
				handlerReady.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return handler;
		}

		@Override
		public void run() {
			// Gives this thread a looper, so the Handler created below is bound to it and receives
			// DECODE and QUIT.
			Looper.prepare();
			final MultiFormatReader reader = new MultiFormatReader();
			reader.setHints(hints);
			handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					if (message.what == DECODE) {
						decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
					} else if (message.what == QUIT) {
						// Ending the loop lets run return and the thread finish, which is what
						// quitSynchronously joins on.
						Looper.myLooper().quit();
					}
				}
			};
			handlerReady.countDown();
			Looper.loop();
		}

		private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
			Result result = null;
			// The frame's width and height come in arg1 and arg2 of the DECODE message.
			PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// No code in this frame.
			} finally {
				// decodeWithState keeps reader state between calls, so the reader is reset after
				// every frame, whether or not a code was found.
				reader.reset();
			}
			// Exactly one reply goes back per frame, and only that reply leads to the next frame
			// request.
			if (result != null) {
				Message.obtain(QRCodeScanerActivityHandler.this, DECODE_SUCCEEDED, result).sendToTarget();
			} else {
				Message.obtain(QRCodeScanerActivityHandler.this, DECODE_FAILED).sendToTarget();
			}
		}
	}
}
