/*
 * Drives a SocketClient against a local ServerSocket peer in its line, byte and CommonData object
 * modes, and checks what crosses in each direction. withPeer opens the server on a free port,
 * starts the client, accepts its connection and hands the client, the accepted peer and the server
 * to the test body. Everything the client reports through its callback is appended to the shared
 * received list, and awaitReceived polls that list. After the body returns, the client is closed
 * and then the server is closed by try-with-resources.
 */
package com.common.evrelin.basic.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.common.evrelin.basic.define.InteractType;
import com.socket.common.CommonData;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SocketClientTest {
	/**
	 * The client's callback adds to this list while the test thread reads it, so it is wrapped as
	 * synchronized. JUnit makes a new instance for each test, so every test starts with an empty
	 * list.
	 */
	private final List<Object> received = Collections.synchronizedList(new ArrayList<Object>());

	/**
	 * The server is passed in as well as the peer, so that a body can accept the client's second
	 * connection after the first one is dropped.
	 */
	interface Exchange {
		void run(SocketClient client, Socket peer, ServerSocket server) throws Exception;
	}

	/** Connects a client of the given mode to a local peer and runs the exchange between them. */
	private void withPeer(int type, Exchange exchange) throws Exception {
		// Port 0 lets the OS pick any free port, which getLocalPort then gives to the client.
		try (ServerSocket server = new ServerSocket(0)) {
			SocketClient client = new SocketClient("127.0.0.1", server.getLocalPort(), type);
			client.setCallback(received::add);
			client.execute();
			// execute runs before accept. accept blocks until the client's connection arrives.
			exchange.run(client, server.accept(), server);
			client.colse();
		}
	}

	/**
	 * Polls up to 500 times at 10 ms, about 5 s, until at least n items have arrived, then returns
	 * the n-th one counting from 1. For example, awaitReceived(2) returns received.get(1). If too
	 * few arrive, get throws and the test fails.
	 */
	private Object awaitReceived(int n) throws InterruptedException {
		for (int i = 0; i < 500 && received.size() < n; i++) {
			Thread.sleep(10);
		}
		return received.get(n - 1);
	}

	/**
	 * The 60 s limit leaves room for the client's reconnect wait after the peer closes.
	 */
	@Test(timeout = 60000)
	public void linesBothWaysAndReconnectAfterThePeerDrops() throws Exception {
		withPeer(InteractType.INITSTRING, (client, peer, server) -> {
			new PrintWriter(peer.getOutputStream(), true).println("hello");
			assertEquals("hello", awaitReceived(1));
			client.send("hi");
			client.send("there");
			BufferedReader lines = new BufferedReader(new InputStreamReader(peer.getInputStream()));
			assertEquals("hi", lines.readLine());
			assertEquals("there", lines.readLine());

			peer.close();
			Socket again = server.accept(); // the client retries every 30 s
			new PrintWriter(again.getOutputStream(), true).println("back");
			assertEquals("back", awaitReceived(2));
			// Exactly two items means the dropped connection added nothing of its own to the
			// callback.
			assertEquals(2, received.size());
		});
	}

	@Test(timeout = 20000)
	public void bytesAreOneStreamUpToTheEnd() throws Exception {
		withPeer(InteractType.INITBYTES, (client, peer, server) -> {
			peer.getOutputStream().write(new byte[] { 1, 2, 3 });
			// shutdownOutput ends the peer's stream, so the client's read of the three bytes can
			// finish.
			peer.shutdownOutput();
			assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) awaitReceived(1));
			client.send(new byte[] { 4, 5 });
			byte[] got = new byte[2];
			new DataInputStream(peer.getInputStream()).readFully(got);
			assertArrayEquals(new byte[] { 4, 5 }, got);
			// The pause gives the client time to report anything after end of stream. The count
			// must stay 1, with no extra empty array.
			Thread.sleep(100);
			assertEquals(1, received.size());
		});
	}

	@Test(timeout = 20000)
	public void commonDataObjectsBothWays() throws Exception {
		withPeer(InteractType.INITOBJECT, (client, peer, server) -> {
			ObjectOutputStream out = new ObjectOutputStream(peer.getOutputStream());
			CommonData data = new CommonData();
			data.setCommonId(7);
			data.setResult("ok");
			out.writeObject(data);
			out.flush();
			assertEquals("ok", ((CommonData) awaitReceived(1)).getResult());

			data.setIdentify("client");
			client.send(data);
			// A fresh ObjectInputStream reads the client's stream header before it reads the
			// object.
			CommonData back = (CommonData) new ObjectInputStream(peer.getInputStream()).readObject();
			assertEquals(7, back.getCommonId());
			assertEquals("client", back.getIdentify());

			// only the protocol's classes are read: a date carried along is refused
			CommonData dated = new CommonData();
			dated.setOtherObj(new Date());
			out.writeObject(dated);
			out.flush();
			// 300 ms lets the client read and refuse the object that carries a Date, so the count
			// stays at 1.
			Thread.sleep(300);
			assertEquals(1, received.size());
		});
	}
}
