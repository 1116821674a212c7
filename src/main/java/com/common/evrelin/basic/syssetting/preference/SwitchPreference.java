/*
 * Shows a SwitchButton at the right of a preference row and keeps its state as a boolean in shared
 * preferences under the key. Loading the state from storage happens silently. Any later change the
 * button reports, whether it comes from a row tap or from setChecked, goes through one listener
 * that stores the value with commit and notifies changeListener.
 */
package com.common.evrelin.basic.syssetting.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.common.evrelin.basic.arch.SwitchButton;

/**
 * 带开关的首选项基类
 *
 */
public class SwitchPreference extends Preference {
	private SwitchButton sbtnView;
	private boolean defaultValue;
	private String key;
	private boolean isChecked;
	
	private OnPreferenceChangeListener changeListener;

	public SwitchPreference(Context context) {
		super(context);
		init();
	}
	
	/**
	 * 设置首选项的默认值
	 */
	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
		initChecked();
	}
	
	/**
	 * 设置事件变化监听（重写onPreferenceChange方法处理事件）
	 */
	public void setOnPreferenceChangeListener(OnPreferenceChangeListener changeListener) {
		this.changeListener = changeListener;
	}
	
	/**
	 * 设置本首选项的键值
	 */
	public void setKey(String key) {
		this.key = key;
		initChecked();
	}
	
	private void init() {
		sbtnView = new SwitchButton(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sbtnView.setLayoutParams(mLlp);
		addPreView(sbtnView);
		// Every check change this button reports is stored and passed to changeListener from here;
		// initChecked holds it off while it loads the state.
		sbtnView.setOnCheckedChangeListener(listener);
		
		initChecked();
	}
	
	/**
	 * 初始化开关按钮的状态
	 */
	private void initChecked() {
		// Showing the loaded state is no user change, so the listener is held off meanwhile.
		sbtnView.setOnCheckedChangeListener(null);
		if (key != null && key.trim().length() > 0) {
			isChecked = sharedPreferences.getBoolean(key, defaultValue);
			sbtnView.setChecked(isChecked);
		} else {
			// Without a key, the cached value follows the default so that the next row tap flips
			// from it.
			isChecked = defaultValue;
			sbtnView.setChecked(defaultValue);
		}
		sbtnView.setOnCheckedChangeListener(listener);
	}
	
	public void setChecked(boolean isChecked) {
		sbtnView.setChecked(isChecked);
	}
	
	/**
	 * Writes first and then notifies, so the listener can already read the new value from storage.
	 */
	private void onPreferenceChange() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, isChecked);
    	editor.commit();
		
		if (changeListener != null) {
			changeListener.onPreferenceChange(isChecked);
		}
	}
	
	/**
	 * 选项变化监听器
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
			isChecked = isCheck;
			onPreferenceChange();
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// The change this reports to listener does the storing: with true stored, the switch goes
		// to false, and false is committed and passed on.
		isChecked = !isChecked;
		sbtnView.setChecked(isChecked);
	}
}
