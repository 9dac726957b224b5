/*
 * Exercises the home screen with the feed server stopped. Plain buttons must open their stored
 * URLs through a view intent. Two buttons must offer pick lists whose chosen entry opens. The
 * library button must offer a two-item dialog, and the remaining buttons must start their screens.
 * The emergency call must ask first, then either call or show a failure toast. The menu must open
 * the about dialog.
 */
package edu.umd.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import edu.umd.mobile.library.LibrarySearch;
import edu.umd.mobile.library.NewBookList;
import edu.umd.mobile.map.Map;
import edu.umd.mobile.rss.NewsRSSReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's buttons, pick lists, dialogs and menu. */
public class HomeTest extends AppTestCase {
	private main home;

	@Before
	public void startHome() {
		// The server is stopped before the screen starts, so any network load fails; idle then
		// lets posted results run before each test.
		feeds.stop(0);
		home = Robolectric.buildActivity(main.class).setup().get();
		idle();
	}

	@Test
	public void linkButtonsOpenTheirStoredUrls() {
		int[] buttons = {R.id.button_alumni, R.id.button_catalog, R.id.button_courseSchedule,
				R.id.button_directory, R.id.button_email, R.id.button_homepage, R.id.button_umdConnect};
		String[] urls = {"https://www.example.edu/alumni", "https://www.example.edu/catalog",
				"https://www.example.edu/schedule", "https://www.example.edu/directory",
				"https://mail.example.edu/", "https://www.example.edu/", "https://connect.example.edu/"};
		// buttons and urls pair by index, so adding a button needs its URL at the same position.
		for (int i = 0; i < buttons.length; i++) {
			Intent opened = click(home, buttons[i]);
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(urls[i], opened.getDataString());
		}
	}

	@Test
	public void calendarsAndAthleticsOpenThePickedLink() {
		// pick clicks the zero-based index given, and the names after it must match the list's
		// items exactly and in order.
		click(home, R.id.button_calendars);
		assertEquals("https://www.example.edu/calendar/events",
				pick(home, 1, "Academic Calendar", "Events Calendar"));
		click(home, R.id.button_athletics);
		assertEquals("https://athletics.example.edu/", pick(home, 0, "Athletics Home", "Game Schedule"));
	}

	@Test
	public void libraryDialogAndScreenButtonsOpenTheirScreens() {
		click(home, R.id.button_library);
		// Item 0 must start the search screen and item 1 the new book list; the dialog is opened
		// again before the second pick.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(LibrarySearch.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.button_library);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(NewBookList.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		int[] buttons = {R.id.button_courseTools, R.id.button_hours, R.id.button_newStudents,
				R.id.button_socialMedia, R.id.button_map, R.id.button_news};
		Class<?>[] screens = {CourseTools.class, Hours.class, NewStudents.class, SocialMedia.class,
				Map.class, NewsRSSReader.class};
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(screens[i].getName(), click(home, buttons[i]).getComponent().getClassName());
		}
	}

	@Test
	public void emergencyCallAsksThenCallsOrShowsTheToast() {
		click(home, R.id.button_ecall);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// idle lets any work the confirm button posted run before the started call is read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5555550123", call.getDataString());

		// checkActivities(true) makes Robolectric throw when no activity resolves an intent. The
		// second call therefore cannot start, and the screen must show its failure string as a
		// toast instead.
		shadowOf(home.getApplication()).checkActivities(true);
		click(home, R.id.button_ecall);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(home.getString(R.string.error_ecall_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuOpensTheAboutDialog() {
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(R.id.menu_about));
		assertEquals(home.getString(R.string.dialog_about),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
