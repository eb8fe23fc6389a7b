package com.welmerex.photoview.ui;

// SKELETON-H6
public class ViewPagerActivity {
}
