package com.welmerex.mobileark.localability.commonability;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welmerex.mobileark.localability.JsActivityResults;
import com.welmerex.mobileark.model.Global;
import com.welmerex.mobileark.ui.activity.location.LocationActivity;
import com.welmerex.util.ActivityManager;

/**
 * Where the device is, for H5 pages.
 */
public class LocationAbility {

    /** A known position younger than this is used without asking again. */
    static final long FRESH_MS = 2 * 60 * 1000;

    private static final LocationAbility sInstance = new LocationAbility();

    private LocationListener pending;

    public static LocationAbility getInstance() {
        return sInstance;
    }

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Reports latitude, longitude, accuracy (metres) and speed (m/s): a recent known position at
     * once, else the next one from the network or GPS. Fails without location permission or
     * when location is off.
     */
    @SuppressLint("MissingPermission")
    public synchronized void getLocation(final CommonAbilityCallBack callBack) {
        Context context = Global.getInstance().getContext();
        final ResultHolder result = new ResultHolder();
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result.success = false;
            result.resultMessage = "no location permission";
            callBack.onCallBack(result);
            return;
        }
        final LocationManager manager = manager(context);
        String provider = null;
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            result.success = false;
            result.resultMessage = "location service off";
            callBack.onCallBack(result);
            return;
        }
        Location last = manager.getLastKnownLocation(provider);
        if (last != null && System.currentTimeMillis() - last.getTime() < FRESH_MS) {
            callBack.onCallBack(toResult(last));
            return;
        }
        if (pending != null) {
            manager.removeUpdates(pending);
        }
        pending = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (LocationAbility.this) {
                    manager.removeUpdates(this);
                    if (pending == this) {
                        pending = null;
                    }
                }
                callBack.onCallBack(toResult(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // only positions matter here
            }

            @Override
            public void onProviderEnabled(String provider) {
                // the request stays registered and is answered with the next position
            }

            @Override
            public void onProviderDisabled(String provider) {
                // the request stays registered and is answered with the next position
            }
        };
        manager.requestLocationUpdates(provider, 0, 0, pending, Looper.getMainLooper());
    }

    static ResultHolder toResult(Location location) {
        ResultHolder result = new ResultHolder();
        result.success = true;
        result.mapReturnValue.put("latitude", location.getLatitude());
        result.mapReturnValue.put("longitude", location.getLongitude());
        result.mapReturnValue.put("accuracy", location.getAccuracy());
        result.mapReturnValue.put("speed", location.getSpeed());
        return result;
    }

    /**
     * Opens the place picker; its choice comes back through JsActivityResults (CHOOSE_LOCATION).
     * The picker searches around the device at its own range, so range is not passed on.
     */
    public void chooseLocation(String range) {
        Activity activity = ActivityManager.getScreenManager().currentActivity();
        LocationActivity.actionStart(activity, JsActivityResults.CHOOSE_LOCATION);
    }

    /** The page is gone: a pending position request and place choice are dropped. */
    public synchronized void onWorkFinished() {
        if (pending != null) {
            manager(Global.getInstance().getContext()).removeUpdates(pending);
            pending = null;
        }
        JsActivityResults.CallBackId_CHOOSE_LOCATION = -1;
    }
}
