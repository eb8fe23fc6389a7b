package com.welmerex.im.imManger;

// SKELETON-H6
public class DownFileCallback {
}
