/*
 * Stand-in for the Esri ArcGIS Runtime identify parameters
 * (com.esri.core.tasks.ags.identify.IdentifyParameters): the values of a REST identify request.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.SpatialReference;

public class IdentifyParameters {
	int tolerance;
	int dpi = 96;
	int[] layers;
	Geometry geometry;
	SpatialReference spatialReference;
	int mapHeight;
	int mapWidth;
	boolean returnGeometry = true;
	Envelope mapExtent;

	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	public void setDPI(int dpi) {
		this.dpi = dpi;
	}

	public void setLayers(int[] layers) {
		this.layers = layers;
	}

	public void setGeometry(Geometry geometry) {
		this.geometry = geometry;
	}

	public void setSpatialReference(SpatialReference spatialReference) {
		this.spatialReference = spatialReference;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public void setReturnGeometry(boolean returnGeometry) {
		this.returnGeometry = returnGeometry;
	}

	public void setMapExtent(Envelope mapExtent) {
		this.mapExtent = mapExtent;
	}
}
