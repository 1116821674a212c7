/*
 * Exercises SettingView inside a Robolectric activity. Tests find preferences by title, click
 * them, and check the keys written to the default SharedPreferences, the dialogs shown, and the
 * version check against the local StubServer. setUp builds a fresh activity and view for each test
 * and drains the main looper, so the view's queued work has run before any lookup. find matches a
 * Preference by its title field and any other view only if it is a TextView with that text, so
 * section headers and rows share one lookup.
 */
package com.common.evrelin.basic.syssetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.common.evrelin.basic.TestViews;
import com.common.evrelin.basic.syssetting.preference.CheckBoxPreference;
import com.common.evrelin.basic.syssetting.preference.EditPreference;
import com.common.evrelin.basic.syssetting.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {
	private Activity activity;
	private SettingView view;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// setupActivity takes the activity through create, start and resume before the view is
		// attached.
		activity = Robolectric.setupActivity(Activity.class);
		view = new SettingView(activity);
		activity.setContentView(view);
		// Runs the messages queued on the main looper while the view was being attached.
		shadowOf(Looper.getMainLooper()).idle();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * The predicate compares a Preference's title field, or else a TextView's text. Any view that
	 * is neither never matches.
	 */
	private static <T extends View> T find(View root, Class<T> type, String title) {
		return TestViews.find(root, type, v -> v instanceof Preference ? title.equals(((Preference) v).title)
				: v instanceof TextView && title.equals(((TextView) v).getText().toString()));
	}

	private Preference pref(String title) {
		return find(view, Preference.class, title);
	}

	/**
	 * Polls up to 200 times at 25 ms, about 5 s, and idles the main looper each round so that
	 * callbacks posted from background work can run. It fails through assertTrue if the condition
	 * is still false at the end.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void settingsKeepEachValueUnderItsKeyAndShowTraffic() {
		// The section headers are plain TextViews, found by their text.
		for (String section : new String[] {"用户资料", "上传设置", "通用设置"}) {
			assertNotNull(section, find(view, TextView.class, section));
		}
		pref("批量上传").performClick();
		assertTrue(prefs.getBoolean("ty.upload.batch", false));

		// "15000" is the value stored before any choice. Clicking item index 3 of the interval
		// list then stores "60000".
		assertEquals("15000", prefs.getString("ty.time.interval", null));
		pref("时间间隔").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("60000", prefs.getString("ty.time.interval", null));

		// Preferences added after construction through addPreferences store their values under
		// their own keys, just like the built-in ones.
		EditPreference edit = new EditPreference(activity);
		edit.setTitle("服务地址");
		edit.setKey("ty.server");
		CheckBoxPreference check = new CheckBoxPreference(activity);
		check.setTitle("提示音");
		check.setKey("ty.sound");
		ArrayList<Preference> extra = new ArrayList<Preference>();
		extra.add(edit);
		extra.add(check);
		view.addPreferences(extra);
		edit.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("127.0.0.1");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("127.0.0.1", prefs.getString("ty.server", null));
		check.performClick();
		assertTrue(prefs.getBoolean("ty.sound", false));

		// The name given to setLoginName becomes part of the 登入号 dialog's message.
		view.setLoginName("zhang");
		pref("登入号").performClick();
		assertEquals("登入号: zhang", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// No traffic has been counted, so both the received and the sent totals read 0.0 M.
		pref("流量统计").performClick();
		assertEquals("接收 ： 0.0 M\n发送 ： 0.0 M",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void versionUpdateOpensTheUpdateDialogOnlyForANewerCode() throws Exception {
		// Old APK files are removed so that only the ones written below decide the version the
		// server offers.
		File apkDir = new File(StubServer.ensureStarted().dataDir, "apk");
		for (File old : apkDir.listFiles()) {
			old.delete();
		}
		// The app is version 1 (manifest); the server offers the highest code among its APKs.
		new File(apkDir, "report-1.apk").createNewFile();
		// The first URL is used for the version query and the second for the update.
		view.setUpdateInfo("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/app/version",
				"http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/app/update");
		pref("版本更新").performClick();
		// The server offers code 1, the same as the app's, so only the "already latest" toast
		// appears. waitFor is used because the answer arrives asynchronously.
		waitFor(() -> "当前已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));

		// Once report-2.apk exists, the offered code is 2, newer than 1, so the update dialog
		// opens with the text given to setUpdateMsg.
		new File(apkDir, "report-2.apk").createNewFile();
		view.setUpdateMsg("有新版本");
		pref("版本更新").performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "有新版本".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Both APKs are removed so that later tests using the same data directory start with none.
		new File(apkDir, "report-1.apk").delete();
		new File(apkDir, "report-2.apk").delete();
	}

	@Test
	public void tappingTheCheckBoxItselfStoresTheValue() {
		CheckBoxPreference check = new CheckBoxPreference(activity);
		check.setTitle("提示音");
		check.setKey("ty.sound");
		view.addPreference(check);
		shadowOf(Looper.getMainLooper()).idle();
		// The CheckBox widget has no text, so it is looked up with an empty title.
		CheckBox box = find(check, CheckBox.class, "");
		int[] at = new int[2];
		int[] from = new int[2];
		box.getLocationInWindow(at);
		check.getLocationInWindow(from);
		// Converts the box's window position into coordinates relative to check, aimed at its
		// centre. For example, a box at window x 300 with width 48 inside a check at x 20 gives
		// 280 + 24 = 304.
		float x = at[0] - from[0] + box.getWidth() / 2f;
		float y = at[1] - from[1] + box.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap.
		check.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		check.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(box.isChecked());
		assertTrue(prefs.getBoolean("ty.sound", false));
		// The batch-upload key keeps its default of false, which shows that the touch did not
		// reach another preference.
		assertFalse(prefs.getBoolean("ty.upload.batch", false));
	}
}
