/*
 * Background service that finds the PC over multicast and then opens the TCP sender. On creation
 * it starts a MulticastClient, whose thread reports an announced address through mHandler. That
 * Handler shows the address, stops the scan and starts a TcpClientThread, which reads the address
 * from the application.
 */
package com.galvovex.mouse.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.galvovex.mouse.MouseApplication;
import com.galvovex.mouse.net.MulticastClient;
import com.galvovex.mouse.net.TcpClientThread;

import java.io.IOException;

public class CastListenService extends Service {
	MouseApplication app;
	MulticastClient client;
	TcpClientThread tcpClientThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Must equal the code that MulticastClient sends.
	 */
	private final int TOAST_MSG_RECEIVE = 1;

	/**
	 * Bound to the thread that creates the service. On what=1 (a PC announced its address) it shows
	 * the address, stops receiving and connects to it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST_MSG_RECEIVE:
				Toast.makeText(CastListenService.this, app.getStrPcIpString(),
						Toast.LENGTH_SHORT).show();
				client.stopReceive();
				// The new thread connects to the address just stored, since it reads it from the
				// application when it runs.
				tcpClientThread = new TcpClientThread(CastListenService.this);
				tcpClientThread.start();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		app = (MouseApplication) this.getApplicationContext();
		super.onCreate();

		try {
			// If the port cannot be opened, the exception is only logged and client stays null.
			client = new MulticastClient(this, mHandler);
			client.startReceive();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Returns the default start mode; all the work begins in onCreate.
		return super.onStartCommand(intent, flags, startId);
	}

}
