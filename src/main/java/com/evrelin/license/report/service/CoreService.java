/*
 * Background service that, once config.ini loads, starts a worker thread that keeps pushing
 * pending report rows and media files to URLs from that config. A row is marked uploaded only when
 * the server answers "true". It also registers a receiver for MESSAGE_ACTION that asks a remote
 * service to send a code to a phone number, then saves the returned code and the time it arrived.
 * A high-priority SMS receiver forwards incoming messages to the login and register screen
 * handlers. The isRunning flag, cleared in onDestroy, ends the worker loop.
 */
package com.evrelin.license.report.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.SynchroResp;
import com.common.evrelin.basic.network.access.NetworkFileSynchroAccess;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;
import com.common.evrelin.basic.util.Util;
import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.activity.LoginActivity;
import com.evrelin.license.report.activity.RegisterActivity;
import com.evrelin.license.report.define.PathDefine;
import com.evrelin.license.report.util.MyMessageBroadcastReceiver;
import com.evrelin.license.report.util.XUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class CoreService extends Service {

	/**
	 * Action used in the intent filter of the SMS receiver registered in brocast.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Loop condition for the worker thread; onDestroy sets it false so the loop ends after its
	 * current pass.
	 */
	private boolean isRunning = true;

	/**
	 * Action handled by MessageBrocast; the sender puts the phone number in the "photo" extra.
	 */
	public static String MESSAGE_ACTION = "android.intent.action.MESSAGE_BROADCAST";

	/** The manifest's signature permission: only this app (and apps signed alike) may send MESSAGE_ACTION. */
	public static String MESSAGE_PERMISSION = "com.evrelin.license.report.permission.MESSAGE_BROADCAST";

	private ActivityManager am;

	private String reportUrl;

	private String upFileUrl;

	private Properties properties;

	private MyMessageBroadcastReceiver broadcastReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			properties = Util.getProperties(getAssets().open("config.ini"));
		} catch (IOException e) {
			Log.error(e);
		}
		// Without the config no URLs or token exist, so the service starts neither the worker nor
		// any receiver.
		if (properties == null) {
			Log.info("this is CoreService  config.ini is null");
			return;
		}

		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		reportUrl = properties.getProperty("reportUrl", null);
		upFileUrl = properties.getProperty("upFileUrl", null);

		// The worker starts only after reportUrl and upFileUrl are assigned above, because every
		// pass reads them.
		new Thread(task).start();
		receiver = new MessageBrocast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MESSAGE_ACTION);
		registerReceiver(receiver, filter, MESSAGE_PERMISSION, null);

		/**
		 * 短息注册
		 */
		brocast();

	}

	@Override
	public boolean stopService(Intent name) {

		return super.stopService(name);
	}

	/**
	 * Each pass uploads report rows, then media files, then sleeps 5000 ms; an exception is logged
	 * and also skips that pass's sleep, so the next pass starts at once.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			while (isRunning) {
				try {
					uploadReportDataInfo();
					uploadReportMediaInfo();
					Thread.sleep(5000);
				} catch (Exception e) {
					Log.error(e);
				}
			}
		}
	};

	/**
	 * Turns one row into a JSON array holding a single object keyed by column name, e.g. ID "7"
	 * and I_UPLOAD "0" give [{"ID":"7","I_UPLOAD":"0"}]; returns null if building fails.
	 */
	private String getUploadXml(LinkedHashMap<String, String> currMap) {
		try {
			JSONArray jsarray = new JSONArray();
			JSONObject jsobj = new JSONObject();
			// 获取键对值(遍历)
			Iterator<Map.Entry<String, String>> eit = currMap.entrySet().iterator();
			while (eit.hasNext()) {
				Map.Entry<String, String> entry = eit.next();
				String key = entry.getKey();
				String value = entry.getValue();
				jsobj.put(key, value);
			}
			jsarray.put(jsobj);
			return jsarray.toString();
		} catch (Exception e) {
			Log.error(e);
		}
		return null;
	}

	/**
	 * Sends each PDA_REPORTINFO row still at I_UPLOAD 0 as the ReqXml parameter to reportUrl, one
	 * blocking request per row on the worker thread.
	 */
	private void uploadReportDataInfo() {
		String sql = "SELECT * FROM PDA_REPORTINFO WHERE I_UPLOAD = 0";
		LinkedList<LinkedHashMap<String, String>> rt = null;
		try {
			rt = DataProvider.getAllInfoFromSqlAsMap(DBController.getInstance()
					.getDatabase(), sql);
		} catch (Exception e) {
			Log.error(e);
		}
		// A failed query and an empty result both end this step for the current pass.
		if (rt == null || rt.size() <= 0) {
			return;
		}
		for (LinkedHashMap<String, String> currMap : rt) {
			String reqXml = getUploadXml(currMap);
			String id = currMap.get("ID");
			NetworkSynchroAccess synchroAccess = new NetworkSynchroAccess(AccessType.INTURLGET);
			synchroAccess.setCommandUrl(reportUrl);
			HashMap<String, String> cntMap = new HashMap<String, String>();
			cntMap.put("ReqXml", reqXml);
			synchroAccess.setCntEntity(cntMap);
			SynchroResp synchroResp = synchroAccess.synchroresp();
			String result = synchroResp.getResult();
			// Only the reply "true", in any letter case, counts as success; any other reply leaves
			// I_UPLOAD at 0, so the row is sent again on the next pass.
			if (result != null && result.trim().length() > 0
					&& result.equalsIgnoreCase("true")) {
				String sql_update = "UPDATE PDA_REPORTINFO SET I_UPLOAD = 1 WHERE ID = '"
						+ id + "'";
				boolean isSuccess = false;
				try {
					isSuccess = DataProvider.manipulateInfoFromSql(DBController
							.getInstance().getDatabase(), sql_update);

				} catch (Exception e) {
					Log.error(e);
				}
				// A failed local update is only logged and the refresh below still runs, while the
				// row stays at 0 and is sent again next pass.
				if (!isSuccess) {
					Log.error("this is CoreService update table PDA_REPORTINFO false : sql==>"
							+ sql_update);
				}
				// 刷新通知
				showNotification();
			}
		}
	}

	/**
	 * Builds a RecordSet element with one child per column, named by the key and holding the raw
	 * value. The result is URL-encoded as UTF-8 so it can go in a query string; if that encoding
	 * fails, the plain XML is returned.
	 */
	private String getUploadMediaXml(LinkedHashMap<String, String> currMap) {
		String reqXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RecordSet>";
		// 获取键对值(遍历)
		Iterator<Map.Entry<String, String>> eit = currMap.entrySet().iterator();
		while (eit.hasNext()) {
			Map.Entry<String, String> entry = eit.next();
			String key = entry.getKey();
			String value = entry.getValue();
			reqXml += "<" + key + ">" + value + "</" + key + ">";
		}
		reqXml += "</RecordSet>";
		try {
			reqXml = URLEncoder.encode(reqXml, PathDefine.CHARTSETNAME);
		} catch (UnsupportedEncodingException e) {
			Log.error(e);
		}
		return reqXml;
	}

	/**
	 * Posts each PDA_MEDIAFILES row still at ISUPLOAD 0 to upFileUrl, with the matching file from
	 * the PHOTOSEND directory as the body and the row's encoded XML in the query string.
	 */
	private void uploadReportMediaInfo() {
		String sql = "SELECT * FROM PDA_MEDIAFILES WHERE ISUPLOAD = 0";
		LinkedList<LinkedHashMap<String, String>> rt = null;
		try {
			rt = DataProvider.getAllInfoFromSqlAsMap(DBController.getInstance()
					.getDatabase(), sql);
		} catch (Exception e) {
			Log.error(e);
		}
		if (rt == null || rt.size() <= 0) {
			return;
		}
		for (LinkedHashMap<String, String> currMap : rt) {
			String reqXml = getUploadMediaXml(currMap);
			String fileName = currMap.get("FILENAME");
			String id = currMap.get("ID");
			// FILENAME is resolved against PHOTOSEND, and the file is passed on keyed by its bare
			// name.
			File file = new File(PathDefine.PHOTOSEND + fileName);
			NetworkFileSynchroAccess fileSynchroAccess = new NetworkFileSynchroAccess(AccessType.INTURLPOST);
			fileSynchroAccess.setCommandUrl(upFileUrl + "?ReqXml=" + reqXml);
			HashMap<String, File> cntMap = new HashMap<String, File>();
			cntMap.put(file.getName(), file);
			fileSynchroAccess.setCntEntity(cntMap);
			SynchroResp synchroResp = fileSynchroAccess.synchroresp();
			String result = synchroResp.getResult();
			// On success the local file is deleted first, and only then is ISUPLOAD set to 1.
			if (result != null && result.trim().length() > 0
					&& result.equalsIgnoreCase("true")) {
				// 删除文件
				if (file.isFile()) {
					File ifile = new File(file.getPath());
					ifile.delete();
				}
				// 成功，标记该记录为已上传
				String sql_update = "UPDATE PDA_MEDIAFILES SET ISUPLOAD = 1  WHERE ID = '"
						+ id + "'";
				boolean isSuccess = false;
				try {
					isSuccess = DataProvider.manipulateInfoFromSql(DBController
							.getInstance().getDatabase(), sql_update);
				} catch (Exception e) {
					Log.error(e);
				}
				if (!isSuccess) {
					Log.error("this is CoreService delete table PDA_MEDIAFILES false : sql==>"
							+ sql_update);
				}
			}
		}
	}

	/**
	 * Restarts the top activity only when it is HomeActivity. SINGLE_TOP makes the open home
	 * screen receive the intent through onNewIntent instead of a new instance being stacked, and
	 * NEW_TASK is required because the intent starts from a service.
	 */
	private void showNotification() {
		ComponentName componentName = getTopClassName();
		String topActivityClassName = componentName.getClassName();
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (topActivityClassName.equalsIgnoreCase(HomeActivity.class.getName())) {
			intent.setComponent(componentName);
			startActivity(intent);
		}
	}

	/**
	 * 获取栈顶activity
	 * 
	 * @return
	 */
	private ComponentName getTopClassName() {
		// Requests only the most recent task and returns its top activity, or null when the
		// returned list is null.
		ComponentName componentName = null;
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		if (runningTaskInfos != null) {
			componentName = runningTaskInfos.get(0).topActivity;
		}
		return componentName;
	}

	@Override
	public void onDestroy() {
		// Clears the loop flag first so the worker stops after its current pass, then unregisters
		// both receivers registered in onCreate.
		isRunning = false;
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 定义验证码
	private SharedPreferences sharedPreferences;
	private MessageBrocast receiver;
	/**
	 * Text sent as the "context" parameter; the {smsCode} token inside it is sent unchanged.
	 */
	private String msg = "【示例应用】注册验证码为:{smsCode},请在页面输入完成验证。如非本人操作请忽略。";

	public class MessageBrocast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The phone number arrives in the "photo" extra and is passed on as the tel parameter.
			String num = intent.getExtras().getString("photo");

			xUtilsGet(num);
		}
	}

	/**
	 * xUtils get请求
	 * 
	 * @param tels
	 */
	private void xUtilsGet(final String tels) {

		// Request parameters are tel, context (msg), sysCode and userToken, with the URL and token
		// read from config.ini.
		final String getcodeURL = properties.getProperty("getcodeURL", null);
		String token = properties.getProperty("token", null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("tel", tels);
		map.put("context", msg);
		map.put("sysCode", "YOUR_SYS_CODE");
		map.put("userToken", token);

		// Asynchronous GET through XUtil; only onSuccess acts, and the other callbacks just print
		// to standard output.
		XUtil.Get(getcodeURL, map, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				System.out.print("CancelledException" + cex);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				System.out.print("onError" + isOnCallback);
			}

			@Override
			public void onFinished() {
				System.out.print("onFinishedfinish");
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("returnCode");
					// returnCode 0 means success. The code and the current time in milliseconds
					// are then saved as strings under MESSAGECODE and MESSAGTIME, so the code's
					// age can be measured later.
					if (code == 0) {
						String smsCode = object.getString("smsCode");
						Log.info("onSuccess验证码", "code received");
						sharedPreferences = PreferenceManager
								.getDefaultSharedPreferences(CoreService.this);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString(PathDefine.MESSAGECODE, smsCode);
						editor.putString(PathDefine.MESSAGTIME,
								System.currentTimeMillis() + "");
						// commit writes to storage synchronously on the callback thread before
						// returning.
						editor.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Registers MyMessageBroadcastReceiver for SMS_RECEIVED at the highest priority, so it sees
	 * the broadcast before lower-priority receivers. Each reported message is relayed with what =
	 * 1 and the text as obj to the login and register handlers.
	 */
	private void brocast() {

		broadcastReceiver = new MyMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(broadcastReceiver, intentFilter);
		broadcastReceiver
				.setOnReceivedMessageListener(new MyMessageBroadcastReceiver.MessageListener() {

					@Override
					public void onReceived(String message) {
						// Each open screen gets its own Message; a screen never opened has no handler.
						if (RegisterActivity.handlerUI != null) {
							RegisterActivity.handlerUI.sendMessage(Message.obtain(RegisterActivity.handlerUI, 1, message));
						}
						if (LoginActivity.handlerUI != null) {
							LoginActivity.handlerUI.sendMessage(Message.obtain(LoginActivity.handlerUI, 1, message));
						}
					}
				});
	}

}
