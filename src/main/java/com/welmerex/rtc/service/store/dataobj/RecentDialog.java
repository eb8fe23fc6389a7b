package com.welmerex.rtc.service.store.dataobj;

// SKELETON-H6
public class RecentDialog {
}
