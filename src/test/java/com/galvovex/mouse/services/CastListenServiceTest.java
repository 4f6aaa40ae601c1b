/*
 * Tests CastListenService under Robolectric by playing the PC. A multicast socket sends text
 * datagrams to the client's group and port, and the tests check what address the service stores in
 * the application, what it toasts, and whether it opens a TCP connection. Each test gets a fresh
 * sender and service, and tearDown stops the service's receiver.
 */
package com.galvovex.mouse.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvovex.mouse.net.MulticastClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;

/** Runs inside the test command's loopback-only network namespace; announcements also use TTL 0. */
@RunWith(RobolectricTestRunner.class)
public class CastListenServiceTest {

	private CastListenService service;
	private MulticastSocket pc;

	@Before
	public void setUp() throws Exception {
		pc = new MulticastSocket();
		pc.setTimeToLive(0);
		service = Robolectric.buildService(CastListenService.class).create().get();
	}

	@After
	public void tearDown() throws Exception {
		// The receiving thread leaves its loop after the next packet, before another test announces.
		service.client.stopReceive();
		announce("bye");
		pc.close();
	}

	private void announce(String text) throws Exception {
		byte[] data = text.getBytes();
		pc.send(new DatagramPacket(data, data.length,
				InetAddress.getByName(MulticastClient.BROADCAST_IP), MulticastClient.CLIENT_RECEIVE_PORT));
	}

	@Test
	public void announcementStoresAddressShowsItAndConnects() throws Exception {
		// Listens where the service is expected to connect after it accepts an announcement.
		try (ServerSocket server = new ServerSocket(23337, 1, InetAddress.getByName("127.0.0.1"))) {
			// Without this, accept would block forever if no connection came; with it the test
			// fails after 5 s.
			server.setSoTimeout(5000);
			// The receiving thread joins the group in the background: announce until it hears one.
			for (int i = 0; i < 50 && !"127.0.0.1".equals(service.app.getStrPcIpString()); i++) {
				announce("dqq:127.0.0.1");
				Thread.sleep(200);
			}
			assertEquals("127.0.0.1", service.app.getStrPcIpString());

			// Runs work queued on the main looper, where the toast is shown, before reading it.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("127.0.0.1", ShadowToast.getTextOfLatestToast());
			try (Socket socket = server.accept()) {
				assertNotNull(socket);
			}
		}
	}

	@Test
	public void otherPacketsChangeNothing() throws Exception {
		// The prefix is "pc:", not "dqq:", so the service must ignore it, and ten sends give the
		// receiver time to join the group first.
		for (int i = 0; i < 10; i++) {
			announce("pc:127.0.0.1");
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// Nothing was stored, so the address keeps its starting value and no toast appeared.
		assertEquals("", service.app.getStrPcIpString());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
