/*
 * Checks the news reader and the new book list against served feed files. Rows must show the
 * fetched fields in feed order, and tapping a story must open its HTML. A failed or wrongly shaped
 * answer must close the screen with a toast. Leaving the news screen mid-load must drop the dialog
 * and ignore the late result. AppTestCase runs background work inline, except where holdTasks
 * defers it.
 */
package edu.umd.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import edu.umd.mobile.library.NewBookList;
import edu.umd.mobile.rss.NewsRSSReader;
import edu.umd.mobile.rss.NewsStoryView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The new book list and the news, fetched through the feed stand-in. */
public class FeedScreensTest extends AppTestCase {

	/**
	 * Throws if the id is missing from the row or is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Both feed screens must finish themselves and show exactly this message when a load fails.
	 */
	private static void assertClosedWithToast(Activity screen) {
		assertTrue(screen.isFinishing());
		assertEquals("Could not connect to server. Please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsListsTheFeedAndOpensTheTappedStory() {
		NewsRSSReader news = open(NewsRSSReader.class);
		ListView list = (ListView) news.findViewById(R.id.list);
		ListAdapter items = list.getAdapter();
		assertEquals(2, items.getCount());
		// Index 1 is the second feed item, so the adapter must keep the feed's order.
		View row = items.getView(1, null, list);
		assertEquals("Shuttle adds a Friday evening run", text(row, R.id.title));
		assertEquals("A new run leaves the University Center at 6 p.m.", text(row, R.id.description));

		// The intent the click built is replayed into a fresh NewsStoryView, so the test checks
		// the HTML that actually reaches the web view.
		shadowOf(list).performItemClick(1);
		Intent story = shadowOf(news).getNextStartedActivity();
		assertEquals(NewsStoryView.class.getName(), story.getComponent().getClassName());
		NewsStoryView page = Robolectric.buildActivity(NewsStoryView.class, story).setup().get();
		assertEquals("<h1>Friday evening shuttle</h1><p>A new run leaves the University Center at 6 p.m.</p>",
				shadowOf((WebView) page.findViewById(R.id.newswebview)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void newsClosesWithAToastWhenTheFeedFailsAndListsAnItemWithAnEmptyTitle() throws Exception {
		// With the server stopped the fetch fails. serve then restarts it with one item whose
		// title is empty, and that item must still be listed rather than treated as a failure.
		feeds.stop(0);
		assertClosedWithToast(open(NewsRSSReader.class));
		serve("rss.xml", "<rss><channel><item><title></title><description>d</description></item></channel></rss>");
		NewsRSSReader news = open(NewsRSSReader.class);
		assertFalse(news.isFinishing());
		ListView list = (ListView) news.findViewById(R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("", text(row, R.id.title));
		assertEquals("d", text(row, R.id.description));
	}

	@Test
	public void newsLeftWhileLoadingDropsItsDialogAndTheLateResult() {
		// Held tasks keep the loading dialog up while the screen is destroyed. Running them
		// afterwards checks that the late result sets no adapter.
		List<Runnable> load = holdTasks();
		ActivityController<NewsRSSReader> news = Robolectric.buildActivity(NewsRSSReader.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		news.pause().stop().destroy();
		assertFalse(loading.isShowing());
		load.forEach(Runnable::run);
		idle();
		assertNull(((ListView) news.get().findViewById(R.id.list)).getAdapter());
	}

	@Test
	public void newBookListShowsTitleAndAuthorThenLocationAndCallNumber() {
		NewBookList books = open(NewBookList.class);
		ExpandableListView list = (ExpandableListView) books.findViewById(R.id.list_new_books);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertEquals(3, groups.getGroupCount());
		View group = groups.getGroupView(1, false, null, list);
		assertEquals("The Design of Everyday Things", text(group, R.id.book_title));
		assertEquals("Donald A. Norman", text(group, R.id.book_author));
		// expandGroup returns true only if this call expanded the group, so this also proves group
		// 1 started collapsed.
		assertTrue(list.expandGroup(1));
		View child = groups.getChildView(1, 0, true, null, list);
		assertEquals("Second Floor", text(child, R.id.book_location));
		assertEquals("TS171.4 .N67 2013", text(child, R.id.book_call_no));
	}

	@Test
	public void newBookListClosesWithAToastUnlessTheAnswerIsAList() throws Exception {
		// Three answers are tried in turn: no server, a JSON object instead of an array, and an
		// empty array. Only the last may keep the screen open, and it must show zero groups.
		feeds.stop(0);
		assertClosedWithToast(open(NewBookList.class));
		serve("newbooks.json", "{\"title\": \"not a list\"}");
		assertClosedWithToast(open(NewBookList.class));
		serve("newbooks.json", "[]");
		NewBookList empty = open(NewBookList.class);
		assertFalse(empty.isFinishing());
		assertEquals(0, ((ExpandableListView) empty.findViewById(R.id.list_new_books)).getExpandableListAdapter().getGroupCount());
	}
}
