/*
 * Stand-in for the Esri ArcGIS Runtime callout style (com.esri.android.map.CalloutStyle): values
 * held.
 */
package com.esri.android.map;

public class CalloutStyle {
	private int anchor;
	private int backgroundColor;
	private int titleTextColor;
	private int titleTextSize;
	private int titleTextStyle;

	public void setAnchor(int anchor) {
		this.anchor = anchor;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public void setTitleTextColor(int color) {
		this.titleTextColor = color;
	}

	public void setTitleTextSize(int size) {
		this.titleTextSize = size;
	}

	public void setTitleTextStyle(int style) {
		this.titleTextStyle = style;
	}
}
