/*
 * Stand-in for the Esri ArcGIS Runtime path geometry (com.esri.core.geometry.MultiPath): paths of
 * vertices, their envelope, 2D length (sum of segment lengths) and 2D area (shoelace, each path
 * taken as a closed ring).
 */
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {
	protected final List<List<Point>> paths = new ArrayList<List<Point>>();

	public void startPath(Point p) {
		paths.add(new ArrayList<Point>());
		lineTo(p);
	}

	public void startPath(double x, double y) {
		startPath(new Point(x, y));
	}

	public void lineTo(Point p) {
		paths.get(paths.size() - 1).add(p);
	}

	public void lineTo(double x, double y) {
		lineTo(new Point(x, y));
	}

	/** Length of all segments; a closed ring adds its closing segment. */
	public double calculateLength2D() {
		double len = 0;
		for (List<Point> path : paths) {
			int n = path.size();
			for (int i = 1; i < n; i++) {
				len += dist(path.get(i - 1), path.get(i));
			}
			if (closed() && n > 2) {
				len += dist(path.get(n - 1), path.get(0));
			}
		}
		return len;
	}

	/** Signed shoelace area of the rings; lines have none. */
	public double calculateArea2D() {
		if (!closed()) {
			return 0;
		}
		double area = 0;
		for (List<Point> ring : paths) {
			int n = ring.size();
			for (int i = 0; i < n; i++) {
				Point a = ring.get(i);
				Point b = ring.get((i + 1) % n);
				area += a.getX() * b.getY() - b.getX() * a.getY();
			}
		}
		return area / 2;
	}

	abstract boolean closed();

	private static double dist(Point a, Point b) {
		return Math.hypot(b.getX() - a.getX(), b.getY() - a.getY());
	}

	@Override
	public void queryEnvelope(Envelope env) {
		List<Point> all = new ArrayList<Point>();
		for (List<Point> path : paths) {
			all.addAll(path);
		}
		envelopeOf(all, env);
	}

	static void envelopeOf(List<Point> points, Envelope env) {
		double xmin = Double.NaN, ymin = Double.NaN, xmax = Double.NaN, ymax = Double.NaN;
		for (Point p : points) {
			xmin = Double.isNaN(xmin) ? p.getX() : Math.min(xmin, p.getX());
			ymin = Double.isNaN(ymin) ? p.getY() : Math.min(ymin, p.getY());
			xmax = Double.isNaN(xmax) ? p.getX() : Math.max(xmax, p.getX());
			ymax = Double.isNaN(ymax) ? p.getY() : Math.max(ymax, p.getY());
		}
		env.setCoords(xmin, ymin, xmax, ymax);
	}
}
