package com.evrelin.license.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.common.evrelin.basic.database.DBController;
import com.evrelin.license.report.activity.HomeActivity;
import com.evrelin.license.report.define.PathDefine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app as a user does: launcher intent → AppPortal → its login entry → HomeActivity. */
final class AppRunner {
	private AppRunner() {
	}

	/** Starts AppPortal through the manifest's launcher intent, with the server stand-in running, and waits until it has loaded. */
	static AppPortal startPortal() throws Exception {
		StubServer.ensureStarted();
		// PathDefine's paths are fixed for the whole sandbox, so a database left by an earlier test is removed.
		if (DBController.getInstance() != null) DBController.getInstance().close();
		new File(PathDefine.DBNAME).delete();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evrelin.license.report");
		assertNotNull(launch);
		Activity portal = start(launch);
		final View login = portal.findViewById(R.id.portal_login_txt);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.getVisibility() == View.VISIBLE;
			}
		});
		return (AppPortal) portal;
	}

	/** Starts the app and taps the portal's login entry. */
	static HomeActivity startHome() throws Exception {
		return openHome(startPortal());
	}

	/** Taps the loaded portal's login entry. */
	static HomeActivity openHome(AppPortal portal) throws Exception {
		portal.findViewById(R.id.portal_login_txt).performClick();
		assertTrue(portal.isFinishing());
		return (HomeActivity) next(portal);
	}

	/** Builds and shows the activity that {@code from} started last. */
	static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Hands {@code to} the result that the finished activity {@code from} set. */
	static void returnResult(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	/** Drags row {@code position} of the list to the right by two thirds of the list's width, then lets it slide out. */
	static void swipe(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		float x = 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 6f, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + list.getWidth() * 2 / 3f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.call()) return;
			Thread.sleep(10);
		}
		assertEquals("condition never met", true, condition.call());
	}
}
