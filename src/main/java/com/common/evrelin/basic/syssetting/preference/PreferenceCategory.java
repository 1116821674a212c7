/*
 * Draws a group header for a settings screen: a bold grey title over a 3-pixel grey bar inset 10
 * pixels on each side. It holds no preference state, and setTitle is the only way to change its
 * text.
 */
package com.common.evrelin.basic.syssetting.preference;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首选项分组基类
 * 
 */
public class PreferenceCategory extends LinearLayout {
	public LayoutParams mLlp;
	public Context mContext;

	private TextView titleTxtView;
	private String title;

	public PreferenceCategory(Context context) {
		super(context);
		mContext = context;

		// 设置首选项基础布局属性
		this.setBackgroundColor(Color.WHITE);
		this.setPadding(0, 5, 0, 5);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(mLlp);
		this.setOrientation(LinearLayout.VERTICAL);

		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// 标题
		titleTxtView = new TextView(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(titleTxtView, mLlp);
		titleTxtView.setTextColor(Color.argb(255, 62, 63, 63));
		titleTxtView.setTextSize(15);
		titleTxtView.setPadding(20, 0, 20, 5);
		// Fake bold draws the title heavier without needing a bold font.
		titleTxtView.getPaint().setFakeBoldText(true);
		if (title != null && title.trim().length() > 0) {
			titleTxtView.setText(title);
		}

		// 分割线
		View view = new View(mContext);
		mLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 3);
		addView(view, mLlp);
		view.setBackgroundColor(Color.argb(220, 183, 184, 185));
		// mLlp is the same object just passed to addView, so these margins still reach the bar
		// when it is laid out.
		mLlp.leftMargin = 10;
		mLlp.rightMargin = 10;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		this.title = title;
		if (title != null && title.trim().length() > 0) {
			titleTxtView.setText(title);
		} else {
			// A blank title leaves the header text empty.
			titleTxtView.setText(null);
		}
	}
}
