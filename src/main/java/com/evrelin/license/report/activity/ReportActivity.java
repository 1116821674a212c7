/*
 * Lets a user fill in a shop report, attach up to ten camera photos and save it to the local
 * PDA_REPORTINFO and PDA_MEDIAFILES tables. When started with ISSELECT and an ID, it instead shows
 * a stored report read-only and offers a favourite toggle. onCreate binds the views and listeners.
 * Every capture button goes through isMaxPhoto and photoGraphSys, whose uuid field is read back in
 * onActivityResult to record and show the new photo. saveReportInfo validates the form, copies the
 * photos from the cache folder to the send folder and writes all rows in one batch. A successful
 * save and the back key both end in close, which returns RESULT_OK with ISSAVE telling the caller
 * whether the database changed.
 */
package com.evrelin.license.report.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.SysExitStore;
import com.common.evrelin.basic.arch.FlowLayout;
import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.task.AsyncTask;
import com.common.evrelin.basic.util.Util;
import com.evrelin.license.report.AppInstance;
import com.evrelin.license.report.R;
import com.evrelin.license.report.define.PathDefine;
import com.evrelin.license.report.util.LicenseUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 新增举报信息
 */
public class ReportActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult in photoGraphSys and matched again in
	 * onActivityResult.
	 */
	private final int CAMERA_SYS_RESULT = 1;

	/**
	 * Becomes true after a successful save or favourite toggle; close sends it back as the ISSAVE
	 * extra.
	 */
	private boolean isUpdate;
	/**
	 * True means view mode: capture, save and locate controls are hidden and the stored report is
	 * loaded.
	 */
	private boolean isSelect;
	/**
	 * Report key from the ID extra, read only in view mode; the favourite UPDATE and the
	 * initSelectData queries use it, while saveReportInfo creates its own local key.
	 */
	private String id;
	private EditText report_name_edt;
	private EditText report_addr_edt;
	private EditText report_detail_edt;
	private EditText report_phone_edt;
	private EditText report_content_edt;

	/**
	 * Taken from the login.user preference (empty if unset) and written into the S_PHONE column by
	 * saveReportInfo.
	 */
	private String photoNum; //手机号码
	RadioGroup report_person_rg;
	private Spinner report_scale_sp;
	private Spinner report_time_sp;
	private EditText report_feedback_edt;

	private FlowLayout report_photo_flt;
	/**
	 * Holds the bare uuid of each captured photo, without the .jpg suffix; created lazily by
	 * isMaxPhoto or onActivityResult.
	 */
	private ArrayList<String> photoList; //拍摄所有图片集合
	/**
	 * Name of the photo currently being captured, set in photoGraphSys before the camera starts
	 * and read when its result arrives.
	 */
	private String uuid;

	private SharedPreferences sharedPreferences;

	/** 是否是无证经营 */
	private String licenseType;
	/**
	 * Its listener sets licenseType to 是 for report_wz_rbtn and 否 for report_yz_rbtn.
	 */
	private RadioGroup report_licence_rg;

	/**
	 * 是 or 否 from report_person_rg; saved as S_PERSON.
	 */
	protected String hfType;

	private ImageView report_favorites_img;
	/**
	 * Mirrors I_FAVORITES of the shown report, where 1 means true; decides which value the next
	 * toggle writes.
	 */
	private boolean isFavorites;

	private TextView shop_photo;
	private TextView address_photo;
	private TextView photo_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed again in onDestroy.
		SysExitStore.getInstance().addPortal(this);

		setContentView(R.layout.activity_report);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		photoNum = PreferenceManager.getDefaultSharedPreferences(this).getString("login.user", "");

		// The ID extra is only read when ISSELECT is set; in entry mode id stays null.
		isSelect = getIntent().getBooleanExtra("ISSELECT", false);
		if(isSelect) {
			id = getIntent().getStringExtra("ID");
		}

		report_name_edt = (EditText) findViewById(R.id.report_name_edt);
		// The 35-character watcher is attached only to the name, address and feedback fields.
		report_name_edt.addTextChangedListener(new editListenterAll(report_name_edt));
		report_addr_edt = (EditText) findViewById(R.id.report_addr_edt);
		report_addr_edt.addTextChangedListener(new editListenterAll(report_addr_edt));
		report_detail_edt = (EditText) findViewById(R.id.report_detail_edt);

		report_phone_edt = (EditText) findViewById(R.id.report_phone_edt);
		report_content_edt = (EditText) findViewById(R.id.report_content_edt);

		// This group is bound to the view report_licence_hf, whose buttons report_wz_hf and
		// report_yz_hf drive hfType.
		report_person_rg = (RadioGroup) findViewById(R.id.report_licence_hf);
		report_scale_sp = (Spinner) findViewById(R.id.report_scale_sp);
		report_time_sp = (Spinner) findViewById(R.id.report_time_sp);
		report_feedback_edt = (EditText) findViewById(R.id.report_feedback_edt);
		report_feedback_edt.addTextChangedListener(new editListenterAll(report_feedback_edt));
		report_photo_flt = (FlowLayout) findViewById(R.id.report_photo_flt);

		report_favorites_img = (ImageView) findViewById(R.id.report_favorites_img);
		shop_photo = (TextView) findViewById(R.id.shop_photo);
		address_photo = (TextView) findViewById(R.id.address_photo);
		photo_info = (TextView) findViewById(R.id.photo_info);

		report_favorites_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Writes the opposite of the current state, e.g. a report shown as favourite
					// (true) gets I_FAVORITES=0.
					int favorites = isFavorites ? 0 : 1;
					String sql = "UPDATE PDA_REPORTINFO SET I_FAVORITES=" + favorites + " WHERE ID = '" + id + "'";
					boolean isSuccess = DataProvider.manipulateInfoFromSql(DBController.getInstance().getDatabase(), sql);
					if(isSuccess){
						if(isFavorites) {
							Toast.makeText(ReportActivity.this, "取消收藏成功!", Toast.LENGTH_SHORT).show();
							report_favorites_img.setImageResource(R.drawable.user_center_favorites_icon);
						}else{
							Toast.makeText(ReportActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
							report_favorites_img.setImageResource(R.drawable.user_favorites_select);
						}
						// The flag and icon only change when the UPDATE reports success, so a
						// failed write leaves the screen matching the stored value.
						isFavorites = !isFavorites ? true : false;
						isUpdate = true;
					}
				} catch (Exception e) {
					Log.error(e);
				}
			}
		});

		report_licence_rg = (RadioGroup) findViewById(R.id.report_licence_rg);
		report_licence_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.report_wz_rbtn) {
					licenseType = "是";
				} else if (checkedId == R.id.report_yz_rbtn) {
					licenseType = "否";
				}
			}
		});
		// Checking the default button fires the listener above, so licenseType starts as 是.
		report_licence_rg.check(R.id.report_wz_rbtn);

		report_person_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.report_wz_hf) {
					hfType = "是";
				} else if (checkedId == R.id.report_yz_hf) {
					hfType = "否";
				}
			}
		});
		// Same as above: hfType starts as 是, so S_PERSON has a value even if the user never
		// touches the group.
		report_person_rg.check(R.id.report_wz_hf);

		TextView report_position_txt = (TextView) findViewById(R.id.report_position_txt);
		report_position_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				double latitude = AppInstance.getInstance().getLatitude();
				double longitude = AppInstance.getInstance().getLongitude();

				// A zero in either coordinate counts as no fix, and then no geocoding task is
				// started.
				if(latitude != 0 && longitude != 0) {
					PositionTask positionTask = new PositionTask(ReportActivity.this);
					positionTask.setMessage("正在获取当前位置，请稍候...");
					positionTask.setDialogShow(true);
					positionTask.execute();
				}else{
					Toast.makeText(ReportActivity.this, "未获取到坐标,无法进行定位!", Toast.LENGTH_SHORT).show();
				}

			}
		});

		TextView report_camera_txt = (TextView) findViewById(R.id.report_camera_txt);
		report_camera_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four capture triggers share this guard and the same max-photo message.
				if (!isMaxPhoto()) {
					photoGraphSys();
				} else {
					Toast.makeText(ReportActivity.this, getApplicationContext().getResources().getString(R.string.max_photo),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		shop_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMaxPhoto()) {
					photoGraphSys();
				} else {
					Toast.makeText(ReportActivity.this, getApplicationContext().getResources().getString(R.string.max_photo),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		address_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMaxPhoto()) {
					photoGraphSys();
				} else {
					Toast.makeText(ReportActivity.this, getApplicationContext().getResources().getString(R.string.max_photo),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		photo_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMaxPhoto()) {
					photoGraphSys();
				} else {
					Toast.makeText(ReportActivity.this, getApplicationContext().getResources().getString(R.string.max_photo),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		TextView report_save_txt = (TextView) findViewById(R.id.report_save_txt);
		report_save_txt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveReportInfo();
			}
		});

		// In view mode the controls are hidden before the data loads, so the form can only be
		// read.
		if(isSelect) {
			report_camera_txt.setVisibility(View.GONE);
			report_save_txt.setVisibility(View.GONE);
			report_position_txt.setVisibility(View.GONE);
			shop_photo.setVisibility(View.GONE);
			address_photo.setVisibility(View.GONE);
			photo_info.setVisibility(View.GONE);
			initSelectData();
		}

	}

	private boolean isMaxPhoto() {
		if (photoList == null) {
			photoList = new ArrayList<String>();
		}
		// Capture stays allowed while the list holds at most nine entries: with 9 photos size() >
		// 9 is false and a tenth may be taken, with 10 it is refused.
		return photoList != null && photoList.size() > 9;//最多拍摄十张图片
	}

	/**
	 * 加载选中项数据
	 */
	private void initSelectData() {
		// Reads the single report row for id into a map keyed by column name.
		String sql = "SELECT S_NAME,S_ADDRESS,S_DETAIL,S_PHONE,S_TYPE,S_CONTENT,S_PERSON,S_SCALE,S_TIME,S_FEEDBACK,I_FAVORITES FROM PDA_REPORTINFO WHERE ID = '" + id + "'";
		LinkedHashMap<String, String> currMap = null;
		try {
			currMap = DataProvider.getInfoFromSqlAtMap(DBController.getInstance().getDatabase(), sql);
		}catch(Exception e) {
			Log.error(e);
		}

		// When the query fails or finds no row, the form stays as onCreate built it and the
		// favourite icon is not made visible.
		if(currMap != null && currMap.size() > 0) {
			report_favorites_img.setVisibility(View.VISIBLE);
			String strFavorites = currMap.get("I_FAVORITES");
			if(strFavorites != null && strFavorites.trim().length() > 0){
				// Values other than 1 or 0 leave the icon and isFavorites as they were.
				if(strFavorites.equalsIgnoreCase("1")){
					report_favorites_img.setImageResource(R.drawable.user_favorites_select);
					isFavorites = true;
				}else if(strFavorites.equalsIgnoreCase("0")){
					report_favorites_img.setImageResource(R.drawable.user_center_favorites_icon);
					isFavorites = false;
				}
			}

			// Passing false disables each field even when the stored value is blank and nothing is
			// filled in.
			setValueForEdit(report_name_edt, currMap.get("S_NAME"),false);
			setValueForEdit(report_addr_edt, currMap.get("S_ADDRESS"),false);
			setValueForEdit(report_detail_edt, currMap.get("S_DETAIL"),false);
			setValueForEdit(report_phone_edt, currMap.get("S_PHONE"),false);
			setValueForEdit(report_content_edt, currMap.get("S_CONTENT"),false);
			setValueForEdit(report_feedback_edt, currMap.get("S_FEEDBACK"),false);

			String strScale = currMap.get("S_SCALE");
			String[] scaleItems = this.getResources().getStringArray(R.array.report_scale);
			// getPosition falls back to index 0 when the stored text matches no entry of the
			// array.
			int scalePosition = getPosition(scaleItems,strScale);
			report_scale_sp.setSelection(scalePosition);
			report_scale_sp.setEnabled(false); //设置为不可用

			String strTime = currMap.get("S_TIME");
			String[] timeItems = this.getResources().getStringArray(R.array.report_time);
			int timePosition = getPosition(timeItems,strTime);
			report_time_sp.setSelection(timePosition);
			report_time_sp.setEnabled(false); //设置为不可用

			String type = currMap.get("S_TYPE");
			// Restoring the choice through check fires the listener, so licenseType follows the
			// stored S_TYPE.
			if(type.equalsIgnoreCase("是")){
				report_licence_rg.check(R.id.report_wz_rbtn);
			}else if(type.equalsIgnoreCase("否")){
				report_licence_rg.check(R.id.report_yz_rbtn);
			}

			String person = currMap.get("S_PERSON");
			if(person.equalsIgnoreCase("是")){
				report_person_rg.check(R.id.report_wz_hf);
			}else if(person.equalsIgnoreCase("否")){
				report_person_rg.check(R.id.report_yz_hf);
			}

			// Only the buttons of the licence group are disabled here.
			int count = report_licence_rg.getChildCount();
			for(int i=0;i<count;i++){
				report_licence_rg.getChildAt(i).setEnabled(false);
			}
		}

		//媒体
		sql = "SELECT FILENAME FROM PDA_MEDIAFILES WHERE EVENTRECORDID = '" + id + "'";
		// File names of the photos linked to this report; each is drawn from PHOTOCACHE by
		// initPhotoShow.
		LinkedList<String> photoNames = null;
		try {
			photoNames = DataProvider.getInfoFromSqlAtList(DBController.getInstance().getDatabase(), sql);
		}catch(Exception e) {
			Log.error(e);
		}

		if(photoNames != null && photoNames.size() > 0){
			for(String photoName : photoNames){
				initPhotoShow(photoName);
			}
		}
	}

	/**
	 * 拍摄照片
	 */
	private void photoGraphSys() {
		// A fresh 32-character name per capture; it has to be kept in the field because the camera
		// result arrives later in onActivityResult.
		uuid = UUID.randomUUID().toString().replaceAll("-", "");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without external storage no EXTRA_OUTPUT is given, so the camera app decides where the
		// picture goes.
		if (Util.isSdCardExist()) {
			File file = new File(PathDefine.PHOTOCACHE);
			if (!file.exists()) {
				file.mkdirs();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(PathDefine.PHOTOCACHE + uuid + ".jpg")));
		}
		startActivityForResult(intent, CAMERA_SYS_RESULT);
	}

	/**
	 * 保存
	 */
	private void saveReportInfo() {
		// Name and address are required before anything else is read; feedback is checked further
		// down.
		String strName = getValueForEdit(report_name_edt);
		if(strName == null || strName.trim().length() == 0){
			Toast.makeText(this, "请填写店铺名称!", Toast.LENGTH_SHORT).show();
			return;
		}

		String strAddress = getValueForEdit(report_addr_edt);
		if(strAddress == null || strAddress.trim().length() == 0){
			Toast.makeText(this, "请填写店铺地址!", Toast.LENGTH_SHORT).show();
			return;
		}

		String strDetail = getValueForEdit(report_detail_edt);

		getValueForEdit(report_phone_edt);

		String strContent = getValueForEdit(report_content_edt);

		String strPerson = hfType;
		// The spinner's current text is saved as S_SCALE, while S_TIME is saved as an empty
		// string.
		String strScale = report_scale_sp.getSelectedItem().toString();
		String strTime = "";

		String strFeedBack = getValueForEdit(report_feedback_edt);

		// Feedback is the third required field; a blank value stops the save before any file is
		// copied.
		if(!(strFeedBack != null && strFeedBack.trim().length() != 0)){
			Toast.makeText(this, "请填写照片描述!", Toast.LENGTH_SHORT).show();
			return;
		}

		// This local key shadows the field; every media row and the report row below share it as
		// EVENTRECORDID and ID.
		String id = UUID.randomUUID().toString().trim().replaceAll("-", "");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		String saveTime = sdf.format(Calendar.getInstance().getTime());

		String sql_total = null;
		String sql = null;
		//图片
		if(photoList != null && photoList.size() > 0){
			for(String fileName : photoList){
				// The list stores bare names, so the suffix is added here for both the copy and
				// the FILENAME column.
				fileName = fileName + ".jpg";
				Util.copyImageFile(PathDefine.PHOTOCACHE, PathDefine.PHOTOSEND, fileName);
				String idUU = UUID.randomUUID().toString().trim().replaceAll("-", "");
				// Column X receives the longitude and Y the latitude, both read at save time.
				sql = "INSERT INTO PDA_MEDIAFILES (ID,EVENTRECORDID,FILENAME,X,Y,RQ) VALUES ('"
						+ idUU + "','"
						+ id + "','"
						+ fileName + "','"
						+ AppInstance.getInstance().getLongitude() + "','"
						+ AppInstance.getInstance().getLatitude() + "','"
						+ saveTime + "')";

				// Statements are joined with " ; ", e.g. two photos give "INSERT media A ; INSERT
				// media B", and the report insert is appended last.
				if(sql_total == null || sql_total.trim().length() == 0){
					sql_total = sql;
				}else{
					sql_total = sql_total + " ; " + sql;
				}
			}
		}

		//登录人
		String loginName =  LicenseUtil.getLoginName(this);
		// When person.push.submit is true, S_USERNAME is saved empty.
		boolean isCheck = sharedPreferences.getBoolean("person.push.submit",false);
		if(isCheck){
			loginName = "";
		}

		// S_TYPE is written as 否 at this point, whatever the licence group selected.
		licenseType = "否";

		sql = "INSERT INTO PDA_REPORTINFO (ID,S_NAME,S_ADDRESS,S_DETAIL,S_PHONE,S_CONTENT,S_PERSON,S_SCALE,S_TIME,S_FEEDBACK,S_PDAID,S_SAVETIME,S_X,S_Y,S_TYPE,S_USERNAME) VALUES ('"
				+ id + "','"
				+ strName + "','"
				+ strAddress + "','"
				+ strDetail + "','"
				+ photoNum + "','"
				+ strContent + "','"
				+ strPerson + "','"
				+ strScale + "','"
				+ strTime + "','"
				+ strFeedBack + "','"
				+ AppInstance.getInstance().getImei() + "','"
				+ saveTime + "','"
				+ AppInstance.getInstance().getLongitude() + "','"
				+ AppInstance.getInstance().getLatitude() + "','"
				+ licenseType + "','"
				+ loginName + "')";

		if(sql_total == null || sql_total.trim().length() == 0){
			sql_total = sql;
		}else{
			sql_total = sql_total + " ; " + sql;
		}

		boolean isSave = false;
		try {
			// The whole joined string goes to manipulateInfoFromSqlSplit in one call; any
			// exception is logged and counts as a failed save.
			isSave = DataProvider.manipulateInfoFromSqlSplit(DBController.getInstance().getDatabase(), sql_total);
		}catch(Exception e) {
			Log.error(e);
		}

		// On success close returns ISSAVE true and the screen ends.
		if(isSave){
			isUpdate = true;
			close();
		}else{
			// On failure only the copies in PHOTOSEND are deleted; the cached photos stay listed,
			// so the user can correct the form and save again.
			if(photoList != null && photoList.size() > 0){
				for(String fileName : photoList){
					String photoUrl = PathDefine.PHOTOSEND + fileName + ".jpg";
					File file = new File(photoUrl);
					if(file.exists()) {
						file.delete();
					}
				}
			}

			Toast.makeText(this, "保存失败，请检查数据！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 验证控件是否为空，然后获得值
	 */
	private String getValueForEdit(EditText editText) {
		String content = editText.getText().toString();
		// Blank text is returned unchanged; the literal "null" in any letter case becomes empty;
		// other text passes through Util.convertStr.
		if(content != null && content.trim().length() > 0) {
			if(content.equalsIgnoreCase("null")){
				content = "";
			}else{
				content = Util.convertStr(content);
			}
		}

		return content;
	}

	/**
	 * 设置edittext对应的值
	 */
	private void setValueForEdit(EditText editText, String content,boolean isEnable){
		// Null, blank or "null" content leaves the field's existing text, but the enabled state is
		// applied in every case.
		if(content != null && content.trim().length() > 0 && !content.equalsIgnoreCase("null")) {
			editText.setText(content);
		}
		editText.setEnabled(isEnable); //设置可用
	}

	/**
	 * 获取select对应的指定项下标
	 */
	private int getPosition(String[] items, String result) {
		if(items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				// Matching ignores case; a null result matches nothing and yields 0.
				if (item.equalsIgnoreCase(result)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * 显示照片缩略图
	 */
	private void initPhotoShow(String photoName) {
		Bitmap bitmap = null;
		try {
			// If the thumbnail cannot be built, bitmap stays null and an empty but clickable frame
			// is still added.
			bitmap = Util.getThumbnail(PathDefine.PHOTOCACHE + photoName, 100);
		}catch(Exception e) {
			Log.error(e);
		}

		ImageView thumImgView = new ImageView(this);//构建一个相框对象
		FlowLayout.LayoutParams flp = new FlowLayout.LayoutParams(5, 5);
		report_photo_flt.addView(thumImgView, flp);
		thumImgView.setImageBitmap(bitmap);
		thumImgView.setPadding(3, 3, 3, 3);
		final String fileName = PathDefine.PHOTOCACHE + photoName;
		thumImgView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File file;
				try {
					file = new File(fileName);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "image/*");
					startActivity(intent);
				} catch (Exception e) {
					Log.error(e);
				}
			}
		});

	}

	/**
	 * 获取拍摄照片
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture adds nothing; on success the uuid field from the last photoGraphSys
		// call names the new photo.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_SYS_RESULT:
				if (photoList == null) {
					photoList = new ArrayList<String>();
				}

				photoList.add(uuid);
				initPhotoShow(uuid + ".jpg");
				break;
			}
		}
	}

	/**
	 * Text watcher that enforces a 35-character limit on the field it was built with.
	 */
	private class editListenterAll implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private EditText editText;

		public editListenterAll(EditText editText) {
			this.editText = editText;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			// Example: typing a 36th character at the end leaves the cursor at 36, so delete(35,
			// 36) removes it, the text is set back and the cursor is restored to the saved start.
			if (temp.length() > 35) {
				Toast.makeText(ReportActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
	}


	private class PositionTask extends AsyncTask {
		protected PositionTask(Context context) {
			super(context);
		}

		private Address placeAddress;

		@Override
		public Void doInBackground(Void... params) {
			// Coordinates are read again when the task runs rather than taken from the click
			// handler.
			double latitude = AppInstance.getInstance().getLatitude();
			double longitude = AppInstance.getInstance().getLongitude();
			Geocoder geocoder = new Geocoder(mContext);
			try{
				// Asks for up to five results and keeps only the first; an IOException leaves
				// placeAddress null.
				List<Address> places = geocoder.getFromLocation(
						latitude, longitude, 5);
				if(places != null && places.size() > 0){
					placeAddress = places.get(0);
				}
			}catch(IOException e){
				Log.error(e);
			}
			return super.doInBackground(params);
		}

		@Override
		public void onPostExecute(Void result) {
			// Closes the progress dialog enabled with setDialogShow(true) before the click.
			dialogDismiss();

			// A non-blank address held by AppInstance takes priority; the geocoder result is only
			// used when it is blank.
			String address = AppInstance.getInstance().getAddress(); //获取当前位置

			if(address != null && address.trim().length() != 0) {
				report_addr_edt.setText(address);
			}else{
				if(placeAddress != null){
					String cityName = placeAddress.getAdminArea();
					String locality = placeAddress.getLocality();
					String thoroughfare = placeAddress.getThoroughfare();
					// Admin area, locality and street are joined with no separators.
					report_addr_edt.setText(cityName + locality + thoroughfare);
					Toast.makeText(mContext, "获取位置信息成功!", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "获取位置信息失败，请检查网络是否通畅!", Toast.LENGTH_SHORT).show();
				}

			}

		}
	}

	/**
	 * 从界面登记中移除
	 */
	protected void onDestroy() {
		SysExitStore.getInstance().clearPortal(this);
		super.onDestroy();
	}

	/**
	 * 返回时关闭并回传结果
	 */
	@Override
	public void onBackPressed() {
		// Back goes through close instead of the default finish, so the caller always gets
		// RESULT_OK along with the ISSAVE flag.
		close();
	}

	/**
	 * 关闭当前界面
	 */
	private void close() {
		// RESULT_OK is returned even when nothing was saved; callers must check ISSAVE to learn
		// whether data changed.
		Intent intent = new Intent();
		intent.putExtra("ISSAVE", isUpdate);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
