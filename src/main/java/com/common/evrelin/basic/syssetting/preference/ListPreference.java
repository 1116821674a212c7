/*
 * Lets the user pick one of a list of labels and stores the matching value as a string under the
 * key. entries holds what is shown and entryValues what is stored, paired by index. Setting a
 * default also writes it to storage when nothing usable is stored yet. Each tap builds a
 * single-choice dialog from the current stored value.
 */
package com.common.evrelin.basic.syssetting.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

/**
 * 值列表选择类首选项基类
 *
 */
public class ListPreference extends Preference {
	private String key;
	private String defaultValue;
	private String[] entries;
	private String[] entryValues;
	
	private AlertDialog mDialog;

	public ListPreference(Context context) {
		super(context);
	}
	
	/**
	 * 设置默认值
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
		initDefault();
	}
	
	/**
	 * 设置默认值
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = Integer.toString(defaultValue);
		initDefault();
	}
	
	/**
	 * 根据默认值赋初值
	 */
	private void initDefault() {
		// Reads and writes under the key set at this moment, so setKey has to come before
		// setDefaultValue for the default to land under that key.
		String strCnt = sharedPreferences.getString(key, null);
		if (strCnt == null || strCnt.trim().length() == 0) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
	    	editor.putString(key, defaultValue);
	    	editor.commit();
		}
	}
	
	/**
	 * 设置显示值列表
	 */
	public void setEntries(String[] entries) {
		this.entries = entries;
	}
	
	/**
	 * 设置存储值列表
	 */
	public void setEntryValues(String[] entryValues) {
		this.entryValues = entryValues;
	}
	
	/**
	 * 设置本首选项的键值
	 */
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * 获取单选列表对话框
	 */
	private AlertDialog getDialog() {
		// Stays 0 when no value matches, so the first entry is marked.
		int checkedItem = 0;
		String strCnt = sharedPreferences.getString(key, defaultValue);
		if (entryValues != null && entryValues.length > 0) {
			for (int i = 0; i < entryValues.length; i++) {
				String rt = entryValues[i];
				// Matching ignores case: with values {"a", "B"} and "b" stored, item 1 is marked.
				if (rt.equalsIgnoreCase(strCnt)) {
					checkedItem = i;
					break;
				}
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setSingleChoiceItems(entries, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a row that has no paired value leaves the dialog open and storage
				// unchanged.
				if (entryValues != null && entryValues.length > which) {
					String content = entryValues[which];
					SharedPreferences.Editor editor = sharedPreferences.edit();
					if (content != null && content.trim().length() > 0) {
						editor.putString(key, content);
					} else {
						editor.putString(key, null);
					}
					editor.commit();
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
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
