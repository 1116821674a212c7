/*
 * Lists saved reports from the local PDA_REPORTINFO table, newest save time first, and lets the
 * user open, add, swipe-delete or bulk-clear them. initData reloads rt and hands it to the
 * adapter. Every delete path goes through initDeleteForPosition, which removes a report's photo
 * files and its report and media rows; the list is reloaded afterwards. Adding a report needs a
 * saved login name and a confirmation.
 */
package com.evrelin.license.report.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.log.Log;
import com.evrelin.license.report.R;
import com.evrelin.license.report.activity.LoginActivity;
import com.evrelin.license.report.activity.ReportActivity;
import com.evrelin.license.report.adapter.ReportAdapter;
import com.evrelin.license.report.arch.SlideCutListView;
import com.evrelin.license.report.arch.SlideCutListView.RemoveDirection;
import com.evrelin.license.report.arch.SlideCutListView.RemoveListener;
import com.evrelin.license.report.define.PathDefine;
import com.evrelin.license.report.util.LicenseUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 上报信息视图类
 */
public class ReportView extends LinearLayout {
	
	//声明成员变量
	private Context mContext;
	
	//常量
	private final int SKIP_SYS_RESULT = 1;//跳转到上报页页面的标识
	//声明成员对象
	private LinkedList<LinkedHashMap<String,String>> rt = null;
	/**
	 * Created in init before initData runs, since initData pushes rows into it.
	 */
	private ReportAdapter reportAdapter;
	
	/**
	 * 上报信息显示页面
	 * @param context context
	 */
    public ReportView(Context context){
    	super(context);
    	this.mContext = context;
        // With a non-Activity context nothing is inflated and no data is loaded.
        if(mContext instanceof Activity){
            //获取layoutInflater
            LayoutInflater mayoutInflater = ((Activity) mContext).getLayoutInflater();
            View view = mayoutInflater.inflate(R.layout.view_reportlist, this);
            //加载相关控件
            init(view);
            //初始化数据
            initData();
        }
    }
	
	/**
	 * 初始化视图控件
	 */
	private void init(View view) {
		SlideCutListView report_list_lv = (SlideCutListView) view.findViewById(R.id.report_list_lv);
		reportAdapter = new ReportAdapter(mContext);
		//setAdapter
		report_list_lv.setAdapter(reportAdapter);
		reportAdapter.setShowFavorites(true);//设置显示收藏按钮
		report_list_lv.setRemoveListener(new RemoveListener() {
			
			@Override
			public void removeItem(RemoveDirection direction, int position) {
				// The list refreshes only when the delete succeeds; on failure the toast and
				// reload are skipped.
				boolean isSuccess = initDeleteForPosition(position);//删除操作数据库逻辑
				if(isSuccess){
					Toast.makeText(mContext, "删除成功!", Toast.LENGTH_SHORT).show();
					initData();//刷新页面
				}
			}
		});
		//listview的item事件监听
		report_list_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index rt, the same list handed to the adapter in initData.
				String strid = rt.get(position).get("ID");
				Intent intent = new Intent(mContext, ReportActivity.class);
				intent.putExtra("ID", strid);
				intent.putExtra("ISSELECT", true);
				// Only an Activity can return a result; a plain context just starts the screen, so
				// no refresh follows.
				if(mContext instanceof Activity){
					((Activity)mContext).startActivityForResult(intent, SKIP_SYS_RESULT);
				}else{
					mContext.startActivity(intent);
				}
			}
		});
		ImageView report_insert_img = (ImageView) view.findViewById(R.id.report_insert_img);
		report_insert_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//获取登录信息
				String loginName = LicenseUtil.getLoginName(mContext);
				// Without a login, the user is sent to the login screen instead of the
				// confirmation dialog.
				if(loginName == null || loginName.trim().length() == 0){
					mContext.startActivity(new Intent(mContext, LoginActivity.class));
					Toast.makeText(mContext, "只有登录后才能参与征集！", Toast.LENGTH_SHORT).show();
				}else{
					Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("线索征集")
						.setMessage("是否确定参与线索征集?")
						.setPositiveButton("参与", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//触发事件逻辑
								if(mContext instanceof Activity){
									((Activity)mContext).startActivityForResult(new Intent(mContext, ReportActivity.class), SKIP_SYS_RESULT);
								}
							}
						}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					builder.create().show();
				}
			}
		});
		
		TextView report_delete_txt = (TextView) view.findViewById(R.id.report_delete_txt);
		report_delete_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is nothing to clear when no rows are loaded.
				if(rt == null || rt.size() <= 0){
					return;
				}else{
					boolean isSuccess = false;
					// rt does not change inside the loop, because initDeleteForPosition only
					// touches files and the database, so indices stay valid until initData
					// reloads.
					for (int i = 0; i < rt.size(); i++) {
						String iup = rt.get(i).get("I_UPLOAD");
						// Rows whose I_UPLOAD is 1 are the uploaded ones removed here; the loop
						// stops at the first failed delete.
						if(iup.equalsIgnoreCase("1")){
							isSuccess = initDeleteForPosition(i);
							if(!isSuccess){
								break;
							}
						}
					}
					// isSuccess holds the last delete's result, so with no uploaded rows no toast
					// appears; the list is reloaded either way.
					if(isSuccess){
						Toast.makeText(mContext, "清除已上传成功!", Toast.LENGTH_SHORT).show();
					}
					//初始化数据
					initData();
				}
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		String sql = "SELECT ID,S_NAME,S_ADDRESS,S_SAVETIME,I_UPLOAD,I_FAVORITES FROM PDA_REPORTINFO ORDER BY S_SAVETIME DESC";
		try {
			// If the query throws, rt keeps its previous rows and the adapter receives them again.
			rt = DataProvider.getAllInfoFromSqlAsMap(DBController.getInstance().getDatabase(), sql);
		} catch (Exception e) {
			Log.error(e);
		}
		reportAdapter.setResultData(rt);
		reportAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除指定位置item数据
	 * @param position 数据位置
	 * @return 是否删除成功
	 */
	private boolean initDeleteForPosition(int position){
		// With no rows loaded there is nothing to delete, so it reports success.
		if(rt == null || rt.size() == 0){
			return true;
		}
		boolean isSuccess = false;
		String id = rt.get(position).get("ID");
		//通过id删除本地图片
		String sql = "SELECT FILENAME FROM PDA_MEDIAFILES WHERE EVENTRECORDID = '" + id + "'";
		LinkedList<String> photoNames = null;
		try {
			photoNames = DataProvider.getInfoFromSqlAtList(DBController.getInstance().getDatabase(), sql);
		} catch (Exception e1) {
			Log.error(e1);
		}
		if(photoNames != null && photoNames.size() > 0){
			// Photo files are deleted before the rows that name them; a missing file is skipped.
			for (String photoName : photoNames) {
				String photoUrl = PathDefine.PHOTOSEND + photoName;
				File file = new File(photoUrl);
				if(file.exists()){
					file.delete();
				}
			}
		}
		// Both deletes go in one string split by a semicolon, removing the report row and its
		// media rows by the same ID.
		sql = "DELETE FROM PDA_REPORTINFO WHERE ID = '" + id + "';" 
				+ "DELETE FROM PDA_MEDIAFILES WHERE EVENTRECORDID = '" + id + "'";
		try {
			isSuccess = DataProvider.manipulateInfoFromSqlSplit(DBController.getInstance().getDatabase(), sql);
		} catch (Exception e) {
			Log.error(e);
		}
		return isSuccess;
	}
	
	/**
	 * 页面生命周期方法
	 */
	public void onResume(){
		initData();
	}
	
	/**
	 * 接受返回结果
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回内容
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Refreshes only when the returned Intent carries ISSAVE set to true; onResume reloads
		// unconditionally.
		if(data != null){
            boolean isSave = data.getBooleanExtra("ISSAVE", false);
    		if(isSave){
    			initData();
    		}
		}
	}
	
}
