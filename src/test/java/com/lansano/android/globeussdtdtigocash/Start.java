/*
 * The launcher activity is found through the package manager rather than by naming Main. It is
 * built fully, and its texts are printed in a depth-first walk of the decor view. The drawing
 * needs native graphics mode to give real pixels.
 */
package com.lansano.android.globeussdtdtigocash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: opens the launcher activity as a phone's home screen would, with the SIM
 * operator from -Dsim (default 51502), prints the texts on its screen and writes target/start.png.
 * Run it with: mvn -B test -Dtest=Start -Dsim=51502
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(System.getProperty("sim", "51502"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// The first activity that matches the launcher intent is taken.
		ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
		launch.setClassName(info.packageName, info.name);
		Activity activity = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(info.name), launch).setup().get();
		// Runs any work the activity posted during setup before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		System.out.println("== " + info.name + " ==");
		print(window);
		// The bitmap uses the decor view's measured size after setup.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target/
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/start.png");
	}

	private static void print(View view) {
		// Empty texts are skipped, so only visible labels are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		// Children are visited in index order, so the texts print top-down in view-tree order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
