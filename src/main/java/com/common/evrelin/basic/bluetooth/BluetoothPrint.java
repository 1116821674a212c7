/*
 * Sends print data from a caller-supplied BluetoothData callback to a bonded Bluetooth device over
 * an RFCOMM socket, and can also scan for nearby devices and let the user pick one from a dialog.
 * startPrint runs openBluetooth on a new thread. That method finds the bonded device by name, and
 * by address if one is given, then connects, writes the buffer and closes. foundBluetoothEquipment
 * fills three parallel lists through mReceiver; the discovery-finished broadcast makes handler
 * show a picker, where a bonded entry is printed to by autoPrintRunnable and an unbonded one
 * starts bonding. Worker threads only post message codes, and handler shows the toasts and the
 * dialog; closeBroadcastReceiver undoes the registration made in the constructor.
 */
package com.common.evrelin.basic.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙打印机工具
 */

public class BluetoothPrint {
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mBluetoothDevice;
	private BluetoothSocket mBluetoothSocket;
	private Context mContext;
	/**
	 * This is the well-known Serial Port Profile service UUID, and both print paths open their
	 * RFCOMM socket with it.
	 */
	private UUID mUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Shared by both print paths, each of which closes it in its finally block; the field keeps
	 * only the most recent stream.
	 */
	private OutputStream mOutputStream = null;
	
	/**
	 * Set by startPrint and read by openRunnable on the worker thread; a null or empty address
	 * means the device is matched by name alone.
	 */
	private String deviceBlueAddess;//打印设备地址
	private String deviceName;//打印设备名称
	/**
	 * Address picked from the bonded devices in openBluetooth and validated before connecting.
	 */
	private String bluetoothAddress;//打印设备地址
	private AlertDialog alertDialog;//弹出选择对话框
	
	/**
	 * The three lists are parallel because mReceiver appends to all of them for each found device,
	 * so index i in the picker selects the device and bonded flag at the same index. They stay
	 * null until foundBluetoothEquipment creates them.
	 */
	private ArrayList<String> bluetoothNames;//搜索到设备名称集合
	private ArrayList<BluetoothDevice> bluetoothDevices;//搜索到设备集合
	private ArrayList<Boolean> booleanList;//搜索到设备是否配对集合
	/**
	 * Set only when foundBluetoothEquipment had to switch the adapter on; mReceiver clears it and
	 * starts discovery once the adapter reports STATE_ON.
	 */
	private boolean isSearchWait;//蓝牙开启后是否开始搜索
	
	private BluetoothData mBluetoothData;//要打印的数据
	
	/**
	 * A Handler built with only a callback binds to the looper of the thread that constructs this
	 * object, so toasts and the dialog run there while worker threads just post codes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1://设备不支持蓝牙
				Toast.makeText(mContext, "设备不支持蓝牙！", Toast.LENGTH_SHORT).show();
				break;
			case 2://手机没有找到需要匹配的蓝牙设备
				Toast.makeText(mContext, "手机找不到匹配的蓝牙设备！", Toast.LENGTH_SHORT).show();
				break;
			case 3://数据异常
				Toast.makeText(mContext, "数据绑定问题！", Toast.LENGTH_SHORT).show();
				break;
			case 4://蓝牙地址无效
				Toast.makeText(mContext, "蓝牙地址无效！", Toast.LENGTH_SHORT).show();
				break;
			case 5://蓝牙连接失败
				Toast.makeText(mContext, "蓝牙连接失败！", Toast.LENGTH_SHORT).show();
				break;
			case 6://没有设置数据
				Toast.makeText(mContext, "没有设置数据打印", Toast.LENGTH_SHORT).show();
				break;
			case 7://没找到设备
				Toast.makeText(mContext, "没找到周围蓝牙设备！", Toast.LENGTH_SHORT).show();
				// Codes 7 and 8 both stop discovery; 8 then opens the picker built from the
				// collected names.
				mBluetoothAdapter.cancelDiscovery();
				break;
			case 8://找到设备，更新数据
				mBluetoothAdapter.cancelDiscovery();
				showDialog();
				break;
			case 9://正在搜索提示
				Toast.makeText(mContext, "正在搜索周边蓝牙设备，请稍等！", Toast.LENGTH_SHORT).show();
				break;
			// 273 and 274 come from the picker's click listener, so alertDialog has already been
			// assigned when they arrive.
			case 273:
				alertDialog.dismiss();
				Toast.makeText(mContext, "蓝牙准备打印！", Toast.LENGTH_SHORT).show();
				break;
			case 274:
				alertDialog.dismiss();
				Toast.makeText(mContext, "蓝牙配对！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Returning false lets the Handler also call its own handleMessage, which does nothing
			// here.
			return false;
		}
	});
	// 启动线程
	private Runnable openRunnable = new Runnable() {

		@Override
		public void run() {
			// Reads the fields that startPrint set just before starting this thread.
			openBluetooth(deviceName, deviceBlueAddess);
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts that come before a search was started here have no lists to go into.
			if (bluetoothDevices == null) {
				return;
			}
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				// 获取设备对象
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A device is added on each ACTION_FOUND broadcast, so a device reported twice
				// appears twice in the picker.
				bluetoothDevices.add(device);
				// 是否已经匹配，未匹配状态10，否则12
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					bluetoothNames.add(device.getName() + "(已匹配)");// 获取设备名字
					booleanList.add(true);
				} else if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Devices that are still bonding also take this branch and are listed as
					// unbonded.
					bluetoothNames.add(device.getName());// 获取设备名字
					booleanList.add(false);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {// 搜索完成
				// An empty list when the scan ends gives the not-found message; otherwise handler
				// shows the picker.
				if (bluetoothDevices.size() == 0) {// 找不到蓝牙设备
					handler.sendEmptyMessage(BluetoothError.NOFOUNDEQU);
				} else {// 找到蓝牙设备
					handler.sendEmptyMessage(BluetoothError.FOUNDEQU);
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// 蓝牙开启完成，开始等待的搜索
				// EXTRA_STATE defaults to 0 when absent, which is not STATE_ON, so only a real
				// switch-on starts the waiting search.
				if (isSearchWait && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
					isSearchWait = false;
					mBluetoothAdapter.startDiscovery();
				}
			}
		}
	};
	
	/**
	 * Keyed by device name and cleared on each openBluetooth run; if several bonded devices share
	 * the name and no address is given, the one iterated last wins.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	
	/**
	 * 蓝牙构造
	 * @param context
	 */
	public BluetoothPrint(Context context){
		// Registration happens here, so broadcasts arrive from construction on; mReceiver ignores
		// them until the lists exist.
		this.mContext=context;	
		// 注册Receiver来获取蓝牙设备相关的结果
		IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for three actions; one unregisterReceiver call in
		// closeBroadcastReceiver removes all three registrations.
		mContext.registerReceiver(mReceiver, foundFilter);
		IntentFilter finishedFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mReceiver, finishedFilter);
		mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
	}
	/**
	 * Supplies the bytes to print; openBluetooth calls it before connecting, autoPrintRunnable
	 * after connecting.
	 */
	public interface BluetoothData {
		public EscComment writeData();
	}
	/**
	 * 设置打印数据
	 */
	public void setData(BluetoothData mBluetoothData) {
		// Must be set before startPrint or a picker choice, otherwise both print paths post the
		// no-data message.
		this.mBluetoothData = mBluetoothData;
	}
	/**
	 * 开启线程，传递打印设备名称，设备地址
	 * @param name
	 * @param address
	 */
	public void startPrint(String name, String address) {
		this.deviceName = name;
		this.deviceBlueAddess = address;
		System.out.println("#######蓝牙线程启动");
		// openBluetooth runs off the calling thread because enabling, connecting and the
		// one-second pause all block.
		new Thread(openRunnable).start();
	}
	
	/**
	 * 打开蓝牙
	 * @param name
	 * @param address
	 */
	private void openBluetooth(String name, String address) {
		// Without data nothing else happens, not even adapter setup.
		if (mBluetoothData != null) {
		EscComment escCommand = mBluetoothData.writeData();
		System.out.println("#########获取打印数据！");
		// 初始化蓝牙并启动
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			// enable() only starts switching on, so the loop below polls every 100 ms, up to 100
			// times.
			if (!mBluetoothAdapter.isEnabled()) {
				// 开启蓝牙
				mBluetoothAdapter.enable();
				// Enabling is asynchronous and bonded devices read as none until it is done, so
				// this thread waits for it (at most 10 seconds).
				for (int i = 0; i < 100 && !mBluetoothAdapter.isEnabled(); i++) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// 获取当前所有的匹配设备
			Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
					.getBondedDevices();
			// Maps each bonded device whose name equals the requested one; when an address was
			// passed, the device address must match too. Example: name "P1" with an empty address
			// matches any bonded "P1", but with an address only that exact pair matches.
			Iterator<BluetoothDevice> iterator = mPairedDevices.iterator();
			map.clear();
			while (iterator.hasNext()) {
				BluetoothDevice device = iterator.next();
				String deviceName = device.getName();
				if (address != null && !address.equals("")) {// 传入的有地址
					if (deviceName.equals(name)
							&& address.equals(device.getAddress())) {
						map.put(deviceName, device.getAddress());// 获取设备地址
					}
				} else {
					if (deviceName.equals(name)) {
						map.put(deviceName, device.getAddress());// 获取设备地址
					}
				}
			}
			// 如果找不到设备，返回错误
			if (!map.containsKey(name)) {
				// No bonded device matched, for instance because the adapter was still off after
				// the wait.
				handler.sendEmptyMessage(BluetoothError.ERRORFOUND);
				System.out.println("#####找不到匹配的蓝牙设备");
				return;
			}
			bluetoothAddress = map.get(name);
			// 验证地址的有效性
			System.out.println("######蓝牙地址：" + bluetoothAddress);
			// checkBluetoothAddress accepts only the upper-case colon form such as
			// "00:11:22:AA:BB:CC", so a lower-case address is rejected here.
			if (BluetoothAdapter.checkBluetoothAddress(bluetoothAddress)) {
				System.out.println("######蓝牙地址有效！");
				mBluetoothDevice = mBluetoothAdapter
						.getRemoteDevice(bluetoothAddress);
				try {
					// 创建一个Socket连接：只需要服务器在注册时的UUID号
					mBluetoothSocket = mBluetoothDevice
							.createRfcommSocketToServiceRecord(mUUID);
					// 连接
					mBluetoothSocket.connect();
					// 获取输出流
					mOutputStream = mBluetoothSocket.getOutputStream();
					// 睡眠1s
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (escCommand != null) {
						if(mOutputStream != null){
							System.out.println("#########获取数据成功，开始打印！");
							// Only the first index bytes of buf are sent, and index is then reset
							// to 0 so the same command object starts empty if it is reused.
							mOutputStream.write(escCommand.buf, 0, escCommand.index);// 发送数据，打印
							escCommand.index = 0;
							mOutputStream.flush();
						}else{
							System.out.println("#########OutputStream流异常");
						}
					} else {
						handler.sendEmptyMessage(BluetoothError.ERRORNODATE);
						System.out.println("#######数据异常");
					}
				} catch (Exception e) {
					// A failure in creating, connecting, writing or flushing lands here and is
					// reported as a connection error.
					System.out.println("#######连接发生异常！");
					handler.sendEmptyMessage(BluetoothError.ERRORCONNECT);
				}finally{
					// Socket and stream are closed on every way out of the try, each in its own
					// try so that one failure does not skip the other.
					try {  
                        if (mBluetoothSocket != null) {  
                            mBluetoothSocket.close();  
                        }  
                    } catch (Exception e) {  
                        e.printStackTrace();  
                    }  
                    try {  
                        if (mOutputStream != null) {  
                            mOutputStream.close();  
                        }  
                    } catch (Exception e) {  
                        e.printStackTrace();  
                    }  
                    
				}
			} else {
				handler.sendEmptyMessage(BluetoothError.ERRORINVAILD);
				System.out.println("######蓝牙地址无效！");
			}
		} else {
			handler.sendEmptyMessage(BluetoothError.ERROR);
			System.out.println("#####设备不支持蓝牙");
		}
		} else {
			handler.sendEmptyMessage(BluetoothError.ERRORDATA);
		}
	}
	
	/**
	 * 搜索蓝牙设备
	 */
	public void foundBluetoothEquipment(){
		// Fresh lists for each search drop the results of an earlier scan.
		bluetoothNames = new ArrayList<String>();
		bluetoothDevices = new ArrayList<BluetoothDevice>();
		booleanList = new ArrayList<Boolean>();
		handler.sendEmptyMessage(BluetoothError.HINT);
		// 初始化蓝牙，调用api前先检测是否支持蓝牙
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			handler.sendEmptyMessage(BluetoothError.ERROR);
			System.out.println("#####设备不支持蓝牙");
		} else {
			// When the adapter is off, enable() returns whether switching on started, and only
			// then does isSearchWait let the STATE_CHANGED broadcast start discovery.
			if (!mBluetoothAdapter.isEnabled()) {
				// 开启蓝牙；开启是异步的，开启完成后由mReceiver开始搜索
				isSearchWait = mBluetoothAdapter.enable();
			} else {
				// startDiscovery returns at once, and results arrive through mReceiver.
				mBluetoothAdapter.startDiscovery();
			}
		}
		
	}
	
	/**
	 * 注销广播
	 */
	public void closeBroadcastReceiver(){
		// One call removes the receiver for all three filters; a second call throws
		// IllegalArgumentException.
		mContext.unregisterReceiver(mReceiver);
	}
	/**
	 * 显示附近蓝牙
	 */
	private void showDialog() {
		// Items keep the order of bluetoothNames, so the click index which addresses the other two
		// lists directly.
		String s[] = bluetoothNames.toArray(new String[bluetoothNames.size()]);
		alertDialog = new AlertDialog.Builder(mContext)
		.setTitle("搜索到的设备").setItems(
				s,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (booleanList.get(which)) {// 寻找设置已是匹配的设备
							autoPrint(bluetoothDevices.get(which));
							handler.sendEmptyMessage(273);
						} else if (!booleanList.get(which)) {
							// 匹配设备
							Method createBond;
							try {
								// createBond is looked up by reflection and only starts bonding; a
								// reflection failure is just logged, with no toast.
								createBond = BluetoothDevice.class
										.getMethod("createBond");
								createBond.invoke(bluetoothDevices.get(which));
								handler.sendEmptyMessage(274);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					}
				}).show();
	}
	/**
	 * 自动打印
	 * @param device
	 */
	private void autoPrint(BluetoothDevice device) {
		// Stored in the shared field that autoPrintRunnable reads on its thread.
		mBluetoothDevice = device;
		System.out.println("#######蓝牙线程启动");
		new Thread(autoPrintRunnable).start();
	}
	// 启动线程
		private Runnable autoPrintRunnable = new Runnable() {

			@Override
			public void run() {
				try {
					// 创建一个Socket连接：只需要服务器在注册时的UUID号
					mBluetoothSocket = mBluetoothDevice
							.createRfcommSocketToServiceRecord(mUUID);
					// 连接
					mBluetoothSocket.connect();
					// 获取输出流
					mOutputStream = mBluetoothSocket.getOutputStream();
					// 睡眠1s
					Thread.sleep(1000);
					// Here the data callback runs only after the connection is up and the pause
					// has passed.
					if (mBluetoothData == null) {
						handler.sendEmptyMessage(BluetoothError.ERRORDATA);
					} else {
						EscComment escCommand = mBluetoothData.writeData();
						if (escCommand != null) {
							System.out.println("#########获取数据成功，开始打印！");
							// Same write-and-reset as openBluetooth: index bytes from buf are
							// sent, then index goes back to 0.
							mOutputStream.write(escCommand.buf, 0, escCommand.index);// 发送数据，打印
							escCommand.index = 0;
						} else {
							handler.sendEmptyMessage(BluetoothError.ERRORNODATE);
						}
					}
				} catch (Exception e) {
					// 连接或打印失败时提示，并关闭连接
					handler.sendEmptyMessage(BluetoothError.ERRORCONNECT);
				} finally {
					// Also reached after any exception, including an interrupted sleep; the socket
					// is closed first, then the stream.
					if (mBluetoothSocket != null) {
						try {
							mBluetoothSocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (mOutputStream != null) {
						try {
							mOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
}
