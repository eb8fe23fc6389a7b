package com.welmerex.mobileark.pad.activity.app;

import com.welmerex.mobileark.ui.activity.app.AppDetailActivity;

/**
 * The app detail screen on a pad: the same screen, its own entry so that pads start it (the
 * pad's landscape orientation is set by BaseActivity).
 */
public class AppDetailPadActivity extends AppDetailActivity {
}
