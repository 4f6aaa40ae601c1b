/*
 * Listens on a Wi-Fi multicast group for a PC announcing its address, stores that address in the
 * application and notifies the creator's Handler. The constructor opens the socket. startReceive
 * starts the thread, and run joins the group, then loops in scan_recv until stopReceive or an I/O
 * error clears the flag, then closes the socket. Each loop pass holds a Wi-Fi multicast lock while
 * it receives.
 */
package com.galvovex.mouse.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.galvovex.mouse.MouseApplication;
import com.galvovex.mouse.utils.NetUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class MulticastClient implements Runnable {

	private MouseApplication app;
	/**
	 * Set by startReceive, cleared by stopReceive or the loop's error path; it is checked only
	 * between datagrams, so a stop takes effect after the next receive returns.
	 */
	private boolean mScan = false; // 是否扫描标志

	WifiManager.MulticastLock mLock;
	WifiManager manager;

	private MulticastSocket mMultiSocket; // 多点广播Socket
	private InetAddress mAddress; // 多点广播地址

	private Thread mThread = null;// 接收线程;
	/**
	 * Datagrams longer than 256 bytes are cut to this size.
	 */
	private byte[] mBuffer = new byte[256];// 接收的缓冲
	private DatagramPacket mDatagram = null; // 数据报包
	private static final String TAG = "dqq";
	public static final String BROADCAST_IP = "238.5.6.7"; // 多点广播地址
	public static final int CLIENT_RECEIVE_PORT = 23336; // 接收广播端口
	private Context mContext = null;
	private Handler mHandler;

	public MulticastClient(Context context, Handler handler) throws IOException {
		this.mContext = context;
		this.mHandler = handler;
		app = (MouseApplication) context.getApplicationContext();

		manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Log.d(TAG, "######## MulticastClient #########");
		// 首先构造多点广播Socket
		mAddress = InetAddress.getByName(BROADCAST_IP);
		// 如果存在端口占用异常，我们将抛到调用者级别

		mMultiSocket = new MulticastSocket(CLIENT_RECEIVE_PORT);

		Log.d(TAG, "MulticastClient");

		// Created but not started; startReceive starts it, so startReceive can be called only once
		// per instance.
		mThread = new Thread(this);

	}

	public void startReceive() {
		mScan = true;
		mThread.start();
	}

	public void stopReceive() {
		mScan = false;
	}

	public void run() {
		Log.d(TAG, "run");
		// 首先加入多点广播组
		try {
			NetUtils.getIp();
			// A failed join is only logged, and the receive loop still runs on the bound socket.
			mMultiSocket.joinGroup(mAddress);
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		scan_recv(); // 扫描并接收
		mMultiSocket.close();
	}

	private String receiveStr = "";

	public void scan_recv() {

		// Created once per run, then acquired and released around each loop pass.
		mLock = manager.createMulticastLock("udpwifi");

		while (mScan) {
			Log.d(TAG, "mScan  == " + mScan);
			// 如果不锁定的话也许会丢失数据包的
			mLock.acquire();
			try {
				// 无线方式
				mDatagram = new DatagramPacket(mBuffer, mBuffer.length);
				// Blocks until a datagram arrives.
				mMultiSocket.receive(mDatagram);
				receiveStr = new String(mDatagram.getData(), 0, mDatagram.getLength());

				receiveStr = receiveStr.trim();
				Log.d(TAG, "receiveStr  ===  " + receiveStr);

				if (receiveStr != null && receiveStr.startsWith("dqq:")) {
					String strPcIp = receiveStr.substring(receiveStr
							.indexOf(':') + 1);

					Log.d(TAG, "strPcIp  ===  " + strPcIp);
					app.setStrPcIpString(strPcIp);
					// What=1 matches the service Handler case that stops scanning and opens the
					// TCP link.
					this.mHandler.sendEmptyMessage(TOAST_MSG_RECEIVE);
				}

			} catch (IOException e1) {
				e1.printStackTrace();
				Log.d(TAG, e1.getMessage() + "");
				// An I/O error ends the loop after this pass, so run then closes the socket.
				mScan = false;
			}

			Log.d(TAG, "run 00000");

			try {

				Log.d(TAG, "sleep");
				// Pauses between passes while the multicast lock is still held.
				Thread.sleep(100);

			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d(TAG, "run 00000" + e.getMessage());
			}
			Log.d(TAG, "run 00000");
			mLock.release();

		}

	}

	private final int TOAST_MSG_RECEIVE = 1;

}
