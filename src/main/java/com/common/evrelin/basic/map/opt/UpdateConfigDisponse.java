/*
 * Loads a table-definition XML from the app's external files directory into TableData, then opens
 * a SQLite database in that same directory and makes sure every configured table exists. The asset
 * map/BuildTable.xml is handed to Util.copyAssetsFile with the destination path, and the file at
 * that path is read into one string and SAX-parsed by BuildTableHandler. For each table that is
 * missing, its CREATE statement is run, and most new tables are then filled from a web service
 * through one shared UpdateTableTask. The constructor taking TableData skips the XML step and uses
 * the caller's data instead.
 */
package com.common.evrelin.basic.map.opt;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.common.evrelin.basic.map.GisMapView;
import com.common.evrelin.basic.map.analysis.BuildTableHandler;
import com.common.evrelin.basic.map.data.TableData;
import com.common.evrelin.basic.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpdateConfigDisponse {

	private Context mContext;

	private UpdateTableTask updateTask;

	private GisMapView gisMapView;

	private SharedPreferences sharedPreferences;

	private TableData tableData;
	
	private SQLiteDatabase database;
	
	/**
	 * Database file name, joined to the external files directory path in openOrCreateDatabase.
	 */
	private final String db_name="DISPONSEDB.SQLITE";


	public UpdateConfigDisponse(Context context) {
		this.mContext = context;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Must run before openOrCreateDatabase, because that method calls configTables, which
		// reads tableData filled here.
		configAndAnalysis();
		openOrCreateDatabase();
	}

	public UpdateConfigDisponse(Context context, GisMapView gisMapView) {
		this.mContext = context;
		this.gisMapView = gisMapView;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		configAndAnalysis();
		openOrCreateDatabase();
	}

	public UpdateConfigDisponse(Context context, TableData tableData) {
		this.mContext = context;
		this.tableData = tableData;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// No XML parsing on this path, so tableData must be non-null or configTables throws a
		// NullPointerException.
		openOrCreateDatabase();
	}

	private void configAndAnalysis() 
	{
		// 文件路径
		String strPath = mContext.getExternalFilesDir(null).getAbsolutePath();
		// Adds a trailing separator so that appending a file name gives a path inside the
		// directory, e.g. ".../files" becomes ".../files/BuildTable.xml".
		if (!strPath.endsWith(File.separator)) 
		{
			strPath += File.separator;
		}
		Util.copyAssetsFile(mContext, "map/BuildTable.xml", strPath + "BuildTable.xml");
		
		try 
		{
			File configFile = new File(strPath + "BuildTable.xml");

			StringBuffer content = new StringBuffer();
			String strLine = new String();
			FileInputStream fis = null;
			BufferedReader br = null;
			try {
				fis = new FileInputStream(configFile);
				br = new BufferedReader(new InputStreamReader(fis));
				try {
					while ((strLine = br.readLine()) != null) {
						// readLine drops line terminators, so lines are joined with no newline
						// between them; text that spans lines in the XML is run together.
						content.append(strLine);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					br.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			BuildTableHandler analysisHandler = new BuildTableHandler();
			SAXParserFactory saxparserfactory = null;
			SAXParser parser = null;
			try {
				saxparserfactory = SAXParserFactory.newInstance();
				parser = saxparserfactory.newSAXParser();
				XMLReader xmlreader = parser.getXMLReader();
				xmlreader.setContentHandler(analysisHandler);
				// Parses from the in-memory string; a parse error is only printed, and
				// getTableData below still returns whatever the handler collected.
				xmlreader.parse(new InputSource(new StringReader(content.toString())));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tableData = analysisHandler.getTableData();
			
			// Only the two-argument constructor sets gisMapView, so the other constructors skip
			// this hand-off.
			if (null != gisMapView) {
				gisMapView.setTableData(tableData);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

	}
	
    private void openOrCreateDatabase(){
    	// 文件路径
 		String strPath = mContext.getExternalFilesDir(null).getAbsolutePath();
 		if (!strPath.endsWith(File.separator)) {
 			strPath += File.separator;
 		}
    	try {
    		// On failure a toast is shown and database stays null, yet configTables still runs
    		// next.
    		database=mContext.openOrCreateDatabase(strPath+db_name, mContext.MODE_PRIVATE, null);
		} catch (Exception e) {
			//打开或创建数据库错误
			Toast.makeText(mContext, "打开或创建数据库错误:"+e,Toast.LENGTH_SHORT).show();
		}
    	configTables();
    }
	
	/**
	 * Each table is checked in this order; -1 is the only init type onSelectOrCreateTables tests,
	 * so the advice table is created but never downloaded, while any other value starts a download
	 * after creation.
	 */
	public void configTables(){
		
		onSelectOrCreateTables(tableData.getSblbName(),tableData.getSblbCreateSql(),tableData.getSblbExplain(),1);
		
		onSelectOrCreateTables(tableData.getRelationName(),
				tableData.getRelationCreateSql(),tableData.getRelationExplain(),2);
		
		onSelectOrCreateTables(tableData.getAdviceName(),
				tableData.getAdviceCreateSql(),tableData.getAdviceExplain(),-1);
		
		onSelectOrCreateTables(tableData.getAdviceCodeName(),
				tableData.getAdviceCodeCreateSql(),tableData.getAdviceCodeExplain(),3);
		
		onSelectOrCreateTables(tableData.getAdviceSumName(),
				tableData.getAdviceSumCreateSql(),tableData.getAdviceSumExplain(),4);
		
		onSelectOrCreateTables(tableData.getDictName(),
				tableData.getDictCreateSql(),tableData.getDictExplain(),5);
		
		onSelectOrCreateTables(tableData.getMediaName(),
				tableData.getMediaCreateSql(),tableData.getMediaExpalin(),6);
		
	}
	
	
	private void onSelectOrCreateTables(String strTablename,String strCreateSql,String strTableExplain,int nInittype){
		// sqlite_master holds one row per table, so the count is 1 when the table exists and 0
		// when it does not; existing tables are neither recreated nor refreshed.
		String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='"+ strTablename + "'";
		// If the count query throws, this stays 0, so a CREATE is attempted; for a table that
		// exists that CREATE fails and the failure toast appears.
		long totalCount=0l;
		try {
			totalCount=getTableCountSql(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(totalCount==0l){
			//此表不存在,需要创建表
			if(null!=strCreateSql&&strCreateSql.trim().length()>0){
				boolean isCreated=false;
				try {
					isCreated= manipulateInfoFromSql(strCreateSql);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!isCreated){
					//'XX表'创建失败，请检查建表语句!
					Toast.makeText(mContext, "‘'"+strTableExplain+"'’创建失败，请检查建表语句!", Toast.LENGTH_SHORT).show();
				}else if(nInittype!=-1){
					//更新表中数据
					//更新参数
					if(null==updateTask){
						// Created once and reused for later tables, so the URL and charset are
						// read from preferences only for the first table that needs data.
						updateTask=new UpdateTableTask(mContext, database);
						// Preference "access.info" holds the service URL; a built-in default is
						// used when it is unset.
						String infoUrl = sharedPreferences.getString("access.info", "http://192.168.0.71/WebService/CommonService.asmx/CommonSelect?ConnSection=PropDBConn");
						updateTask.setUrlCharsetname(infoUrl, getCharsetName());
					}
					// Each call starts its own asynchronous download, so downloads for several new
					// tables can run at the same time.
					updateTask.executeTask(strTablename, strTableExplain);
				}
			}else{
				//'XXX表'建表语句为空,创建失败!
				Toast.makeText(mContext, "‘'"+strTableExplain+"'’建表语句为空，创建失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	private String getCharsetName() {
		String param = "UTF-8";
		// Mapping: 1 (also the default when unset) gives UTF-8, 2 gives GB2312, 3 gives GBK, and
		// any other value falls back to UTF-8.
		int which = sharedPreferences.getInt("access.chartsetname", 1);
		if (which == 1) {
			param = "UTF-8";
		} else if (which == 2) {
			param = "GB2312";
		} else if (which == 3) {
			param = "GBK";
		}
		return param;
	}
	
	
	/**
	 * 执行sql脚本<br>
	 * 如建表,更新sql等
	 * */
	private boolean manipulateInfoFromSql(String sql) throws Exception{
		boolean isSuccess=false;
		try {
			// execSQL runs one statement; the method either returns true or rethrows, and it never
			// returns false.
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
	
	
	/**
	 * 查询有几条符合sql条件的数据
	 * */
	private long getTableCountSql(String sql) throws Exception{
		Cursor mCursor=null;
		long totalCount=0l;
		try {
			mCursor=database.rawQuery(sql, new String[] {});
			while (mCursor.moveToNext()) {
				// A count query yields a single row, so the loop reads one value; with no rows the
				// result stays 0.
				totalCount=mCursor.getLong(0);
			}
		} catch (Exception e) {
			throw e;
		}finally{
			if(null!=mCursor){
				try {
					mCursor.close();
				} catch (Exception e2) {
					throw e2;
				}
			}
		}
		return totalCount;
	}
}
