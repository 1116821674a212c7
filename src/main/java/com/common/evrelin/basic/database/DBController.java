/*
 * Keeps one process-wide controller that turns each InitData into either an SQLiteOpenHelper
 * subclass or a database opened directly, storing the object and its InitData at the same index of
 * two lists. One of the initController methods must run before getInstance returns anything but
 * null; initLastController instead appends to an existing controller. Getters open a database by
 * index, defaulting to index 0, and rebuild an entry from its saved InitData when it yields no
 * database. close closes every entry, empties both lists and drops the singleton, so
 * initialization must run again afterwards.
 */
package com.common.evrelin.basic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.common.evrelin.basic.data.InitData;
import com.common.evrelin.basic.define.DBHelperType;
import com.common.evrelin.basic.define.DBOptType;
import com.common.evrelin.basic.inter.DBHelperOpt;

import java.util.ArrayList;

/**
 * 本地数据库操作类
 */
public class DBController {
	/**
	 * Null until an initController or initLastController call, and set back to null by close.
	 */
	private static DBController instance;
	/**
	 * DBHelper或DBOpenOrCreate对象的数组
	 */
	private ArrayList<Object> mDBList;
	/**
	 * Entry i is the configuration that built entry i of mDBList. The getters use it to rebuild
	 * that entry, so the two lists only line up when every stored InitData has one of the two
	 * DBOptType values.
	 */
	private ArrayList<InitData> initDatas;

	/**
	 * 获取当前DBController单例对象
	 * 
	 * @return
	 */
	public static DBController getInstance() {
		return instance;
	}

	/**
	 * 实例化dbcontroller,必须使用，有初始化的过程。
	 * 
	 * @param initData
	 *            初始化参数：dbHelperType分为三类，第一类都取默认，获取上下文进行初始化；第二类有数据库名称，可自定义数据库；第三类可设置所有参数。
	 *            dbOptType为数据库操作类型，有sqlitehelper和sqliteopencreate两类
	 */
	public static void initController(InitData initData) {
		// Replaces any existing controller; this call does not close the databases the old one
		// opened.
		instance = new DBController(initData);
	}

	/**
	 * 实例化，通过保存的initData数组信息
	 * 
	 * @param initDatas
	 */
	public static void initController(ArrayList<InitData> initDatas) {
		// With a null or empty list the constructor leaves both lists null, so every getter
		// returns null and close does nothing.
		instance = new DBController(initDatas);
	}

	/**
	 * 实例化dbcontroller,如果之前已经实例化，则向之前的单例对象追加数据库；否则新建一个单例
	 * 
	 * @param initData
	 *            初始化参数：dbHelperType分为三类，第一类都取默认，获取上下文进行初始化；第二类有数据库名称，可自定义数据库；第三类可设置所有参数。
	 *            dbOptType为数据库操作类型，有sqlitehelper和sqliteopencreate两类
	 */
	public static void initLastController(InitData initData) {
		// The new database is appended, so its index equals the number of entries already stored,
		// for example 1 after a single earlier init.
		if (instance == null)
			instance = new DBController(initData);
		else
			instance.init(initData, -1);
	}

	/**
	 * 初始化数据库，可选择构建类型和操作方式
	 */
	private DBController(InitData initData) {
		// On a freshly constructed object both lists are still null, so they are always created
		// here.
		if (mDBList == null)
			mDBList = new ArrayList<Object>();
		else
			mDBList.clear();
		if (initDatas == null)
			initDatas = new ArrayList<InitData>();
		else
			initDatas.clear();
		init(initData, -1);
	}

	public DBController(ArrayList<InitData> _initDatas) {
		if (_initDatas != null && _initDatas.size() != 0) {
			if (mDBList == null)
				mDBList = new ArrayList<Object>();
			else
				mDBList.clear();
			if (initDatas == null)
				initDatas = new ArrayList<InitData>();
			else
				initDatas.clear();
			for (InitData initData : _initDatas) {
				init(initData, -1);
			}
		}
	}

	/**
	 * 进行内部数据的初始化
	 * 
	 * @param initData
	 * @param index
	 *            -1代表追加到列表末尾；>=0代表替换该下标处的数据
	 */
	private void init(InitData initData, int index) {
		// A null initData is only logged, and nothing is added, so later entries take the next
		// free index.
		if (initData != null) {
			DBHelper dbHelper = null;
			DBOpenOrCreate dbOpenOrCreate = null;
			Context mContext = initData.getContext();
			String name = initData.getName();
			int version = initData.getVersion();
			int dbHelperType = initData.getDBHelperType();
			SQLiteDatabase.CursorFactory factory = initData.getFactory();
			DBHelperOpt dbOpt = initData.getDbOpt();
			int dbOptType = initData.getDbOptType();
			// 根据initData构造数据库操作对象
			if (dbHelperType == DBHelperType.INITTYPE) {
				if (dbOptType == DBOptType.INITHELPER) {
					dbHelper = new DBHelper(mContext);
					dbHelper.setDBOpt(dbOpt);
				} else if (dbOptType == DBOptType.INITOPENORCREATE) {
					// Unlike DBHelper, which waits for the first getWritableDatabase,
					// DBOpenOrCreate opens the file in its constructor, and setDBOpt runs the
					// create and upgrade callbacks immediately.
					dbOpenOrCreate = new DBOpenOrCreate(mContext);
					dbOpenOrCreate.setDBOpt(dbOpt);
				}
			} else if (dbHelperType == DBHelperType.INITNAME) {
				if (dbOptType == DBOptType.INITHELPER) {
					dbHelper = new DBHelper(mContext, name);
					dbHelper.setDBOpt(dbOpt);
				} else if (dbOptType == DBOptType.INITOPENORCREATE) {
					dbOpenOrCreate = new DBOpenOrCreate(mContext, name);
					dbOpenOrCreate.setDBOpt(dbOpt);
				}
			} else if (dbHelperType == DBHelperType.INITALL) {
				if (dbOptType == DBOptType.INITHELPER) {
					dbHelper = new DBHelper(mContext, name, factory, version);
					dbHelper.setDBOpt(dbOpt);
				} else if (dbOptType == DBOptType.INITOPENORCREATE) {
					dbOpenOrCreate = new DBOpenOrCreate(mContext, name,
							factory, version);
					dbOpenOrCreate.setDBOpt(dbOpt);
				}
			}
			// With -1 both lists grow by one. Any other index replaces in place and must be below
			// the list size, or set throws IndexOutOfBoundsException; the getters only pass
			// indices they have already checked.
			if (index == -1) {
				initDatas.add(initData);
				if (dbOptType == DBOptType.INITHELPER) {
					mDBList.add(dbHelper);
				} else if (dbOptType == DBOptType.INITOPENORCREATE) {
					mDBList.add(dbOpenOrCreate);
				}
			} else {
				initDatas.set(index, initData);
				if (dbOptType == DBOptType.INITHELPER) {
					mDBList.set(index, dbHelper);
				} else if (dbOptType == DBOptType.INITOPENORCREATE) {
					mDBList.set(index, dbOpenOrCreate);
				}
			}

		} else {
			Log.d("TAG", "this DBController initData is null");
		}
	}

	/**
	 * 获得当前数据库的数据实例
	 * 
	 * @param index
	 *            数据库下标
	 * @return SQLiteDatabase的数据库实例
	 */
	public SQLiteDatabase getDatabaseAsIndex(int index) {
		SQLiteDatabase db = null;
		// If the stored object gives no database, it is rebuilt from its saved InitData at the
		// same index. This call still returns null; a later call uses the rebuilt object. With no
		// list, or an index past its end, null is returned.
		if (mDBList != null && index < mDBList.size()) {
			Object obj = mDBList.get(index);
			if (obj != null) {
				if (obj instanceof DBHelper) {
					// The first call may run the helper's onCreate or onUpgrade before returning.
					db = ((DBHelper) obj).getWritableDatabase();
				} else if (obj instanceof DBOpenOrCreate) {
					db = ((DBOpenOrCreate) obj).getDatabase();
				}
			}
			if (db == null && initDatas != null && index < initDatas.size()) {
				InitData initData = initDatas.get(index);
				if (initData != null) {
					init(initData, index);
				}
			}
		}
		return db;
	}

	/**
	 * 获得数据库实例，默认获得当前数据库数组的第一个
	 * 
	 * @return SQLiteDatabase的数据库实例
	 */
	public SQLiteDatabase getDatabase() {
		// Works like getDatabaseAsIndex(0), but reads initDatas entry 0 without checking the size
		// of initDatas.
		SQLiteDatabase db = null;
		if (mDBList != null && mDBList.size() != 0) {
			Object obj = mDBList.get(0);
			if (obj != null) {
				if (obj instanceof DBHelper) {
					db = ((DBHelper) obj).getWritableDatabase();
				} else if (obj instanceof DBOpenOrCreate) {
					db = ((DBOpenOrCreate) obj).getDatabase();
				}
			}
			if (db == null && initDatas != null) {
				InitData initData = initDatas.get(0);
				if (initData != null) {
					init(initData, 0);
				}
			}
		}
		return db;
	}

	/**
	 * 获得数据库实例，默认获得当前数据库数组的第一个
	 * 
	 * @return SQLiteDatabase的数据库实例
	 */
	public SQLiteDatabase getWritableDatabase() {
		// Follows the same steps as getDatabase and returns the same handle.
		SQLiteDatabase db = null;
		if (mDBList != null && mDBList.size() != 0) {
			Object obj = mDBList.get(0);
			if (obj != null) {
				if (obj instanceof DBHelper) {
					db = ((DBHelper) obj).getWritableDatabase();
				} else if (obj instanceof DBOpenOrCreate) {
					db = ((DBOpenOrCreate) obj).getDatabase();
				}
			}
			if (db == null && initDatas != null) {
				InitData initData = initDatas.get(0);
				if (initData != null) {
					init(initData, 0);
				}
			}
		}
		return db;
	}

	/**
	 * 获得数据库实例，默认获得当前数据库数组的第一个
	 * 
	 * @return SQLiteDatabase的数据库实例
	 */
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		if (mDBList != null && mDBList.size() != 0) {
			Object obj = mDBList.get(0);
			if (obj != null) {
				if (obj instanceof DBHelper) {
					// Helpers are opened with getWritableDatabase here too, so this returns the
					// same handle as the other getters.
					db = ((DBHelper) obj).getWritableDatabase();
				} else if (obj instanceof DBOpenOrCreate) {
					db = ((DBOpenOrCreate) obj).getDatabase();
				}
			}
			if (db == null && initDatas != null) {
				InitData initData = initDatas.get(0);
				if (initData != null) {
					init(initData, 0);
				}
			}
		}
		return db;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Null entries, such as those stored after an unmatched dbHelperType, are skipped.
		if (mDBList != null && mDBList.size() > 0) {
			for (Object obj : mDBList) {
				if (obj != null) {
					if (obj instanceof DBHelper) {
						((DBHelper) obj).close();
					} else if (obj instanceof DBOpenOrCreate) {
						((DBOpenOrCreate) obj).close();
					}
				}
			}
		}
		if (mDBList != null)
			mDBList.clear();
		if (initDatas != null)
			initDatas.clear();
		// Clears the static singleton even though close is an instance method, so getInstance
		// returns null until initialization runs again.
		instance = null;
	}
}
