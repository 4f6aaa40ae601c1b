/*
 * Runs a Looper thread that owns the TCP connection to the PC and writes each mouse message as a
 * newline-terminated line. When it starts, it publishes its Handler to the application, connects
 * to the stored PC address, then handles what=0x109 messages until quit ends the looper. It closes
 * the socket afterwards if connecting succeeded. Sends run on this thread because the Handler is
 * bound to its looper.
 */
package com.galvovex.mouse.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galvovex.mouse.MouseApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class TcpClientThread extends Thread {

	Socket client;
	MouseApplication app;
	private final int SERVER_PORT = 23337; // 服务端端口

	private Handler mHandler;

	public TcpClientThread(Context context) {
		app = (MouseApplication) context.getApplicationContext();
	}

	/**
	 * Drops the data when no connection exists; the appended newline lets the receiver split
	 * messages.
	 */
	public void send(String data) throws IOException {
		// 发送给服务端的数据
		Log.d("dqq", "data  ====  " + data);

		// 未连接成功时不发送
		if (client == null) {
			return;
		}

		data = data + "\n";
		OutputStream os = client.getOutputStream();
		// Encodes with the platform default charset.
		os.write(data.getBytes());
		os.flush();

	}

	/**
	 * Needs an open connection; run calls it only after connectSocket succeeded.
	 */
	public void closeSocket() throws IOException {
		client.close();
	}

	/**
	 * Ends the looper; run then closes the connection.
	 */
	public void quit() {
		mHandler.getLooper().quit();
	}

	/**
	 * 连接服务端的Socket
	 * 
	 * @return
	 */
	private boolean connectSocket(String ip) {
		// Blocks this thread until it connects or fails; on failure client stays null, so send
		// drops every message.
		try {
			// 连接指定Ip和端口的服务端
			client = new Socket(ip, SERVER_PORT);
			// 设置连接Socket为长连接
			client.setKeepAlive(true);

			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void run() {
		Looper.prepare();

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x109:

					String string = msg.getData().getString("msg");

					try {
						send(string);
					} catch (IOException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};

		// Published before connecting, so messages can queue during the connect and are handled
		// once the loop starts.
		app.updateHandler(mHandler);

		boolean result = connectSocket(app.getStrPcIpString());

		Log.d("dqq", "result  ====  " + result);

		// Blocks here, dispatching messages until quit ends the looper.
		Looper.loop();

		// Only a socket that was actually opened is closed.
		if (result) {
			try {
				closeSocket();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
