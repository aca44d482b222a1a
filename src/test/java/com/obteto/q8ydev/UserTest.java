/*
 * Opens the user details screen for the users of AppHarness's data and checks its fields, its
 * website button, the report it sends, the rows it hides and the events list it opens. The user to
 * show is either set statically through UserDetails.setUserId or reached from an event's user
 * button.
 */
package com.obteto.q8ydev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class UserTest extends AppHarness {
	@Test
	public void theUserButtonShowsTheSubmittersDetailsAndWebsite() throws Exception {
		EventDetailsActivity details = DetailsTest.details("1");
		// Event 1 was submitted by user 7, whose record has every field, so all five show.
		click(details, R.id.user_e_btn);
		UserDetails user = follow(details, UserDetails.class);
		loaded(user);
		assertEquals("Sara Host", UserDetails.user_name.getText().toString());
		assertEquals("2020-02-02", UserDetails.user_registered.getText().toString());
		assertEquals("42", UserDetails.user_score.getText().toString());
		assertEquals("http://sara.example", UserDetails.user_website.getText().toString());
		assertEquals("Runs the hall", UserDetails.user_description.getText().toString());
		assertEquals("http://sara.example", clicked(user, R.id.user_website_btn, Intent.ACTION_VIEW).getDataString());
	}

	@Test
	public void aReportNamesTheUserAndIsSentInTheBackground() throws Exception {
		EventDetailsActivity.setEventID("1");
		UserDetails.setUserId("8");
		UserDetails user = open(UserDetails.class);
		loaded(user);
		// The report names the user, 8, not the event. Right after submit no toast has shown,
		// because the send is held in FETCHES; await runs it until the reply toast appears.
		user.showReportBox();
		((EditText) UserDetails.dialog.findViewById(R.id.userEmail_edit)).setText("sam@mail.com");
		((EditText) UserDetails.dialog.findViewById(R.id.reason_edit)).setText("spam");
		UserDetails.dialog.findViewById(R.id.submitReport_btn).performClick();
		assertNull("sent on the UI thread", toast());
		await(() -> "REPORTED".equals(toast()));
		// The events API's output goes to target/events-api.log, where the recorded report must
		// appear.
		String log = new String(Files.readAllBytes(Paths.get("target/events-api.log")));
		assertTrue(log, log.contains("report of 8 from sam@mail.com: spam"));
	}

	@Test
	public void anEmptyWebsiteAndDescriptionAreHidden() throws Exception {
		// User 8 has no website or description, so those rows and the website button are hidden.
		UserDetails.setUserId("8");
		UserDetails user = open(UserDetails.class);
		loaded(user);
		assertEquals("Club", UserDetails.user_name.getText().toString());
		assertEquals(View.GONE, user.findViewById(R.id.website_user_layout).getVisibility());
		assertEquals(View.GONE, user.findViewById(R.id.user_website_btn).getVisibility());
		assertEquals(View.GONE, user.findViewById(R.id.desc_user_layout).getVisibility());
	}

	@Test
	public void theEventsButtonListsTheUsersEvents() throws Exception {
		UserDetails.setUserId("7");
		UserDetails user = open(UserDetails.class);
		loaded(user);
		// Only event 1 names user 7 as submitter, so the list holds that single row.
		click(user, R.id.user_events_btn);
		ObtetoActivity list = follow(user, ObtetoActivity.class);
		List<String> rows = rows(list);
		assertEquals("User Events", list.titleTextView.getText().toString());
		assertEquals(ListsTest.TODAY_SHOW, rows.get(0));
		assertEquals(1, rows.size());
	}
}
