/*
 * Keeps one lazily created EventBus per integer key, so every caller passing the same key shares a
 * bus.
 */
package com.welmerex.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public class EventBusMap {
	private static Map<Integer, EventBus> mEventBusMap = new ConcurrentHashMap<Integer, EventBus>();
	
	public static final int SCREEN_RECORD = 1;
	
	public static EventBus get(int key) {
		EventBus eventBus;
		// Locking makes check-and-create atomic, so concurrent first calls get one bus.
		synchronized (mEventBusMap) {
			if(mEventBusMap.containsKey(key)){
				eventBus = mEventBusMap.get(key);
			}else{
				eventBus = new EventBus();
				mEventBusMap.put(key, eventBus);
			}
		}
		return eventBus;
	}
}
