/*
 * Shows a settings panel as a full-screen floating window added straight to the WindowManager and
 * lets it be dragged. Each row of the panel opens an AlertDialog, and the chosen value is written
 * either to the default SharedPreferences or to GisData, which is then saved back to the map's
 * config XML. The constructor caches GisData, TableData and the preferences from the GisMapView,
 * and showFloatingView must run before any listener can fire. All listeners share one mDialog
 * slot, so only one dialog shows at a time. Table-update rows ask for confirmation and then pass a
 * table name and label to one lazily created UpdateTableTask, which is set up with the stored
 * service URL and charset.
 */
package com.common.evrelin.basic.map.opt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.EditText;

import com.common.evrelin.basic.callback.BackCallback;
import com.common.evrelin.basic.define.FunctionType;
import com.common.evrelin.basic.define.PropertyType;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.data.GisData;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.map.view.IpSettingView;
import com.common.evrelin.basic.map.view.LayersSettingView;
import com.common.evrelin.basic.map.view.SettingLayoutView;
import com.common.evrelin.basic.util.Util;

import java.io.File;

/**
 * Owns the floating settings window and its dialog listeners; the inner listeners read and write
 * this instance's fields directly.
 */
public class SettingPreference {
	private IpSettingView ipSettingView;
	private LayersSettingView layersSettingView;
	private Context mContext;
	private GisMapView gisMapView;
	/**
	 * Kept across calls, so a second showFloatingView reuses the same view and only re-sets its
	 * listeners and visibility.
	 */
	private SettingLayoutView currView = null;
	/**
	 * Shared with the drag listener, which changes gravity, x and y on this same object before
	 * calling updateViewLayout.
	 */
	private WindowManager.LayoutParams wlp;
	private WindowManager windowManager;
	private SharedPreferences sharedPreferences;
	private GisData gisData;
	private TableData tableData;
	/**
	 * Last dialog shown by any listener; a new one is built only when this is null or not showing,
	 * so a tap on another row while a dialog is open is ignored.
	 */
	private AlertDialog mDialog;
	/**
	 * Created on the first confirmed update click and reused afterwards; its URL and charset are
	 * reset on every update click.
	 */
	private UpdateTableTask updateTask;

	public SettingPreference(Context context, GisMapView gisMapView) {
		this.mContext = context;
		this.gisMapView = gisMapView;
		gisData = gisMapView.getGisData();
		tableData = gisMapView.getTableData();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Builds or reuses the panel, wires every row, sets row visibility from TableData and the
	 * stored menu ids, then adds the view to the window manager and installs the drag handler.
	 */
	public void showFloatingView() {
		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		if (currView == null) {
			currView = new SettingLayoutView(mContext, this.gisMapView.getInitImageSize());
		}
		currView.setIpListener(new IpClickListener());
		currView.setCoordinateListener(new CoordinateClickListener());
		currView.setSblbUpdateListener(new UpdateClickListener(1));
		currView.setDictUpdateListener(new UpdateClickListener(2));
		currView.setRelationUpdateListener(new UpdateClickListener(3));
		// Both the back callback and the close button remove the window, but currView is kept for
		// the next call.
		currView.setBackCallback(new BackCallback(){
			public void callback(){
				windowManager.removeView(currView);
			}
		});
		
		if (this.tableData != null) {
			currView.setRelationUpdateText(tableData.getRelationExplain());
		}
		// The relation-update row is hidden whenever the table data reports a main field.
		if (this.tableData != null && this.tableData.isMainField()) {
			currView.setRelationUpdateVisible(View.GONE);
		}
		
		// Menu ids are stored as a semicolon-separated string and parsed by Util.getSplits; the
		// advice rows are shown only when FunctionType.INITSJSB is one of them.
		final String strvalue = sharedPreferences.getString("menu.action", "1;2;3;4;5;6;7");
		final int[] intvalues = Util.getSplits(strvalue);
		boolean isFind = false;
		for (int value : intvalues) {
			if (value == FunctionType.INITSJSB) {
				isFind = true;
			}
		}
		// Advice listeners and texts are set even when the rows end up hidden below.
		currView.setAdviceCodeUpdateListener(new UpdateClickListener(4));
		if (this.tableData != null) {
			currView.setAdviceCodeText(tableData.getAdviceCodeExplain());
		}
		currView.setAdviceSumUpdateListener(new UpdateClickListener(5));
		if (this.tableData != null) {
			currView.setAdviceSumText(tableData.getAdviceSumExplain());
		}
		if (!isFind) {
			currView.setAdviceCodeVisible(View.GONE);
			currView.setAdviceSumVisible(View.GONE);
		} else {
			currView.setAdviceCodeVisible(View.VISIBLE);
			currView.setAdviceSumVisible(View.VISIBLE);
		}
		currView.setChartSetClickListener(new ChartSetClickListener());
		currView.setResultShowClickListener(new ResultShowClickListener());
		currView.setSearchLayerClickListener(new SearchLayerClickListener(1));
		currView.setSblbKeywordsClickListener(new SearchLayerClickListener(2));
		currView.setActionShowClickListener(new ActionShowClickListener());
		currView.setBaseMapListener(new BaseMapClickListener());
		currView.setShadowMapListener(new ShadowMapClickListener());
		currView.setGsMapListener(new GsMapClickListener());
		currView.setCloseListener(new OnClickListener() {
			public void onClick(View v) {
				windowManager.removeView(currView);
			}
		});
		// Item visibility comes from the map view.
		currView.setItemVisibleMap(this.gisMapView.getSettingItemVisibleMap());

		wlp = new WindowManager.LayoutParams();
		int windowAnimations = this.gisMapView.getWindowAnimations();
		// Zero means the map view supplies no custom animation, so the platform dialog animation
		// is used instead.
		if (windowAnimations != 0) {
			wlp.windowAnimations = windowAnimations;
		} else {
			wlp.windowAnimations = android.R.style.Animation_Dialog;
		}
		wlp.height = WindowManager.LayoutParams.FILL_PARENT;
		wlp.width = WindowManager.LayoutParams.FILL_PARENT;
		// FLAG_NOT_TOUCH_MODAL lets touches outside the view's bounds reach the windows behind it.
		wlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wlp.alpha = 0.98f;
		wlp.format = PixelFormat.RGBA_8888;
		wlp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		// The view must be added here before the drag handler calls updateViewLayout on it.
		windowManager.addView(currView, wlp);
		// Lets the floating panel be dragged around the screen
		currView.setOnTouchListener(new OnTouchListener() {
			// Holds the touch offset inside the view, recorded at ACTION_DOWN.
			float[] temp = new float[] { 0f, 0f };
			public boolean onTouch(View v, MotionEvent event) {
				// Gravity becomes TOP|LEFT so x and y count from the top-left corner. For example,
				// a press at (40,10) in the view with the finger later at raw (300,500) places the
				// window at x=260, y=490, keeping the grabbed point under the finger.
				SettingPreference.this.wlp.gravity = Gravity.TOP |Gravity.LEFT;
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					temp[0] = event.getX();
					temp[1] = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					wlp.x = (int) (event.getRawX() - temp[0]);
					wlp.y = (int) (event.getRawY() - temp[1]);
					windowManager.updateViewLayout(currView, wlp);
					break;
				default:
					break;
				}
				// Returning true consumes every event, which is what keeps ACTION_MOVE events
				// coming after the down.
				return true;
			}
		});
	}
	
	/**
	 * Maps the stored 1-based index 1, 2, 3 to UTF-8, GB2312 or GBK; any other value falls back to
	 * UTF-8. The same index is written by ChartSetClickListener as which + 1.
	 */
	private String getCharsetName(){
		String charsetName = "UTF-8";
		int initWhich = sharedPreferences.getInt("access.chartsetname", 1);
		if (initWhich == 1) {
			charsetName = "UTF-8";
		} else if(initWhich == 2){
			charsetName = "GB2312";
		}else if(initWhich == 3){
			charsetName = "GBK";
		}
		return charsetName;
	}
	
	/**
	 * Edits the base map URL: blank input keeps the old URL, but the config file is rewritten
	 * either way. An exception from the write is caught and the dialog still closes.
	 */
	private class BaseMapClickListener implements OnClickListener{
		public void onClick(View v) {
			final EditText baseMapEdtView = new EditText(mContext);
			baseMapEdtView.setText(gisData.getBaseMapUrl());
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("地图底图设置").setMessage("底图地址：")
					.setIcon(android.R.drawable.ic_dialog_info).setView(baseMapEdtView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String baseMapUrl = baseMapEdtView.getText().toString();
							if (baseMapUrl != null && baseMapUrl.trim().length()>0) {
								gisData.setBaseMapUrl(baseMapUrl);
							}
							try {
								File configFile = gisMapView.getConfigFile();
								Util.updateXML(configFile,gisData);
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}
	
	/**
	 * Same flow as the base map dialog, but for the pipe network map URL held in GisData.
	 */
	private class GsMapClickListener implements OnClickListener{
		public void onClick(View v) {
			final EditText gsMapEdtView = new EditText(mContext);
			gsMapEdtView.setText(gisData.getGsMapUrl());
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("地图管网图设置").setMessage("管网图地址：")
					.setIcon(android.R.drawable.ic_dialog_info).setView(gsMapEdtView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String strMapUrl = gsMapEdtView.getText().toString();
							if (strMapUrl != null && strMapUrl.trim().length()>0) {
								gisData.setGsMapUrl(strMapUrl);
							}
							try {
								File configFile = gisMapView.getConfigFile();
								Util.updateXML(configFile,gisData);
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}
	
	/**
	 * Unlike the other two map dialogs, the input is stored without a blank check, so an empty
	 * entry replaces the stored URL.
	 */
	private class ShadowMapClickListener implements OnClickListener{
		public void onClick(View v) {
			final EditText shaDowMapEdtView = new EditText(mContext);
			shaDowMapEdtView.setText(gisData.getShadowMapUrl());
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("地图影像图设置").setMessage("影像图地址：")
					.setIcon(android.R.drawable.ic_dialog_info).setView(shaDowMapEdtView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String strMapUrl = shaDowMapEdtView.getText().toString();
							gisData.setShadowMapUrl(strMapUrl);
							try {
								File configFile = gisMapView.getConfigFile();
								Util.updateXML(configFile,gisData);
							} catch (Exception e) {
							}
							dialog.dismiss();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}

	/**
	 * A new IpSettingView is built on each click, and its three values are saved as strings. The
	 * access.info value is what UpdateClickListener later reads as the service URL.
	 */
	private class IpClickListener implements OnClickListener {
		public void onClick(View v) {
			ipSettingView = new IpSettingView(mContext);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("IP地址设置")
					.setIcon(android.R.drawable.ic_dialog_info).setView(ipSettingView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String strInfoUrl = ipSettingView.getInfoContent();
							String strSearchHead = ipSettingView.getSearchHeadContent();
							String strSearchStern = ipSettingView.getSearchSternContent();
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("access.info", strInfoUrl);// 查询IP
							editor.putString("access.search.head", strSearchHead);// 查询头
							editor.putString("access.search.stern", strSearchStern);// 查询尾

							// commit writes synchronously, so the new values are on disk before
							// the dialog closes.
							editor.commit();
							dialog.dismiss();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}

	/**
	 * The preference is 1-based and the list index is 0-based. A stored 2 preselects the second
	 * item, and picking the first item writes 1. Choosing an item saves it and closes the dialog
	 * with no confirm button.
	 */
	private class ResultShowClickListener implements OnClickListener {
		public void onClick(View v) {
			int initWhich = 0;
			int initvalue = sharedPreferences.getInt("access.result.show", 1);
			initWhich = initvalue - 1;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("结果显示格式")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(new String[] { "树状", "列表" }, initWhich, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int index = which + 1;
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("access.result.show", index);
							editor.commit();
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}

	/**
	 * Same 1-based mapping as the result format dialog: a stored 1 selects local coordinates and a
	 * stored 2 selects WGS84.
	 */
	private class CoordinateClickListener implements OnClickListener {
		public void onClick(View v) {
			int initWhich = 0;
			int initvalue = sharedPreferences.getInt("map.coordinate", 1);
			initWhich = initvalue - 1;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("地图坐标选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(new String[] { "地方坐标", "经纬度(WGS84)" }, initWhich, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int index = which + 1;
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("map.coordinate", index);
							editor.commit();
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}
	
	/**
	 * Writes the index that getCharsetName reads, so the item order here must match that method's
	 * 1, 2, 3 mapping.
	 */
	private class ChartSetClickListener implements OnClickListener {
		public void onClick(View v) {
			int initWhich = 0;
			int initvalue = sharedPreferences.getInt("access.chartsetname", 1);
			initWhich = initvalue -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("编码选择")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(new String[] { "UTF-8", "GB2312","GBK" }, initWhich, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int index = which + 1;
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("access.chartsetname", index);
							editor.commit();
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}

	/**
	 * A status of 1 edits the search layer list and a status of 2 edits the device category
	 * keywords; the status is also passed to LayersSettingView.
	 */
	private class SearchLayerClickListener implements OnClickListener {
		private int status;

		public SearchLayerClickListener(int status) {
			this.status = status;
		}

		public void onClick(View v) {
			layersSettingView = new LayersSettingView(mContext, this.status);

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("查询图层数")
					.setIcon(android.R.drawable.ic_dialog_info).setView(layersSettingView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String strInfoUrl = layersSettingView.getInfoContent();
							SharedPreferences.Editor editor = sharedPreferences.edit();
							// With any other status nothing is written, though the commit still
							// runs.
							if (status == 1) {
								editor.putString("search.layer", strInfoUrl);
							} else if (status == 2) {
								editor.putString("search.layer.sblb.keywords", strInfoUrl);// 设备类别关键字
							}
							editor.commit();
							dialog.dismiss();
						}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}

	/**
	 * The index from 1 to 5 picks which table to refresh: device category, dictionary, relation,
	 * advice code or advice sum. Clicks do nothing when tableData is null.
	 */
	private class UpdateClickListener implements OnClickListener {
		private int index;

		public UpdateClickListener(int index) {
			this.index = index;
		}

		public void onClick(View v) {
			if (tableData != null) {
				if (updateTask == null) {
					updateTask = new UpdateTableTask(mContext, gisMapView.getDatabase());
				}
				final String infoUrl = sharedPreferences.getString("access.info",
						"http://192.168.0.71/WebService/CommonService.asmx/CommonSelect?ConnSection=PropDBConn");
				// The URL and charset are read at click time, so changes made in the IP or charset
				// dialogs take effect on the next update.
				updateTask.setUrlCharsetname(infoUrl,getCharsetName());
				String message = null;
				// An index outside 1 to 5 leaves the message null and starts no task when
				// confirmed.
				if (index == 1) {
					message = "你是否确定更新设备类别信息？";
				} else if (index == 2) {
					message = "你是否确定更新词语表信息？";
				} else if (index == 3) {
					message = "你是否确定更新" + tableData.getRelationExplain() + "信息？";
				} else if (index == 4) {
					message = "你是否确定更新" + tableData.getAdviceCodeExplain() + "信息？";
				} else if (index == 5) {
					message = "你是否确定更新" + tableData.getAdviceSumExplain() + "信息？";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("信息更新")
						.setIcon(android.R.drawable.ic_dialog_info).setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							// Passes the table name and its label to the shared task; the dialog
							// closes through AlertDialog's default button handling.
							public void onClick(DialogInterface dialog, int which) {
								if (index == 1) {
									updateTask.executeTask(tableData.getSblbName(), tableData.getSblbExplain());
								} else if (index == 2) {
									updateTask.executeTask(tableData.getDictName(), tableData.getDictExplain());
								} else if (index == 3) {
									updateTask.executeTask(tableData.getRelationName(), tableData.getRelationExplain());
								} else if (index == 4) {
									updateTask.executeTask(tableData.getAdviceCodeName(), tableData.getAdviceCodeExplain());
								} else if (index == 5) {
									updateTask.executeTask(tableData.getAdviceSumName(), tableData.getAdviceSumExplain());
								}
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				if (mDialog == null || !mDialog.isShowing()) {
					mDialog = builder.create();
					mDialog.show();
				}
			}
		}

	}

	/**
	 * Edits which function ids appear in the menu; list position i stands for id i + 1.
	 */
	private class ActionShowClickListener implements OnClickListener {
		public void onClick(View v) {
			// 当前配置功能项
			final String strvalue = sharedPreferences.getString("menu.action", "1;2;3;4;5;6;7");
			final int[] intvalues = Util.getSplits(strvalue);
			final String[] items = PropertyType.items;
			final boolean[] checkedItems = new boolean[items.length];
			// For example, "1;3" sets checkedItems[0] and checkedItems[2]; ids of zero or below
			// are skipped.
			for (int key : intvalues) {
				if (key > 0) {
					checkedItems[key - 1] = true;
				}
			}
			// Labels from the map view's sparse array, keyed by PropertyType.initIds, replace the
			// defaults at the same position; they are written into the PropertyType.items array
			// itself.
			SparseArray<String> detailSparse = gisMapView.getDetailSparse();
			if (detailSparse != null) {
				int[] initIds = PropertyType.initIds;
				for (int i = 0; i < initIds.length; i++) {
					items[i] = detailSparse.get(initIds[i], items[i]);
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("功能显示")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// Toggles are kept only in this local array, so cancel discards them.
							checkedItems[which] = isChecked;
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Rebuilds the id string in list order; checked positions 0, 2 and 3
							// give "1;3;4". If nothing is checked, an empty string is stored, and
							// the next showFloatingView then hides the advice rows.
							String strCnt = null;
							for (int i = 0; i < checkedItems.length; i++) {
								if (checkedItems[i]) {
									if (strCnt == null || strCnt.trim().length() == 0) {
										strCnt = Integer.toString((i + 1));
									} else {
										strCnt += ";" + (i + 1);
									}
								}
							}
							if (strCnt == null)
								strCnt = "";
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("menu.action", strCnt);
							editor.commit();
							dialog.dismiss();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = builder.create();
				mDialog.show();
			}
		}
	}
}
