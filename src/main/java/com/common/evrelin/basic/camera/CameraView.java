/*
 * Builds a vertical photo form: an image Gallery on top, then labelled remark edit boxes, then
 * type selector rows, then a bottom bar with a take-photo button and a save button. Image URLs
 * pass through CameraAdapter, which turns them into bitmaps for the Gallery. Setting the remark
 * list or the type list rebuilds that list's own container. A type pick is written to entryMap as
 * soon as it is chosen, but remark text is copied in only when save is pressed, and then the map
 * goes to the Callback. The owner should call close to release the bitmaps.
 */
package com.common.evrelin.basic.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.evrelin.basic.camera.adapter.CameraAdapter;
import com.common.evrelin.basic.data.SpinnerData;

import java.util.ArrayList;
import java.util.HashMap;

public class CameraView extends LinearLayout {
	/** 主容器 */
	private Gallery gallery;
	/**
	 * Holds the bitmaps shown by the gallery; every URL change is pushed into it through
	 * notifyDataSetChange.
	 */
	private CameraAdapter cameraAdapter;
	/** 备注容器 */
	private LinearLayout remarkLltView;
	/** 备注编辑框 */
	private EditText[] remarkEdtViews;
	/** 类型容器 */
	private LinearLayout typeLltView;
	/** 类型显示框 */
	private TextView[] typeTxtViews;
	/** 已选类型值及备注内容 */
	private HashMap<String, Object> entryMap;
	/** 拍照按钮 */
	private Button cameraBtnView;
	/** 保存按钮 */
	private Button saveBtnView;
	/**
	 * Scratch layout params, reassigned by each builder helper just before its addView, so no two
	 * views share one instance.
	 */
	private LinearLayout.LayoutParams mLlp;
	private Context mContext;
	/**
	 * Defaults to true, so the take-photo button starts visible until setMultiImage(false) hides
	 * it.
	 */
	private boolean isMultiImage = true;
	
	private ArrayList<String> remarkList;
	private ArrayList<SpinnerData> typeList;
	private ArrayList<String> imageUrlList;
	
	private Callback mCallback;
	private AlertDialog mDialog;
	
	public CameraView(Context context) {
		super(context);
		mContext = context;
		setOrientation(LinearLayout.VERTICAL);
		this.setPadding(5, 5, 5, 5);
		// The order of these calls fixes the on-screen order: gallery, then remarks, then types,
		// then the bottom bar, because each helper appends to this layout.
		init();
		remarkLltView = builderLltView(this);
		remarkLltView.setOrientation(LinearLayout.VERTICAL);
		typeLltView = builderLltView(this);
		typeLltView.setOrientation(LinearLayout.VERTICAL);
		initBottom();
	}

	/** 设置图片URL信息 */
	public void setImageUrlList(ArrayList<String> imageUrlList){
		this.imageUrlList = imageUrlList;
		// The adapter reloads the whole list, so every URL is turned into a bitmap again, not just
		// a new one.
		notifyDataSetChange();
	}
	/** 设置单个图片URL */
	public void setImageUrl(String imageUrl){
		// Reuses the existing list in place; a list passed earlier to setImageUrlList is therefore
		// cleared and changed too.
		if(this.imageUrlList == null){
			imageUrlList = new ArrayList<String>();
		}else{
			imageUrlList.clear();
		}
		this.imageUrlList.add(imageUrl);
		notifyDataSetChange();
	}
	/** 添加图片URL */
	public void addImageUrl(String imageUrl){
		if(imageUrlList == null){
			imageUrlList = new ArrayList<String>();
		}
		this.imageUrlList.add(imageUrl);
		notifyDataSetChange();
	}
	/** 获取图片URL集合 */
	public ArrayList<String> getImageUrl(){
		return imageUrlList;
	}
	
	/** 设置备注列表 */
	public void setRemarkList(ArrayList<String> remarks){
		remarkList = remarks;
		initRemarks();
	}
	/** 设置单个备注 */
	public void setRemark(String remark){
		if(remarkList == null){
			remarkList = new ArrayList<String>();
		}else{
			remarkList.clear();
		}
		remarkList.add(remark);
		initRemarks();
	}
	/** 设置类型集合 */
	public void setTypeList(ArrayList<SpinnerData> typeList){
		this.typeList = typeList;
		initTypes();
	}
	/** 设置类型信息 */
	public void setType(SpinnerData data){
		if(typeList == null){
			typeList = new ArrayList<SpinnerData>();
		}else{
			typeList.clear();
		}
		typeList.add(data);
		initTypes();
	}

	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}
	/** 设置是否多张照片 */
	public void setMultiImage(boolean isMultiImage) {
		this.isMultiImage = isMultiImage;
		// The visibility set in initBottom is only a default; this keeps the button in step with
		// later changes.
		if(isMultiImage){
			cameraBtnView.setVisibility(View.VISIBLE);
		}else{
			cameraBtnView.setVisibility(View.GONE);
		}
	}
	
	/** 初始化Gallery */
	public void init(){
		gallery = new Gallery(mContext);
		mLlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		this.addView(gallery, mLlp);
		
		cameraAdapter = new CameraAdapter(mContext);
		// imageUrlList is still null during construction, so this only starts the adapter empty.
		cameraAdapter.setImageUrlList(imageUrlList);
		gallery.setAdapter(cameraAdapter);
	}
	
	/** 通知Gallery数据更新 */
	private void notifyDataSetChange(){
		cameraAdapter.setImageUrlList(imageUrlList);
		cameraAdapter.notifyDataSetChanged();
	}
	
	/** 初始化备注信息 */
	private void initRemarks(){
		// Rows are rebuilt from scratch each time, so a second call never leaves stale edit boxes
		// behind.
		if(remarkLltView.getChildCount() != 0){
			remarkLltView.removeAllViews();
		}
		if(remarkList == null || remarkList.size() == 0){
			return;
		}
		// remarkEdtViews[i] lines up with remarkList.get(i); the save button depends on this to
		// pair each name with its text.
		remarkEdtViews = new EditText[remarkList.size()];
		int index = 0;
		for(String name : remarkList){
			LinearLayout subLltView = builderLltView(remarkLltView);
			subLltView.setPadding(5, 5, 5, 5);
			addTxtForLlt(subLltView, name);
			remarkEdtViews[index] = new EditText(mContext);
			mLlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			subLltView.addView(remarkEdtViews[index], mLlp);
			remarkEdtViews[index].setHint("请输入" + name);
			remarkEdtViews[index].setGravity(Gravity.CENTER_VERTICAL);
			remarkEdtViews[index].setTextColor(Color.BLACK);
			remarkEdtViews[index].setTextSize(15f);
			
			index++;
		}
	}
	
	/** 初始化类型信息 */
	private void initTypes(){
		// The map is kept, not reset, so values from an earlier type list stay in it after the
		// list is replaced.
		if(entryMap == null){
			entryMap = new HashMap<String, Object>();
		}
		if(typeLltView.getChildCount() != 0){
			typeLltView.removeAllViews();
		}
		if(typeList == null || typeList.size() == 0){
			return;
		}
		typeTxtViews = new TextView[typeList.size()];
		int index = 0;
		for(final SpinnerData data : typeList){
			String name = data.getSpinnerName();
			LinearLayout subLltView = builderLltView(typeLltView);
			subLltView.setPadding(5, 5, 5, 5);
			addTxtForLlt(subLltView, name);
			typeTxtViews[index] = new TextView(mContext);
			mLlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			subLltView.addView(typeTxtViews[index], mLlp);
			typeTxtViews[index].setTextColor(Color.BLACK);
			typeTxtViews[index].setTextSize(15f);
			typeTxtViews[index].setGravity(Gravity.CENTER);
			typeTxtViews[index].setBackgroundResource(android.R.drawable.btn_dropdown);
			
			String[] entries = data.getEntries();
			String[] entryValues = data.getEntryVlaues();
			// Preselects the first entry. For entries {"A","B"} with values {"a","b"}, the row
			// shows "A" and entryMap gets name→"a". It assumes entryValues is at least as long as
			// entries.
			if(entries != null && entries.length > 0){
				typeTxtViews[index].setText(entries[0]);
				String content = entryValues[0];
				entryMap.put(data.getSpinnerName(), content);
			}
			
			// A final copy of the loop counter, so each listener updates its own row's text view.
			final int findex = index;
			typeTxtViews[index].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a dialog only when none is showing, so repeated taps cannot stack
					// dialogs.
					if(mDialog == null || !mDialog.isShowing()){
						mDialog = getDialog(data, findex);
						mDialog.show();
					}
				}
			});
			
			index++;
		}
	}
	
	/** 创建类型选择对话框 */
	private AlertDialog getDialog(final SpinnerData data, final int index){
		if(entryMap == null){
			entryMap = new HashMap<String, Object>();
		}
		// The row's current value is checked; the first row when it matches none.
		int checkedItem = 0;
		String[] values = data.getEntryVlaues();
		// For example, values {"x","y","z"} with a stored value of "y" give checkedItem 1.
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i].equals(entryMap.get(data.getSpinnerName()))) {
				checkedItem = i;
				break;
			}
		}
		final String[] entries = data.getEntries();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("请选择" + data.getSpinnerName());
		builder.setSingleChoiceItems(entries, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] entryValues = data.getEntryVlaues();
				// If no value exists at the tapped position, nothing is stored and the dialog
				// stays open.
				if(entryValues != null && entryValues.length > which){
					String content = entryValues[which];
					entryMap.put(data.getSpinnerName(), content);
					typeTxtViews[index].setText(entries[which]);
					dialog.dismiss();
				}
			}
		});	
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
	
	/** 初始化底部按钮 */
	private void initBottom(){
		LinearLayout bottomLltView = builderLltView(this);
		// Both buttons share one row with weight 1 each, so they split the width; when the camera
		// button is GONE, save fills the row.
		cameraBtnView = builderBtnView(bottomLltView);
		cameraBtnView.setText("拍照");
		cameraBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCallback != null){
					mCallback.photoGraph();
				}
			}
		});
		if(isMultiImage){
			cameraBtnView.setVisibility(View.VISIBLE);
		}else{
			cameraBtnView.setVisibility(View.GONE);
		}
		saveBtnView = builderBtnView(bottomLltView);
		saveBtnView.setText("保存");
		saveBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(entryMap == null){
					entryMap = new HashMap<String, Object>();
				}
				if(remarkList != null && remarkList.size() > 0){
					for(int i = 0 ; i < remarkList.size() ; i++){
						String name = remarkList.get(i);
						// The length check guards against a remark list that is longer than the
						// edit boxes built for it.
						if(remarkEdtViews != null && remarkEdtViews.length > i){
							String content = remarkEdtViews[i].getText().toString();
							entryMap.put(name, content);
						}
					}
				}
				if(mCallback != null){
					// Passes the live map, not a copy, so changes made by the callback remain
					// visible to later saves.
					mCallback.cameraSave(entryMap);
				}
			}
		});
	}
	
	/**
	 * Appends a horizontal, full-width, wrap-height row to the given parent; callers switch it to
	 * vertical when it serves as a container.
	 */
	private LinearLayout builderLltView(LinearLayout mainLltView){
		LinearLayout subLltView = new LinearLayout(mContext);
		mLlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mainLltView.addView(subLltView, mLlp);
		subLltView.setOrientation(LinearLayout.HORIZONTAL);
		return subLltView;
	}
	
	/**
	 * Adds the white label at the start of a remark or type row, before the field that follows it.
	 */
	private void addTxtForLlt(LinearLayout subLltView, String name){
		TextView explainTxtView = new TextView(mContext);
		mLlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		subLltView.addView(explainTxtView, mLlp);
		explainTxtView.setText(name);
		explainTxtView.setTextColor(Color.WHITE);
		explainTxtView.setGravity(Gravity.CENTER);
		explainTxtView.setTextSize(18f);
		explainTxtView.setPadding(0, 0, 10, 0);
	}

	private Button builderBtnView(LinearLayout subLltView){
		Button optBtnView = new Button(mContext);
		mLlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		subLltView.addView(optBtnView, mLlp);
		optBtnView.setTextColor(Color.BLACK);
		optBtnView.setGravity(Gravity.CENTER);
		optBtnView.setTextSize(15f);
		optBtnView.setPadding(0, 0, 10, 0);
		return optBtnView;
	}
	
	/**
	 * Releases the gallery's bitmaps; the view should not show those images after this call.
	 */
	public void close(){
		if(cameraAdapter != null){
			cameraAdapter.close();
		}
	}
	
	/**
	 * The host supplies this through setCallback; photoGraph fires on the take-photo button and
	 * cameraSave on the save button.
	 */
	public interface Callback{
		/** 拍照 */
		public void photoGraph();
		/** 保存 */
		public void cameraSave(HashMap<String, Object> entryMap);
	}
}
