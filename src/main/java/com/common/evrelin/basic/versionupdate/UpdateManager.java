package com.common.evrelin.basic.versionupdate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.common.evrelin.basic.define.SettingKey;
import com.common.evrelin.basic.define.UpdateDefine;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示对话框，下载新的安装包(updateUrl)并启动安装
 * 调用者已经比较过版本号，checkUpdateInfo只负责提示和下载
 */
public class UpdateManager {

	/**
	 * 更新过程回调
	 */
	public interface Callback {
		/** 用户选择以后再说 */
		void cancel();

		/** 安装包下载完成(apk为null表示下载失败) */
		void downloaded(File apk);
	}

	private Context mContext;
	private String updateUrl;
	private boolean isForceUpdate;
	private String title = UpdateDefine.title;
	private String updateMsg = UpdateDefine.updateMsg;
	private String positive = UpdateDefine.positive;
	private String negative = UpdateDefine.negative;
	private Callback callback;
	private ProgressDialog progressDialog;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String updateUrl) {
		this.mContext = context;
		this.updateUrl = updateUrl;
		// 未调用setForceUpdate时按设置界面的"强制更新"开关
		this.isForceUpdate = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(SettingKey.ISFORCEUPDATE, true);
	}

	public void setForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpdateMessage(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public void setPositive(String positive) {
		this.positive = positive;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 显示更新提示对话框；强制更新时不能取消
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(updateMsg);
		builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		if (!isForceUpdate) {
			builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (callback != null) callback.cancel();
				}
			});
		}
		builder.setCancelable(!isForceUpdate);
		builder.create().show();
	}

	private void downloadApk() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(title);
		progressDialog.setMessage("正在下载更新包,请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
		final String url = updateUrl;
		final File apk = new File(Util.getExternalFilesDir(mContext) + apkName(url));
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = download(url, apk);
				} catch (Exception e) {
					Log.error(e);
				}
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if (success) {
							installApk(apk);
						} else {
							Toast.makeText(mContext, "下载更新包失败!", Toast.LENGTH_SHORT).show();
						}
						if (callback != null) callback.downloaded(success ? apk : null);
					}
				});
			}
		}).start();
	}

	private static String apkName(String url) {
		String name = url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		if (q >= 0) name = name.substring(0, q);
		return name.length() == 0 ? "update.apk" : name;
	}

	private boolean download(String url, File apk) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			final int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int n, count = 0;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
					count += n;
					if (length > 0) {
						final int progress = (int) (count * 100L / length);
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				os.close();
				is.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.error(e);
		}
	}
}
