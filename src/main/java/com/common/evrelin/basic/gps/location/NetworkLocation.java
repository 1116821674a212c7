/*
 * Listens to the network location provider and keeps its newest fix until a poll takes it. A
 * single LocationListener records each update in currLocation and passes it on, either through
 * onNetworkLocationChanged of a GisLocationListener or through an ObtainLocationListener,
 * whichever locationAcquire overload set the mode last. getCurrLocation and getOldLocation serve
 * the polling side. close unregisters the listener, which needs locationAcquire to have set
 * locationManager first.
 */
package com.common.evrelin.basic.gps.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.common.evrelin.basic.gps.location.GisLocation.GisLocationListener;
import com.common.evrelin.basic.gps.location.GisLocation.ObtainLocationListener;

/**
 * 基站位置获取<br>
 * 包括:<br>
 * 1：wifi定位<br>
 * 2：AGPS定位<br>
 *
 */
public class NetworkLocation {

    /**
     * Stays null until a locationAcquire call assigns it.
     */
    private LocationManager locationManager;
    /**
     * 判断是否为gis监听
     **/
    private boolean isGisListener = false;
    /**
     * gis监听接口
     **/
    private GisLocationListener listener;
    /**
     * 定位监听接口
     **/
    private ObtainLocationListener obtainListener;
    /**
     * 定位监听
     **/
    private LocationListener locationListener = new LocationListener() {
        /*位置发生变化时调用的方法*/
        public void onLocationChanged(Location location) {
            currLocation = location;
            // The flag routes each update to exactly one of the two listener fields; the other is
            // ignored even if it was set earlier.
            if (isGisListener) {
                if (listener != null) {
                    listener.onNetworkLocationChanged(location);
                }
            } else {
                if (obtainListener != null) {
                    obtainListener.onLocationChanged(location);
                }
            }
        }

        /*当 Provider 被用户关闭时调用的方法*/
        public void onProviderDisabled(String provider) {
            // A disabled provider clears only the fresh fix, so polling falls back to oldLocation,
            // and null is passed on so the listener can tell the source is gone.
            currLocation = null;
            if (isGisListener) {
                if (listener != null) {
                    listener.onNetworkLocationChanged(null);
                }
            } else {
                if (obtainListener != null) {
                    obtainListener.onLocationChanged(null);
                }
            }

        }

        /*当 Provider 可用时调用的方法*/
        public void onProviderEnabled(String provider) {
        }

        /*当 Provider 状态发生变化时调用的方法*/
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    };

    /**
     * 当前位置
     **/
    private Location currLocation;
    /**
     * 旧的位置
     **/
    private Location oldLocation;
    /**
     * 上下文
     **/
    private Context mContext;

    /**
     * @param context
     */
    protected NetworkLocation(Context context) {
        // The constructor is protected, so instances come from this package or subclasses, and
        // registration waits for locationAcquire.
        mContext = context;
    }

    /**
     * 监听 wifi、AGPS位置,并且在位置改变时通知GIS
     *
     * @param minTime
     * @param minDistance
     * @param listener
     */
    public void locationAcquire(long minTime, float minDistance,
                                GisLocationListener listener) {
        // Calling this overload after the other one switches all later updates to the GIS
        // listener.
        isGisListener = true;
        this.listener = listener;
        // 获取系统定位管理类
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // 注册监听
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                locationListener);
    }

    /**
     * 监听 wifi、AGPS位置
     *
     * @param minTime
     * @param minDistance
     * @param listener
     */
    public void locationAcquire(long minTime, float minDistance,
                                ObtainLocationListener listener) {
        isGisListener = false;
        obtainListener = listener;
        // 获取系统定位管理类
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // 注册监听
        locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, minTime, minDistance,
                locationListener);
    }

    /**
     * 获取当前位置
     *
     * @return
     */
    public Location getCurrLocation() {
        // Each fresh fix is handed out once: with fix B pending, this call returns B, stores it as
        // oldLocation and clears currLocation.
        if (currLocation != null) {
            oldLocation = currLocation;
            currLocation = null;
            return oldLocation;
        }
        // Reached only when currLocation is null, so having no fresh fix yields null.
        return currLocation;

    }

    /**
     * 获取旧位置
     *
     * @return
     */
    public Location getOldLocation() {
        // Keeps the last fix that getCurrLocation returned, not the last one received.
        return oldLocation;
    }

    /**
     * 释放资源
     */
    public void close() {
        // Removes only this object's listener, so the provider stops calling it.
        locationManager.removeUpdates(locationListener);
    }
}
