/*
 * Reports device shakes to a single page callback. watchShake stores the callback and registers
 * this one listener. onSensorChanged reports a strong enough reading, and clearShake unregisters
 * the listener. shakeCallBack and lastShake are read and written only under the instance lock.
 */
package com.welmerex.mobileark.localability.commonability;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.welmerex.mobileark.model.Global;

/**
 * Tells a page when the device is shaken: an acceleration (gravity included) above SHAKE_LIMIT,
 * at most once per SHAKE_INTERVAL_MS.
 */
public class SensorAbility implements SensorEventListener {

    /** m/s²; about 1.6 times gravity. */
    static final float SHAKE_LIMIT = 16f;
    /**
     * A shake within this window of the last report is dropped: reports at 0 ms and 1000 ms pass,
     * while one at 400 ms does not.
     */
    static final long SHAKE_INTERVAL_MS = 1000;

    private static final SensorAbility sInstance = new SensorAbility();

    private CommonAbilityCallBack shakeCallBack;
    private long lastShake;

    public static SensorAbility getInstance() {
        return sInstance;
    }

    private SensorManager sensorManager() {
        return (SensorManager) Global.getInstance().getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Reports every shake to callBack until clearShake; a device without accelerometer fails. */
    public synchronized void watchShake(CommonAbilityCallBack callBack) {
        SensorManager manager = sensorManager();
        Sensor accelerometer = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            ResultHolder result = new ResultHolder();
            result.success = false;
            result.resultMessage = "accelerometer not available";
            callBack.onCallBack(result);
            return;
        }
        if (shakeCallBack != null) {
            // A second watchShake replaces the earlier callback, which then gets no more shakes.
            manager.unregisterListener(this);
        }
        shakeCallBack = callBack;
        // Zero lets the first strong reading be reported at once, since the current time is far
        // past 1000 ms.
        lastShake = 0;
        manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /** Stops reporting shakes. */
    public synchronized ResultHolder clearShake() {
        ResultHolder result = new ResultHolder();
        // Without an active watch the call changes nothing and still succeeds.
        if (shakeCallBack != null) {
            SensorManager manager = sensorManager();
            if (manager != null) {
                manager.unregisterListener(this);
            }
            shakeCallBack = null;
        }
        result.success = true;
        return result;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // At rest the magnitude is about gravity, 9.8, so a still device stays below the limit;
        // x=10, y=10, z=8 gives about 16.2 and counts as a shake.
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        CommonAbilityCallBack callBack;
        // The callback is copied under the lock but called after it is released, so the lock is
        // not held while the page is told.
        synchronized (this) {
            long now = System.currentTimeMillis();
            if (shakeCallBack == null || acceleration < SHAKE_LIMIT || now - lastShake < SHAKE_INTERVAL_MS) {
                return;
            }
            lastShake = now;
            callBack = shakeCallBack;
        }
        ResultHolder result = new ResultHolder();
        result.success = true;
        callBack.onCallBack(result);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // accuracy does not change how shakes are told apart
    }
}
