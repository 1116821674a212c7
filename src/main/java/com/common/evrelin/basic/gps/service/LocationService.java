/*
 * Declares only the TrackRecorder callback for recorded locations.
 */
package com.common.evrelin.basic.gps.service;

import android.location.Location;

/**
 * 定位服务
 */
public class LocationService {

    /**
     * 接收 RecordCoordinate 每个时间段内选出的最佳位置
     */
    public interface TrackRecorder {
        void record(Location location);
    }
}
