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

public class NewStudents extends Activity {

	private DBadapter mDbHelper;
	private Links admissions;
	private Link orientationPacket;
	
	/**
	 * This dialog id is passed to showDialog and matched in onCreateDialog, so both must use this
	 * constant.
	 */
	private static final int ADMISSIONS = 0;
	
	/**
	 * Called when this activity is created. Initializes the view and
	 * retrieve the New Students URLs in the database.
	 * 
	 * @param savedInstanceState
	 *            Bundle of saved activity data
	 *            (Initialized to null when this activity is first created)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstudents);
		
		mDbHelper = new DBadapter(this);
		mDbHelper.open();

		// Admissions holds several links and is shown as a pick list. The orientation packet is a
		// single link opened directly.
		admissions = new Links(mDbHelper.fetchLinks("Admissions"));
		orientationPacket = mDbHelper.fetchLink("Orientation_Packet");
		mDbHelper.close();
	}

	/**
	 * Called when a button is clicked.
	 * 
	 * @param v
	 *            View that has been clicked
	 */
	public void newStudentsClickHandler(View v) {
		switch(v.getId()) {
		case R.id.button_admissions:
			showDialog(NewStudents.ADMISSIONS);
			break;
		case R.id.button_orientation:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(orientationPacket.getLink())));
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

		// Android calls this only the first time an id is shown and reuses that dialog afterwards.
		// The item list therefore reflects admissions as loaded in onCreate.
		switch (id) {
		case ADMISSIONS: // List for Admissions
			dialog = new AlertDialog.Builder(NewStudents.this)
			.setTitle("Admissions")
			.setItems(admissions.getNames(),
					new DialogInterface.OnClickListener() {
				// which is the position of the tapped row in getNames(), so getLink must follow
				// the same order.
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse(admissions.getLink(which))));
				}
			}).create();
			break;
		// Any other id yields no dialog.
		default:
			dialog = null;
		}
		return dialog;
	}
}
