/*
 * Signs the user in by phone number and a one-time code. The send button checks the number,
 * broadcasts it to CoreService.MESSAGE_ACTION and starts a countdown on the button. The submit
 * button checks that both fields are filled and that the code time stored under "meaaage.time" is
 * less than a minute old, then runs LoginTask. That task repeats the checks, posts the number and
 * the MD5 of the code to the loginUrl from assets/config.ini, and on a "true" result saves the
 * number as "login.user" and closes the screen. If config.ini cannot be read, none of the buttons
 * get listeners.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.encrypt.EncryptMD5;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.common.evrelin.basic.network.task.AsyncTask;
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

/**
 * 注册/登陆界面
 */
public class LoginActivity extends Activity {
	private EditText login_name_edt;
	private EditText login_pass_edt;
	private SharedPreferences sharedPreferences;
	private Properties properties;
	/**
	 * Static so that code outside this activity can reach it; it is replaced by each onCreate, and
	 * MyHandler writes into this instance's code field.
	 */
	public static MyHandler handlerUI;
	private Button register_get_code;
	private TimeCountUtil timeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AcyivityStack.getInstance().pushActivity(this);
		
		handlerUI = new MyHandler();
		this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		try {
			properties = Util.getProperties(getAssets().open("config.ini"));
		} catch (IOException e) {
			Log.error(e);
		}		
		// Without config there is no loginUrl, so the views are not wired at all and taps on them
		// do nothing.
		if(properties == null){
			Log.info("this is LoginActivity  config.ini is null");			
		}else{
			//手机号码
			login_name_edt = (EditText) findViewById(R.id.login_name_edt);
			//验证码
			login_pass_edt = (EditText) findViewById(R.id.login_pass_edt);
			//发送验证码
			register_get_code = (Button) findViewById(R.id.register_get_code);
			register_get_code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = login_name_edt.getText().toString();
					if(phone == null || phone.trim().length() == 0){
						Toast.makeText(LoginActivity.this, "手机号码不能为空，请重新填写!",Toast.LENGTH_SHORT).show();		
					}else{
						//是否合法
						if(!isMobileNO(phone)){
							Toast.makeText(LoginActivity.this, "手机号码输入不正确，请重新填写!",Toast.LENGTH_SHORT).show();		
						}else{
							//发送验证码
							Intent intent = new Intent();  
							// The number is sent under the extra key "photo" together with the
							// action that CoreService defines.
							intent.putExtra("photo", phone);
							intent.setAction(CoreService.MESSAGE_ACTION);
						    sendBroadcast(intent);
							//倒计时控制获取验证码按钮
						    timeCount = new TimeCountUtil(LoginActivity.this, 60000, 1000, register_get_code);
						    timeCount.start();
						}
					}	
				}
			});
		
			
			//立即注册
			TextView report_register_txt = (TextView) findViewById(R.id.report_register_txt);
			report_register_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
					LoginActivity.this.finish();
				}	
			});
			
			//立即登陆
			TextView login_submit_txt = (TextView) findViewById(R.id.login_submit_txt);
			login_submit_txt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String name = login_name_edt.getText().toString();
					String password = login_pass_edt.getText().toString();
					if(name == null || name.trim().length() == 0){
						String message = "手机号码不能为空，请重新填写!";
						Toast.makeText(LoginActivity.this, message,Toast.LENGTH_SHORT).show();		
					}else{
						if(password == null || password.trim().length() == 0){
							String message = "验证码不能为空，请重新填写!";
							Toast.makeText(LoginActivity.this, message,Toast.LENGTH_SHORT).show();					
						}else{
							
							//获取验证码发送时间，判断是否过期
							String codeTime = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("meaaage.time", "");
							// An empty stored time short-circuits to false, so Long.valueOf only
							// sees a non-blank value. For example, a stored time 30 seconds ago
							// gives 0 whole minutes and counts as valid.
							boolean isTime = codeTime.trim().length() != 0 && isTime(Long.valueOf(codeTime.trim()));
							if(!isTime){
								String message = "验证码已失效，请重新获取!";
								Toast.makeText(LoginActivity.this, message,Toast.LENGTH_SHORT).show();	
							}else{
								LoginTask loginTask = new LoginTask(LoginActivity.this);
								loginTask.setMessage("正在提交登录信息，请稍候...");
								loginTask.setDialogShow(true);
								loginTask.execute(); 
							}
						}
					}	
				}
			});
		}		
	}
	
	private class LoginTask extends AsyncTask {
		private boolean isSuccess;
		private String message;
		protected LoginTask(Context context) {
			super(context);
		}
		@Override
		public Void doInBackground(Void... params) { 	
			// The checks from the click handler are repeated here because time passes between the
			// click and the task running.
			String name = login_name_edt.getText().toString();
			String password = login_pass_edt.getText().toString();
			if(name == null || name.trim().length() == 0){
				message = "手机号码不能为空，请重新填写!";
				return null;
			}
			if(password == null || password.trim().length() == 0){
				message = "验证码不能为空，请重新填写!";
				return null;
			}
			//获取验证码发送时间，判断是否过期
			String codeTime = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("meaaage.time", "");
			boolean isTime = codeTime.trim().length() != 0 && isTime(Long.valueOf(codeTime.trim()));
			if(!isTime){
				message = "验证码已失效，请重新获取!";
				return null;
			}
			//获取登录的URL
			String loginUrl = properties.getProperty("loginUrl", null);
			String reqXml = null;
			try {
				// Only the MD5 digest of the code is sent. The phone number fills both Username
				// and Userphone, and the single object is wrapped in a JSON array.
				password = EncryptMD5.doEncrypt(password); //输入的验证码，由服务器校验
				JSONArray jsarray = new JSONArray();
				JSONObject jsobj = new JSONObject();
				jsobj.put("Username", name);
				jsobj.put("Userphone",name);		
				jsobj.put("Userpwd", password);//加密后的验证码
				jsarray.put(jsobj);
				reqXml = jsarray.toString();
			} catch (Exception e) {
				Log.error(e);
			}
			// The JSON text goes to the server as the ReqXml parameter of a request to loginUrl.
			NetworkSynchroAccess synchroAccess = new NetworkSynchroAccess(AccessType.INTURLGET);
			synchroAccess.setCommandUrl(loginUrl);
			HashMap<String,String> cntMap = new HashMap<String, String>();
			cntMap.put("ReqXml",reqXml);
			synchroAccess.setCntEntity(cntMap);
			// A null or blank reply leaves both isSuccess and message unchanged.
			String result = synchroAccess.synchroresp().getResult();
			if(result != null && result.trim().length()>0){
				try {
					JSONObject jsobj = new JSONObject(result);
					String strrt = jsobj.getString("result");
					String strmsg = jsobj.getString("message");
					// Only a result field equal to "true", in any letter case, counts as success.
					// Otherwise the server's message is shown. A reply that is not JSON, or lacks
					// either field, shows a generic server-error text.
					if(strrt.equalsIgnoreCase("true")){					
						isSuccess = true;
					}else{
						message = strmsg;
					}
				} catch (Exception e) {
					Log.error(e);
					message = "登录失败，服务器内部错误!";
				}
			} 
			return super.doInBackground(params);
		}

		@Override
		public void onPostExecute(Void result) {
			dialogDismiss();
			if(isSuccess){
				Toast.makeText(this.mContext, "登录成功!", Toast.LENGTH_SHORT).show();
				String loginName = login_name_edt.getText().toString(); //用户名
				// The number is read again from the field and saved under "login.user" in the
				// default preferences before the screen closes.
				SharedPreferences.Editor editor = sharedPreferences.edit();				
				editor.putString("login.user",loginName);
				editor.commit();
				LoginActivity.this.finish();
			}else{
				Toast.makeText(this.mContext, message, Toast.LENGTH_SHORT).show();
			}
		} 		
	}

	
	/** 
     * 判断手机号是否合法 
     */
	public boolean isMobileNO(String mobiles) {
        // Accepts exactly eleven digits: a three-digit prefix from the listed 13x, 14x, 15x and
        // 18x ranges, then eight digits. For example, 13812345678 matches, while 12812345678 does
        // not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[5|7])|(15([0-3]|[5-9]))|(18([0]|[5-9]|[2-3])))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
	
	
	/** 
     * 判断信息是否过期 
     */
	private boolean isTime(long time) {
		// Elapsed time is cut to whole minutes by integer division, so the code stays valid only
		// while less than one full minute has passed. For example, 59999 ms gives 0 and returns
		// true, while 60000 ms gives 1 and returns false. A time in the future gives a negative
		// value and also returns true.
		Long s = (System.currentTimeMillis()-time) / 1000 / 60;
		android.util.Log.i("isTime", ""+s);
		if(s >= 1){
			return false;
		}else{
			return true;
		}
	}
	
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries the code as its obj and fills the code field with it; every other
			// what value is ignored.
			switch (msg.what) {
			case 1:
				 login_pass_edt.setText(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	}
	
}
