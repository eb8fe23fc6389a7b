package com.welmerex.mediaselector.ui;

// SKELETON-H6
public class WxAlbumActivity {
}
