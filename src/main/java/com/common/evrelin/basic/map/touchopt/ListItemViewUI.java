/*
 * Highlights one SpatialFeature on the map and shows its attributes in a callout. The constructor
 * sorts the feature's visible fields into a shown list and a full list. If any field is shown, it
 * draws the geometry in red on the value graphic layer and centres the map on the centre of its
 * envelope. showView, called afterwards, builds a DetailResultShowView from those lists and opens
 * it at that centre point, so it depends on the constructor having set point.
 */
package com.common.evrelin.basic.map.touchopt;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.data.ActionData;
import com.common.evrelin.basic.map.data.FieldData;
import com.common.evrelin.basic.map.data.SpatialFeature;
import com.common.evrelin.basic.map.view.DetailResultShowView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * @Title: 特定检索结果并进行地图展示的UI
 * @Description: 提供检索结果的地图展示
 */
public class ListItemViewUI {
	private Context mContext;
	private GisMapView gisMapView;
	private SpatialFeature spatialFeature;
	/**图形的中心点*/
	private Point point;
	
	/**界面显示的字段*/
	private ArrayList<String> columnNameList;
	/**界面隐藏显示的字段*/
	private ArrayList<String> allColumnList;
	
	/**
	 * 构造方法
	 * @param context sdk 环境上下文
	 * @param gisMapView  地图操作句柄
	 * @param spatialFeature  图层解析返回一个图块空间信息和属性信息
	 */
	public ListItemViewUI(Context context,GisMapView gisMapView,SpatialFeature spatialFeature) {
		this.mContext = context;
		this.gisMapView = gisMapView;
		this.spatialFeature = spatialFeature;
		
		//采集需要显示在列表中的所有字段
		configData();
		
		//需要进行地图定位与展示
		showSearchDbFromLayer();
	}
	
	/**
	 * 采集可设定为详细信息隐藏显示的字段与仅允许选择查看的字段
	 */
	private void configData() {
		// Iterates a copy of the field map; being a LinkedHashMap, it keeps the field order for
		// the columns.
		LinkedHashMap<String, FieldData> fieldClone = (LinkedHashMap<String, FieldData>) spatialFeature.fieldMap.clone();
		
		//实例化所有的字段
		if(columnNameList == null){
			columnNameList = new ArrayList<String>();
		}
		else{
			columnNameList.clear();
		}
		
		if(allColumnList == null){
			allColumnList = new ArrayList<String>();
		}
		else{
			allColumnList.clear();
		}
		
		Collection<FieldData> fs = fieldClone.values();
		for (FieldData field : fs) {
			//添加到详细字段查看中
			boolean isVisible = field.isVisible;
			// Every visible field goes into allColumnList, and those also marked isShow go into
			// columnNameList. For example, fields A (visible, shown), B (visible, not shown) and C
			// (not visible) give columnNameList [A] and allColumnList [A, B].
			if(isVisible){
				String label = field.Label;
				boolean isShow = field.isShow;
				if(isShow){
					columnNameList.add(label);
				}
				
				allColumnList.add(label);
			}
		}
	}
	
	/**
	 * 需要进行地图定位与展示
	 */
	private void showSearchDbFromLayer() {
		// With no shown field nothing is drawn and point stays null.
		if(columnNameList != null && columnNameList.size() != 0){
			Geometry geometry = spatialFeature.geometry;
			if(geometry != null){
				//地图上定位
				Graphic gLayer = null;
				// Polygons get a translucent red fill, lines a red line of width 10, and points a
				// red circle of size 10; any other geometry type leaves gLayer null.
				if (geometry.getType() == Geometry.Type.POLYGON) {
					SimpleFillSymbol sfs = new SimpleFillSymbol(Color.RED);
					sfs.setAlpha(60);
					gLayer  = new Graphic(geometry, sfs);
		        }
				else if (geometry.getType() == Geometry.Type.POLYLINE) {
		            SimpleLineSymbol sls = new SimpleLineSymbol(Color.RED, 10);
		            gLayer  = new Graphic(geometry, sls);
		        }
				else if (geometry.getType() == Geometry.Type.POINT) {
					SimpleMarkerSymbol sms = new SimpleMarkerSymbol(Color.RED, 10, SimpleMarkerSymbol.STYLE.CIRCLE);
					gLayer  = new Graphic(geometry, sms);
		        }
				
				//定位到相应位置
				Envelope env = new Envelope();
				geometry.queryEnvelope(env);
				// The centre of the envelope, not a vertex of the geometry, becomes the callout
				// anchor used by showView.
				point = env.getCenter();
				gisMapView.getMapView().centerAt(point, false);
				
				//最终定位显示
				try {
					// A failure in the final positioning is only logged, so the highlight graphic
					// is still added.
					gisMapView.locationPtInMap(gisMapView.getMapView(), spatialFeature.geometry, -1, gisMapView.getValueGraphicLayer(), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				gisMapView.getValueGraphicLayer().addGraphic(gLayer);
			}
		}
		else{
			Toast.makeText(mContext, "未查询到数据！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 构建空间属性显示界面
	 */
	public void showView() {
		//如果设置所需的查看操作则以此显示
		ArrayList<ActionData> calloutActions = gisMapView.getCalloutActions();
		boolean isCalloutActions = gisMapView.isCalloutActions();
		DetailResultShowView ResultShowView;
		// With callout actions configured, the view is built with them and the isCalloutActions
		// flag; otherwise it shows only the columns.
		if(calloutActions != null && calloutActions.size() > 0){
			ResultShowView = new DetailResultShowView(mContext,columnNameList,calloutActions,isCalloutActions);
		}
		else {
			ResultShowView = new DetailResultShowView(mContext,columnNameList);
		}
		ResultShowView.setWidth(gisMapView.getInitCalloutWidth(), gisMapView.getInitCalloutHeight());
		ResultShowView.setAllColumnList(allColumnList);
		ResultShowView.configViewUI( gisMapView.getInitImageSize());
		
		View.OnClickListener mCloseListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close button hides the callout only when it is showing.
				if(gisMapView.getCallout().isShowing()){
					gisMapView.getCallout().hide();
				}
			}
		};
		ResultShowView.setCloseListener(mCloseListener);
		
		//捕捉当前地图显示的相关参数
		gisMapView.initPostionResolution();
		
		//在图形中心点显示气泡
		gisMapView.getCallout().show(point, ResultShowView);
		// The display parameters are captured before the callout is shown and reset right after,
		// in that order.
		gisMapView.resetResolution();
	}
		
}
