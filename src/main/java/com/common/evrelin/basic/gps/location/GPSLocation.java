/*
 * Registers one LocationListener for the GPS provider and keeps its latest fix for polling. Each
 * update is stored in currLocation and forwarded to either a GisLocationListener or an
 * ObtainLocationListener, whichever locationAcquire overload ran last. getCurrLocation hands out a
 * stored fix once and keeps it as oldLocation. close removes the listener, so it must come after a
 * locationAcquire call.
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
 * gps位置获取
 *
 */
public class GPSLocation {

    /**
     * Null until locationAcquire runs, which is the only place it is set.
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
            // Only one callback hears of each update: onGpsLocationChanged in GIS mode, the obtain
            // listener otherwise.
            if (isGisListener) {
                if (listener != null) {
                    listener.onGpsLocationChanged(location);
                }
            } else {
                if (obtainListener != null) {
                    obtainListener.onLocationChanged(location);
                }
            }

        }

        /*当 Provider 被用户关闭时调用的方法*/
        public void onProviderDisabled(String provider) {
            // Dropping the unread fix makes the next getCurrLocation return null, and the listener
            // receives null as its sign that GPS went off; oldLocation is kept.
            currLocation = null;
            if (isGisListener) {
                if (listener != null) {
                    listener.onGpsLocationChanged(null);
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
    protected GPSLocation(Context context) {
        // Only stores the context; nothing is registered until locationAcquire.
        mContext = context;
    }

    /**
     * gps位置获取
     *
     * @param minTime     最小时间
     * @param minDistance 最小距离
     * @param listener
     */
    public void locationAcquire(long minTime, float minDistance,
                                GisLocationListener listener) {
        this.listener = listener;
        // Setting the mode before registering lets the very first update reach this listener.
        isGisListener = true;
        // 获取系统location管理
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // 注册监听
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                minTime, minDistance, locationListener);
    }

    /**
     * 定位获取gps位置
     *
     * @param minTime     最小时间
     * @param minDistance 最小距离
     * @param listener
     */
    public void locationAcquire(long minTime, float minDistance,
                                ObtainLocationListener listener) {
        obtainListener = listener;
        isGisListener = false;
        // 获取系统location管理
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        // 注册监听
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                minTime, minDistance, locationListener);
    }

    /**
     * 获取当前位置
     *
     * @return
     */
    public Location getCurrLocation() {
        // A fix is returned once: if fix A arrived, the first call returns A and moves it to
        // oldLocation, and a second call returns null until a new update arrives.
        if (currLocation != null) {
            oldLocation = currLocation;
            currLocation = null;
            return oldLocation;
        }
        return currLocation;

    }

    /**
     * 获取旧位置
     *
     * @return
     */
    public Location getOldLocation() {
        // Set only by getCurrLocation, so a fix that was never polled is not here, and disabling
        // the provider does not clear it.
        return oldLocation;
    }

    /**
     * 释放资源
     */
    public void close() {
        locationManager.removeUpdates(locationListener);
    }
}
