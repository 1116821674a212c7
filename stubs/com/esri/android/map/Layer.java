/*
 * Stand-in for the Esri ArcGIS Runtime for Android map layer (com.esri.android.map.Layer), which no
 * package registry here serves: the base of the layers a MapView stacks, with its visibility.
 */
package com.esri.android.map;

public abstract class Layer {
	private boolean visible = true;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}
}
