/*
 * Keeps no state; its constructor and initViewUI both have empty bodies.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;

import com.common.evrelin.basic.map.GisMapView;

/**
 * 功能：封装图层控制显示
 */
public class ControlLayerView {
	
	public ControlLayerView(GisMapView gisMapView,Context mContext){
	}
	
	public void initViewUI(){
	}
}
