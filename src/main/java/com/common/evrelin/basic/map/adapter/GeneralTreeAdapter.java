/*
 * Feeds an ExpandableListView with named groups, each holding a list of row maps. setData supplies
 * the ordered group names and a map from each name to its rows. Headers follow list order and show
 * a child count, and each child row shows its number within the group and a label. The label comes
 * first from the query result callback of an optional GisMapView. Failing that, it comes from a
 * key named in default shared preferences, looked up in the row itself or in its nested attributes
 * map. Until setData is called, the count methods report zero groups and zero children.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.common.evrelin.basic.map.GisMapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 二级目录分组适配器
 *
 */
public class GeneralTreeAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Display order of the groups; each entry is also the key into attentionList.
	 */
	private ArrayList<String> groupList;
	/**
	 * Rows per group name; a group whose name has no entry here, or an empty one, shows no count
	 * in its header.
	 */
	private HashMap<String, ArrayList<HashMap<String, Object>>> attentionList;
	/**
	 * Optional. When it is null or has no callback, child labels come only from the preference
	 * key.
	 */
	private GisMapView gisMapView;

	public GeneralTreeAdapter(Context context) {
		this.mContext = context;
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public void setData(ArrayList<String> groupList,HashMap<String, ArrayList<HashMap<String, Object>>> attentionList){
		this.groupList = groupList;
		this.attentionList = attentionList;
	}
	
	public void setGisMapView(GisMapView gisMapView) {
		this.gisMapView = gisMapView;
	}

	// 返回指定索引的组位置的父对象数据。
	@Override
	public Object getGroup(int groupPosition) {
		return (groupList == null || groupList.size() <= 0) ? null : groupList.get(groupPosition);
	}

	// 返回指定组位置的 ID。
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 返回指定组中儿童的数量。
	@Override
	public int getChildrenCount(int groupPosition) {
		// Zero when either collection is null or empty; otherwise the size of the list mapped to
		// this group's name.
		return (attentionList == null || attentionList.size() <= 0 || groupList == null || groupList.size() <= 0) ? 0
				: attentionList
						.get(groupList.get(groupPosition)).size();
	}

	// 返回与给定组和子位置关联的子数据。
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group name first, then indexes that group's own list, so childPosition
		// restarts at 0 in every group.
		return (attentionList == null || attentionList.size() <= 0 || groupList == null || groupList.size() <= 0) ? null
				: attentionList
						.get(groupList.get(groupPosition)).get(childPosition);
	}

	// 返回指定组中给定子项的 ID。是唯一在组内。
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 指定位置的子项是否可选。
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the list's child click listener.
		return true;
	}

	/**
	 * One holder type serves both header and child rows; each kind builds its own layout around
	 * these two fields.
	 */
	private class ViewHolder{
		private TextView firstTxtView;
		private TextView secondTxtView;
	}
	
	// 返回显示指定组的父级项的视图。
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			convertView = new LinearLayout(mContext);
			// Headers are at least 70 pixels tall and indented 50 on the left. Both TextViews wrap
			// their content, so the count sits right after the name.
			convertView.setMinimumHeight(70);
			((LinearLayout)(convertView)).setOrientation(LinearLayout.HORIZONTAL);
			convertView.setPadding(50, 10, 0, 10);
			
			holder = new ViewHolder();
			holder.firstTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			((LinearLayout)(convertView)).addView(holder.firstTxtView,llp);
			holder.firstTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.firstTxtView.setTextColor(Color.BLACK);
			
			holder.secondTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			((LinearLayout)(convertView)).addView(holder.secondTxtView,llp1);
			holder.secondTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.secondTxtView.setTextColor(Color.BLACK);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Only a non-blank name is written into the first TextView.
		String name = groupList.get(groupPosition);
		if(name!=null && name.trim().length()>0){
			holder.firstTxtView.setText(name);
		}
		
		// The child count follows the name in parentheses, e.g. " (5)" for five children. It is
		// only shown for a non-empty list.
		holder.secondTxtView.setText(null);
		// Because the text was just cleared, a recycled header from a group with children shows no
		// stale count when this group has none or is missing from the map.
		if(attentionList.containsKey(name)){
			ArrayList<HashMap<String, Object>> childList = attentionList.get(name);
			if(childList!=null && childList.size()>0){
				int size = childList.size();
				holder.secondTxtView.setText(" ("+size+")");
			}
		}

		return convertView;
	}

	// 返回显示指定组和子位置的子项的视图。
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if(convertView == null){
			convertView = new LinearLayout(mContext);
			((LinearLayout)convertView).setOrientation(LinearLayout.HORIZONTAL);
			// Child rows share the 50-pixel left indent with the headers; the number and label
			// columns have weights 3 and 1.
			convertView.setPadding(50,3,0,3);
			
			holder = new ViewHolder();
			holder.firstTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,3.0f);
			((LinearLayout)convertView).addView(holder.firstTxtView,llp);
			holder.firstTxtView.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
			holder.firstTxtView.setTextColor(Color.BLACK);
			
			holder.secondTxtView = new TextView(mContext);
			LinearLayout.LayoutParams llp1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1.0f);
			((LinearLayout)convertView).addView(holder.secondTxtView,llp1);
			holder.secondTxtView.setEllipsize(TextUtils.TruncateAt.END);
			holder.secondTxtView.setTextColor(Color.BLACK);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Read on every call so a changed preference takes effect on the next redraw; it defaults
		// to MC when unset.
		String generalName = sharedPreferences.getString("general.search.name", "MC");

		try {
			String groupName = groupList.get(groupPosition);
			ArrayList<HashMap<String, Object>> childList = attentionList.get(groupName);
			HashMap<String, Object> rt = childList.get(childPosition);
			// Numbering restarts in each group: the third child of any group shows 3.
			holder.firstTxtView.setText(Integer.toString(childPosition + 1));
			
			String strKeywords = null;
			// The callback has first say; a null or blank result falls through to the preference
			// key.
			if(gisMapView != null){
				GisMapView.QueryResultCallback queryResultCallback = gisMapView.getQueryResultCallback();
				if(queryResultCallback != null){
					strKeywords = queryResultCallback.callback(rt);
				}
			}
			
			if(strKeywords==null || strKeywords.trim().length()==0){
				// The key is looked up first in the row's own entries, then in the nested map
				// under attributes; if neither has it, strKeywords stays null and the label is
				// cleared.
				if(rt.containsKey(generalName)){
					strKeywords = rt.get(generalName).toString();
				}else{
					Map<String, Object> attrMap = (Map<String, Object>) rt.get("attributes");
					if(attrMap != null && attrMap.containsKey(generalName)){
						strKeywords = attrMap.get(generalName).toString();
					}
				}
			}
			if(strKeywords != null){
				holder.secondTxtView.setText(strKeywords.toString());
			}else{
				holder.secondTxtView.setText(null);
			}
			
		} catch (Exception e) {
			// Errors are printed and the row is returned partly filled. Examples are a group name
			// with no list in the map, a null value under the key, or an attributes entry that is
			// not a Map.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * 获得组项的个数
	 */
	@Override
	public int getGroupCount() {
		return (groupList == null || groupList.size() <= 0)? 0 : groupList.size();
	}
}
