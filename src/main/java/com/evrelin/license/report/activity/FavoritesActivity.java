/*
 * Shows the report rows marked as favorites and lets the user remove them from that list. A single
 * row is dropped by swiping it away, and the delete button drops every favorite whose I_UPLOAD is
 * "1". Each removal is a database update that sets I_FAVORITES to 0 and is followed by a reload.
 * Tapping a row opens ReportActivity with that row's ID. Because initData runs in onResume, the
 * list is re-queried whenever the screen returns from that activity.
 */
package com.evrelin.license.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.log.Log;
import com.evrelin.license.report.R;
import com.evrelin.license.report.adapter.ReportAdapter;
import com.evrelin.license.report.arch.SlideCutListView;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class FavoritesActivity extends Activity{
	/**
	 * Rows from the last query, in the same order as the adapter shows them, so list positions
	 * index straight into this list; it is replaced on every reload.
	 */
	private LinkedList<LinkedHashMap<String, String>> rt;
	private ReportAdapter reportAdapter;
	/**
	 * Request code passed with startActivityForResult when a row is opened.
	 */
	private final int SKIP_SYS_RESULT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);
		
		final SlideCutListView report_list_lv = (SlideCutListView)findViewById(R.id.report_list_lv);
		this.reportAdapter = new ReportAdapter(this);
		reportAdapter.setShowFavorites(false); //隐藏收藏图标
		report_list_lv.setAdapter(reportAdapter);
		report_list_lv.setRemoveListener(new SlideCutListView.RemoveListener() {
			@Override
			public void removeItem(SlideCutListView.RemoveDirection direction,final int position) {			
				// The list is re-queried only when the update reports success, so after a failed
				// removal the adapter keeps its old rows.
				boolean isSuccess = initUpdateForPosition(position);
				if(isSuccess){
					Toast.makeText(FavoritesActivity.this, "删除成功!",Toast.LENGTH_SHORT).show();
					initData();
				}
			}
		});
		
		report_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position maps straight into rt because the adapter was given this same list
				// in initData.
				String strid = rt.get(position).get("ID");
				Intent intent = new Intent(FavoritesActivity.this,ReportActivity.class);
				intent.putExtra("ID", strid);
				intent.putExtra("ISSELECT", true);
				startActivityForResult(intent, SKIP_SYS_RESULT); 
			}			
		});
		
		final TextView report_delete_txt = (TextView)findViewById(R.id.report_delete_txt);
		report_delete_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(rt != null && rt.size()>0){
					boolean isSuccess = false;
					// rt is not reloaded inside the loop, because initData runs only after it
					// ends, so every index still points at the row it was read from. The loop
					// stops at the first failed update. If no row has I_UPLOAD "1", isSuccess
					// stays false and no toast is shown, but the list is still reloaded.
					for (int i = 0; i < rt.size(); i++) {
						String i_upload = rt.get(i).get("I_UPLOAD");
						//是否上传
						if(i_upload.equalsIgnoreCase("1")){
							isSuccess = initUpdateForPosition(i);	
							if(!isSuccess){
								break;
							}
						}						
					}
					if(isSuccess){
						Toast.makeText(FavoritesActivity.this, "清除所有收藏成功!",Toast.LENGTH_SHORT).show();
					}					
					initData();
				}
			}			
		});	
	}
	
	/** 
     * 初始化收藏的数据 
     */
	private void initData() {
		String sql = "SELECT ID,S_NAME,S_ADDRESS,S_SAVETIME,I_UPLOAD,I_FAVORITES FROM PDA_REPORTINFO WHERE I_FAVORITES = 1  ORDER BY S_SAVETIME DESC";
		try {
			// If the query throws, the assignment is skipped and rt keeps its previous rows, which
			// are then handed back to the adapter below.
			rt = DataProvider.getAllInfoFromSqlAsMap(DBController.getInstance().getDatabase(),sql);
		} catch (Exception e) {
			Log.error(e);
		}
		if(rt == null || rt.size() == 0){
			Toast.makeText(FavoritesActivity.this, "暂无收藏任何线索信息!",Toast.LENGTH_SHORT).show();
		}
		reportAdapter.setResultData(rt);
		reportAdapter.notifyDataSetChanged();
	}
	
	
	/** 
     * 修改数据库信息 
     */
	private boolean initUpdateForPosition(final int position) {
		// With no rows loaded there is nothing to update, so the method returns true. Otherwise it
		// returns false unless DataProvider reports that the update succeeded.
		boolean isSuccess = true;
		if(rt != null && rt.size() !=0){					
			String id = rt.get(position).get("ID");
			String sql = "UPDATE PDA_REPORTINFO SET I_FAVORITES= 0 WHERE ID = '"+ id +"'";
			isSuccess = false;
			try {
				isSuccess = DataProvider.manipulateInfoFromSql(DBController.getInstance().getDatabase(), sql);
			} catch (Exception e) {
				Log.error(e);
			}
		}
		return isSuccess;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, including the first start, so the list reflects
		// changes made in ReportActivity.
		this.initData();
	}	
}
