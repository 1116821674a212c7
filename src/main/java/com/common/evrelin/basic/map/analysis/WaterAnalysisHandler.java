/*
 * Builds a list of result rows from RECORD elements during a SAX parse and adds values looked up
 * in a SQLite database to each row. setTableData and setDatabase must be called before parsing,
 * because startElement reads the TableData flag and both lookups query the database. For each
 * record, isMainField chooses whether lookups use the category table or the relation table. The
 * column names come from shared preferences. getResultList returns the list filled by the latest
 * parse; the same list object is cleared and reused.
 */
package com.common.evrelin.basic.map.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.common.evrelin.basic.log.Log;
import com.common.evrelin.basic.map.data.TableData;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WaterAnalysisHandler extends DefaultHandler {

	private SharedPreferences sharedPreferences;
	
	private SQLiteDatabase database;
	
	private ArrayList<HashMap<String, Object>> resultList;
	
	private TableData data;
	
	private HashMap<String, Object> currMap;
	
	public WaterAnalysisHandler(Context context) {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void startDocument() throws SAXException {
		if(resultList == null) {
			resultList = new ArrayList<HashMap<String, Object>>();
		}
		else {
			resultList.clear();
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equalsIgnoreCase("RECORD")) {
			currMap = new HashMap<String, Object>();
			
			String sblb = attributes.getValue("SBLB");
			String strgjz = attributes.getValue("GJZ");
			
			// serialNum numbers records from 1 in document order; the first record gets 1 because
			// the list is still empty.
			currMap.put("serialNum", resultList.size() + 1);
			currMap.put("sblb", sblb);
			currMap.put("keywords", strgjz);
			
			boolean isMainField = data.isMainField();
			String layerName = null;
			String gjzd = null;
			// Mode 1 queries the table named by getSblbName, and mode 2 the table named by
			// getRelationName.
			if(isMainField) {
				layerName = getLayerName(sblb, 1);
				gjzd = getContent(sblb, 1);
			}
			else {
				layerName = getLayerName(sblb, 2);
				gjzd = getContent(sblb, 2);
			}
			currMap.put("gjzd", gjzd);
			currMap.put("layerName", layerName);
			
			resultList.add(currMap);
		}
	}
	
	/**
	 * Selects the preference-named column for rows whose SBLB equals strsblb. It returns the first
	 * column of the last matching row, or null when nothing matches or the query fails. Column and
	 * table names are appended to the SQL text because only values can be bound, so strsblb alone
	 * goes through the ? placeholder.
	 */
	private String getContent(String strsblb, int initStatus) {
		String keywords = null;
		String tableName = null;
		if(initStatus == 1) {
			// Mode 1 defaults to column GJZD and mode 2 to LFIELDNAME; any other mode leaves both
			// names null.
			keywords = sharedPreferences.getString("map.sblb.keywords", 
					"GJZD");
			tableName = data.getSblbName();
		}
		else if(initStatus == 2) {
			keywords = sharedPreferences.getString("map.relation.keywords", 
					"LFIELDNAME");
			tableName = data.getRelationName();
		}
		
		Cursor cursor = null;
		String sql = new StringBuilder("SELECT ")
		.append(keywords)
		.append(" FROM ")
		.append(tableName)
		.append(" WHERE SBLB = ?")
		.toString();
		
		String columnCnt = null;
		try {
			cursor = database.rawQuery(sql, new String[]{strsblb});
			// Each row overwrites the previous value, so with several matches the last one is
			// kept.
			while(cursor.moveToNext()) { 
				columnCnt = cursor.getString(0);
			} 
			return columnCnt;
		} catch (Exception e) {
			Log.error(e);
		}
		finally {
			// Runs on every path, including after the return and after a failed query, so the
			// cursor is always released.
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					Log.error(e2);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Same query shape as getContent, but both modes read the column named by the
	 * map.relation.layername preference (default LAYERNAME); only the table differs.
	 */
	private String getLayerName(String strsblb, int initStatus) {
		String layerName = null;
		String tableName = null;
		if(initStatus == 1) {
			layerName = sharedPreferences.getString("map.relation.layername", 
					"LAYERNAME");
			tableName = data.getSblbName();
		}
		else if(initStatus == 2) {
			layerName = sharedPreferences.getString("map.relation.layername", 
					"LAYERNAME");
			tableName = data.getRelationName();
		}
		
		Cursor cursor = null;
		String sql = new StringBuilder("SELECT ")
		.append(layerName)
		.append(" FROM ")
		.append(tableName)
		.append(" WHERE SBLB = ?")
		.toString();
		
		String columnCnt = null;
		try {
			cursor = database.rawQuery(sql, new String[]{strsblb});
			while(cursor.moveToNext()) { 
				columnCnt = cursor.getString(0);
			} 
			return columnCnt;
		} catch (Exception e) {
			Log.error(e);
		}
		finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					Log.error(e2);
				}
			}
		}
		
		return null;
	}
	
	public void setTableData(TableData data) {
		this.data = data;
	}
	
	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}
	
	public ArrayList<HashMap<String, Object>> getResultList() {
		return this.resultList;
	}
}
