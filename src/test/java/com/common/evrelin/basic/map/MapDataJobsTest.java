/*
 * Robolectric tests that start MapHostActivity, whose GisMapView creates a local SQLite database
 * and downloads its tables from the stub server in stubserver.MapUploadEndpoints, then drive the
 * event form, upload, water analysis and settings panel through their on-screen texts. open builds
 * the activity and mapWithTables waits until awaitDownloads has seen the serial AsyncTask queue
 * drain. MapJobsTest supplies window lookup, polling, map taps and text dumps. The helpers at the
 * end find views by text or hint, press dialog buttons and query tables; MapDataRulesTest imports
 * them statically.
 */
package com.common.evrelin.basic.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.evrelin.basic.TestViews;
import com.common.evrelin.basic.map.data.GisData;
import com.common.evrelin.basic.map.opt.SJSendPreference;
import com.common.evrelin.basic.map.opt.UploadAdvice;
import com.common.evrelin.basic.map.view.SJSendLayoutView;
import com.common.evrelin.basic.map.view.SettingLayoutView;
import com.common.evrelin.basic.map.view.WaterAnalysisView;

import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.MapUploadEndpoints;

/** The map library's data jobs as a host app runs them: local tables, event form, upload, settings. */
@RunWith(RobolectricTestRunner.class)
public class MapDataJobsTest {
	/**
	 * Every endpoint path from MapUploadEndpoints is appended to this base address.
	 */
	static final String SERVER = MapHostActivity.HOST;

	/**
	 * Set by open; tests read windows, preferences and system services through it.
	 */
	MapHostActivity host;

	/** Starts the host's map screen, which makes GisMapView and bootstraps its local tables. */
	GisMapView open(Intent intent) {
		// setup and visible take the activity through its start and attach its window, so panels
		// can be found and clicked.
		host = Robolectric.buildActivity(MapHostActivity.class, intent).setup().visible().get();
		return host.map;
	}

	/** The host's map once all its table downloads have ended. */
	GisMapView mapWithTables() throws Exception {
		// A null intent starts the host with no extras.
		return mapWithTables(null);
	}

	GisMapView mapWithTables(Intent intent) throws Exception {
		awaitDownloads(open(intent));
		return host.map;
	}

	static void awaitDownloads(GisMapView gmv) throws Exception {
		// The downloads run one after another on AsyncTask's serial executor: this runs after the last.
		final boolean[] done = new boolean[1];
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		MapJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The flag is set on the executor's thread and read by the polling thread.
				return done[0];
			}
		});
		// Non-empty ADVICE_SUM and ADVICE_CODE tables confirm the downloads did land before a test
		// goes on.
		assertTrue(count(gmv.getDatabase(), "ADVICE_SUM") > 0 && count(gmv.getDatabase(), "ADVICE_CODE") > 0);
	}

	@Test
	public void localTablesAreMadeAndDownloadedAndARefreshRowDownloadsOneAgain() throws Exception {
		final GisMapView gmv = open(null);
		// The first download shows a progress dialog at once, before any table has arrived.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("设备类别", gmv.getTableData().getSblbExplain());
		MapJobsTest.waitFor(toast("设备类别数据信息更新成功!"));
		final SQLiteDatabase db = gmv.getDatabase();
		// The local table holds exactly the rows the stub server serves.
		assertEquals(MapUploadEndpoints.rows("SBLB").size(), count(db, "SBLB"));
		assertEquals("阀门", one(db, "SELECT LBMC FROM SBLB WHERE SBLB = ?", "FM"));
		// ADVICE is created empty; it fills only when the host saves events.
		assertEquals(0, count(db, "ADVICE"));
		MapJobsTest.waitFor(toast("轨迹媒体数据信息更新成功!"));
		assertEquals(MapUploadEndpoints.rows("TRACK_MEDIA").size(), count(db, "TRACK_MEDIA"));
		assertEquals("TM-0002.jpg", one(db, "SELECT PHOTONAME FROM TRACK_MEDIA WHERE ID = ?", "TM-0002"));

		// Emptying SBLB first makes the later count prove the refresh row downloaded it again.
		db.delete("SBLB", null, null);
		gmv.initSettingView();
		// The refresh row asks for confirmation, and the download starts only after the positive
		// button.
		click(MapJobsTest.window(host, SettingLayoutView.class), "设备类别更新");
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		// The download runs in the background, so the count is polled until it matches the stub
		// again.
		MapJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count(db, "SBLB") == MapUploadEndpoints.rows("SBLB").size();
			}
		});
	}

	@Test
	public void eventFormTakesTheHostsKeywordAndPhotoAndHandsTheValuesToItsSave() throws Exception {
		final GisMapView gmv = mapWithTables();
		// These values feed both the form's shown position and the map handed to saveInfo.
		gmv.setLongitude(500300.5);
		gmv.setLatitude(3401000.25);
		gmv.setUserName("张三");
		final HashMap<String, String> saved = new HashMap<String, String>();
		gmv.setSaveAcquire(new SJSendPreference.SaveAcquire() {
			public boolean saveInfo(HashMap<String, String> valueMap) {
				saved.putAll(valueMap);
				return true;
			}
		});
		final SJSendPreference[] obtaining = new SJSendPreference[1];
		final boolean[] closed = new boolean[1];
		gmv.setStartAndCloseAcquire(new GisMapView.StartAndCloseAcquire() {
			public void onObtainStart(SJSendPreference form) {
				obtaining[0] = form;
			}

			public void onAdviceClose() {
				closed[0] = true;
			}
		});
		final Intent[] camera = new Intent[1];
		gmv.setCamerCallback(new GisMapView.CameraCallback() {
			public void startCamera(SJSendLayoutView layoutView, Intent intent) {
				camera[0] = intent;
			}
		});
		gmv.initAdviceSend();
		final SJSendLayoutView form = MapJobsTest.window(host, SJSendLayoutView.class);
		// The form fills its fields through the main looper, so idling is needed before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The defaults are the first advice object and its first content from the downloaded
		// tables.
		assertEquals("阀门", form.getJydxText());
		assertEquals("阀门漏水", form.getJynrText());
		assertEquals("500300.5", form.getLngText());

		// Another advice object offers its own contents.
		click(form, "阀门");
		// Picking item 1 selects the second object, and its own first content replaces the old
		// one.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals("管线", form.getJydxText());
		assertEquals("管道爆裂", form.getJynrText());

		// The device-keyword button hands over to the host, which fills the keyword back in.
		((ViewGroup) withText(form, "设备类别关键字:").getParent()).getChildAt(1).performClick();
		MapJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return obtaining[0] != null;
			}
		});
		// The form leaves the window while the host picks a keyword, and initObtain brings back
		// the same form.
		assertEquals(null, MapJobsTest.window(host, SJSendLayoutView.class));
		obtaining[0].initObtain("FM_F-0001");
		assertEquals(form, MapJobsTest.window(host, SJSendLayoutView.class));
		// The position shown and saved follows the map again.
		gmv.setLongitude(500300.75);
		shadowOf(Looper.getMainLooper()).idle();

		// The host's camera writes the photo where the intent says; the form shows it.
		click(form, "拍照");
		// The form's camera intent names the output file; the test writes a 400 by 300 JPEG there
		// as a host camera would.
		Uri output = camera[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Photos are picked up only on reload; the list entry is a prefix of the file name.
		form.reloadCameraPhotos();
		assertEquals(1, form.getImageLists().size());
		assertTrue(new File(output.getPath()).getName().startsWith(form.getImageLists().get(0)));

		withText(form, "请填写备注内容信息...").setText("阀门井渗水");
		// saveInfo returns true, so saving also closes the form and calls onAdviceClose.
		click(form, "保存");
		assertTrue(closed[0]);
		assertEquals(null, MapJobsTest.window(host, SJSendLayoutView.class));
		// BH is the form's own UUID, and the keyword is saved as handed to initObtain.
		assertEquals(form.getUuid(), saved.get("BH"));
		assertEquals("管线", saved.get("HEAD"));
		assertEquals("管道爆裂", saved.get("DETAIL"));
		assertEquals("500300.75", saved.get("X"));
		assertEquals("3401000.25", saved.get("Y"));
		assertEquals("阀门井渗水", saved.get("MEMO"));
		assertEquals("张三", saved.get("USERS"));
		assertEquals("FM_F-0001", saved.get("GJZSBLB"));
		assertTrue(saved.get("DATE_C").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	public void uploadSendsSavedAdviceMediaRowsAndPhotosAndRemovesWhatTheServerTook() throws Exception {
		// Each row below is taken from a table the upload reads, plus one photo file.
		SQLiteDatabase db = mapWithTables().getDatabase();
		// What the host saved from the event form, a recorded track photo row, and a photo taken.
		String bh = java.util.UUID.randomUUID().toString();
		db.execSQL("INSERT INTO ADVICE (BH, HEAD, DETAIL, DATE_C, X, Y, MEMO, USERS, GJZSBLB) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { bh, "阀门", "阀门漏水", "2024-05-06 07:08:09", "null", "null", "井盖'松动'", "张三", "FM_F-0001" });
		// An event saved with a device type but no keyword.
		db.execSQL("INSERT INTO ADVICE (BH, HEAD, GJZSBLB) VALUES (?, '阀门', 'FM_')", new Object[] { bh + "-2" });
		String mediaId = "M-" + bh;
		db.execSQL("INSERT INTO TRACK_MEDIA (ID, PHOTODATE, PHOTONAME, X, Y) VALUES (?, ?, ?, ?, ?)",
				new Object[] { mediaId, "2024-05-06", "p1.jpg", "500300", "3401000" });
		File photos = new File(host.getExternalFilesDir(null), "CachePhoto");
		photos.mkdirs();
		File photo = new File(photos, bh + ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// Seven bytes, so the stored copy can be matched by length.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		// The shadow device id is what the media rows carry as PDAID.
		shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

		UploadAdvice upload = new UploadAdvice(host);
		// The connection section is needed for the advice rows to go out; MapDataRulesTest shows
		// the row kept without it.
		upload.setConnsection("PropDBConn");
		upload.setUploadAdviceUrl(SERVER + MapUploadEndpoints.TABLE_PATH);
		upload.setUploadMediaUrl(SERVER + MapUploadEndpoints.MEDIA_PATH);
		upload.setUploadImageFileUrl(SERVER + MapUploadEndpoints.PHOTO_PATH);
		upload.uploadAllAdvice();

		// Empty tables and folder show that each row and photo is removed once the server took it.
		assertEquals(0, count(db, "ADVICE"));
		assertEquals(0, count(db, "TRACK_MEDIA"));
		assertEquals(0, photos.listFiles().length);
		Map<String, String> advice = row(MapUploadEndpoints.rows("ADVICE"), "BH", bh);
		// GJZSBLB is split at its underscore: FM_F-0001 gives SBLB FM and GJZ F-0001, and FM_
		// alone gives SBLB FM.
		assertEquals("F-0001", advice.get("GJZ"));
		assertEquals("FM", advice.get("SBLB"));
		assertEquals("井盖'松动'", advice.get("MEMO"));
		assertEquals("2024-05-06 07:08:09", advice.get("DATE_C"));
		// The stored string null reaches the server as an empty X.
		assertEquals("", advice.get("X"));
		assertEquals("FM", row(MapUploadEndpoints.rows("ADVICE"), "BH", bh + "-2").get("SBLB"));
		Map<String, String> media = row(MapUploadEndpoints.rows("TRACK_MEDIA"), "ID", mediaId);
		assertEquals("2024-05-06", media.get("PHOTODATE"));
		assertEquals("860000000000001", media.get("PDAID"));
		boolean stored = false;
		for (File f : MapUploadEndpoints.photos()) {
			// The photo must arrive under its own name with all seven bytes.
			stored |= f.getName().equals(bh + ".jpg") && f.length() == 7;
		}
		assertTrue(stored);
	}

	@Test
	public void waterAnalysisShowsTheValvesToCloseAndARowDrillsDown() throws Exception {
		final GisMapView gmv = mapWithTables();
		gmv.setWaterAnalysisUrl(SERVER + MapUploadEndpoints.WATER_PATH);
		final Boolean[] reported = new Boolean[1];
		gmv.setAnalysisCallback(new GisMapView.WaterAnalysisCallback() {
			public void analysisResult(boolean isSuccess) {
				reported[0] = isSuccess;
			}
		});
		// waterAnalysis opens the panel that collects map taps as analysis points.
		gmv.waterAnalysis();
		WaterAnalysisView panel = MapJobsTest.window(host, WaterAnalysisView.class);
		// Two taps on one pipe section: the burst between F-0001, F-0002 and F-0003.
		MapJobsTest.tap(gmv, 500300, 3401000);
		MapJobsTest.tap(gmv, 500400, 3400900);
		// Each tap adds one point and one graphic on the map.
		assertEquals(2, gmv.getPointList().size());
		assertEquals(2, MapJobsTest.graphics(gmv));
		click(panel, "分析");
		MapJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reported[0] != null;
			}
		});
		// The callback reports success only after the background analysis ends.
		assertEquals(Boolean.TRUE, reported[0]);
		assertTrue(ShadowToast.showedToast("数据分析结束！"));
		// A successful analysis closes the panel and shows results grouped by type.
		assertEquals(null, MapJobsTest.window(host, WaterAnalysisView.class));
		// One group header with a count of three, as MapJobsTest.groups renders it.
		assertEquals("阀门| (3)|", MapJobsTest.groups(host));

		// Clicking the first child of the first group opens a callout with that result's
		// attributes.
		MapJobsTest.clickChild(host, 0, 0);
		MapJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gmv.getCallout().isShowing();
			}
		});
		String callout = MapJobsTest.texts(gmv.getCallout().getContent());
		assertTrue(callout, callout.contains("详细属性") && callout.contains("关键字: F-0001"));
	}

	@Test
	public void settingsPanelKeepsEachChoiceWhereTheCodeReadsIt() throws Exception {
		// The config file starts with empty map URLs, so the address set later is the only one.
		File config = new File(RuntimeEnvironment.getApplication().getFilesDir(), "map.xml");
		FileOutputStream out = new FileOutputStream(config);
		out.write("<config><mapUrl xmin=\"0\" xmax=\"1\" ymin=\"0\" ymax=\"1\" mapURL=\"\" gsMapUrl=\"\" yxMapUrl=\"\"/></config>".getBytes("UTF-8"));
		out.close();
		// The config path is handed to the host in the config extra.
		final GisMapView gmv = mapWithTables(new Intent().putExtra("config", config.getPath()));
		gmv.initSettingView();
		SettingLayoutView panel = MapJobsTest.window(host, SettingLayoutView.class);
		// BuildTable.xml names the main field, so the relation table has no refresh row.
		assertEquals(View.GONE, withText(panel, "关联信息更新").getVisibility());

		// The IP row sets the table service address that the refresh rows read.
		click(panel, "设置IP地址");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The IP row takes a whole service address; this one points at a service the stub does not
		// offer.
		MapJobsTest.find(dialog.getWindow().getDecorView(), EditText.class)
				.setText(SERVER + "/WebService/Moved.asmx/CommonSelect?ConnSection=PropDBConn");
		confirm(dialog);
		click(panel, "设备类别更新");
		confirm((AlertDialog) ShadowDialog.getLatestDialog());
		// The refresh now uses the new address and fails, and the table keeps the rows it had.
		MapJobsTest.waitFor(toast("设备类别数据信息更新失败!"));
		assertEquals(MapUploadEndpoints.rows("SBLB").size(), count(gmv.getDatabase(), "SBLB"));

		// A map URL goes into GisData and the config file, and the next reload uses it.
		click(panel, "地图底图");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String base2 = SERVER + "/arcgis/rest/services/base2/MapServer";
		MapJobsTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(base2);
		confirm(dialog);
		// The map URL is written into the mapURL attribute of the config file.
		assertTrue(new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8").contains("mapURL=\"" + base2 + "\""));
		gmv.refresh();
		// After refresh the first layer is a tiled layer on the new address.
		assertEquals(base2, ((ArcGISTiledMapServiceLayer) gmv.getMapView().getLayers()[0]).getUrl());

		click(panel, "地图坐标类型");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// Each choice list stores its picked index plus one: item 1 gives 2 and item 2 gives 3.
		assertEquals(2, gmv.getCoorWhich());
		click(panel, "文本编码");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals(3, gmv.getEnactWhich("access.chartsetname"));
		click(panel, "结果显示格式");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(2, gmv.getEnactWhich("access.result.show"));

		click(panel, "查询图层数");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		MapJobsTest.find(dialog.getWindow().getDecorView(), EditText.class).setText("1;3");
		confirm(dialog);
		// The layer numbers are stored as typed, semicolons included.
		assertEquals("1;3", PreferenceManager.getDefaultSharedPreferences(host).getString("search.layer", null));

		// Unticking the event report hides it from the menu and its two table rows from the panel.
		click(panel, "默认功能显示");
		// Idle before fetching the dialog so anything the click queued on the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(6);
		confirm(dialog);
		// Unticking index 6 leaves 1 to 6, so the list stores ticked positions counted from one,
		// joined by semicolons.
		assertEquals("1;2;3;4;5;6", PreferenceManager.getDefaultSharedPreferences(host).getString("menu.action", null));
		((ViewGroup) withText(panel, "属性设置").getParent()).getChildAt(1).performClick();
		assertEquals(null, MapJobsTest.window(host, SettingLayoutView.class));
		gmv.initSettingView();
		// After reopening, the advice-content refresh row is hidden along with its menu entry.
		assertEquals(View.GONE, withText(panel, "建议内容更新").getVisibility());
	}

	// ---- helpers ----

	/** Taps the dialog's positive button; the dialog closes once the main looper runs. */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first row whose key equals value; a row lacking the key never matches; none
	 * found fails with the whole list.
	 */
	static Map<String, String> row(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> row : rows) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		throw new AssertionError(key + "=" + value + " not in " + rows);
	}

	/**
	 * Used with waitFor, so the toast is looked for again on each poll until it has been shown.
	 */
	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		};
	}

	static int count(SQLiteDatabase db, String table) {
		// The table name is joined into the SQL, so only table names the tests write are passed.
		Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null);
		try {
			// count(*) always yields one row, so the move needs no check; the cursor closes even
			// if reading fails.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	static String one(SQLiteDatabase db, String sql, String arg) {
		Cursor c = db.rawQuery(sql, new String[] { arg });
		try {
			// Only the first column of the first row is read; no row gives null.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The view under root showing this text, or this hint when empty. */
	static TextView withText(View root, String text) {
		return TestViews.find(root, TextView.class, t -> text.equals(t.getText().toString())
				|| text.equals(String.valueOf(t.getHint())));
	}

	static void click(View root, String text) {
		TextView view = withText(root, text);
		assertNotNull(text, view);
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(view.performClick());
	}
}
