/*
 * Shows a draggable full-screen overlay window for filling in a report, built from an
 * SJSendLayoutView added through WindowManager, with two pick lists filled from lookup tables in
 * the map view's SQLite database. AdviceSum rows fill the first picker. Each choice narrows the
 * AdviceCode rows to those whose bh equals the sum's lbh, and keeps them in subCodes for the
 * second picker. While the window is attached, a main-thread Handler loop refreshes longitude and
 * latitude every second, and close and the acquire flow stop and restart that loop. Save collects
 * the form into a map, checks three required fields, and passes the map to the host's SaveAcquire;
 * the window closes only when that call returns true.
 */
package com.common.evrelin.basic.map.opt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.common.evrelin.basic.define.FunctionType;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.GisMapView.CloseCallback;
import com.common.evrelin.basic.map.GisMapView.StartAndCloseAcquire;
import com.common.evrelin.basic.map.data.AdviceCode;
import com.common.evrelin.basic.map.data.AdviceSum;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.map.view.SJSendLayoutView;
import com.common.evrelin.basic.network.task.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SJSendPreference {

	private SimpleDateFormat sdf;
	private AlertDialog mDialog;
	private Context mContext;
	private WindowManager windowManager;
	private LayoutParams wlp;
	private boolean isSetTime;
	private SJSendLayoutView currView;
	private GisMapView gisMapView;
	/**
	 * Holds every AdviceCode row read from the table, unfiltered.
	 */
	private ArrayList<AdviceCode> adviceCodes;
	private ArrayList<AdviceSum> adviceSums;
	/**
	 * The codes under the currently chosen sum. It starts as the same list object as adviceCodes
	 * until a sum is picked.
	 */
	private ArrayList<AdviceCode> subCodes;
	/**
	 * Used only to run onObtainStart away from the click thread. If creating it throws, the field
	 * stays null.
	 */
	private ExecutorService cachedThreadPool;
	/**
	 * Reads both tables synchronously on the calling thread, so gisMapView must already return a
	 * usable table description and database at this point.
	 */
	public SJSendPreference(Context context, GisMapView gisMapView){
		this.mContext = context;
		this.gisMapView = gisMapView;
		try {
			cachedThreadPool = Executors.newCachedThreadPool();
		} catch (Exception e) {
			e.printStackTrace();
		}
		adviceCodes = getAdviceCodes();
		subCodes = adviceCodes;
		adviceSums = getAdviceSums();
	}
	/**
	 * Reports true only when both tables yield at least one row. Resetting subCodes to the full
	 * code list drops any filter from an earlier selection.
	 */
	public boolean notifyDataChange(){
		adviceCodes = getAdviceCodes();
		subCodes = adviceCodes;
		adviceSums = getAdviceSums();
		return adviceCodes != null && adviceCodes.size() > 0 && adviceSums != null && adviceSums.size() > 0;
	}
	/**
	 * Must run before any method that uses currView, windowManager or wlp, since all three are
	 * first assigned here.
	 */
	public void showFloatingView(){
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		currView = new SJSendLayoutView(mContext, gisMapView.getInitImageSize());
		
		boolean isCamera = gisMapView.isCamera;
		currView.setCamera(isCamera);
		GisMapView.SJSendUuidCallback uuidCallback = gisMapView.getUuidCallback();
		if(uuidCallback != null){
			String uuid = uuidCallback.onCallback();
			currView.setUuid(uuid);
		}
		SparseArray<String> detailSparse = gisMapView.getDetailSparse();
		if(detailSparse != null){
			// Falls back to the built-in title string when the sparse array has no entry for
			// FunctionType.INITSJSB.
			String strtitle = detailSparse.get(FunctionType.INITSJSB, "事件上报");
			currView.setTitle(strtitle);
		}
		currView.setCloseListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAllImages();
				close();
			}
		});
		// Uses the host's upload time when it asks for one; otherwise stamps the current time in
		// the pattern yyyy-MM-dd HH:mm:ss in the default locale.
		isSetTime = gisMapView.isSetTime();
		if(isSetTime){
			String uploadTime = gisMapView.getUploadTime();
			currView.setUploadTime(uploadTime);
		}else{
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String currtime = sdf.format(Calendar.getInstance().getTime());
			currView.setUploadTime(currtime);
		}
		currView.setJydxClickListener(new JydxClickListener());
		currView.setJynrClickListener(new JynrClickListener());
		currView.setSaveClickListener(new SaveClickListener());
		currView.setGjzClickListener(new ObtainClickListener());
		currView.setCallback(gisMapView.getCameraCallback());
		// Preselects the first sum and the first code under it. With no sums loaded yet,
		// ReloadTask fills both fields once data arrives.
		if(adviceSums != null && adviceSums.size() > 0){
			AdviceSum data = adviceSums.get(0);
			currView.setJydxText(data.getSm());
			subCodes = getAdviceCodesForSum(data);
			if(subCodes != null && subCodes.size() > 0){
				currView.setJynrText(subCodes.get(0).getSm());
			}
		}else{
			new ReloadTask(mContext).execute();
		}
		// Starts the coordinate loop; its first run happens on a later turn of the handler's
		// queue.
		mHandler.post(reloadRunnable);
		wlp = new WindowManager.LayoutParams();
		int windowAnimations = gisMapView.getWindowAnimations();
		if(windowAnimations != 0){
			//设置窗口动画
			wlp.windowAnimations = windowAnimations;
		}else{
			//设置窗口动画
			wlp.windowAnimations = android.R.style.Animation_Dialog;
		}
		//窗口宽高
		wlp.height = LayoutParams.MATCH_PARENT;
		wlp.width = LayoutParams.MATCH_PARENT;
		wlp.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wlp.alpha = 0.98f;
		wlp.format = PixelFormat.RGBA_8888;
		wlp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		windowManager.addView(currView, wlp);
		
		//实现view的拖动
		currView.setOnTouchListener(new OnTouchListener() {
			// Holds the finger's offset inside the view, recorded at ACTION_DOWN, so the window
			// keeps that offset under the finger while dragging.
			float []temp = new float[]{0.0f,0.0f};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switching to LEFT|TOP makes wlp.x and wlp.y absolute offsets from the screen's
				// top-left. The CENTER_VERTICAL placement only applies until the first touch.
				wlp.gravity = Gravity.LEFT | Gravity.TOP;
				int eventaction = event.getAction();
				
				switch (eventaction) {
				case MotionEvent.ACTION_DOWN: // 按下事件，记录按下时手指在悬浮窗的XY坐标值
					temp[0] = event.getX();
					temp[1] = event.getY();
					break;
				case MotionEvent.ACTION_MOVE: // 移动事件
					// Example: pressed at (40, 30) inside the view, with the finger now at raw
					// (300, 500), the window origin moves to (260, 470).
					wlp.x = (int) (event.getRawX() - temp[0]);
					// (移动时获取手指在屏幕中距离左上角的位置的Y值-按下时手指在悬浮窗的Y坐标的值)
					wlp.y = (int) (event.getRawY() - temp[1]);
					//更新悬浮球控件位置
					windowManager.updateViewLayout(currView, wlp);
					break;
				}
				// Consuming every event keeps the whole gesture with this listener, so the move
				// events keep arriving.
				return true;
			}
		});
	}
	/**
	 * Host callback that stores a report. Returning true is what lets SaveClickListener close the
	 * window.
	 */
	public interface SaveAcquire{
		boolean saveInfo(HashMap<String, String> valueMap);
	}
	/**
	 * Hands the image paths held by the view to the host's CloseCallback. Nothing happens when no
	 * callback is set.
	 */
	public void deleteAllImages(){
		CloseCallback callback = gisMapView.getCloseCallback();
		if(callback != null){
			ArrayList<String> imageLists = currView.getImageLists();
			callback.onClose(imageLists);
		}
	}
	/**
	 * Second half of the acquire flow started by ObtainClickListener: the host passes the acquired
	 * text back through this method.
	 */
	public void initObtain(String content){
		currView.setGjzText(content);
		// Puts back the view that ObtainClickListener removed, and its coordinate refresh. Reusing
		// wlp keeps the window's last dragged position.
		windowManager.addView(currView, wlp);
		mHandler.post(reloadRunnable);
	}
	/**
	 * Removes the overlay and stops the coordinate loop together, so the loop never keeps writing
	 * to a detached view.
	 */
	private void close(){
		windowManager.removeView(currView);
		mHandler.removeCallbacks(reloadRunnable);
	}
	/**
	 * Bound to the looper of the thread that constructs this object, which is where reloadRunnable
	 * runs.
	 */
	private Handler mHandler = new Handler();
	private Runnable reloadRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			double lng = gisMapView.getLongitude();
			double lat = gisMapView.getLatitude();
			// A coordinate of exactly zero counts as not yet known, so the displayed values stay
			// as they were.
			if(lng != 0 && lat != 0){
				if(currView != null){
					currView.setLngAndLatContent(lng, lat);
				}
			}
			// Reschedules itself on every run, so the loop only ends through removeCallbacks in
			// close or ObtainClickListener.
			mHandler.postDelayed(reloadRunnable, 1000);
		}
	};
	/**
	 * Linear filter by key. Example: a sum with lbh 3 and codes with bh 3, 5, 3 yields the first
	 * and third codes. Returns an empty list, never null, when adviceCodes is null or nothing
	 * matches.
	 */
	private ArrayList<AdviceCode> getAdviceCodesForSum(AdviceSum adviceSum){
		ArrayList<AdviceCode> rt = new ArrayList<AdviceCode>();
		long lbh = adviceSum.getLbh();
		if(adviceCodes != null){
			for (AdviceCode data : adviceCodes) {
				if(lbh == data.getBh()){
					rt.add(data);
				}
			}
		}
		return rt;
	}
	/**
	 * Re-reads both tables in the background, repeating until notifyDataChange sees rows in each,
	 * then fills the pickers on completion.
	 */
	private class ReloadTask extends AsyncTask{
		protected ReloadTask(Context context) {
			super(context);
		}
		private boolean isSuccess;
		@Override
		public Void doInBackground(Void... params) {
			do{
				isSuccess = notifyDataChange();
			}while(!isSuccess);
			return super.doInBackground(params);
		}
		@Override
		public void onPostExecute(Void result) {
			// Applies the same first-sum, first-code preselection as showFloatingView, now that
			// adviceSums is known to be non-empty.
			if(isSuccess){
				AdviceSum data = adviceSums.get(0);
				currView.setJydxText(data.getSm());
				subCodes = getAdviceCodesForSum(data);
				if(subCodes != null && subCodes.size() > 0){
					currView.setJynrText(subCodes.get(0).getSm());
				}
			}
		}
	}
	/**
	 * Reads every row of the table named by TableData. BH and DMBH are parsed in their own try
	 * blocks, so a missing or non-numeric value leaves that field unset while the row is still
	 * kept. A failure on SM or MEMO ends the loop, and only the rows read so far are returned.
	 */
	private ArrayList<AdviceCode> getAdviceCodes(){
		TableData tableData = gisMapView.getTableData();
		String tableName = tableData.getAdviceCodeName();
		String sql = "SELECT * FROM " + tableName;
		SQLiteDatabase database = gisMapView.getDatabase();
		ArrayList<AdviceCode> adviceLists = new ArrayList<AdviceCode>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, new String[]{});
			while (cursor.moveToNext()) {
				AdviceCode adviceCode = new AdviceCode();
				try {
					String strbh = cursor.getString(cursor.getColumnIndexOrThrow("BH"));
					long lbh = Long.parseLong(strbh);
					adviceCode.setBh(lbh);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String strdmbh = cursor.getString(cursor.getColumnIndexOrThrow("DMBH"));
					long ldmbh = Long.parseLong(strdmbh);
					adviceCode.setDmbh(ldmbh);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				String strsm = cursor.getString(cursor.getColumnIndexOrThrow("SM"));
				adviceCode.setSm(strsm);
				String strmemo = cursor.getString(cursor.getColumnIndexOrThrow("MEMO"));
				adviceCode.setMemo(strmemo);
				adviceLists.add(adviceCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return adviceLists;
	}
	
	/**
	 * Same reading pattern as getAdviceCodes. Here BH goes to lbh, which getAdviceCodesForSum
	 * matches against each code's bh.
	 */
	private ArrayList<AdviceSum> getAdviceSums(){
		TableData tableData = gisMapView.getTableData();
		String tableName = tableData.getAdviceSumName();
		String sql = "SELECT * FROM " + tableName;
		SQLiteDatabase database = gisMapView.getDatabase();
		ArrayList<AdviceSum> adviceLists = new ArrayList<AdviceSum>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, new String[]{});
			while (cursor.moveToNext()) {
				AdviceSum adviceSum = new AdviceSum();
				try {
					String strbh = cursor.getString(cursor.getColumnIndexOrThrow("BH"));
					long lbh = Long.parseLong(strbh);
					adviceSum.setLbh(lbh);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String strmarkwitharea = cursor.getString(cursor.getColumnIndexOrThrow("MARKWITHAREA"));
					long lmarkwitharea = Long.parseLong(strmarkwitharea);
					adviceSum.setLmarkwitharea(lmarkwitharea);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String strsm = cursor.getString(cursor.getColumnIndexOrThrow("SM"));
				adviceSum.setSm(strsm);
				adviceLists.add(adviceSum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return adviceLists;
	}
	/**
	 * Opens the sum picker. The entry whose text matches the current field ignoring case is
	 * checked; with duplicates the last match wins, and -1 leaves nothing checked.
	 */
	private class JydxClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String content = currView.getJydxText();
			int initwhich = -1;
			String[] items = null;
			if(adviceSums != null){
				items = new String[adviceSums.size()];
				int index = 0;
				for (AdviceSum data : adviceSums) {
					items[index] = data.getSm();
					if(items[index].equalsIgnoreCase(content)){
						initwhich = index;
					}
					index++;
				}
			}
			final String[] fitems = items;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
			.setIcon(android.R.drawable.ic_dialog_info).setTitle("建议对象")
			.setSingleChoiceItems(fitems, initwhich, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String content = fitems[which];
					currView.setJydxText(content);
					// The index is valid here because fitems was built from adviceSums in the same
					// order.
					AdviceSum data = adviceSums.get(which);
					subCodes = getAdviceCodesForSum(data);
					if(subCodes != null && subCodes.size() > 0){
						currView.setJynrText(subCodes.get(0).getSm());
					}
					Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});

			// mDialog is shared by both pickers, so a tap while either picker is showing opens
			// nothing new.
			if (mDialog == null
					|| !mDialog.isShowing())
			{
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}
	/**
	 * Opens the code picker over subCodes, the codes under the current sum. Choosing one only sets
	 * the text and does not change any list.
	 */
	private class JynrClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String content = currView.getJynrText();
			int initwhich = -1;
			String[] items = null;
			if(subCodes != null){
				items = new String[subCodes.size()];
				int index = 0;
				for (AdviceCode data : subCodes) {
					items[index] = data.getSm();
					if(items[index].equalsIgnoreCase(content)){
						initwhich = index;
					}
					index++;
				}
			}
			final String[] fitems = items;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
			.setIcon(android.R.drawable.ic_dialog_info).setTitle("建议内容")
			.setSingleChoiceItems(fitems, initwhich, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					String content = fitems[which];
					currView.setJynrText(content);
					Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			});

			if (mDialog == null
					|| !mDialog.isShowing())
			{
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}
	/**
	 * Starts the host's acquire flow, and does nothing when the host has no StartAndCloseAcquire.
	 */
	private class ObtainClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			final StartAndCloseAcquire acquire = gisMapView.getStartAndCloseAcquire();
			if(acquire != null){
				// Removes the window and stops the coordinate refresh before acquiring. initObtain
				// adds the window and the refresh back later.
				windowManager.removeView(currView);
				mHandler.removeCallbacks(reloadRunnable);
				// Passing this lets the host call initObtain when acquisition ends, which restores
				// the window.
				cachedThreadPool.execute(new Runnable() {
					
					@Override
					public void run() {
						acquire.onObtainStart(SJSendPreference.this);
					}
				});
			}
		}
	}
	/**
	 * Builds the report map. An empty HEAD, DETAIL or MEMO stops with a toast before anything is
	 * saved, checked in that order. GJZSBLB is always present and holds an empty string when the
	 * field is blank.
	 */
	private class SaveClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			//执行保存操作
			HashMap<String, String> valueMap = new HashMap<String, String>();
			String strbh = currView.getUuid();
			valueMap.put("BH", strbh);
			String strhead = currView.getJydxText();
			if(strhead == null || strhead.trim().length() == 0){
				Toast.makeText(mContext, "建议对象不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			valueMap.put("HEAD", strhead);
			String strDetail = currView.getJynrText();
			if(strDetail == null || strDetail.trim().length() == 0){
				Toast.makeText(mContext, "建议内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			valueMap.put("DETAIL", strDetail);
			String strtime = currView.getTimeText();
			valueMap.put("DATE_C", strtime);
			String strLng = currView.getLngText();
			valueMap.put("X", strLng);
			String strLat = currView.getLatText();
			valueMap.put("Y", strLat);
			String strmemo = currView.getRemarkText();
			if(strmemo == null || strmemo.trim().length() == 0){
				Toast.makeText(mContext, "备注内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			valueMap.put("MEMO", strmemo);
			String userName = gisMapView.getUserName();
			valueMap.put("USERS", userName);
			String strgjz = currView.getgjzText();
			if(strgjz != null && strgjz.trim().length() != 0){
				valueMap.put("GJZSBLB", strgjz);
			}else{
				valueMap.put("GJZSBLB", "");
			}
			
			SaveAcquire saveAcquire = gisMapView.getSaveAcquire();
			if(saveAcquire != null){
				// When saving returns false or no SaveAcquire is set, the window stays open with
				// its entries intact.
				boolean isSuccess =	saveAcquire.saveInfo(valueMap);
				if(isSuccess){
					close();
					// After a successful save the host is told the form closed, and only after the
					// window has been removed.
					StartAndCloseAcquire scAcquire = gisMapView.getStartAndCloseAcquire();
					if(scAcquire != null){
						scAcquire.onAdviceClose();
					}
				}
			}
		}
	}
}
