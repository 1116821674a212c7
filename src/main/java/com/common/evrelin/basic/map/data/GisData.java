/*
 * Holds the map configuration as plain properties: three map address strings, a list of extra
 * Layer objects, and the full-extent bounds as min and max x and y.
 */
package com.common.evrelin.basic.map.data;

import com.esri.android.map.Layer;

import java.util.ArrayList;

/**
 * 地图配置：底图、影像图、管网图地址，附加图层与全图范围
 */
public class GisData {
	private String baseMapUrl;
	private String shadowMapUrl;
	private String gsMapUrl;
	/**
	 * Despite its name, reloadMapUrl holds Layer objects rather than addresses; the getter returns
	 * the stored list itself, so changes made through it show here.
	 */
	private ArrayList<Layer> reloadMapUrl;
	/**
	 * The four bounds are 0 until set, and nothing checks that each min lies below its max.
	 */
	private double xMin;
	private double yMin;
	private double xMax;
	private double yMax;

	public String getBaseMapUrl() {
		return baseMapUrl;
	}

	public void setBaseMapUrl(String baseMapUrl) {
		this.baseMapUrl = baseMapUrl;
	}

	public String getShadowMapUrl() {
		return shadowMapUrl;
	}

	public void setShadowMapUrl(String shadowMapUrl) {
		this.shadowMapUrl = shadowMapUrl;
	}

	public String getGsMapUrl() {
		return gsMapUrl;
	}

	public void setGsMapUrl(String gsMapUrl) {
		this.gsMapUrl = gsMapUrl;
	}

	public ArrayList<Layer> getReloadMapUrl() {
		return reloadMapUrl;
	}

	public void setReloadMapUrl(ArrayList<Layer> reloadMapUrl) {
		this.reloadMapUrl = reloadMapUrl;
	}

	public double getxMin() {
		return xMin;
	}

	public void setxMin(double xMin) {
		this.xMin = xMin;
	}

	public double getyMin() {
		return yMin;
	}

	public void setyMin(double yMin) {
		this.yMin = yMin;
	}

	public double getxMax() {
		return xMax;
	}

	public void setxMax(double xMax) {
		this.xMax = xMax;
	}

	public double getyMax() {
		return yMax;
	}

	public void setyMax(double yMax) {
		this.yMax = yMax;
	}
}
