/*
 * Checks that starting the app sets the URL constants from the url string resource, matches the
 * version name, and creates the working directories.
 */
package com.iflytek.mea.vbgvideo;

import android.app.Application;

import com.iflytek.enterprise.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ApplicationTest extends AppTest {
	@Test
	public void startsAsTheMainProcess() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof VBGApplication);
		// base is read from resources, so the test follows whatever url the build sets.
		String base = app.getString(R.string.url);
		assertEquals(base, AppConstants.baseUrl);
		assertEquals(base + "v13/uhome/login", AppConstants.loginUrl);
		assertTrue(AppConstants.popActivityUrl.startsWith(base));
		assertEquals(AppConstants.versionName, VBGApplication.appVersion);
		for (String dir : new String[] {AppConstants.externalDir, AppConstants.imagesDir, AppConstants.videosDir, AppConstants.cacheDir}) {
			// Each dir is passed as the message, so a failure names the missing folder.
			assertTrue(dir, new File(dir).isDirectory());
		}
	}
}
