package com.welmerex.im.imgroup;

// SKELETON-H6
public class YuntxGroupNoticeHelper {
}
