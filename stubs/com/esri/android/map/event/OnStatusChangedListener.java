/*
 * Stand-in for the Esri ArcGIS Runtime status listener
 * (com.esri.android.map.event.OnStatusChangedListener).
 */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {
	enum STATUS {
		INITIALIZED, LAYER_LOADED, INITIALIZATION_FAILED, LAYER_LOADING_FAILED
	}

	void onStatusChanged(Object source, STATUS status);
}
