package com.common.evrelin.basic.rfid;

import android.content.Context;

import com.common.evrelin.basic.inter.OnBtEventListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * R900 读写器的命令层：各 send 方法把读写器的串口命令（ASCII，以 CR LF 结束）交给 mR900Manager 发送。
 */
public class BluetoothManager {
	/** Serial Port Profile */
	protected static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	protected R900Manager mR900Manager;

	/** Flags of the next inventory, set by setOpMode. */
	private boolean mSingleTag;
	private boolean mUseMask;
	private int mTimeout;
	private boolean mQuerySelected;

	public BluetoothManager(Context context) {
		mR900Manager = new R900Manager(context);
	}

	public void setOnBtEventListener(OnBtEventListener listener) {
		mR900Manager.setOnBtEventListener(listener);
	}

	/** Line ends that wake the reader's command interface. */
	public void sendCmdOpenInterface1() {
		mR900Manager.sendData(new byte[] {0x0D, 0x0A, 0x0D, 0x0A, 0x0D, 0x0A, 0x0D, 0x0A});
	}

	/** Tx duty cycle: on and off times. */
	public void sendSettingTxCycle(int on, int off) {
		sendCmd("Txc," + on + "," + off);
	}

	public void sendInventParam(int session, int q, int target) {
		sendCmd("Iparam," + session + "," + q + "," + target);
	}

	/** Select mask; the target field is left empty. */
	public void sendSetSelectAction(int bits, int bank, int offset, String pattern, int action) {
		sendCmd("M,0," + bits + "," + bank + "," + offset + "," + pattern + ",," + action);
	}

	/**
	 * Sends nothing; the flags go into the next sendCmdInventory.
	 */
	public void setOpMode(boolean singleTag, boolean useMask, int timeout, boolean querySelected) {
		mSingleTag = singleTag;
		mUseMask = useMask;
		mTimeout = timeout;
		mQuerySelected = querySelected;
	}

	/** Inventory: single shot or continuous, mask mode 0 none / 2 mask / 3 mask with query selected. */
	public void sendCmdInventory() {
		int mask = mUseMask ? (mQuerySelected ? 3 : 2) : 0;
		sendCmd("I," + (mSingleTag ? 1 : 0) + "," + mask + "," + mTimeout);
	}

	public void sendCmdStop() {
		sendCmd("s");
	}

	public void byeBluetoothDevice() {
		sendCmd("bye");
	}

	public void close() {
		mR900Manager.close();
	}

	private void sendCmd(String cmd) {
		mR900Manager.sendData((cmd + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}
}
