/*
 * Shows one page of a list of row maps as three columns: a running serial number, a type value and
 * a name value. The caller picks the page with setShowCountAndIndex. getCount, getItem and getView
 * then offset every position by showIndex*showCount into the shared list. The keys read for the
 * two text columns come from default shared preferences, which are read again on each getView
 * call.
 */
package com.common.evrelin.basic.map.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GeneralPageAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * Page size. It stays 0 until setShowCountAndIndex is called, and while it is 0, getCount
	 * returns 0 and nothing is shown.
	 */
	private int showCount;
	/**
	 * Zero-based page number; the first row of page n sits at list index n*showCount.
	 */
	private int showIndex;
	private SharedPreferences sharedPreferences;
	
	private ArrayList<HashMap<String, Object>> attentionList;

	public GeneralPageAdapter(Context context, ArrayList<HashMap<String, Object>> attentionList) {
		this.mContext = context;
		this.attentionList = attentionList;
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public void setShowCountAndIndex(int showCount,int showIndex) {
		this.showCount = showCount;
		this.showIndex = showIndex;
	}

	@Override
	public int getCount() {
		// Example: with 23 rows, showCount 10 and showIndex 2, ori is 20. Since 23-20=3 is under
		// 10, the last page shows 3 rows, while showIndex 0 shows the full 10.
		int ori = showCount*showIndex;
		return (attentionList.size() - ori < showCount)? attentionList.size()-ori : showCount;
	}

	@Override
	public Object getItem(int position) {
		// position is relative to the page, so it is shifted by the index of the page's first row.
		return attentionList.get(showIndex*showCount + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public HashMap<String, Object> getSelectCnt(int position) {
		// Unlike getItem, position here indexes the whole list directly with no page offset; a
		// null or empty list yields null.
		return (attentionList==null || attentionList.size()<=0)? null : attentionList.get(position);
	}
	
	/**
	 * Keeps the three TextViews of a row so that a recycled row can be refilled without rebuilding
	 * its children.
	 */
	private class ViewHolder{
		private TextView serialNumTxtView;
		private TextView keywordsTxtView;
		private TextView sblbTxtView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			// Rows are built in code, not inflated: a horizontal LinearLayout holding three
			// TextViews with weights 3, 2 and 2.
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
			
			// The holder is stored as the tag so the else branch can recover it when the list
			// hands back a recycled row.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both keys are read on every call, so a preference change shows on the next redraw; the
		// defaults apply when a key is unset.
		String generalName = sharedPreferences.getString("general.search.name", "MC");
		String generalType = sharedPreferences.getString("general.search.type", "TYPE");

		try {
			// Serial numbers run across pages: showIndex 2, showCount 10 and position 0 give 21.
			holder.serialNumTxtView.setText(Integer.toString(showIndex*showCount + position+1));
			
			// The keywords column shows the value stored under the type key; a null value clears
			// the text so a recycled row keeps no old value.
			Object strKeywords = attentionList.get(showIndex*showCount + position).get(generalType);
			if(strKeywords != null){
				holder.keywordsTxtView.setText(strKeywords.toString());
			}else{
				holder.keywordsTxtView.setText(null);
			}
			
			HashMap<String, Object> rt = attentionList.get(showIndex*showCount + position);
			String strsblb = null;
			if(strsblb==null || strsblb.trim().length()==0){
				// The name is looked up first among the row's own keys, then in a nested map under
				// attributes; if neither has it, the column is cleared.
				if(rt.containsKey(generalName)){
					strsblb = rt.get(generalName).toString();
				}else{
					Map<String, Object> attrMap = (Map<String, Object>) rt.get("attributes");
					if(attrMap != null && attrMap.containsKey(generalName)){
						strsblb = attrMap.get(generalName).toString();
					}
				}
			}
			if(strsblb != null){
				holder.sblbTxtView.setText(strsblb.toString());
			}else{
				holder.sblbTxtView.setText(null);
			}
			
		} catch (Exception e) {
			// Any failure is printed, and the row is returned with whatever fields were already
			// set. Examples are a null value under the name key or an attributes entry that is not
			// a Map.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	

}
