/*
 * Stand-in for the Esri ArcGIS Runtime renderer type (com.esri.core.renderer.Renderer).
 */
package com.esri.core.renderer;

public interface Renderer {
}
