/*
 * Helpers that route bitmap loading and path resolution through the host engine class by
 * reflection, and that turn a bitmap into encoded bytes for WeChat thumbnails. Engine lookups
 * never throw to the caller: they print the error and return null or "".
 */
package com.welmerex.sdk.weixinshare;

import android.app.Activity;
import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

/**
 * 常用工具类
 */
public class Utils {
	
    /**
     * Returns the engine's Bitmap for the path, or null if the engine is absent, fails, or returns
     * anything other than a Bitmap.
     */
    public static Bitmap getBitmap(String imagePath) {
		try {
			String str_json = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
			Class<?> reflect=null;
			try {
				reflect = Class.forName(str_json);
				Method method_login =reflect.getMethod("getBitmap", new Class<?>[]{String.class});
				method_login.setAccessible(true);
				Object ret = method_login.invoke(reflect, new Object[]{imagePath});
				if (ret != null && ret instanceof Bitmap) {
					return (Bitmap)ret;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}
	
	/**
	 * Returns "" rather than null on any failure, so callers can test only for length.
	 */
	public static String getFilePath(String filename) {
		try {
			String str_json = "com.welmerex.gaea.export.weixin.ExmobiSdkWeixinEngine";
			Class<?> reflect=null;
			try {
				reflect = Class.forName(str_json);
				Method method_login =reflect.getMethod("getFilePath", new Class<?>[]{String.class});
				method_login.setAccessible(true);
				Object ret = method_login.invoke(reflect, new Object[]{filename});
				if (ret != null && ret instanceof String) {
					return (String)ret;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return "";
	}
    
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, String filePath) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// filePath must be non-null; it is lowercased first, so "a/B.PNG" becomes "a/b.png" and
		// selects PNG, while any other extension gives JPEG.
		String lowFilePath = filePath.toLowerCase(); 
		if (lowFilePath != null && (lowFilePath.endsWith(".png") || lowFilePath.endsWith(".PNG"))) {
			format = Bitmap.CompressFormat.PNG;
		}
		// Quality 100 gives the largest JPEG output, and PNG ignores the quality value.
		bmp.compress(format, 100, output);

		// Recycling after compress is allowed because the encoded bytes already sit in output; the
		// caller must not use bmp afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}
    
    /**
	 * 获取顶层activity，当前始终返回 null
	 * @return
	 */
	public static Activity getTopActivity() {
        return null;
	}
}
