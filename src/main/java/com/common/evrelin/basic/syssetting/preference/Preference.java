/*
 * Base row for a settings screen. It is a vertical LinearLayout holding a horizontal line, with
 * title and summary on the left and a slot on the right for a control, plus a divider below that
 * starts hidden. Subclasses put their control in the slot through addPreView and handle taps by
 * overriding onClick, reading and writing the app's default shared preferences in
 * sharedPreferences. Touch events only tint the background, so clicks still reach onClick.
 */
package com.common.evrelin.basic.syssetting.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首选项基类
 *
 */
public class Preference extends LinearLayout implements View.OnTouchListener, View.OnClickListener  {
	/**
	 * Scratch layout params, replaced for each child that init adds; subclasses reuse it the same
	 * way.
	 */
	public LayoutParams mLlp;
	public Context mContext;
	public SharedPreferences sharedPreferences;
	
	private LinearLayout rightLltView;
	private View lineView;
	private TextView titleTxtView, summaryTxtView;
    public String title;
    private String summary;
    
    /**
     * Background tint while the row is pressed.
     */
    public int initColor = Color.argb(200, 124, 204, 229);

	public Preference(Context context) {
		super(context);
		mContext = context;
		
		// 设置首选项基础布局属性
		this.setBackgroundColor(Color.WHITE);
		this.setPadding(10, 5, 10, 5);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(mLlp);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setOnTouchListener(this);
		this.setOnClickListener(this);
		
		// Every row, whatever context it is built with, shares the application's default
		// preference file, so rows with the same key see the same value.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		LinearLayout mainLltView = new LinearLayout(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		this.addView(mainLltView, mLlp);
		mainLltView.setOrientation(LinearLayout.HORIZONTAL);
		mainLltView.setPadding(10, 5, 10, 10);
		
		// 左边的标题
		LinearLayout leftLltView = new LinearLayout(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// Weight 1 gives the left column the width the right slot does not need.
		mainLltView.addView(leftLltView, mLlp);
		leftLltView.setOrientation(LinearLayout.VERTICAL);
		titleTxtView = new TextView(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftLltView.addView(titleTxtView, mLlp);
		titleTxtView.setTextColor(Color.BLACK);
		titleTxtView.setTextSize(18);
		titleTxtView.setPadding(0, 0, 0, 3);
		if (title != null && title.trim().length() > 0) {
			titleTxtView.setText(title);
		}
		// 摘要
		summaryTxtView = new TextView(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		leftLltView.addView(summaryTxtView, mLlp);
		summaryTxtView.setTextColor(Color.argb(200, 0, 0, 0));
		summaryTxtView.setTextSize(13);
		summaryTxtView.setPadding(0, 0, 0, 3);
		if (summary != null && summary.trim().length() > 0) {
			summaryTxtView.setText(summary);
		}
		
		// 右边的子布局，供用户添加自定义View
		rightLltView = new LinearLayout(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.FILL_PARENT);
		mainLltView.addView(rightLltView, mLlp);
		rightLltView.setOrientation(LinearLayout.VERTICAL);
		rightLltView.setGravity(Gravity.CENTER);
		
		// 分割线
		lineView = new View(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
		lineView.setBackgroundColor(Color.argb(220, 183, 184, 185));
		this.addView(lineView, mLlp);
		lineView.setVisibility(View.GONE);
	}
	
	/**
	 * 添加子布局
	 */
	public void addPreView(View view) {
		rightLltView.addView(view);
	}
	
	/**
	 * 设置摘要
	 */
	public void setSummary(String summary) {
		this.summary = summary;
		if (summary != null && summary.trim().length() > 0) {
			summaryTxtView.setText(summary);
		} else {
			// Blank text clears the view instead of showing spaces.
			summaryTxtView.setText(null);
		}
	}
	
	/**
	 * 设置分割线显示状态
	 */
	public void setLineVisibility(int visibility) {
		lineView.setVisibility(visibility);
	}
	
	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		this.title = title;
		if (title != null && title.trim().length() > 0) {
			titleTxtView.setText(title);
		} else {
			titleTxtView.setText(null);
		}
	}
	
	/**
	 * 触屏控制器，单击时改变背景颜色
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The tint is cleared on up or cancel, so a gesture that ends off the row does not leave
		// it coloured.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.setBackgroundColor(initColor);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			this.setBackgroundColor(Color.WHITE);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			this.setBackgroundColor(Color.WHITE);
		}
		// Returning false leaves the event to the view's own handling, which then raises onClick.
		return false;
	}
	
	/**
	 * Empty hook; subclasses call super and then do their own work.
	 */
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * 事件变化监听类
	 */
	public interface OnPreferenceChangeListener {
		/**
		 * Receives the new boolean state from the check box and switch rows after it is committed.
		 */
		void onPreferenceChange(boolean bValue);
	}
}
