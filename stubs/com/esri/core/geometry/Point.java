/*
 * Stand-in for the Esri ArcGIS Runtime point (com.esri.core.geometry.Point): x/y with value
 * equality.
 */
package com.esri.core.geometry;

public class Point extends Geometry {
	private final double x;
	private final double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public Type getType() {
		return Type.POINT;
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setCoords(x, y, x, y);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}
}
