package edu.umd.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.datastore.Link;
import edu.umd.mobile.datastore.Links;

public class SocialMedia extends Activity {

	private DBadapter mDbHelper;
	private Links tweeters, bloggers;
	private Link facebook, flickr, linkedIn, youTube;
	
	/**
	 * These ids key both showDialog and the switch in onCreateDialog, so they must stay distinct.
	 */
	private static final int TWITTER = 0, BLOGS = 1;
	
	/**
	 * Called when this activity is created. Initializes the view and
	 * retrieve the social media URLs in the database.
	 * 
	 * @param savedInstanceState
	 *            Bundle of saved activity data
	 *            (Initialized to null when this activity is first created)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialmedia);
		
		mDbHelper = new DBadapter(this);
		mDbHelper.open();
		
		// Twitter and Blogs each hold several links and open as pick lists. The other four are
		// single links opened directly.
		tweeters = new Links(mDbHelper.fetchLinks("Twitter"));
		bloggers = new Links(mDbHelper.fetchLinks("Blogs"));
		facebook = mDbHelper.fetchLink("Facebook");
		flickr = mDbHelper.fetchLink("Flickr");
		linkedIn = mDbHelper.fetchLink("LinkedIn");
		youTube = mDbHelper.fetchLink("YouTube");
		mDbHelper.close();
	}

	/**
	 * Called when a button is clicked.
	 * @param v View that has been clicked
	 */
	public void socialMediaClickHandler(View v) {
		// Blogs and Twitter open a chooser dialog instead of viewing a URL. Ids not listed are
		// ignored.
		switch(v.getId()) {
		case R.id.button_facebook:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebook.getLink())));
			break;
		case R.id.button_flickr:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(flickr.getLink())));
			break;
		case R.id.button_linkedin:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkedIn.getLink())));
			break;
		case R.id.button_blogs:
			showDialog(SocialMedia.BLOGS);
			break;
		case R.id.button_twitter:
			showDialog(SocialMedia.TWITTER);
			break;
		case R.id.button_youtube:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(youTube.getLink())));
			break;
		}
	}
	
	/**
	 * Called when showDialog(int id) is invoked. Creates the Dialog box
	 * 
	 * @param id
	 *            Integer ID of the dialog to be created
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Android builds each dialog once per id and reuses it, so each list shows the names as
		// loaded in onCreate.
		switch (id) {
		case TWITTER: // List for Twitter
			dialog = new AlertDialog.Builder(SocialMedia.this)
			.setTitle("Twitter")
			.setItems(tweeters.getNames(),
					new DialogInterface.OnClickListener() {
				// which is the tapped row's position in tweeters.getNames(), so names and links
				// must share one order.
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(tweeters.getLink(which))));
				}
			}).create();
			break;
		case BLOGS: // List for Student Blogs
			dialog = new AlertDialog.Builder(SocialMedia.this)
			.setTitle("Student Blogs")
			.setItems(bloggers.getNames(),
					new DialogInterface.OnClickListener() {
				// The same index rule applies here, using bloggers.
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(bloggers.getLink(which))));
				}
			}).create();
			break;
		// Unknown ids get no dialog.
		default:
			dialog = null;
		}
		return dialog;
	}
}
