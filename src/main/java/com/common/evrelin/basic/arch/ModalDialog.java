/*
 * Builds a list-picker dialog in code: a scrolling white panel with a centred title row and one
 * tappable row per string, each row preceded by a thin divider. The title setters only store the
 * text, and reloadViewUI reads it while building the views, so the title must be set before that
 * call. reloadViewUI also shows the dialog. Tapping a row passes the row's position in the list to
 * the DialogViewAcquire callback, if one was set, and then dismisses the dialog.
 */
package com.common.evrelin.basic.arch;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedList;

public class ModalDialog extends AlertDialog
{

	/**
	 * 选项点击回调，参数为选项序号
	 * 
	 */
	public interface DialogViewAcquire
	{
		void callback(int index);
	}
	
	private Context mContext;
	private CharSequence title;
	
	private DialogViewAcquire dialogAcquire;
	
	public ModalDialog(Context context)
	{
		super(context);
		mContext = context;
	}
	
	/**
	 * 设置title
	 * @param title
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		// The override does not call AlertDialog's setTitle, so the standard title area stays
		// empty; the text is kept for the row that reloadViewUI draws.
		this.title = title;
	}
	
	/**
	 * 设置title
	 * @param titleId
	 */
	@Override
	public void setTitle(int titleId)
	{
		// Resolved through the Context when called; a later call to either setter replaces the
		// stored text.
		title = mContext.getString(titleId);
	}
	
	/**
	 * 更新界面
	 * @param cntList
	 */
	public void reloadViewUI(LinkedList<String> cntList)
	{
		ScrollView cntScView = new ScrollView(mContext);
		// The view fills the width and wraps its content in height.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cntScView.setLayoutParams(llp);
		
		LinearLayout subLltView = new LinearLayout(mContext);
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		cntScView.addView(subLltView, llp1);
		subLltView.setBackgroundColor(Color.WHITE);
		//圆角背景等更多属性可通过读取xml文件设置背景
		subLltView.setOrientation(LinearLayout.VERTICAL);
		
		TextView titleTxtView = new TextView(mContext);
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTxtView.setGravity(Gravity.CENTER);
		titleTxtView.setSingleLine();
		titleTxtView.setText(title);
		titleTxtView.setEllipsize(TextUtils.TruncateAt.END);
		titleTxtView.setTextSize(18);
		titleTxtView.setPadding(0, 15, 0, 15);
		titleTxtView.setTextColor(Color.BLACK);
		subLltView.addView(titleTxtView, llp2);
		
		// A null or empty list gives a dialog with only the title row. Positions start at 0 and
		// follow iteration order; for example, with the list ["Red", "Blue"] the Blue row reports
		// index 1.
		if(cntList != null && cntList.size() > 0){
			Iterator<String> it = cntList.iterator();
			int index = 0;
			while(it.hasNext()){
				String result = it.next();
				
				configDiverAndCnt(subLltView, result, index);
				++ index;
			}
		}
		// Zero spacing on every side lets the white panel reach the dialog edges. show follows
		// directly, so each call builds and displays a new view tree.
		setView(cntScView, 0, 0, 0, 0);
		show();
	}

	/**
	 * 配置分隔条与内容
	 * @param subLltView
	 * @param content
	 * @param index
	 */
	private void configDiverAndCnt(LinearLayout subLltView, String content, int index) {
		View view = new View(mContext);
		// A height of 1 pixel makes this view a horizontal rule above each item.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		subLltView.addView(view, llp);
		view.setBackgroundColor(Color.parseColor("#f4dbc6"));
		
		final TextView subTxtView = new TextView(mContext);
		LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subTxtView.setGravity(Gravity.CENTER);
		subTxtView.setSingleLine();
		subTxtView.setText(content);
		subTxtView.setEllipsize(TextUtils.TruncateAt.END);
		subTxtView.setTextSize(18);
		subTxtView.setPadding(0, 10, 0, 10);
		subTxtView.setTextColor(Color.BLACK);
		subTxtView.setOnClickListener(new SubStatusClickListener(index));
		subLltView.addView(subTxtView, llp1);
		
		subTxtView.setOnTouchListener(new View.OnTouchListener() {
			
			/**
			 * 监听ACTION
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Tints the row while a finger is down and clears the tint on release or cancel.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					subTxtView.setBackgroundColor(Color.parseColor("#f4dbc6"));
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					subTxtView.setBackgroundColor(Color.TRANSPARENT);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					subTxtView.setBackgroundColor(Color.TRANSPARENT);
				}
				// Returning false leaves the event unconsumed, so the click listener still
				// receives the tap.
				return false;
			}
		});
	}
	
	/**
	 * 监听
	 *
	 */
	private class SubStatusClickListener implements View.OnClickListener{
		
		private int index;
		
		public SubStatusClickListener(int index){
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			if(dialogAcquire != null)
				dialogAcquire.callback(index);
			
			// The callback runs first, while the dialog is still showing; the dialog is dismissed
			// only if it is showing.
			if(isShowing()){
				dismiss();
			}
		}
		
	}
	
	public void setDialogAcquire(DialogViewAcquire dialogAcquire){
		this.dialogAcquire = dialogAcquire;
	}
}
