/*
 * Checks the main menu's options popup, the About screen and the title bar search button on four
 * screens.
 */
package com.obteto.q8ydev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class MenuTest extends AppHarness {
	@Test
	public void optionsVisitTheWebsiteOpenAboutAndTellPeople() {
		MainScreen menu = open(MainScreen.class);
		click(menu, R.id.optionsBtn);
		// Popup items 0, 1 and 2 open the website, the About screen and a share chooser, in that
		// order. The popup is reopened before each item, since a tap closes it.
		popupItem(0);
		Intent site = started(menu);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.events.example", site.getDataString());
		click(menu, R.id.optionsBtn);
		popupItem(1);
		follow(menu, About.class);
		click(menu, R.id.optionsBtn);
		popupItem(2);
		Intent chooser = started(menu);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent tell = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, tell.getAction());
		assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out this awesome app!"));
	}

	@Test
	public void aboutEmailsSupportAndGoesBack() {
		About about = open(About.class);
		Intent mail = clicked(about, R.id.supportemail, Intent.ACTION_SEND);
		assertArrayEquals(new String[] {"support@events.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("text/plain", mail.getType());
		// The back button finishes About rather than starting a screen.
		click(about, R.id.backBtn);
		assertTrue(about.isFinishing());
	}

	@Test
	public void theTitleBarSearchButtonOpensSearch() throws Exception {
		MainScreen.setUrl("http://events.example/api.php?com=today");
		ObtetoActivity list = open(ObtetoActivity.class);
		// The list and browse screens are awaited until their rows show before their search
		// buttons are tapped, as the details screen is by DetailsTest.details.
		rows(list);
		BrowseActivity browse = open(BrowseActivity.class);
		rows(browse);
		for (Activity screen : new Activity[] {open(MainScreen.class), list, browse, DetailsTest.details("1")}) {
			click(screen, R.id.searchBtn);
			follow(screen, SearchActivity.class);
		}
	}
}
