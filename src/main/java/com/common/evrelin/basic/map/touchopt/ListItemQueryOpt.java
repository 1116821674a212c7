/*
 * Fetches the attribute and geometry record for one selected search result and hands it to the
 * map. The constructor reads preferences and starts CommandProcessor. That task shows a progress
 * dialog, builds an identify URL from the item's layerName, gjzd and keywords entries, fetches the
 * reply synchronously and parses it into a SpatialFeature with ResultFieldHandler. On the UI
 * thread the feature takes the item's geometry and keywords, is stored on the GisMapView, passed
 * to any registered detail callback and displayed by ListItemViewUI.
 */
package com.common.evrelin.basic.map.touchopt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.common.evrelin.basic.analysis.WebGisResultHandler;
import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.analysis.ResultFieldHandler;
import com.common.evrelin.basic.map.data.SpatialFeature;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.esri.core.geometry.Geometry;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * @Title: 检索结果项操作类
 * @Description: 提供检索结果空间与属性数据的交互处理
 */
public class ListItemQueryOpt {

	/** 操作宿主环境*/
	private Context mContext;
	/**地图容器组件句柄*/
	private GisMapView gisMapView;
	/**检索项的数据*/
	private HashMap<String, Object> itemMap;
	
	/**配置属性数据存储*/
	private SharedPreferences sharedPreferences;
	
	/**
	 * @param context 宿主环境
	 * @param gisMapView 地图容器组件句柄
	 * @param itemMap 检索项的数据
	 */
	public ListItemQueryOpt(Context context,GisMapView gisMapView,HashMap<String, Object> itemMap){
		mContext = context;
		this.gisMapView = gisMapView;
		this.itemMap = itemMap;
		
		//提取用户设置的配置属性信息
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		//开启异步操作
		CommandProcessor commandProcessor = new CommandProcessor();
		// execute runs onPreExecute synchronously here, so the dialog appears before the
		// constructor returns.
		commandProcessor.execute();
	}
	
	/**
	 * @Title: 异步命令处理
	 * @Description: 处理传递来的命令
	 */
	private class CommandProcessor extends AsyncTask<Void, Void, Void>{
		
		/**提示用户操作等待进度窗口*/
		private ProgressDialog mDialog;
		/**接收来的空间属性*/
		private SpatialFeature spatialFeature;
		@Override
		protected void onPreExecute() {
			if(mDialog == null){
				mDialog = new ProgressDialog(mContext);
			}
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在检索地图数据,请稍后...");
			mDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				String strLayerName = itemMap.get("layerName").toString();
				// A dotted name keeps only its second segment unless that segment is blank; e.g.
				// "a.b.c" splits into [a, b, c] and becomes "b".
				String[] strSplits = strLayerName.split("\\.");
				if(strSplits.length > 1){
					try {
						String content = strSplits[1];
						if(content != null && content.trim().length() > 0){
							strLayerName = content;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Four fixed display names are replaced by the layer names sent to the service;
				// any other name is passed through unchanged.
				if(strLayerName.equals("供水设备")){
					strLayerName = "tm_men_pat";
				}
				else if(strLayerName.equals("供水节点")){
					strLayerName = "tm_men_net_Junctions";
				}
				else if(strLayerName.equals("供水管线")){
					strLayerName = "tm_men_aat";
				}
				else if(strLayerName.equals("表后管")){
					strLayerName = "tm_bhg_aat";
				}
				
				// A missing keywords or gjzd entry makes toString throw; the outer catch leaves
				// spatialFeature null, so the no-data message is shown.
				String strKeywords = itemMap.get("keywords").toString();
				String strgjzd = itemMap.get("gjzd").toString();
				
				String searchHead = sharedPreferences.getString("access.search.head", "http://192.168.0.71/WebService/IdentifyService.asmx/Identify?LayerNames");
				String searchStern = sharedPreferences.getString("access.search.stern", "SQL");
				
				// The URL takes the form head=layer&stern=field=value; with the default stern,
				// layer L, field ID and keyword 5 the tail is =L&SQL=ID=5, and none of these parts
				// is URL-encoded.
				String searchUrl = searchHead + "=" + strLayerName + "&" + searchStern + "=" + strgjzd + "=" + strKeywords;
				
				String[] strCharset = new String[3];
		        strCharset[0] = "UTF-8";
		        strCharset[1] = "GB2312";
		        strCharset[2] = "GBK";
		        
				int initvalue = sharedPreferences.getInt("access.chartsetname", 1);
				// The stored index is 1-based (1 UTF-8, 2 GB2312, 3 GBK) while the array is
				// 0-based, hence the subtraction.
				int initWhich = initvalue - 1;
				NetworkSynchroAccess nsa = new NetworkSynchroAccess(AccessType.INTURLGET);
				nsa.setCommandUrl(searchUrl);
				nsa.setChartSetName(strCharset[initWhich]);
				String result = nsa.synchroresp().getResult();
				
				if(result != null && result.trim().length() > 0){
					//非.aspx服务返回的结果需先提取内容
					if(!searchUrl.contains(".aspx")){
						// If extraction fails, result keeps the raw reply and the second parse
						// below still runs on it.
						try {
			        		SAXParserFactory spf = SAXParserFactory.newInstance();
			                SAXParser sp = spf.newSAXParser();
			                // 获得解析器
			                XMLReader xr = sp.getXMLReader();
			                //禁止解析外部实体
			                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			                
			        		WebGisResultHandler alysisHandle = new WebGisResultHandler();
			        		xr.setContentHandler(alysisHandle);
			        		xr.parse(new InputSource(new StringReader(result)));//实现xml内容的解析
							result = alysisHandle.getResultCnt();
						}
				    	catch(Exception e){
				    		e.printStackTrace();
				    	}
					}
					
					//判断查询返回的情况
					try {
						SAXParserFactory spf = SAXParserFactory.newInstance();
				        SAXParser sp = spf.newSAXParser();
				        // 获得解析器
				        XMLReader xr = sp.getXMLReader();
				        //禁止解析外部实体
				        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				        
						ResultFieldHandler alysisHandle = new ResultFieldHandler();
				        xr.setContentHandler(alysisHandle);
				        xr.parse(new InputSource(new StringReader(result)));//实现xml内容的解析
				        
				        // ResultFieldHandler builds the feature from the XML; if parsing throws,
				        // spatialFeature stays null and onPostExecute shows the no-data message.
				        spatialFeature = alysisHandle.spatialFeature;
					}
					catch(Exception e){
						e.printStackTrace();
					}
			    	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void param) {
			// Nothing is done unless the dialog is still showing.
			if(mDialog.isShowing()){
				mDialog.dismiss();
				
				if(spatialFeature != null){
					try {
						// A geometry carried by the item overrides the parsed one. A failing cast
						// or a missing keywords entry is caught, so the feature is still stored
						// and shown.
						Geometry geometry = (Geometry)itemMap.get("geometry");
						if(geometry != null){
							spatialFeature.geometry = geometry;
						}
						
						spatialFeature.keywords = itemMap.get("keywords").toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The feature is stored on the map view before the callback runs and before
					// the view is built, so both work with the same object.
					gisMapView.setSpatialFeature(spatialFeature);
					//通知详细数据加载（回调方法需要用户自己实现）
					GisMapView.BeforeDetailAcquire detailAcquire = gisMapView.getDetailAcquire();
					if(detailAcquire !=  null){
						detailAcquire.loadDetail(spatialFeature);
					}
					
					// ListItemViewUI highlights and centres the geometry in its constructor;
					// showView then opens the callout at that centre.
					new ListItemViewUI(mContext,gisMapView, spatialFeature).showView();
				}
				else{
					Toast.makeText(mContext, "未查询到数据！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
