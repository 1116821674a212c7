/*
 * Stand-in for the Esri ArcGIS Runtime simple renderer (com.esri.core.renderer.SimpleRenderer):
 * one symbol for every graphic of a layer.
 */
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class SimpleRenderer implements Renderer {
	private final Symbol symbol;

	public SimpleRenderer(Symbol symbol) {
		this.symbol = symbol;
	}
}
