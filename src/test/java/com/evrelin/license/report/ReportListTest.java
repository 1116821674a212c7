/*
 * Checks the home screen's report list. Rows come newest save time first, and each shows a status
 * label taken from its upload flag. A swipe deletes the report, its media rows and its photo file,
 * then redraws the list. Reports are written straight into the database before the home screen
 * opens.
 */
package com.evrelin.license.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.define.PathDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReportListTest {

	/**
	 * The address is derived from the name. The upload and favorites values are the 0/1 flags the
	 * list reads.
	 */
	static void insertReport(String id, String name, String saveTime, int upload, int favorites) {
		DBController.getInstance().getDatabase().execSQL(
				"INSERT INTO PDA_REPORTINFO (ID,S_NAME,S_ADDRESS,S_SAVETIME,I_UPLOAD,I_FAVORITES) VALUES (?,?,?,?,?,?)",
				new Object[] { id, name, name + " street", saveTime, upload, favorites });
	}

	/**
	 * The position is a child index of the laid-out list, so only rows currently drawn can be
	 * read.
	 */
	static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsNewestFirstAndSwipeDeletesRowWithItsPhotos() throws Exception {
		AppPortal portal = AppRunner.startPortal();
		insertReport("a1", "Old shop", "2024-01-01 10:00:00", 1, 0);
		insertReport("b2", "New shop", "2024-02-01 10:00:00", 0, 0);
		SQLiteDatabase db = DBController.getInstance().getDatabase();
		// This links a photo row to report b2, and its file in the send folder must be removed
		// with it.
		db.execSQL("INSERT INTO PDA_MEDIAFILES (ID,EVENTRECORDID,FILENAME) VALUES (?,?,?)", new Object[] { "m1", "b2", "p1.jpg" });
		File photo = new File(PathDefine.PHOTOSEND + "p1.jpg");
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile());

		// The home screen opens after the inserts, so the list loads both rows.
		HomeActivity home = AppRunner.openHome(portal);
		ListView list = home.findViewById(R.id.report_list_lv);
		assertEquals(2, list.getChildCount());
		// b2 comes first despite being inserted second, because its save time is later. Upload 0
		// shows the submitting label and upload 1 shows the submitted one.
		assertEquals("New shop", text(list, 0, R.id.view_listitem_hm));
		assertEquals("提交中", text(list, 0, R.id.listitem_status_tv));
		assertEquals("已提交", text(list, 1, R.id.listitem_status_tv));

		// The swipe acts on row 0, which is b2. Idling runs the deletion and the refresh of the
		// list.
		AppRunner.swipe(list, 0);
		AppRunner.idle();

		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", DataProvider.getResultFromSql(db, "SELECT COUNT(*) FROM PDA_MEDIAFILES"));
		assertEquals("1", DataProvider.getResultFromSql(db, "SELECT COUNT(*) FROM PDA_REPORTINFO"));
		assertFalse(photo.exists());
		assertEquals(1, list.getChildCount());
		assertEquals("Old shop", text(list, 0, R.id.view_listitem_hm));
		// The remaining row is back at zero offset, so the swipe's translation is not left on the
		// redrawn view.
		assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);
	}
}
