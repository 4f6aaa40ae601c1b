package com.galvovex.mouse.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galvovex.mouse.MouseApplication;
import com.galvovex.mouse.net.MulticastClient;
import com.galvovex.mouse.net.TcpClientThread;

/**
 * Started from MouseApplication.onCreate. onBind returns null, so the service can be started but
 * not bound.
 */
public class CastListenService extends Service {
	MouseApplication app;
	MulticastClient client;
	TcpClientThread tcpClientThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final int TOAST_MSG_RECEIVE = 1;

	/**
	 * Bound to the thread that creates the service. Every message, including what=1, is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		app = (MouseApplication) this.getApplicationContext();
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

}
