/*
 * Stand-in for the Esri ArcGIS Runtime identify result
 * (com.esri.core.tasks.ags.identify.IdentifyResult): one feature of an identify answer.
 */
package com.esri.core.tasks.ags.identify;

import com.esri.core.geometry.Geometry;

import java.util.Map;

public class IdentifyResult {
	private final int layerId;
	private final String layerName;
	private final Map<String, Object> attributes;
	private final Geometry geometry;

	IdentifyResult(int layerId, String layerName, Map<String, Object> attributes, Geometry geometry) {
		this.layerId = layerId;
		this.layerName = layerName;
		this.attributes = attributes;
		this.geometry = geometry;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public int getLayerId() {
		return layerId;
	}

	public String getLayerName() {
		return layerName;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
