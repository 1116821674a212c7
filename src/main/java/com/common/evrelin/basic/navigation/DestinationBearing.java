/*
 * Draws one dashed line from a moving start point to a fixed destination on a graphics layer,
 * reusing a single graphic. setStartPoint and setDestPoint must be called before updateDashLine,
 * which compares against the start point and draws toward the destination.
 */
package com.common.evrelin.basic.navigation;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;

public class DestinationBearing {
    private GraphicsLayer mGraphicsLayer;

    /**
     * -1 means no graphic is on the layer; otherwise it holds the id the layer returned.
     */
    private int graphicUid = -1;

    private Point startPoint;

    private Point destPoint;

    public DestinationBearing(GraphicsLayer graphicsLayer) {
        this.mGraphicsLayer = graphicsLayer;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point startPoint) {
        this.startPoint = startPoint;
    }

    public Point getDestPoint() {
        return destPoint;
    }

    public void setDestPoint(Point destPoint) {
        this.destPoint = destPoint;
    }

    public void updateDashLine(Point point) {
        // Redraws only when the point has moved, then keeps it as the new start for the next
        // comparison.
        if (!startPoint.equals(point)) {
            drawDashLine(point);
            startPoint = point;
        }
    }

    public void drawDashLine(Point point) {
        Polyline polyline = new Polyline();
        polyline.startPath(point);
        polyline.lineTo(destPoint);
        // The first draw adds the dashed graphic; later draws replace only its geometry and keep
        // the symbol.
        if (graphicUid == -1) {
            SimpleLineSymbol sls = new SimpleLineSymbol(0x88878787, 3, SimpleLineSymbol.STYLE.DASH);
            Graphic graphic = new Graphic(polyline, sls);
            graphicUid = mGraphicsLayer.addGraphic(graphic);
        } else {
            mGraphicsLayer.updateGraphic(graphicUid, polyline);
        }
    }

    public void clear() {
        if (graphicUid != -1) {
            mGraphicsLayer.removeGraphic(graphicUid);
            // Reset so the next draw adds a fresh graphic instead of updating a removed one.
            graphicUid = -1;
        }
    }
}
