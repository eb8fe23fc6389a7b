package com.welmerex.voiceassistant;

/**
 * Whether the voice assistant's wake-up listening is running now.
 */
public class VoiceAssistantData {

	private static boolean sListening = false;

	public static boolean getAL() {
		return sListening;
	}

	public static void setAL(boolean listening) {
		sListening = listening;
	}
}
