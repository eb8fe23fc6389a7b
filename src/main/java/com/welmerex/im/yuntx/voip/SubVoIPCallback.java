package com.welmerex.im.yuntx.voip;

// SKELETON-H6
public class SubVoIPCallback {
}
