/*
 * Builds the personal-centre screen from a layout and sends taps on its rows through one shared
 * click listener: login or logout, password change, favourites, about, version check, push toggle
 * and cache clearing. The saved login name, read by initLogin, sets the header label and icon. It
 * also decides whether the login and password rows open their own screen or the login screen.
 * initLogin runs again on resume, on any activity result and after logout. The push switch state
 * is kept in default shared preferences under person.push.submit. Version checks run in an
 * UpdateTask that reads config.ini, compares versions in the background and shows the result
 * afterwards.
 */
package com.evrelin.license.report.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.arch.SwitchButton;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.task.AsyncTask;
import com.common.evrelin.basic.util.Util;
import com.common.evrelin.basic.versionupdate.UpdateManager;
import com.evrelin.license.report.AppInstance;
import com.evrelin.license.report.R;
import com.evrelin.license.report.activity.AboutActivity;
import com.evrelin.license.report.activity.FavoritesActivity;
import com.evrelin.license.report.activity.LoginActivity;
import com.evrelin.license.report.activity.PassUpdateActivity;
import com.evrelin.license.report.define.PathDefine;
import com.evrelin.license.report.util.LicenseUtil;

import java.io.IOException;
import java.util.Properties;

/**
 * 个人中心视图类
 */
public class PersonView extends LinearLayout {

	//声明成员变量
	private Context mContext;
	/**
	 * Cached by initLogin; every click branch that depends on login checks this copy, so it must
	 * be refreshed whenever the login state changes.
	 */
	private String loginName;
	private TextView person_login_name_txt;
	private SwitchButton person_submit_sbn;
	/**
	 * Default preferences, shared by the push switch and the logout action.
	 */
	private SharedPreferences sharedPreferences;
	
	//常量
	private final int skipRequesCode = 1;
	//声明成员对象
	private AlertDialog mDialog;
	
	/**
	 * 初始化页面
	 * @param context
	 */
	public PersonView(Context context){
		super(context);
		this.mContext = context;
		// Inflation needs an Activity's inflater; with any other context nothing is inflated and
		// no control is wired.
		if(mContext instanceof Activity){
            LayoutInflater mLayoutInflater = ((Activity) mContext).getLayoutInflater();
			View view = mLayoutInflater.inflate(R.layout.view_person, this);
			init(view);
		}
	}
	
	/**
	 * 初始化页面控件
	 * @param view
	 */
	private void init(View view) {
		//获取缓存解析类
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		//用户头像按钮
		LinearLayout person_submit_llt = (LinearLayout) view.findViewById(R.id.person_submit_llt);
		person_submit_llt.setOnClickListener(listener);
		//用户登录名
		this.person_login_name_txt = (TextView) view.findViewById(R.id.person_login_name_txt);
		// Runs right after the label is found, since initLogin writes into it.
		initLogin();
		//密码修改
		LinearLayout person_password_llt = (LinearLayout) view.findViewById(R.id.person_password_llt);
		person_password_llt.setOnClickListener(listener);
		//站内信息
		LinearLayout person_message_llt = (LinearLayout) view.findViewById(R.id.person_message_llt);
		person_message_llt.setOnClickListener(listener);
		//收藏管理
		LinearLayout person_favorites_llt = (LinearLayout) view.findViewById(R.id.person_favorites_llt);
		person_favorites_llt.setOnClickListener(listener);
		//系统设置
		LinearLayout person_option_llt = (LinearLayout) view.findViewById(R.id.person_option_llt);
		person_option_llt.setOnClickListener(listener);
		//关于我们
		LinearLayout person_about_llt = (LinearLayout) view.findViewById(R.id.person_about_llt);
		person_about_llt.setOnClickListener(listener);
		//版本更新
		LinearLayout person_vupdate_llt = (LinearLayout) view.findViewById(R.id.person_vupdate_llt);
		person_vupdate_llt.setOnClickListener(listener);
		//推送设置
		LinearLayout person_push_llt = (LinearLayout) view.findViewById(R.id.person_push_llt);
		person_push_llt.setOnClickListener(listener);
		//自动提交
		this.person_submit_sbn = (SwitchButton) view.findViewById(R.id.person_submit_sbn);
		// Every check change is saved at once, whether it comes from the switch itself or from a
		// tap on the push row.
		this.person_submit_sbn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//保存信息
				savePushSubmit(isChecked);
			}
		});
		//清除缓存
		LinearLayout person_delete_llt = (LinearLayout) view.findViewById(R.id.person_delete_llt);
		person_delete_llt.setOnClickListener(listener);
		//从缓存获取信息
		boolean isCheck = sharedPreferences.getBoolean("person.push.submit", false);
		person_submit_sbn.setChecked(isCheck);
	}
	
	/**
	 * 初始化登录
	 */
	private void initLogin(){
		//获取缓存登录名
		loginName = LicenseUtil.getLoginName(mContext);
		Drawable drawable = null;
		// Blank or whitespace-only names count as logged out, e.g. "  " shows the login prompt.
		if(loginName == null || loginName.trim().length() == 0){
			this.person_login_name_txt.setText("点击登录");
			drawable = getResources().getDrawable(R.drawable.user_head_icon);
			// Compound drawables are only drawn with explicit bounds; here they are the drawable's
			// own minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());//设置边界
		}else{
			this.person_login_name_txt.setText(loginName);
			drawable = getResources().getDrawable(R.drawable.user_head_login_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());//设置边界
		}
		// Places the icon above the text.
		this.person_login_name_txt.setCompoundDrawables(null, drawable, null, null);
	}
	
	/**
	 * 保存推送信息
	 * @param isCheck
	 */
	private void savePushSubmit(boolean isCheck){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("person.push.submit", isCheck);
		// commit writes to storage synchronously.
		editor.commit();
	}
	
	/**
	 * 清理缓存逻辑处理
	 */
	private void deleteCache() {
		Builder builder = new AlertDialog.Builder(mContext)
			.setTitle("清楚缓存")
			.setMessage("是否确定清除缓存？")
			.setPositiveButton("清除", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The log folder is removed only when removing the photo cache succeeds, and
					// the toast appears only when both succeed; on any failure the dialog closes
					// with no message.
					boolean isSuccess = Util.deleteDir(PathDefine.PHOTOCACHE);
					if(isSuccess){
						boolean isLogSuccess = Util.deleteDir(PathDefine.INITIALDIR + "/log");
						if(isLogSuccess){
							Toast.makeText(mContext, "缓存清除成功!", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs;
		// mDialog is shared with the logout prompt.
		if(mDialog == null || !mDialog.isShowing()){
			mDialog = builder.create();
			mDialog.show();
		}
		
	}

	/**
	 * 点击事件
	 */
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ids without a case, such as the message and option rows, do nothing.
			switch (v.getId()) {
			case R.id.person_submit_llt:
				//初始化登录
				if(loginName != null && loginName.trim().length() != 0){
					Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("退出登录")
						.setMessage("当前已登录，是否退出当前账号？")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Editor editor = sharedPreferences.edit();
								// After the saved user is blanked, initLogin re-reads the login
								// name and updates the header.
								editor.putString("login.user", "");
								editor.commit();
								initLogin();
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					if(mDialog == null || !mDialog.isShowing()){
						mDialog = builder.create();
						mDialog.show();
					}
				}else{
					// Only an Activity can start for a result; login and password screens use the
					// same request code, and onActivityResult does not check it.
					if(mContext instanceof Activity){
			  				((Activity)mContext).startActivityForResult(new Intent(mContext, LoginActivity.class), skipRequesCode);
					}else{
			  				mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}
				}
				break;
			case R.id.person_password_llt:
				//密码修改
				if(loginName != null && loginName.trim().length() != 0){
					if(mContext instanceof Activity){
						((Activity)mContext).startActivityForResult(new Intent(mContext, PassUpdateActivity.class), skipRequesCode);
					}else{
						mContext.startActivity(new Intent(mContext, PassUpdateActivity.class));
					}
				}else{
					if(mContext instanceof Activity){
	  						((Activity)mContext).startActivityForResult(new Intent(mContext, LoginActivity.class), skipRequesCode);
					}else{
	  						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}
					// When not logged in, the login screen opens instead of the password screen,
					// along with this prompt.
					Toast.makeText(mContext, "请先进行用户登录!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.person_favorites_llt:
				//收藏功能
				mContext.startActivity(new Intent(mContext, FavoritesActivity.class));
				break;
			case R.id.person_about_llt:
				//关于我们
				mContext.startActivity(new Intent(mContext, AboutActivity.class));
				break;
			case R.id.person_vupdate_llt:
				//版本更新检测
				UpdateTask updateTask =  new UpdateTask(mContext);
				updateTask.setMessage("正在检测新版本，请稍候...");
				updateTask.setDialogShow(true);//显示进度对话框
				updateTask.execute();
				break;
			case R.id.person_push_llt:
				//推送设置
				boolean isCheck = person_submit_sbn.isChecked();
				// Flipping the switch fires its change listener, which saves the new value.
				person_submit_sbn.setChecked(!isCheck);
				break;
			case R.id.person_delete_llt:
				//清理缓存
				deleteCache();
				break;
			}
		}
	};
	
	/**
	 * 接受返回结果
	 * @param requestCode 请求码
	 * @param resultCode 结果码
	 * @param data 返回内容
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		//更新登录标识
		initLogin();
	}
	
	/**
	 * 页面生命周期方法
	 */
	public void onResume(){
		//初始化登录
		initLogin();
	}
	
	/**
	 * 检测更新查询服务类
	 */
	private class UpdateTask extends AsyncTask{
		/**
		 * Read from config.ini in the background and passed to UpdateManager afterwards.
		 */
		private String updateUrl;
		/**
		 * Set to true only when the remote version is higher; it stays false when the config
		 * cannot be read.
		 */
		private boolean isSuccess;
		
		protected UpdateTask(Context mContext) {
			super(mContext);
		}
		
		/*
		 * 方法作用:版本更新检查
		 */
		@Override
		public Void doInBackground(Void... params) {
			Properties properties = null;
			try {
				// If config.ini cannot be opened, the error is logged and properties stays null,
				// which leads to the up-to-date toast.
				properties = Util.getProperties(mContext.getAssets().open("config.ini"));
			} catch (IOException e) {
				Log.error(e);
			}
			if(properties != null){
				String versionUrl = properties.getProperty("versionUrl", null);
				updateUrl = properties.getProperty("updateUrl", null);
				double currVersion = AppInstance.getInstance().getVersionCode();
				double versionCode = Util.getCodeForUrlGet(versionUrl);
				// Versions are compared as numbers: current 3 and remote 4 sets isSuccess, while
				// an equal or lower remote version leaves it false.
				if(versionCode > currVersion){
					this.isSuccess = true;
				}
			}
			return super.doInBackground(params);
		}

		/*
		 * 方法作用:版本更新检查结束处理逻辑
		 */
		@Override
		public void onPostExecute(Void result) {
			// The progress dialog is closed before either outcome is shown.
			dialogDismiss();
			if(isSuccess){
				//版本更新提示
				UpdateManager updateManager = new UpdateManager(mContext, updateUrl);
				updateManager.setForceUpdate(false);
				updateManager.checkUpdateInfo();
			}else{
				Toast.makeText(mContext, "当前为最新版本！", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
}
