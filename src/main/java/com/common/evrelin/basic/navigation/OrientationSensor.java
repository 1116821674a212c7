/*
 * Listens to the device orientation sensor, turns each azimuth into one of 18 bearing steps, and
 * tells the IPositionOrientation listener only when the step changes. Call
 * setIPositionOrientation, then registerListener; unregisterListener stops readings only if
 * registration succeeded.
 */
package com.common.evrelin.basic.navigation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

public class OrientationSensor {
    private final String TAG = this.getClass().getName();

    private SensorManager mSensorManager;
    private IPositionOrientation mIPositionOrientation;
    /**
     * True only when registerListener found a sensor and the manager accepted the listener.
     */
    private boolean mRegisteredSensor = false;

    public OrientationSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setIPositionOrientation(IPositionOrientation pointOrientation) {
        this.mIPositionOrientation = pointOrientation;
    }

    public void registerListener() {
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        // Without an orientation sensor nothing is registered and no updates ever arrive.
        if (sensors.size() > 0) {
            Sensor sensor = sensors.get(0);
            // The fastest rate is used; the step check below keeps most readings from reaching the
            // listener.
            mRegisteredSensor = mSensorManager.registerListener(mySensorListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    public void unregisterListener() {
        if (mRegisteredSensor) {
            mSensorManager.unregisterListener(mySensorListener);
        }
    }

    private final SensorEventListener mySensorListener = new SensorEventListener() {
        // Starts at -1 so the first reading always reports.
        int bearing = -1;

        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_ORIENTATION:
                    // The first value of an orientation event is the azimuth in degrees, 0 to 360.
                    float azimuth = event.values[0];
                    int b = getBearing(azimuth);
                    if (bearing != b) {
                        bearing = b;
                        if (mIPositionOrientation != null) {
                            mIPositionOrientation.updateOrientation(bearing, azimuth);
                        }
                        Log.v(TAG, "sensorChanged... Azimuth (" + azimuth + ")");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // IGNORE
        }

        // Maps the azimuth to one of 18 steps of 20 degrees
        private int getBearing(float azimuth) {
            // Step k covers azimuths from 20k - 10 up to 20k + 10: 9.9 gives 19.9 / 20 = 0, 10
            // gives 1, and 355 gives 18, folded to 0 so the top slot is never used.
            int b = (int) ((azimuth + 10) / 20);
            if (b == 18) {
                b = 0;
            }
            return b;
        }
    };
}
