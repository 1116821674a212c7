/*
 * Stand-in for the Esri ArcGIS Runtime fill symbol (com.esri.core.symbol.SimpleFillSymbol):
 * colour and alpha held.
 */
package com.esri.core.symbol;

public class SimpleFillSymbol implements Symbol {
	private final int color;
	private int alpha = 255;

	public SimpleFillSymbol(int color) {
		this.color = color;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getColor() {
		return color;
	}
}
