/*
 * Keeps a client connection to one host and port and exchanges data in one of three framings
 * chosen by interactType: raw bytes, text lines or serialized objects. execute starts a loop on
 * the cached pool that connects, blocks in the matching receive loop until the connection ends,
 * then retries after 30 seconds. Each received item goes to the Callback on that loop's thread.
 * send queues an object and runs a task that writes it with the stream created for the current
 * mode, and colse stops both the loop and the pool.
 */
package com.common.evrelin.basic.socket;

import com.common.evrelin.basic.define.InteractType;
import com.common.evrelin.basic.util.Util;
import com.socket.common.CommonData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * socket连接
 * 能够接收byte[]、对象、字符串
 * 服务端、客户端要保持一致
 */
public class SocketClient {
	private int dstPort;
	private String dstName;
	private Socket socket;
	private boolean running = true;
	//默认用接收对象 2对应字符串 1对应byte[]
	private int interactType = InteractType.INITOBJECT;
	private DataOutputStream dos;
	private PrintWriter printWriter;
	private ObjectOutputStream oos;
	private ExecutorService cachedThreadPool;//创建一个可缓存线程池
	private Callback callback;
	
	/**
	 * Nothing connects here; the socket is opened only after execute starts the reconnect loop.
	 */
	public SocketClient(String dstName,int dstPort,int interactType) {
		this.dstName = dstName;
		this.dstPort = dstPort;
		this.interactType = interactType;
		try {
			cachedThreadPool = Executors.newCachedThreadPool();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void execute(){
		cachedThreadPool.execute(reloadRunnable);
	}

	/**
	 * Runs on the reconnect thread and does not return while a connection is alive, because each
	 * receive method loops until the peer closes or a read throws.
	 */
	private void initSocket() throws Exception {
		try {
			//建立socket
			socket = new Socket(dstName, dstPort);  //注意，这里服务端与客户端使得IP和端口号需要一致
			socket.setKeepAlive(true);
			if (interactType == InteractType.INITBYTES) {
				dos = new DataOutputStream(socket.getOutputStream());
				receiveDataForBytes();
			} else if (interactType == InteractType.INITSTRING) {
				// Auto-flush is on, so each println is pushed out immediately without an explicit
				// flush.
				printWriter = new PrintWriter(socket.getOutputStream(),true);
				receiveDataForString();
			} else if (interactType == InteractType.INITOBJECT) {
				// The output stream is built before the input stream because an ObjectOutputStream
				// writes its header at once, while the ObjectInputStream constructor blocks until
				// the peer's header arrives; reversing the order on both ends would leave each
				// side waiting.
				oos = new ObjectOutputStream(socket.getOutputStream());
				receiveDataForObject();
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void receiveDataForBytes() throws Exception{
		try {
			//接收数据
			InputStream isrserver = socket.getInputStream();
			while (running) {
				boolean isClose = socket.isClosed();
				if (!isClose) {
					byte[] result = Util.InputStreamToByte(isrserver);
					if (result.length == 0) {
						break; // the peer closed: back to the reconnect loop
					}
					if (callback!=null) {
						callback.receive(result);
					}
				}
			}
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void receiveDataForString() throws Exception{
		try {
			//接收数据
			InputStreamReader isrserver = new InputStreamReader(socket.getInputStream());
			BufferedReader brserver = new BufferedReader(isrserver);
			while (running) {
				boolean isClose = socket.isClosed();
				if (!isClose) {
					String result = brserver.readLine();
					if (result == null) {
						break; // the peer closed: back to the reconnect loop
					}
					if (callback!=null) {
						callback.receive(result);
					}
				}
			}
			
		} catch (Exception e) {
			throw e;
		}
	}
	
	private void receiveDataForObject() throws Exception{
		try {
			//接收数据
			// Only the protocol's CommonData is read (strings need no class); any other class is refused.
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!CommonData.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "not a protocol class");
					}
					return super.resolveClass(desc);
				}
			};
			while (running) {
				boolean isClose = socket.isClosed();
				if (!isClose) {
					// readObject blocks until a whole object arrives; end of stream or a refused
					// class surfaces as an exception that travels up to the reconnect loop.
					Object result = ois.readObject();
					if (callback!=null) {
						callback.receive(result);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * A null socket, as left by socketClose, or one still open after the peer left, leads to a
	 * fresh connection; a non-null socket that reports closed is not reopened.
	 */
	private void init() throws Exception {
		if (running) {
			try {
				if (socket==null) {
					initSocket();
				} else {
					boolean isClosed = socket.isClosed();
					if (!isClosed) {
						initSocket();
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}
	
	private Runnable reloadRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Errors from connecting or reading are swallowed so the loop keeps going; each pass
			// waits 1000*30 = 30000 ms, including after a failed connect.
			while (running) {
				try {
					init();
				} catch (Exception e) {
				}
				try {
					Thread.sleep(1000*30);
				} catch (InterruptedException e) {
				}
			}
		}
	};
	
	// Each send queues its object; each run takes the oldest, one at a time, so none is lost or sent twice.
	private final List<Object> sendObjs = Collections.synchronizedList(new LinkedList<Object>());
	public void send(Object sendObj){
		sendObjs.add(sendObj);
		cachedThreadPool.execute(sendRunnable);
	}
	
	private Runnable sendRunnable = new Runnable() {
		
		@Override
		public synchronized void run() {
			// remove(0) takes the oldest entry; run is synchronized on this one shared instance,
			// so concurrent send tasks write to the stream one after another.
			Object sendObj = sendObjs.remove(0);
			if (interactType == InteractType.INITBYTES) {
				sendObjForBytes(sendObj);
			} else if (interactType == InteractType.INITSTRING) {
				sendObjForString(sendObj);
			} else if (interactType == InteractType.INITOBJECT) {
				sendObjForObj(sendObj);
			}
		}
	}; 
	
	private void sendObjForBytes(Object sendObj){
		try {
			if (sendObj!=null) {
				// If the socket is null or closed, the object has already left the queue and is
				// simply not written.
				if (sendObj != null && socket!=null && !socket.isClosed()) {
					// Any object that is not a byte[] throws ClassCastException here, which the
					// catch below prints.
					dos.write((byte[]) sendObj);
					dos.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendObjForObj(Object sendObj){
		try {
			if (sendObj!=null) {
				if (sendObj != null && socket!=null && !socket.isClosed()) {
					oos.writeObject(sendObj);  //调用ObjectOutputStream的writeObject方法将该对象输出到输出流
					oos.flush();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendObjForString(Object sendObj){
		try {
			if (sendObj!=null) {
				if (sendObj != null && socket!=null && !socket.isClosed()) {
					// println writes the object's string form followed by a line separator,
					// matching the receiver's readLine framing.
					printWriter.println(sendObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Closing the socket makes a blocked read fail, and with running false the loops then exit.
	 * After shutdown the pool rejects new tasks, so a later send throws.
	 */
	public void colse() {
		//不让系统自动链接
		running = false;
		socketClose();
		cachedThreadPool.shutdown();
	}
	
	/**
	 * Called on its own, running stays true, so the reconnect loop sees a null socket and connects
	 * again after its 30-second wait.
	 */
	public void socketClose() {
		try {
			if (socket!=null) {
				socket.close();
			}
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * data is a byte[], a String or a deserialized object, depending on the mode in effect when
	 * the connection was opened.
	 */
	public interface Callback{
		void receive(Object data);
	}

	public int getInteractType() {
		return interactType;
	}

	/**
	 * Sends use the new mode at once, but its writer stream is only created on the next connect.
	 */
	public void setInteractType(int interactType) {
		this.interactType = interactType;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
}
