/*
 * Holds app-wide state that the service, the network threads and the activity share: the PC
 * address string, the Handler that forwards messages to the TCP sender thread, and the list of
 * open activities. On creation it starts the multicast listening service. exitApp finishes every
 * tracked activity and then ends the process.
 */
package com.galvovex.mouse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.galvovex.mouse.services.CastListenService;

import java.util.LinkedList;
import java.util.List;

public class MouseApplication extends Application {

	private List<Activity> mList = new LinkedList<Activity>();
	/**
	 * Empty until a multicast announcement or the activity's dialog sets it; a TcpClientThread
	 * connects to whatever is stored here when it runs.
	 */
	private String strPcIpString = "";

	/**
	 * Each TcpClientThread replaces this with its own Handler when it starts.
	 */
	private Handler socketHandler = null;// 主线程发送信息的Handler

	public Handler getSocketHandler() {
		return socketHandler;
	}

	public void updateHandler(Handler handler) {
		this.socketHandler = handler;

	}

	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mList.remove(activity);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		startService(new Intent(this, CastListenService.class));

	}

	public void exitApp() {
		try {
			if (mList != null) {
				for (Activity activity : mList) {
					if (activity != null) {
						activity.finish();
					}
				}
			}
		} catch (Exception e) {

		}

		// Runs even if finishing an activity threw, because the catch swallows the exception.
		System.exit(0);
	}

	public String getStrPcIpString() {
		return strPcIpString;
	}

	public void setStrPcIpString(String strPcIpString) {
		this.strPcIpString = strPcIpString;
	}

}
