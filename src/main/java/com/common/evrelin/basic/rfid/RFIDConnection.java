/*
 * Manages a Bluetooth link to an RFID reader and turns its replies into tag-read counts. The
 * constructor registers mBtEventListener and starts discovery, and each found device is appended
 * to mArrBtDevice. connection() connects to the address saved in the "RFIDHost" preferences if it
 * is in that list, and otherwise shows a picker dialog whose choice starts a connect. Once
 * connected, onNotifyBtDataRecv drains the packet parser into processPacket: trigger replies start
 * or stop inventory, "$online=0" drops the link state, and any other line is counted as a tag
 * read. The last tag read is kept in arrTagData and handed to the Callback.
 */
package com.common.evrelin.basic.rfid;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.common.evrelin.basic.inter.OnBtEventListener;
import com.common.evrelin.basic.rfid.data.ArrTagData;
import com.common.evrelin.basic.rfid.data.BTData;
import com.common.evrelin.basic.rfid.data.MaskStore;
import com.common.evrelin.basic.rfid.data.SelectMask;
import com.common.evrelin.basic.rfid.view.BTDilaog;
import com.common.evrelin.basic.rfid.view.R900RecvPacketParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * RFID连接管理类
 *
 */
public class RFIDConnection extends BluetoothManager{
	/**
	 * Used for the toast, the preferences lookup and the picker dialog.
	 */
	private Context mContext;
	/**
	 * Set in onBtConnected and cleared whenever the status goes false; only used to mark the
	 * connected entry in the device list.
	 */
	private BluetoothDevice mConnectedDevice;
	/**
	 * Read by the receive loop, which stops draining packets as soon as this is false.
	 */
	protected boolean mConnected;
	/** Tx ON 듀티 값 */
	private final static int[] TX_DUTY_ON 	= {	0xBE, 0xA0, 0x46, 0x28, 0x14};
	/** Tx OFF 듀티 값 */	
	private final static int[] TX_DUTY_OFF  = { 0x0A, 0x28, 0x50, 0x64, 0xA0, 0xB4};	
	private BTDilaog mBtDilaog;
	/**
	 * Holds only the most recent tag; a read with a different ID replaces it and restarts its
	 * count at 1.
	 */
	private ArrTagData arrTagData;
	/**
	 * Each found-device event appends an entry; only the dialog's refresh empties it.
	 */
	private LinkedList<BTData> mArrBtDevice = new LinkedList<BTData>();

	public RFIDConnection(Context context) {
		super(context);
		this.mContext = context;
		
		// The listener is registered before discovery starts, so devices found early still reach
		// mArrBtDevice.
		setOnBtEventListener(mBtEventListener);
		setConnectionStatus(false);
		if (mR900Manager != null) {
			mR900Manager.startDiscovery();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Toast.makeText(mContext, "Connect success...", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			return false;
		}
	});
	
	/**
	 * When isTryConnect finds the saved device, it has already started the connect and no dialog
	 * is shown.
	 */
	public void connection(){
		boolean isShow = false;
		// 자동 연결 장치가 목록에 없으면 장치 선택 대화상자 표시
		boolean isTryConnect = isTryConnect();
		if (!isTryConnect) {
			isShow = true;
		}
		if (isShow) {
			mBtDilaog = new BTDilaog(mContext);
			mBtDilaog.setDialogTitle("蓝牙列表");
			mBtDilaog.setContentList(mArrBtDevice);
			mBtDilaog.setAcquire(acquire);
			mBtDilaog.showUI();
		}
	}
	
	/**
	 * Refresh empties the list and restarts discovery; choosing a device drops any current link
	 * and stops discovery before connecting to the chosen address.
	 */
	private BTDilaog.Acquire acquire = new BTDilaog.Acquire() {
		
		@Override
		public void onRefreshListener() {
			mArrBtDevice.clear();
			mBtDilaog.setContentList(mArrBtDevice);
			mBtDilaog.notifyAllChange();
			if (mR900Manager != null) {
				mR900Manager.startDiscovery();
			}
		}
		
		@Override
		public void callback(BTData data) {
			disConnection();
			mR900Manager.stopDiscovery();
			String address = data.getAddress();
			mR900Manager.connectToBluetoothDevice(address, MY_UUID);
		}
	};

	/**
	 * Matches addresses case-insensitively and skips the connect if one is already in progress. A
	 * connect exception is only printed, so the result says whether the device was found, not
	 * whether the connect started.
	 */
	private boolean isTryConnect(){
		boolean isFind = false;
		String strAutoLinkDevice = getAutoConnectDevice();
		
		if ((mArrBtDevice != null) && mArrBtDevice.size() > 0) {
			for (BTData data: mArrBtDevice) {
				String address = data.getAddress();
				if (address.equalsIgnoreCase(strAutoLinkDevice)) {
					isFind = true;
					break;
				}
			}
		}
		try {
			if (isFind && !mR900Manager.isTryingConnect()) {
				mR900Manager.connectToBluetoothDevice(strAutoLinkDevice, MY_UUID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFind;
	}
	
	private String getAutoConnectDevice(){
		SharedPreferences pref = mContext.getSharedPreferences("RFIDHost", Context.MODE_PRIVATE);

		return pref.getString("auto_link_device", "");
	}
	
	/**
	 * Going true posts message 1 to mHandler for the "Connect success" toast; going false forgets
	 * the connected device.
	 */
	private void setConnectionStatus(boolean bConnected) {
		mConnected = bConnected;
		if (!bConnected) {
			mConnectedDevice = null;
		}
		if (bConnected) {
			mHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * Sends the goodbye first and then marks the link down locally, whatever the device replies.
	 */
	public void disConnection(){
		byeBluetoothDevice();
		setConnectionStatus(false);
	}	
	
	private OnBtEventListener mBtEventListener = new OnBtEventListener() {

		@Override
		public void onNotifyBtDataRecv() {
			if (mR900Manager != null) {
				R900RecvPacketParser recvPacketParser = mR900Manager.getRecvPacketParser();

				while (true) {
					// The pop comes before the mConnected check, so a packet popped after the link
					// drops is thrown away.
					String parameter = recvPacketParser.popPacket();

					if (!mConnected) {
						break;
					}

					if (parameter != null) {
						Log.d("RFID_DOTR900", "onBtDataRecv : [parameter = " + parameter + "]");
						processPacket(parameter);
					} else {
						break;
					}
				}
			}			
		}

		@Override
		public void onBtScanCompleted() {
		}

		@Override
		public void onBtFoundNewDevice(BluetoothDevice newDevice) {
			BTData data =new BTData();
			data.setName(newDevice.getName());
			// Tags the summary with " - Connected" when the found device is the one currently
			// linked.
			if (mConnected	// 접속이 이루어 졌으며 
					&& (mConnectedDevice != null)	// 접속한 장치가 있으며 
							&& (mConnectedDevice.getAddress().equals(newDevice.getAddress()))) {	// 새로운 장치 주소와 접속한 장치 주소가 같은 경우 
				data.setSummary(newDevice.getAddress() + " - Connected");
			} else {
				data.setSummary(newDevice.getAddress());
			}
			data.setAddress(newDevice.getAddress());
			data.setBondState(newDevice.getBondState());
			mArrBtDevice.add(data);
			if (mBtDilaog != null) {
				mBtDilaog.setContentList(mArrBtDevice);
				mBtDilaog.notifyAllChange();
			}
		}

		@Override
		public void onBtDisconnected(BluetoothDevice disconnectedDevice) {
			setConnectionStatus(false);
		}

		@Override
		public void onBtDataTransException(BluetoothDevice faultDevice, String msg) {
		}

		@Override
		public void onBtDataSent(byte[] data) {
		}

		@Override
		public void onBtConnected(BluetoothDevice btDevice) {
			// The device is stored first, then the interface is opened and the state set, then the
			// first Tx on/off duty pair (0xBE, 0x0A) is sent.
			mConnectedDevice = btDevice;
			
			sendCmdOpenInterface1();
			setConnectionStatus(true);
			sendSettingTxCycle(TX_DUTY_ON[0], TX_DUTY_OFF[0]);
		}

		@Override
		public void onBtConnectFail(BluetoothDevice faultDevice, String msg) {
			setConnectionStatus(false);
		}
	};
	
	/**
	 * Synchronized so packets are handled one at a time. Replies starting with ^, $, ok, err or
	 * end are control lines; only three of them act. For example "$TRIGGER=1" lowercases to
	 * "$trigger=1", so the inventory parameters are sent and inventory starts. A line with none of
	 * these prefixes is passed to updateTagCount with its original case.
	 */
	private synchronized void processPacket(String param){
		if ((param != null) && param.length() > 0) {
			String CMD = param.toLowerCase(Locale.getDefault());	// 반송 자료 명령
			if ((CMD.indexOf("^") == 0) || (CMD.indexOf("$") == 0) || (CMD.indexOf("ok") == 0) || (CMD.indexOf("err") == 0) || (CMD.indexOf("end") == 0)) {
				if (CMD.indexOf("$trigger=1") == 0) {
					setupOperationParameter();
					sendCmdInventory();
				} else if (CMD.indexOf("$trigger=0") == 0) {
					// 취소
					sendCmdStop();
				} else if (CMD.indexOf("$online=0") == 0) {
					// 오프라인이면 연결 해제 상태로 설정
					setConnectionStatus(false);
				} else if ((CMD.indexOf("end") == 0) || (CMD.indexOf("err") == 0)) {
					//  종료 
				} else if (CMD.indexOf("ok") == 0) {
					// 설정 성공
				}
				else {
					
				}
			} else {
				updateTagCount(param);
			}
		}
	}
	
	/**
	 * 설정 파라미터
	 */
	public void setupOperationParameter() {
		// Session 1, repeat mode 5 and check time 0 are sent each time the trigger is pressed.
		int Session = 1;
		int Repeat_Mode = 5;
		int Checktime = 0;
		boolean isSelect = false, isValidSelect = false;

		sendInventParam(Session, Repeat_Mode, Checktime);

		// isSelect only needs Bits > 0, but the select action is sent only when a pattern is
		// present too. For example, Bits 16 with an empty pattern gives isSelect true,
		// isValidSelect false, and no select command.
		SelectMask selectMask = MaskStore.getSelectMask();
		int iMaskSize = selectMask.Bits;

		if (iMaskSize > 0) {
			isSelect = true;
		}

		if (iMaskSize > 0 && (selectMask.Pattern != null) && (selectMask.Pattern.length() != 0)) {
			int Bits = selectMask.Bits;
			int Bank = selectMask.Bank;
			int Offset = selectMask.Offset;
			String Mask = selectMask.Pattern;
			int SelectAction = 0;

			sendSetSelectAction(Bits, Bank, Offset, Mask, SelectAction);
			isValidSelect = true;
		}

		setOpMode(false, isValidSelect, 0, isSelect);
	}
	
	/**
	 * IDs of 4 or fewer characters are ignored. Reading "A1B2C3" three times in a row gives count
	 * "3", with the first time kept and the end time updated. A different ID in between creates a
	 * new record, so counts are for consecutive reads only. The callback receives the same object
	 * while the ID repeats.
	 */
	private void updateTagCount(String tagId) {
		if ((tagId != null) && tagId.length() > 4) {
			String count;
			boolean tagExists = false;
			if (arrTagData != null) {
				String arrtagid = arrTagData.getTagid();
				if (tagId.equals(arrtagid)) {
					count = String.valueOf(Integer.parseInt(arrTagData.getCount()) + 1);
	
					Date curDate = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
					String last = sdf.format(curDate);
					
					arrTagData.setCount(count);
					arrTagData.setEndTime(last);
					arrTagData.setSummary(String.format("- count\t: %s", count));
					tagExists = true;
				}
			}
			// 새 태그인 경우 태그 정보 새로 생성
			if (!tagExists) {
				arrTagData = new ArrTagData();
				count = "1";
				Date curDate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
				String currTime = sdf.format(curDate);
	
				arrTagData.setTagid(tagId);
				arrTagData.setCount(count);
				arrTagData.setFirstTime(currTime);
				arrTagData.setEndTime(currTime);
				arrTagData.setSummary(String.format("- count\t: %s", count));
			}
			
			Log.d("RFIDTAG", tagId);
			if (callback != null) {
				callback.callArrtag(arrTagData);
			}
		}
	}
	/**
	 * Optional; it is called on whatever thread runs processPacket.
	 */
	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public ArrTagData getArrTagData(){
		return arrTagData;
	}

	public interface Callback{
		void callArrtag(ArrTagData arrTagData);
	}

	/**
	 * Inventory is stopped and the reader told goodbye before the superclass closes.
	 */
	@Override
	public void close() {
		sendCmdStop();
		byeBluetoothDevice();
		
		super.close();
	}
}
