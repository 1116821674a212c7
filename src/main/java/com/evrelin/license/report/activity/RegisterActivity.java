/*
 * Registers a new account with SMS code verification. onCreate loads config.ini and fills the
 * phone field from the SIM line number when there is one. It then wires two buttons: the code
 * button checks the phone, broadcasts it with CoreService.MESSAGE_ACTION and starts a 60-second
 * TimeCountUtil countdown on itself, and the submit button runs a RegisterTask. RegisterTask
 * checks the fields and matches the entered code against the one in the default SharedPreferences
 * under meaaage.code, timed by meaaage.time. It then posts the MD5-hashed password and code to
 * registerUrl, and on success saves the phone as login.user.
 */
package com.evrelin.license.report.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.encrypt.EncryptMD5;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.common.evrelin.basic.util.Util;
import com.evrelin.license.report.R;
import com.evrelin.license.report.service.CoreService;
import com.evrelin.license.report.util.AcyivityStack;
import com.evrelin.license.report.util.TimeCountUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends Activity 
{
	private EditText register_name_edt, register_pass_edt, register_confirmpass_edt, register_phone_edt;
	private SharedPreferences sharedPreferences;
	private Properties properties;
	
	/**
	 * Assigned again in each onCreate, so it always refers to the handler of the most recently
	 * created RegisterActivity.
	 */
	public static MyHandler handlerUI;
	private EditText register_code;
	private Button register_get_code;
	private TimeCountUtil timeCount;
	private String photocode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		AcyivityStack.getInstance().pushActivity(this);
		handlerUI = new MyHandler();
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		try
		{
			properties = Util.getProperties(getAssets().open("config.ini"));
		}
		catch (IOException e) 
		{
			Log.error(e);
		}
		
		// With no config the method returns before any field is bound, so neither button gets a
		// listener.
		if(properties == null)
		{
			Log.info("this is registerActivity  config.ini is null");
			return;
		}
				
		register_name_edt = (EditText) findViewById(R.id.register_name_edt);
		register_pass_edt = (EditText) findViewById(R.id.register_pass_edt);
		register_confirmpass_edt = (EditText) findViewById(R.id.register_confirmpass_edt);
		register_phone_edt = (EditText) findViewById(R.id.register_phone_edt);
		
		TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string, so the field is only filled when a
		// non-blank number comes back.
		String phoneNum = telephonyManager.getLine1Number();
		if(null != phoneNum && phoneNum.trim().length()>0)
		{
			register_phone_edt.setText(phoneNum);
		}
		TextView register_submit_txt = (TextView) findViewById(R.id.register_submit_txt); 
		register_submit_txt.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				RegisterTask registerTask = new RegisterTask(RegisterActivity.this);
				registerTask.setMessage("正在提交注册信息，请稍候...");
				registerTask.setDialogShow(true);
				registerTask.execute();
			}
		});
		
		register_code = (EditText) findViewById(R.id.register_code); 
		register_get_code = (Button) findViewById(R.id.register_get_code);
		register_get_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				String phone = register_phone_edt.getText().toString();
				if(phone==null || phone.trim().length()==0)
				{
					Toast.makeText(RegisterActivity.this, "手机号码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
					return;
				}
				// RegisterTask runs the same format check again, because the field can still be
				// edited after a code has been requested.
				if(!isMobileNO(phone))
				{
					Toast.makeText(RegisterActivity.this, "手机号码输入不正确，请重新填写!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The phone goes out under the extra key "photo". The countdown runs 60000 ms with
				// 1000 ms ticks on the same button.
				Intent intent = new Intent();
				intent.putExtra("photo",phone);
				intent.setAction(CoreService.MESSAGE_ACTION);
				sendBroadcast(intent);
				timeCount = new TimeCountUtil(RegisterActivity.this, 1000*60, 1000, register_get_code);
				timeCount.start();
			}
		});
	}
	
	/*校验手机号码格式*/
	public boolean isMobileNO(String mobiles)
	{
		// The whole string must be 11 digits: a prefix of 130-139, 145, 147, 150-153, 155-159,
		// 180, 182, 183 or 185-189, then 8 digits. For example, 13812345678 matches, while
		// 14612345678, a number with spaces or one with a +86 prefix do not.
		Pattern p = Pattern.compile("^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18([0]|[5-9]|[2-3])))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/*判断是否在60秒内*/
	private boolean isTime(long time)
	{
		// Integer division turns the elapsed milliseconds into whole minutes. After 59999 ms this
		// gives 0 and returns true, and after 60000 ms it gives 1 and returns false. A timestamp
		// up to 59999 ms in the future also truncates to 0 and counts as valid.
		Long s = (System.currentTimeMillis() - time) / 60000;
		android.util.Log.i("isTime", s+"");
		if(s<1){
			return true;
		}
		return false;
	}
	
	public class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case 1:
					// For what 1, msg.obj must be non-null, since toString is called on it to fill
					// the code field.
					register_code.setText(msg.obj.toString());
					break;

				default:
					break;
			}
		}
	}
	
	private class RegisterTask extends com.common.evrelin.basic.network.task.AsyncTask
	{
		/**
		 * Written in doInBackground and read in onPostExecute. isSuccess starts false, so any
		 * early return leads to the toast branch.
		 */
		private boolean isSuccess;
		private String message;
		
		protected RegisterTask(Context context) 
		{
			super(context);
		}
		
		@Override
		public Void doInBackground(Void... params) 
		{
			String name = register_name_edt.getText().toString();
			String password = register_pass_edt.getText().toString();
			register_confirmpass_edt.getText().toString();
			String phone = register_phone_edt.getText().toString();
			String code = register_code.getText().toString();
			
			// The checks run in order: name, spaces in the name, password, phone, phone format,
			// code. The first one that fails sets message and returns without contacting the
			// server.
			if(name == null || name.trim().length() == 0)
			{
				message = "帐号不能为空，请重新填写!";
				return null;
			}
			
			// Only the plain space character is rejected here. A name made only of whitespace was
			// already caught by the trim check above.
			if(name.contains(" "))
			{
				message = "帐号不能包含空格，请重新填写!";
				return null;
			}
			
			if(password == null || password.trim().length() == 0)
			{
				message = "密码不能为空，请重新填写!";
				return null;
			}
			
			if(phone == null || phone.trim().length() == 0)
			{
				message = "手机号码不能为空，请重新填写!";
				return null;
			}
			
			if(!isMobileNO(phone))
			{
				message = "手机号码输入不正确，请重新填写!";
				return null;
			}
			
			if(code == null || code.trim().length() == 0)
			{
				message = "验证码不能为空，请重新填写!";
				return null;
			}
			// A missing stored code defaults to "", but an empty entered code was already
			// rejected, so the comparison below then always fails.
			photocode = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).getString("meaaage.code","");  //得到短信验证码
			Log.info("photocode验证码","code ：***");
			if(photocode!=null && photocode.equals(code))
			{
				String codeTime = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).getString("meaaage.time",""); //得到时间
				// The stored time is parsed as a millisecond timestamp, and the code is accepted
				// only if isTime finds less than one minute has passed since it.
				boolean twoMiniteIsAvliable = isTime(Long.valueOf(codeTime.trim()));
				if(twoMiniteIsAvliable)
				{
					//doNothing
				}
				else
				{
					message = "验证码已失效，请重新获取!";
					return null;
				}
			}
			else
			{
				message = "验证码错误，请重新填写!";
				return null;
			}
			
			String registerUrl = properties.getProperty("registerUrl", null);
			
			String reqXml = null;
			try
			{
				password = EncryptMD5.doEncrypt(password);
				JSONObject jsobj = new JSONObject();
				jsobj.put("Username", name);
				jsobj.put("Userpwd", password);
				jsobj.put("Userphone",phone);
				jsobj.put("Usercode", EncryptMD5.doEncrypt(code)); //验证码由服务器校验
				JSONArray jsarray = new JSONArray();
				jsarray.put(jsobj);
				reqXml = jsarray.toString();
			}
			catch (Exception e)
			{
				Log.error(e);
			}
			
			// The request is built the same way as the password change: the JSON array string is
			// sent as the ReqXml entry.
			NetworkSynchroAccess synchroAccess = new NetworkSynchroAccess(AccessType.INTURLGET);
			synchroAccess.setCommandUrl(registerUrl);
			HashMap<String, String> cntMap = new HashMap<String, String>();
			cntMap.put("ReqXml", reqXml);
			synchroAccess.setCntEntity(cntMap);
			
			String result = synchroAccess.synchroresp().getResult();
			
			// A result of "true" in any case sets isSuccess, and any other result shows the server
			// message. Invalid JSON or a missing key shows the registration server-error text, and
			// a blank reply leaves message unchanged.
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
					message = "注册失败，服务器内部错误!";
				}
			}
			return super.doInBackground(params);
		}

		@Override
		public void onPostExecute(Void result) 
		{
			dialogDismiss();
			if (isSuccess) 
			{
				// The phone number, not the account name, is stored as login.user. commit writes
				// it synchronously before the form is finished.
				String loginName = register_phone_edt.getText().toString();
				
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("login.user", loginName);
				editor.commit();
				Toast.makeText(mContext, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			else 
			{
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
