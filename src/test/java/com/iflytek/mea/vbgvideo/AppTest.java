/*
 * Runs before and after each subclass test. startServer records or restores AppConstants and then
 * starts the server. stopServer stops it and clears static fields by reflection, looked up by
 * name, so the named classes must keep those field names.
 */
package com.iflytek.mea.vbgvideo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;
import unnamed.AppConstants;

/**
 * Base of the app's tests: the server stand-in runs fresh from its seed for each test. Robolectric
 * creates the application anew for each test but keeps the app's static state, which a real
 * process would not: the constants are put back as the first start left them, and the singletons
 * that hold a context are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final String[] SINGLETONS = {"unnamed.UserManager", "unnamed.HttpClient", "unnamed.LocalDataManager",
			"unnamed.RenderTaskManager", "unnamed.HandlerExecutor"};
	private static Map<Field, Object> constants;
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Filled once per JVM, on the first test; getFields sees only public fields.
		if (constants == null) {
			constants = new HashMap<>();
			for (Field field : AppConstants.class.getFields()) {
				if (Modifier.isStatic(field.getModifiers())) constants.put(field, field.get(null));
			}
		} else {
			for (Map.Entry<Field, Object> entry : constants.entrySet()) entry.getKey().set(null, entry.getValue());
		}
		// The port is the same every time, so the previous test's server must already have
		// stopped.
		server = StubServer.start(StubServer.PORT);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		for (String name : SINGLETONS) {
			Field field = Class.forName(name).getDeclaredField("instance");
			field.setAccessible(true);
			// With instance null, the next getInstance builds a new object around the new
			// application.
			field.set(null, null);
		}
		Field lastClick = Class.forName("unnamed.AppUtils").getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		// Reset to 0 so the value left by one test does not carry into the next.
		lastClick.set(null, 0L);
	}
}
