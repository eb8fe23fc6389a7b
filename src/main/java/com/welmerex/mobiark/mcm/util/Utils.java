package com.welmerex.mobiark.mcm.util;

import android.content.Context;

public class Utils {

	private Utils() {
	}

	/**
	 * The id of a resource named like "R.string.name" in the app's package; 0 when there is none.
	 */
	public static int getResourcesIdentifier(Context context, String name) {
		String[] parts = name.split("\\.");
		if (parts.length != 3) {
			return 0;
		}
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}
}
