/*
 * Follows one report from the home list to its detail screen, stars it, and then removes it by
 * swiping it out of the favorites list. The I_FAVORITES column is checked at each step. The report
 * is inserted after the portal has created the database but before HomeActivity opens, so the home
 * list shows it as its first row.
 */
package com.evrelin.license.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.evrelin.license.report.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Reads report f1's favorite flag as a string: "1" after starring and "0" after removal.
	 */
	static String favorite() throws Exception {
		return DataProvider.getResultFromSql(DBController.getInstance().getDatabase(),
				"SELECT I_FAVORITES FROM PDA_REPORTINFO WHERE ID = 'f1'");
	}

	@Test
	public void starOnDetailListsReportInFavoritesUntilSwipedAway() throws Exception {
		AppPortal portal = AppRunner.startPortal();
		// The insert must come after startPortal, which deletes the old database, and before
		// openHome, which loads the list.
		ReportListTest.insertReport("f1", "Fav shop", "2024-03-01 09:00:00", 0, 0);
		HomeActivity home = AppRunner.openHome(portal);

		ListView list = home.findViewById(R.id.report_list_lv);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = AppRunner.next(home);
		EditText name = detail.findViewById(R.id.report_name_edt);
		assertEquals("Fav shop", name.getText().toString());
		// A saved report opens read-only, with its name field disabled and its save button hidden.
		assertFalse(name.isEnabled());
		assertEquals(View.GONE, detail.findViewById(R.id.report_save_txt).getVisibility());
		detail.findViewById(R.id.report_favorites_img).performClick();
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", favorite());
		detail.onBackPressed();
		// Hands the detail's result to home, after which home's first row shows the star.
		AppRunner.returnResult(home, detail);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.report_favorites_img).getVisibility());

		home.findViewById(R.id.home_bottom_person_rbtn).performClick();
		home.findViewById(R.id.person_favorites_llt).performClick();
		Activity favorites = AppRunner.next(home);
		ListView favList = favorites.findViewById(R.id.report_list_lv);
		assertEquals(1, favList.getChildCount());
		// The swipe drags the row two thirds of the list's width, and the row then slides out,
		// unstarring the report.
		AppRunner.swipe(favList, 0);
		AppRunner.idle();
		assertTrue(ShadowToast.showedToast("删除成功!"));
		// Removing the last favorite shows the empty-list toast after the delete toast, so the
		// delete toast is checked with showedToast.
		assertEquals("暂无收藏任何线索信息!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", favorite());
		assertEquals(0, favList.getChildCount());
	}
}
