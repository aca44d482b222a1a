/*
 * Opens the list screen from each period button of the main menu and checks its labels and rows,
 * then an empty result and a tap on a row.
 */
package com.obteto.q8ydev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

public class ListsTest extends AppHarness {
	/**
	 * Event 1's row in the title|time|date form that rows gives; other test classes use it too.
	 */
	static final String TODAY_SHOW = "Today Show|18:00 to 21:00|" + TODAY;

	@Test
	public void eachPeriodButtonListsThatSpansEvents() throws Exception {
		// Each entry holds the button id, the label shown in both the period text and the title, a
		// row that must be listed, and one that must not. Week Fair falls this week but never
		// today, Month Market this month but not this week, and only event 1 is featured.
		Object[][] buttons = {
				{R.id.todayBtn, "Today", TODAY_SHOW, "Week Fair|10:00|" + WEEK_DAY},
				{R.id.thisweekBtn, "This Week", "Week Fair|10:00|" + WEEK_DAY, "Month Market|09:00 to 12:00|" + MONTH_DAY},
				{R.id.thismonthBtn, "This Month", "Month Market|09:00 to 12:00|" + MONTH_DAY, "New Year Run|07:00 to 09:00|" + (YEAR + 1) + "-01-15 to " + (YEAR + 1) + "-01-16"},
				{R.id.featuredBtn, "Featured", TODAY_SHOW, "Week Fair|10:00|" + WEEK_DAY}};
		for (Object[] button : buttons) {
			// A fresh menu each pass, since follow takes the intent that the last tap started.
			MainScreen menu = open(MainScreen.class);
			click(menu, (Integer) button[0]);
			ObtetoActivity list = follow(menu, ObtetoActivity.class);
			List<String> rows = rows(list);
			assertEquals(button[1], text(list.getWindow().getDecorView(), R.id.periodTxt));
			assertEquals(button[1], text(list.getWindow().getDecorView(), R.id.logoTitle));
			assertTrue(button[1] + " " + rows, rows.contains(button[2]));
			assertFalse(button[1] + " " + rows, rows.contains(button[3]));
		}
	}

	@Test
	public void noResultShowsTheToastAndNoRows() throws Exception {
		// No event in the data lies in that year, so the screen sets no adapter and shows a toast.
		MainScreen.setUrl("http://events.example/api.php?com=year&var=1999");
		ObtetoActivity list = open(ObtetoActivity.class);
		await(() -> toast() != null);
		assertEquals("No Featured Events!", toast());
		assertNull(list.getListAdapter());
	}

	@Test
	public void tappingARowOpensThatEventsDetails() throws Exception {
		MainScreen menu = open(MainScreen.class);
		click(menu, R.id.todayBtn);
		ObtetoActivity list = follow(menu, ObtetoActivity.class);
		rows(list);
		// Today's list holds only event 1, so row 0 opens its details.
		shadowOf(list.getListView()).performItemClick(0);
		EventDetailsActivity details = follow(list, EventDetailsActivity.class);
		loaded(details);
		assertEquals("Today Show", EventDetailsActivity.title.getText().toString());
	}
}
