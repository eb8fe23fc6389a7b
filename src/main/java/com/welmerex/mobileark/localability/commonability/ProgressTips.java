package com.welmerex.mobileark.localability.commonability;

import android.app.Activity;
import android.app.ProgressDialog;

import com.welmerex.mobileark.ui.fragment.Html5Fragment;

/**
 * The waiting dialog a page may ask for (isShowProgressTips "1") while a file goes to or comes
 * from the server.
 */
class ProgressTips {
    private final ProgressDialog dialog;

    private ProgressTips(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    /** Shows the dialog over fragment's screen when asked for; null when not. */
    static ProgressTips show(Html5Fragment fragment, String isShowProgressTips) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        if (!"1".equals(isShowProgressTips) || activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        return new ProgressTips(dialog);
    }

    static void dismiss(ProgressTips tips) {
        if (tips != null && tips.dialog.isShowing()) {
            tips.dialog.dismiss();
        }
    }
}
