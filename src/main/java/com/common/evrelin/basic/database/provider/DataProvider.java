/*
 * Static helpers run SQL against an Android SQLiteDatabase and either turn the result Cursor into
 * strings or run statements that return nothing. Read methods call rawQuery, walk the cursor row
 * by row and convert each cell to a String, then return it as a list, a map, a single value or a
 * count; the cursor is always closed in a finally block. Write methods build INSERT, UPDATE or
 * DELETE text and run it with execSQL between beginTransaction and endTransaction, so it commits
 * only if no exception occurs. Values pass through quoteSqlValue or escapeSqlValue, while table
 * and column names are spliced in as given. When db is null, most methods skip all work and return
 * null, false or 0; only the two statement builders without a db parameter work without one.
 */
package com.common.evrelin.basic.database.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.common.evrelin.basic.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 功能：用于解析Sql中的数据
 *
 */
public class DataProvider {	
	/**
	 * 功能：将Sql中的结果转化为LinkedList<LinkedHashMap<String,String>>
	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static LinkedList<LinkedHashMap<String,String>> getAllInfoFromSqlAsMap(SQLiteDatabase db, String sql) throws Exception {	
		// Stays null only when db is null, so a caller can tell "no database" (null) from "query
		// returned no rows" (empty list).
		LinkedList<LinkedHashMap<String,String>> mapInfo = null;
		//将查询的每一列数据返回
		if (db != null) {
			// The SDK level is read once per call because Cursor.getType exists only from
			// HONEYCOMB on; below that level every cell is read with getString.
			int sdkVersion = Util.getAndroidSDKVersion();
			Cursor cursor = null;
			// The list is created before the query runs, so a query with zero rows returns an
			// empty list rather than null.
			mapInfo = new LinkedList<LinkedHashMap<String,String>>();
			try {
				//执行Sql脚本
				cursor = db.rawQuery(sql, new String[0]); 
				// The cursor starts before the first row, so the first moveToNext lands on row one
				// and the loop ends after the last row.
				while (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           // LinkedHashMap keeps the columns in SELECT order; if two result columns share
		           // a name (for example id from two joined tables), they share one key and the
		           // later column's value overwrites the earlier one.
		           LinkedHashMap<String,String> columnDataList = new LinkedHashMap<String,String>();
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnName = cursor.getColumnName(i);
		        	   String columnContent;
		        	   if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			        	   // Here the index is looked up again from the column name instead of
			        	   // using i, so the cell read is whichever column the cursor resolves
			        	   // that name to.
			        	   int type = cursor.getType(cursor.getColumnIndex(columnName));	        	   
			        	   if (type == Cursor.FIELD_TYPE_STRING) {
			        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			        		   columnDataList.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_INTEGER) {
			        		   long nContent = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
			        		   // Integers are read as long so values beyond the int range keep
			        		   // every digit, for example 5000000000 becomes "5000000000".
			        		   columnContent = Long.toString(nContent);
			        		   columnDataList.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_NULL) {
			        		   // SQL NULL becomes an empty string on this path, so callers cannot
			        		   // tell NULL from stored empty text.
			        		   columnContent = "";
			        		   columnDataList.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_FLOAT) {
			        		   double nContent = cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
			        		   // Double.toString switches to exponent form for large or small
			        		   // magnitudes, so 3.5 gives "3.5" but 1e10 gives "1.0E10".
			        		   columnContent = Double.toString(nContent);
			        		   columnDataList.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_BLOB) {
			        		   byte[] blobs = cursor.getBlob(cursor.getColumnIndexOrThrow(columnName));
			        		   // The blob bytes are decoded with the platform default charset, so
			        		   // binary data that is not valid text comes back with replacement
			        		   // characters.
			        		   columnContent = new String(blobs);
			        		   columnDataList.put(columnName, columnContent);
			        	   }
			        	   else {
			        		   // Catches any type code not matched above and falls back to
			        		   // getString.
			        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			        		   columnDataList.put(columnName, columnContent);
			        	   }
		        	   }
		        	   else {
		        		   // Pre-HONEYCOMB path: no type check is done and NULL is not mapped to
		        		   // "", so the stored value is whatever getString returns.
		        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		        		   columnDataList.put(columnName, columnContent);
		        	   }
		           }
		           // Rows are appended in cursor order, so the list keeps the query's ORDER BY.
		           mapInfo.addLast(columnDataList);
		        }
			}
			catch(Exception e) {
				// Rethrown unchanged; the try block exists so that the finally block can close the
				// cursor on every exit path.
				throw e;
			}
			finally {
				if (cursor != null) {
					// Closing in finally frees the cursor's window on both success and failure; if
					// close itself throws, that exception leaves the method in place of any
					// exception already being thrown.
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return mapInfo;
	}
	
	/**
	 * 功能：将Sql中的结果转化为LinkedList<ArrayList<String>>
	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static LinkedList<ArrayList<String>> getAllInfoFromSqlAsList(SQLiteDatabase db, String sql) throws Exception {	
		LinkedList<ArrayList<String>> mapInfo = null;
		//将查询的每一列数据返回
		if (db != null) {
			int sdkVersion = Util.getAndroidSDKVersion();
			Cursor cursor = null;
			// True only while the first row is being read, so column names are collected once and
			// not repeated for every row.
			boolean bIsFirst = true;
			mapInfo = new LinkedList<ArrayList<String>>();
			try {
				//执行Sql脚本
				cursor = db.rawQuery(sql, new String[0]); 
				// Header row filled from the first data row's column names; it is never null, so
				// the check below only tests its size.
				ArrayList<String> columnList = new ArrayList<String>();
				while (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           ArrayList<String> columnDataList = new ArrayList<String>();
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnName = cursor.getColumnName(i);
		        	   // Names come from the cursor, so aliases in the SELECT (AS x) appear here
		        	   // instead of the underlying column names.
		        	   if (bIsFirst == true) {
		        		   columnList.add(columnName);
		        	   }
		        	   String columnContent;
		        	   if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			        	   // Unlike the map-based readers, cells are read by position i, so
			        	   // columns that share a name keep separate values.
			        	   int type = cursor.getType(i);	        	   
			        	   if (type == Cursor.FIELD_TYPE_STRING) {
			        		   columnContent = cursor.getString(i);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_INTEGER) {
			        		   long nContent = cursor.getLong(i);
			        		   columnContent = Long.toString(nContent);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_NULL) {
			        		   columnContent = "";
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_FLOAT) {
			        		   double nContent = cursor.getDouble(i);
			        		   columnContent = Double.toString(nContent);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_BLOB) {
			        		   byte[] blobs = cursor.getBlob(i);
			        		   columnContent = new String(blobs);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else {
			        		   columnContent = cursor.getString(i);
			        		   columnDataList.add(columnContent);
			        	   }
		        	   }
		        	   else {
		        		   columnContent = cursor.getString(i);
		        		   columnDataList.add(columnContent);
		        	   }
		           }
		           mapInfo.addLast(columnDataList);
		           bIsFirst = false;
		        }
				// The header is added to the front only after at least one row has been read,
				// because names are collected inside the row loop; for rows (1,a),(2,b) of columns
				// id,name the result is [[id,name],[1,a],[2,b]], and with no rows it is an empty
				// list with no header.
				if (columnList != null && columnList.size() > 0) {
					mapInfo.addFirst(columnList);
				}
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return mapInfo;
	}
	
	/**
	 * 功能：将Sql中的结果转化为LinkedList<ArrayList<String>>
	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static LinkedList<ArrayList<String>> getInfoFromSql(SQLiteDatabase db, String sql) throws Exception {	
		// Same cell conversion as getAllInfoFromSqlAsList, but without a header row, so element 0
		// is the first data row.
		LinkedList<ArrayList<String>> mapInfo = null;
		//将查询的每一列数据返回
		if (db != null) {
			int sdkVersion = Util.getAndroidSDKVersion();
			Cursor cursor = null;
			mapInfo = new LinkedList<ArrayList<String>>();
			try {
				//执行Sql脚本
				cursor = db.rawQuery(sql, new String[0]); 
				while (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           ArrayList<String> columnDataList = new ArrayList<String>();
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnContent;
		        	   if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			        	   int type = cursor.getType(i);	        	   
			        	   if (type == Cursor.FIELD_TYPE_STRING) {
			        		   columnContent = cursor.getString(i);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_INTEGER) {
			        		   long nContent = cursor.getLong(i);
			        		   columnContent = Long.toString(nContent);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_NULL) {
			        		   columnContent = "";
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_FLOAT) {
			        		   double nContent = cursor.getDouble(i);
			        		   columnContent = Double.toString(nContent);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_BLOB) {
			        		   byte[] blobs = cursor.getBlob(i);
			        		   columnContent = new String(blobs);
			        		   columnDataList.add(columnContent);
			        	   }
			        	   else {
			        		   columnContent = cursor.getString(i);
			        		   columnDataList.add(columnContent);
			        	   }
		        	   }
		        	   else {
		        		   columnContent = cursor.getString(i);
		        		   columnDataList.add(columnContent);
		        	   }
		           }
		           mapInfo.addLast(columnDataList);
		       }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return mapInfo;
	}
	
	/**
	 * 功能：将Sql中的结果转化为LinkedList<String>
	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static LinkedList<String> getInfoFromSqlAtList(SQLiteDatabase db, String sql) throws Exception {	
		//将查询的每一列数据返回
		LinkedList<String> rt = null;
		if (db != null) {
			int sdkVersion = Util.getAndroidSDKVersion();
			Cursor cursor = null;
			// Cells from every row go into one flat list, row after row: two rows (1,a),(2,b) give
			// [1, a, 2, b]; callers must know the column count to split it back into rows.
			rt = new LinkedList<String>();
			try {
				//执行Sql脚本
				cursor = db.rawQuery(sql, new String[0]); 
				while (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnContent;
		        	   if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			        	   int type = cursor.getType(i);	        	   
			        	   if (type == Cursor.FIELD_TYPE_STRING) {
			        		   columnContent = cursor.getString(i);
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_INTEGER) {
			        		   long nContent = cursor.getLong(i);
			        		   columnContent = Long.toString(nContent);
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_NULL) {
			        		   columnContent = "";
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_FLOAT) {
			        		   double nContent = cursor.getDouble(i);
			        		   columnContent = Double.toString(nContent);
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_BLOB) {
			        		   byte[] blobs = cursor.getBlob(i);
			        		   columnContent = new String(blobs);
			        		   rt.add(columnContent);
			        	   }
			        	   else {
			        		   columnContent = cursor.getString(i);
			        		   rt.add(columnContent);
			        	   }
		        	   }
		        	   else {
		        		   columnContent = cursor.getString(i);
		        		   rt.add(columnContent);
		        	   }
		           }
		        }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rt;
	}
	
	/**
	 * 功能：将Sql中的结果转化为LinkedHashMap<String, String>
	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static LinkedHashMap<String, String> getInfoFromSqlAtMap(SQLiteDatabase db, String sql) throws Exception {	
		//将查询的每一列数据返回
		LinkedHashMap<String, String> rt = null;
		if (db != null) {
			int sdkVersion = Util.getAndroidSDKVersion();
			Cursor cursor = null;
			// One map is shared by all rows, so each row overwrites the same keys; after rows
			// (id=1),(id=2) the map holds id=2, so the result reflects the last row, in first-seen
			// key order.
			rt = new LinkedHashMap<String, String>();
			try {
				//执行Sql脚本
				cursor = db.rawQuery(sql, new String[0]); 
				while (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnName = cursor.getColumnName(i);
		        	   String columnContent;
		        	   if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			        	   int type = cursor.getType(cursor.getColumnIndex(columnName));	        	   
			        	   if (type == Cursor.FIELD_TYPE_STRING) {
			        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_INTEGER) {
			        		   long nContent = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
			        		   columnContent = Long.toString(nContent);
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_NULL) {
			        		   columnContent = "";
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_FLOAT) {
			        		   double nContent = cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
			        		   columnContent = Double.toString(nContent);
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_BLOB) {
			        		   byte[] blobs = cursor.getBlob(cursor.getColumnIndexOrThrow(columnName));
			        		   columnContent = new String(blobs);
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else {
			        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			        		   rt.put(columnName, columnContent);
			        	   }
		        	   }
		        	   else {
		        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		        		   rt.put(columnName, columnContent);
		        	   }
		           }
		        }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rt;
	}
	
	/**
	 * 功能：将Sql中的结果转化为LinkedHashMap<String, String>
	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static LinkedHashMap<String, String> getFirstInfoFromSqlAtMap(SQLiteDatabase db, String sql) throws Exception {	
		//将查询的每一列数据返回
		LinkedHashMap<String, String> rt = null;
		if (db != null) {
			int sdkVersion = Util.getAndroidSDKVersion();
			Cursor cursor = null;
			rt = new LinkedHashMap<String, String>();
			try {
				//执行Sql脚本
				cursor = db.rawQuery(sql, new String[0]); 
				// "if" instead of "while" reads only the first row; an empty result leaves the map
				// empty, not null.
				if (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnName = cursor.getColumnName(i);
		        	   String columnContent;
		        	   if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			        	   int type = cursor.getType(cursor.getColumnIndex(columnName));	        	   
			        	   if (type == Cursor.FIELD_TYPE_STRING) {
			        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_INTEGER) {
			        		   long nContent = cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
			        		   columnContent = Long.toString(nContent);
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_NULL) {
			        		   columnContent = "";
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_FLOAT) {
			        		   double nContent = cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
			        		   columnContent = Double.toString(nContent);
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_BLOB) {
			        		   byte[] blobs = cursor.getBlob(cursor.getColumnIndexOrThrow(columnName));
			        		   columnContent = new String(blobs);
			        		   rt.put(columnName, columnContent);
			        	   }
			        	   else {
			        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
			        		   rt.put(columnName, columnContent);
			        	   }
		        	   }
		        	   else {
		        		   columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		        		   rt.put(columnName, columnContent);
		        	   }
		           }
		        }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rt;
	}
	
	
	/**
	 * 功能：将Sql中第一条结果转化为LinkedList<String>
	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static LinkedList<String> getFirstInfoFromSqlAtList(SQLiteDatabase db, String sql) throws Exception {	
		//将查询的每一列数据返回
		LinkedList<String> rt = null;
		if (db != null) {
			int sdkVersion = Util.getAndroidSDKVersion();
			Cursor cursor = null;
			rt = new LinkedList<String>();
			try {
				//执行Sql脚本
				cursor = db.rawQuery(sql, new String[0]); 
				// Reads only the first row's cells in column order; an empty result gives an empty
				// list.
				if (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnContent;
		        	   if (sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			        	   int type = cursor.getType(i);	        	   
			        	   if (type == Cursor.FIELD_TYPE_STRING) {
			        		   columnContent = cursor.getString(i);
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_INTEGER) {
			        		   long nContent = cursor.getLong(i);
			        		   columnContent = Long.toString(nContent);
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_NULL) {
			        		   columnContent = "";
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_FLOAT) {
			        		   double nContent = cursor.getDouble(i);
			        		   columnContent = Double.toString(nContent);
			        		   rt.add(columnContent);
			        	   }
			        	   else if(type == Cursor.FIELD_TYPE_BLOB) {
			        		   byte[] blobs = cursor.getBlob(i);
			        		   columnContent = new String(blobs);
			        		   rt.add(columnContent);
			        	   }
			        	   else {
			        		   columnContent = cursor.getString(i);
			        		   rt.add(columnContent);
			        	   }
		        	   }
		        	   else {
		        		   columnContent = cursor.getString(i);
		        		   rt.add(columnContent);
		        	   }
		           }
		        }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rt;
	}
	
	/**
	 * 功能：将Sql中的表格名传入找到该表格的所有列名
	 * @param db	          数据库操作
	 * @param tableName	      表格名
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<String> getColumnNamesFromSql(SQLiteDatabase db, String tableName) throws Exception {	
		//将查询的每一列数据返回
		ArrayList<String> rt = null;
		//执行Sql脚本
		if (db != null) {
			rt = new ArrayList<String>();
			Cursor cursor = null;
			try {
				String sql = "PRAGMA  table_info([" + tableName + "]) ";
				cursor = db.rawQuery(sql, new String[0]); 
				while (cursor.moveToNext()){
		           String columnName = cursor.getString(cursor.getColumnIndexOrThrow("name"));	           
		           rt.add(columnName);
		       }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rt;
	}
	
	/**
	 * 功能：将Sql中的表格名传入找到该表格的所有信息
	 * @param db	          数据库操作
	 * @param tableName	      表格名
	 * @return
	 * @throws Exception
	 */
	public static ArrayList<LinkedHashMap<String,String>> getAllColumnInfoFromSql(SQLiteDatabase db, String tableName) throws Exception {	
		//将查询的每一列数据返回
		ArrayList<LinkedHashMap<String,String>> rt = null;
		//执行Sql脚本
		if (db != null) {
			rt = new ArrayList<LinkedHashMap<String,String>>();
			Cursor cursor = null;
			try {
				String sql = "PRAGMA  table_info([" + tableName + "]) ";
				cursor = db.rawQuery(sql, new String[0]); 
				while (cursor.moveToNext()){
		           int columnCount = cursor.getColumnCount();	           
		           LinkedHashMap<String,String> columnDataMap = new LinkedHashMap<String,String>();	
		           for (int i = 0; i < columnCount; ++ i) {
		        	   String columnName = cursor.getColumnName(i);
		        	   // Every field is read with getString, so numeric fields come back as text
		        	   // and a missing default value as null; no type dispatch is done here.
		        	   String columnContent = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
		        	   columnDataMap.put(columnName, columnContent);
		        	}
		           // A row is added only if it produced at least one entry, so rows with no
		           // columns are skipped.
		           if (columnDataMap != null && columnDataMap.size() > 0) {
		        	   rt.add(columnDataMap);
		           }
		       }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rt;
	}
	
	/**
	 * 功能：将Sql中的表格Name映射出想要的cntStr中的Name的信息
	 * @param db	          数据库操作
	 * @param tableName	      表格名
	 * @param showName	      需要返回的列名
	 * @param columnName	  条件列名
	 * @param columnCnt	      条件值
	 * @return
	 * @throws Exception
	 */
	public static String getKeywordsFromTableNameAndColumnInfo(SQLiteDatabase db, String tableName, String showName, String columnName, String columnCnt) throws Exception {	
		//将查询的每一列数据返回
		String rtStr = null;
		//执行Sql脚本
		if (db != null) {
			Cursor cursor = null;
			try {
				// Only the condition value is escaped by doubling single quotes (O'Brien becomes
				// 'O''Brien'); showName, tableName and columnName are spliced as-is and must be
				// valid SQL text.
				String sql = "SELECT " + showName + " FROM " + tableName + " WHERE " + columnName + " = \'" + escapeSqlValue(columnCnt) + "\'";
				cursor = db.rawQuery(sql, new String[0]); 
				String strTemp = null;
				// Scans rows until it finds a non-blank value; if none is found, rtStr holds the
				// last row's value (possibly null or blank), and with no rows it stays null.
				while (cursor.moveToNext()){
		           strTemp = cursor.getString(cursor.getColumnIndex(showName));	  
		           //没有非空值时返回最后读到的值
		           rtStr = strTemp;
		           // trim() makes whitespace-only values count as blank, so " " does not stop the
		           // scan.
		           if (strTemp != null && strTemp.trim().length() > 0) {
		        	   break;
		           }
		        }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rtStr;
	}
	
	/**
	 * 功能：读取Sql中配置信息
	 * @param db
	 * @param sql_detail
	 * @return
	 * @throws Exception
	 */
	public static boolean configSqlIsTrue(SQLiteDatabase db, String sql_detail) throws Exception {
		//执行Sql脚本
		boolean bIsTrue = false;
		if (db != null) {
			Cursor cursor = null;
			try {
				// True as soon as rawQuery returns without throwing; no row is read, so the result
				// does not depend on what the query returns.
				cursor = db.rawQuery(sql_detail, new String[0]);
				bIsTrue = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return bIsTrue;
	}
	
	/**
	 * 功能：读取表格中的记录数
	 * @param db
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public static long getTableCountFromTableName(SQLiteDatabase db, String tableName) throws Exception {
		//执行Sql脚本
		long nCount = 0;
		if (db != null) {
			Cursor cursor = null;
			try {
				// Table name is spliced in directly; a missing table makes rawQuery throw, and the
				// exception propagates.
				String sql = "SELECT count(*) FROM " + tableName;
				cursor = db.rawQuery(sql, new String[0]);
				// count(*) yields exactly one row; the loop keeps the last value read, which is
				// that row's count.
				while (cursor.moveToNext()) {
					nCount = cursor.getLong(0);
				}
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return nCount;
	}
	
	/**
	 * 功能：读取Sql中的Count
	 * @param db
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public static long getTableCountFromJoinSql(SQLiteDatabase db, String sql) throws Exception {
		//执行Sql脚本
		long nCount = 0;
		if (db != null) {
			Cursor cursor = null;
			try {
				// The caller's SQL must put the count in the first result column; with several
				// rows, the last row's value wins, and with none the result is 0.
				cursor = db.rawQuery(sql, new String[0]);
				while (cursor.moveToNext()) {
					nCount = cursor.getLong(0);
				}
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return nCount;
	}
	
	/**
	 * 功能：根据查询Sql中的表格名和条件读取记录数
	 * @param db
	 * @param sql_detail
	 * @return
	 * @throws Exception
	 */
	public static long getTableCountFromSql(SQLiteDatabase db, String sql_detail) throws Exception {
		//执行Sql脚本
		long nCount = 0;
		if (db != null) {
			Cursor cursor = null;
			try {
				// Rebuilds a count query from a SELECT: "SELECT * FROM user WHERE age > 3 LIMIT 10
				// OFFSET 20" gives table "user" and condition "age > 3 LIMIT 10 OFFSET 20", which
				// becomes "SELECT count(*) FROM user WHERE age > 3" below.
				String tableName = getTableNameFromSql(sql_detail);
				String strWhereInfo = getSearchInfoFromSql(sql_detail);
				// Without a WHERE condition, an empty suffix is used and the count covers the
				// whole table.
				if (strWhereInfo != null && strWhereInfo.trim().length() > 0) {
					strWhereInfo = " WHERE " + strWhereInfo;
				}
				else {
					strWhereInfo = "";
				}
				// 分页的LIMIT/OFFSET不计入总数，否则OFFSET会跳过count的唯一一行
				String sql = "SELECT count(*) FROM " + tableName + strWhereInfo.split("(?i) LIMIT ")[0];
				cursor = db.rawQuery(sql, new String[0]);
				while (cursor.moveToNext()) {
					nCount = cursor.getLong(0);
				}
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return nCount;
	}
	
	/**
	 * 功能：读取Sql中的Count
	 * @param db
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public static int getCountFromSql(SQLiteDatabase db, String sql) throws Exception {
		//执行Sql脚本
		int count = 0;
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, new String[0]);
				while (cursor.moveToNext()) {
					// Read as int, so the count is limited to the 32-bit range, unlike the
					// long-returning count methods.
					count = cursor.getInt(0);
				}
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return count;
	}
	
	/**
	 * 功能：读取Sql结果中第一列的值
	 * @param db
	 * @param sql
	 * @return
	 * @throws Exception
	 */
	public static String getResultFromSql(SQLiteDatabase db, String sql) throws Exception {
		//执行Sql脚本
		String result = null;
		if (db != null) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, new String[0]);
				// Returns the first column of the last row; no rows, or a NULL cell, gives null.
				while (cursor.moveToNext()) {
					result = cursor.getString(0);
				}
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return result;
	}
	
	/**
	 * 功能：获取数据库中的表的名
	 * @param db
	 * @return
	 * @throws Exception
	 */
	public static LinkedList<String> getTablesInfoInDB(SQLiteDatabase db) throws Exception {	
		//将查询的每一列数据返回
		LinkedList<String> rt = null;
		//执行Sql脚本
		if (db != null) {
			rt = new LinkedList<String>();
			Cursor cursor = null;
			try {
				// Lists every entry of type 'table' in sqlite_master, so any internal tables
				// recorded there are included alongside user tables.
				String sql = "SELECT name FROM sqlite_master WHERE type=\'table\'";
				cursor = db.rawQuery(sql, new String[0]); 
				while (cursor.moveToNext()){
		           String strName = cursor.getString(cursor.getColumnIndex("name"));	           
		           rt.addLast(strName);
		       }
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				if (cursor != null) {
					try{cursor.close();}catch(Exception e2){throw e2;}
				}
			}
		}
		return rt;
	}
	
	/**
	 * 功能：用来处理执行无返回值的Sql语句

	 * @param db	          数据库操作
	 * @param sql	          Sql命令
	 * @return
	 * @throws Exception
	 */
	public static boolean manipulateInfoFromSql(SQLiteDatabase db, String sql) throws Exception {	
		boolean rt = false;
		if (db != null) {
			try {
				// The statement runs inside its own transaction; if the caller already has one
				// open, this nests inside it.
				db.beginTransaction();
				//执行Sql脚本
				db.execSQL(sql);
				// Marking success before endTransaction is what commits; if execSQL throws, this
				// line is skipped and endTransaction rolls back.
				db.setTransactionSuccessful();
				// With a non-null db the method either returns true or throws; false only means db
				// was null.
				rt = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				// endTransaction must run on every path, or the database would stay locked in an
				// open transaction.
				db.endTransaction();
			}
		}
		return rt;
	}
	
	/**
	 * 功能：用来处理执行无返回值的Sql语句

	 * @param db	          数据库操作
	 * @param sqlList	      Sql命令列表
	 * @return
	 * @throws Exception
	 */
	public static boolean manipulateInfoFromSql(SQLiteDatabase db, LinkedList<String> sqlList) throws Exception {	
		boolean rt = false;
		if (db != null) {
			try {
				// One transaction covers the whole list, so either every statement takes effect or
				// none does.
				db.beginTransaction();
				// Statements run in list order; an empty list commits nothing and still returns
				// true.
				Iterator<String> it = sqlList.iterator();
				while(it.hasNext()) {
					String sql = it.next();
					//执行Sql脚本
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
				rt = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				db.endTransaction();
			}
		}
		return rt;
	}
	
	/**
	 * 功能：用来处理执行无返回值的Sql语句后断点插入方式

	 * @param db	          数据库操作
	 * @param sqlSplit	      以;分隔的Sql命令
	 * @return
	 * @throws Exception
	 */
	public static boolean manipulateInfoFromSqlSplit(SQLiteDatabase db, String sqlSplit) throws Exception {	
		boolean rt = false;
		if (db != null) {
			try {
				db.beginTransaction();
				// Splits on ';' (escaped because split takes a regex); trailing empty pieces are
				// dropped, so "A;B;" runs A and B, but a semicolon inside a quoted value also
				// splits the statement.
				String[] strsqls = sqlSplit.split("\\;");
				for (String sql : strsqls) {
					//执行Sql脚本
					db.execSQL(sql);
				}
				db.setTransactionSuccessful();
				rt = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				db.endTransaction();
			}
		}
		return rt;
	}
	
	/**
	 * 功能：用来插入数据的Sql语句
	 * @param cntMap	      需要插入的数据
	 * @return
	 * @throws Exception
	 */
	public static String getInsertSqlFromData(HashMap<String, String> cntMap, String tableName) throws Exception {	
		//自动插入数据模式
		try {
			String sql = "INSERT INTO " + tableName;
			String strLeft = null;
			String strRight = null;
			// HashMap order is unspecified, but the column list and value list are built in the
			// same pass, so each value stays aligned with its key.
			Iterator<Map.Entry<String, String>> it = cntMap.entrySet().iterator();
			boolean bIsFirst = true;
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				// null becomes the literal NULL and other values are quoted: "a'b" becomes 'a''b'.
				String value = quoteSqlValue(entry.getValue());
				if (bIsFirst == true) {
					strLeft = key;
					strRight = value;
					bIsFirst = false;
				}
				else {
					strLeft += ("," + key);
					strRight += (", " + value);
				}
			}
			// Example: {name=Tom, age=null} for table user gives "INSERT INTO user (name,age)
			// VALUES ('Tom', NULL)", with column order following map iteration.
			sql += (" (" + strLeft + ") VALUES (" + strRight + ")");
			return sql;
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * 功能：用来插入数据的Sql语句，此方法可能比较効率低，请尽量调用无db的方法
	 * @param cntMap	      需要插入的数据
	 * @param tableName       特定的table
	 * @return
	 * @throws Exception
	 */
	public static String getInsertSqlFromData(SQLiteDatabase db, HashMap<String, String> cntMap, String tableName) throws Exception {	
		//自动插入数据模式
		if (db != null) {
			try {
				ArrayList<String> rtList = getColumnNamesFromSql(db, tableName);
				String sql = "INSERT INTO " + tableName;
				String strLeft = null;
				String strRight = null;
				Iterator<Map.Entry<String, String>> it = cntMap.entrySet().iterator();
				boolean bIsFirst = true;
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					String value = quoteSqlValue(entry.getValue());
					if (bIsFirst == true) {
						// Keys that are not table columns (compared case-insensitively) are
						// dropped, and bIsFirst is cleared only when a key is kept, so the first
						// kept key gets no leading comma: {Name=Tom, x=1} on table(name) gives
						// "(Name) VALUES ('Tom')".
						if(isExistForTable(rtList, key)) {
							strLeft = key;
							strRight = value;
							bIsFirst = false;
						}
					}
					else {
						if(isExistForTable(rtList, key)) {
							strLeft += ("," + key);
							strRight += (", " + value);
						}
					}
				}
				sql += (" (" + strLeft + ") VALUES (" + strRight + ")");
				return sql;
			}
			catch(Exception e) {
				throw e;
			}
		}
		return null;
	}
	
	/**
	 * 功能：用来插入数据
	 * @param db	          数据库操作
	 * @param cntMap	      需要插入的数据
	 * @param tableName       特定的table
	 * @return
	 * @throws Exception
	 */
	public static boolean insertInfoFromData(SQLiteDatabase db, HashMap<String, String> cntMap, String tableName) throws Exception {	
		//自动插入数据模式
		boolean rt = false;
		if (db != null) {
			try {
				// The column lookup and the insert share this transaction, so a failure anywhere
				// rolls back the whole call.
				db.beginTransaction();
				ArrayList<String> rtList = getColumnNamesFromSql(db, tableName);
				String sql = "INSERT INTO " + tableName;
				String strLeft = null;
				String strRight = null;
				Iterator<Map.Entry<String, String>> it = cntMap.entrySet().iterator();
				boolean bIsFirst = true;
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					String value = quoteSqlValue(entry.getValue());
					if (bIsFirst == true) {
						if(isExistForTable(rtList, key)) {
							strLeft = key;
							strRight = value;
							bIsFirst = false;
						}
					}
					else {
						if(isExistForTable(rtList, key)) {
							strLeft += ("," + key);
							strRight += (", " + value);
						}
					}
				}
				// Same filtering as getInsertSqlFromData with db: only keys matching a table
				// column are written.
				sql += (" (" + strLeft + ") VALUES (" + strRight + ")");
				//执行Sql脚本
				db.execSQL(sql);
				db.setTransactionSuccessful();
				rt = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				db.endTransaction();
			}
		}
		return rt;
	}
	
	/**
	 * 功能：删除数据库中符合条件的值
	 * @param db
	 * @param tableName
	 * @param keyName
	 * @param keyContent
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteInfoFromData(SQLiteDatabase db, String tableName, String keyName, String keyContent) throws Exception {	
		boolean rt = false;
		if (db != null) {
			try {
				db.beginTransaction();
				// Only keyContent is escaped; tableName and keyName are spliced in as given, so
				// "it's" matches rows whose key equals the text it's.
				String sql = "DELETE FROM " + tableName + " WHERE " + keyName + " = '" + escapeSqlValue(keyContent) + "'";
				//执行Sql脚本
				db.execSQL(sql);
				db.setTransactionSuccessful();
				rt = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				db.endTransaction();
			}
		}
		return rt;
	}
	
	/**
	 * 功能：删除表格中的所有数据
	 * @param db
	 * @param tableName
	 * @return
	 * @throws Exception
	 */
	public static boolean deleteInfoFromTableName(SQLiteDatabase db, String tableName) throws Exception {	
		boolean rt = false;
		if (db != null) {
			try {
				db.beginTransaction();
				// No WHERE clause: removes every row but keeps the table and its schema.
				String sql = "DELETE FROM " + tableName;
				//执行Sql脚本
				db.execSQL(sql);
				db.setTransactionSuccessful();
				rt = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				db.endTransaction();
			}
		}
		return rt;
	}
	
	/**
	 * 功能：用来更新数据的Sql语句
	 * @param cntMap	      需要更新的数据
	 * @param tableName       特定的table
	 * @return
	 * @throws Exception
	 */
	public static String getUpdateSqlFromData(HashMap<String, String> cntMap, String tableName) throws Exception {	
		try {
			// The result has no WHERE clause, so the caller must append one, or running it updates
			// every row of the table.
			String sql = "UPDATE " + tableName + " SET ";
			Iterator<Map.Entry<String, String>> it = cntMap.entrySet().iterator();
			boolean bIsFirst = true;
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				String key = entry.getKey();
				String value = quoteSqlValue(entry.getValue());
				if (bIsFirst == true) {
					sql += (key + " = " + value);
					bIsFirst = false;
				}
				else {
					sql += (" , " + key + " = " + value);
				}
			}
			// Example: {name=Tom, age=null} gives "UPDATE user SET name = 'Tom' , age = NULL", in
			// map iteration order.
			return sql;
		}
		catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * 功能：用来更新数据的Sql语句，此方法可能比较効率低，请尽量调用无db的方法
	 * @param cntMap	      需要更新的数据
	 * @param tableName       特定的table
	 * @return
	 * @throws Exception
	 */
	public static String getUpdateSqlFromData(SQLiteDatabase db, HashMap<String, String> cntMap, String tableName, String keyName, String keyValue) throws Exception {	
		if (db != null) {
			try {
				ArrayList<String> rtList = getColumnNamesFromSql(db, tableName);
				String sql = "UPDATE " + tableName + " SET ";
				Iterator<Map.Entry<String, String>> it = cntMap.entrySet().iterator();
				boolean bIsFirst = true;
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					String value = quoteSqlValue(entry.getValue());
					if (bIsFirst == true) {
						if(isExistForTable(rtList, key)) {
							sql += (key + " = " + value);
							bIsFirst = false;
						}
					}
					else {
						if(isExistForTable(rtList, key)) {
							sql += (" , " + key + " = " + value);
						}
					}
				}
				// Unlike the db-less overload, this appends a WHERE clause on keyName with the
				// escaped keyValue.
				sql += (" WHERE " + keyName + "= '" + escapeSqlValue(keyValue) + "'");
				return sql;
			}
			catch(Exception e) {
				throw e;
			}
		}
		return null;
	}
	
	/**
	 * 功能：根据某特定条件更新数据
	 * @param db	          数据库操作
	 * @param cntMap	      需要更新的数据
	 * @param tableName       特定的table
	 * @param keyname
	 * @param keycontent
	 * @return
	 * @throws Exception
	 */
	public static boolean updateInfoFromData(SQLiteDatabase db, HashMap<String, String> cntMap, String tableName, String keyName, String keyContent) throws Exception {	
		boolean rt = false;
		if (db != null) {
			try {
				// Column lookup and update run in one transaction; an exception rolls back and
				// propagates.
				db.beginTransaction();
				ArrayList<String> rtList = getColumnNamesFromSql(db, tableName);
				String sql = "UPDATE " + tableName + " SET ";
				Iterator<Map.Entry<String, String>> it = cntMap.entrySet().iterator();
				boolean bIsFirst = true;
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					String key = entry.getKey();
					String value = quoteSqlValue(entry.getValue());
					if (bIsFirst == true) {
						if(isExistForTable(rtList, key)) {
							sql += (key + " = " + value);
							bIsFirst = false;
						}
					}
					else {
						if(isExistForTable(rtList, key)) {
							sql += (" , " + key + " = " + value);
						}
					}
				}
				// The condition uses string equality on the escaped keyContent, so a numeric key
				// is compared as quoted text.
				sql += (" WHERE " + keyName + "= '" + escapeSqlValue(keyContent) + "'");
				//执行Sql脚本
				db.execSQL(sql);
				db.setTransactionSuccessful();
				rt = true;
			}
			catch(Exception e) {
				throw e;
			}
			finally {
				db.endTransaction();
			}
		}
		return rt;
	}
	
	/**
	 * 辅助函数：用来验证是否存在
	 * @param rtList
	 * @param columnName
	 * @return
	 * @throws Exception
	 */
	private static boolean isExistForTable(ArrayList<String> rtList, String columnName) throws Exception {
		try {
			boolean isExits = false;
			for (String result : rtList) {
				// Case-insensitive linear scan, so "NAME" matches a column named name; the cost
				// grows with column count for every key checked.
				if (result.equalsIgnoreCase(columnName)) {
					isExits = true;
					break;
				}
			}
			return isExits;
		}
		catch(Exception e) {
			throw e;
		}
	}

	/**
	 * 辅助函数：转义Sql字符串值中的单引号
	 * @param value
	 * @return
	 */
	private static String escapeSqlValue(String value) {
		if (value == null) {
			return null;
		}
		// Doubling single quotes is SQL's own escape inside a string literal: "it's" becomes
		// "it''s"; null passes through unchanged.
		return value.replace("'", "''");
	}

	/**
	 * 辅助函数：将值写为Sql字面量，null写为NULL，其它转义后加单引号
	 * @param value
	 * @return
	 */
	private static String quoteSqlValue(String value) {
		// Example: null gives NULL with no quotes, and "a'b" gives 'a''b'.
		return value == null ? "NULL" : "'" + escapeSqlValue(value) + "'";
	}

	/**
	 * 功能：取出Sql中from之后的第一个词作为表格名
	 * @param sql_detail
	 * @return
	 */
	public static String getTableNameFromSql(String sql_detail) {
		String strSearchInfo = "";
		// Splitting on single spaces turns runs of spaces into empty tokens, and keywords
		// separated by tabs or newlines are not recognised.
		String[] strs = sql_detail.split(" ");
		boolean bIsFind = false;
		for (int i = 0; i<strs.length; ++i) {
			if (bIsFind == true) {
				String rt = strs[i].replaceAll(" ", "");
				if (rt != null && rt.trim().length() > 0) {
					strSearchInfo = rt;
					break;
				}
				else {
					// Empty tokens from repeated spaces are logged and skipped, and the search
					// continues with the next token.
					Log.d("TAG", "this is getTableNameFromSql  fail : " + rt);
				}
			}
			// The check runs after the capture step, so the token right after the first "from"
			// (any case) is taken: "SELECT *  FROM  user" gives "user"; no FROM gives "".
			if (strs[i].equalsIgnoreCase("from") == true) {
				bIsFind = true;
			}
		}
		return strSearchInfo;
	}
	

	/**
	 * 功能：取出Sql中where之后的条件部分
	 * @param sql_detail
	 * @return
	 */
	public static String getSearchInfoFromSql(String sql_detail) {
		String strSearchInfo = "";
		// Every non-empty token after the first "where" is joined with single spaces, so "a = 1
		// AND b = 2" becomes "a = 1 AND b = 2"; no WHERE gives "".
		String[] strs = sql_detail.split(" ");
		boolean bIsFirst = true;
		boolean bIsFind = false;
		for (int i = 0; i<strs.length; ++i) {
			// Once set, the flag is never cleared, so trailing clauses such as ORDER BY or LIMIT
			// are included in the returned condition.
			if (bIsFind == true) {
				String rt = strs[i].replaceAll(" ", "");
				if (rt != null && rt.trim().length() > 0) {
					if (bIsFirst == true) {
						strSearchInfo = rt;
						bIsFirst = false;
					}
					else {
						strSearchInfo += (" " + rt);
					}
				}
				else {
					Log.d("TAG", "this is getSearchInfoFromSql fail : " + rt);
				}
			}
			// A later "where" token (for example in a subquery) is itself kept, because the
			// capture step above runs before this check.
			if (strs[i].equalsIgnoreCase("where") == true) {
				bIsFind = true;
			}
		}
		return strSearchInfo;
	}
}
