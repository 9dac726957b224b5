/*
 * Launches whatever activity the manifest names as launcher, under Robolectric with native
 * graphics, on an app with no "umd" database yet. It checks that the database exists once start-up
 * work has run and that a dialog is showing, then saves PNG renderings of the home window and that
 * dialog. A click on the alumni button must start an activity for the alumni address.
 */
package edu.umd.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the manifest's launcher on a fresh install, with the feed stand-in serving. The
 * README's start command runs this test alone; it writes what the screen shows to target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

	@Test
	public void firstStartCopiesTheDatabaseAndShowsTheLinkButtons() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getDatabasePath("umd").exists());
		// The launch intent comes from the package manager, so the test follows the manifest
		// rather than a fixed activity class.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		idle();
		assertTrue(app.getDatabasePath("umd").exists());
		screenshot(home.getWindow().getDecorView(), "home.png");
		// getLatestDialog is null if no dialog was shown, which would fail at the next line with a
		// NullPointerException.
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		screenshot(update.getWindow().getDecorView(), "update-dialog.png");

		home.findViewById(R.id.button_alumni).performClick();
		assertEquals("https://www.example.edu/alumni",
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	private static void screenshot(View view, String name) throws IOException {
		// The size comes from the layout done by setup(); a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name);
		// mkdirs reports false when the folder already exists, which is fine here.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
