package edu.umd.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.datastore.Link;
import edu.umd.mobile.shuttle.ShuttlePageView;

public class Hours extends Activity {
	
	private DBadapter mDbHelper;
	private Link buildingHours, diningServices, libraryHours;
	
	/**
	 * Called when this activity is created. Initializes the view and
	 * retrieve the hours URLs in the database.
	 * 
	 * @param savedInstanceState
	 *            Bundle of saved activity data
	 *            (Initialized to null when this activity is first created)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hours);
		
		// The links are loaded once, here. The click handler reads only these fields.
		mDbHelper = new DBadapter(this);
		mDbHelper.open();

		// These key strings must match the stored link names exactly.
		buildingHours = mDbHelper.fetchLink("Building_Hours");
		diningServices = mDbHelper.fetchLink("Dining_Services");
		libraryHours = mDbHelper.fetchLink("Library_Hours");
		mDbHelper.close();
	}

	/**
	 * Called when a button is clicked.
	 * @param v View that has been clicked
	 */
	public void hoursClickHandler(View v) {
		switch(v.getId()) {
		case R.id.button_buildingHours:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(buildingHours.getLink())));
			break;
		case R.id.button_diningServices:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(diningServices.getLink())));
			break;
		case R.id.button_libraryHours:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(libraryHours.getLink())));
			break;
		// The shuttle button opens a screen inside the app instead of viewing a stored URL, so it
		// has no database link.
		case R.id.button_shuttle:
			startActivity(new Intent (v.getContext(), ShuttlePageView.class));
			break;
		}
	}
}
