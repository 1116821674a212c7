/*
 * Robolectric tests of DBController and DataProvider against a real SQLite file in the app's
 * sandbox. The first test registers one InitData whose create hook makes table T. It then writes
 * through semicolon-split SQL and a column map, and reads the data back as row maps, a single
 * value and row lists. The second test checks that a controller initialised with no databases
 * answers null. Both tests reach DBController through its shared instance, so each one initialises
 * it first, and the first test closes it at the end.
 */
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
import java.util.Arrays;
import java.util.HashMap;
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

		// Two INSERTs come in one string, so the call must split on the semicolon and run both;
		// the row count of 2 below confirms it.
		assertTrue(DataProvider.manipulateInfoFromSqlSplit(db,
				"INSERT INTO T VALUES ('1','a');INSERT INTO T VALUES ('2','b')"));

		LinkedList<LinkedHashMap<String, String>> rows = DataProvider.getAllInfoFromSqlAsMap(db,
				"SELECT * FROM T ORDER BY ID");
		assertEquals(2, rows.size());
		assertEquals("a", rows.get(0).get("NAME"));
		assertEquals("2", rows.get(1).get("ID"));

		// A null value is stored as NULL; same-named columns and a REAL keep their own values
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("ID", "3");
		row.put("NAME", null);
		assertTrue(DataProvider.insertInfoFromData(db, row, "T"));
		assertEquals("1", DataProvider.getResultFromSql(db, "SELECT count(*) FROM T WHERE NAME IS NULL"));
		LinkedList<ArrayList<String>> joined = DataProvider.getAllInfoFromSqlAsList(db,
				"SELECT a.ID, b.ID, 116.397128 AS X FROM T a JOIN T b ON b.ID = '2' WHERE a.ID = '1'");
		// The join matches one row, and the assertion reads it at index 1, so the list holds one
		// entry ahead of the data rows.
		assertEquals(Arrays.asList("1", "2", "116.397128"), joined.get(1));
		DBController.getInstance().close();
	}

	@Test
	public void controllerWithoutDatabasesGivesNone() {
		DBController.initController(new ArrayList<InitData>());
		assertNull(DBController.getInstance().getDatabase());
		assertNull(DBController.getInstance().getDatabaseAsIndex(0));
	}
}
