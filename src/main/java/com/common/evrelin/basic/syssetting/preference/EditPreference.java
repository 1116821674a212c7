/*
 * Opens a dialog with a text field filled from the string stored under the key, or from the
 * default when none is stored, and saves the edited text on confirm. The dialog is rebuilt on each
 * tap, so it always starts from the current stored value.
 */
package com.common.evrelin.basic.syssetting.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;

/**
 * 带文本输入框的首选项
 *
 */
public class EditPreference extends Preference {
	private String defaultValue;
	private String key;
	
	private AlertDialog mDialog;
	
	public EditPreference(Context context) {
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
	 * 获取带文本输入框的对话框
	 */
	private AlertDialog getDialog() {
		String strCnt = sharedPreferences.getString(key, defaultValue);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(title);
		final EditText fedtView = new EditText(mContext);
		fedtView.setText(strCnt);
		Spannable sp = fedtView.getText();
		// Puts the cursor after the loaded text so that typing appends to it.
		Selection.setSelection(sp, sp.length());
		builder.setView(fedtView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String content = fedtView.getText().toString();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				if (content != null && content.trim().length() > 0) {
					editor.putString(key, content);
				} else {
					// A null value makes the editor remove the key, so blank or whitespace-only
					// input sends later reads back to defaultValue.
					editor.putString(key, null);
				}
				editor.commit();
				dialog.dismiss();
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
		
		// A tap while the dialog is showing does not open a second copy.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = getDialog();
			mDialog.show();
		}
	}
}
