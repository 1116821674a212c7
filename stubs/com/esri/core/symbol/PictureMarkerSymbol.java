/*
 * Stand-in for the Esri ArcGIS Runtime picture marker (com.esri.core.symbol.PictureMarkerSymbol):
 * the drawable held (may be null).
 */
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol implements Symbol {
	private final Drawable drawable;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
	}
}
