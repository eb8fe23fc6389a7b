package com.welmerex.rtc.service.store.impl;

// SKELETON-H6
public class MediaManager {
}
