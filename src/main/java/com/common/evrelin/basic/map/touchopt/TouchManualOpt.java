/*
 * Shows a draggable floating panel over the map for a circular query around a touched point, then
 * runs an identify query inside that circle and opens the results. Each seek bar change goes
 * through reloadView, which sets the shared radius field, redraws the red point marker and
 * rebuilds drawCircleOpt. Releasing the seek bar or clicking the radius label starts QueryTask
 * only when radius is nonzero. QueryTask queries the envelope of the circle that drawCircleOpt
 * built last. After a query that returns results, the panel is removed and a tree or list result
 * view opens, chosen by a stored preference.
 */
package com.common.evrelin.basic.map.touchopt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.map.opt.DrawCircleOpt;
import com.common.evrelin.basic.map.opt.IdentifyOpt;
import com.common.evrelin.basic.map.view.CircleSearchView;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * 灵活对话框
 */
public class TouchManualOpt {
	private Context mContext;

	private CircleSearchView currView;
	private DrawCircleOpt drawCircleOpt;
	private WindowManager windowManager;
	private GisMapView gisMapView;
	private Point mPoint;
	private WindowManager.LayoutParams wlp;
	private TextView radiusTxtView;
	private SharedPreferences sharedPreferences;
	/**
	 * Current radius, kept up to date by reloadView; both query listeners test it against zero
	 * before starting a query.
	 */
	private double radius;

	/**
	 * Preferences are loaded before the panel appears because QueryTask reads the result display
	 * mode from them later.
	 */
	public TouchManualOpt(Context context, GisMapView gisMapView, Point points) {
		this.mContext = context;
		this.gisMapView = gisMapView;
		this.mPoint = points;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		showFloatingView();
	}

	/**
	 * reloadView(1) runs before addView, so the label, marker and circle already exist when the
	 * panel first appears.
	 */
	private void showFloatingView() {
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		currView = new CircleSearchView(mContext, gisMapView.getInitImageSize());
		radiusTxtView = currView.getRadiusView();
		currView.setCloseListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing only detaches the panel; the marker and circle drawn by reloadView stay
				// on the map.
				windowManager.removeView(currView);
			}
		});
		currView.setSeekBarListener(seekBarChangeListener);
		// Starting at 1 rather than 0 gives a nonzero radius, so a circle is drawn and a query is
		// possible straight away.
		reloadView(1);

		currView.setRadiuClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (radius != 0) {
					queryCircleOpt();
				}
			}
		});

		wlp = new WindowManager.LayoutParams();

		int animations = gisMapView.getWindowAnimations();
		if (animations != 0) {
			wlp.windowAnimations = animations;
		} else {
			wlp.windowAnimations = android.R.style.Animation_Dialog;
		}
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wlp.width = 400;
		// Lets touches outside the panel reach the windows behind it, so the map stays usable
		// while the panel is open.
		wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wlp.alpha = 0.8f; //透明度
		wlp.format = PixelFormat.RGBA_8888;
		wlp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		windowManager.addView(currView, wlp);

		currView.setOnTouchListener(new OnTouchListener() {

			//存放按下时在浮动窗口内的位置
			float[] temp = { 0, 0 };

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Top-left gravity makes wlp.x and wlp.y absolute screen offsets, which the move
				// case relies on; the first drag therefore replaces the initial vertically
				// centered placement.
				wlp.gravity = Gravity.LEFT | Gravity.TOP;
				int eventaction = event.getAction();
				switch (eventaction) {
					case MotionEvent.ACTION_DOWN: //按下动作
						temp[0] = event.getX();
						temp[1] = event.getY();
						break;

					// Example: pressed at (30, 20) inside the panel and dragged to raw (300, 400),
					// the panel's top-left goes to (270, 380), so the finger keeps its place on
					// the panel.
					case MotionEvent.ACTION_MOVE: //移动动作
						//屏幕坐标减去按下位置在窗口内的偏移,才是实际移动窗口的位置
						wlp.x = (int) (event.getRawX() - temp[0]);
						wlp.y = (int) (event.getRawY() - temp[1]);
						windowManager.updateViewLayout(currView, wlp);//更新窗口位移
						break;
					default:
						break;
				}
				// Returning true consumes every event, so move events keep arriving after the down
				// event.
				return true;
			}
		});

	}

	/**
	 * process is a 0 to 100 percentage of the map view's manual query radius; for example max 500
	 * and progress 37 give a radius of about 185 and the label "185.0米".
	 */
	private void reloadView(int process) {
		double max = gisMapView.getManualQueryRadius();
		radius = process / 100.0 * max;

		// The half-up rounding to two decimals is only for the label; radius keeps full precision
		// for drawing and querying.
		BigDecimal b = new BigDecimal(radius);
		double number = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (radius != 0) {
			radiusTxtView.setText(Double.toString(number) + "米");
		} else {
			radiusTxtView.setText("");
		}
		currView.setSeekProgress(process);
		// The value layer is cleared on every call before the red size-5 marker is added again, so
		// old graphics don't pile up.
		gisMapView.getValueGraphicLayer().removeAll();
		Graphic mTouchPointGraphic = new Graphic(mPoint, new SimpleMarkerSymbol(Color.RED, 5, SimpleMarkerSymbol.STYLE.CIRCLE));
		gisMapView.getValueGraphicLayer().addGraphic(mTouchPointGraphic);
		// With a zero radius no new DrawCircleOpt is built and drawCircleOpt keeps its last
		// circle; the listeners' zero checks keep that circle from being queried.
		if (radius != 0) {
			int which = gisMapView.getCoorWhich();
			// Coordinate mode 1 passes the radius unchanged; mode 2 divides it by 100000 first, so
			// 185 becomes 0.00185; any other mode leaves drawCircleOpt as it was.
			if (which == 1) {
				drawCircleOpt = new DrawCircleOpt(gisMapView, mPoint, radius);
			} else if (which == 2) {
				double radius_wgs84 = radius / 100000;
				drawCircleOpt = new DrawCircleOpt(gisMapView, mPoint, radius_wgs84);
			}
		}
	}

	/**
	 * onProgressChanged redraws on every step of a drag, but the query waits until the user lets
	 * go.
	 */
	private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (radius != 0) {
				queryCircleOpt();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			reloadView(progress);
		}
	};

	/**
	 * 点击查询
	 */
	private void queryCircleOpt() {
		QueryTask queryTask = new QueryTask();
		queryTask.execute();
	}

	/**
	 * Runs one identify request off the UI thread and prepares the results in the form the stored
	 * display mode needs; queryCircleOpt creates a new instance each time because an AsyncTask
	 * executes only once.
	 */
	private class QueryTask extends AsyncTask<Void, Void, Void> {

		private IdentifyOpt identifyOpt;
		private IdentifyTask mIdentifyTask;
		private IdentifyResult[] results;
		private ProgressDialog mDialog;
		private ArrayList<String> groupList;
		private HashMap<String, ArrayList<HashMap<String, Object>>> attentionList;
		private ArrayList<HashMap<String, Object>> resultList;
		/**
		 * Matches values made only of characters in the two listed CJK ranges; such category
		 * values are used directly as group names.
		 */
		private String chinese = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
		/**
		 * Set when the identify request runs out of memory, so onPostExecute shows the
		 * too-many-results message instead of the not-found one.
		 */
		private boolean isOOM = false;

		@Override
		public void onPreExecute() {
			identifyOpt = new IdentifyOpt(gisMapView);
			String url = gisMapView.getQueryUrl();
			mIdentifyTask = new IdentifyTask(url);

			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
			}
			// Touches outside don't dismiss the dialog, and onPostExecute handles results only
			// while it is still showing.
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在检索地图数据,请稍后...");
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The query area is the envelope of the circle from the latest reloadView, with mode
			// 1; any other exception from execute is printed and leaves results null.
			IdentifyParameters identifyParams = identifyOpt.getParameters(drawCircleOpt.getEnvelope(), 1);
			if (identifyParams != null) {
				try {
					results = mIdentifyTask.execute(identifyParams);
				} catch (Exception e1) {
					e1.printStackTrace();
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
					isOOM = true;
					return null;
				}
			}
			// Nothing found (results null): onPostExecute shows the toast.
			if (results == null) {
				return null;
			}
			// access.result.show defaults to 1: 1 builds groupList and attentionList for the tree
			// view, 2 hands the flat list to the map view, and any other value prepares nothing.
			int initvalue = sharedPreferences.getInt("access.result.show", 1);

			TableData tableData = gisMapView.getTableData();
			resultList = identifyOpt.resultDisposeOpt(results, tableData);
			// A registered callback may replace the processed list; false tells it this is not a
			// category keyword query.
			GisMapView.GisQueryCallback gisQueryCallback = gisMapView.getGisQueryCallback();
			if (gisQueryCallback != null) {
				resultList = gisQueryCallback.initQueryResult(resultList, false);
			}
			if (initvalue == 1) {
				configTreeData();
			} else if (initvalue == 2) {
				gisMapView.setQueryListresult(resultList);
			}
			return null;
		}

		/**
		 * Groups rows by the display name of their "sblb" value: groupList keeps names in
		 * first-seen order without duplicates, and attentionList maps each name to its rows.
		 * Example: rows with codes K1, K1 and a CJK name M, where K1 resolves to N, give groupList
		 * [N, M], with N holding two rows.
		 */
		private void configTreeData() {
			if (groupList == null) {
				groupList = new ArrayList<String>();
			}
			if (attentionList == null) {
				attentionList = new HashMap<String, ArrayList<HashMap<String, Object>>>();
			}
			if (resultList == null || resultList.size() == 0) {
				return;
			}

			Iterator<HashMap<String, Object>> it = resultList.iterator();
			while (it.hasNext()) {
				HashMap<String, Object> currMap = it.next();
				if (currMap == null || currMap.size() == 0) {
					continue;
				}
				String chineseName = null;
				try {
					String sblbname = currMap.get("sblb").toString();
					Pattern pat = Pattern.compile(chinese);
					boolean isChinese = pat.matcher(sblbname).matches();
					if (isChinese) {
						chineseName = sblbname;
					} else {
						chineseName = getHeadChineseName(sblbname);
					}
				} catch (Exception e) {
					// A missing "sblb" key or a failed lookup is logged and leaves the name null,
					// so the row is dropped below.
					Log.error(e);
				}
				if (chineseName == null || chineseName.trim().length() == 0) {
					continue;
				}
				if (!groupList.contains(chineseName)) {
					groupList.add(chineseName);
				}
				ArrayList<HashMap<String, Object>> rt = null;
				if (attentionList.containsKey(chineseName)) {
					rt = attentionList.get(chineseName);
				} else {
					rt = new ArrayList<HashMap<String, Object>>();
					attentionList.put(chineseName, rt);
				}
				// The row is changed in place, so the result views see the display name instead of
				// the code.
				currMap.put("sblb", chineseName);
				rt.add(currMap);
			}
		}

		/**
		 * Looks up LBMC for an SBLB code in the table named by TableData, or in "SBLB" when there
		 * is none. Returns the first nonblank value, otherwise the last value read, or null when
		 * there are no rows or the query throws.
		 */
		private String getHeadChineseName(String filedName) {
			TableData tableData = gisMapView.getTableData();
			String tableName = "SBLB";
			if (tableData != null) {
				tableName = tableData.getSblbName();
			}
			SQLiteDatabase dataBase = gisMapView.getDatabase();

			String fielddisname = null;
			Cursor cursor = null;
			try {
				String sql = "SELECT LBMC FROM " + tableName + " WHERE SBLB = ?";
				cursor = dataBase.rawQuery(sql, new String[] { filedName });
				while (cursor.moveToNext()) {
					fielddisname = cursor.getString(cursor.getColumnIndex("LBMC"));
					if (fielddisname != null && fielddisname.trim().length() > 0) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed on every path, including a failed read.
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return fielddisname;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing is shown unless the dialog is still up when the task ends.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				// On the out-of-memory and not-found paths the panel stays open, so the radius can
				// be changed and the query run again; only a query that returns results removes
				// it.
				if (isOOM) {
					Toast.makeText(mContext, "查询到的信息过多，请缩小范围重新检索!", Toast.LENGTH_SHORT).show();
				} else {
					if (results == null) {
						Toast.makeText(mContext, "未查询到相关信息!", Toast.LENGTH_SHORT).show();
						return;
					}
					windowManager.removeView(currView);
					// The preference is read again here; mode 1 uses groupList and attentionList
					// and mode 2 uses resultList, matching what doInBackground prepared.
					int initvalue = sharedPreferences.getInt("access.result.show", 1);
					if (initvalue == 1) {
						new TouchResultTreeViewUI(mContext, gisMapView, groupList, attentionList, 1);
					} else if (initvalue == 2) {
						new TouchResultViewUI(mContext, gisMapView, resultList, 1);
					}
				}
			}
		}
	}
}
