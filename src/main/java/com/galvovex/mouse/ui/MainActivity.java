/*
 * Turns touches on three panels into mouse messages for the PC. On each creation it asks for the
 * PC address in a dialog and starts a TcpClientThread. Touch and click listeners build a
 * MouseMessageBean, wrap its text in a what=0x109 Message under the key "msg", and post it to the
 * sender thread's Handler taken from the application. Moves send the finger's delta since the last
 * event, two taps within a second send a left click, and moves carry the left panel's press state
 * as a drag flag.
 */
package com.galvovex.mouse.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvovex.mouse.MouseApplication;
import com.galvovex.mouse.R;
import com.galvovex.mouse.beans.MouseMessageBean;
import com.galvovex.mouse.net.TcpClientThread;

public class MainActivity extends Activity {

	private LinearLayout llMouseMove, llMouseLeft, llMouseRight;

	private MouseApplication app;

	/**
	 * Fetched from the application on touches of the move panel while still null, then kept, so a
	 * Handler published later by another thread is not picked up.
	 */
	private Handler socketHandler = null;// 主线程发送信息的Handler

	TcpClientThread tcpClientThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		uiInit();

		app = (MouseApplication) getApplicationContext();
		app.addActivity(this);

		final EditText etIpStr = new EditText(this);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
		inputDialog.setTitle("请输入").setIcon(android.R.drawable.ic_dialog_info)
				.setView(etIpStr)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.setStrPcIpString(etIpStr.getEditableText()
								.toString());
						Log.d("dqq", app.getStrPcIpString() + "");
						// Each onCreate shows the dialog again. Every confirm starts another
						// thread, whose Handler replaces the previous one in the application;
						// onDestroy ends it.
						tcpClientThread = new TcpClientThread(MainActivity.this);
						tcpClientThread.start();
					}
				}).show();

	}

	/**
	 * Last touch position on the move panel; every event updates it, so a move sends only the
	 * delta since the previous event.
	 */
	float preX = 0;
	float preY = 0;

	float nowX = 0;
	float nowY = 0;
	MouseMessageBean bean;

	/**
	 * Tap counter for double-tap detection; it resets after every second tap.
	 */
	int count = 0;
	long firClick = 0;
	long secClick = 0;

	private void uiInit() {
		llMouseMove = findViewById(R.id.ll_mouse_move);
		llMouseMove.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nowX = event.getX();
				nowY = event.getY();
				// The button panels send nothing until this has run once, since this is the only
				// place the Handler is fetched.
				if (socketHandler == null) {
					socketHandler = app.getSocketHandler();
				}
				int action = event.getAction();
				float disX;
				float disY;

				switch (action) {

				case MotionEvent.ACTION_MOVE:

					// For example, moving from (100,200) to (103,198) gives a delta of 3.0,-2.0.
					disX = nowX - preX;
					disY = nowY - preY;
					// The long-click flag turns moves into drags while the left panel is held
					// down.
					bean = new MouseMessageBean(disX, disY, false, false, isLeftLongClick);

					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("msg", bean.toString());
					msg.setData(bundle);
					msg.what = 0x109;

					// Dropped, not queued, when no sender thread has published a Handler yet.
					if (socketHandler != null) {
						socketHandler.sendMessage(msg);
					}else {
						Log.d("dqq", "socketHandler  ===  null---");
					}
					
					preX = nowX;
					preY = nowY;
					break;

				case MotionEvent.ACTION_DOWN:
					// A second tap resets the count whether or not it came within a second, so
					// taps pair up as 1-2, 3-4, and a slow pair sends nothing.
					count++;
					if (count == 1) {
						firClick = System.currentTimeMillis();
					} else if (count == 2) {
						secClick = System.currentTimeMillis();
						// For example, taps 400 ms apart send a left click; taps 1200 ms apart
						// send nothing.
						if (secClick - firClick < 1000) {
							// 双击事件: the click stays where the cursor is
							bean = new MouseMessageBean(0, 0, true, false, false);

							msg = new Message();
							bundle = new Bundle();
							bundle.putString("msg", bean.toString());
							msg.setData(bundle);
							msg.what = 0x109;

							if (socketHandler != null) {
								socketHandler.sendMessage(msg);
							}
						}
						count = 0;
						firClick = 0;
						secClick = 0;
					}
					// Setting the position here makes the first move after touch-down measure from
					// the touch point, not from the previous gesture.
					preX = nowX;
					preY = nowY;
					break;
				// Up, cancel and other events only record the position.
				default:

					preX = nowX;
					preY = nowY;
					break;
				}
				return true;
			}
		});

		llMouseLeft = findViewById(R.id.ll_mouse_left);
		llMouseLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Every move-panel event sets pre equal to now, and both start at 0, so this delta
				// is always 0,0 and the click happens where the cursor is.
				float disX = nowX - preX;
				float disY = nowY - preY;
				bean = new MouseMessageBean(disX, disY, true, false, false);

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", bean.toString());
				msg.setData(bundle);
				msg.what = 0x109;

				if (socketHandler != null) {
					socketHandler.sendMessage(msg);
				}
			}
		});
		
		llMouseLeft.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Set on press and cleared on release; moves on the move panel read it.
					isLeftLongClick = true;
					break;
					
				case MotionEvent.ACTION_UP:
					isLeftLongClick = false;
					break;
					
				default:
					break;
				}
				
				// Returning false lets the click listener still receive the tap.
				return false;
			}
		});

		llMouseRight = findViewById(R.id.ll_mouse_right);
		llMouseRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float disX = nowX - preX;
				float disY = nowY - preY;
				bean = new MouseMessageBean(disX, disY, false, true, false);

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("msg", bean.toString());
				msg.setData(bundle);
				msg.what = 0x109;

				if (socketHandler != null) {
					socketHandler.sendMessage(msg);
				}
			}
		});
	}
	
	private boolean isLeftLongClick = false;

	@Override
	protected void onDestroy() {
		if (tcpClientThread != null) {
			// Ends the sender thread's looper so that thread closes its socket; only the latest
			// thread this activity started is held here.
			tcpClientThread.quit();
		}
		app.removeActivity(this);
		super.onDestroy();
	}

}
