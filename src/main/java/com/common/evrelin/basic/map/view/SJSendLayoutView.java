/*
 * Builds a report form in code as a vertical panel. A title row with a close icon sits above a
 * white scrolling body. The body holds the jydx and jynr picker rows, a read-only time row,
 * read-only X and Y coordinate rows, a gjz button row, a multi-line remark box, a divider, a flow
 * of photo thumbnails, and camera and save buttons. The host fills the fields and attaches click
 * listeners through setters, and reads values back through getters that turn blank text into null.
 * Photos follow a fixed order: a camera click picks a new photoName and hands a capture intent to
 * the callback, and reloadCameraPhotos must run afterwards to show that photo and record its name.
 */
package com.common.evrelin.basic.map.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.common.evrelin.basic.arch.FlowLayout;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Everything is built in configViewUI, so the setters and getters below can be called as soon as
 * the constructor returns.
 */
public class SJSendLayoutView extends LinearLayout{
	
	private LinearLayout contentLltView;
	private TextView titleTxtView;
	private ImageView closeImgView;
	private TextView jydxTxtView,jynrTxtView;
	private FlowLayout imgLltView;
	private Button cameraBtnView,saveBtnView;
	private EditText timeEdtView,remarkEdtView,lngEdtView,latEdtView;
	private Context mContext;
	/**
	 * Name without extension of the most recent capture; each camera click overwrites it, and
	 * reloadCameraPhotos reads it, so only the latest capture can be added.
	 */
	private String photoName;
	private GisMapView.CameraCallback callback;
	/**
	 * Photo names in the order reloadCameraPhotos added them; a name appears twice if
	 * reloadCameraPhotos is called twice for one capture.
	 */
	private ArrayList<String> imageLists = new ArrayList<String>();
	/**
	 * Random per instance unless the host replaces it through setUuid.
	 */
	private String uuid;
	private Button gjzBtnView;
	/**
	 * Side length in pixels of the square close icon.
	 */
	private int imgSize;
	
	public SJSendLayoutView(Context context,int imgSize) {
		super(context);
		this.mContext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#808080"));
		this.setPadding(5, 3, 5, 5);
		this.uuid = UUID.randomUUID().toString();
		// imgSize must be set before configViewUI runs, because the close icon's layout params
		// read it.
		this.imgSize = imgSize;
		this.configViewUI();
	}
	
	public void setUuid(String uuid){
		this.uuid = uuid;
	}
	
	/**
	 * GONE also frees the camera button's space, so the save button, the only other weight-1 child
	 * of the bottom row, takes the full width.
	 */
	public void setCamera(boolean isCamera){
		if(isCamera){
			this.cameraBtnView.setVisibility(View.VISIBLE);
		}else{
			this.cameraBtnView.setVisibility(View.GONE);
		}
	}
	
	private void configViewUI() {
		//上报标题行
		LinearLayout titleLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		this.addView(titleLltView,llp);
		titleLltView.setOrientation(LinearLayout.HORIZONTAL);
		titleLltView.setPadding(5, 3, 5, 3);
		
		titleTxtView = new TextView(this.mContext);
		// The title is MATCH_PARENT with weight 1 and the icon has a fixed size with no weight, so
		// the title gets the row width minus imgSize; with a 500 px row and imgSize 60 the title
		// is 440 px.
		LinearLayout.LayoutParams llp1 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		titleLltView.addView(titleTxtView,llp1);
		this.titleTxtView.setTextSize(20f);
		this.titleTxtView.setTextColor(Color.BLACK);
		
		closeImgView = new ImageView(this.mContext);
		LinearLayout.LayoutParams llp2 = new LayoutParams(this.imgSize,this.imgSize);
		titleLltView.addView(closeImgView,llp2);
		Drawable drawable = Util.getAssestDrawable(this.mContext, "map/ic_delete.png");
		this.closeImgView.setImageDrawable(drawable);
		this.closeImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		
		//上报具体内容
		ScrollView centerScView = new ScrollView(this.mContext);
		// MATCH_PARENT height makes the scroller take whatever height the title row leaves.
		LinearLayout.LayoutParams llp3 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		this.addView(centerScView,llp3);
		centerScView.setBackgroundColor(Color.WHITE);
		
		contentLltView = new LinearLayout(this.mContext);
		// ScrollView extends FrameLayout, so its single child needs FrameLayout params.
		FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		centerScView.addView(contentLltView,slp);
		contentLltView.setOrientation(LinearLayout.VERTICAL);
		contentLltView.setBackgroundColor(Color.WHITE);
		contentLltView.setPadding(5, 5, 5, 5);
		
		//建议对象
		LinearLayout jydxLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp4 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(jydxLltView,llp4);
		jydxLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView explainTxtView = new TextView(this.mContext);
		// Both children of this row are MATCH_PARENT with weights 3 and 1. LinearLayout then
		// shares out the negative leftover space by weight, so widths come out inversely to
		// weight: in a 400 px row the label gets 400 - 400*3/4 = 100 px and the value gets 400 -
		// 400*1/4 = 300 px. The other label rows use the same split.
		LinearLayout.LayoutParams llp5 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,3);
		jydxLltView.addView(explainTxtView,llp5);
		explainTxtView.setTextSize(18f);
		explainTxtView.setTextColor(Color.BLACK);
		explainTxtView.setText("建议对象:");
		
		jydxTxtView = new TextView(this.mContext);
		LinearLayout.LayoutParams llp6 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		jydxLltView.addView(jydxTxtView,llp6);
		jydxTxtView.setTextColor(Color.BLACK);
		jydxTxtView.setTextSize(18f);
		// The dropdown background and clickable flag only make it look like a picker; what happens
		// on tap is set through setJydxClickListener.
		jydxTxtView.setClickable(true);

		jydxTxtView.setBackgroundResource(android.R.drawable.btn_dropdown);
		
		//建议内容
		LinearLayout jynrLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp7 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(jynrLltView,llp7);
		jynrLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView explainTxtView1 = new TextView(this.mContext);
		LinearLayout.LayoutParams llp8 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,3);
		jynrLltView.addView(explainTxtView1,llp8);
		explainTxtView1.setTextSize(18f);
		explainTxtView1.setTextColor(Color.BLACK);
		explainTxtView1.setText("建议内容:");
		
		jynrTxtView = new TextView(this.mContext);
		LinearLayout.LayoutParams llp9 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		jynrLltView.addView(jynrTxtView,llp9);
		jynrTxtView.setTextColor(Color.BLACK);
		jynrTxtView.setTextSize(18f);
		jynrTxtView.setClickable(true);

		// Like jydx, the jynr value is tapped to pick, with the action supplied by
		// setJynrClickListener.
		jynrTxtView.setBackgroundResource(android.R.drawable.btn_dropdown);
		
		//上报时间
		LinearLayout timeLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp10 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(timeLltView,llp10);
		timeLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView explainTxtView2 = new TextView(this.mContext);
		LinearLayout.LayoutParams llp11 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,3);
		timeLltView.addView(explainTxtView2,llp11);
		explainTxtView2.setTextSize(18f);
		explainTxtView2.setTextColor(Color.BLACK);
		explainTxtView2.setText("当前时间:");
		
		timeEdtView = new EditText(this.mContext);
		LinearLayout.LayoutParams llp12 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		timeLltView.addView(timeEdtView,llp12);
		timeEdtView.setTextColor(Color.BLACK);
		timeEdtView.setTextSize(18f);
		// Disabled, so the user cannot edit the time; only setUploadTime fills it.
		timeEdtView.setEnabled(false);
		
		//上报坐标
		LinearLayout lngLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp13 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(lngLltView,llp13);
		lngLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView explainTxtView3 = new TextView(this.mContext);
		LinearLayout.LayoutParams llp14 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,3);
		lngLltView.addView(explainTxtView3,llp14);
		explainTxtView3.setTextSize(18f);
		explainTxtView3.setTextColor(Color.BLACK);
		explainTxtView3.setText("    X:    ");
		
		lngEdtView = new EditText(this.mContext);
		LinearLayout.LayoutParams llp15 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		lngLltView.addView(lngEdtView,llp15);
		lngEdtView.setTextColor(Color.BLACK);
		lngEdtView.setTextSize(18f);
		lngEdtView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Disabled, so the coordinates come only from setLngAndLatContent. The DigitsKeyListener
		// below accepts digits and a decimal point but no sign.
		lngEdtView.setEnabled(false);
		lngEdtView.setKeyListener(new DigitsKeyListener(false,true));
		
		LinearLayout latLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp16 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(latLltView,llp16);
		latLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView explainTxtView4 = new TextView(this.mContext);
		LinearLayout.LayoutParams llp17 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,3);
		latLltView.addView(explainTxtView4,llp17);
		explainTxtView4.setTextSize(18f);
		explainTxtView4.setTextColor(Color.BLACK);
		explainTxtView4.setText("    Y:    ");
		
		latEdtView = new EditText(this.mContext);
		LinearLayout.LayoutParams llp18 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		latLltView.addView(latEdtView,llp18);
		latEdtView.setTextColor(Color.BLACK);
		latEdtView.setTextSize(18f);
		latEdtView.setEnabled(false);
		latEdtView.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
		latEdtView.setKeyListener(new DigitsKeyListener(false,true));
		
		//设备类别所对应的关键字
		LinearLayout gjzLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp19 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(gjzLltView,llp19);
		gjzLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView explainTxtView5 = new TextView(this.mContext);
		// Here the label only wraps its text and the button takes the remaining width, instead of
		// the 3:1 split used above.
		LinearLayout.LayoutParams llp20 = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		gjzLltView.addView(explainTxtView5,llp20);
		explainTxtView5.setTextSize(18f);
		explainTxtView5.setTextColor(Color.BLACK);
		explainTxtView5.setText("设备类别关键字:");
		
		gjzBtnView = new Button(this.mContext);
		LinearLayout.LayoutParams llp21 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		gjzLltView.addView(gjzBtnView,llp21);
		gjzBtnView.setTextColor(Color.BLACK);
		gjzBtnView.setTextSize(18f);
		

		//上报备注
		LinearLayout remarkLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp22 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(remarkLltView,llp22);
		remarkLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView explainTxtView6 = new TextView(this.mContext);
		// The label is as tall as the remark box, and TOP gravity keeps its text level with the
		// box's first line.
		LinearLayout.LayoutParams llp23 = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		remarkLltView.addView(explainTxtView6,llp23);
		explainTxtView6.setTextSize(18f);
		explainTxtView6.setTextColor(Color.BLACK);
		explainTxtView6.setText("备注：");
		explainTxtView6.setGravity(Gravity.TOP);
		
		
		remarkEdtView = new EditText(this.mContext);
		LinearLayout.LayoutParams llp24 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		remarkLltView.addView(remarkEdtView,llp24);
		remarkEdtView.setTextColor(Color.BLACK);
		// The minimum height keeps the remark box a few lines tall even when empty, and TOP
		// gravity starts the text at its upper edge.
		remarkEdtView.setMinimumHeight(200);
		remarkEdtView.setTextSize(18f);
		remarkEdtView.setGravity(Gravity.TOP);
		remarkEdtView.setHint("请填写备注内容信息...");
		
		View view = new View(this.mContext);
		// A 1 px black line separates the text fields from the photo area.
		LinearLayout.LayoutParams llp25 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
		contentLltView.addView(view,llp25);
		view.setBackgroundColor(Color.BLACK);
		view.setPadding(0, 5, 0, 5);
		
		//照片
		imgLltView = new FlowLayout(this.mContext);
		LinearLayout.LayoutParams llp26 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		contentLltView.addView(imgLltView,llp26);
		
		LinearLayout bottomLltView = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams llp27 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLltView.addView(bottomLltView,llp27);
		bottomLltView.setOrientation(LinearLayout.HORIZONTAL);
		
		cameraBtnView = new Button(this.mContext);
		LinearLayout.LayoutParams llp28 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		bottomLltView.addView(cameraBtnView,llp28);
		cameraBtnView.setText("拍照");
		cameraBtnView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh UUID per click gives each capture its own file, so earlier photos are
				// not overwritten.
				photoName = UUID.randomUUID().toString();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// This path must match the one reloadCameraPhotos builds, because that method
				// looks for the photo by the same directory and photoName.
				String strPath = mContext.getExternalFilesDir(null).getAbsolutePath();
				if(!strPath.endsWith(File.separator)){
					strPath += File.separator;
				}
				strPath += "CachePhoto/";
				File file = new File(strPath);
				// The directory is created in advance so the camera app has somewhere to write the
				// file.
				if(!file.exists()){
					file.mkdirs();
				}
				// EXTRA_OUTPUT has the camera write the full image to this file instead of
				// returning a small bitmap in the result.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strPath + photoName + ".jpg")));
				// With no callback nothing is launched, but photoName has still been replaced.
				if(callback != null){
					// The view passes itself along so the host can call reloadCameraPhotos on this
					// panel once the capture finishes.
					callback.startCamera(SJSendLayoutView.this, intent);
				}
			}
		});
		
		saveBtnView = new Button(this.mContext);
		LinearLayout.LayoutParams llp29 = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
		bottomLltView.addView(saveBtnView,llp29);
		saveBtnView.setText("保存");

	}
	
	/**
	 * Call this only after a capture launched by the camera button has finished: it rebuilds the
	 * CachePhoto path, adds a thumbnail for photoName to the flow layout, and appends the name to
	 * imageLists.
	 */
	public void reloadCameraPhotos() {
		String strPath = mContext.getExternalFilesDir(null).getAbsolutePath();
		if(!strPath.endsWith(File.separator)){
			strPath += File.separator;
		}
		final String fpath = strPath + "CachePhoto/";
		// Source and target directories are the same, so the file is processed in place before the
		// thumbnail is read from it.
		Util.copyImageFile(fpath, fpath, photoName +".jpg");
		ImageView thumbnailView = new ImageView(mContext);
		FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imgLltView.addView(thumbnailView, flp);
		thumbnailView.setPadding(5, 5, 5, 5);
		thumbnailView.setImageBitmap(Util.getThumbnail(fpath + photoName + ".jpg"));
		// Capturing the full path in a final local ties each thumbnail to its own file, even after
		// later clicks change photoName.
		final String fileUrls = fpath + photoName + ".jpg";
		
		thumbnailView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a thumbnail asks the system to show the file as an image; any failure,
				// such as no app handling the intent, is only printed.
				try {
					File file = new File(fileUrls);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "image/*");
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
		// The name is stored without its directory or ".jpg"; readers of getImageLists must add
		// both back to find the file.
		this.imageLists.add(photoName);
		
	}
	
	/**
	 * Returns null until the camera button has been clicked once.
	 */
	public String getPhotoName(){
		return this.photoName;
	}
	
	public void setTitle(String title){
		this.titleTxtView.setText(title);
	}
	
	public void setUploadTime(String uploadTime){
		this.timeEdtView.setText(uploadTime);
	}
	
	public void setCloseListener(OnClickListener listener){
		this.closeImgView.setOnClickListener(listener);
	}
	
	public void setJydxClickListener(OnClickListener listener){
		this.jydxTxtView.setOnClickListener(listener);
	}
	
	public void setSaveClickListener(OnClickListener listener){
		this.saveBtnView.setOnClickListener(listener);
	}
	
	public void setGjzClickListener(OnClickListener listener){
		this.gjzBtnView.setOnClickListener(listener);
	}
	
	public void setJydxText(String jydx){
		this.jydxTxtView.setText(jydx);
	}
	
	/**
	 * Returns the text untrimmed, or null when it is empty or only whitespace; for example, "  "
	 * gives null and " a " gives " a ". The other text getters below follow the same rule.
	 */
	public String getJydxText(){
		String content = this.jydxTxtView.getText().toString();
		if(content != null && content.trim().length() > 0){
			return content;
		}else{
			return null;
		}
	}
	
	public void setJynrClickListener(OnClickListener listener){
		this.jynrTxtView.setOnClickListener(listener);
	}
	
	public void setJynrText(String jynr){
		this.jynrTxtView.setText(jynr);
	}

	
	public void setGjzText(String gjz){
		this.gjzBtnView.setText(gjz);
	}
	
	public void setCallback(GisMapView.CameraCallback callback){
		this.callback = callback;
	}
	
	/**
	 * Returns the live list, not a copy, so changes by the caller affect what this view holds.
	 */
	public ArrayList<String> getImageLists(){
		return this.imageLists;
	}
	
	
	public String getUuid(){
		return this.uuid;
	}
	
	public String getJynrText(){
		String content = this.jynrTxtView.getText().toString();
		if(content != null && content.trim().length() > 0){
			return content;
		}else{
			return null;
		}
	}
	
	public String getTimeText(){
		String content = this.timeEdtView.getText().toString();
		if(content != null && content.trim().length() > 0){
			return content;
		}else{
			return null;
		}
	}
	
	
	public String getLngText(){
		String content = this.lngEdtView.getText().toString();
		if(content != null && content.trim().length() > 0){
			return content;
		}else{
			return null;
		}
	}
	
	public String getLatText(){
		String content = this.latEdtView.getText().toString();
		if(content != null && content.trim().length() > 0){
			return content;
		}else{
			return null;
		}
	}
	
	public String getRemarkText(){
		String content = this.remarkEdtView.getText().toString();
		if(content != null && content.trim().length() > 0){
			return content;
		}else{
			return null;
		}
	}
	
	/**
	 * Reads the button's label, so it returns what setGjzText last set, or null if that was blank.
	 */
	public String getgjzText(){
		String content = this.gjzBtnView.getText().toString();
		if(content != null && content.trim().length() > 0){
			return content;
		}else{
			return null;
		}
	}

	/**
	 * Double.toString renders the values, e.g. 120.15 becomes "120.15"; these are the only writes
	 * to the disabled X and Y fields.
	 */
	public void setLngAndLatContent(double lng,double lat){
		this.lngEdtView.setText(Double.toString(lng));
		this.latEdtView.setText(Double.toString(lat));
	}
	
}
