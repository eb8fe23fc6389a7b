package com.welmerex.mobileark.pad.activity.app;

import com.welmerex.mobileark.ui.activity.app.AppImagesActivity;

/**
 * The full size app pictures on a pad: the same screen as on a phone, started by pads.
 */
public class AppImagesPadActivity extends AppImagesActivity {
}
