/*
 * Shows the user's position as an arrow marker on a map, fed by caller-supplied locations and by
 * orientation readings from OrientationSensor through one shared IPositionOrientation object. The
 * constructor loads the arrows and wires the sensor; registerSensorListener and
 * unregisterSensorListener start and stop readings. Orientation changes are ignored until the
 * first location arrives. Optionally it also keeps one dashed bearing line and one route line,
 * each replaced when a new one is set.
 */
package com.common.evrelin.basic.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;

public class Navigation {
    private GraphicsLayer mGraphicsLayer;

    private MapView mMapView;

    /**
     * Id of the position marker; -1 until the first location adds it.
     */
    private int graphicUid = -1;

    private DestinationBearing destinationBearing;

    private DestinationNavigation destinationNavigation;

    /**
     * Volatile so a value written by setAutomaticLocation is seen by the next location update on
     * whichever thread delivers it.
     */
    private volatile boolean automaticLocation;

    private OrientationSensor mOrientationSensor;

    public Navigation(Context context, MapView mapView, GraphicsLayer graphicsLayer) {
        // Arrows are loaded before the sensor is wired, so they are in place before any reading is
        // shown.
        BearingDrawables.loadDrawables(context.getResources());
        this.mMapView = mapView;
        this.mGraphicsLayer = graphicsLayer;
        mOrientationSensor = new OrientationSensor(context);
        // The field initializer below has already run at this point, so a non-null listener is
        // handed over.
        mOrientationSensor.setIPositionOrientation(mIPositionOrientation);
    }

    private final IPositionOrientation mIPositionOrientation = new IPositionOrientation() {
        // Last location, reused to redraw the marker when only the orientation changes.
        private Point point = null;

        @Override
        public synchronized void updateLocation(Point point) {
            this.point = point;
            // The first fix adds the marker with arrow[0]; later fixes only move it, and only
            // those follow the map when automatic location is on.
            if (graphicUid == -1) {
                Drawable drawable = BearingDrawables.arrow[0];
                PictureMarkerSymbol pms = new PictureMarkerSymbol(drawable);
                Graphic graphic = new Graphic(point, pms);
                graphicUid = mGraphicsLayer.addGraphic(graphic);
            } else {
                mGraphicsLayer.updateGraphic(graphicUid, point);
                if (automaticLocation) {
                    mMapView.setResolution(10);
                    mMapView.centerAt(point, true);
                }
            }
        }

        @Override
        public synchronized void updateOrientation(int bearing, float azimuth) {
            if (point != null) {
                // The step index 0 to 17 picks the arrow, and the whole graphic is replaced so its
                // symbol changes.
                Drawable bearingDarwable = BearingDrawables.arrow[bearing];
                PictureMarkerSymbol pms = new PictureMarkerSymbol(bearingDarwable);
                Graphic personPic = new Graphic(point, pms);
                mGraphicsLayer.updateGraphic(graphicUid, personPic);
            }
        }
    };

    public void updateLocation(Point point) {
        if (mIPositionOrientation != null) {
            mIPositionOrientation.updateLocation(point);
        }
    }

    /**
     * Does nothing until a DestinationBearing has been set.
     */
    public void updateDestinationBearing(Point point) {
        if (destinationBearing != null) {
            destinationBearing.updateDashLine(point);
        }
    }

    public void setAutomaticLocation(boolean automaticLocation) {
        this.automaticLocation = automaticLocation;
    }

    public void registerSensorListener() {
        mOrientationSensor.registerListener();
    }

    public void unregisterSensorListener() {
        mOrientationSensor.unregisterListener();
    }

    public void setDestinationBearing(DestinationBearing destinationBearing) {
        // The old line is removed from its layer before the new object takes its place.
        if (this.destinationBearing != null) {
            this.destinationBearing.clear();
            this.destinationBearing = null;
        }
        this.destinationBearing = destinationBearing;
    }

    public void removeDestinationBearing(DestinationBearing destinationBearing) {
        // Clears the object passed in and drops the stored one regardless of whether they are the
        // same.
        destinationBearing.clear();
        this.destinationBearing = null;
    }

    public void setDestNaviPath(GraphicsLayer graphicsLayer, Geometry geo) {
        if (destinationNavigation != null) {
            destinationNavigation.clear();
            destinationNavigation = null;
        }
        // A new DestinationNavigation is made on each call, drawing on the layer given here.
        destinationNavigation = new DestinationNavigation(graphicsLayer);
        destinationNavigation.drawDestinationPath(geo);
    }

    public void removeDestNaviPath() {
        if (destinationNavigation != null) {
            destinationNavigation.clear();
            destinationNavigation = null;
        }
    }
}
