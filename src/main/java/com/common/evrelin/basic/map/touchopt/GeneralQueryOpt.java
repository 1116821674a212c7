/*
 * Runs a keyword search against a configured web service and shows the matches on the map. The
 * constructor stores the context, map view and keyword, reads the default shared preferences and
 * starts a SearchProcessor at once, so creating an instance is what starts the query. The task
 * builds a SQL string and URL-encodes it in the charset chosen in preferences. It fetches the
 * reply synchronously on a background thread, extracts a string from the XML with
 * WebGisResultHandler, and parses that string as a JSON array whose four configured fields are
 * copied into maps. On the UI thread it opens a grouped tree view or a flat list view, depending
 * on the access.result.show preference.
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
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * @Title: 全文检索操作类
 * @Description: 提供全文检索的数据查询，以及分析结果地图展示
 */
public class GeneralQueryOpt {
	
	/** 操作宿主环境*/
	private Context mContext;
	/**地图容器组件句柄*/
	private GisMapView gisMapView;
	/**检索的关键字*/
	private String searchContent;
	
	/**配置属性数据存储*/
	private SharedPreferences sharedPreferences;
	
	/**
	 * @param context 宿主环境
	 * @param gisMapView 地图容器组件句柄
	 * @param searchContent 检索的关键字
	 */
	public GeneralQueryOpt(Context context,GisMapView gisMapView,String searchContent){
		mContext = context;
		this.gisMapView = gisMapView;
		this.searchContent = searchContent;
		
		// Preferences are loaded before the task starts because doInBackground reads the base URL,
		// the charset index and the column keys from them.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		SearchProcessor searchProcessor = new SearchProcessor();
		// execute runs onPreExecute synchronously on the calling thread, so the progress dialog is
		// shown before the constructor returns.
		searchProcessor.execute();
	}
	
	/**
	 * 按选择的字符集对字符进行URL编码
	 * @param initWhich 值列表选择索引
	 * @param strKeywords 待转换的字符
	 * @return 转换后的结果
	 */
	public String changeChartSet(int initWhich,String strKeywords){
		if(initWhich == 1){
			try {
				strKeywords = URLEncoder.encode(strKeywords, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(initWhich == 2){
			try {
				strKeywords = URLEncoder.encode(strKeywords, "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else if(initWhich == 3){
			try {
				strKeywords = URLEncoder.encode(strKeywords, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return strKeywords;
	}
	
	/**
	 * @Title: 异步检索处理
	 * @Description: 处理网络数据的查询
	 */
	private class SearchProcessor extends AsyncTask<Void, Void, Void>{

		/**查询的结果数据集(按类型分组显示)*/
		private HashMap<String, ArrayList<HashMap<String, Object>>> attentionList;
		/**查询的结果分组名*/
		private ArrayList<String> groupList;
		/**查询的结果数据集(不分组显示)*/
		private ArrayList<HashMap<String, Object>> resultList;
		/**数据解析是否出现内存溢出*/
		private boolean isOOM;
		
		/**提示用户操作等待进度窗口*/
		private ProgressDialog mDialog;
		
		@Override
		public void onPreExecute() {
			// Reuses an existing dialog; because it cannot be cancelled by an outside touch, it
			// stays up until onPostExecute dismisses it.
			if(mDialog == null){
				mDialog = new ProgressDialog(mContext);
			}
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在检索数据,请稍后...");
			mDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// One charset index drives both the encoding of the SQL and the charset used to
				// read the reply, so request and response use the same encoding.
				String prevUrl = sharedPreferences.getString("access.info", "http://192.168.0.71/WebService/CommonService.asmx/CommonSelect?ConnSection=PropDBConn");
				int initWhich = sharedPreferences.getInt("access.chartsetname", 1);
				//转义单引号，防止拼接SQL时被注入
				String keyword = searchContent.toUpperCase(Locale.getDefault()).replace("'", "''");
				//最多取120个结果
				String sql = "select * from tz_dmku where rownum <120 and (mc like '%" + keyword + "%' or py like '%" + keyword + "%' or qp like '%" + keyword + "%')";
				
				//获取SQL语句的回调（可用于用户来实现自定义检索）
				GisMapView.GeneralSearchCallback generalSearchCallback = gisMapView.getGeneralSearchCallback();
				// A registered callback replaces the built query entirely with its own text for
				// the raw keyword, so the escaping and row limit above no longer apply.
				if(generalSearchCallback != null){
					sql = generalSearchCallback.onGeneralSearchContent(searchContent);
				}
				
				// Only the SQL is encoded; the stored base URL is used exactly as saved.
				String searchUrl = prevUrl + "&SQL=";
				searchUrl += changeChartSet(initWhich, sql);
				
				String[] strCharset = new String[3];
		        strCharset[0] = "UTF-8";
		        strCharset[1] = "GB2312";
		        strCharset[2] = "GBK";
		        
				NetworkSynchroAccess nsa = new NetworkSynchroAccess(AccessType.INTURLGET);
				nsa.setCommandUrl(searchUrl);
				// The 1-based index picks the same charset as changeChartSet, e.g. preference 3
				// encodes the SQL in GBK and also decodes the reply as GBK.
				nsa.setChartSetName(strCharset[initWhich - 1]);
				String result = nsa.synchroresp().getResult();
				
				// A null or blank reply skips all parsing, so resultList stays null and
				// onPostExecute reports that nothing was found.
				if(result != null && result.trim().length() > 0){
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
						// The extracted payload replaces result and is parsed as JSON below; if
						// XML parsing throws an ordinary exception, result keeps the raw reply.
						result = alysisHandle.getResultCnt();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						// Running out of memory on a large reply sets isOOM and returns early, so
						// onPostExecute shows the too-many-results message instead of any view.
						isOOM = true;
						return null;
					}
					
					// The list is reset so it holds only rows from this reply.
					if(resultList == null){
						resultList = new ArrayList<HashMap<String,Object>>();
					}
					else{
						resultList.clear();
					}
					
					// Column names default to MC, TYPE, X and Y. JSONObject.get throws if a row
					// lacks one of them; the outer catch then ends the loop, and rows already
					// added are kept.
					String nameKey = sharedPreferences.getString("general.search.name", "MC");
					String typeKey = sharedPreferences.getString("general.search.type", "TYPE");
					String xKey = sharedPreferences.getString("general.search.x", "X");
					String yKey = sharedPreferences.getString("general.search.y", "Y");
					
					JSONArray jsary = new JSONArray(result);
					for(int i = 0;i < jsary.length(); i++)
					{
						JSONObject jsobj = jsary.getJSONObject(i);
						HashMap<String, Object> itmap = new HashMap<String, Object>();
						
						itmap.put(nameKey, jsobj.get(nameKey));
						itmap.put(typeKey, jsobj.get(typeKey));
						itmap.put(xKey, jsobj.get(xKey));
						itmap.put(yKey, jsobj.get(yKey));
				    	
				    	resultList.add(itmap);
					}
					
					// Grouping is done only for the tree display (value 1); the flat list uses
					// resultList directly.
					int initvalue = sharedPreferences.getInt("access.result.show", 1);
					if(initvalue == 1){
						configTreeData();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * 查询的结果数据集（进行分组处理）
		 */
		private void configTreeData() {
			if(groupList == null){
				groupList = new ArrayList<String>();
			}
			
			if(attentionList == null){
				attentionList = new HashMap<String, ArrayList<HashMap<String,Object>>>();
			}
			
			// An empty result leaves groupList and attentionList empty.
			if(resultList != null && resultList.size() != 0){
				//当前类型名
				String generaltype = sharedPreferences.getString("general.search.type", "TYPE");
				//父元素名
				String parentName;
				// groupList keeps each distinct type once, in first-seen order, and attentionList
				// maps each type to its rows in original order. For example, rows typed A, B, A
				// give groupList [A, B], with two rows under A and one under B.
				for (HashMap<String, Object> currMap : resultList) {
					// toString makes the key textual, so a numeric 1 and a string "1" fall into
					// the same group.
					parentName = currMap.get(generaltype).toString();
					//如果数组中没有，则添加
					if(!groupList.contains(parentName)){
						groupList.add(parentName);
					}
					
					ArrayList<HashMap<String, Object>> rt;
					if(attentionList.containsKey(parentName)){
						rt = attentionList.get(parentName);
					}
					else{
						rt = new ArrayList<HashMap<String, Object>>();
						attentionList.put(parentName, rt);
					}
					rt.add(currMap);
			    }
			}
		}
		
		@Override
		protected void onPostExecute(Void param1) {
			// Results are shown only while the dialog is still showing.
			if(mDialog.isShowing()){
				mDialog.dismiss();
				
				if(isOOM){
					Toast.makeText(mContext, "查询到的信息过多，请重新检索!", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(resultList != null && resultList.size() != 0){
						// Value 1 opens the tree from groupList and attentionList, value 2 opens
						// the flat list, and any other value shows nothing.
						int initvalue = sharedPreferences.getInt("access.result.show", 1);
						if(initvalue == 1){
							new TouchResultTreeViewUI(mContext, gisMapView, groupList, attentionList, 2);
						}
						else if(initvalue == 2){
							new TouchResultViewUI(mContext, gisMapView, resultList, 2);
						}
					}
					else{
						Toast.makeText(mContext, "未查询到相关信息!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
}
