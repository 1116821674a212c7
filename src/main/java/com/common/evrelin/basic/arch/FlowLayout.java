/*
 * Places visible children left to right in rows, starting a new row when the next child would
 * cross the content width. onMeasure and onLayout walk the children with the same row-break rule.
 * The first pass measures each child and records the widest row and the summed row heights; the
 * second places children at the sizes the first recorded, so layout depends on a prior measure.
 * Both passes cast every child's params to this class's LayoutParams, and the generate methods
 * give children added without them zero spacing.
 */
package com.common.evrelin.basic.arch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换到下一行
 * 
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 布局参数：子控件自身按内容大小，(horizontalSpacing, verticalSpacing)为它与右边、下边的间距
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public final int horizontalSpacing;
		public final int verticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit (UNSPECIFIED), children are measured unconstrained and rows never
		// wrap; otherwise a child may take at most the content width.
		boolean limited = widthMode != MeasureSpec.UNSPECIFIED;
		int childWidthSpec = limited ? MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(childWidthSpec, childHeightSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// Only a child that isn't first in its row wraps, so a child wider than maxWidth still
			// gets a row of its own. E.g. with maxWidth 200, x 150 and a child 60 wide, 210 > 200,
			// so the child starts the next row.
			if (limited && x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			// Taken before spacing is added, so trailing horizontal spacing doesn't widen the
			// view; vertical spacing, by contrast, sits inside lineHeight and counts for the last
			// row too.
			usedWidth = Math.max(usedWidth, x + cw);
			lineHeight = Math.max(lineHeight, ch + lp.verticalSpacing);
			x += cw + lp.horizontalSpacing;
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > 0 && x + cw > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + cw, top + ch);
			lineHeight = Math.max(lineHeight, ch + lp.verticalSpacing);
			x += cw + lp.horizontalSpacing;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(0, 0);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(0, 0);
	}
}
