/*
 * Stand-in for the Esri ArcGIS Runtime spatial reference (com.esri.core.geometry.SpatialReference):
 * a well-known id.
 */
package com.esri.core.geometry;

public class SpatialReference {
	private final int wkid;

	private SpatialReference(int wkid) {
		this.wkid = wkid;
	}

	public static SpatialReference create(int wkid) {
		return new SpatialReference(wkid);
	}

	public int getID() {
		return wkid;
	}
}
