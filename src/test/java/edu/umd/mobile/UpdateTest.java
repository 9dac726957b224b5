/*
 * Exercises the start-up version check, accepting the update, the notification posted when the app
 * is left with an update pending, and malformed feeds. Each test sets stored versions or feed
 * files, starts main through start(), and reads the outcome from ShadowDialog, the notification
 * manager and a fresh DBadapter. Every adapter opened through db() is closed before the next
 * start, so each start sees the stored rows. The feeds and serve members come from the base class.
 */
package edu.umd.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.maintenance.MaintenanceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The version check on start, the update, and the update later. */
public class UpdateTest extends AppTestCase {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Callers that read a dialog call start() first, since dialogs raised during setup appear only
	 * after idle().
	 */
	private ActivityController<main> start(Intent intent) {
		ActivityController<main> home = Robolectric.buildActivity(main.class, intent).setup();
		idle();
		return home;
	}

	/**
	 * The adapter comes back already opened, and each caller must close it.
	 */
	private DBadapter db() {
		return new DBadapter(app).open();
	}

	@Test
	public void versionCheckListsTheChangedTablesAndAsksOnlyThen() throws Exception {
		MaintenanceHelper helper = new MaintenanceHelper(app);
		assertTrue(helper.isUpdateRequired());
		// The changed tables are listed in this order: links, then buildings.
		assertEquals(Arrays.asList("links", "buildings"), helper.getFilesToUpdate());
		start(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ShadowDialog.reset();
		DBadapter db = db();
		// With both stored versions at 2, matching the feed, the next start raises no dialog.
		db.updateVersion("links", 2);
		db.updateVersion("buildings", 2);
		db.close();
		start(null);
		assertNull(ShadowDialog.getLatestDialog());

		// With the feeds stopped, even links at version 1 brings no dialog, so an unreachable feed
		// asks for nothing.
		feeds.stop(0);
		db = db();
		db.updateVersion("links", 1);
		db.close();
		start(null);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void acceptingTheUpdateReplacesTheChangedTablesAndReadsTheLinksAgain() {
		main home = start(null).get();
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		DBadapter db = db();
		assertEquals(2, db.fetchVersion("links"));
		assertEquals(2, db.fetchVersion("buildings"));
		assertEquals(4, db.fetchBuildings().size());
		assertEquals(3, db.fetchLinks("Calendars").size());
		// poi keeps version 1 because only the changed tables are replaced.
		assertEquals(1, db.fetchVersion("poi"));
		db.close();
		home.findViewById(R.id.button_homepage).performClick();
		assertEquals("https://www.example.edu/home",
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavingWithAnUpdatePendingPostsANotificationThatRunsTheUpdate() throws Exception {
		// Destroying main while the update is still unanswered posts exactly one notification.
		start(null).destroy();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());

		// The saved intent is the one wrapped in the notification's PendingIntent, so starting
		// with it repeats a tap on the notification.
		Intent intent = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// The reset makes getLatestDialog report only dialogs from the second start.
		ShadowDialog.reset();
		start(intent);
		// A dialog exists but is closed, and the versions are now 2: the update ran.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		DBadapter db = db();
		assertEquals(2, db.fetchVersion("links"));
		assertEquals(2, db.fetchVersion("buildings"));
		db.close();
	}

	@Test
	public void brokenFeedsLeaveTheStoredRowsAndAskForNoUpdate() throws Exception {
		// The links feed is cut off mid-document, and the version feed gives no number.
		serve("links.xml", "<Feed><Version number=\"2\"/><Links>");
		serve("version.xml", "<Versions><Version/></Versions>");

		MaintenanceHelper helper = new MaintenanceHelper(app);
		assertFalse(helper.isUpdateRequired());
		// update throws on the malformed links feed, and the checks below show that links keeps
		// version 1 and its old Homepage row.
		assertThrows(RuntimeException.class,
				() -> helper.update(new ArrayList<String>(Arrays.asList("links"))));
		DBadapter db = db();
		assertEquals(1, db.fetchVersion("links"));
		assertEquals("https://www.example.edu/", db.fetchLink("Homepage").getLink());
		db.close();
	}
}
