package edu.umd.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import feedserver.FeedServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs each test with the feed stand-in serving stubs/feeds and AsyncTask work done inline;
 * idle() then delivers what the tasks post to the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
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

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
