/*
 * Keeps one fix per time window, the most accurate seen, and passes it to the TrackRecorder when a
 * fix arrives more than interval ms after the window began.
 */
package com.common.evrelin.basic.gps.service;

import android.location.Location;

/**
 * 轨迹记录
 */
public class RecordCoordinate {
    private long interval;
    private LocationService.TrackRecorder trackRecorder;
    /**
     * Static, so all instances share one held fix and window start.
     */
    public static Location lastLocation;
    public static long t0 = 0;

    public RecordCoordinate(long timeInterval,
                            LocationService.TrackRecorder trackRecorder) {

        interval = timeInterval;
        this.trackRecorder = trackRecorder;
    }

    public void record(Location location) {

        if (lastLocation == null) {
            lastLocation = location;
            t0 = location.getTime();
        } else {
            long t1 = location.getTime();
            // E.g. interval 5000, t0 1000: a fix at 7000 flushes the held fix and starts a new
            // window at 7000.
            if (t1 - t0 > interval) {
                handle(lastLocation);
                lastLocation = location;
                t0 = location.getTime();
            }
            float acc0 = lastLocation.getAccuracy();
            float acc1 = location.getAccuracy();
            if (acc1 > acc0) {
            } else {
                lastLocation = location;
            }
        }
    }

    public void handle(Location location) {
        if (trackRecorder != null) {
            trackRecorder.record(location);
        }
    }
}
