/*
 * Drives the browse screen, which opens on the current month and whose arrows step a month or a
 * year through the events API. Each tap replaces the list adapter once its fetch lands. The tests
 * check the request URL's com and var values, the month and year labels, and the rows. They also
 * check that a finished fetch's rows show whole while a later request is still held open.
 */
package com.obteto.q8ydev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowseTest extends AppHarness {
	@Test
	public void browsesMonthsAcrossTheTurnOfTheYearAndWholeYears() throws Exception {
		MainScreen menu = open(MainScreen.class);
		click(menu, R.id.browseBtn);
		BrowseActivity browse = follow(menu, BrowseActivity.class);
		// The URL's var is the year followed by the month in two digits, so March gives 03 after
		// the year.
		String month = String.format("%02d", TODAY.getMonthValue());
		// MONTH_DAY lies in the current month, so the opening list holds its market.
		assertTrue(rows(browse).contains("Month Market|09:00 to 12:00|" + MONTH_DAY));
		assertTrue(browse.URL.endsWith("com=month&var=" + YEAR + month));

		// Only New Year Run lies in YEAR + 1, which is why the January list reached later must
		// equal this one.
		List<String> nextYear = rows(browse, () -> click(browse, R.id.next_year));
		assertEquals(String.valueOf(YEAR + 1), text(browse.getWindow().getDecorView(), R.id.year_browsetxt));
		assertTrue(nextYear.contains("New Year Run|07:00 to 09:00|" + (YEAR + 1) + "-01-15 to " + (YEAR + 1) + "-01-16"));
		assertFalse(nextYear.contains(ListsTest.TODAY_SHOW));

		// Stepping back a month from here lands on December of YEAR, across the turn of the year;
		// the next tap crosses it forward again.
		List<String> december = rows(browse, () -> click(browse, R.id.prev_month));
		assertTrue(browse.URL.endsWith("com=month&var=" + YEAR + "12"));
		assertEquals("December", text(browse.getWindow().getDecorView(), R.id.month_browsetxt));
		assertTrue(december.contains("Year End Party|20:00 to 23:00|" + YEAR + "-12-31"));

		List<String> january = rows(browse, () -> click(browse, R.id.next_month));
		assertTrue(browse.URL.endsWith("com=month&var=" + (YEAR + 1) + "01"));
		assertEquals("January", text(browse.getWindow().getDecorView(), R.id.month_browsetxt));
		assertEquals(nextYear, january);

		// Each step back a year is awaited on its own, because rows waits only for the adapter to
		// change. The first lands on YEAR and the second on YEAR - 1, whose June expo shows that
		// the whole year is listed while the month label reads events.
		rows(browse, () -> click(browse, R.id.prev_year));
		List<String> lastYear = rows(browse, () -> click(browse, R.id.prev_year));
		assertTrue(lastYear.contains("Old Expo|16:00 to 20:00|" + (YEAR - 1) + "-06-10"));
		assertFalse(lastYear.contains(ListsTest.TODAY_SHOW));
		assertEquals("events", text(browse.getWindow().getDecorView(), R.id.month_browsetxt));
	}

	@Test
	public void rowsThatArriveWhileTheNextTapIsFetchedAreShownWhole() throws Exception {
		BrowseActivity browse = open(BrowseActivity.class);
		rows(browse);
		click(browse, R.id.next_year);
		// The first year step's fetch is taken out of FETCHES and run to its end off the main
		// thread, so its result waits on the main looper, posted but not yet run.
		Thread nextYear = new Thread(FETCHES.remove(0));
		nextYear.start();
		nextYear.join();
		// Port 0 picks a free port. The second tap's fetch is pointed there before it runs and
		// gets no answer, so it stays pending while the first result is delivered.
		try (ServerSocket slow = new ServerSocket(0)) {
			click(browse, R.id.next_year);
			browse.URL = "http://localhost:" + slow.getLocalPort() + "/api.php";
			new Thread(FETCHES.remove(0)).start();
			try (Socket held = slow.accept()) {
				// The empty action makes rows only idle the looper until the first fetch's adapter
				// replaces the opening one; its rows must be complete while the second request is
				// open.
				List<String> shown = rows(browse, () -> { });
				assertTrue(shown.toString(), shown.contains("New Year Run|07:00 to 09:00|" + (YEAR + 1) + "-01-15 to " + (YEAR + 1) + "-01-16"));
				BufferedReader request = new BufferedReader(new InputStreamReader(held.getInputStream()));
				// The request headers are read up to their blank line before the empty data answer
				// is written, so the pending fetch can end.
				while (!request.readLine().isEmpty()) {
				}
				held.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<data/>".getBytes());
			}
		}
	}

	@Test
	public void monthsGoIntoTheUrlWithTwoDigits() {
		// Built without setup, so no lifecycle runs and no fetch starts; addZero pads a month to
		// two digits.
		BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class).get();
		assertEquals("03", browse.addZero(3));
		assertEquals("11", browse.addZero(11));
	}
}
