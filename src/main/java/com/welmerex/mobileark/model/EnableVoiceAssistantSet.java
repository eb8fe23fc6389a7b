/*
 * Stores the general voice-assistant on/off preference under a fixed key. It reads true until a
 * value has been saved.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.util.ActivityUtil;

public class EnableVoiceAssistantSet {
	private static final String ENABLE_VOICE_ASSISTANT = "enable_voice_assistant";

	/**
	 * Unlike the pull and wake settings, this getter has no audio_assistant resource check. It
	 * returns the stored value as it is.
	 */
	public static boolean getEnableVoiceAssistantSetting(Context context) {
		Boolean info = (Boolean) ActivityUtil.getPreference(context,
				ENABLE_VOICE_ASSISTANT, true);
		return info;
	}

	public static void setEnableVoiceAssistantSetting(Context context,
			boolean info) {
		ActivityUtil.savePreference(context, ENABLE_VOICE_ASSISTANT, info);
	}
}
