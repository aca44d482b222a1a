package com.obteto.q8ydev;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric is its host: with the events API stand-in of stubs/
 * serving stubs/events.xml, it runs the launcher activity Splash, follows it to the main menu and
 * prints what the menu shows. Not a test; README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		AppHarness.startApi("stubs/events.xml");
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.splashThread.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		MainScreen menu = AppHarness.follow(splash, MainScreen.class);
		print(menu.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ImageButton) {
			System.out.println("[" + view.getContentDescription() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
