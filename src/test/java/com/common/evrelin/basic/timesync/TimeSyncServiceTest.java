/*
 * Tests TimeSyncService's static clock against the StubServer time endpoint, and checks that
 * TimeFromServer gives no time for bad or missing answers. The first test registers a listener,
 * starts the service and idles the main looper until two times are heard. It then points the
 * service at an unreachable address and shortens its periods until the synced time is cleared.
 * fetch turns TimeFromServer's callback into a blocking result through a one-slot queue.
 */
package com.common.evrelin.basic.timesync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.evrelin.basic.network.EchoPeer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.TimeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class TimeSyncServiceTest {
	@Rule
	public EchoPeer peer = new EchoPeer();

	@Test
	public void serviceTakesTheServerTimeAndKeepsTicking() throws Exception {
		StubServer.ensureStarted();
		final List<Long> heard = Collections.synchronizedList(new ArrayList<Long>());
		TimeSyncService.TimeListener listener = t -> heard.add(t.getTimeLong());
		TimeSyncService.addListenser(listener);
		TimeSyncService.getInstance("http://127.0.0.1:" + StubServer.DEFAULT_PORT + TimeEndpoints.TIME_PATH);
		// the first answer is taken while the service waits its 10 s before it starts ticking
		for (int i = 0; i < 1500 && heard.size() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The listener is removed before the asserts, so a failure does not leave the static
		// listener registered for later tests.
		TimeSyncService.removeListener(listener);
		assertTrue(heard.size() >= 2);
		assertTrue(heard.get(1) > heard.get(0));
		// the server's whole second plus a second per tick; ticking starts after that 10 s wait
		assertEquals(0, heard.get(1) % 1000);
		// Allows the synced clock to be up to 2 s ahead of or 15 s behind local time.
		long lag = System.currentTimeMillis() - TimeSyncService.getSyncTime().getTimeLong();
		assertTrue(lag > -2000 && lag < 15000);
		assertFalse(TimeSyncService.getSyncTime().getTimeStr().isEmpty());

		// the server goes away: after the failures the time is none, not ticked on from 1970
		ReflectionHelpers.setStaticField(TimeSyncService.class, "mTimeUrl", EchoPeer.unreachable());
		TimeSyncService.setCheckServerTimePeriod(1);
		TimeSyncService.setNoLongerAddingTimePeriod(0);
		// Waits up to about 10 s for the time to fall to 1000 ms or below, which marks the reset.
		for (int i = 0; i < 1000 && TimeSyncService.getSyncTime().getTimeLong() > 1000; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(1500); // a tick asleep during the reset has woken
		assertEquals("", TimeSyncService.getSyncTime().getTimeStr());
	}

	private SyncTime fetch(String url) throws InterruptedException {
		BlockingQueue<Object> saved = new ArrayBlockingQueue<Object>(1);
		// ArrayBlockingQueue refuses null, so a null time is queued as the marker "none".
		new TimeFromServer(url).getTime(t -> saved.add(t == null ? "none" : t));
		// poll gives null after 20 s without a callback. The assertNotNull then fails, which tells
		// a timeout apart from an answer of no time.
		Object got = saved.poll(20, TimeUnit.SECONDS);
		assertNotNull(got);
		return got instanceof SyncTime ? (SyncTime) got : null;
	}

	@Test
	public void noTimeFromABadAnswerOrNoServer() throws Exception {
		// An answer that is not a time, a path the peer does not serve, and an unreachable server
		// must each give no SyncTime.
		assertNull(fetch(peer.url("/echo")));
		assertNull(fetch(peer.url("/missing")));
		assertNull(fetch(EchoPeer.unreachable()));
	}
}
