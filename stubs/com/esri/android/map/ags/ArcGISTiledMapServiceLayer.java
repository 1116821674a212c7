/*
 * Stand-in for the Esri ArcGIS Runtime tiled map service layer
 * (com.esri.android.map.ags.ArcGISTiledMapServiceLayer): the service URL held; no tiles are fetched.
 */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {
	private final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
