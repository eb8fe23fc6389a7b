package com.welmerex.mobileark.pad.activity.app;

import com.welmerex.mobileark.ui.activity.app.AppStoreActivity;

/**
 * The app store on a pad, opened from the add cell of the pad workbench: the same store screen.
 */
public class AppMainPadActivity extends AppStoreActivity {
}
