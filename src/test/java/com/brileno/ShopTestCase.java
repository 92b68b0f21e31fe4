package com.brileno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Runs each test against the stub back-end on the port the manifest's apiUrl names, with its
 * data put back to the data file; a back-end already running there is used as it is.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
	/**
	 * Static, so one back-end serves the whole test run. It is reset before each test instead of
	 * restarted.
	 */
	protected static ShopServer server;
	private static boolean external;

	@Before
	public void startShop() throws Exception {
		if (server != null) {
			server.reset();
		} else if (!external) {
			try {
				// BindException means the port is taken. The back-end already listening there is
				// used from then on, and is never reset.
				server = new ShopServer().start(ShopServer.PORT);
			} catch (BindException e) {
				external = true;
			}
		}
	}

	/** Runs the main looper until the condition holds: replies and pictures arrive on background threads. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the tasks waiting on the main thread, so callbacks from replies get to run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// a view the reply fills in is not there yet
				if (System.currentTimeMillis() >= end) {
					// An exception from the condition only ends the wait once the 15 s are up.
					throw e;
				}
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
