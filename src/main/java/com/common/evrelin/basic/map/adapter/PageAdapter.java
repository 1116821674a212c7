/*
 * Shows one page of row maps as three columns: a serial number taken from each row, a keyword
 * label and a category text. Paging works through setShowCountAndIndex, with positions offset by
 * showIndex*showCount into the shared list. The keyword label comes first from an optional
 * GisMapView query result callback, then from a key named in default shared preferences. For the
 * category column, each drawn row's sblb value is looked up in the SQLite table set through
 * setDatabase and setTableName. The matching LBMC text is shown, falling back to the raw value.
 */
package com.common.evrelin.basic.map.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.common.evrelin.basic.map.GisMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Page size. It stays 0 until setShowCountAndIndex is called, and while it is 0, getCount
	 * returns 0.
	 */
	private int showCount;
	private String tableName;
	private int showIndex;
	/**
	 * Used only by getHeadChineseName. If it or tableName is unset, the lookup fails and prints
	 * the error, and the raw sblb value is shown.
	 */
	private SQLiteDatabase database;
	private SharedPreferences sharedPreferences;
	private GisMapView gisMapView;
	
	private ArrayList<HashMap<String, Object>> attentionList;

	public PageAdapter(Context context, ArrayList<HashMap<String, Object>> attentionList) {
		this.mContext = context;
		this.attentionList = attentionList;
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public void setGisMapView(GisMapView gisMapView) {
		this.gisMapView = gisMapView;
	}

	public void setShowCountAndIndex(int showCount,int showIndex) {
		this.showCount = showCount;
		this.showIndex = showIndex;
	}

	public void setDatabase(SQLiteDatabase database){
		this.database = database;
	}
	
	public void setTableName(String tableName){
		this.tableName = tableName;
	}
	
	@Override
	public int getCount() {
		int ori = showCount*showIndex;
		// Example: with 45 rows, showCount 20 and showIndex 2, ori is 40. Since 45-40=5 is under
		// 20, the page shows 5 rows.
		return (attentionList.size()-ori < showCount)? attentionList.size()-ori : showCount;
	}

	@Override
	public Object getItem(int position) {
		return attentionList.get(showIndex*showCount + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<String, Object> getSelectCnt(int position) {
		// position indexes the whole list directly, with no page offset; a null or empty list
		// yields null.
		return (attentionList==null || attentionList.size()<=0)? null : attentionList.get(position);
	}
	
	private class ViewHolder{
		private TextView serialNumTxtView;
		private TextView keywordsTxtView;
		private TextView sblbTxtView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			convertView = new LinearLayout(mContext);
			((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
			convertView.setPadding(0,3,0,3);
			
			holder = new ViewHolder();
			holder.serialNumTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 3.0f);
			((LinearLayout)convertView).addView(holder.serialNumTxtView,llp);
			holder.serialNumTxtView.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
			holder.serialNumTxtView.setTextColor(Color.BLACK);
			
			holder.keywordsTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,2.0f);
			((LinearLayout)convertView).addView(holder.keywordsTxtView,llp1);
			holder.keywordsTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.keywordsTxtView.setTextColor(Color.BLACK);
			
			holder.sblbTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,2.0f);
			((LinearLayout)convertView).addView(holder.sblbTxtView,llp2);
			holder.sblbTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.sblbTxtView.setTextColor(Color.BLACK);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Read per call; it defaults to keywords when unset.
		String searchName = sharedPreferences.getString("search.name", "keywords");

		try {
			// The number shown is the row's own serialNum value, not a computed index. A row
			// without serialNum throws here, and the catch then skips the remaining columns.
			holder.serialNumTxtView.setText(attentionList.get(showIndex*showCount + position).get("serialNum").toString());
			HashMap<String, Object> rt = attentionList.get(showIndex*showCount + position);
			String strKeywords = null;
			// The callback has first say; a null or blank result falls through to the preference
			// key, looked up in the row and then in its attributes map.
			if(gisMapView != null){
				GisMapView.QueryResultCallback queryResultCallback = gisMapView.getQueryResultCallback();
				if(queryResultCallback != null){
					strKeywords = queryResultCallback.callback(rt);
				}
			}
			
			if(strKeywords==null || strKeywords.trim().length()==0){
				if(rt.containsKey(searchName)){
					strKeywords = rt.get(searchName).toString();
				}else{
					Map<String, Object> attrMap = (Map<String, Object>) rt.get("attributes");
					if(attrMap != null && attrMap.containsKey(searchName)){
						strKeywords = attrMap.get(searchName).toString();
					}
				}
			}
			if(strKeywords != null){
				holder.keywordsTxtView.setText(strKeywords.toString());
			}else{
				holder.keywordsTxtView.setText(null);
			}
			
			Object strsblb = attentionList.get(showIndex*showCount + position).get("sblb");
			
			if(strsblb != null){
				// Each drawn row with an sblb value runs one query. A null or blank result, for
				// example when no table row matches, shows the raw value instead.
				String strChineseName = getHeadChineseName(strsblb.toString());
				if(strChineseName!=null && strChineseName.trim().length()>0){
					holder.sblbTxtView.setText(strChineseName);
				}else{
					holder.sblbTxtView.setText(""+strsblb);
				}
			}else{
				holder.sblbTxtView.setText(null);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Returns the first non-blank LBMC among rows whose SBLB equals filedName. A blank value makes
	 * the loop read on, so if every match is blank the last one read is returned. It returns null
	 * when nothing matches or the query throws.
	 */
	private String getHeadChineseName(String filedName){
		Cursor cursor=null;
		String fielddisname = null;
		try{
			String sql = "SELECT LBMC FROM " + tableName + " WHERE SBLB = ?";
			cursor = database.rawQuery(sql, new String[]{filedName});
			while(cursor.moveToNext()){
				fielddisname = cursor.getString(cursor.getColumnIndex("LBMC"));
				if(fielddisname != null && fielddisname.trim().length() > 0){
					break;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closing in finally releases the cursor whether the loop breaks early, runs to the
			// end or throws.
			if(cursor!=null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fielddisname;
	}

}
