/*
 * Runs an identify query for a given geometry as soon as it is constructed and shows the results
 * in a tree or list view chosen by a stored preference. status picks the service URL (1 the query
 * URL, 2 the category keyword URL) and is passed to the parameter builder. It also tells the
 * result callback whether this is a keyword query. CommandProcessor shows a progress dialog and
 * queries in the background. It groups rows by category display name when the tree view is chosen
 * and reports out-of-memory or empty outcomes with toasts.
 */
package com.common.evrelin.basic.map.touchopt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.map.opt.IdentifyOpt;
import com.esri.core.geometry.Geometry;
import com.esri.core.tasks.ags.identify.IdentifyParameters;
import com.esri.core.tasks.ags.identify.IdentifyResult;
import com.esri.core.tasks.ags.identify.IdentifyTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * 点击查询
 */

public class TouchQueryOpt {
	private Geometry mGeometry;
	private GisMapView gisMapView;
	private int status = 0;//0:默认值  1:查询当前显示图层  2:sblb查询
	private Context mContext;
	private SharedPreferences sharedPreferences;

	public TouchQueryOpt(Context context,GisMapView gisMapView,Geometry geometry,int status) {
		this.mContext=context;
		this.mGeometry = geometry;
		this.gisMapView = gisMapView;
		this.status = status;
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(mContext);
		// The task starts from the constructor, so creating an instance triggers the query; each
		// query needs a new instance.
		CommandProcessor commandProcessor = new CommandProcessor();
		commandProcessor.execute();
	}

	private class CommandProcessor extends AsyncTask<Void, Void, Void> {
		private IdentifyOpt identifyOpt;
		private IdentifyTask mIdentifyTask;
		private IdentifyResult[] results;
		private ProgressDialog mDialog;
		private ArrayList<String> groupList;
		private HashMap<String, ArrayList<HashMap<String, Object>>> attentionList;
		private ArrayList<HashMap<String, Object>> resultList;
		private String chinese = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$";
		private boolean isOOM = false;

		@Override
		public void onPreExecute() {
			identifyOpt = new IdentifyOpt(gisMapView);
			String url = null;
			// Only statuses 1 and 2 select a URL.
			if (status == 1) {
				url = gisMapView.getQueryUrl();
			} else if (status == 2) {
				url = gisMapView.getQuerySblbKeywordsUrl();
			}
			mIdentifyTask = new IdentifyTask(url);

			if (mDialog == null) {
				mDialog = new ProgressDialog(mContext);
			}
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setMessage("正在检索地图数据,请稍后...");
			mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The outer catches also cover result processing and grouping, not only the request;
			// an out-of-memory error anywhere sets isOOM.
			try {
				IdentifyParameters identifyParams = identifyOpt.getParameters(mGeometry, status);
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
				// There is no early return when results is null, so processing runs anyway;
				// onPostExecute still shows the not-found toast in that case.
				int initvalue = sharedPreferences.getInt("access.result.show", 1);

				TableData tableData = gisMapView.getTableData();
				resultList = identifyOpt.resultDisposeOpt(results, tableData);
				// The callback may replace the list; its flag is true only for status 2.
				GisMapView.GisQueryCallback gisQueryCallback = gisMapView.getGisQueryCallback();
				if (gisQueryCallback != null) {
					boolean isSblbKeywords = false;
					if (status == 2) {
						isSblbKeywords = true;
					}
					resultList = gisQueryCallback.initQueryResult(resultList, isSblbKeywords);
				}
				if (initvalue == 1) {
					configTreeData();
				} else if (initvalue == 2) {
					gisMapView.setQueryListresult(resultList);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError error) {
				error.printStackTrace();
				isOOM = true;
			}
			return null;
		}

		/**
		 * Groups rows by the display name of "sblb" into groupList, in first-seen order without
		 * duplicates, and into attentionList, which maps each name to its rows. Rows with no key
		 * or no resolvable name are skipped, and each kept row's "sblb" is rewritten to that name.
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
				currMap.put("sblb", chineseName);
				rt.add(currMap);
			}
		}

		/**
		 * Maps a category code to its LBMC display name from the table named by TableData, or
		 * "SBLB" by default. Returns the first nonblank value, otherwise the last value read, or
		 * null when there are no rows or an error occurs.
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
			// Results are shown only if the dialog is still up; the out-of-memory message takes
			// precedence over the not-found check.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				if (isOOM) {
					Toast.makeText(mContext, "查询到的信息过多，请缩小范围重新检索!", Toast.LENGTH_SHORT).show();
				} else {
					if (results == null) {
						Toast.makeText(mContext, "未查询到相关信息!", Toast.LENGTH_SHORT).show();
						return;
					}
					// Preference 1 opens the tree view from groupList and attentionList, 2 opens
					// the list view from resultList, and other values show nothing.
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
