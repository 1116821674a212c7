/*
 * Fills the about screen's three text views from shared app state. The version name and IMEI come
 * from the AppInstance singleton, and the login name comes from LicenseUtil, with a fallback label
 * when there is none.
 */
package com.evrelin.license.report.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.evrelin.license.report.AppInstance;
import com.evrelin.license.report.R;
import com.evrelin.license.report.util.LicenseUtil;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		//设置版本号
		final TextView versionTxtView = (TextView) findViewById(R.id.versionTxtView);
		versionTxtView.setText(AppInstance.getInstance().getVersionName());
		
		//设置用户名
		final TextView nameTxtView = (TextView) findViewById(R.id.nameTxtView);
		String login_name = LicenseUtil.getLoginName(AboutActivity.this);
		// A null, empty or whitespace-only name falls through to the not-logged-in label, so the
		// field is never left blank.
		if(login_name != null && login_name.trim().length()!=0){
			nameTxtView.setText(login_name);
		}else{
			nameTxtView.setText("未登入");
		}
		
		//设置IMEI
		final TextView imeiTxtView = (TextView) findViewById(R.id.imeiTxtView);
		imeiTxtView.setText(AppInstance.getInstance().getImei());			
	}
}
