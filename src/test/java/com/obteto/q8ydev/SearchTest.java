/*
 * Runs searches through the search screen. Text typed in mixed case finds only Week Fair, whose
 * row opens event 2's details. An empty field is refused with a toast, and text with no match
 * lists a single NO RESULT row with empty time and date.
 */
package com.obteto.q8ydev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SearchTest extends AppHarness {
	@Test
	public void theTypedTextFindsTheEventsThatHoldItAndATapOpensOne() throws Exception {
		SearchActivity search = open(SearchActivity.class);
		((EditText) search.findViewById(R.id.search_field)).setText("week FAIR");
		List<String> found = rows(search, () -> click(search, R.id.search_btn));
		assertEquals(Arrays.asList("Week Fair|10:00|" + WEEK_DAY), found);
		shadowOf(search.getListView()).performItemClick(0);
		loaded(follow(search, EventDetailsActivity.class));
		assertEquals("2", ObtetoActivity.getEventID());
	}

	@Test
	public void anEmptyFieldAsksForTextAndNoMatchGivesTheNoResultRow() throws Exception {
		SearchActivity search = open(SearchActivity.class);
		click(search, R.id.search_btn);
		assertEquals("Type something to search for, then click search.", toast());
		((EditText) search.findViewById(R.id.search_field)).setText("zzz");
		assertEquals(Arrays.asList("NO RESULT||"), rows(search, () -> click(search, R.id.search_btn)));
	}
}
