/*
 * Drives the home screen's person tab and checks logout, the push switch, cache clearing and the
 * about screen. Helpers read the app's default SharedPreferences, open the home activity on the
 * person tab, and confirm the newest dialog, then idle so its work is done before the assertions
 * run.
 */
package com.evrelin.license.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.define.PathDefine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PersonCentreTest {

	/**
	 * These are the same default preferences the app reads, so values written here are seen by its
	 * screens.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static HomeActivity personTab() throws Exception {
		HomeActivity home = AppRunner.startHome();
		home.findViewById(R.id.home_bottom_person_rbtn).performClick();
		return home;
	}

	/**
	 * This presses the positive button of the most recent dialog, so it must follow the click that
	 * opened that dialog. Idling lets the confirmed action finish before anything is asserted.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
	}

	@Test
	public void personCentreLogsOutKeepsPushSwitchAndClearsCache() throws Exception {
		// The user is stored before the home screen opens, so the person tab shows it as the
		// logged-in name.
		prefs().edit().putString("login.user", "13800138000").commit();
		HomeActivity home = personTab();
		TextView name = home.findViewById(R.id.person_login_name_txt);
		assertEquals("13800138000", name.getText().toString());
		home.findViewById(R.id.person_submit_llt).performClick();
		confirm();
		assertEquals("点击登录", name.getText().toString());
		// Logout leaves the key as an empty string rather than removing it, which is why the null
		// default is not returned.
		assertEquals("", prefs().getString("login.user", null));

		CompoundButton push = home.findViewById(R.id.person_submit_sbn);
		// Tapping the row turns push on, and a click on the switch itself turns it off. Each read
		// uses the opposite default, so a missing key cannot pass either check.
		home.findViewById(R.id.person_push_llt).performClick();
		assertTrue(push.isChecked());
		assertTrue(prefs().getBoolean("person.push.submit", false));
		push.performClick();
		assertFalse(prefs().getBoolean("person.push.submit", true));

		// A file in the photo cache and the log directory made at startup must both be gone after
		// the cache is cleared.
		File photo = new File(PathDefine.PHOTOCACHE + "old.jpg");
		photo.getParentFile().mkdirs();
		assertTrue(photo.createNewFile());
		File log = new File(PathDefine.INITIALDIR + "/log");
		assertTrue(log.isDirectory());
		home.findViewById(R.id.person_delete_llt).performClick();
		confirm();
		assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(photo.exists());
		assertFalse(log.exists());
	}

	@Test
	public void aboutShowsVersionLoginNameAndImei() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The device ID is set on the shadow before the home screen starts, so the about screen
		// reads this value.
		shadowOf(tm).setDeviceId("865000000000011");
		HomeActivity home = personTab();
		home.findViewById(R.id.person_about_llt).performClick();
		Activity about = AppRunner.next(home);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versionTxtView)).getText().toString());
		// With no login user stored, the name field shows the not-logged-in text.
		assertEquals("未登入", ((TextView) about.findViewById(R.id.nameTxtView)).getText().toString());
		assertEquals("865000000000011", ((TextView) about.findViewById(R.id.imeiTxtView)).getText().toString());
	}
}
