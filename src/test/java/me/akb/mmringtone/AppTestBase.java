/*
 * Test classes extend this base. Before each class runs, the local ringtone server is started
 * once, kept in the static field for later classes, and the JVM's HTTP proxy properties are
 * pointed at its port.
 */
package me.akb.mmringtone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.RingtoneServer;

/**
 * Runs the app under Robolectric against the ringtone server stand-in, which the JVM's proxy
 * setting puts behind the hosts that the code names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static RingtoneServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null)
			server = RingtoneServer.start(0, "stubs/catalogue.tsv");
		// proxyTo runs for every class even when the server already exists, so each class starts
		// with the properties pointed at it.
		proxyTo(server.getPort());
	}

	static void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** AsyncTasks run on real threads: idles the main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The limit is 10 seconds; each pass runs the main looper's queued work, checks the
		// condition, then sleeps 20 ms so the task threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
