/*
 * The app's home screen: it loads stored web links from a local database into fields, and its
 * buttons open those links, start other screens or show dialogs chosen by integer id. At start it
 * takes one of two background paths. If the launching intent carries a list of files, Update
 * applies it at once behind a progress dialog. Otherwise VersionCheck asks MaintenanceHelper
 * whether an update is due and offers it in the UPDATE dialog. If the user leaves while an update
 * is still pending, onDestroy posts a notification whose intent relaunches this activity with the
 * file list, so the next start takes the update path.
 */
package edu.umd.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.datastore.Link;
import edu.umd.mobile.datastore.Links;
import edu.umd.mobile.library.LibrarySearch;
import edu.umd.mobile.library.NewBookList;
import edu.umd.mobile.maintenance.MaintenanceHelper;
import edu.umd.mobile.map.Map;
import edu.umd.mobile.rss.NewsRSSReader;

import java.util.ArrayList;

public class main extends Activity
{
	/**
	 * Holds the activity itself so the anonymous dialog listeners and the AsyncTask callbacks can
	 * start activities and show toasts and dialogs.
	 */
	private Context context;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must stay distinct or
	 * two buttons would share one dialog.
	 */
	private static final int CALENDARS = 0;
	private static final int ECALL = 1;
	private static final int LIBRARY = 2;
	private static final int UPDATE = 3;
	private static final int ABOUT = 4;
	private static final int ATHLETICS = 5;
	
	private DBadapter mDbHelper;
	private ProgressDialog myDialog;
	
	/**
	 * Set from VersionCheck's result and cleared by Update or by confirming the UPDATE dialog;
	 * onDestroy reads it to decide whether to post a notification.
	 */
	private boolean updateRequired;
	private MaintenanceHelper maintenanceHelper;
	/**
	 * Filled either from the launching intent's extra or by VersionCheck, then handed to
	 * MaintenanceHelper.update by the Update task.
	 */
	private ArrayList<String> filesToUpdate;
	
	/**
	 * Categories with several entries, shown as list dialogs in which the item at position which
	 * has its URL at the same index.
	 */
	private Links calendars;
	private Links athletics;
	private Link alumni;
	private Link catalog;
	private Link courseSchedule;
	private Link directory;
	private Link email;
	private Link homepage;
	private Link umdConnect;
		
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        context = this;
        
        // The links are read before any click can arrive, so every button handler finds its Link
        // field already set.
        mDbHelper = new DBadapter(this);
		mDbHelper.open();
        fetchLinks();
		mDbHelper.close();
           
        // The same extra key is written by sendNotification and removed by Update.onPostExecute; a
        // null result means an ordinary launch.
        filesToUpdate = getIntent().getStringArrayListExtra("edu.umd.mobile.update");
                
        maintenanceHelper = new MaintenanceHelper(context);
        if(filesToUpdate != null) {
        	// The indeterminate progress dialog stays up until Update.onPostExecute dismisses it.
        	myDialog = ProgressDialog.show(this, "", getString(R.string.dialog_updating), true);
        	new Update().execute();
        } else {
        	new VersionCheck().execute();
        }
    }

	
	/**
	 * Needs mDbHelper to be open. It runs again after an update so the buttons and dialogs pick up
	 * the refreshed links.
	 */
	private void fetchLinks() {
		calendars = new Links(mDbHelper.fetchLinks("Calendars"));
		athletics = new Links(mDbHelper.fetchLinks("Athletics"));
		alumni = mDbHelper.fetchLink("Alumni");
		catalog = mDbHelper.fetchLink("Catalog");
		courseSchedule = mDbHelper.fetchLink("Course_Schedule");
		directory = mDbHelper.fetchLink("Directory");
		email = mDbHelper.fetchLink("Email");
		homepage = mDbHelper.fetchLink("Homepage");
		umdConnect = mDbHelper.fetchLink("UMD-Connect");
	}
	
	private void sendNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		
		int icon = R.drawable.ic_launcher_dearborn;
		CharSequence tickerText = getString(R.string.notification_ticker);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		
		// With auto-cancel set, tapping the notification removes it as well as relaunching the
		// activity.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		CharSequence contentTitle = getString(R.string.notification_title);
		CharSequence contentText = getString(R.string.notification_text);
		
		// Carrying the file list here makes the relaunched activity take the update path and skip
		// the version check.
		Intent notificationIntent = new Intent(context, main.class);
		// Carrying the file list here makes the relaunched activity take the update path and skip
		// the version check. FLAG_UPDATE_CURRENT puts the new list into a pending intent kept from an
		// earlier notification.
		notificationIntent.putStringArrayListExtra("edu.umd.mobile.update", maintenanceHelper.getFilesToUpdate());
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		// Posting under the fixed id 1 replaces an earlier notification instead of adding a second
		// one.
		mNotificationManager.notify(1, notification);
	}
	
	/**
	 * Dispatches on the clicked view's id. Link buttons open their stored URL with ACTION_VIEW,
	 * while the others start an in-app activity or show one of the dialogs below.
	 */
	public void mainClickHandler(View view)
	{
		switch(view.getId())
		{
			case R.id.button_alumni:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(alumni.getLink())));
				break;
			case R.id.button_athletics:
				showDialog(ATHLETICS);
				break;
			case R.id.button_calendars:
				showDialog(CALENDARS);
				break;
			case R.id.button_catalog:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(catalog.getLink())));
				break;
			case R.id.button_courseSchedule:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(courseSchedule.getLink())));
				break;
			case R.id.button_courseTools:
				startActivity(new Intent(view.getContext(), CourseTools.class));
				break;
			case R.id.button_directory:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(directory.getLink())));
				break;
			case R.id.button_email:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(email.getLink())));
				break;
			case R.id.button_homepage:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(homepage.getLink())));
				break;
			case R.id.button_hours:
				startActivity(new Intent(view.getContext(), Hours.class));
				break;
			case R.id.button_library:
				showDialog(LIBRARY);
				break;
			case R.id.button_map:
				startActivity(new Intent(view.getContext(), Map.class));
				break;
			case R.id.button_news:
				startActivity(new Intent(view.getContext(), NewsRSSReader.class));
				break;
			case R.id.button_newStudents:
				startActivity(new Intent(view.getContext(), NewStudents.class));
				break;
			case R.id.button_socialMedia:
				startActivity(new Intent(view.getContext(), SocialMedia.class));
				break;
			case R.id.button_umdConnect:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(umdConnect.getLink())));
				break;
			
			// Being the last case, this needs no break.
			case R.id.button_ecall:
				showDialog(ECALL);
		}
	}
	
	/**
	 * Called by the managed-dialog mechanism the first time each id is shown; the framework then
	 * keeps and reuses the returned dialog. An unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alertDialog;
		switch(id)
		{
			case CALENDARS:
				alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_calendars_title)
				    .setItems(calendars.getNames(), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            startActivity(new Intent(Intent.ACTION_VIEW,
				       			 Uri.parse(calendars.getLink(which))));
				        }
				    }).create();
				break;
			case ECALL:
				alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher_ecall)
					.setTitle(R.string.dialog_ecall_title)
					.setMessage(R.string.dialog_ecall)
					.setPositiveButton(R.string.dialog_ecall_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// ACTION_CALL needs an app that can place calls; when none exists, the
							// ActivityNotFoundException becomes a long toast instead of a crash.
							try
							{
								startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:5555550123")));
							}
							catch(ActivityNotFoundException e)
							{
								Toast.makeText(context, R.string.error_ecall_fail, Toast.LENGTH_LONG).show();
							}
	                    }
	                }).setNegativeButton(R.string.dialog_ecall_cancel, new DialogInterface.OnClickListener() {
	                	// An empty handler, so the button just closes the dialog.
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                		
	                	}
                }).create();
                break;
			case LIBRARY:
				alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_library_title)
					.setItems(new String[]{"Search Catalog", "New Book List"}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Positions 0 and 1 follow the order of the two item labels above.
							switch(which){
								case 0:
									startActivity(new Intent(context, LibrarySearch.class));
									break;
								case 1:
									startActivity(new Intent(context, NewBookList.class));
									break;
							}
						}
					}).create();
				break;
			case UPDATE:
				alertDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher_dearborn)
					.setTitle(R.string.dialog_update_title)
					.setMessage(R.string.dialog_update)
					.setPositiveButton(R.string.dialog_update_confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Starts the update with the list VersionCheck stored, then clears the
							// flag so that leaving the app does not also post a notification.
							myDialog = ProgressDialog.show(context, "", getString(R.string.dialog_updating), true);
							new Update().execute();
							updateRequired = false;
	                    }
						
	                }).setNegativeButton(R.string.dialog_update_cancel, new DialogInterface.OnClickListener() {
	                	// Cancelling leaves updateRequired true, so onDestroy will post the update
	                	// notification.
	                	public void onClick(DialogInterface dialog, int whichButton) {
	                		
	                	}
                }).create();
				break;
			case ABOUT:
				alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.menu_about)
					.setMessage(R.string.dialog_about).create();
				break;
			case ATHLETICS:
				alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_athletics_title)
				    .setItems(athletics.getNames(), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            startActivity(new Intent(Intent.ACTION_VIEW,
				                 Uri.parse(athletics.getLink(which))));
				        }
				    }).create();
				break;

			default:
				alertDialog = null;
				break;
		}
		return alertDialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Keeps the superclass result and only adds the inflated items to the menu.
        boolean result = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return result;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the About item is handled here; other items go to the superclass, whose result is
        // returned.
        boolean result = true;
        switch (item.getItemId())
        {
	        case R.id.menu_about:
	                showDialog(ABOUT);
	                break;
	        default:
	                result = super.onOptionsItemSelected(item);
	                break;                           
        }
        return result;
    }
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only a pending, unaccepted update posts the notification.
		if(updateRequired) {
			sendNotification();
		}
	}

	/**
	 * Runs MaintenanceHelper.update off the UI thread. onPostExecute then runs on the UI thread,
	 * where it can touch views and dialogs.
	 */
	private class Update extends AsyncTask<Void, Void, Void> {
		
		protected Void doInBackground(Void... v) {
			maintenanceHelper.update(filesToUpdate);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v) {
			updateRequired = false;
			// Removes the file list so that later reads of getIntent() in this activity no longer
			// see it.
			getIntent().removeExtra("edu.umd.mobile.update");
			// A new adapter is opened because the earlier one was closed after the first load,
			// then the links are reloaded from the updated data.
			mDbHelper = new DBadapter(context);
			mDbHelper.open();
	        fetchLinks();
			mDbHelper.close();
			// This closes the progress dialog opened either in onCreate or in the UPDATE confirm
			// handler.
			myDialog.dismiss();
		}
	}
	
	/**
	 * The update check runs in the background. Its Boolean result reaches onPostExecute on the UI
	 * thread, which shows the UPDATE dialog only when true.
	 */
	private class VersionCheck extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... v) {
			Boolean b;
			if(maintenanceHelper.isUpdateRequired()) {
				// The list is saved now so a later confirm in the UPDATE dialog can pass it to
				// Update.
				filesToUpdate = maintenanceHelper.getFilesToUpdate();
				b = true;
			} else {
				b = false;
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			updateRequired = result;
			if(updateRequired) {
				showDialog(UPDATE);
			}
			mDbHelper.close();
		}
	}
}
