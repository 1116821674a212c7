/*
 * Stand-in for the Esri ArcGIS Runtime touch listener (com.esri.android.map.MapOnTouchListener):
 * turns the touch stream into a single tap (no movement past the touch slop) or drag moves and a
 * drag end, each drag call given the ACTION_DOWN event as its origin. The base handlers do nothing.
 */
package com.esri.android.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class MapOnTouchListener implements View.OnTouchListener {
	private final int slop;
	private MotionEvent down;
	private boolean dragging;

	public MapOnTouchListener(Context context, MapView view) {
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (down != null) {
				down.recycle();
			}
			down = MotionEvent.obtain(event);
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (down == null) {
				return false;
			}
			if (!dragging && Math.hypot(event.getX() - down.getX(), event.getY() - down.getY()) > slop) {
				dragging = true;
			}
			return dragging ? onDragPointerMove(down, event) : true;
		case MotionEvent.ACTION_UP:
			if (down == null) {
				return false;
			}
			boolean res = dragging ? onDragPointerUp(down, event) : onSingleTap(event);
			down.recycle();
			down = null;
			dragging = false;
			return res;
		default:
			return false;
		}
	}

	public boolean onSingleTap(MotionEvent point) {
		return false;
	}

	public boolean onDragPointerMove(MotionEvent from, MotionEvent to) {
		return false;
	}

	public boolean onDragPointerUp(MotionEvent from, MotionEvent to) {
		return false;
	}
}
