/*
 * Opens the splash screen with and without an active network. It waits on the splash thread for up
 * to ten seconds, then runs the looper until the screen finishes, and checks that the main menu is
 * started in both cases.
 */
package com.obteto.q8ydev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppHarness {
	@Test
	public void withTheServerUpOpensTheMenuAndFinishes() throws Exception {
		Splash splash = open(Splash.class);
		splash.splashThread.join(10000);
		await(() -> splash.isFinishing());
		follow(splash, MainScreen.class);
		assertNull(toast());
	}

	@Test
	public void withoutNetworkWarnsAndStillOpensTheMenu() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the warning toast shows as soon as the screen is opened, yet the
		// menu still follows.
		shadowOf(cm).setActiveNetworkInfo(null);
		Splash splash = open(Splash.class);
		assertEquals("Check your internet connection!", toast());
		splash.splashThread.join(10000);
		await(() -> splash.isFinishing());
		follow(splash, MainScreen.class);
	}
}
