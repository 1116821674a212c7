/*
 * Drives RFIDConnection over Robolectric's Bluetooth shadows. Bytes written into the socket's
 * input feeder play the reader's output, and the bytes RFIDConnection sends are read back from the
 * socket's output sink. setUp builds the connection, which starts discovery, then broadcasts
 * ACTION_FOUND for the "R900" device. Each test then links either through the picker dialog or
 * through a saved address, feeds reader lines, and checks both the commands sent and the tag
 * callbacks. The static SelectMask is cleared after every test so masks do not leak between tests.
 */
package com.common.evrelin.basic.rfid;

import static com.common.evrelin.basic.TestViews.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.common.evrelin.basic.rfid.data.ArrTagData;
import com.common.evrelin.basic.rfid.data.MaskStore;
import com.common.evrelin.basic.rfid.data.SelectMask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RFIDConnectionTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private Activity activity;
	private BluetoothDevice reader;
	private BluetoothSocket socket;
	private RFIDConnection rfid;
	/**
	 * Each callback is recorded as tag ID, "x", and count, so a tag's second read shows as
	 * "...x2".
	 */
	private final List<String> tags = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		reader = adapter.getRemoteDevice(ADDRESS);
		shadowOf(reader).setName("R900");
		socket = reader.createRfcommSocketToServiceRecord(BluetoothManager.MY_UUID);
		rfid = new RFIDConnection(activity);
		rfid.setCallback(new RFIDConnection.Callback() {
			@Override
			public void callArrtag(ArrTagData data) {
				tags.add(data.getTagid() + "x" + data.getCount());
			}
		});
		// Constructing RFIDConnection has already started discovery.
		assertTrue(adapter.isDiscovering());
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
		// Idling delivers the broadcast, so the device is known before connection() builds its
		// list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// MaskStore hands out one shared mask, so fields set by one test would otherwise reach
		// later ones.
		MaskStore.getSelectMask().Bits = 0;
		MaskStore.getSelectMask().Pattern = null;
	}

	/** Picks the reader in the "蓝牙列表" dialog and waits for the link's first commands. */
	private void connectByPicker() throws Exception {
		rfid.connection();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View row = withText(dialog.getWindow().getDecorView(), "R900");
		assertTrue(withText(dialog.getWindow().getDecorView(), "蓝牙列表") != null);
		// The divider above the row must show on the white list.
		ViewGroup list = (ViewGroup) row.getParent();
		// The view just before the row in its parent is the divider whose colour is checked.
		View divider = list.getChildAt(list.indexOfChild(row) - 1);
		assertNotEquals(Color.WHITE, ((ColorDrawable) divider.getBackground()).getColor());
		row.performClick();
		// readSent drains every byte available once at least n have arrived, so the whole opening
		// command sequence is compared.
		assertEquals("\r\n\r\n\r\n\r\nTxc,190,10\r\n", readSent(18));
	}

	@Test
	public void pickedReaderInventoriesWhileTriggerIsHeld() throws Exception {
		connectByPicker();
		assertEquals("Connect success...", ShadowToast.getTextOfLatestToast());

		// Pressing the trigger sends the inventory commands; releasing it sends "s".
		feed("$trigger=1\r\n");
		assertEquals("Iparam,1,5,0\r\nI,0,0,0\r\n", readSent(22));
		feed("3000E2001234\r\n3000E20012");
		// The second tag line is split across two writes. It is joined into one ID and counted as
		// a second read of the same tag.
		feed("34\r\n$trigger=0\r\n");
		assertEquals("s\r\n", readSent(3));
		assertEquals("[3000E2001234x1, 3000E2001234x2]", tags.toString());
		// The first-read time is expected to be a 19-character string.
		assertEquals(rfid.getArrTagData().getFirstTime().length(), 19);

		rfid.close();
		assertEquals("s\r\nbye\r\n", readSent(8));
	}

	@Test
	public void savedReaderConnectsWithoutPickerAndMaskSelectsTags() throws Exception {
		// A saved address under "auto_link_device" in the "RFIDHost" preferences links directly,
		// without a picker dialog.
		activity.getSharedPreferences("RFIDHost", Context.MODE_PRIVATE).edit().putString("auto_link_device", ADDRESS).commit();
		SelectMask mask = MaskStore.getSelectMask();
		mask.Bits = 48;
		mask.Bank = 1;
		mask.Offset = 32;
		mask.Pattern = "E20012345678";
		rfid.connection();
		assertEquals("\r\n\r\n\r\n\r\nTxc,190,10\r\n", readSent(18));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		feed("$trigger=1\r\n");
		// With the mask set, an M line carrying its 48 bits, bank 1, offset 32 and the pattern
		// comes before the inventory line, and that line changes from I,0,0,0 to I,0,3,0.
		assertEquals("Iparam,1,5,0\r\nM,0,48,1,32,E20012345678,,0\r\nI,0,3,0\r\n", readSent(50));
	}

	@Test
	public void onlyTheLastTagIsCountedAndOfflineDropsTheRest() throws Exception {
		connectByPicker();
		// "$>" prompt without line end, a short ID, a lone CR, A A B A, then offline.
		feed("$>AAAA\r\n3000A\r\n3000A\r3000B\r\n3000A\r\n$online=0\r\n3000B\r\n");
		waitUntil(() -> !rfid.mConnected);
		// A read of a different tag restarts the count, so A, A, B, A gives counts 1, 2, 1, 1. The
		// prompt, the short ID and the line after "$online=0" produce no callback.
		assertEquals("[3000Ax1, 3000Ax2, 3000Bx1, 3000Ax1]", tags.toString());
	}

	@Test
	public void droppedOrRefusedLinkLeavesItDisconnected() throws Exception {
		connectByPicker();
		assertTrue(rfid.mConnected);
		// Closing the feeder ends the input stream, which is expected to drop the link.
		shadowOf(socket).getInputStreamFeeder().close();
		waitUntil(() -> !rfid.mConnected);

		ShadowToast.reset();
		shadowOf(socket).setConnectException(new IOException("refused"));
		rfid.connection();
		withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "R900").performClick();
		// The condition never holds, so this just idles the looper for the full second to let the
		// refused attempt finish.
		waitUntil(() -> false);
		assertFalse(rfid.mConnected);
		// A refused connect leaves the link down and shows no toast, which ShadowToast.reset()
		// above makes checkable.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private interface Cond { boolean ok(); }

	/** Idles the main looper until cond holds (or a second passes). */
	private static void waitUntil(Cond cond) throws Exception {
		long end = System.currentTimeMillis() + 1000;
		while (!cond.ok() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private void feed(String lines) throws Exception {
		// ISO-8859-1 turns each char into exactly one byte.
		shadowOf(socket).getInputStreamFeeder().write(lines.getBytes("ISO-8859-1"));
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	/** Idles the main looper until n bytes were sent to the reader. */
	private String readSent(int n) throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		StringBuilder sb = new StringBuilder();
		long end = System.currentTimeMillis() + 5000;
		// The wait is capped at five seconds; a shorter string is returned if the bytes never
		// come.
		while (sb.length() < n && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			while (sink.available() > 0) {
				sb.append((char) sink.read());
			}
			Thread.sleep(5);
		}
		return sb.toString();
	}
}
