/*
 * Turns a picture Uri into a file path on the device, or null when none can be found. getPath
 * picks the route by the Uri's form: document Uris by their provider authority, other content Uris
 * by a query, and file Uris by their own path. Each query route goes through dataColumn, which
 * reads the DATA column of the first row.
 */
package com.welmerex.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path of a picture the gallery or a document provider returned.
 */
public class GetImagePath {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = docId.split(":");
				// An id such as "primary:DCIM/a.jpg" gives the storage root plus "/DCIM/a.jpg";
				// other volumes fall through to null.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					// A non-numeric document id here returns null through the catch.
					Uri content = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return dataColumn(context, content, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				// An id such as "image:42" gives "42" as the _id; an id without a colon is used
				// whole.
				return dataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split.length > 1 ? split[1] : split[0] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return dataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection,
					args, null);
			// A null or empty cursor gives null; the finally block closes the cursor on every
			// path, including after the return.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
