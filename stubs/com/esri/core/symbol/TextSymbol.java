/*
 * Stand-in for the Esri ArcGIS Runtime text symbol (com.esri.core.symbol.TextSymbol): size, text
 * and colour held.
 */
package com.esri.core.symbol;

public class TextSymbol implements Symbol {
	private final float size;
	private final String text;
	private final int color;

	public TextSymbol(float size, String text, int color) {
		this.size = size;
		this.text = text;
		this.color = color;
	}

	public String getText() {
		return text;
	}
}
