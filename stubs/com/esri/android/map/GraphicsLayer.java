/*
 * Stand-in for the Esri ArcGIS Runtime graphics layer (com.esri.android.map.GraphicsLayer): keeps
 * graphics under stable, increasing ids; a graphic's geometry or the whole graphic can be replaced.
 */
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;
	/**
	 * The renderer is only stored; this stub draws nothing, whereas the real layer renders its
	 * graphics through it.
	 */
	private Renderer renderer;

	public synchronized int addGraphic(Graphic graphic) {
		int id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	public synchronized void updateGraphic(int id, Geometry geometry) {
		Graphic old = graphics.get(id);
		if (old != null) {
			graphics.put(id, new Graphic(geometry, old.getSymbol()));
		}
	}

	public synchronized void updateGraphic(int id, Graphic graphic) {
		if (graphics.containsKey(id)) {
			graphics.put(id, graphic);
		}
	}

	public synchronized void removeGraphic(int id) {
		graphics.remove(id);
	}

	public synchronized void removeAll() {
		graphics.clear();
	}

	public synchronized int[] getGraphicIDs() {
		int[] ids = new int[graphics.size()];
		int i = 0;
		for (Integer id : graphics.keySet()) {
			ids[i++] = id;
		}
		return ids;
	}

	public synchronized Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
	}
}
