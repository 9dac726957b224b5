/*
 * Checks the smaller screens by clicking each button and comparing the URL or screen it starts;
 * pick lists are checked by item names and the chosen URL. It also checks that the shuttle page
 * contains schedule text and that social media closes its read handle after loading. Library
 * search must build its query from the checked radio button and the encoded term.
 */
package edu.umd.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.RadioButton;

import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.library.LibrarySearch;
import edu.umd.mobile.shuttle.ShuttlePageView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Course Tools, Hours and the shuttle page, New Students, Social Media, library search. */
public class ScreensTest extends AppTestCase {

	/**
	 * buttons and urls pair by index. Each click must find a non-empty label and start an
	 * activity, or the test fails.
	 */
	private static void assertOpens(Activity screen, int[] buttons, String... urls) {
		for (int i = 0; i < buttons.length; i++) {
			assertEquals(urls[i], click(screen, buttons[i]).getDataString());
		}
	}

	@Test
	public void courseToolsOpenTheirLinks() {
		assertOpens(open(CourseTools.class),
				new int[] {R.id.button_blackboard, R.id.button_ctools, R.id.button_vlt},
				"https://blackboard.example.edu/", "https://ctools.example.edu/", "https://vlt.example.edu/");
	}

	@Test
	public void hoursOpenTheirLinksAndTheShuttleSchedule() {
		Hours hours = open(Hours.class);
		assertOpens(hours, new int[] {R.id.button_buildingHours, R.id.button_diningServices, R.id.button_libraryHours},
				"https://www.example.edu/hours/buildings", "https://www.example.edu/hours/dining",
				"https://library.example.edu/hours");
		assertEquals(ShuttlePageView.class.getName(),
				click(hours, R.id.button_shuttle).getComponent().getClassName());
		// innerText gathers the visible text of the whole window, so the check does not depend on
		// which view holds the schedule.
		String page = shadowOf(open(ShuttlePageView.class).getWindow().getDecorView()).innerText();
		assertTrue(page, page.contains("Monday to Thursday"));
	}

	@Test
	public void newStudentsOpenAdmissionsPickAndOrientation() {
		NewStudents screen = open(NewStudents.class);
		click(screen, R.id.button_admissions);
		assertEquals("https://www.example.edu/admissions/graduate",
				pick(screen, 1, "Undergraduate Admissions", "Graduate Admissions"));
		assertOpens(screen, new int[] {R.id.button_orientation}, "https://www.example.edu/orientation/packet.pdf");
	}

	@Test
	public void socialMediaOpenTheirLinksAndPickLists() {
		SocialMedia screen = open(SocialMedia.class);
		assertOpens(screen, new int[] {R.id.button_facebook, R.id.button_flickr, R.id.button_linkedin, R.id.button_youtube},
				"https://facebook.example/campus", "https://flickr.example/campus",
				"https://linkedin.example/campus", "https://youtube.example/campus");
		click(screen, R.id.button_twitter);
		assertEquals("https://twitter.example/campus", pick(screen, 0, "Campus on Twitter", "Athletics on Twitter"));
		click(screen, R.id.button_blogs);
		assertEquals("https://blogs.example.edu/abroad", pick(screen, 1, "Student Life Blog", "Study Abroad Blog"));
		// The private fields are read by name, so renaming mDbHelper or read breaks this test. The
		// read handle must already be closed once the screen has loaded its links.
		DBadapter links = ReflectionHelpers.getField(screen, "mDbHelper");
		assertFalse(ReflectionHelpers.<SQLiteDatabase>getField(links, "read").isOpen());
	}

	@Test
	public void librarySearchAppendsTheEncodedTermToTheCheckedSearch() {
		LibrarySearch search = open(LibrarySearch.class);
		EditText term = (EditText) search.findViewById(R.id.edit_text_search);
		String base = "https://library.example.edu/search?type=";
		// Keyword is checked by default. An empty term still yields the base with an empty q
		// value.
		assertTrue(((RadioButton) search.findViewById(R.id.RadioButton_keyword)).isChecked());
		assertOpens(search, new int[] {R.id.button_search}, base + "keyword&q=");
		// Spaces become %20 and the ampersand %26, so the term cannot split the query. Switching
		// radio buttons changes only the type value.
		term.setText("war & peace");
		assertOpens(search, new int[] {R.id.button_search}, base + "keyword&q=war%20%26%20peace");
		((RadioButton) search.findViewById(R.id.RadioButton_title)).setChecked(true);
		assertOpens(search, new int[] {R.id.button_search}, base + "title&q=war%20%26%20peace");
		((RadioButton) search.findViewById(R.id.RadioButton_author)).setChecked(true);
		assertOpens(search, new int[] {R.id.button_search}, base + "author&q=war%20%26%20peace");
	}
}
