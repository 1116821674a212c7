/*
 * Shows a feature's attributes as lines of text in a scrollable panel with a title, a close icon
 * and an optional row of action buttons. A caller constructs it with the short attribute list, may
 * call setWidth and setAllColumnList, and must then call configViewUI, which builds the layout and
 * fills it in short mode. The "加载全部" link at the end of the short list calls showViewUI(true),
 * which rebuilds the scroll area from allColumnList. Sizes and lists must therefore be set before
 * configViewUI and before the link is tapped.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.evrelin.basic.map.data.ActionData;
import com.common.evrelin.basic.util.Util;

import java.util.ArrayList;

public class DetailResultShowView extends LinearLayout {

	private Context mContext;
	// 顶部关闭按钮
	private ImageView closeImgView;
	/**
	 * Gates the action-button row; the two-argument constructor sets it false, so that form never
	 * shows actions.
	 */
	private boolean isCalloutActions;
	private ArrayList<ActionData>calloutActions;
	//整个滚动区域的宽度
	private int initWidth;
	//整个滚动区域的高度
	private int initHeight;
	
	private LinearLayout detailLltView;
	
	private ArrayList<String>columnNameList;
	private ArrayList<String>allColumnList;

	/**
	 * The private constructor leaves both lists null; configViewUI would then show only the link.
	 */
	private DetailResultShowView(Context context) {
		super(context);
	}

	public DetailResultShowView(Context context,
			ArrayList<String>columnNameList) {
		super(context);
		this.mContext = context;
		this.columnNameList = columnNameList;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#808080"));
		this.setPadding(3, 3, 3, 3);
		this.isCalloutActions = false;
	}

	public DetailResultShowView(Context context,
			ArrayList<String>columnNameList,
			ArrayList<ActionData>calloutActions,boolean isCalloutActions) {
		super(context);
		this.mContext = context;
		this.columnNameList = columnNameList;
		this.calloutActions = calloutActions;
		this.isCalloutActions = isCalloutActions;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#808080"));
		this.setPadding(3, 3, 3, 3);
	}
	
	
	/**
	 * 配置属性列表
	 * @param allColumnList
	 */
	public void setAllColumnList(ArrayList<String> allColumnList) {
		// Used only after the link is tapped; if it is null or empty, that tap leaves the area
		// blank.
		this.allColumnList = allColumnList;
	}
	
	/**
	 * 存储窗体的宽和高
	 * @param initWidth
	 * @param initHeight
	 */
	public void setWidth(int initWidth,int initHeight){
		this.initWidth = initWidth;
		// The height stored is 150 less than the height given, e.g. 800 becomes 650; a height of
		// exactly 150 stores 0, which configViewUI treats as unset.
		this.initHeight = initHeight-150;
	}
	
	/**
	 * 配置UI界面
	 */
	public void configViewUI(int imgSize) {
		
		// A wrapper holding the title row and any action row, above the scroll area; llp is reused
		// for the title row.
		LinearLayout calloutLltView = new LinearLayout(mContext);
		LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.addView(calloutLltView, llp);
		calloutLltView.setOrientation(LinearLayout.VERTICAL);
		calloutLltView.setPadding(5, 3, 5, 3);
		
		LinearLayout titleLltView = new LinearLayout(mContext);
		//设置标题栏的宽度，以适应超长属性而引起的显示异常
		if(initWidth != 0){
			llp = new LayoutParams(initWidth,LayoutParams.WRAP_CONTENT);
		}
		else if(initWidth == 0){
			llp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		calloutLltView.addView(titleLltView, llp);
		titleLltView.setOrientation(LinearLayout.HORIZONTAL);

		TextView explainTxtView = new TextView(mContext);
		LayoutParams llp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		titleLltView.addView(explainTxtView, llp1);
		explainTxtView.setText("详细属性");
		explainTxtView.setTextSize(20);
		explainTxtView.setTextColor(Color.BLACK);

		closeImgView = new ImageView(mContext);
		LayoutParams llp2 = new LayoutParams(imgSize, imgSize);
		titleLltView.addView(closeImgView, llp2);
		Drawable drawable = Util.getAssestDrawable(mContext, "map/ic_delete.png");
		closeImgView.setImageDrawable(drawable);
		closeImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		/**
		 * 存储操作事件
		 */
		if(isCalloutActions && calloutActions != null && calloutActions.size() > 0){
			LinearLayout actionLltView = new LinearLayout(mContext);
			llp2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			calloutLltView.addView(actionLltView, llp2);
			actionLltView.setOrientation(LinearLayout.HORIZONTAL);
			
			for(ActionData currData : calloutActions){
				builderBtnView(actionLltView, currData.getActionName(), currData.getActionId(),
						currData.getActionClickListener());
			}
		}
		
		ScrollView centerScView = new ScrollView(mContext);
		// The four branches cover each zero/non-zero combination; a zero width becomes
		// MATCH_PARENT and a zero height becomes WRAP_CONTENT.
		if(initWidth != 0 && initHeight != 0){
			llp2 = new LayoutParams(initWidth,initHeight);
		}
		else if(initWidth == 0 && initHeight == 0){
			llp2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		}
		else if(initWidth == 0 && initHeight != 0){
			llp2 = new LayoutParams(LayoutParams.MATCH_PARENT,initHeight);
		}
		else if(initWidth != 0 && initHeight == 0){
			llp2 = new LayoutParams(initWidth,LayoutParams.WRAP_CONTENT);
		}
		this.addView(centerScView, llp2);
		centerScView.setBackgroundColor(Color.WHITE);
		
		detailLltView = new LinearLayout(mContext);
		// FrameLayout parameters are used because ScrollView lays its child out as a FrameLayout.
		FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		centerScView.addView(detailLltView, slp);
		detailLltView.setOrientation(LinearLayout.VERTICAL);

		// The panel always opens in short mode.
		showViewUI(false);
		
	}

	/**
	 * 构建显示属性结果
	 * @param isDetail:是否是详细属性
	 */
	public void showViewUI(boolean isDetail){
		// Clearing first means switching modes replaces the rows instead of appending a second
		// copy.
		int count = detailLltView.getChildCount();
		if(count > 0){
			detailLltView.removeAllViews();
		}
		
		ArrayList<String>contentList;
		if(isDetail){
			contentList = allColumnList;
		}
		else{
			contentList = columnNameList;
		}
		
		if(contentList != null && contentList.size() > 0){
			
			for(String columnContent : contentList){
				TextView columnTxtView = new TextView(mContext);
				LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				detailLltView.addView(columnTxtView, llp);
				columnTxtView.setText(columnContent);
				columnTxtView.setTextSize(15);
				columnTxtView.setTextColor(Color.BLACK);
			}
		}
		
		//判断是否显示全部属性
		if(!isDetail){
			TextView explainBtnView = new TextView(mContext);
			LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			detailLltView.addView(explainBtnView, llp);
			explainBtnView.setGravity(Gravity.RIGHT);
			explainBtnView.setText(Html.fromHtml("<u>加载全部</u>"));
			explainBtnView.setTextSize(18);
			explainBtnView.setTextColor(Color.BLUE);
			
			explainBtnView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showViewUI(true);
				}
			});
		}
		
	}
	
	/*************************************************************************************************
	 * 创建按钮对象， 参数：父容器，按钮的名称，按钮标识（不为1时添加分割线），响应事件
	 */
	private void builderBtnView(LinearLayout tableRow, String strCnt, int index,
			OnClickListener l) {
		// A 1-pixel grey divider precedes every button except id 1. Example: ids 1, 2, 3 lay out
		// as button1 | button2 | button3.
		if (index != 1) {
			View view = new View(mContext);
			LayoutParams llp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
			tableRow.addView(view, llp);
			view.setBackgroundColor(Color.GRAY);
		}

		Button funBtnView = new Button(mContext);
		LayoutParams llp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tableRow.addView(funBtnView, llp);
		funBtnView.setText(strCnt);
		funBtnView.setTextColor(Color.BLACK);
		funBtnView.setTextSize(20);
		// The action id becomes the view id, so one shared listener can tell buttons apart through
		// v.getId().
		funBtnView.setId(index);
		funBtnView.setOnClickListener(l);

	}

	/**
	 * closeImgView exists only after configViewUI, so this must be called afterwards.
	 */
	public void setCloseListener(OnClickListener l) {
		closeImgView.setOnClickListener(l);
	}

}
