/*
 * Tests the project's AsyncTask subclass: doInBackground runs off the main thread, progress and
 * post-execute steps run on it, and the progress dialog follows setDialogShow. The steps are
 * recorded in a synchronized list together with a thread check, and the main looper is idled until
 * all three are in.
 */
package com.common.evrelin.basic.network.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {

	@Test
	public void backgroundThenUiStepWithDialog() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
		// The test thread is Robolectric's main thread, so each step is compared against it.
		final Thread main = Thread.currentThread();
		AsyncTask task = new AsyncTask(activity) {
			@Override
			public Void doInBackground(Void... params) {
				steps.add(Thread.currentThread() == main ? "background on main" : "background");
				// updateProgress, called from the background, is expected to lead to
				// onProgressUpdate on the main thread.
				updateProgress();
				return super.doInBackground(params);
			}

			@Override
			public void onProgressUpdate(Void... values) {
				steps.add(Thread.currentThread() == main ? "progress" : "progress off main");
			}

			@Override
			public void onPostExecute(Void result) {
				steps.add(Thread.currentThread() == main ? "post" : "post off main");
				// Dismissing the dialog in onPostExecute is what makes isClose() true afterwards.
				dialogDismiss();
			}
		};
		task.setMessage("loading");
		task.setDialogShow(true);
		task.execute();

		ProgressDialog dialog = task.getDialogView();
		// The dialog is already showing right after execute(), before any background work has been
		// idled through.
		assertTrue(dialog.isShowing());
		assertFalse(task.isClose());
		assertEquals("loading", shadowOf(dialog).getMessage().toString());
		// Waits up to 500 rounds of 10 ms for all three steps.
		for (int i = 0; i < 500 && steps.size() < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("[background, progress, post]", steps.toString());
		assertTrue(task.isClose());

		AsyncTask quiet = new AsyncTask(activity) {
		};
		quiet.execute();
		// Without setDialogShow(true), no dialog is created.
		assertNull(quiet.getDialogView());
	}
}
