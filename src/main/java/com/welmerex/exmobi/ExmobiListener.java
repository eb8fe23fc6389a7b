package com.welmerex.exmobi;

/**
 * Result of installing, updating or removing an ExMobi app (ExmobiUtil.setupApp, upadateApp,
 * removeApp), given on the main thread. operationType is one of ExmobiUtil.OPERATION_*;
 * errorCode one of ExmobiUtil.ERROR_*.
 */
public interface ExmobiListener {
    void onSuccess(int operationType);

    void onError(int operationType, int errorCode);
}
