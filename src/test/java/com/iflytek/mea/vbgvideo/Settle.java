/*
 * Test helper that keeps delivering main-looper callbacks posted by background HTTP threads, so
 * assertions see the finished UI.
 */
package com.iflytek.mea.vbgvideo;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper while background work (HTTP calls to the server stand-in) comes back. */
public final class Settle {
	private Settle() {
	}

	/** Idles the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			// The deadline is checked only after the condition, so a condition that already holds
			// returns true even with millis of zero.
			if (System.currentTimeMillis() > end) return false;
			// Sleeping real time lets background threads post more work before the next idle.
			Thread.sleep(50);
		}
	}
}
