/*
 * Android AsyncTask base class that shows a ProgressDialog before the background work and
 * dismisses it on cancel, leaving doInBackground and onPostExecute to subclasses. The setters must
 * run before execute, because onPreExecute reads them once when it builds the dialog. A dialog
 * supplied through setDialogView is used as it is and not shown. The key listener comes from the
 * caller through setOnKeyListener.
 */
package com.common.evrelin.basic.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class ProcessorTask extends android.os.AsyncTask<Void, Void, Void> { // 第一个Void的意思是第一个参数类型

	private ProgressDialog mDialog;
	private String message = "正在查询数据,请稍候..."; // 对话框上显示的消息
	private int dialogType; // 对话框显示的样式
	private int maxValue;
	private boolean isCanceled = true; // 加载过程中是否允许回退键取消功能
	private int intWindowStyle; // 窗口样式
	private DialogInterface.OnKeyListener keyListener;
	private boolean isCanceledOutside = false; // 触摸对话框外部时是否取消
	private Context mContext;

	/**
	 * 构造函数，必须使用传入的上下文否则在实例化ProgressDialog时会失败
	 */
	protected ProcessorTask(Context context) {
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
	 * 
	 */
	public void setWindowStyle(int type) {
		this.intWindowStyle = type;
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
		this.keyListener = listener;
	}

	/**
	 * 需要调用这个方法才能关闭显示任务等待对话框
	 */
	public void dialogDismiss() {
		// Needs a dialog already in place, from onPreExecute or setDialogView; the same holds for
		// isClose and configProgress.
		if (mDialog.isShowing() == true) {
			mDialog.dismiss();
		}
	}

	/**
	 * 返回是否关闭
	 */
	public boolean isClose() {
		return !mDialog.isShowing();
	}

	/**
	 * 
	 * @param progress
	 *            传入的进度
	 * 
	 *            通过调用该函数可以设置对话框显示的当前进度
	 */
	public void configProgress(int progress) {
		// Shows as a bar only with dialog type 1, where the value is drawn against maxValue, for
		// example 30 of 100.
		mDialog.setProgress(progress);
	}

	@Override
	protected void onPreExecute() {
		// 加载样式设置
		try {
			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
				if (dialogType == 1) {
					mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mDialog.setMax(maxValue);
				} else {
					mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				if (intWindowStyle != 0) {
					mDialog.getWindow().setType(intWindowStyle);
				}
				if (keyListener != null) {
					mDialog.setOnKeyListener(keyListener);
				}
				mDialog.setCanceledOnTouchOutside(isCanceledOutside);
				mDialog.setCancelable(isCanceled);
				mDialog.setMessage(message);
				mDialog.show();
			}
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			// An exception whose message is null or only whitespace is logged with a fixed text
			// instead.
			if (errorMsg == null || errorMsg.trim().length() <= 0) {
				Log.e("TAG", "this is ProcessorTask onPreExecute error...");
			} else {
				Log.e("TAG", e.getMessage());
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}

	/**
	 * 在异步线程中需要更新进度显示时调用，直接通知UI进行更新
	 */
	protected void updateProgress() {
		// Publishes only while the dialog is showing, so once it is dismissed this no longer
		// triggers onProgressUpdate.
		if (!isClose()) {
			this.publishProgress();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// Dismisses the dialog first, then lets the framework's own onCancelled run.
		dialogDismiss();
		super.onCancelled();
	}

}
