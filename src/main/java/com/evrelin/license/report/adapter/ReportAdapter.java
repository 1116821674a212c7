/*
 * Binds a list of row maps, keyed by column names such as S_NAME and I_UPLOAD, to list item views.
 * The caller sets rows with setResultData and can turn on the favourites icon with
 * setShowFavorites. The list widget then calls getCount and getView, and getView reuses recycled
 * views through a ViewHolder kept in each view's tag.
 */
package com.evrelin.license.report.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrelin.license.report.R;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ReportAdapter extends BaseAdapter {

	/**
	 * Rows shown by the list, one map per item in display order; null until setResultData is
	 * called.
	 */
	private LinkedList<LinkedHashMap<String, String>> rt;

	private Context mContext;

	/**
	 * When false, getView hides the favourites icon on every row whatever I_FAVORITES holds.
	 */
	private boolean isShowFavorites;

	public ReportAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setShowFavorites(boolean isShowFavorites) {
		this.isShowFavorites = isShowFavorites;
	}

	/**
	 * Swaps the whole data set by reference; nothing here calls notifyDataSetChanged, so redrawing
	 * is left to the caller.
	 */
	public void setResultData(LinkedList<LinkedHashMap<String, String>> rt) {
		this.rt = rt;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getView is not reached before data
		// arrives.
		return (rt != null && rt.size() > 0) ? rt.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Only the null or empty case is guarded, returning null; position is taken to be in
		// range.
		return (rt != null && rt.size() > 0) ? rt.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows get their
		// cached holder back from the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_list_item,
					null);
			holder = new ViewHolder();
			holder.imgFavorites = (ImageView) convertView
					.findViewById(R.id.report_favorites_img);
			holder.txtSerial = (TextView) convertView.findViewById(R.id.view_listitem_xh);
			holder.txtSaveTime = (TextView) convertView
					.findViewById(R.id.view_listitem_id);
			holder.txtAddress = (TextView) convertView
					.findViewById(R.id.view_listitem_addr);
			holder.txtShopName = (TextView) convertView
					.findViewById(R.id.view_listitem_hm);
			holder.txtStatus = (TextView) convertView
					.findViewById(R.id.listitem_status_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each call rewrites the row's fields, because a recycled view still shows the previous
		// row's values.
		LinkedHashMap<String, String> currMap = rt.get(position);
		if (currMap != null) {
			if (isShowFavorites) {
				String strFavorites = currMap.get("I_FAVORITES");
				// When I_FAVORITES is null or blank neither branch runs, so the icon keeps
				// whatever visibility the view already had.
				if (strFavorites != null && strFavorites.trim().length() > 0) {
					// Only "1" shows the icon; any other non-blank value, such as "0", hides it.
					if (strFavorites.equalsIgnoreCase("1")) {
						holder.imgFavorites
								.setImageResource(R.drawable.user_favorites_select);
						holder.imgFavorites.setVisibility(View.VISIBLE);
					} else {
						holder.imgFavorites.setVisibility(View.GONE);
					}
				}
			} else {
				holder.imgFavorites.setVisibility(View.GONE);
			}
			// The serial number is 1-based: position 0 shows "1".
			holder.txtSerial.setText(Integer.toString(position + 1));
			String saveTime = currMap.get("S_SAVETIME");
			holder.txtSaveTime.setText(saveTime);
			String shopName = currMap.get("S_NAME");
			holder.txtShopName.setText(shopName);
			String address = currMap.get("S_ADDRESS");
			holder.txtAddress.setText(address);
			String strUpload = currMap.get("I_UPLOAD");
			// I_UPLOAD "0" and "1" each pick one of two status texts; any other value leaves the
			// text the view already had.
			if (strUpload.equalsIgnoreCase("0")) {
				holder.txtStatus.setText("提交中");
			} else if (strUpload.equalsIgnoreCase("1")) {
				holder.txtStatus.setText("已提交");
			}
		}
		return convertView;
	}

	/**
	 * Caches one row's child views so that reused rows skip findViewById.
	 */
	private class ViewHolder {
		private ImageView imgFavorites;
		private TextView txtSerial;
		private TextView txtSaveTime;
		private TextView txtShopName;
		private TextView txtAddress;
		private TextView txtStatus;
	}

}
