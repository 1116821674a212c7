package com.common.evrelin.basic.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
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

	@Test
	public void searchListsFoundDevicesAndPrintsToTappedBondedOne() throws Exception {
		print.foundBluetoothEquipment();
		assertTrue(adapter.isDiscovering());
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("P(已匹配)", dialog.getListView().getAdapter().getItem(0));
		ShadowToast.reset();
		shadowOf(dialog).clickOnItem(0);
		assertArrayEquals(new byte[] {0x1B, 0x40, 'H', 'i', '\n'}, printed());
		assertEquals("蓝牙准备打印！", toast());
		assertFalse(dialog.isShowing());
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
