/*
 * Opens the details screen for events of AppHarness's data and checks what it shows and what its
 * buttons start. That covers filled and hidden rows, the share, mail and posting intents, the
 * calendar entry, the contact buttons, the report dialog and the font size choice. The screen's
 * text views are read through EventDetailsActivity's static fields, so each check reads the screen
 * opened last. Fetches the screen starts stay held until a test awaits them, which lets a test see
 * that the work left the UI thread.
 */
package com.obteto.q8ydev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DetailsTest extends AppHarness {
	/**
	 * The link that share texts end with; its var is the id of event 1, the event most tests open.
	 */
	static final String LINK = "http://eventsite.example/index.php?com=event&var=1";

	/**
	 * The event id is set statically on ObtetoActivity before the screen is opened. loaded then
	 * waits for the indicator to go, so the fields are filled on return.
	 */
	static EventDetailsActivity details(String id) throws InterruptedException {
		ObtetoActivity.setEventID(id);
		EventDetailsActivity details = open(EventDetailsActivity.class);
		loaded(details);
		return details;
	}

	static int shown(EventDetailsActivity details, int id) {
		return details.findViewById(id).getVisibility();
	}

	@Test
	public void showsEveryFieldAndTheSubmittersNameAndHidesEmptyRows() throws Exception {
		EventDetailsActivity details = details("1");
		// The two arrays pair by index, so the view at each position must show the text at the
		// same position. The submitter view shows the user's name although the event holds only
		// the user id 7.
		TextView[] views = {EventDetailsActivity.title, EventDetailsActivity.date, EventDetailsActivity.time, EventDetailsActivity.attendance,
				EventDetailsActivity.fees, EventDetailsActivity.location, EventDetailsActivity.email, EventDetailsActivity.phone,
				EventDetailsActivity.link, EventDetailsActivity.description, EventDetailsActivity.submitter};
		String[] texts = {"Today Show", TODAY.toString(), "18:00 to 21:00", "All ages", "2 KD", "City Hall", "show@events.example",
				"12345678", "http://show.events.example", "Music night", "Sara Host"};
		for (int i = 0; i < views.length; i++) {
			assertEquals(texts[i], views[i].getText().toString());
		}
		for (int row : new int[] {R.id.email_layout, R.id.phone_layout, R.id.link_layout, R.id.location_layout}) {
			assertEquals(View.VISIBLE, shown(details, row));
		}
		// No event in the data has a category, so that row is hidden even for the fullest event.
		assertEquals(View.GONE, shown(details, R.id.category_layout));

		// Event 4 runs over two days, so its date reads from to to. It has no email, phone, link
		// or description, so those rows go and the description shows a dash.
		details = details("4");
		assertEquals((YEAR + 1) + "-01-15 to " + (YEAR + 1) + "-01-16", EventDetailsActivity.date.getText().toString());
		assertEquals("Club", EventDetailsActivity.submitter.getText().toString());
		assertEquals("-", EventDetailsActivity.description.getText().toString());
		for (int row : new int[] {R.id.email_layout, R.id.phone_layout, R.id.link_layout, R.id.category_layout}) {
			assertEquals(View.GONE, shown(details, row));
		}
	}

	@Test
	public void sharesByChooserEmailTweetAndFacebook() throws Exception {
		EventDetailsActivity details = details("1");
		// The chooser carries the share intent as EXTRA_INTENT; its text is the title, then the
		// link.
		Intent share = clicked(details, R.id.shareBtn, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Today Show " + LINK, share.getStringExtra(Intent.EXTRA_TEXT));

		Intent email = clicked(details, R.id.emailBtn, Intent.ACTION_SEND);
		assertEquals("Check out this event at eventsite.example", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Today Show " + LINK, email.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", email.getType());

		// With no app registered, each of the two posting buttons only shows a toast. started
		// already popped the mail button's intent, so null here means neither posting button
		// started anything.
		click(details, R.id.twitterBtn);
		assertEquals("Can't find a Twitter app, Please install one first!", toast());
		click(details, R.id.facebookBtn);
		assertEquals("Can't find a Facebook app, Please install one first!", toast());
		assertNull(started(details));

		// Registering an app for text/plain intents makes both posting buttons start a chooser
		// whose inner intent is bound to that app's package.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.seesmic";
		shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), app);
		for (int button : new int[] {R.id.twitterBtn, R.id.facebookBtn}) {
			Intent post = clicked(details, button, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("com.seesmic", post.getPackage());
			assertEquals("Today Show - " + LINK + " (via @EventSite)", post.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void addsTheEventToTheCalendar() throws Exception {
		EventDetailsActivity details = details("1");
		click(details, R.id.calBtn);
		// The event is fetched through a held task, so nothing is started right after the tap; an
		// intent here would mean the fetch ran on the UI thread.
		assertNull("fetched on the UI thread", started(details));
		// peek leaves the intent in place for started to take on the next line.
		await(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent event = started(details);
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertFalse(event.hasExtra("rrule"));
		assertEquals("Today Show", event.getStringExtra("title"));
		// Times are compared in whole minutes since the epoch, so a begin time of 18:00:30 gives
		// the same minute as 18:00.
		assertEquals(minute(18), event.getLongExtra("beginTime", 0) / 60000);
		assertEquals(minute(21), event.getLongExtra("endTime", 0) / 60000);
	}

	static long minute(int hour) {
		// Converts that hour of TODAY in the system zone to minutes since the epoch, dropping
		// seconds and milliseconds by integer division.
		return TODAY.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 60000;
	}

	@Test
	public void mailLinkAndPhoneButtonsReachTheEvent() throws Exception {
		EventDetailsActivity details = details("1");
		Intent mail = clicked(details, R.id.email_e_btn, Intent.ACTION_SEND);
		// The mail intent addresses the event's email as a one-element array; the link opens as a
		// view and the phone as a dial with a tel URI.
		assertArrayEquals(new String[] {"show@events.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("text/plain", mail.getType());
		assertEquals("http://show.events.example", clicked(details, R.id.link_e_btn, Intent.ACTION_VIEW).getDataString());
		assertEquals("tel:12345678", clicked(details, R.id.phone_e_btn, Intent.ACTION_DIAL).getDataString());
	}

	@Test
	public void reportsTheEventOnlyWithAValidEmail() throws Exception {
		EventDetailsActivity details = details("1");
		// Item 0 of the options popup opens the report dialog. An empty email, then one with no
		// dot after the at sign, are each refused with a toast.
		click(details, R.id.optionsBtn);
		popupItem(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText email = dialog.findViewById(R.id.userEmail_edit);
		dialog.findViewById(R.id.submitReport_btn).performClick();
		assertEquals("Please provide your email address", toast());
		email.setText("sam@mail");
		dialog.findViewById(R.id.submitReport_btn).performClick();
		assertEquals("Please provide a valid email address", toast());
		email.setText("sam@mail.com");
		((EditText) dialog.findViewById(R.id.reason_edit)).setText("wrong date");
		dialog.findViewById(R.id.submitReport_btn).performClick();
		// Right after a valid submit, the latest toast is still the refusal, because the send is
		// held in FETCHES. await then runs it and waits for the toast carrying the server's
		// recorded report.
		assertEquals("sent on the UI thread", "Please provide a valid email address", toast());
		await(() -> "Recorded report of 1 from sam@mail.com: wrong date".equals(toast()));
		// Cancel closes the dialog.
		dialog.findViewById(R.id.cancelReport_btn).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void fontSizeSetsTheTextSizes() throws Exception {
		EventDetailsActivity details = details("1");
		int[] sizes = {R.dimen.small, R.dimen.medium, R.dimen.large};
		// Each pass reopens the popup, since a choice closes the font dialog. Choices 0, 1 and 2
		// set the small, medium and large dimensions, compared exactly as pixels.
		for (int choice = 0; choice < 3; choice++) {
			click(details, R.id.optionsBtn);
			popupItem(1);
			shadowOf(EventDetailsActivity.fontAlert.getListView()).performItemClick(choice);
			float size = details.getResources().getDimensionPixelSize(sizes[choice]);
			assertEquals(size, EventDetailsActivity.title.getTextSize(), 0);
			assertEquals(size, EventDetailsActivity.submitter.getTextSize(), 0);
			assertFalse(EventDetailsActivity.fontAlert.isShowing());
		}
	}
}
