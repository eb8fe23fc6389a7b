package com.welmerex.rtc.service;

// SKELETON-H6
public class DemoContactService {
}
