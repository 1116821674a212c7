package com.common.evrelin.basic.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintTest {
	private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
	private Activity activity;
	private BluetoothAdapter adapter;
	private BluetoothDevice printer;
	private BluetoothPrint print;
	private final EscComment esc = new EscComment();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		printer = adapter.getRemoteDevice(ADDRESS);
		shadowOf(printer).setName("P");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		print = new BluetoothPrint(activity);
		// ESC @, "Hi", LF; the last byte lies past index and is not sent.
		esc.buf = new byte[] {0x1B, 0x40, 'H', 'i', '\n', 'X'};
		esc.index = 5;
		print.setData(() -> esc);
	}

	@Test
	public void startPrintSendsEscBytesToBondedPrinter() throws Exception {
		print.startPrint("P", ADDRESS);
		assertArrayEquals(new byte[] {0x1B, 0x40, 'H', 'i', '\n'}, printed());
		assertEquals(0, esc.index);
	}

	/** Searches, finds the printer and returns the dialog that lists it. */
	private AlertDialog search() {
		print.foundBluetoothEquipment();
		assertTrue(adapter.isDiscovering());
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void searchListsFoundDevicesAndPrintsToTappedBondedOne() throws Exception {
		// Another app's discovery before this search is not listed.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = search();
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		assertEquals("P(已匹配)", dialog.getListView().getAdapter().getItem(0));
		ShadowToast.reset();
		shadowOf(dialog).clickOnItem(0);
		assertArrayEquals(new byte[] {0x1B, 0x40, 'H', 'i', '\n'}, printed());
		assertEquals("蓝牙准备打印！", toast());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void failedPrintToTappedPrinterSaysSo() throws Exception {
		// The printer takes the link but not the data.
		shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream());
		AlertDialog dialog = search();
		ShadowToast.reset();
		shadowOf(dialog).clickOnItem(0);
		assertEquals("蓝牙准备打印！", toast());
		ShadowToast.reset();
		assertEquals("蓝牙连接失败！", toast());
	}

	@Test
	@Config(shadows = TurningOnAdapter.class)
	public void searchAndPrintWaitForBluetoothToTurnOn() throws Exception {
		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		print.foundBluetoothEquipment();
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adapter.isDiscovering());

		shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
		ShadowToast.reset();
		print.startPrint("P", ADDRESS);
		assertNull(toast());
		shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		assertArrayEquals(new byte[] {0x1B, 0x40, 'H', 'i', '\n'}, printed());
	}

	/** As on a device: enable() only starts turning on, and an adapter not yet on lists no bonded devices and cannot discover. */
	@Implements(BluetoothAdapter.class)
	public static class TurningOnAdapter extends ShadowBluetoothAdapter {
		@Implementation
		protected boolean enable() {
			setState(BluetoothAdapter.STATE_TURNING_ON);
			return true;
		}

		@Implementation
		protected Set<BluetoothDevice> getBondedDevices() {
			return isEnabled() ? super.getBondedDevices() : Collections.<BluetoothDevice>emptySet();
		}

		@Implementation
		protected boolean startDiscovery() {
			return isEnabled() && super.startDiscovery();
		}
	}

	@Test
	public void unknownPrinterOrNoDataGivesItsToast() throws Exception {
		print.startPrint("Q", null);
		assertEquals("手机找不到匹配的蓝牙设备！", toast());

		// After printing to P at its address, P at another address is not found either.
		print.startPrint("P", ADDRESS);
		printed();
		ShadowToast.reset();
		print.startPrint("P", "AA:BB:CC:DD:EE:02");
		assertEquals("手机找不到匹配的蓝牙设备！", toast());

		ShadowToast.reset();
		print.setData(null);
		print.startPrint("P", ADDRESS);
		assertEquals("数据绑定问题！", toast());
	}

	/** Everything written to the printer until the print thread closes the stream. */
	private byte[] printed() throws Exception {
		InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = sink.read()) != -1; ) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** Idles the main looper until a toast shows (or two seconds pass). */
	private static String toast() throws Exception {
		long end = System.currentTimeMillis() + 2000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
