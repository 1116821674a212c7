package com.common.evrelin.basic.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.common.evrelin.basic.data.InitData;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.common.evrelin.basic.inter.DBHelperOpt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

	@Test
	public void splitStatementsAreWrittenAndReadBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		InitData data = new InitData(context, "test.sqlite", 1);
		data.setDbOpt(new DBHelperOpt() {
			public void dbOncreate(SQLiteDatabase sdb) {
				sdb.execSQL("CREATE TABLE T (ID TEXT, NAME TEXT)");
			}

			public void dbUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
		DBController.initController(data);
		SQLiteDatabase db = DBController.getInstance().getDatabase();

		assertTrue(DataProvider.manipulateInfoFromSqlSplit(db,
				"INSERT INTO T VALUES ('1','a');INSERT INTO T VALUES ('2','b')"));

		LinkedList<LinkedHashMap<String, String>> rows = DataProvider.getAllInfoFromSqlAsMap(db,
				"SELECT * FROM T ORDER BY ID");
		assertEquals(2, rows.size());
		assertEquals("a", rows.get(0).get("NAME"));
		assertEquals("2", rows.get(1).get("ID"));
		DBController.getInstance().close();
	}

	@Test
	public void controllerWithoutDatabasesGivesNone() {
		DBController.initController(new ArrayList<InitData>());
		assertNull(DBController.getInstance().getDatabase());
	}
}
