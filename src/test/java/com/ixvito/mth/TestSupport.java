package com.ixvito.mth;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Helpers for running the app's screens against the stand-in server. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper until the condition holds: the screens fetch on background threads. */
	public static void waitUntil(BooleanSupplier condition) {
		// Fails after 15 s. Each round runs posted main-thread work before the check, and the 20
		// ms sleep gives background threads time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What the server holds now (its /stub/state answer), or "" for a reset with what == null. */
	public static String server(String what) throws Exception {
		// null resets the server's data. Anything else reads one part of its state.
		String url = what == null ? "http://api.example/stub/reset" : "http://api.example/stub/state?what=" + what;
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
