/*
 * Keeps one lazily created SoundPool with three preloaded ring sounds and plays one looping ring
 * at a time. Each play method stops the tracked stream first. It can then switch audio to
 * communication mode with the speaker on. Finally it starts its sound and records the new stream
 * ID for stopRing.
 */
package com.welmerex.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.welmerex.mobileark.model.Global;

import java.io.IOException;

public class SoundPoolUtils {
	
	private static SoundPoolUtils instance;
	private Context context;
	
	private SoundPool soundPool;
	private int currentSteamId = -1;

	private int phoneRingId = -1;
	private int outRingId = -1;
	private int busyRingId = -1;
	
	private SoundPoolUtils() {
		
	}

	public static SoundPoolUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPoolUtils();
			// Only the first caller's context is kept; contexts passed by later calls are ignored.
			instance.context = context;
			if (Build.VERSION.SDK_INT >= 21) {
				 SoundPool.Builder builder= new  SoundPool.Builder();
				 //传入音频的数量
				 builder.setMaxStreams(1);
				 //AudioAttributes是一个封装音频各种属性的类
				 AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
				 //设置音频流的合适属性
				 attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
				 builder.setAudioAttributes(attrBuilder.build());
				 instance.soundPool = builder.build();
			}else{
				// Older platforms get a pool of up to three streams on the system stream. Newer
				// ones get a single stream with music-stream attributes.
				instance.soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 5); //音池总数量
			}
			try {
				// Assets load in this order, so an IOException leaves the failing ID and every
				// later one at -1.
				instance.phoneRingId = instance.loadAsset("phonering.mp3", 2);
				instance.outRingId = instance.loadAsset("ringback.mp3", 2);
				instance.busyRingId = instance.loadAsset("busy.mp3", 1);
			} catch (IOException e) {
			}
		}
		return instance;
	}
	
	private int loadAsset(String name, int priority) throws IOException {
		// Assets are opened through the Global context, not the stored one. The descriptor is
		// closed once load has been given it.
		AssetFileDescriptor afd = Global.getInstance().getContext().getAssets().openFd(name);
		try {
			return soundPool.load(afd, priority);
		} finally {
			try {
				afd.close();
			} catch (IOException ignored) {
			}
		}
	}

	public void init() {

	}

	public void playPhoneRing(boolean isSpeakerOn) {
		stopRing();
		if(isSpeakerOn){
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			am.setSpeakerphoneOn(true);
		}
		playSound(phoneRingId);
	}

	public void playOutRing(boolean isSpeakerOn) {
		stopRing();
		if(isSpeakerOn){
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			am.setSpeakerphoneOn(true);
		}
		playSound(outRingId);
	}

	public void playBusyRing(boolean isSpeakerOn) {
		stopRing();
		if(isSpeakerOn){
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setMode(AudioManager.MODE_IN_COMMUNICATION);
			am.setSpeakerphoneOn(true);
		}
		playSound(busyRingId);
	}

	public void playSound(int soundId) {
		// A loop count of -1 repeats until stopRing. The returned ID replaces any earlier one, so
		// only the latest stream can be stopped.
		currentSteamId = soundPool.play(soundId, 1, 1, 0, -1, 1);
	}

	public void stopRing() {

		if (soundPool != null && currentSteamId != -1) {
			soundPool.stop(currentSteamId);
			// Resetting to -1 makes repeated stopRing calls do nothing.
			currentSteamId = -1;
		}
	}

}
