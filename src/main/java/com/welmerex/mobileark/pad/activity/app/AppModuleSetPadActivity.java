package com.welmerex.mobileark.pad.activity.app;

import com.welmerex.mobileark.ui.activity.app.ExmobiModuleSetActivity;

/**
 * Chooses the modules of the pad workbench: the same screen as on a phone.
 */
public class AppModuleSetPadActivity extends ExmobiModuleSetActivity {
}
