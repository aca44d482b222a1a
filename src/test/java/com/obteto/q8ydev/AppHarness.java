package com.obteto.q8ydev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app's screens under Robolectric against the events API stand-in of stubs/, which
 * serves data written here with dates relative to today.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	static final LocalDate TODAY = today();
	static final int YEAR = TODAY.getYear();
	static final LocalDate MONDAY = TODAY.with(DayOfWeek.MONDAY);
	/** In this week, not today. */
	static final LocalDate WEEK_DAY = MONDAY.equals(TODAY) ? MONDAY.plusDays(1) : MONDAY;
	/** In this month, not in this week. */
	static final LocalDate MONTH_DAY = MONDAY.isAfter(TODAY.withDayOfMonth(1)) ? TODAY.withDayOfMonth(1) : TODAY.withDayOfMonth(TODAY.lengthOfMonth());

	/**
	 * Today, after waiting out the last three minutes of a day, so that the stand-in, which reads
	 * the clock, sees the same day for the whole run.
	 */
	static LocalDate today() {
		long left = LocalTime.MAX.toNanoOfDay() - LocalTime.now().toNanoOfDay();
		if (left < 180_000_000_000L) {
			try {
				Thread.sleep(left / 1_000_000 + 1000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return LocalDate.now();
	}

	/**
	 * The fetches that the screens started, held until the test waits, as a network's delay would
	 * hold them: a screen posts its result to its indicator view, and a post from another thread
	 * while the view is being attached can be lost.
	 */
	static final List<Runnable> FETCHES = new ArrayList<Runnable>();

	@Before
	public void holdFetches() {
		FETCHES.clear();
		ShadowPausedAsyncTask.overrideExecutor(FETCHES::add);
	}

	@BeforeClass
	public static void startApi() throws Exception {
		if (System.getProperty("events.api") != null) {
			return;
		}
		File data = new File("target/test-events.xml");
		Files.writeString(data.toPath(), "<data>"
				+ event(1, "Today Show", TODAY, TODAY, "18:00", "21:00", " featured=\"yes\"", "7",
						"<email>show@events.example</email><phone>12345678</phone><link>http://show.events.example</link><description>Music night</description>")
				+ event(2, "Week Fair", WEEK_DAY, WEEK_DAY, "10:00", "10:00", "", "8", "")
				+ event(3, "Month Market", MONTH_DAY, MONTH_DAY, "09:00", "12:00", "", "8", "")
				+ event(4, "New Year Run", LocalDate.of(YEAR + 1, 1, 15), LocalDate.of(YEAR + 1, 1, 16), "07:00", "09:00", "", "8", "")
				+ event(5, "Old Expo", LocalDate.of(YEAR - 1, 6, 10), LocalDate.of(YEAR - 1, 6, 10), "16:00", "20:00", "", "8", "")
				+ event(6, "Year End Party", LocalDate.of(YEAR, 12, 31), LocalDate.of(YEAR, 12, 31), "20:00", "23:00", "", "8", "")
				+ "<user><id>7</id><name>Sara Host</name><score>42</score><registered>2020-02-02</registered>"
				+ "<website>http://sara.example</website><description>Runs the hall</description></user>"
				+ "<user><id>8</id><name>Club</name><score>3</score><registered>2021-01-01</registered></user></data>");
		startApi(data.getPath());
	}

	static String event(int id, String title, LocalDate from, LocalDate to, String fromTime, String toTime, String attrs, String submitter, String extra) {
		return "<event" + attrs + "><id>" + id + "</id><title>" + title + "</title><fromdate>" + from + "</fromdate><todate>" + to
				+ "</todate><fromtime>" + fromTime + "</fromtime><totime>" + toTime + "</totime><attendance>All ages</attendance>"
				+ "<fees>2 KD</fees><location>City Hall</location><geotag>29.3,47.9</geotag>" + extra
				+ "<submitter>" + submitter + "</submitter></event>";
	}

	/** Starts stubs/EventsApi.java on port 80 once for this JVM; its output goes to target/events-api.log. */
	static void startApi(String dataFile) throws Exception {
		if (System.getProperty("events.api") != null) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		final Process api = new ProcessBuilder(java, "stubs/EventsApi.java", dataFile).redirectErrorStream(true)
				.redirectOutput(new File("target/events-api.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(api::destroy));
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			if (!api.isAlive()) {
				fail("the events API stand-in stopped: is port 80 taken?");
			}
			try (Socket s = new Socket("127.0.0.1", 80)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		System.setProperty("events.api", dataFile);
	}

	/** Starts the held fetches and runs the main looper until the condition holds, for at most 20 seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			for (Runnable fetch : FETCHES) {
				new Thread(fetch).start();
			}
			FETCHES.clear();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Builds the screen that the activity started last, which must be of that class. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent intent = started(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Clicks the view and gives the intent that it started, which must have that action. */
	static Intent clicked(Activity screen, int id, String action) {
		click(screen, id);
		Intent intent = started(screen);
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** Waits for the details screen's indicator to go. */
	static void loaded(Activity screen) throws InterruptedException {
		final View indicator = screen.findViewById(R.id.detailsActivityIndicator);
		await(() -> indicator.getVisibility() == View.GONE);
	}

	/** Does the action, waits for the list that it loads and gives its rows. */
	static List<String> rows(final ListActivity screen, Runnable action) throws InterruptedException {
		final ListAdapter before = screen.getListAdapter();
		action.run();
		await(() -> screen.getListAdapter() != before);
		return rows(screen);
	}

	/** Waits for the screen's list and gives its rows as "title|time|date". */
	static List<String> rows(final ListActivity screen) throws InterruptedException {
		await(() -> screen.getListAdapter() != null);
		List<String> rows = new ArrayList<String>();
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.item_title) + "|" + text(row, R.id.item_subtitle_time) + "|" + text(row, R.id.item_subtitle_date));
		}
		return rows;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the item at that position of the popup shown last. */
	static void popupItem(int pos) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.getChildAt(pos).performClick();
	}
}
