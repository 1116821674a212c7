/*
 * Shows a draggable floating panel over the app and, when its analysis button is tapped, runs a
 * background water-network analysis on the points collected by the map view. The task joins the
 * points into a coordinate string and sends it to the map view's analysis URL. Unless that URL
 * ends in ".aspx", it unwraps the reply's XML envelope, then parses rows with
 * WaterAnalysisHandler. Depending on the "access.result.show" preference, the rows are either
 * grouped into a tree by category or handed to the map view as a list. On completion the panel is
 * removed, a tree or list result UI opens, and the map view's callback is told whether the
 * analysis succeeded. The task's fields are written in doInBackground and read in onPostExecute.
 */
package com.common.evrelin.basic.map.touchopt;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.common.evrelin.basic.analysis.WebGisResultHandler;
import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.analysis.WaterAnalysisHandler;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.map.view.WaterAnalysisView;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.common.evrelin.basic.network.task.AsyncTask;
import com.esri.core.geometry.Point;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 功能：封装水务数据分析显示类
 */
public class WaterAnalysisViewUI {

	// 自定义浮动View
	private WaterAnalysisView currView = null;
	// 窗口管理器
	private WindowManager windowManager;
	// 窗口参数
	private WindowManager.LayoutParams wlp;
	private Context mContext;
	private GisMapView gisMapView;
	/**
	 * Read by both doInBackground and onPostExecute for "access.result.show". It is assigned in
	 * the constructor right after the panel is shown, which is before any button tap can start a
	 * task.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Constructing this object puts the panel on screen at once; there is no separate show call.
	 */
	public WaterAnalysisViewUI(Context mContext, GisMapView gisMapView) {
		this.mContext = mContext;
		this.gisMapView = gisMapView;
		
		// 浮动View
		showFloatingView();
		//获取默认配置
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	// 显示浮动View
	private void showFloatingView() {
		windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		// The size value from the map view is passed straight to the panel.
		currView = new WaterAnalysisView(mContext, gisMapView.getInitImageSize());
		currView.setCloseListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Closing only detaches the panel from the window; onPostExecute also removes it
				// when an analysis finishes.
				windowManager.removeView(currView);
			}});
		currView.setAnalysisClickListener(new AnalysisClickListener());
		wlp = new WindowManager.LayoutParams();
		// Zero means the map view supplies no animation, so the platform dialog animation is used
		// instead.
		int windowAnimations = gisMapView.getWindowAnimations();
		if(windowAnimations != 0){
			wlp.windowAnimations = windowAnimations;
		}
		else{
			wlp.windowAnimations = android.R.style.Animation_Dialog;
		}
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.width = 300;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the windows behind it, so the
		// map stays usable while the panel is open.
		wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wlp.alpha = 0.8f;
		wlp.format = PixelFormat.RGBA_8888;
		// This gravity sets only the first placement: vertically centred on the left edge. The
		// touch listener switches gravity to LEFT|TOP on the first event.
		wlp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		windowManager.addView(currView, wlp);
		currView.setOnTouchListener(new View.OnTouchListener() {
			// Holds the touch-down point relative to the panel, so the grab point stays under the
			// finger while dragging.
			float[] temp = { 0, 0 };

			public boolean onTouch(View v, MotionEvent event) {
				// With LEFT|TOP gravity, wlp.x and wlp.y become offsets from the screen's top-left
				// corner, which is what the raw coordinates below assume.
				wlp.gravity = Gravity.LEFT | Gravity.TOP;
				int eventaction = event.getAction();
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN:
					temp[0] = event.getX();
					temp[1] = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: a press at (20,30) inside the panel and a move to raw (220,330) put
					// the panel's corner at x=200, y=300.
					wlp.x = (int) (event.getRawX() - temp[0]);
					wlp.y = (int) (event.getRawY() - temp[1]);
					windowManager.updateViewLayout(currView, wlp);
					break;
				default:
					break;
				}
				// Consumes every event the panel receives, so the DOWN/MOVE sequence keeps
				// arriving here.
				return true;
			}
		});
	}

	private class AnalysisClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Each tap creates a fresh task with a progress dialog; results are not shared between
			// taps.
			AnalysisTask analysisTask = new AnalysisTask(mContext);
			analysisTask.setMessage("正在进行数据分析，请稍候...");
			analysisTask.setDialogShow(true);
			analysisTask.execute();
		}
		
	}
	
	/**
	 * isSuccess becomes true only after the reply has been parsed and distributed. initStatus 1
	 * marks an empty reply ("no data" toast); every other failure leaves it 0 ("analysis failed"
	 * toast).
	 */
	private class AnalysisTask extends AsyncTask{
	
		private boolean isSuccess;
		private ArrayList<HashMap<String, Object>> resultList;
		private HashMap<String,ArrayList<HashMap<String,Object>>> attentionList;
		private ArrayList<String>groupList;
		private int initStatus;

		protected AnalysisTask(Context context) {
			super(context);
		}
		
		@Override
		public Void doInBackground(Void... params){
			
			// With no points, the task returns with isSuccess false and initStatus 0, so the user
			// sees the failure toast.
			ArrayList<Point>pointList = gisMapView.getPointList();
			
			if(pointList == null || pointList.size() == 0){
				return super.doInBackground(params);
			}
			
			//拼接点位坐标
			String xyStr = null;
			// Example: points (1,2) and (3,4) give "1.0,2.0;3.0,4.0" — x,y pairs separated by
			// semicolons.
			for(Point temp:pointList){
				if(xyStr == null){
					xyStr = temp.getX() + "," + temp.getY();
				}
				else{
					xyStr += ";" + temp.getX() + "," + temp.getY();
				}
			}
			//数据分析地址
			String waterAnalysisUrl = gisMapView.getWaterAnalysisUrl();
			
			//调用webservice接口获取
			NetworkSynchroAccess synchroAccess = new NetworkSynchroAccess(AccessType.INTURLGET);
			synchroAccess.setCommandUrl(waterAnalysisUrl);
			HashMap<String, String>cntMap = new HashMap<String, String>();
			cntMap.put("xyStr", xyStr);
			cntMap.put("gjzs", "");
			int optType = gisMapView.getWaterOptType();
			// A zero operation type falls back to 2, so the request always carries an optType.
			if(optType != 0){
				cntMap.put("optType", Integer.toString(optType));
			}
			else{
				cntMap.put("optType", Integer.toString(2));
			}
			synchroAccess.setCntEntity(cntMap);
			synchroAccess.setChartSetName("UTF-8");
			// This is a blocking network call; it runs here because doInBackground is off the UI
			// thread.
			String resultCnt = synchroAccess.synchro();
			if(resultCnt == null || resultCnt.trim().length() <= 0){
				initStatus = 1;
				return super.doInBackground(params);
			}
			//判断是否是aspx文件，如果是则不需要下面的转换过程
			if(!waterAnalysisUrl.endsWith(".aspx")){
				//解析服务器返回的结果集
				WebGisResultHandler gisResultHandler = new WebGisResultHandler();
				// Non-.aspx replies arrive wrapped in XML; WebGisResultHandler pulls out the inner
				// content, which replaces resultCnt. Parse errors are only printed, and whatever
				// the handler collected is still read below.
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();   
					SAXParser newSAXParser = factory.newSAXParser();   
					XMLReader xr = newSAXParser.getXMLReader();   
					// External general and parameter entities are switched off for the server
					// text; the same two settings are repeated for the second parse.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					xr.setContentHandler(gisResultHandler);   
					xr.parse(new InputSource(new StringReader(resultCnt)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				resultCnt = gisResultHandler.getResultCnt();
			}
			
			// An empty inner payload is reported as "no data", the same as an empty raw reply.
			if(resultCnt == null || resultCnt.trim().length() == 0){
				initStatus = 1;
				return null;
			}
			
			TableData tableData = gisMapView.getTableData();
			//返回结果的解析
			WaterAnalysisHandler waterAnalysisHandler = new WaterAnalysisHandler(mContext);
			waterAnalysisHandler.setTableData(tableData);
			waterAnalysisHandler.setDatabase(gisMapView.getDatabase());
			
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();   
				SAXParser newSAXParser = factory.newSAXParser();   
				XMLReader xr = newSAXParser.getXMLReader();   
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				xr.setContentHandler(waterAnalysisHandler);   
				xr.parse(new InputSource(new StringReader(resultCnt)));
			} catch (Exception e) {
				e.printStackTrace();
				// 结果无法解析，按分析失败处理
				return null;
			}
			resultList = waterAnalysisHandler.getResultList();
						
			// The default 1 builds the grouped tree and 2 hands the flat list to the map view. Any
			// other value still counts as success, but onPostExecute then opens no result view.
			int initvalue = sharedPreferences.getInt("access.result.show", 1);
			if(initvalue == 1){
				configTreeData();
			}
			else if(initvalue == 2){
				gisMapView.setQueryListresult(resultList);
			}
						
			isSuccess = true;
			return super.doInBackground(params);
		}
		
		/**
		 * Fills groupList with the distinct category display names in first-seen order, and
		 * attentionList with the rows under each name. Example: rows with sblb A, B, A whose names
		 * are X and Y give groupList [X, Y], with two rows under X. Rows whose code has no display
		 * name are dropped.
		 */
		private void configTreeData(){

			//存储分组
			if(groupList == null){
				groupList = new ArrayList<String>();
			}
			//存储子属性
			if(attentionList == null){
				attentionList = new HashMap<String, ArrayList<HashMap<String,Object>>>();
			}
			if(resultList != null && resultList.size() != 0){
				for(HashMap<String, Object> currMap : resultList){
					if(currMap == null || currMap.size() == 0){
						continue;
					}
					//根据sblb过滤
					String sblbname = currMap.get("sblb").toString();
					String chineseName = getHeadChineseName(sblbname);
					if(chineseName == null || chineseName.trim().length() == 0){
						continue;
					}
					// The contains check keeps groupList free of duplicates while preserving
					// arrival order.
					if(!groupList.contains(chineseName)){
						groupList.add(chineseName);
					}
					
					//构建子类树Map
					ArrayList<HashMap<String,Object>>rt;
					if(attentionList.containsKey(chineseName)){
						rt = attentionList.get(chineseName);
					}
					else{
						rt = new ArrayList<HashMap<String,Object>>();
						attentionList.put(chineseName, rt);
					}
					// This overwrites the code with its display name in the same map object that
					// resultList holds.
					currMap.put("sblb",chineseName);
					rt.add(currMap);
				}
			}
			
			
		}
		
		/**
		 * Looks up LBMC for an SBLB code in the table named by TableData, or in "SBLB" when there
		 * is no TableData. It returns the first non-blank LBMC. If no value is non-blank, it
		 * returns the last value read; if there are no rows or the query throws, it returns null.
		 */
		private String getHeadChineseName(String filedName){
			TableData tableData = gisMapView.getTableData();
			String tableName = "SBLB";
			if(tableData != null){
				tableName = tableData.getSblbName();
			}
			SQLiteDatabase database = gisMapView.getDatabase();
			Cursor cursor = null;
			String fielddisname = null;
			
			try {
				// The table name is concatenated into the SQL, while the code is bound as a
				// parameter.
				String sql = "SELECT LBMC FROM " + tableName +" WHERE SBLB = ?";
				cursor = database.rawQuery(sql,new String[]{filedName});
				while(cursor.moveToNext()){
					fielddisname = cursor.getString(cursor.getColumnIndex("LBMC"));
					if(fielddisname != null && fielddisname.trim().length() > 0){
						break;
					}
				}
				// Returning from inside try still runs the finally block, so the cursor is closed
				// on every path.
				return fielddisname;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(cursor != null){
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
			
			return fielddisname;
		}
		
		@Override
		public void onPostExecute(Void result){
			// Runs on the UI thread: it dismisses the dialog, clears the map's operation mode and
			// removes the panel whatever the outcome was.
			dialogDismiss();
			//重置地图的操作状态
			gisMapView.setMapType("");
			windowManager.removeView(currView);
			
			if(isSuccess){
				int initvalue = sharedPreferences.getInt("access.result.show", 1);
				if(initvalue == 1){
					new TouchResultTreeViewUI(mContext, gisMapView, groupList, attentionList, 1);
				}
				else if(initvalue == 2){
					new TouchResultViewUI(mContext, gisMapView, resultList, 1);
				}
				Toast.makeText(mContext, "数据分析结束！", Toast.LENGTH_SHORT).show();
			}
			else{
				if(initStatus == 1){
					Toast.makeText(mContext, "无相关数据！", Toast.LENGTH_SHORT).show();	
				}
				else{
					Toast.makeText(mContext, "数据分析失败！", Toast.LENGTH_SHORT).show();
				}
			}
			
			//回调函数
			GisMapView.WaterAnalysisCallback waterAnalysisCallback = gisMapView.getAnalysisCallback();
			// The callback runs after the toast on every path, success or failure.
			if(waterAnalysisCallback != null){
				waterAnalysisCallback.analysisResult(isSuccess);
			}
			
		}
	}
	
}
