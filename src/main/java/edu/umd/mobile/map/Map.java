/*
 * Runs the campus map screen: it centers and zooms a map view, tracks the device location, and
 * builds the building, point-of-interest, shuttle and parking overlays in a background task. Until
 * that task's onPostExecute has added the overlays and set overlaysAdded, the overlay fields may
 * be null, so the building list and layers dialogs refuse to open. The options menu lets the user
 * pick a building, get directions from the current location, toggle layers and satellite mode, and
 * jump to their location. It also marks or finds a parked car, whose point is saved in the
 * database so a later launch can restore it.
 */
package edu.umd.mobile.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import edu.umd.mobile.R;
import edu.umd.mobile.datastore.DBadapter;

import java.util.List;

/**
 * This class if for handling the UMD Campus Map.
 */
public class Map extends MapActivity {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int BUILDINGS = 0;
	private static final int LAYERS = 1;
	
    private DBadapter mDbHelper;
    private Context context;
    
    private MapView mv;

    private MapController mc;

    private FixedMyLocationOverlay mlo;
    private List<Overlay> mapOverlays;
    private BuildingsItemizedOverlay buildingItems;
    private PoiItemizedOverlay poiItems;

	 private ShuttleStopItemizedOverlay shuttleItems;
	    
	 /**
	  * True while a saved parking point exists; it chooses which options menu is inflated and what
	  * the parking item does.
	  */
	 private boolean isParkingOn;
	 private ParkingOverlay parkingOverlay;
	 private GeoPoint parkingGeoPoint;
	 // Set in onPostExecute once the overlays are on the map.
	 private boolean overlaysAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        
        context = this;

        mv = (MapView) findViewById(R.id.mapview);
        mv.setBuiltInZoomControls(true);
        mv.setSatellite(false);
        mc = mv.getController();
        // GeoPoint takes microdegrees, so 42317156 is 42.317156 degrees latitude.
        mc.setCenter(new GeoPoint(42317156,-83232515));
        mc.setZoom(16);
        
        mapOverlays = mv.getOverlays();
        mlo = new FixedMyLocationOverlay(context, mv);

        mlo.enableMyLocation();
        // buildingItems, poiItems, shuttleItems and parkingOverlay stay unset until CreateOverlays
        // has run, and the building list and layers dialogs wait for it.
        new CreateOverlays().execute();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Picks between two menu resources according to the parking state.
        if(isParkingOn) {
            inflater.inflate(R.menu.menu_map_parking, menu);
        } else {
        	inflater.inflate(R.menu.menu_map, menu);
        }
        return result;
    }    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {        
        case R.id.menu_building_list:            
            showDialog(BUILDINGS);
            break;
        case R.id.menu_directions:
			GeoPoint point = mlo.getMyLocation();
			if (point == null) {
				Toast.makeText(context, "Cannot find your location",
						Toast.LENGTH_SHORT).show();
			} else {
				// Converts microdegrees to degrees for the URL; for example, 42317156 becomes
				// 42.317156.
				double latitude = point.getLatitudeE6() / 1e6;
				double longitude = point.getLongitudeE6() / 1e6;
				// Opens an external view of a directions URL that runs from the current location
				// to a fixed destination.
				startActivity(new Intent(
						android.content.Intent.ACTION_VIEW,
						Uri
								.parse("http://maps.google.com/maps?saddr="
										+ latitude + "," + longitude
										+ "&daddr=42.317584,-83.230593")));
			}
			break;
        case R.id.menu_layers:
        	showDialog(LAYERS);
        	break;
        case R.id.menu_my_location:
        	GeoPoint myLocation = mlo.getMyLocation();
			if (myLocation == null) {
				Toast.makeText(context, "Cannot find your location",
						Toast.LENGTH_SHORT).show();
			} else {
				mc.animateTo(myLocation);
				mc.setZoom(17);
			}
        	break;
        case R.id.menu_mapsatellite:
        	if(mv.isSatellite()) {
        		mv.setSatellite(false);
        		// The icon and title show the mode a tap would switch to, not the current mode.
        		item.setIcon(R.drawable.ic_menu_satellite);
        		item.setTitle(R.string.menu_satellite);
        	} else {
        		mv.setSatellite(true);
        		item.setIcon(R.drawable.ic_menu_map);
        		item.setTitle(R.string.menu_map);
        	}
        	break;
        case R.id.menu_parking:

        	// A new adapter is opened for each parking action and closed in finally, so it is
        	// released even if the insert or delete throws.
        	mDbHelper = new DBadapter(context);
        	try {
				// Opens connection to database to save parking information
				mDbHelper.open();
				
	        	if(isParkingOn) {
	        		// Finding the car centers the map on the saved point and deletes that point
	        		// from the database; the menu item then offers marking again.
	        		mc.animateTo(parkingGeoPoint);
        			mDbHelper.deleteParkingGeoPoint();
	        		item.setTitle(R.string.menu_mark_car);
	        		isParkingOn = false;	        		
	        	} else {
        			parkingGeoPoint = mlo.getMyLocation();
        			if (parkingGeoPoint == null) {			
        				Toast.makeText(context, "Cannot find your location",
        						Toast.LENGTH_SHORT).show();
        			} else {
        				// Drops any previous marker before adding the new one, so only one parking
        				// overlay sits in the list.
        				mapOverlays.remove(parkingOverlay);
        				mv.invalidate();
        				parkingOverlay = new ParkingOverlay(parkingGeoPoint);
        				mapOverlays.add(parkingOverlay);
        				
						// Saved so that CreateOverlays can restore the marker on the next launch.
						mDbHelper.insertParkingGeoPoint(parkingGeoPoint);
        				isParkingOn = true;	        			
        				item.setTitle(R.string.menu_find_car);
        			}        		
	        	}
        	} finally {
				mDbHelper.close();
        	}
        	break;
        default:
        	result = super.onOptionsItemSelected(item);     
        }
        return result;
    	
    }
    
    protected Dialog onCreateDialog(int id) {
        if(!overlaysAdded) {
        	// No dialog is kept, so the next try after loading builds it.
        	Toast.makeText(context, "The map is still loading", Toast.LENGTH_SHORT).show();
        	return null;
        }
        Dialog dialog;
        AlertDialog.Builder builder;
        // showDialog keeps the dialog built here for each id, so the layer check states persist
        // between openings.
        switch(id) {
        case BUILDINGS:
            builder = new AlertDialog.Builder(this)
            .setTitle("Building List")
            .setItems(buildingItems.getNames(), new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which matches the buildings index, because getNames lists the buildings in
					// order.
					Building item = buildingItems.get(which);
					mc.animateTo(item.getPoint());
					buildingItems.highlight(which);
					mc.setZoom(17);
				}
			});
            dialog = builder.create();
            break;
        case LAYERS:
            builder = new AlertDialog.Builder(this)
            .setTitle("Show Layers");
            CharSequence[] items = {"Buildings", "Points of Interest", "Shuttle Stops"};
            // The initial checks match what onPostExecute adds: building markers and shuttle stops
            // on, points of interest off.
            boolean[] checked = {true, false, true};
            builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					switch(which){
					case 0:
						if (isChecked) {
							// Only the marker overlay is toggled; the building polygons and
							// labels, added separately, stay on the map.
							mapOverlays.add(buildingItems);
						} else {
							mapOverlays.remove(buildingItems);
						}
						break;
					case 1:
						if (isChecked) {
							mapOverlays.add(poiItems);
						} else {
							mapOverlays.remove(poiItems);
						}
						break;
					case 2:
						if (isChecked) {
							mapOverlays.add(shuttleItems);
						} else {
							mapOverlays.remove(shuttleItems);
						}
						break;
					}
					// Redraws so the added or removed layer shows at once.
					mv.invalidate();
				}
			});
            dialog = builder.create();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }

    /**
	 * Returns true if (currently always false) a route is being displayed,
	 * false if not.
	 */
    @Override
	protected boolean isRouteDisplayed() {
		return false;
	}

    @Override
    public void onResume() {
        super.onResume();
        // Location updates run only while the activity is in the foreground; onPause and onStop
        // turn them off.
        mlo.enableMyLocation();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        mlo.disableMyLocation();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
        mlo.disableMyLocation();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	if(mlo != null){
    		mlo.disableMyLocation();
        }
    	
        // Closes the adapter last assigned by the parking menu or the background task, if either
        // ran.
        if(mDbHelper != null) {
        	mDbHelper.close();
        }
    }

    /**
     * Builds the overlays off the main thread and reports whether a saved parking point was found;
     * onPostExecute then attaches everything on the main thread.
     */
    private class CreateOverlays extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... v) {
			Drawable buildingImage = getResources().getDrawable(R.drawable.button_transparent);
			buildingItems = new BuildingsItemizedOverlay(context, mc, buildingImage);
			
			Drawable poiImage = getResources().getDrawable(R.drawable.dot_green);
			poiItems = new PoiItemizedOverlay(context, mc, poiImage);
			
			Drawable shuttleImage = getResources().getDrawable(R.drawable.shuttle);
			shuttleItems = new ShuttleStopItemizedOverlay(context, mc, shuttleImage);
			
	        mDbHelper = new DBadapter(context);
	    	try {
				// Opens connection to database to get parking location information
				mDbHelper.open();
		    	// A null result means no point is stored, which leads to the false return.
		    	parkingGeoPoint = mDbHelper.fetchParkingGeoPoint();
		        // If parkingGeoPoint data exists, set parkingOverlay and returns true; 
		        if(parkingGeoPoint != null) {
		        	parkingOverlay = new ParkingOverlay(parkingGeoPoint);
		        	return true;
		        } else {
		        	return false;
		        }
			} finally {
		        // Close open database connection
				mDbHelper.close();
	        }					
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
	        // The order sets the drawing order: polygons first, then markers, labels above both,
	        // shuttle stops, and the location marker last.
	        mapOverlays.addAll(buildingItems.getBuildings());
	        mapOverlays.add(buildingItems);
	        mapOverlays.addAll(buildingItems.getLabels());
	        mapOverlays.add(shuttleItems);
	        mapOverlays.add(mlo);
	        if(result) {
	        	isParkingOn = true;
	        	mapOverlays.add(parkingOverlay);
	        }
	        // Set only after every overlay is in place, which unlocks the dialogs.
	        overlaysAdded = true;
	        mv.invalidate();
		}
	}
}
