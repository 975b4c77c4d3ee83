/*
 * Tests the anchor list and its sample preview using Robolectric's shadow MediaPlayer and
 * TelephonyManager. Each test creates an empty 30004.mp3 in AppConstants.videosDir and registers
 * it as 5000 ms long, so the player prepares without real audio. The first test follows the
 * play/pause label through clicks and through a ringing call and the return to idle. The second
 * counts live threads named Timer- to show that pressing play during a call leaves exactly one
 * extra progress timer, and that it is gone after destroy.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.AppTest;
import com.iflytek.mea.vbgvideo.Settle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnchorActivityTest extends AppTest {
	@Test
	public void listsAnchorsAndPreviewsTheSampleUntilACallComes() throws Exception {
		File sample = new File(AppConstants.videosDir, "30004.mp3");
		sample.createNewFile();
		// MediaInfo(5000, 0) means a 5000 ms duration with no preparation delay; that duration
		// later shows up as the seek bar's max.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		AnchorActivity activity = Robolectric.buildActivity(AnchorActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// The list is filled from the server asynchronously, so the test polls until the adapter
		// holds the three expected anchors.
		assertTrue(Settle.until(() -> list.getAdapter().getCount() == 3, 5000));
		assertEquals("小燕", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		activity.findViewById(R.id.default_anchor).performClick();
		assertEquals("这是默认主播", ShadowToast.getTextOfLatestToast());

		TextView play = (TextView) activity.findViewById(R.id.palyanchor);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		play.performClick();
		// Advancing the looper clock by a second lets the shadow player prepare and start, and
		// lets the posted label update run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("暂停", play.getText().toString());
		assertEquals(5000, seekBar.getMax());
		// Progress moves with real time, so this polls through Settle rather than only skipping
		// the shadow clock; 1000 of 5000 means at least a fifth of the sample.
		assertTrue(Settle.until(() -> seekBar.getProgress() >= 1000, 3000));
		play.performClick();
		assertEquals("播放", play.getText().toString());
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂停", play.getText().toString());

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing must pause the preview and idle must resume it; the labels are checked straight
		// after setCallState, so the listener's reaction has to be synchronous.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals("播放", play.getText().toString());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals("暂停", play.getText().toString());
	}

	@Test
	public void oneProgressTimerWhenPlayedAgainDuringACall() throws Exception {
		File sample = new File(AppConstants.videosDir, "30004.mp3");
		sample.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sample.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ActivityController<AnchorActivity> controller = Robolectric.buildActivity(AnchorActivity.class).setup();
		// The baseline is counted after setup, so Timer threads that are already alive don't
		// disturb the expected +1 and back-to-baseline deltas.
		long before = timers();
		TextView play = (TextView) controller.get().findViewById(R.id.palyanchor);
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TelephonyManager phone = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		// This is the guarded case: play pressed while ringing must not leave a second timer alive
		// once the call ends.
		play.performClick();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(Settle.until(() -> timers() == before + 1, 2000));
		// Tearing the activity down must cancel the timer; the count falling back to the baseline
		// shows that its thread has ended.
		controller.pause().stop().destroy();
		assertTrue(Settle.until(() -> timers() == before, 2000));
	}

	/**
	 * Counts live threads whose names start with Timer-, the default name java.util.Timer gives
	 * its thread; every thread in the JVM is seen, so timers from other code count too.
	 */
	private static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
	}
}
