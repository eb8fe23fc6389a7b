// Stand-in for FingerprintIdentify (com.wei.android.lib.fingerprintidentify.base.BaseFingerprint):
// the base of its fingerprint back ends; only its listener for exceptions is used.
package com.wei.android.lib.fingerprintidentify.base;

public abstract class BaseFingerprint {
    public interface FingerprintIdentifyExceptionListener {
        void onCatchException(Throwable exception);
    }
}
