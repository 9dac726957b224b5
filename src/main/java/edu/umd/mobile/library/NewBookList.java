/*
 * Screen that downloads the list of new books and shows it in an expandable list. onCreate reads
 * the feed link from the database, shows an indeterminate progress dialog and starts FetchBooks.
 * The task fetches in the background and then, on the UI thread, either installs an
 * ExpandableBookAdapter or shows an error toast and closes the screen.
 */
package edu.umd.mobile.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.Toast;

import edu.umd.mobile.R;
import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.datastore.Link;

import java.util.ArrayList;

public class NewBookList extends Activity{
	private ExpandableListView elv;
	private Context context;
	private ProgressDialog dialog;
	private ArrayList<Book> books;
	private DBadapter mDbHelper;
	private Link newBooks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.librarynewbooklist);
		// Kept so the inner task can pass this Activity as a Context after onCreate has returned.
		context = this;
		
    	//Instantiate the DB
    	mDbHelper = new DBadapter(this);
    	mDbHelper.open();
    	//Fetch the URLs
    	newBooks = mDbHelper.fetchLink("Library_New_Books");
    	mDbHelper.close();
    	
    	dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
		elv = (ExpandableListView)findViewById(R.id.list_new_books);
		
		new FetchBooks().execute();
	}
	
	private class FetchBooks extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... v) {
			books = RESTClient.connect(newBooks.getLink());
			// A null result from RESTClient.connect is the only failure signal, and it reaches
			// onPostExecute as false.
			if(books == null) {
				return false;
			} else {
				return true;
			}
		}
		@Override
		protected void onPostExecute(Boolean success) {
			dialog.dismiss();
			if(success) {
				elv.setAdapter(new ExpandableBookAdapter(context, books));
			} else {
		    	//Display an error message.
		    	Toast.makeText(context, "Could not connect to server. Please try again later.", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
