/*
 * Stand-in for the Esri ArcGIS Runtime geometry base (com.esri.core.geometry.Geometry), which no
 * package registry here serves: a geometry knows its type and the envelope around it.
 */
package com.esri.core.geometry;

public abstract class Geometry {
	public enum Type {
		UNKNOWN, POINT, ENVELOPE, MULTIPOINT, POLYLINE, POLYGON
	}

	public abstract Type getType();

	/** Writes the smallest envelope holding this geometry into env. */
	public abstract void queryEnvelope(Envelope env);
}
