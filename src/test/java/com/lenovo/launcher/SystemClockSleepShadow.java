package com.lenovo.launcher;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test stand-in for the device's SystemClock.sleep on a background thread: Robolectric's moves the
 * shared clock on and returns at once, so a thread that naps in a loop (the Find cards' tilt
 * scroller, the HTTP client's retry) runs the main looper's clock away and spins a core for as long
 * as it lives. Here such a thread sleeps as on a device and leaves the clock to the test; an
 * interrupt ends the nap and stays set, as SystemClock.sleep leaves it.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class SystemClockSleepShadow extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		if (Looper.getMainLooper().isCurrentThread()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
