/*
 * Stand-in for the Esri ArcGIS Runtime line symbol (com.esri.core.symbol.SimpleLineSymbol):
 * colour, width and style held.
 */
package com.esri.core.symbol;

public class SimpleLineSymbol implements Symbol {
	public enum STYLE {
		SOLID, DASH, DOT, DASHDOT, NULL
	}

	private final int color;
	private final float width;
	private final STYLE style;

	public SimpleLineSymbol(int color, float width) {
		this(color, width, STYLE.SOLID);
	}

	public SimpleLineSymbol(int color, float width, STYLE style) {
		this.color = color;
		this.width = width;
		this.style = style;
	}

	public int getColor() {
		return color;
	}
}
