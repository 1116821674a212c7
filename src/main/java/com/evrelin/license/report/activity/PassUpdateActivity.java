/*
 * Lets a logged-in user change their password. onCreate loads config.ini from the assets, shows
 * the login name from LicenseUtil, and wires the submit button to start a PassUpdateTask. The task
 * checks the two fields off the UI thread and MD5-hashes both passwords. It wraps them with the
 * login name in a one-element JSON array and sends that as the ReqXml parameter to the
 * updatePwdUrl from the config. It then reads result and message from the JSON reply, and
 * onPostExecute either opens LoginActivity and closes this screen or toasts the stored message.
 */
package com.evrelin.license.report.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.encrypt.EncryptMD5;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.SynchroResp;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.common.evrelin.basic.util.Util;
import com.evrelin.license.report.R;
import com.evrelin.license.report.util.LicenseUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassUpdateActivity extends Activity
{
	private String loginName;
	
	private EditText pass_update_oldpass_edt;
	private EditText pass_update_newpass_edt;
	private Properties properties;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pass_update);
		
		try
		{
			// If opening or parsing the asset throws, properties stays null and the check below
			// stops setup before any view is bound, so the submit button gets no listener.
			properties = Util.getProperties(getAssets().open("config.ini"));
		}
		catch (IOException e) 
		{
			Log.error(e);
		}
		
		if(properties == null)
		{
			Log.info("this is LoginActivity  config.ini is null");
			return;
		}
		
		TextView pass_update_name_txt = (TextView) findViewById(R.id.pass_update_name_txt);
		loginName = LicenseUtil.getLoginName(this); 
		pass_update_name_txt.setText(loginName);
		pass_update_oldpass_edt = (EditText) findViewById(R.id.pass_update_oldpass_edt);
		pass_update_newpass_edt = (EditText) findViewById(R.id.pass_update_newpass_edt);
		
		TextView pass_update_submit_txt = (TextView) findViewById(R.id.pass_update_submit_txt); 
		pass_update_submit_txt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A new task is built on each click because each task keeps its own isSuccess and
				// message between doInBackground and onPostExecute.
				PassUpdateTask updateTask = new PassUpdateTask(PassUpdateActivity.this);
				updateTask.setMessage("正在提交修改信息，请稍候...");
				updateTask.setDialogShow(true);
				updateTask.execute();
			}
		});
	}

	private class PassUpdateTask extends com.common.evrelin.basic.network.task.AsyncTask
	{
		/**
		 * isSuccess starts false, so every early return and every failed reply ends in the toast
		 * branch of onPostExecute.
		 */
		private boolean isSuccess;
		private String message;
		
		protected PassUpdateTask(Context context) 
		{
			super(context);
		}
		
		@Override
		public Void doInBackground(Void... params) 
		{
			String oldPassword = pass_update_oldpass_edt.getText().toString();
			String newPassword = pass_update_newpass_edt.getText().toString();
			
			// Each check that fails sets message and returns at once, so no request is sent and
			// onPostExecute shows that message.
			if(oldPassword == null || oldPassword.trim().length() == 0)
			{
				message = "原密码不能为空，请重新填写!";
				return null;
			}
			
			if(newPassword == null || newPassword.trim().length() == 0)
			{
				message = "新密码不能为空，请重新填写!";
				return null;
			}
			
			// The comparison ignores case, so changing "abc" to "ABC" is rejected as the same
			// password.
			if(newPassword.equalsIgnoreCase(oldPassword))
			{
				message = "新密码不能和原密码相同，请重新填写!";
				return null;
			}
			
			String updatePwdUrl = properties.getProperty("updatePwdUrl", null);
			
			String reqXml = null;
			try
			{
				// Only the MD5 forms of both passwords go into the payload: a JSON array with one
				// object holding Username, Userpwd and Usernewpwd.
				oldPassword = EncryptMD5.doEncrypt(oldPassword);
				newPassword = EncryptMD5.doEncrypt(newPassword);
				JSONArray jsarray = new JSONArray();
				JSONObject jsobj = new JSONObject();
				jsobj.put("Username", loginName);
				jsobj.put("Userpwd", oldPassword);
				jsobj.put("Usernewpwd",newPassword);
				jsarray.put(jsobj);
				reqXml = jsarray.toString();
			}
			catch (Exception e)
			{
				Log.error(e);
			}
			
			NetworkSynchroAccess synchroAccess = new NetworkSynchroAccess(AccessType.INTURLGET);
			synchroAccess.setCommandUrl(updatePwdUrl);
			HashMap<String, String> cntMap = new HashMap<String, String>();
			cntMap.put("ReqXml", reqXml);
			synchroAccess.setCntEntity(cntMap);
			
			SynchroResp synchroResp = synchroAccess.synchroresp();
			String result = synchroResp.getResult();
			
			// A null or blank reply leaves isSuccess false and message as it was. A result equal
			// to "true" in any case marks success, and any other result shows the server's
			// message. Invalid JSON or a missing key falls into the catch and shows the
			// server-error text.
			if(result != null && result.trim().length() > 0)
			{
				try
				{
					JSONObject jsobj = new JSONObject(result);
					String strrt = jsobj.getString("result");
					String strmsg = jsobj.getString("message");
					if (strrt.equalsIgnoreCase("true")) 
					{
						isSuccess = true;
					}
					else
					{
						message = strmsg;
					}
				}
				catch(Exception e)
				{
					Log.error(e);
					message = "修改失败，服务器内部错误!";
				}
			}
			return super.doInBackground(params);
		}

		@Override
		public void onPostExecute(Void result) 
		{
			// The progress dialog is closed first, whatever the outcome.
			dialogDismiss();
			if (isSuccess) 
			{
				Toast.makeText(mContext, "修改成功，请进行登录!", Toast.LENGTH_SHORT).show();
				// After a successful change the user must log in again, and finish removes this
				// form so Back does not return to it.
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
			}
			else 
			{
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
