/*
 * Launch screen that runs setup on a background task: it loads device info, copies the bundled
 * SQLite database, initializes the DB controller and reads update URLs from config.ini. It then
 * reveals a login text that opens HomeActivity. If the server reports a version code higher than
 * the installed one, an optional update prompt appears unless back was pressed meanwhile.
 */
package com.evrelin.license.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.common.evrelin.basic.data.DeviceData;
import com.common.evrelin.basic.data.InitData;
import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.task.AsyncTask;
import com.common.evrelin.basic.util.Util;
import com.common.evrelin.basic.versionupdate.UpdateManager;
import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.define.PathDefine;

import java.io.IOException;
import java.util.Properties;

public class AppPortal extends Activity {

	private AppInstance appInstance;
	private TextView portal_login_txt;
	/**
	 * Set by onBackPressed so that onPostExecute skips the update dialog for an activity that is
	 * finishing.
	 */
	private boolean isExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal);
		appInstance = (AppInstance) getApplication();
		portal_login_txt = (TextView) findViewById(R.id.portal_login_txt);
		portal_login_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AppPortal.this, HomeActivity.class));
				finish();
			}
		});
		LoadTask initDataTask = new LoadTask(this);
		initDataTask.execute();
	}

	private class LoadTask extends AsyncTask {

		/**
		 * Set true only when the remote version code exceeds the installed one; any exception
		 * leaves it false.
		 */
		private boolean isSuccess;

		protected LoadTask(Context context) {
			super(context);
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				DeviceData deviceData = Util.getTelephonyInfo(mContext);
				appInstance.setImei(deviceData.getImei());
				appInstance.setScreenHeight(deviceData.getScreenHeight());
				appInstance.setScreenWidth(deviceData.getScreenWidth());
				appInstance.setVersionName(deviceData.getVersionName());
				appInstance.setVersionCode(deviceData.getVersionCode());
				// The copy runs before InitData and DBController so the controller is initialized
				// against the same PathDefine.DBNAME file.
				Util.copyAssetsFile(mContext, "licensereport.sqlite",
						PathDefine.DBNAME);
				InitData initData = new InitData(mContext, PathDefine.DBNAME,
						1);
				initData.setDbOptType(0);
				DBController.initController(initData);
				Properties properties = null;
				try {
					properties = Util.getProperties(mContext.getAssets().open(
							"config.ini"));
				} catch (IOException e) {
					Log.error(e);
				}
				// A missing or unreadable config.ini leaves properties null, which skips the URL
				// setup and the version check.
				if (properties != null) {
					String versionUrl = properties.getProperty("versionUrl",
							null);
					appInstance.setVersionUrl(versionUrl);
					String updateUrl = properties.getProperty("updateUrl",
							null);
					appInstance.setUpdateUrl(updateUrl);
					int currVersion = deviceData.getVersionCode();
					double versionCode = Util.getCodeForUrlGet(versionUrl);
					// For example, a server code of 12 against an installed 11 sets isSuccess;
					// equal codes do not.
					if (versionCode > currVersion) {
						isSuccess = true;
					}
				}
			} catch (Exception e) {
				Log.error(e);
			}
			return super.doInBackground(params);
		}

		@Override
		public void onPostExecute(Void result) {
			if (isSuccess && !isExit) {
				UpdateManager updateManager = new UpdateManager(mContext,
						appInstance.getUpdateUrl());
				updateManager.setForceUpdate(false);
				updateManager.checkUpdateInfo();
			}
			// Shown whether setup succeeded or failed, so the user can always continue.
			portal_login_txt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		isExit = true;
		finish();
	}
}
