package com.fennolia.youfang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.YoufangServer;

/**
 * Runs each test against the server stand-in on this machine (one per Robolectric sandbox, on a
 * free port that the app's "youfang.port" setting then names) and drives screens as a person
 * would: taps, typed text, and waiting for the worker threads' replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static YoufangServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			ServerSocket free = new ServerSocket(0);
			int port = free.getLocalPort();
			free.close();
			// Set before any app class reads Config.webUrl, which fixes the port when Config
			// loads.
			System.setProperty("youfang.port", String.valueOf(port));
			server = YoufangServer.start(port, "stubs/data/seed.json");
		}
	}

	/**
	 * Waits for the screens' worker threads to end and handles their replies while this test still
	 * stands: a reply that reached the main looper while Robolectric sets up the next test, before
	 * its ActivityThread is made, would fail that test. A countdown's one-second sleeps are cut
	 * short, so that its updates come at once.
	 */
	@After
	public void finishWorkerThreads() {
		waitUntil(() -> {
			boolean running = false;
			// Any thread with an app frame on its stack counts as a screen worker, whatever its
			// name.
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				StackTraceElement[] frames = thread.getValue();
				if (thread.getKey() == Thread.currentThread() || Arrays.stream(frames)
						.noneMatch(frame -> frame.getClassName().startsWith("com.fennolia.youfang.")))
					continue;
				running = true;
				// Only a thread whose top frame is Thread.sleep is interrupted. Those in network
				// calls are waited for.
				if (frames[0].getClassName().equals("java.lang.Thread") && frames[0].getMethodName().equals("sleep"))
					thread.getKey().interrupt();
			}
			return !running;
		});
		// Delivers what the ended workers posted while this test's looper still stands.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Wall-clock limit, as the worker threads and the server run in real time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the screen's pending requests finish. */
	protected static void settle() {
		// About half a second: 25 rounds of idling and a 20 ms sleep.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup carries the activity through to resumed and visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent());
	}

	/** Opens the screen that the activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs what the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until a toast with the text shows. */
	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** Logs the seeded user in through the login screen. */
	protected static void login() {
		login("13800000001", "123456");
	}

	protected static void login(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		click(login, R.id.btnLogin);
		// Times out unless the screen finishes, so a refused login fails the test.
		waitUntil(login::isFinishing);
	}
}
