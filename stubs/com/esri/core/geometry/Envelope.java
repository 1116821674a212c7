/*
 * Stand-in for the Esri ArcGIS Runtime envelope (com.esri.core.geometry.Envelope): an
 * axis-aligned rectangle with its centre.
 */
package com.esri.core.geometry;

public class Envelope extends Geometry {
	private double xmin, ymin, xmax, ymax;

	/**
	 * A new envelope here has all four coordinates at 0, whereas the Esri one starts empty, with
	 * NaN coordinates.
	 */
	public Envelope() {
	}

	public Envelope(double xmin, double ymin, double xmax, double ymax) {
		setCoords(xmin, ymin, xmax, ymax);
	}

	public void setCoords(double xmin, double ymin, double xmax, double ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
	}

	public double getXMin() {
		return xmin;
	}

	public double getYMin() {
		return ymin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getYMax() {
		return ymax;
	}

	public void setXMin(double v) {
		xmin = v;
	}

	public void setYMin(double v) {
		ymin = v;
	}

	public void setXMax(double v) {
		xmax = v;
	}

	public void setYMax(double v) {
		ymax = v;
	}

	public Point getCenter() {
		return new Point((xmin + xmax) / 2, (ymin + ymax) / 2);
	}

	@Override
	public Type getType() {
		return Type.ENVELOPE;
	}

	@Override
	public void queryEnvelope(Envelope env) {
		env.setCoords(xmin, ymin, xmax, ymax);
	}
}
