/*
 * Acts as the app's main screen. A bottom RadioGroup swaps one of three views, for reports,
 * regulations and personal info, into a center LinearLayout, and currView holds the view that is
 * showing. Resume, activity-result and back events are passed on to that view. While the activity
 * lives, two location sources, GisLocation and the Baidu LocationClient, both write the latest
 * coordinates into the AppInstance singleton. onCreate also starts CoreService, and onDestroy
 * stops the location sources, stops the service and closes the shared database.
 */
package com.evrelin.license.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.common.evrelin.basic.SysExitStore;
import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.gps.location.GisLocation;
import com.common.evrelin.basic.log.Log;
import com.evrelin.license.report.AppInstance;
import com.evrelin.license.report.R;
import com.evrelin.license.report.service.CoreService;
import com.evrelin.license.report.view.PersonView;
import com.evrelin.license.report.view.RegulationsView;
import com.evrelin.license.report.view.ReportView;

/**
 * 程序首页 
 */
public class HomeActivity extends Activity {
	//当前布局
	private View currView;
	private boolean isExit;
	private LinearLayout home_center_llt;
	private RadioGroup home_bottom_rg;
	/**
	 * Id of the tab checked last, or 0 before any tab has been checked; it lets the listener turn
	 * the previous tab's text back to white.
	 */
	private int oldCheckedId;	
	
	private GisLocation gisLocation;
	private LocationClient mLocationClient;
	/**
	 * All three callbacks do the same thing and store latitude and longitude only. The Baidu
	 * listener also stores an address, and whichever source reports last wins.
	 */
	private GisLocation.GisLocationListener listener = new GisLocation.GisLocationListener() {
		@Override
		public void onNetworkLocationChanged(Location location) {
			if(location != null){
				double lng = location.getLongitude();
				double lat = location.getLatitude();
				AppInstance.getInstance().setLatitude(lat);
				AppInstance.getInstance().setLongitude(lng);
			}
		}
		@Override
		public void onLocationAsTime(Location location) {
			if(location != null){
				double lng = location.getLongitude();
				double lat = location.getLatitude();
				AppInstance.getInstance().setLatitude(lat);
				AppInstance.getInstance().setLongitude(lng);
			}
		}

		@Override
		public void onGpsLocationChanged(Location location) {
			if(location != null){
				double lng = location.getLongitude();
				double lat = location.getLatitude();
				AppInstance.getInstance().setLatitude(lat);
				AppInstance.getInstance().setLongitude(lng);
			}
		}		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加入到Activity容器中
		SysExitStore.getInstance().addPortal(this);
		setContentView(R.layout.activity_home);
		
		home_center_llt = (LinearLayout) findViewById(R.id.home_center_llt);
		home_bottom_rg = (RadioGroup) findViewById(R.id.home_bottom_rg);
		//设置Tab选项卡switch添加Listener
		home_bottom_rg.setOnCheckedChangeListener(changeListener);
		// The listener is set first, so this check call fires onCheckedChanged and builds the
		// first ReportView. If the layout already checks a button, no call is made here.
		if(home_bottom_rg.getCheckedRadioButtonId() == -1){
			home_bottom_rg.check(R.id.home_bottom_report_rbtn);
		}
		
		//注册GPS监听
		gisLocation = new GisLocation(this);
		try {
			// A failure here is only logged, so the Baidu location client below still starts.
			gisLocation.requestLocationUpdates(1000L, 1.0F, listener);
		} catch (Exception e) {
			Log.error(e);
		}
		
		//注册BD Locating
		mLocationClient = new LocationClient(getApplicationContext());  
	    // Both location sources run side by side and write into the same AppInstance fields.
	    mLocationClient.registerLocationListener(new MyLocationListener());  
	    //设置定位配置信息
	    LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
	    //设置定位模式为高精度
	    option.setScanSpan(5000);
	    //设置发起定位请求的间隔为5000ms
	    option.setIsNeedAddress(true);
	    //设置需要地址信息
	    mLocationClient.setLocOption(option);
	    //启动定位
	    mLocationClient.start();
	    
	    //开启后台服务
	    startService(new Intent(this,CoreService.class));
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only ReportView and PersonView expose these hooks; RegulationsView gets no resume or
		// result events.
		if(currView != null){
			if(currView instanceof ReportView){
				((ReportView)currView).onResume();
			}else if(currView instanceof PersonView){
				((PersonView)currView).onResume();
			}	
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(currView != null){
			if(currView instanceof ReportView){
				((ReportView)currView).onActivityResult(requestCode, resultCode, data);
			}else if(currView instanceof PersonView){
				((PersonView)currView).onActivityResult(requestCode, resultCode, data);
			}	
		}
	}


	@Override
	protected void onDestroy() {
		//注销Activity容器
		SysExitStore.getInstance().clearPortal(this);
		
		//推出时关闭GPS监听
		if(this.gisLocation != null){
			this.gisLocation.close();
		}
		//关闭百度定位
		if (mLocationClient != null) {  
			mLocationClient.stop();  
	    }
		//关闭后台服务
		stopService(new Intent(this,CoreService.class));
		//关闭数据库
		DBController.getInstance().close();
		
		// The listeners, the service and the database are released before super.onDestroy. The
		// database close applies to the DBController singleton, so it affects every user of that
		// instance.
		super.onDestroy();
	}
	
	
	
	public void close(){
		// Double-press exit: the first press shows a toast and sets isExit. A background thread
		// clears it after 2000 ms, so only a second press inside that window finishes the
		// activity.
		if (isExit) {
			finish();
		} else {
			Toast.makeText(this, "再按一次返回键退出!", Toast.LENGTH_SHORT).show();
			isExit = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						if (isExit) {
							isExit = false;
						}
					} catch (Exception e) {
						Log.error(e);
					}
				}
			}).start();
		}
	}
	

	// 设置Home Layout事件switch 添加Listener
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(android.widget.RadioGroup group,int checkedId) {
			// Each tab switch clears the container and builds a new view, so state held by the
			// previous view does not carry over.
			if(home_center_llt != null) home_center_llt.removeAllViews();
			//切换Tab文字选择器 
			if(oldCheckedId != 0){
				RadioButton oldrbtn = (RadioButton)HomeActivity.this.findViewById(oldCheckedId);
				oldrbtn.setTextColor(Color.WHITE);
			}			
			RadioButton rbtn = (RadioButton)HomeActivity.this.findViewById(checkedId);
			rbtn.setTextColor(Color.parseColor("#042dff"));
			oldCheckedId = checkedId;
			
			// For an id that is not one of the three tabs, currView keeps the previous view. That
			// view was just removed from the container and is added back below.
			switch (checkedId) {
			case R.id.home_bottom_report_rbtn:
				currView = new ReportView(HomeActivity.this);
				break;
			case R.id.home_bottom_regulations_rbtn:
				currView = new RegulationsView(HomeActivity.this);
				break;
			case R.id.home_bottom_person_rbtn:
				currView = new PersonView(HomeActivity.this);
				break;
			default:
				break;
			}
			if(currView != null){
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				HomeActivity.this.home_center_llt.addView(currView, llp);
			}			
		}
	};
	
		
	@Override
	public void onBackPressed() {
		// The regulations view handles back itself through onback. Any other view goes through the
		// double-press exit. When no view exists, back does nothing.
		if(currView != null){
			if(currView instanceof RegulationsView){
				((RegulationsView) currView).onback();
			}else{
				close();
			}			
		}		
	}
	
	/*******************************************
	* 百度定位监听器
	********************************************/
	public class MyLocationListener implements BDLocationListener {
	    @Override  
	    public void onReceiveLocation(BDLocation location) {  
	        //Receive Location 
	    	if(location!=null){
	    		//获取经度
	    		double lng = location.getLongitude();
	    		//获取纬度
	    		double lat = location.getLatitude();
	    		//地址
	    		String address = location.getAddrStr();
				// This source also supplies an address string, which the GisLocation callbacks
				// never set.
				AppInstance.getInstance().setLatitude(lat);
				AppInstance.getInstance().setLongitude(lng);
				AppInstance.getInstance().setAddress(address);
	    	}
	    }
        
	} 
}
