package com.welmerex.rtc;

// SKELETON-H6
public class SystemConfig {
}
