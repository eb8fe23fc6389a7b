package com.welmerex.voiceassistant;

// SKELETON-H6
public class VoiceAssistantData {
}
