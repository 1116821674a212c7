/*
 * Owns one Bluetooth RFCOMM link to a reader and the threads around it. connectToBluetoothDevice
 * opens the socket on a worker thread and then starts a read thread, sendData writes on the
 * caller's thread, and disconnect tears the link down. The link fields mDevice, mSocket,
 * mOutputStream and mReadThread change only under this object's lock. The read thread compares its
 * own socket with mSocket, so a thread left from an older link neither reports on nor closes a
 * newer one.
 */
package com.common.evrelin.basic.rfid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.common.evrelin.basic.inter.OnBtEventListener;
import com.common.evrelin.basic.rfid.view.R900RecvPacketParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * R900 读写器的蓝牙连接：搜索设备、RFCOMM 连接、发送命令、接收数据。
 * Every OnBtEventListener callback is delivered on the main thread, in the order the events
 * happened; received bytes go into the packet parser before onNotifyBtDataRecv is posted.
 */
public class R900Manager {
	private Context mContext;
	private BluetoothAdapter mAdapter;
	private OnBtEventListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private R900RecvPacketParser mRecvPacketParser = new R900RecvPacketParser();

	private BluetoothDevice mDevice;
	private BluetoothSocket mSocket;
	private OutputStream mOutputStream;
	private Thread mReadThread;
	/**
	 * volatile because the worker thread clears it in finally while other threads read it through
	 * isTryingConnect.
	 */
	private volatile boolean mTryingConnect;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// These two events bypass post(); the receiver already runs on the main thread, so
				// the listener is called directly.
				if (device != null && mListener != null) {
					mListener.onBtFoundNewDevice(device);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if (mListener != null) {
					mListener.onBtScanCompleted();
				}
			}
		}
	};

	public R900Manager(Context context) {
		mContext = context;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void setOnBtEventListener(OnBtEventListener listener) {
		mListener = listener;
	}

	public R900RecvPacketParser getRecvPacketParser() {
		return mRecvPacketParser;
	}

	public void startDiscovery() {
		if (mAdapter == null) {
			return;
		}
		if (mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
		mAdapter.startDiscovery();
	}

	public void stopDiscovery() {
		if (mAdapter != null && mAdapter.isDiscovering()) {
			mAdapter.cancelDiscovery();
		}
	}

	public boolean isTryingConnect() {
		return mTryingConnect;
	}

	/**
	 * Drops the current link, then connects on a worker thread; success starts the read thread
	 * and reports onBtConnected, failure reports onBtConnectFail.
	 */
	public void connectToBluetoothDevice(String address, final UUID uuid) {
		final BluetoothDevice device = mAdapter.getRemoteDevice(address);
		// Dropping the old link posts its onBtDisconnected before the new link's onBtConnected or
		// onBtConnectFail can be posted, keeping the events in order.
		disconnect();
		mTryingConnect = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					mAdapter.cancelDiscovery();
					socket = device.createRfcommSocketToServiceRecord(uuid);
					socket.connect();
					InputStream in = socket.getInputStream();
					// Resetting the parser and publishing the link fields under one lock means
					// sendData and disconnect see either the old link or the new one, never a mix.
					// The read thread starts only once mSocket holds its socket, which its
					// identity checks rely on.
					synchronized (R900Manager.this) {
						mRecvPacketParser.reset();
						mDevice = device;
						mSocket = socket;
						mOutputStream = socket.getOutputStream();
						mReadThread = new Thread(new ReadRunnable(socket, in, device));
						mReadThread.start();
					}
					notifyConnected(device);
				} catch (IOException e) {
					// The socket is closed, and onBtConnectFail carries the IOException message,
					// which may be null.
					closeSocket(socket);
					notifyConnectFail(device, e.getMessage());
				} finally {
					mTryingConnect = false;
				}
			}
		}).start();
	}

	/**
	 * Writes to the reader; without a link or on a write error onBtDataTransException is reported.
	 */
	public synchronized void sendData(final byte[] data) {
		// Captured under the lock, so a posted error names the device this write was meant for
		// even if the link changes before the callback runs; it is null when there is no link.
		final BluetoothDevice device = mDevice;
		if (mOutputStream == null) {
			post(new Runnable() {
				public void run() { mListener.onBtDataTransException(device, "not connected"); }
			});
			return;
		}
		try {
			mOutputStream.write(data);
			mOutputStream.flush();
			post(new Runnable() {
				public void run() { mListener.onBtDataSent(data); }
			});
		} catch (final IOException e) {
			post(new Runnable() {
				public void run() { mListener.onBtDataTransException(device, e.getMessage()); }
			});
		}
	}

	/**
	 * Closes the current link, if any, and reports onBtDisconnected.
	 */
	public synchronized void disconnect() {
		// With no open link this returns without any event, so repeated calls report
		// onBtDisconnected once.
		if (mSocket == null) {
			return;
		}
		final BluetoothDevice device = mDevice;
		closeSocket(mSocket);
		// Closing the socket makes the read thread's pending read fail. When that thread then
		// takes the lock, mSocket is already null, so it neither reports an error nor calls
		// disconnect again.
		mReadThread.interrupt();
		mSocket = null;
		mOutputStream = null;
		mReadThread = null;
		mDevice = null;
		post(new Runnable() {
			public void run() { mListener.onBtDisconnected(device); }
		});
	}

	public void close() {
		mContext.unregisterReceiver(mReceiver);
		stopDiscovery();
		disconnect();
	}

	private void notifyConnected(final BluetoothDevice device) {
		post(new Runnable() {
			public void run() { mListener.onBtConnected(device); }
		});
	}

	private void notifyConnectFail(final BluetoothDevice device, final String msg) {
		post(new Runnable() {
			public void run() { mListener.onBtConnectFail(device, msg); }
		});
	}

	/**
	 * While no listener is set, events are dropped rather than queued, so a listener set later
	 * never sees them.
	 */
	private void post(Runnable runnable) {
		if (mListener != null) {
			mHandler.post(runnable);
		}
	}

	private static void closeSocket(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private class ReadRunnable implements Runnable {
		private BluetoothSocket socket;
		private InputStream in;
		private BluetoothDevice device;

		ReadRunnable(BluetoothSocket socket, InputStream in, BluetoothDevice device) {
			this.socket = socket;
			this.in = in;
			this.device = device;
		}

		@Override
		public void run() {
			byte[] buf = new byte[1024];
			try {
				int len;
				// read returns -1 at end of stream, and the loop also stops on 0; both lead to the
				// shutdown check below.
				while ((len = in.read(buf)) > 0) {
					// Bytes enter the shared parser on this thread; onNotifyBtDataRecv only
					// signals that popPacket may now have packets.
					mRecvPacketParser.putData(buf, len);
					post(new Runnable() {
						public void run() { mListener.onNotifyBtDataRecv(); }
					});
				}
			} catch (final IOException e) {
				synchronized (R900Manager.this) {
					if (mSocket == socket) {
						post(new Runnable() {
							public void run() { mListener.onBtDataTransException(device, e.getMessage()); }
						});
					}
				}
			}
			// The reader closed the link itself; a link closed by disconnect() is reported there.
			synchronized (R900Manager.this) {
				if (mSocket == socket) {
					disconnect();
				}
			}
		}
	}
}
