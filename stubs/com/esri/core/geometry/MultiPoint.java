/*
 * Stand-in for the Esri ArcGIS Runtime multipoint (com.esri.core.geometry.MultiPoint): a list of
 * points and the envelope around them.
 */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public class MultiPoint extends Geometry {
	private final List<Point> points = new ArrayList<Point>();

	public void add(Point p) {
		points.add(p);
	}

	@Override
	public Type getType() {
		return Type.MULTIPOINT;
	}

	@Override
	public void queryEnvelope(Envelope env) {
		MultiPath.envelopeOf(points, env);
	}
}
