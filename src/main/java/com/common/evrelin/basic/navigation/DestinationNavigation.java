/*
 * Draws a route geometry as one opaque blue solid line, five wide, on a graphics layer, adding it
 * on the first call and afterwards replacing only its geometry.
 */
package com.common.evrelin.basic.navigation;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;

public class DestinationNavigation {

    /**
     * -1 until the first draw; then the layer's id for updating and removal.
     */
    private int graphicUid = -1;
    GraphicsLayer mGraphicsLayer;
    public DestinationNavigation(GraphicsLayer graphicsLayer) {
        this.mGraphicsLayer = graphicsLayer;
    }

    public void drawDestinationPath(Geometry geo) {
        if (graphicUid == -1) {
            SimpleLineSymbol sls = new SimpleLineSymbol(0xff0000ff, 5, SimpleLineSymbol.STYLE.SOLID);
            Graphic graphic = new Graphic(geo, sls);
            graphicUid = mGraphicsLayer.addGraphic(graphic);
        } else {
            mGraphicsLayer.updateGraphic(graphicUid, geo);
        }
    }

    public void clear() {
        if (graphicUid != -1) {
            mGraphicsLayer.removeGraphic(graphicUid);
        }
    }
}
