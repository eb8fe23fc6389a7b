/*
 * Reports whether wake-up should trigger the voice assistant. The stored preference is used only
 * when the build's audio_assistant string resource enables the feature.
 */
package com.welmerex.mobileark.model;

import android.content.Context;

import com.welmerex.mplus.R;
import com.welmerex.util.ActivityUtil;

public class EnableVoiceAssistantByWake {
	private static final String ENABLE_VOICE_ASSISTANT_BY_WAKE = "enable_voice_assistant_by_wake";

	public static boolean getEnableVoiceAssistantByWake(Context context) {
	
		// Only the exact string "true" in R.string.audio_assistant opens the gate. Any other value
		// returns false whatever is saved. With the gate open, an unsaved preference reads true.
		if(context.getString(R.string.audio_assistant).equals("true")){
			     // real func
				Boolean info = (Boolean) ActivityUtil.getPreference(context,
						ENABLE_VOICE_ASSISTANT_BY_WAKE, true);
                 return info;
		}else{
			// default
			return false;
		}
	}

	/**
	 * This saves even while the resource gate is off, so the stored value is what the getter
	 * returns once the resource reads "true".
	 */
	public static void setEnableVoiceAssistantByWake(Context context,boolean info)
	{
		ActivityUtil.savePreference(context, ENABLE_VOICE_ASSISTANT_BY_WAKE, info);
	}
}
