/*
 * Checks that a tag ID passed to receive() from an anonymous RFIDController's start() reaches
 * run() on the thread that constructed the controller. The test records each run together with a
 * thread check and idles the main looper until one entry appears.
 */
package com.common.evrelin.basic.rfid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RFIDControllerTest {

	@Test
	public void tagReceivedOnWorkerRunsOnConstructingThread() throws Exception {
		final List<String> ran = new ArrayList<>();
		final Thread main = Thread.currentThread();
		RFIDController controller = new RFIDController() {
			@Override
			public void start() {
				receive("3000E2001234");
			}

			@Override
			public void run(String targetId) {
				ran.add(targetId + (Thread.currentThread() == main ? "@main" : "@other"));
			}
		};
		long end = System.currentTimeMillis() + 2000;
		// Idling is needed because the call to run() is expected to arrive as posted main-looper
		// work. The loop is capped at two seconds.
		while (ran.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[3000E2001234@main]", ran.toString());
	}
}
