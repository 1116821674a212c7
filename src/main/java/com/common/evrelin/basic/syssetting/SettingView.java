/*
 * Builds a scrolling settings screen in code. It stacks three titled categories of preference rows
 * (user data, upload, general) inside one vertical LinearLayout, and the constructor fills them in
 * that order. Visibility setters let a host hide whole categories or single rows afterward. The
 * device info fetched once in initUserData is reused by the traffic listener and by the update
 * check. Tapping the version row runs UpdateTask, which compares the remote version code read from
 * codeUrl with the local one; if the remote one is newer, it hands updateUrl, the dialog texts and
 * any callback to UpdateManager, so setUpdateInfo must be called before that row is tapped.
 */
package com.common.evrelin.basic.syssetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.common.evrelin.basic.data.DeviceData;
import com.common.evrelin.basic.network.task.AsyncTask;
import com.common.evrelin.basic.syssetting.preference.ListPreference;
import com.common.evrelin.basic.syssetting.preference.Preference;
import com.common.evrelin.basic.syssetting.preference.PreferenceCategory;
import com.common.evrelin.basic.syssetting.preference.SwitchPreference;
import com.common.evrelin.basic.syssetting.preference.TextPreference;
import com.common.evrelin.basic.util.Util;
import com.common.evrelin.basic.versionupdate.UpdateManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 设置的界面，分为系统中预设的三段式：
 * <ul>
 * <li>用户资料</li>
 * <li>上传设置</li>
 * <li>通用设置（含版本更新）</li>
 * </ul>
 */
public class SettingView extends ScrollView {

	/**
	 * Sole direct child of the ScrollView, which can host only one child; every category is
	 * appended to it from top to bottom.
	 */
	private LinearLayout lltChildView;
	private PreferenceCategory pcUserData;
	private PreferenceCategory pcUpload;
	private PreferenceCategory pcOther;
	private TextPreference tpLoginName;// 用户名
	private TextPreference tpImei;// 取得手机串号
	private TextPreference tpTraffic; // 应用流量
	private SwitchPreference spBatchUpload;
	private SwitchPreference spWifiUpload;
	private SwitchPreference sp3gUpload;
	private SwitchPreference spAutoSkip;
	
	private ListPreference lpTimeInterval;
	private ListPreference lpPhotoPixel;
	/**
	 * Holds the rows given to addPreferences or addPreference. It is added right after the
	 * photo-pixel row, so those rows appear between that row and the forced-update switch.
	 */
	private LinearLayout lltGeneral;
	/**
	 * Extra rows supplied by the host; initGeneral moves them into lltGeneral.
	 */
	private ArrayList<Preference> preferences;
	private SwitchPreference spUpdate;
	private Preference pVersionUpdate; //版本更新
	private Preference pAbout;
	
	private Context mContext;
	/**
	 * Filled in initUserData. The traffic listener reads the uid from it and UpdateTask reads the
	 * local version code, so both rely on initUserData having run, which the constructor
	 * guarantees.
	 */
	private DeviceData data; //基本信息
	private String codeUrl;// 版本更新远程Code版本获取地址
	private String updateUrl; // 版本更新(完整的下载地址)
	/**
	 * Texts for the update prompt. They are read only when an update is found, so the setters
	 * below take effect at the next check.
	 */
	private String updateMsg = "检测到拥有最新的软件包,是否需要更新？";
	private String title = "版本更新"; 
	private String positive = "下载";
	private String negative = "以后再说";
	
	
	/**
	 * The categories appear in the order of the three init calls below; reordering the calls
	 * reorders the screen.
	 */
	public SettingView(Context context) {
		super(context, null);
		this.mContext = context;
		this.setBackgroundColor(Color.WHITE);
		this.setPadding(15, 5, 15, 5);
		
		lltChildView = new LinearLayout(mContext);
		// Width fills the scroll view and height wraps the content, so the screen scrolls once the
		// rows are taller than the view.
		this.addView(lltChildView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lltChildView.setOrientation(LinearLayout.VERTICAL);
		
		initUserData();
		initUpload();
		initOther();
	}
	
	/**
	 * Passed on to UpdateManager only when an update is found; if it is null, UpdateManager's
	 * callback is left unset.
	 */
	public void setCallback(UpdateManager.Callback callback) {
		this.callback = callback;
	}
	
	public void initUserData() {
		pcUserData = new PreferenceCategory(mContext);
		lltChildView.addView(pcUserData, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pcUserData.setTitle("用户资料");
		tpLoginName = new TextPreference(mContext);
		pcUserData.addView(tpLoginName, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tpLoginName.setDefaultValue("loginName");
		tpLoginName.setTitle("登入号");
		tpLoginName.setKey("userdata.name");
		tpLoginName.setSummary("登陆用户名");
		// The line is made visible on every row except the last one of each category: the traffic,
		// 3G upload and about rows never get this call.
		tpLoginName.setLineVisibility(View.VISIBLE);
		
		tpImei = new TextPreference(mContext);
		pcUserData.addView(tpImei, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// Device info is fetched once here and kept in data for later use by the listener and
		// UpdateTask.
		data = Util.getTelephonyInfo(mContext);
		String imei = data.getImei();
		tpImei.setDefaultValue(imei);
		tpImei.setTitle("手机串号");
		tpImei.setKey("userdata.imei");
		// A null IMEI, or one that is blank after trimming, falls back to the generic summary
		// text.
		if(imei != null && imei.trim().length() > 0)
			tpImei.setSummary(imei);
		else 
			tpImei.setSummary("当前的手机序列号");
		tpImei.setLineVisibility(View.VISIBLE);
		tpTraffic = new TextPreference(mContext);
		pcUserData.addView(tpTraffic, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tpTraffic.setDefaultValue(0);
		tpTraffic.setTitle("流量统计");
		tpTraffic.setKey("userdata.traffic");
		tpTraffic.setSummary("当前应用流量统计");
		// Each tap recomputes the text from TrafficStats, so the dialog shows the totals at the
		// moment of the tap.
		tpTraffic.setOnClickListener(listener);
		
	}
	
	/**
	 * Counts bytes for this app's uid only. Each total is divided by 1024 to give K and again to
	 * give M, then printed with three decimals: 1572864 bytes gives "1.500 M   1536.000 K". A
	 * result of TrafficStats.UNSUPPORTED is shown as 0.0 M rather than as a negative size.
	 */
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int uid = data.getUid();
			DecimalFormat df = new DecimalFormat("0.000");
			String message;
			long lrx = TrafficStats.getUidRxBytes(uid);
			if(lrx == TrafficStats.UNSUPPORTED) message = "接收 ： 0.0 M";
			else {
				double drxk = lrx/1024.0;
				double drxm = drxk/1024.0;
				message = "接收 ： " + df.format(drxm) + " M   " + df.format(drxk) + " K";
			}
			message += "\n";
			long ltx = TrafficStats.getUidTxBytes(uid);
			if(ltx == TrafficStats.UNSUPPORTED) message += "发送 ： 0.0 M";
			else {
				double dtxk = ltx/1024.0;
				double dtxm = dtxk/1024.0;
				message += "发送 ： " + df.format(dtxm) + " M   " + df.format(dtxk) + " K";
			}
			tpTraffic.setDialogMessage(message);
		}
	};
	
	private void initUpload() {
		pcUpload = new PreferenceCategory(mContext);
		lltChildView.addView(pcUpload, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pcUpload.setTitle("上传设置");
		spBatchUpload = new SwitchPreference(mContext);
		pcUpload.addView(spBatchUpload, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		spBatchUpload.setDefaultValue(false);
		spBatchUpload.setTitle("批量上传");
		spBatchUpload.setKey("ty.upload.batch");
		spBatchUpload.setSummary("选择是否开启批量上传");
		spBatchUpload.setLineVisibility(View.VISIBLE);
		
		spWifiUpload = new SwitchPreference(mContext);
		pcUpload.addView(spWifiUpload, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		spWifiUpload.setDefaultValue(false);
		spWifiUpload.setTitle("WIFI网络上传");
		spWifiUpload.setKey("ty.upload.wifi");
		spWifiUpload.setSummary("选择是否在WIFI网络下上传数据信息");
		spWifiUpload.setLineVisibility(View.VISIBLE);
		
		sp3gUpload = new SwitchPreference(mContext);
		pcUpload.addView(sp3gUpload, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		sp3gUpload.setDefaultValue(false);
		sp3gUpload.setTitle("3G网络上传");
		sp3gUpload.setKey("ty.upload.3g");
		sp3gUpload.setSummary("选择是否在3G网络下上传数据信息");
	}
	
	private void initOther() {
		pcOther = new PreferenceCategory(mContext);
		lltChildView.addView(pcOther, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pcOther.setTitle("通用设置");
		spAutoSkip = new SwitchPreference(mContext);
		pcOther.addView(spAutoSkip, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		spAutoSkip.setKey("ty.autoskip");
		spAutoSkip.setDefaultValue(false);
		spAutoSkip.setTitle("自动跳转");
		spAutoSkip.setSummary("选择设置确认后是否自动跳转到下一户");
		spAutoSkip.setLineVisibility(View.VISIBLE);
		
		lpTimeInterval = new ListPreference(mContext);
		pcOther.addView(lpTimeInterval, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lpTimeInterval.setKey("ty.time.interval");
		// Values are milliseconds; the default 15000 matches the second entry value, so a fresh
		// setting shows "15秒".
		lpTimeInterval.setDefaultValue(15000);
		lpTimeInterval.setTitle("时间间隔");
		lpTimeInterval.setSummary("进行数据信息上传的时间间隔");
		lpTimeInterval.setEntries(new String[]{"5秒","15秒", "30秒", "1分钟", "3分钟", "5分钟", "10分钟"});
		// Entries and entry values pair by index and must stay the same length, seven each here;
		// for example "1分钟" maps to "60000".
		lpTimeInterval.setEntryValues(new String[]{"5000","15000", "30000", "60000", "180000", "300000", "600000"});
		lpTimeInterval.setLineVisibility(View.VISIBLE);
		
		lpPhotoPixel = new ListPreference(mContext);
		pcOther.addView(lpPhotoPixel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lpPhotoPixel.setKey("ty.photo.pixel");
		lpPhotoPixel.setDefaultValue(300);
		lpPhotoPixel.setTitle("图片像素");
		lpPhotoPixel.setSummary("使用相机拍摄图片时的像素设置");
		lpPhotoPixel.setEntries(new String[]{"300万像素", "400万像素", "500万像素", "600万像素", "800万像素"});
		// Values are the megapixel count without the unit; the default 300 matches the first pair.
		lpPhotoPixel.setEntryValues(new String[]{"300", "400", "500", "600", "800"});
		lpPhotoPixel.setLineVisibility(View.VISIBLE);
		
		lltGeneral = new LinearLayout(mContext);
		pcOther.addView(lltGeneral, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		lltGeneral.setOrientation(LinearLayout.VERTICAL);
		lltGeneral.setGravity(Gravity.CENTER);
		
		spUpdate = new SwitchPreference(mContext);
		pcOther.addView(spUpdate, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		spUpdate.setKey("ty.force.update");
		// Forced update defaults to on, unlike every other switch on this screen.
		spUpdate.setDefaultValue(true);
		spUpdate.setTitle("强制更新");
		spUpdate.setSummary("选择是否开启有新版本时进行强制更新");
		spUpdate.setLineVisibility(View.VISIBLE);
		
		pVersionUpdate = new Preference(mContext);
		pcOther.addView(pVersionUpdate, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pVersionUpdate.setTitle("版本更新");
		pVersionUpdate.setSummary("检测是否有新版本");
		// A new UpdateTask is built on each tap and shows a progress message while the check runs.
		OnClickListener verUpdateLis = new OnClickListener() {

			@Override
			public void onClick(View v) {
				UpdateTask updateTask = new UpdateTask(mContext);
				updateTask.setDialogShow(true);
				updateTask.setMessage("正在检测新版本，请稍候...");
				updateTask.execute(); 
			}
		};
		pVersionUpdate.setOnClickListener(verUpdateLis);
		pVersionUpdate.setLineVisibility(View.VISIBLE);
		pAbout = new Preference(mContext);
		pcOther.addView(pAbout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		pAbout.setTitle("关于");
	}
	
	/**
	 * Adds each stored row to lltGeneral and shows its line; a null or empty list does nothing.
	 */
	public void initGeneral() {
		if(preferences == null || preferences.size()<= 0) return;
		Iterator<Preference> iterator = preferences.iterator();
		while(iterator.hasNext()) {
			Preference preference = iterator.next();
			lltGeneral.addView(preference);
			preference.setLineVisibility(View.VISIBLE);
		}
	}
	
	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}
	
	public void setTitle(String title) { this.title = title;}
	
	public void setPositive(String positive) { this.positive = positive;}
	
	public void setNegative(String negative) { this.negative = negative;}
	
	/**
	 * Replaces the stored list with the one given and lays it out at once.
	 */
	public void addPreferences(ArrayList<Preference> preferences) {
		this.preferences = preferences;
		initGeneral();
	}
	
	/**
	 * Any previously stored rows are cleared before this one is added, so the list holds only this
	 * row when initGeneral runs.
	 */
	public void addPreference(Preference preference) {
		if(preferences == null) preferences = new ArrayList<Preference>();
		else preferences.clear();
		preferences.add(preference);
		initGeneral();
	}
	
	/**
	 * codeUrl is where the remote version code is read from; updateUrl is passed to UpdateManager
	 * as the download address. Without codeUrl the check never reports an update.
	 */
	public void setUpdateInfo(String codeUrl, String updateUrl) {
		this.codeUrl = codeUrl;
		this.updateUrl = updateUrl;
	}
	
	
	/**
	 * Shows the name as the summary and also writes it under "userdata.name", the same key set on
	 * the login row, using a synchronous commit.
	 */
	public void setLoginName(String loginName) {
		tpLoginName.setSummary(loginName);
		SharedPreferences sharedPreferences = tpLoginName.sharedPreferences;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userdata.name", loginName);
		editor.commit();
	}
	
	/**
	 * These setters take View.VISIBLE, INVISIBLE or GONE. The first three act on a whole category
	 * and the rest on single rows.
	 */
	public void setUserDataVisibility(int visibility) {
		pcUserData.setVisibility(visibility);
	}
	public void setUploadVisibility(int visibility) {
		pcUpload.setVisibility(visibility);
	}
	public void setGeneralVisibility(int visibility) {
		pcOther.setVisibility(visibility);
	}
	
	public void setLoginVisibility(int visibility) {
		tpLoginName.setVisibility(visibility);
	}
	public void setImeiVisibility(int visibility) {
		tpImei.setVisibility(visibility);
	}
	public void setTrafficVisibility(int visibility) {
		tpTraffic.setVisibility(visibility);
	}
	public void setBatchVisibility(int visibility) {
		spBatchUpload.setVisibility(visibility);
	}
	public void setWifiVisibility(int visibility) {
		spWifiUpload.setVisibility(visibility);
	}
	public void set3gVisibility(int visibility) {
		sp3gUpload.setVisibility(visibility);
	}
	
	public void setAutoSkipVisibility(int visibility) {
		spAutoSkip.setVisibility(visibility);
	}
	
	public void setTimeIntervalVisibility(int visibility) {
		lpTimeInterval.setVisibility(visibility);
	}
	
	public void setPhotoPixelVisibility(int visibility) {
		lpPhotoPixel.setVisibility(visibility);
	}
	public void setUpdateVisibility(int visibility) {
		spUpdate.setVisibility(visibility);
	}
	
	public void setVersionUpdateVisibility(int visibility) {
		pVersionUpdate.setVisibility(visibility);
	}
	
	public void setAboutVisibility(int visibility) {
		pAbout.setVisibility(visibility);
	}
	
	/**
	 * Replaces any listener set earlier. Likewise, setVersionUpdateClickListener replaces the
	 * built-in update check and setTrafficClickListener replaces the traffic listener.
	 */
	public void setAboutClickListener(OnClickListener listener) {
		pAbout.setOnClickListener(listener);
	}
	
	public void setVersionUpdateClickListener(OnClickListener listener) {
		pVersionUpdate.setOnClickListener(listener);
	}
	
	public void setTrafficClickListener(OnClickListener listener) {
		tpTraffic.setOnClickListener(listener);
	}
	private UpdateManager.Callback callback;
	/**
	 * Runs the version check in the background and reports afterward: isSuccess is set in
	 * doInBackground and read in onPostExecute.
	 */
	private class UpdateTask extends AsyncTask {

		private boolean isSuccess = false;
		protected UpdateTask(Context context) {
			super(context);
		}
		@Override
		public Void doInBackground(Void... params) {
			// With no codeUrl the task returns at once, isSuccess stays false and the user gets
			// the "already latest" toast.
			if(codeUrl == null) return null;
			double currVersion = data.getVersionCode();
			double versionCode = Util.getCodeForUrlGet(codeUrl);
			// The test is strictly greater-than: a remote 5 against a local 4 counts as an update,
			// but equal codes do not.
			if(versionCode > currVersion) isSuccess = true;
			return super.doInBackground(params);
		}
		
		
		@Override
		public void onPostExecute(Void result) {
			// The progress dialog is closed first so it never stays on screen behind the update
			// prompt or the toast.
			dialogDismiss();
			if(isSuccess) {
				// The dialog texts and callback are copied from the fields at this moment.
				UpdateManager updateManager = new UpdateManager(mContext, updateUrl); 
				updateManager.setPositive(positive);
				updateManager.setNegative(negative);
				updateManager.setTitle(title);
				updateManager.setUpdateMessage(updateMsg);
				if(callback != null) updateManager.setCallback(callback);
				updateManager.checkUpdateInfo();
			} else {
				Toast toast = Toast.makeText(mContext, "当前已经是最新版本!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}
}
