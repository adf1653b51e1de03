/*
 * Runs the app's launcher screen inside Robolectric against a local YoufangServer and reports what
 * it drew. The server is started first and stopped last, with the activity built and driven in
 * between. The test waits on the main looper until the activity's markers list fills, then idles
 * two more seconds. It then walks the window's views for visible texts, lists the map view's
 * children by their Marker extras, and renders the decor view into a PNG. main runs this one JUnit
 * test and turns its outcome into the process exit code.
 */
package com.fennolia.youfang.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.fennolia.youfang.MainActivity;
import com.fennolia.youfang.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.YoufangServer;

/**
 * Starts the program here: the server stand-in on this machine, then the manifest's launcher
 * activity inside Robolectric (the app's host). Once the first location fix and agent fetch are
 * drawn it prints the screen's texts and markers and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class StartApp {

	public static void main(String[] args) {
		// The exit code is 0 only when every test passed and 1 otherwise, so a calling script can
		// check the result.
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		// Port and seed path come from the system properties youfang.port and youfang.seed,
		// defaulting to 18086 and stubs/data/seed.json; a non-numeric port makes parseInt throw
		// before anything starts.
		YoufangServer server = YoufangServer.start(Integer.parseInt(System.getProperty("youfang.port", "18086")),
				System.getProperty("youfang.seed", "stubs/data/seed.json"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The screen is found through the manifest's MAIN/LAUNCHER entry in this package rather
		// than by naming a class.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The cast requires the launcher to be MainActivity, because its markers field is polled
		// below; setup() takes the activity through create, start and resume.
		MainActivity activity = (MainActivity) Robolectric.buildActivity(screen, launch).setup().get();
		// Waits for the first agents, then two seconds more for their photo markers.
		for (int i = 0; i < 100 && activity.markers.isEmpty(); i++) {
			// Bounded at 100 rounds, about ten seconds of sleeping; if no marker arrives by then,
			// the run carries on and reports what is there.
			idle();
		}
		for (int i = 0; i < 20; i++) {
			idle();
		}
		View window = activity.getWindow().getDecorView();
		System.out.println("Screen texts:");
		printTexts(window);
		// Every child of the map view is read as a marker view whose tag is a Marker; a child with
		// another tag would fail the cast.
		ViewGroup map = (ViewGroup) activity.findViewById(R.id.bmapView);
		System.out.println("Markers drawn: " + map.getChildCount());
		for (int i = 0; i < map.getChildCount(); i++) {
			// A marker without extra info is printed as the user's own position; the others print
			// name and sex, then Y before X.
			Bundle agent = ((Marker) map.getChildAt(i).getTag()).getExtraInfo();
			System.out.println(agent == null ? "  own position" : "  " + agent.getString("name") + " ("
					+ agent.getString("sex") + ") at " + agent.getDouble("Y") + ", " + agent.getDouble("X"));
		}
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
		// produce real pixels; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws and the server is
		// left running.
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start-screen.png");
		server.stop();
	}

	/**
	 * The real sleep gives background threads time to post their replies, and idle() then runs
	 * everything queued on Robolectric's paused main looper.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first in child order, it prints only shown TextViews with non-empty text, so buttons
	 * and edit boxes, which are TextViews too, are printed as well.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
