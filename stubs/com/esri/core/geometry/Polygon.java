/*
 * Stand-in for the Esri ArcGIS Runtime polygon (com.esri.core.geometry.Polygon): rings, closed
 * implicitly.
 */
package com.esri.core.geometry;

public class Polygon extends MultiPath {
	@Override
	public Type getType() {
		return Type.POLYGON;
	}

	@Override
	boolean closed() {
		return true;
	}
}
