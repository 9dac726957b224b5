package edu.umd.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.datastore.Link;

/**
 * The Course Tools menu.
 * 
 */
public class CourseTools extends Activity {

	private DBadapter mDbHelper;
	private Link blackboard, ctools, vlt;

	/**
	 * Called when this activity is created. Initializes the view and
	 * retrieve the course tool URLs in the database.
	 * 
	 * @param savedInstanceState
	 *            Bundle of saved activity data
	 *            (Initialized to null when this activity is first created)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursetools);

		// The links are read from the database once, here. The click handler uses these fields and
		// does not query again.
		mDbHelper = new DBadapter(this);
		mDbHelper.open();
		
		// These strings are lookup keys. They must match the link names stored in the database.
		blackboard = mDbHelper.fetchLink("Blackboard");
		ctools = mDbHelper.fetchLink("CTools");
		vlt = mDbHelper.fetchLink("VLT");
		mDbHelper.close();
	}

	/**
	 * Called when a button is clicked.
	 * @param v View that has been clicked
	 */
	public void courseToolsClickHandler(View v) {
		// Ids not listed below are ignored.
		switch (v.getId()) {
		case R.id.button_blackboard:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(blackboard.getLink())));
			break;
		case R.id.button_ctools:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ctools.getLink())));
			break;
		case R.id.button_vlt:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vlt.getLink())));
			break;
		}
	}
}
