/*
 * Shows a read-only dialog with the row title and the string stored under the key, or the default
 * when none is stored; the confirm button just closes it. setDialogMessage lets callers replace
 * that text, updating an open dialog in place or opening a new one.
 */
package com.common.evrelin.basic.syssetting.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 带文字Label控件的首选项基类
 *
 */
public class TextPreference extends Preference {
	private String defaultValue;
	private String key;
	
	private AlertDialog mDialog;
	
	public TextPreference(Context context) {
		super(context);
	}
	
	/**
	 * 设置默认值
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * 设置默认值
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = Integer.toString(defaultValue);
	}
	
	/**
	 * 设置本首选项的键值
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * 获取对话框
	 */
	private AlertDialog getDialog() {
		String strCnt = sharedPreferences.getString(key, defaultValue);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		// For example, title "Name" with "abc" stored gives the message "Name: abc".
		builder.setMessage(title + ": " + strCnt);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	/**
	 * 设置对话框显示文本
	 */
	public void setDialogMessage(String message) {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.setMessage(message);
		} else {
			// The new dialog's built-in message is replaced before it is shown.
			mDialog = getDialog();
			mDialog.setMessage(message);
			mDialog.show();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = getDialog();
			mDialog.show();
		}
	}
}
