/*
 * Draws a clickable two-state switch as a rounded track with a white knob; CompoundButton does the
 * toggling and listener calls, and this class only sizes it and paints it from isChecked().
 */
package com.common.evrelin.basic.arch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换开/关，状态变化时通知OnCheckedChangeListener
 * 
 */
public class SwitchButton extends CompoundButton {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		float density = getResources().getDisplayMetrics().density;
		// The minimum of 52 x 28 dp is converted to pixels and used by onMeasure as the wanted
		// size, e.g. 156 x 84 px at density 3.
		setMinimumWidth((int) (52 * density));
		setMinimumHeight((int) (28 * density));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		float r = h / 2;
		rect.set(0, 0, w, h);
		paint.setColor(isChecked() ? Color.rgb(0x04, 0x2d, 0xff) : Color.LTGRAY);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob's centre sits one radius in from the right edge when checked and from the left
		// edge otherwise; radius r - 3 leaves a 3 px rim of track around it.
		float cx = isChecked() ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, paint);
	}
}
