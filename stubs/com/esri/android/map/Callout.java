/*
 * Stand-in for the Esri ArcGIS Runtime callout (com.esri.android.map.Callout): the map's one
 * pop-up, holding whether it shows, where and which view.
 */
package com.esri.android.map;

import android.view.View;

import com.esri.core.geometry.Point;

public class Callout {
	private boolean showing;
	private Point point;
	private View content;
	private int styleResId;
	private CalloutStyle style;
	private int maxWidth;
	private int maxHeight;

	Callout() {
	}

	public void setStyle(int xmlResId) {
		this.styleResId = xmlResId;
	}

	public void setStyle(CalloutStyle style) {
		this.style = style;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public boolean isShowing() {
		return showing;
	}

	public void hide() {
		showing = false;
	}

	public void show(Point point, View content) {
		this.point = point;
		this.content = content;
		showing = true;
	}

	public View getContent() {
		return content;
	}
}
