/*
 * Walks through creating a report from HomeActivity, with Robolectric shadows and a test provider
 * used in place of the device's geocoder, location, media store and camera. StreetGeocoder answers
 * every position with STREET. MediaStoreFiles records each path passed to call and returns a
 * content URI whose last segment indexes that path in files, so the test can write a real JPEG
 * where the camera would. The first test logs in through a preference key, sets a GPS fix and
 * saves a report with one photo. The second checks that the app refuses to continue when the user
 * is not logged in, when form fields are empty, and when an eleventh photo is added.
 */
package com.evrelin.license.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.evrelin.basic.database.DBController;
import com.common.evrelin.basic.database.provider.DataProvider;
import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.activity.LoginActivity;
import com.evrelin.license.report.define.PathDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewReportTest.StreetGeocoder.class)
public class NewReportTest {
	/**
	 * This single address is what every lookup returns, and it is expected both in AppInstance and
	 * in the saved row.
	 */
	static final String STREET = "广东省深圳市南山区科技路1号";

	/** The device's geocoder: every position is on one street. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Returning true makes the geocoder count as available.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAddressLine(0, STREET);
			return Collections.singletonList(address);
		}
	}

	/** The device's media store: a target-22 app's file:// camera output is scanned into it and handed on as content://. */
	public static class MediaStoreFiles extends ContentProvider {
		final List<File> files = new ArrayList<>();
		public boolean onCreate() { return true; }
		public Bundle call(String method, String path, Bundle extras) {
			files.add(new File(path));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
			return out;
		}
		/**
		 * The remaining provider operations do nothing and return null or 0.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void loggedInUserSavesReportWithPhotoAndPosition() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted so the app can write its photo files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registering under MediaStore.AUTHORITY routes media-store calls to this provider. The
		// instance is kept so the test can reach its files.
		MediaStoreFiles mediaStore = Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
		// A value under "login.user" marks the user as logged in.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("login.user", "13800138000").commit();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.95);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enables GPS and sets a last known fix at 22.54, 113.95. The longitude later appears in
		// S_X.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		HomeActivity home = AppRunner.startHome();
		// Starting home has already turned the fix into STREET through the geocoder.
		assertEquals(STREET, AppInstance.getInstance().getAddress());
		home.findViewById(R.id.report_insert_img).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Accepting the confirmation dialog leads to the report screen.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		Activity report = AppRunner.next(home);

		report.findViewById(R.id.report_position_txt).performClick();
		final EditText addr = report.findViewById(R.id.report_addr_edt);
		// The address field fills after the position tap. waitFor idles the looper until the text
		// appears.
		AppRunner.waitFor(() -> addr.getText().length() > 0);
		assertEquals(STREET, addr.getText().toString());
		((EditText) report.findViewById(R.id.report_name_edt)).setText("Corner shop");
		((EditText) report.findViewById(R.id.report_feedback_edt)).setText("front door");

		report.findViewById(R.id.report_camera_txt).performClick();
		Intent camera = shadowOf(report).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT is the content URI from MediaStoreFiles, and its last segment is the index
		// of the file the app registered. A 400×300 JPEG is written there before the result is
		// delivered.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg",
				mediaStore.files.get(Integer.parseInt(output.getLastPathSegment())));
		// The result carries no data intent, so the photo can only come from the output location.
		shadowOf(report).receiveResult(camera, Activity.RESULT_OK, null);
		// The frame must then hold one photo view.
		assertEquals(1, ((ViewGroup) report.findViewById(R.id.report_photo_flt)).getChildCount());

		report.findViewById(R.id.report_save_txt).performClick();
		// Saving finishes the report screen, and its result is handed to home.
		AppRunner.returnResult(home, report);

		// Reads the first row of the report table, which is the report just saved.
		LinkedHashMap<String, String> row = DataProvider.getAllInfoFromSqlAsMap(DBController.getInstance().getDatabase(),
				"SELECT * FROM PDA_REPORTINFO").getFirst();
		assertEquals("Corner shop", row.get("S_NAME"));
		assertEquals(STREET, row.get("S_ADDRESS"));
		assertEquals("13800138000", row.get("S_USERNAME"));
		// S_X holds the longitude as the string "113.95".
		assertEquals("113.95", row.get("S_X"));
		LinkedHashMap<String, String> media = DataProvider.getAllInfoFromSqlAsMap(DBController.getInstance().getDatabase(),
				"SELECT * FROM PDA_MEDIAFILES").getFirst();
		// The media row points to the report through EVENTRECORDID, and its FILENAME must exist
		// under PathDefine.PHOTOSEND.
		assertEquals(row.get("ID"), media.get("EVENTRECORDID"));
		assertTrue(new File(PathDefine.PHOTOSEND + media.get("FILENAME")).isFile());
		ListView list = home.findViewById(R.id.report_list_lv);
		// The newly saved report shows the status 提交中 in the list's first row.
		assertEquals("提交中", ((TextView) list.getChildAt(0).findViewById(R.id.listitem_status_tv)).getText().toString());
	}

	@Test
	public void refusesWithoutLoginThenIncompleteFormAndEleventhPhoto() throws Exception {
		Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
		HomeActivity home = AppRunner.startHome();
		// With no login.user, the tap shows a toast and starts LoginActivity instead of the report
		// screen.
		home.findViewById(R.id.report_insert_img).performClick();
		assertEquals("只有登录后才能参与征集！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("login.user", "13800138000").commit();
		home.findViewById(R.id.report_insert_img).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		Activity report = AppRunner.next(home);
		// The name is checked first. Once the name and address are filled, the photo description
		// is reported missing.
		report.findViewById(R.id.report_save_txt).performClick();
		assertEquals("请填写店铺名称!", ShadowToast.getTextOfLatestToast());
		((EditText) report.findViewById(R.id.report_name_edt)).setText("Shop");
		((EditText) report.findViewById(R.id.report_addr_edt)).setText("Road 1");
		report.findViewById(R.id.report_save_txt).performClick();
		assertEquals("请填写照片描述!", ShadowToast.getTextOfLatestToast());
		// A refused save leaves the report screen open.
		assertFalse(report.isFinishing());

		// Ten photo requests, each answered with RESULT_OK and no data, fill the frame to its
		// limit.
		for (int i = 0; i < 10; i++) {
			report.findViewById(R.id.photo_info).performClick();
			shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		}
		// The eleventh tap shows the max_photo text, and the frame stays at 10.
		report.findViewById(R.id.photo_info).performClick();
		assertEquals(report.getString(R.string.max_photo), ShadowToast.getTextOfLatestToast());
		assertEquals(10, ((ViewGroup) report.findViewById(R.id.report_photo_flt)).getChildCount());
	}
}
