/*
 * Stand-in for the Esri ArcGIS Runtime polyline (com.esri.core.geometry.Polyline): open paths.
 */
package com.esri.core.geometry;

public class Polyline extends MultiPath {
	@Override
	public Type getType() {
		return Type.POLYLINE;
	}

	@Override
	boolean closed() {
		return false;
	}
}
