package edu.umd.mobile;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test with the feed stand-in serving stubs/feeds and AsyncTask work done inline;
 * idle() then delivers what the tasks post to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected HttpServer feeds;

	@Before
	public void startFeeds() throws Exception {
		feeds = FeedServer.start(new File("stubs/feeds"));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopFeeds() {
		feeds.stop(0);
	}

	/** Serves the test's own folder in place of stubs/feeds, with this file added to it. */
	protected void serve(String name, String body) throws IOException {
		feeds.stop(0);
		Files.writeString(new File(folder.getRoot(), name).toPath(), body);
		feeds = FeedServer.start(folder.getRoot());
	}

	/** Holds the background tasks started from now on; the test runs them when it chooses. */
	protected static List<Runnable> holdTasks() {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a screen and lets its background task finish. */
	protected static <T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	/** Clicks a button, which must show a word, and returns the activity it started. */
	protected static Intent click(Activity activity, int id) {
		TextView button = (TextView) activity.findViewById(id);
		assertTrue(button.getText().length() > 0);
		button.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Checks the items of the pick list on screen and picks one; returns the URL it opened. */
	protected static String pick(Activity activity, int index, String... names) {
		ShadowAlertDialog list = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(String.join("|", names), String.join("|", list.getItems()));
		list.clickOnItem(index);
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}
}
