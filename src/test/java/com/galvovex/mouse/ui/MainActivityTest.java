package com.galvovex.mouse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.galvovex.mouse.MouseApplication;
import com.galvovex.mouse.R;
import com.galvovex.mouse.services.CastListenService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ServerSocket pc;
	private MainActivity activity;
	private BufferedReader lines;

	@After
	public void tearDown() throws Exception {
		// pc stays null in tests that never call connect().
		if (pc != null) {
			pc.close();
		}
	}

	/** Launches MainActivity and confirms the address dialog with the given address. */
	private void launchAndConfirm(String address) {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(address);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work queued by the positive button run before the helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the PC: confirms 127.0.0.1 and accepts the connection that follows. */
	private void connect() throws Exception {
		// Bound before the dialog is confirmed so the app's connect attempt finds a listening
		// port.
		pc = new ServerSocket(23337, 1, InetAddress.getByName("127.0.0.1"));
		pc.setSoTimeout(5000);
		launchAndConfirm("127.0.0.1");
		Socket socket = pc.accept();
		// A read timeout makes a missing line fail the test with SocketTimeoutException instead of
		// hanging.
		socket.setSoTimeout(5000);
		lines = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	private void touch(int viewId, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the last argument is the meta state.
		activity.findViewById(viewId).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTouchpadAndAddressDialogAndStartsListening() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		MouseApplication app = (MouseApplication) RuntimeEnvironment.getApplication();
		// The shadow records startService calls; the first recorded intent must target the
		// listening service.
		assertEquals(CastListenService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_mouse_move).getVisibility());
		assertNotNull(activity.findViewById(R.id.ll_mouse_left));
		assertNotNull(activity.findViewById(R.id.ll_mouse_right));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void confirmedAddressConnectsAndCloseSocketEndsIt() throws Exception {
		connect();

		activity.tcpClientThread.closeSocket();
		// Null means end of stream, so closeSocket really closed the connection.
		assertNull(lines.readLine());
	}

	@Test
	public void padSendsMovesAndDoubleTapSendsLeftClick() throws Exception {
		connect();

		touch(R.id.ll_mouse_move, MotionEvent.ACTION_DOWN, 100, 200);
		touch(R.id.ll_mouse_move, MotionEvent.ACTION_MOVE, 103, 195);
		// Down at (100,200), move to (103,195): dx = 3, dy = 195 - 200 = -5, no flags.
		assertEquals("3.0,-5.0,false,false,false", lines.readLine());

		touch(R.id.ll_mouse_move, MotionEvent.ACTION_DOWN, 103, 195);
		// A second down soon after the first counts as a double tap and sends a left click with no
		// movement.
		assertEquals("0.0,0.0,true,false,false", lines.readLine());

		// A single down after the double tap sends nothing: the next line is the move.
		touch(R.id.ll_mouse_move, MotionEvent.ACTION_DOWN, 10, 10);
		touch(R.id.ll_mouse_move, MotionEvent.ACTION_MOVE, 11, 10);
		assertEquals("1.0,0.0,false,false,false", lines.readLine());
	}

	@Test
	public void buttonsClickAndLeftButtonHeldDrags() throws Exception {
		connect();
		// The screen fetches the sender's Handler on its first pad touch.
		touch(R.id.ll_mouse_move, MotionEvent.ACTION_MOVE, 5, 5);
		// The move line is discarded so the following asserts see only button lines.
		lines.readLine();

		activity.findViewById(R.id.ll_mouse_left).performClick();
		assertEquals("0.0,0.0,true,false,false", lines.readLine());
		activity.findViewById(R.id.ll_mouse_right).performClick();
		assertEquals("0.0,0.0,false,true,false", lines.readLine());

		touch(R.id.ll_mouse_left, MotionEvent.ACTION_DOWN, 1, 1);
		touch(R.id.ll_mouse_move, MotionEvent.ACTION_MOVE, 7, 5);
		// The pad was last at (5,5), so moving to (7,5) gives dx 2, with the drag flag set while
		// the left button is down.
		assertEquals("2.0,0.0,false,false,true", lines.readLine());

		// Releasing the button is also its click, then moves are plain again.
		touch(R.id.ll_mouse_left, MotionEvent.ACTION_UP, 1, 1);
		assertEquals("0.0,0.0,true,false,false", lines.readLine());
		touch(R.id.ll_mouse_move, MotionEvent.ACTION_MOVE, 8, 5);
		// From (7,5) to (8,5) gives dx 1, and the drag flag is gone after release.
		assertEquals("1.0,0.0,false,false,false", lines.readLine());
	}

	@Test
	public void addressWhereNothingListensDropsMovesWithoutCrashing() throws Exception {
		// Nothing listens on 23337 here, so the app's connection attempt is refused.
		launchAndConfirm("127.0.0.1");
		MouseApplication app = (MouseApplication) activity.getApplication();
		// The move below goes to the sending thread's Handler, so wait until it is published in
		// the application.
		while (app.getSocketHandler() == null) {
			Thread.sleep(10);
		}

		touch(R.id.ll_mouse_move, MotionEvent.ACTION_MOVE, 3, 4);
		CountDownLatch handled = new CountDownLatch(1);
		// Handler messages run in order, so once this runnable has run, the move queued before it
		// has been handled.
		app.getSocketHandler().post(handled::countDown);
		assertTrue(handled.await(5, TimeUnit.SECONDS));
		// The sending thread survives a move it could not deliver.
		assertTrue(activity.tcpClientThread.isAlive());
	}
}
