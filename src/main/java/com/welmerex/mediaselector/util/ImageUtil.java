package com.welmerex.mediaselector.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture helpers of the media selector: decoding, compressing and writing JPEG thumbnails.
 */
public class ImageUtil {

	// 普通压缩图：长边不超过 1280 像素，质量 80
	private static final int NORMAL_SIDE = 1280;
	private static final int NORMAL_QUALITY = 80;
	// 超小封面：长边不超过 200 像素，质量 60
	private static final int SMALL_SIDE = 200;
	private static final int SMALL_QUALITY = 60;

	/** The file's extension in lower case ("gif", "jpg" ...), "" when it has none. */
	public static String getSuffix(String path) {
		if (path == null) {
			return "";
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		return dot > slash ? path.substring(dot + 1).toLowerCase() : "";
	}

	/** The picture at path, sampled down to a longer side of at most maxSide pixels. */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longer / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	private static Bitmap scaleTo(Bitmap bitmap, int maxSide) {
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (maxSide <= 0 || longer <= maxSide) {
			return bitmap;
		}
		float scale = maxSide / (float) longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * A JPEG of the picture src at dest: the ultra-small cover when ultraSmall, else the normal
	 * compressed picture. False when src is no picture or dest cannot be written.
	 */
	public static boolean compressBitmapWithLibJpegTurbo(boolean ultraSmall, String src, String dest) {
		return compressBitmapWithLibJpegTurbo(ultraSmall, true, src, dest);
	}

	/**
	 * As above; keepQuality false writes at full quality (only the size shrinks), as for
	 * thumbnails of GIF emojis.
	 */
	public static boolean compressBitmapWithLibJpegTurbo(boolean ultraSmall, boolean keepQuality, String src,
			String dest) {
		int side = ultraSmall ? SMALL_SIDE : NORMAL_SIDE;
		int quality = keepQuality ? (ultraSmall ? SMALL_QUALITY : NORMAL_QUALITY) : 100;
		Bitmap bitmap = decode(src, side);
		if (bitmap == null) {
			return false;
		}
		return saveBitmapToFile(scaleTo(bitmap, side), dest, quality);
	}

	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The bitmap with its longer side at most sizeInPixel (-1: any) and re-encoded until its JPEG
	 * is at most sizeInKB kilobytes (-1: any).
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int sizeInKB, int sizeInPixel) {
		if (bitmap == null) {
			return null;
		}
		Bitmap scaled = scaleTo(bitmap, sizeInPixel);
		if (sizeInKB <= 0) {
			return scaled;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > sizeInKB && quality > 10) {
			out.reset();
			quality -= 10;
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Writes the bitmap as JPEG (quality -1: 90); false when it fails. */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path, int quality) {
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality < 0 ? 90 : quality, out);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing left to release
				}
			}
		}
	}
}
