/*
 * Runs doInBackground on a new plain thread and sends progress and the result back through a
 * Handler to the thread that built the object, with an optional ProgressDialog shown first.
 * execute calls onPreExecute on the caller's thread, which reads the setters once, so they must be
 * called before execute. updateProgress and the background runnable post messages 1 and 2, and the
 * handler turns these into onProgressUpdate and onPostExecute, hooks that subclasses override.
 */
package com.common.evrelin.basic.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.common.evrelin.basic.log.Log;

/**
 * 异步任务
 * 
 */
public class AsyncTask {

	public Context mContext;

	/**
	 * Defaults to false, so execute shows no dialog unless setDialogShow(true) is called first.
	 */
	private boolean isDialogShow; // 对话框是否显示
	private int dialogType; // 对话框显示的样式
	private int intWindowStyle; // 窗口样式
	private ProgressDialog mDialog;
	private String message = "正在查询数据,请稍候..."; // 对话框上显示的消息
	private int maxValue;
	private boolean isCanceled = true; // 加载过程中是否允许回退键取消功能

	private boolean isCanceledOutside = false; // 触摸对话框外部时是否取消

	protected AsyncTask(Context context) {
		mContext = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 显示对话框的样式 0--表示默认的样式 1--表示水平样式
	 */
	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setDialogShow(boolean isDialogShow) {
		this.isDialogShow = isDialogShow;
	}

	public void setDialogView(ProgressDialog proDialog) {
		mDialog = proDialog;
	}

	public ProgressDialog getDialogView() {
		return mDialog;
	}

	/**
	 * 设置在进行操作任务的过程中是否屏蔽回退键来取消任务 isCanceled--true,在进行任务的过程中允许回退键取消任务 isCanceled--
	 * false,在进行任务的过程中不允许回退键取消任务
	 */
	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public void setIsCanceledOutside(boolean isCanceledOutside) {
		this.isCanceledOutside = isCanceledOutside;
	}

	/**
	 * 窗口类型
	 */
	public void setWindowStyle(int type) {
		this.intWindowStyle = type;
	}

	 public void dialogDismiss() {
	 if (mDialog != null && mDialog.isShowing() == true) {
	 mDialog.dismiss();
	 }
	 }

	public boolean isClose() {
		// True when no dialog exists or it is no longer on screen, so a task without a dialog
		// always reads as closed.
		return !(mDialog != null && mDialog.isShowing() == true);
	}

	public void configProgress(int progress) {
		if (mDialog != null && mDialog.isShowing() == true) {
			mDialog.setProgress(progress);
		}
	}

	public void onCancel() {

	}

	public void onPreExecute() {
		if (!isDialogShow) {
			return;
		}
		try {
			// A dialog passed in through setDialogView is neither configured nor shown here; only
			// a newly built one gets the settings below.
			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
				if (dialogType == 1) {
					mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// maxValue is read only for the horizontal style, and it stays 0 unless
					// setMaxValue was called.
					mDialog.setMax(maxValue);
				} else {
					mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}

				// 0 keeps the dialog's own window type; any other value replaces it and also adds
				// the key listener below.
				if (intWindowStyle != 0) {
					mDialog.getWindow().setType(intWindowStyle);
					mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								if (keyCode == KeyEvent.KEYCODE_HOME
										|| keyCode == KeyEvent.KEYCODE_BACK) {
									dialogDismiss();
								}
							}
							// Returning false lets the key event go on to the dialog's default
							// handling after the dismiss.
							return false;
						}
					});
				}
				mDialog.setCanceledOnTouchOutside(isCanceledOutside);
				mDialog.setCancelable(isCanceled);
				mDialog.setMessage(message);
				mDialog.show();

			}
		} catch (Exception e) {
			Log.error("this is ProcessorTask onPreExecute error " + e);
		}
	}

	public Void doInBackground(Void... values) {
		return null;
	}

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this object, so both
	 * hooks below run on that thread, which therefore needs a Looper.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Void[] values = (Void[]) msg.obj;
				onProgressUpdate(values);
				break;
			case 2:
				Void result = (Void) msg.obj;
				onPostExecute(result);
				break;

			default:
				break;
			}

			return false;
		}
	});

	private Runnable doRunnable = new Runnable() {
		@Override
		public void run() {
			Void result = doInBackground();
			Message msg = new Message();
			msg.what = 2;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};

	public void updateProgress(Void... values) {
		
		Message msg = new Message();
		msg.what = 1;
		msg.obj = values;
		mHandler.sendMessage(msg);
	}

	public void onProgressUpdate(Void... values) {

	}

	public void onPostExecute(Void result) {

	}

	public void onCancelled() {
		dialogDismiss();
	}

	public void execute() {
		onPreExecute();
		new Thread(doRunnable).start();
	}
}
