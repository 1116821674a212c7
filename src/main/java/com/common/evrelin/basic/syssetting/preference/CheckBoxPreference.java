/*
 * Shows a check box at the right of a preference row and keeps its state as a boolean in the
 * shared preferences under the set key. The state is read from storage each time the key or the
 * default is set. A tap on the row flips it, writes it back with commit and tells the optional
 * listener.
 */
package com.common.evrelin.basic.syssetting.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * 带勾选框的首选项基类
 *
 */
public class CheckBoxPreference extends Preference {
	private CheckBox cbxView;
	private boolean defaultValue;
	private String key;
	/**
	 * Cached state that onClick flips; it is loaded from storage only once a non-blank key is set.
	 */
	private boolean isChecked;

	private OnPreferenceChangeListener changeListener;

	public CheckBoxPreference(Context context) {
		super(context);
		init();
	}

	/**
	 * 设置事件变化监听（重写onPreferenceChange方法处理事件）
	 */
	public void setOnPreferenceChangeListener(
			OnPreferenceChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * 设置首选项的默认值
	 */
	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
		initChecked();
	}

	/**
	 * 设置本首选项的键值
	 */
	public void setKey(String key) {
		this.key = key;
		initChecked();
	}

	/**
	 * 初始化
	 */
	private void init() {
		cbxView = new CheckBox(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cbxView.setLayoutParams(mLlp);
		cbxView.setGravity(Gravity.CENTER);
		// Taps on the box reach the row, whose onClick stores the value.
		cbxView.setClickable(false);
		addPreView(cbxView);
		
		initChecked();
	}
	
	/**
	 * 初始化勾选框选中状态
	 */
	private void initChecked() {
		// A blank key has nothing to read, so the box just shows the default.
		if (key != null && key.trim().length() > 0) {
			isChecked = sharedPreferences.getBoolean(key, defaultValue);
			cbxView.setChecked(isChecked);
		} else {
			cbxView.setChecked(defaultValue);
		}
	}

	public void setChecked(boolean isChecked) {
		cbxView.setChecked(isChecked);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Flips the cached value rather than reading the box. For example, with true stored,
		// isChecked goes from true to false, and false is committed and passed to the listener.
		isChecked = !isChecked;
		cbxView.setChecked(isChecked);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, isChecked);
		editor.commit();
		
		if (changeListener != null) {
			changeListener.onPreferenceChange(isChecked);
		}
	}
}
