/*
 * Stand-in for the Esri ArcGIS Runtime map view (com.esri.android.map.MapView), which no package
 * registry here serves. An Android view that draws nothing but keeps the layer stack, the extent
 * (screen pixels map linearly onto it), the resolution limits, the listeners and the one callout.
 * The first extent marks it loaded and posts INITIALIZED once to the status listener.
 */
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Layer> layers = new ArrayList<Layer>();
	private final Envelope extent = new Envelope();
	private final Callout callout = new Callout();
	private boolean loaded;
	private boolean paused;
	private double minResolution;
	private double maxResolution;
	private OnStatusChangedListener statusListener;
	private OnZoomListener zoomListener;

	public MapView(Context context) {
		super(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public int addLayer(Layer layer, int index) {
		int at = Math.max(0, Math.min(index, layers.size()));
		layers.add(at, layer);
		return at;
	}

	public Layer[] getLayers() {
		return layers.toArray(new Layer[0]);
	}

	public void removeAll() {
		layers.clear();
	}

	public void setExtent(Geometry geometry) {
		geometry.queryEnvelope(extent);
		if (!loaded) {
			loaded = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (statusListener != null) {
						statusListener.onStatusChanged(MapView.this, OnStatusChangedListener.STATUS.INITIALIZED);
					}
				}
			});
		}
	}

	/** The visible extent as a ring. */
	public Polygon getExtent() {
		Polygon ring = new Polygon();
		ring.startPath(extent.getXMin(), extent.getYMin());
		ring.lineTo(extent.getXMax(), extent.getYMin());
		ring.lineTo(extent.getXMax(), extent.getYMax());
		ring.lineTo(extent.getXMin(), extent.getYMax());
		return ring;
	}

	public void centerAt(Point center, boolean animated) {
		double hw = (extent.getXMax() - extent.getXMin()) / 2;
		double hh = (extent.getYMax() - extent.getYMin()) / 2;
		extent.setCoords(center.getX() - hw, center.getY() - hh, center.getX() + hw, center.getY() + hh);
	}

	/** Map units per pixel; the extent keeps its centre. */
	public void setResolution(double resolution) {
		Point c = extent.getCenter();
		double hw = resolution * widthOr1() / 2;
		double hh = resolution * heightOr1() / 2;
		extent.setCoords(c.getX() - hw, c.getY() - hh, c.getX() + hw, c.getY() + hh);
	}

	public Point toMapPoint(float screenX, float screenY) {
		double x = extent.getXMin() + screenX * (extent.getXMax() - extent.getXMin()) / widthOr1();
		double y = extent.getYMax() - screenY * (extent.getYMax() - extent.getYMin()) / heightOr1();
		return new Point(x, y);
	}

	private int widthOr1() {
		return getWidth() == 0 ? 1 : getWidth();
	}

	private int heightOr1() {
		return getHeight() == 0 ? 1 : getHeight();
	}

	/** No layer reports a spatial reference here. */
	public SpatialReference getSpatialReference() {
		return null;
	}

	public Callout getCallout() {
		return callout;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
	}

	public void setMinResolution(double minResolution) {
		this.minResolution = minResolution;
	}

	public void setMaxResolution(double maxResolution) {
		this.maxResolution = maxResolution;
	}

	public void setOnStatusChangedListener(OnStatusChangedListener listener) {
		this.statusListener = listener;
	}

	public void setOnZoomListener(OnZoomListener listener) {
		this.zoomListener = listener;
	}
}
