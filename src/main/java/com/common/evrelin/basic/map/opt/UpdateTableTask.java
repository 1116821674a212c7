/*
 * Downloads one table's contents from a web service and replaces the rows of the matching local
 * SQLite table. executeTask appends "&SQL=" and the URL-encoded "SELECT * FROM <table>" to the
 * stored URL, then starts an UpdateTask. In the background that task fetches the response through
 * NetworkSynchroAccess, reads a JSON array out of the XML reply with WebGisResultHandler, then
 * deletes and reinserts rows in batches inside one outer transaction, which commits only when
 * every batch succeeded. setUrlCharsetname must be called before executeTask, because both the URL
 * and the encoding come from the fields it sets.
 */
package com.common.evrelin.basic.map.opt;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.common.evrelin.basic.analysis.WebGisResultHandler;
import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.network.SynchroResp;
import com.common.evrelin.basic.network.access.NetworkSynchroAccess;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 下载web端数据任务<br>
 * 下载数据完成后，本地数据表进行对下载的数据表进行数据更新
 * */
public class UpdateTableTask {

	private Context mContext;

	private SQLiteDatabase database;

	private String infoUrl;

	private String charsetName;

	/**
	 * One dialog shared by every UpdateTask this object starts; tasks running together overwrite
	 * its message, and whichever finishes first dismisses it.
	 */
	private ProgressDialog mDialog;

	public UpdateTableTask(Context mContext, SQLiteDatabase database) {
		this.mContext = mContext;
		this.database = database;

		mDialog = new ProgressDialog(mContext);
		mDialog.setCanceledOnTouchOutside(false);
	}

	public void setUrlCharsetname(String infoUrl, String charsetname) {
		this.infoUrl = infoUrl;
		this.charsetName = charsetname;
	}

	/**
	 * 执行更新
	 * */
	public void executeTask(String tableName, String explainInfo) {
		String SQL_COMMAND = "SELECT * FROM " + tableName;
		// String.valueOf turns an unset URL into "null"; for table T the suffix becomes
		// "&SQL=SELECT+*+FROM+T", because URLEncoder encodes spaces as + and leaves * as it is.
		String updateUrl = new StringBuilder(String.valueOf(infoUrl)).append("&SQL=")
				.append(changeChartSet(SQL_COMMAND)).toString();
		UpdateTask updateTask = new UpdateTask(updateUrl, tableName,
				explainInfo);
		updateTask.execute();
	}

	private class UpdateTask extends AsyncTask<Void, Integer, Void> {

		private String updateUrl;

		private String tableName;

		private String explainInfo;

		/**
		 * Total number of rows in the downloaded array, shown as the denominator of the progress
		 * message.
		 */
		private int initMax;

		/**
		 * 0表示还未更新，1表示当前已更新部分，2表示成功更新完成，3表示更新失败
		 * */
		private int initUpdateStatus;

		private UpdateTask(String updateUrl, String tableName,
				String explainInfo) {
			this.updateUrl = updateUrl;
			this.tableName = tableName;
			this.explainInfo = explainInfo;
		}

		@Override
		public void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible while the
			// request is made.
			mDialog.setMessage("正在查找‘" + explainInfo + "’数据更新信息,请稍后...");
			if (!mDialog.isShowing())
				mDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			NetworkSynchroAccess synchroAccess = null;
			try {
				synchroAccess = new NetworkSynchroAccess(AccessType.INTURLGET);
				synchroAccess.setCommandUrl(updateUrl);
				synchroAccess.setChartSetName(charsetName);
				SynchroResp synchroResp = synchroAccess.synchroresp();
				String strrt = synchroResp.getResult();

				// A null or blank response skips parsing and writing entirely, so the status stays
				// 0 and the generic failure toast is shown.
				if (null != strrt && strrt.trim().length() > 0) {
					// 解析返回的内容
					WebGisResultHandler analysisHandler = new WebGisResultHandler();
					SAXParserFactory saxparserfactory = null;
					SAXParser parser = null;
					try {
						saxparserfactory = SAXParserFactory.newInstance();
						parser = saxparserfactory.newSAXParser();
						XMLReader xmlreader = parser.getXMLReader();
						xmlreader.setContentHandler(analysisHandler);
						xmlreader.parse(new InputSource(new StringReader(strrt)));
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// 获取到的值为json串
					strrt = analysisHandler.getResultCnt();
					// 解析返回的json数据，并进行数据更新；全部更新成功才提交，否则保留原有数据
					database.beginTransaction();
					// Android SQLite nests the inner transactions of manipulateInfoFromSql and
					// insertRows inside this one, so the DELETE and every insert are rolled back
					// together unless this outer transaction is marked successful.
					try {
						analysisJsonInDB(strrt);
						// Only status 2 commits; for example, status 3 after a failed batch rolls
						// everything back, so the table keeps its previous rows.
						if (initUpdateStatus == 2) {
							database.setTransactionSuccessful();
						}
					} finally {
						database.endTransaction();
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * 解析返回的json数据，并进行数据更新
		 * */
		private void analysisJsonInDB(String strrt) {
			if (null == strrt || strrt.trim().length() == 0) {
				return;
			}
			// 获得列名
			ArrayList<String> columnList = null;
			try {
				// A table with no columns, or one that does not exist, yields an empty list, and
				// the method returns before deleting anything.
				columnList = getColumnNamesFromTableName(tableName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (null == columnList || columnList.size() == 0) {
				return;// 本地表列名获取为空时
			}

			// 先清空数据,然后添加数据
			String sql = "DELETE FROM " + tableName;
			boolean isSuccess = false;
			try {
				// The table is cleared inside the outer transaction, so the delete takes effect
				// only if the status reaches 2.
				isSuccess = manipulateInfoFromSql(sql);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (!isSuccess) {
				return;
			}

			ArrayList<ContentValues> rowBatch = new ArrayList<ContentValues>();

			// 将单条语句转换为json数组
			JSONArray jsarray = null;
			try {
				// The payload must be a JSON array of objects, one per row; anything else returns
				// with status 0.
				jsarray = new JSONArray(strrt);
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
			// An empty array never sets the status past 0, so the outer transaction rolls back and
			// the old rows stay.
			int initSize = jsarray.length();
			initMax = initSize;
			publishProgress(0);

			for (int i = 0; i < initSize; i++) {
				ContentValues rowValues = new ContentValues();
				String strKey, strValue;

				JSONObject jsobj = null;
				try {
					jsobj = jsarray.getJSONObject(i);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return;
				}

				// Only the local table's columns are looked up, so JSON keys with no matching
				// column are ignored.
				for (Iterator<String> it = columnList.iterator(); it.hasNext();) {
					strKey = it.next();

					strValue = "";
					try {
						// getString throws when the key is absent; the value then stays "" and the
						// upper-case and lower-case spellings of the column name are tried next.
						strValue = jsobj.getString(strKey);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 尝试取两种情况
					if (null == strValue || strValue.trim().length() == 0) {
						try {
							strValue = jsobj.getString(strKey.toUpperCase(Locale.getDefault()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (null == strValue || strValue.trim().length() == 0) {
						try {
							strValue = jsobj.getString(strKey.toLowerCase(Locale.getDefault()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Every value is stored as text, and a column found under none of the three
					// spellings gets "".
					rowValues.put(strKey, String.valueOf(strValue));
				}
				publishProgress(i + 1);
				rowBatch.add(rowValues);

				// 每30条进行数据更新
				if ((i != (initSize - 1)) && i != 0 && (i % 30) == 0) {
					//开始更新
					boolean isSubSuccess = false;
					// Batches are flushed at i = 30, 60, …, but never at the last index, so the
					// first batch holds rows 0–30 (31 rows) and later ones hold 30; the final row
					// always goes to the remainder insert below.
					try {
						isSubSuccess = insertRows(rowBatch);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (isSubSuccess) {
						if (initUpdateStatus == 0) {
							initUpdateStatus = 1; // 更新部分成功
						}
						rowBatch.clear();
					} else {
						// A failed batch is not cleared, so its rows go into the next insert
						// attempt together with the new ones.
						initUpdateStatus = 3;
					}
				}
			}
			
			//尚有未更新完成的数据
			if (!rowBatch.isEmpty()) {
				try {
					// Remainder insert: success gives status 2 unless a batch already set 3, while
					// failure leaves the status at 0 or 1, so nothing is committed.
					boolean tempback = insertRows(rowBatch);
					if (tempback) {
						//更新完成数据,还要判断之前是否出现过错误情况!
						if(initUpdateStatus != 3){
							initUpdateStatus = 2;//成功数据更新
						}
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			//上面所有数据更新完成
			if (initUpdateStatus == 1) {
				initUpdateStatus = 2;//成功数据更新
			}
		}

		private boolean insertRows(ArrayList<ContentValues> rows) throws Exception {
			boolean isSuccess = false;
			try {
				database.beginTransaction();
				for (ContentValues row : rows) {
					// insertOrThrow throws on a constraint violation; the exception propagates
					// after endTransaction, and the caller catches it.
					database.insertOrThrow(tableName, null, row);
				}
				database.setTransactionSuccessful();
				isSuccess = true;
			} finally {
				database.endTransaction();
			}
			return isSuccess;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread; values[0] is the number of rows parsed so far, shown against
			// initMax.
			try {
				if (null != mDialog) {
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
					mDialog.setMessage("正在更新‘'" + explainInfo + "'’数据，请稍候...\n"
							+ "已下载:" + values[0] + "/" + initMax);
				}
			} catch (Exception e) {
				Log.error(e);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The toast appears only while the dialog is still showing; a task finishing after
			// another task has dismissed the shared dialog shows none.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				if (initUpdateStatus == 2) {
					Toast.makeText(mContext, explainInfo + "数据信息更新成功!",
							Toast.LENGTH_SHORT).show();
				} else if (initUpdateStatus == 3) {
					Toast.makeText(mContext, explainInfo + "数据部分信息更新失败!",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, explainInfo + "数据信息更新失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * 获得指定表中的字段名
	 * */
	public ArrayList<String> getColumnNamesFromTableName(String tableName)
			throws Exception {
		ArrayList<String> rt = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// table_info returns one row per column, and the name column is read from each; an
			// unknown table gives no rows and so an empty list.
			String sql = "PRAGMA  table_info([" + tableName + "]) ";
			cursor = database.rawQuery(sql, new String[] {});
			while (cursor.moveToNext()) {
				String columnName = cursor.getString(cursor
						.getColumnIndexOrThrow("name"));
				rt.add(columnName);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception e2) {
					throw e2;
				}
			}
		}
		return rt;
	}

	/**
	 * 更改字符集
	 * */
	public String changeChartSet(String content) {
		try {
			// Encodes with the configured charset; if that charset is unsupported, the content is
			// returned unencoded.
			content = URLEncoder.encode(content, this.charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 执行加；连接的sql。即有多重sql脚本<br>
	 * 这个方法用于更新两条sql之间用；号隔开<br>
	 * 如建表或更新sql等
	 * */
	public boolean manipulateInfoFromSqlSplit(String sqlSplit) throws Exception {
		boolean isSuccess = false;
		try {
			database.beginTransaction();
			// split drops trailing empty strings, so "A;B;" runs A and B; every statement shares
			// one transaction, and any failure rolls all of them back and rethrows.
			String[] strsqls = sqlSplit.split("\\;");
			for (String sql : strsqls) {
				database.execSQL(sql);
			}
			database.setTransactionSuccessful();
			isSuccess = true;
		} catch (Exception e) {
			throw e;
		} finally {
			database.endTransaction();
		}
		return isSuccess;
	}
	
	/**
	 * 执行sql脚本<br>
	 * 如建表,更新sql等
	 * */
	private boolean manipulateInfoFromSql(String sql) throws Exception{
		boolean isSuccess=false;
		try {
			// Used for the DELETE in analysisJsonInDB; this inner commit is nested in the outer
			// transaction and becomes permanent only when that outer transaction commits.
			database.beginTransaction();
			database.execSQL(sql);
			database.setTransactionSuccessful();
			isSuccess=true;
		} catch (Exception e) {
			throw e;
		}finally{
			database.endTransaction();
		}
		return isSuccess;
	}

}
