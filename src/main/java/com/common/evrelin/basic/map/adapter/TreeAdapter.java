/*
 * Feeds an expandable list whose groups are the names in groupList and whose children are the
 * attribute maps stored under each name in attentionList. The count methods report zero while
 * either collection is null or empty. getGroupView and getChildView read both collections without
 * null checks, so setData must run before the list asks for rows. A group row shows the name and a
 * bracketed summary. A child row shows a 1-based index and keyword text taken from the GisMapView
 * callback, from a preference-named key, or from a nested attributes map. Rows are built in code
 * and recycled through a ViewHolder tag.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.evrelin.basic.map.GisMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TreeAdapter extends BaseExpandableListAdapter {

	/**
	 * Supplies the "search.name" preference that getChildView uses as the key to read from each
	 * child map.
	 */
	private SharedPreferences sharedPreferences;
	
	private Context mContext;
	
	private ArrayList<String> groupList;
	
	/**
	 * Maps each group name to its child maps; getChildrenCount and getChild look children up by
	 * the name at the same position in groupList.
	 */
	private HashMap<String, ArrayList<HashMap<String, Object>>> attentionList;
	
	/**
	 * Optional; when set, its QueryResultCallback gets the first chance to produce a child row's
	 * text.
	 */
	private GisMapView gisMapView;
	
	public TreeAdapter(Context context) {
		mContext = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Keeps references to the given collections, not copies; both are read again on every count
	 * and view call.
	 */
	public void setData(ArrayList<String> groupList, HashMap<String, ArrayList<HashMap<String, Object>>> attentionList) {
		this.groupList = groupList;
		this.attentionList = attentionList;
	}
	
	public void setGisMapView(GisMapView gisMapView) {
		this.gisMapView = gisMapView;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return (groupList != null && groupList.size() > 0) ? 
				groupList.get(groupPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Looks up the group's name in attentionList and returns the size of that list.
		return (attentionList != null && attentionList.size() > 0 
				&& groupList != null && groupList.size() > 0) ? 
						attentionList.get(groupList.get(groupPosition)).size() : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (attentionList != null && attentionList.size() > 0 
				&& groupList != null && groupList.size() > 0) ? 
						attentionList.get(groupList.get(groupPosition)).get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A new row is built only when no recycled view is offered; its two TextViews are stored
		// in the tag so reuse skips the layout work.
		if(convertView == null) {
			convertView = new LinearLayout(mContext);
			((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
			// Group rows are indented 70 px on the left, 20 more than child rows.
			convertView.setPadding(70, 3, 0, 3);
			
			holder = new ViewHolder();
			holder.firstTxtView = new TextView(mContext);
			
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout)convertView).addView(holder.firstTxtView, llp);
			holder.firstTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.firstTxtView.setTextColor(Color.BLACK);
			
			holder.secondTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			((LinearLayout)convertView).addView(holder.secondTxtView, llp1);
			holder.secondTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.secondTxtView.setTextColor(Color.BLACK);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		String name = groupList.get(groupPosition);
		// A blank or whitespace-only name is shown as empty text.
		if(name != null && name.trim().length() > 0) {
			holder.firstTxtView.setText(name);
		}
		else {
			holder.firstTxtView.setText(null);
		}
		
		// Cleared first because a recycled row may still hold the previous group's summary; it
		// stays empty when the name has no entry or its list is empty.
		holder.secondTxtView.setText(null);
		if(attentionList.containsKey(name)) {
			ArrayList<HashMap<String, Object>> childList = attentionList.get(name);
			// Only the first child decides the summary. If its "sstc" is not MEN_AAT (any case),
			// the loop breaks at once and the child count is shown. If it is MEN_AAT, isFind stays
			// false, so the "shapelen" of every later child is also summed. Example: a MEN_AAT
			// first child with length 2.5 and a second child with 1.0 give " (3.5)"; two children
			// whose first is another type give " (2)".
			boolean isFind = true;
			double shapelen = 0;
			
			if(childList != null && childList.size() > 0) {
				for(HashMap<String, Object> currMap : childList) {
					if(currMap.containsKey("sstc")) {
						String sstc = currMap.get("sstc").toString();
						if(sstc != null && sstc.trim().length() > 0) {
							if(sstc.equalsIgnoreCase("MEN_AAT")) {
								isFind = false;
							}
						}
					}
					
					if(isFind) {
						break;
					}
					
					if(currMap.containsKey("shapelen")) {
						String strlen = currMap.get("shapelen").toString();
						if(strlen != null && strlen.trim().length() > 0) {
							try {
								double dlen = Double.parseDouble(strlen);
								shapelen += dlen;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			else {
				return convertView;
			}
			
			if(isFind) {
				int size = childList.size();
				holder.secondTxtView.setText(new StringBuilder(" (").append(size).append(")").toString());
			}
			else {
				holder.secondTxtView.setText(new StringBuilder(" (").append(shapelen).append(")").toString());
			}
		}
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		
		if(convertView == null) {
			convertView = new LinearLayout(mContext);
			((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
			convertView.setPadding(50, 3, 0, 3);
			
			holder = new ViewHolder();
			holder.firstTxtView = new TextView(mContext);
			// Weights 3 and 1 split the row width three to one between the index and the keyword
			// text.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, 3);
			((LinearLayout)convertView).addView(holder.firstTxtView, llp);
			holder.firstTxtView.setGravity(Gravity.CENTER);
			holder.firstTxtView.setTextColor(Color.BLACK);
			
			holder.secondTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			((LinearLayout)convertView).addView(holder.secondTxtView, llp1);
			holder.secondTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.secondTxtView.setTextColor(Color.BLACK);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Names the key read from the child map when no callback text is available; the default is
		// "keywords".
		String searchName = sharedPreferences.getString("search.name", "keywords");
		
		try {
			String groupName = groupList.get(groupPosition);
			
			ArrayList<HashMap<String, Object>> childList = attentionList.get(groupName);
				
			HashMap<String, Object> rt = childList.get(childPosition);
			
			holder.firstTxtView.setText(Integer.toString(childPosition + 1));

			String strKeywords = null;
			if(gisMapView != null) {
				GisMapView.QueryResultCallback queryResultCallback = gisMapView.getQueryResultCallback();
				if(queryResultCallback != null) {
					strKeywords = queryResultCallback.callback(rt);
				}
			}
			
			// Fallback order: first the child map's own key, then the same key inside its
			// "attributes" map.
			if(strKeywords == null || strKeywords.trim().length() == 0) {
				if(rt.containsKey(searchName)) {
					strKeywords = rt.get(searchName).toString();
				}
				else {
					Map<String, Object> attrMap = (Map<String, Object>)rt.get("attributes");
					if(attrMap != null && attrMap.containsKey(searchName)) {
						strKeywords = attrMap.get(searchName).toString();
					}
				}
			}
			
			if(strKeywords != null) {
				holder.secondTxtView.setText(strKeywords);
			}
			else{
				holder.secondTxtView.setText(null);
			}
			
		} catch (Exception e) {
			// Any lookup or cast failure is printed, and the row is still returned.
			e.printStackTrace();
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public int getGroupCount() {
		return (groupList != null && groupList.size() > 0) ? groupList.size() : 0;
	}
	
	private class ViewHolder {
		
		private TextView firstTxtView;
		
		private TextView secondTxtView;
		
	}
}
