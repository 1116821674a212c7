/*
 * Stand-in for the Esri ArcGIS Runtime for Android map layer (com.esri.android.map.Layer), which no
 * package registry here serves. Type only: the base of the layers a MapView stacks.
 */
package com.esri.android.map;

public abstract class Layer {
}
