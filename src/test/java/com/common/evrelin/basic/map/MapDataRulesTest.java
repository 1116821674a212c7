/*
 * Robolectric tests for failure and edge paths of the map data jobs, using the same host activity
 * and download wait as MapDataJobsTest and its statically imported helpers. They cover a table
 * refresh against a reply that is not a table, an upload missing its connection section and
 * services, a form whose save returns false, and water analysis with no points, no valves, a wrong
 * page, and list display. Each test starts its own host through mapWithTables and waits for toasts
 * or windows by polling.
 */
package com.common.evrelin.basic.map;

import static com.common.evrelin.basic.map.MapDataJobsTest.click;
import static com.common.evrelin.basic.map.MapDataJobsTest.confirm;
import static com.common.evrelin.basic.map.MapDataJobsTest.count;
import static com.common.evrelin.basic.map.MapDataJobsTest.one;
import static com.common.evrelin.basic.map.MapDataJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.common.evrelin.basic.map.opt.SJSendPreference;
import com.common.evrelin.basic.map.opt.UploadAdvice;
import com.common.evrelin.basic.map.view.ResultShowView;
import com.common.evrelin.basic.map.view.SJSendLayoutView;
import com.common.evrelin.basic.map.view.SettingLayoutView;
import com.common.evrelin.basic.map.view.WaterAnalysisView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import stubserver.MapUploadEndpoints;

/** The rules and error paths the map data jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MapDataRulesTest {
	/**
	 * Set by mapWithTables and used to find windows, preferences and files.
	 */
	MapHostActivity host;

	GisMapView mapWithTables() throws Exception {
		host = Robolectric.buildActivity(MapHostActivity.class).setup().visible().get();
		MapDataJobsTest.awaitDownloads(host.map);
		return host.map;
	}

	@Test
	public void aDownloadReplacesTheTablesRowsInBatchesOfThirty() throws Exception {
		GisMapView gmv = mapWithTables();
		final SQLiteDatabase db = gmv.getDatabase();
		// 40 rows is more than one batch of thirty, so a second batch of ten must also land,
		// ending at id 40.
		assertEquals(40, count(db, "DICT"));
		assertEquals("DN1000", one(db, "SELECT VALUE FROM DICT WHERE ID = ?", "40"));
		// Only this update's own message counts.
		MapJobsTest.idle();
		ShadowToast.reset();
		gmv.initSettingView();
		click(MapJobsTest.window(host, SettingLayoutView.class), "词语表更新");
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		MapJobsTest.waitFor(toast("数据字典数据信息更新成功!"));
		// A successful refresh replaces the rows rather than adding to them.
		assertEquals(40, count(db, "DICT"));
		// A reply that is not a table keeps the rows there were.
		PreferenceManager.getDefaultSharedPreferences(host).edit()
				.putString("access.info", MapHostActivity.HOST + MapUploadEndpoints.WATER_PATH + "?xyStr=500100,3401000").commit();
		// The refresh row reads its address from access.info, now a page whose reply is not a
		// table.
		click(MapJobsTest.window(host, SettingLayoutView.class), "词语表更新");
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		MapJobsTest.waitFor(toast("数据字典数据信息更新失败!"));
		// A failed refresh leaves the old 40 rows in place.
		assertEquals(40, count(db, "DICT"));
	}

	@Test
	public void uploadKeepsWhatTheServerDidNotTake() throws Exception {
		SQLiteDatabase db = mapWithTables().getDatabase();
		db.execSQL("INSERT INTO ADVICE (BH, HEAD, GJZSBLB) VALUES ('B-1', '阀门', '')");
		// TRACK_MEDIA already has downloaded rows, so the count is taken before adding one.
		int media = count(db, "TRACK_MEDIA");
		db.execSQL("INSERT INTO TRACK_MEDIA (ID, PHOTODATE) VALUES ('M-1', '2024-05-06')");
		File photos = new File(host.getExternalFilesDir(null), "CachePhoto");
		photos.mkdirs();
		// An empty photo file is enough, since this service never receives it.
		new FileOutputStream(new File(photos, "p.jpg")).close();
		UploadAdvice upload = new UploadAdvice(host);
		// No connection section: the advice batch is not sent; media and photos go to a service that isn't there.
		upload.setUploadAdviceUrl(MapHostActivity.HOST + MapUploadEndpoints.TABLE_PATH);
		upload.setUploadMediaUrl(MapHostActivity.HOST + "/WebService/Gone.asmx/UploadMedia");
		upload.setUploadImageFileUrl(MapHostActivity.HOST + "/WebService/Gone");
		upload.uploadAllAdvice();
		// Nothing was taken by a server, so the advice row, media row and photo all stay.
		assertEquals(1, count(db, "ADVICE"));
		assertEquals(media + 1, count(db, "TRACK_MEDIA"));
		assertEquals(1, photos.listFiles().length);
	}

	@Test
	public void eventFormNeedsARemarkAndStaysOpenUntilTheHostHasSaved() throws Exception {
		GisMapView gmv = mapWithTables();
		final ArrayList<HashMap<String, String>> saves = new ArrayList<HashMap<String, String>>();
		gmv.setSaveAcquire(new SJSendPreference.SaveAcquire() {
			public boolean saveInfo(HashMap<String, String> valueMap) {
				saves.add(valueMap);
				// Returning false reports that the host did not save.
				return false;
			}
		});
		final ArrayList<String> closedWith = new ArrayList<String>();
		gmv.setCloseCallback(new GisMapView.CloseCallback() {
			public void onClose(ArrayList<String> photoNames) {
				closedWith.add(String.valueOf(photoNames));
			}
		});
		gmv.initAdviceSend();
		SJSendLayoutView form = MapJobsTest.window(host, SJSendLayoutView.class);
		click(form, "保存");
		// An empty remark stops the save before saveInfo is called.
		assertTrue(ShadowToast.showedToast("备注内容不能为空！"));
		assertEquals(0, saves.size());
		MapDataJobsTest.withText(form, "请填写备注内容信息...").setText("漏水");
		click(form, "保存");
		assertEquals(1, saves.size());
		// The host's false answer keeps the form open after the save.
		assertEquals(form, MapJobsTest.window(host, SJSendLayoutView.class));
		((ViewGroup) form.getChildAt(0)).getChildAt(1).performClick(); // the close icon
		// One close call, with an empty photo list since no photo was taken.
		assertEquals("[[]]", closedWith.toString());
		assertEquals(null, MapJobsTest.window(host, SJSendLayoutView.class));
	}

	@Test
	public void waterAnalysisTellsNoPointsFromNoValvesAndListsResultsWhenAskedTo() throws Exception {
		GisMapView gmv = mapWithTables();
		gmv.setWaterAnalysisUrl(MapHostActivity.HOST + MapUploadEndpoints.WATER_PATH);
		gmv.waterAnalysis();
		click(MapJobsTest.window(host, WaterAnalysisView.class), "分析");
		// No points at all yields a failure toast.
		MapJobsTest.waitFor(toast("数据分析失败！"));

		gmv.waterAnalysis();
		// This one point yields a reply with no valves, which shows a no-data toast instead.
		MapJobsTest.tap(gmv, 500900, 3401300);
		click(MapJobsTest.window(host, WaterAnalysisView.class), "分析");
		MapJobsTest.waitFor(toast("无相关数据！"));

		// A page whose reply is no analysis result fails.
		ShadowToast.reset();
		gmv.setWaterAnalysisUrl(MapHostActivity.HOST + MapUploadEndpoints.PHOTO_PATH + ".aspx");
		gmv.waterAnalysis();
		MapJobsTest.tap(gmv, 500100, 3401000);
		click(MapJobsTest.window(host, WaterAnalysisView.class), "分析");
		MapJobsTest.waitFor(toast("数据分析失败！"));
		gmv.setWaterAnalysisUrl(MapHostActivity.HOST + MapUploadEndpoints.WATER_PATH);

		// Result display 2, the value the result-format list's second item stores, shows results
		// as a list in ResultShowView.
		PreferenceManager.getDefaultSharedPreferences(host).edit().putInt("access.result.show", 2).commit();
		gmv.waterAnalysis();
		MapJobsTest.tap(gmv, 500100, 3401000);
		click(MapJobsTest.window(host, WaterAnalysisView.class), "分析");
		MapJobsTest.waitFor(MapJobsTest.shown(host, ResultShowView.class));
		String rows = MapJobsTest.texts(MapJobsTest.find(MapJobsTest.window(host, ResultShowView.class), ListView.class));
		// One row with the sequence number, keyword and type of the single result.
		assertEquals("1|F-0001|阀门|", rows);
	}
}
