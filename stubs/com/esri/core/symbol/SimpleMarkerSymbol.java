/*
 * Stand-in for the Esri ArcGIS Runtime marker symbol (com.esri.core.symbol.SimpleMarkerSymbol):
 * colour, size and style held.
 */
package com.esri.core.symbol;

public class SimpleMarkerSymbol implements Symbol {
	public enum STYLE {
		CIRCLE, CROSS, DIAMOND, SQUARE, X
	}

	private final int color;
	private final int size;
	private final STYLE style;

	public SimpleMarkerSymbol(int color, int size, STYLE style) {
		this.color = color;
		this.size = size;
		this.style = style;
	}

	public int getColor() {
		return color;
	}
}
