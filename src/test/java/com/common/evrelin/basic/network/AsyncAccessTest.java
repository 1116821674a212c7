/*
 * Tests the four asynchronous access classes against an EchoPeer and a raw ServerSocket, along
 * with TaskManager's per-name bookkeeping. Every answer reaches one shared Acquire, which appends
 * either the result or "error <code>" to a synchronized list. Background work runs on other
 * threads, so the tests idle the main looper in short sleeps until the expected number of answers
 * has arrived, then assert on them in order.
 */
package com.common.evrelin.basic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;

import com.common.evrelin.basic.define.AccessType;
import com.common.evrelin.basic.inter.Acquire;
import com.common.evrelin.basic.network.access.NetworkAccess;
import com.common.evrelin.basic.network.access.NetworkFileAccess;
import com.common.evrelin.basic.network.access.TracelessAccess;
import com.common.evrelin.basic.network.access.TracelessFileAccess;
import com.common.evrelin.basic.network.task.ManagerTask;
import com.common.evrelin.basic.network.task.TaskManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncAccessTest {
	@Rule
	public EchoPeer peer = new EchoPeer();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The list is synchronized because entries are appended from callbacks while idleUntil polls
	 * its size on the test thread.
	 */
	private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	private final Acquire acquire = new Acquire() {
		@Override
		public void callbackWithoutAnalysis(Response resp, String result) {
			// A null result is recorded as "error " plus the response's code. A 404, for example,
			// becomes "error 404".
			results.add(result != null ? result : "error " + resp.getErrorCode());
		}
	};

	/** Runs the main looper until n answers came back (background work runs on its own threads). */
	private void awaitResults(int n) throws InterruptedException {
		idleUntil(() -> results.size() >= n);
		// The exact equality also fails if more answers than expected came back.
		assertEquals(n, results.size());
	}

	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The wait is capped at 1000 rounds of 10 ms, about ten seconds. It never fails by itself;
		// each caller asserts afterwards.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// Idling runs main-looper work posted from background threads, such as callbacks and
			// dialog dismissal.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void eachAccessHandsTheAnswerToAcquire() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TaskManager tm = new TaskManager();
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("q", "1");
		HashMap<String, File> files = new HashMap<String, File>();
		File f = tmp.newFile("a.txt");
		Files.write(f.toPath(), "abc".getBytes("UTF-8"));
		files.put("a.txt", f);

		NetworkAccess query = new NetworkAccess(activity, "query", "GB2312", "wait", tm, AccessType.INTURLGET);
		query.setCommandUrl(peer.url("/echo"));
		query.setCntEntity(fields);
		query.setAcquire(acquire);
		query.access();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message "wait" passed to the constructor shows a progress dialog as soon as access()
		// is called.
		assertTrue(dialog.isShowing());
		assertEquals("wait", shadowOf((ProgressDialog) dialog).getMessage().toString());
		awaitResults(1);
		// The peer answers with the method and the raw query, so the field q=1 comes back as "GET
		// q=1".
		assertEquals("GET q=1", results.get(0));
		assertFalse(dialog.isShowing());

		NetworkFileAccess upload = new NetworkFileAccess(activity, "upload", tm, AccessType.INTURLPOST);
		upload.setCommandUrl(peer.url("/echo"));
		upload.setCntEntity(files);
		upload.setAcquire(acquire);
		upload.access();
		awaitResults(2);
		// The multipart body echoed back starts with the "--" of its first boundary and carries
		// the file's content "abc".
		assertTrue(results.get(1).startsWith("POST --") && results.get(1).contains("abc"));

		TracelessAccess silent = new TracelessAccess("silent", tm, AccessType.INTHTTPGET);
		silent.setCommandUrl(peer.url("/missing"));
		silent.setAcquire(acquire);
		silent.access();
		awaitResults(3);
		// Only /echo answers 200, so /missing yields a 404 with a null result.
		assertEquals("error 404", results.get(2));

		TracelessFileAccess silentUpload = new TracelessFileAccess("silentUpload", tm, AccessType.INTHTTPPOST);
		silentUpload.setCommandUrl(peer.url("/echo"));
		silentUpload.setCntEntity(files);
		silentUpload.setAcquire(acquire);
		silentUpload.access();
		awaitResults(4);
		assertTrue(results.get(3).contains("abc"));
		// Once all four answers are in, the manager no longer holds a running task.
		assertTrue(tm.isAllTasksFinished());
	}

	@Test
	public void taskManagerKeepsOneTaskPerNameAndCancelsThem() throws Exception {
		// a peer that takes the connections and answers only the first, when told
		ServerSocket silentPeer = new ServerSocket(0);
		TaskManager tm = new TaskManager();
		TracelessAccess access = new TracelessAccess("slow", tm, AccessType.INTURLGET);
		// Port 0 picks a free port. The socket accepts connections but never writes, so this
		// request hangs until the test answers it.
		access.setCommandUrl("http://127.0.0.1:" + silentPeer.getLocalPort() + "/");
		access.setAcquire(acquire);
		access.access();
		ManagerTask task = tm.getTask("slow");
		assertNotNull(task);
		// accept() blocks until the first task has actually connected, so that task is known to be
		// in flight before the second access() call.
		Socket first = silentPeer.accept();
		access.access();
		// A second access under the same name, while the first is still running, keeps the
		// existing task.
		assertSame(task, tm.getTask("slow"));
		access.setReset(true);
		access.access();
		// With reset set, access() cancels the running task and registers a new one under the same
		// name.
		assertTrue(task.isCancelled());
		ManagerTask second = tm.getTask("slow");
		assertNotSame(task, second);
		// the first one's answer comes while the second still waits: the second stays tracked
		first.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes("US-ASCII"));
		idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertSame(second, tm.getTask("slow"));

		// Cancelling and then closing both sockets unblocks the hanging reads, so the tasks can
		// reach their end.
		tm.cancellAllTasks();
		first.close();
		silentPeer.close();
		idleUntil(tm::isAllTasksFinished);
		assertTrue(second.isCancelled());
		assertTrue(tm.isAllTasksFinished());
		// Neither cancelled task delivered anything to Acquire, not even the first one, which had
		// already been answered "ok".
		assertTrue(results.isEmpty());

		// a task made without a manager runs to its end too
		ManagerTask alone = new ManagerTask();
		alone.execute();
		idleUntil(() -> alone.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(AsyncTask.Status.FINISHED, alone.getStatus());
	}
}
