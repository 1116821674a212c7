package com.common.evrelin.basic.navigation;

import com.esri.core.geometry.Point;

/**
 * Receives position and orientation updates to show on the map.
 */
public interface IPositionOrientation {

    void updateLocation(Point point);

    /**
     * The bearing is a step index from 0 to 17 into BearingDrawables.arrow; the azimuth is the raw
     * sensor degrees.
     */
    void updateOrientation(int bearing, float azimuth);

}
