/*
 * Stand-in for the Esri ArcGIS Runtime symbol type (com.esri.core.symbol.Symbol): how a graphic
 * would be drawn; nothing is drawn here.
 */
package com.esri.core.symbol;

public interface Symbol {
}
