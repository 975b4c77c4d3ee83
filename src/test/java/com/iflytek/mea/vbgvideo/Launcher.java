/*
 * Runs as a single Robolectric test. It builds an intent from system properties, starts the
 * activity and waits. It then walks the view tree for visible text and draws the decor view into a
 * PNG.
 */
package com.iflytek.mea.vbgvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
 * The start command (see README): does the host's part. The application is created by Robolectric
 * from the manifest; this launches the launcher activity, or the one named by -Dactivity, with the
 * extras of -Dextras (key=value,...; whole numbers become ints), lets it talk to the server,
 * then prints the texts on screen and writes target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		// Without -Dactivity the launcher intent is used. A name without a dot is looked up in the
		// app's activity package; a name with a dot is taken as a full class name.
		Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name.contains(".") ? name : "com.iflytek.mea.vbgvideo.activity." + name);
		// An empty -Dextras splits into one empty pair, which is skipped below. The limit of 2
		// lets a value itself contain "=". For "index=3,tag=a" the extras are int 3 and string
		// "a".
		for (String pair : System.getProperty("extras", "").split(",")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2) continue;
			// A run of digits too long for an int makes parseInt throw.
			if (kv[1].matches("-?\\d+")) intent.putExtra(kv[0], Integer.parseInt(kv[1]));
			else intent.putExtra(kv[0], kv[1]);
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("started " + app.getClass().getName() + " and " + type.getName());
		// The condition is never met, so the wait lasts its full 4000.
		Settle.until(() -> false, 4000);
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// createBitmap rejects a zero size, so a root that has not been laid out still gets a 1 by
		// 1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}

	private static void printTexts(View view) {
		// A hidden view ends the walk for its whole subtree; everything else is printed depth
		// first, in child order.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
