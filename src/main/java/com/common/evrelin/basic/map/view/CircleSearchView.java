/*
 * Builds the circle-search panel: a grey-bordered vertical layout with a title row holding a label
 * and a close icon, above a white body with a radius label row and a 0–100 seek bar. The panel
 * handles no events itself. Callers fill the radius text through getRadiusView and react to the
 * close icon, the radius row and the seek bar through the listener setters.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.evrelin.basic.util.Util;

/**
 * 功能：封装周边查询的用户交互界面
 */
public class CircleSearchView extends LinearLayout {

	private Context mContext;
	// 顶部关闭按钮
	private ImageView closeImgView;
	private SeekBar mSeekBar;
	private TextView radiusTxtView;
	private LinearLayout radiuLltView;
	private int imgSize;

	/**
	 * The private no-argument constructor builds no child views; only the two-argument constructor
	 * calls configViewUI.
	 */
	private CircleSearchView(Context context) {
		super(context);
	}

	/**
	 * imgSize is the side length in pixels of the square close icon. Every setter below
	 * dereferences a child view created by configViewUI, which this constructor runs.
	 */
	public CircleSearchView(Context context, int imgSize) {
		super(context);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#808080"));
		this.setPadding(3, 3, 3, 3);

		this.imgSize = imgSize;
		configViewUI();
	}

	/**
	 * 配置UI界面
	 */
	private void configViewUI() {
		LinearLayout titleLltView = new LinearLayout(mContext);
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(titleLltView, llp);
		titleLltView.setOrientation(LinearLayout.HORIZONTAL);
		titleLltView.setPadding(5, 3, 5, 3);

		TextView explainTxtView = new TextView(mContext);
		// Weight 1 lets the title take all spare width, pushing the close icon to the right end of
		// the row.
		LayoutParams llp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		titleLltView.addView(explainTxtView, llp1);
		explainTxtView.setText("周边查询");
		explainTxtView.setTextSize(20);
		explainTxtView.setTextColor(Color.BLACK);

		closeImgView = new ImageView(mContext);
		LayoutParams llp2 = new LayoutParams(imgSize, imgSize);
		titleLltView.addView(closeImgView, llp2);
		// The close icon is loaded from the app's assets rather than from resources.
		Drawable drawable = Util.getAssestDrawable(mContext, "map/ic_delete.png");
		closeImgView.setImageDrawable(drawable);
		closeImgView.setScaleType(ImageView.ScaleType.FIT_XY);

		LinearLayout cntLltView = new LinearLayout(mContext);
		LayoutParams llp3 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(cntLltView, llp3);
		cntLltView.setOrientation(LinearLayout.VERTICAL);
		cntLltView.setBackgroundColor(Color.WHITE);
		cntLltView.setPadding(0, 0, 0, 10);

		// 设置提示
		radiuLltView = new LinearLayout(mContext);
		LayoutParams llp4 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		cntLltView.addView(radiuLltView, llp4);
		radiuLltView.setOrientation(LinearLayout.HORIZONTAL);
		radiuLltView.setPadding(10, 10, 10, 15);
		radiuLltView.setBackgroundColor(Color.WHITE);
		
		TextView explainTxtView1 = new TextView(mContext);
		LayoutParams llp5 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		radiuLltView.addView(explainTxtView1, llp5);
		explainTxtView1.setText("搜索半径：");
		explainTxtView1.setTextSize(17);

		// Stays empty until the caller sets text through getRadiusView; long text is cut to one
		// line ending in an ellipsis.
		radiusTxtView = new TextView(mContext);
		LayoutParams llp6 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		radiuLltView.addView(radiusTxtView, llp6);
		radiusTxtView.setTextSize(17);
		radiusTxtView.setEllipsize(TextUtils.TruncateAt.END);
		radiusTxtView.setSingleLine(true);

		mSeekBar = new SeekBar(mContext);
		LayoutParams llp7 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		cntLltView.addView(mSeekBar, llp7);

		// The bar runs from 0 to 100; how progress maps to a radius is left to the registered
		// listener.
		mSeekBar.setMax(100);
	}

	public TextView getRadiusView() {
		return radiusTxtView;
	}

	public SeekBar getSeekBar() {
		return mSeekBar;
	}

	/**
	 * 调整进度条
	 * 
	 * @param progress
	 */
	public void setSeekProgress(int progress) {
		// Setting a different progress makes Android call any registered listener's
		// onProgressChanged with fromUser false.
		mSeekBar.setProgress(progress);
	}

	public void setCloseListener(View.OnClickListener l) {
		closeImgView.setOnClickListener(l);
	}

	/**
	 * The listener covers the whole radius row, label and value together.
	 */
	public void setRadiuClickListener(View.OnClickListener l) {
		radiuLltView.setOnClickListener(l);
	}

	public void setSeekBarListener(SeekBar.OnSeekBarChangeListener l) {
		mSeekBar.setOnSeekBarChangeListener(l);
	}
}
