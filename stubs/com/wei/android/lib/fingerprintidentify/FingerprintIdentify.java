// Stand-in for FingerprintIdentify (com.wei.android.lib.fingerprintidentify.FingerprintIdentify).
// This host has no fingerprint sensor, so it answers that there is no fingerprint hardware and no
// enrolled fingerprint, and no identification is ever started.
package com.wei.android.lib.fingerprintidentify;

import android.content.Context;

import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

public class FingerprintIdentify {
    public FingerprintIdentify(Context context, BaseFingerprint.FingerprintIdentifyExceptionListener exceptionListener) {
    }

    public boolean isHardwareEnable() {
        return false;
    }

    public boolean isRegisteredFingerprint() {
        return false;
    }

    /** Nothing to cancel: no identification is started without hardware. */
    public void cancelIdentify() {
    }
}
