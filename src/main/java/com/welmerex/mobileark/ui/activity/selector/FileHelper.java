package com.welmerex.mobileark.ui.activity.selector;

import com.welmerex.mplus.R;

import java.text.DecimalFormat;

/**
 * File helpers of the file picker: readable sizes and the icon of a file type.
 */
public class FileHelper {

	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * Size in the largest fitting unit with two decimals, e.g. 1536 gives "1.50KB"; 0 gives "0B".
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size <= 0) {
			return "0B";
		} else if (size < KB) {
			return size + "B";
		} else if (size < MB) {
			return df.format((double) size / KB) + "KB";
		} else if (size < GB) {
			return df.format((double) size / MB) + "MB";
		}
		return df.format((double) size / GB) + "GB";
	}

	/**
	 * Size of a video: the same units with one decimal, e.g. 5 347 737 gives "5.1MB".
	 */
	public static String FormetVideoFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (size <= 0) {
			return "0B";
		} else if (size < KB) {
			return size + "B";
		} else if (size < MB) {
			return df.format((double) size / KB) + "KB";
		} else if (size < GB) {
			return df.format((double) size / MB) + "MB";
		}
		return df.format((double) size / GB) + "GB";
	}

	/**
	 * Icon of a file by its name's extension.
	 */
	public static int getImageByName(String name) {
		if (name == null || name.lastIndexOf('.') < 0) {
			return R.drawable.mobark_info_file_default;
		}
		return getImageBySuffix(name.substring(name.lastIndexOf('.') + 1));
	}

	/**
	 * Icon of a file type by its extension (without the dot), any case; unknown types get the
	 * plain file icon.
	 */
	public static int getImageBySuffix(String suffix) {
		if (suffix == null) {
			return R.drawable.mobark_info_file_default;
		}
		String s = suffix.toLowerCase();
		if (s.equals("doc") || s.equals("docx")) {
			return R.drawable.mobark_info_file_doc;
		} else if (s.equals("xls") || s.equals("xlsx")) {
			return R.drawable.mobark_info_file_xls;
		} else if (s.equals("ppt") || s.equals("pptx")) {
			return R.drawable.mobark_info_file_ppt;
		} else if (s.equals("png") || s.equals("jpg") || s.equals("jpeg") || s.equals("bmp") || s.equals("gif")) {
			return R.drawable.mobark_info_file_img;
		} else if (s.equals("pdf")) {
			return R.drawable.mobark_info_file_pdf;
		} else if (s.equals("txt")) {
			return R.drawable.mobark_info_file_txt;
		} else if (s.equals("zip") || s.equals("rar")) {
			return R.drawable.mobark_info_file_rar;
		} else if (s.equals("dps")) {
			return R.drawable.mobark_info_file_dps;
		} else if (s.equals("mp3") || s.equals("wav") || s.equals("ape") || s.equals("flac") || s.equals("wave")
				|| s.equals("amr") || s.equals("aac") || s.equals("mid")) {
			return R.drawable.mobark_info_file_music;
		} else if (s.equals("mp4") || s.equals("avi") || s.equals("rvmb") || s.equals("mkv") || s.equals("rm")
				|| s.equals("mpg") || s.equals("3gp") || s.equals("vob") || s.equals("mpeg") || s.equals("mov")
				|| s.equals("flv")) {
			return R.drawable.mobark_info_file_vedio;
		}
		return R.drawable.mobark_info_file_default;
	}
}
