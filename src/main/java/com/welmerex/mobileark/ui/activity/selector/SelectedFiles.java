package com.welmerex.mobileark.ui.activity.selector;

import java.util.ArrayList;

/**
 * State of the file picker: the files chosen so far and its limits.
 */
public class SelectedFiles {

	/** Largest file that may be chosen, in MB; -1 for no limit. */
	public static long maxFileSize = -1;

	/** Most files that may be chosen; -1 for no limit. */
	public static int maxFileCount = -1;

	/** Paths of the chosen files, in the order they were chosen. */
	public static final ArrayList<String> files = new ArrayList<String>();
}
