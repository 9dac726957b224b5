/*
 * Loads shuttle stops from the local database once, shows each as a map marker and opens a dialog
 * about a stop when its marker is tapped. addOverlay fills the marker list in the same order as
 * the stop list, so the index onTap receives also finds the matching Poi.
 */
package edu.umd.mobile.map;

import android.app.Dialog;
import android.content.Context;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;

import edu.umd.mobile.R;
import edu.umd.mobile.datastore.DBadapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ShuttleStopItemizedOverlay extends ItemizedOverlay<OverlayItem> {

  private Context context;
  private MapController mapController;
  private DBadapter mDbHelper;
  private ArrayList<OverlayItem> imageOverlays;
  /**
   * Parallel to imageOverlays: entry i here is the stop behind marker i.
   */
  private ArrayList<Poi> stops;

  public ShuttleStopItemizedOverlay(Context context, MapController mapController, Drawable defaultMarker) {
    // boundCenter puts the marker's anchor at the middle of the drawable, so the stop's point sits
    // under the image center rather than its bottom edge.
    super(boundCenter(defaultMarker));
    this.context = context;
    this.mapController = mapController;
    imageOverlays = new ArrayList<OverlayItem>();
    mDbHelper = new DBadapter(context);
    try {
      mDbHelper.open();
      stops = mDbHelper.fetchShuttleStops();
      mDbHelper.close();
    } catch (SQLException e) {
    } catch (Exception e) {
    }
    for( int i = 0; i < stops.size(); i++ ) {
      Poi p = stops.get(i);
      this.addOverlay(new OverlayItem(p.getPoint(), p.getName(), p.getDescription()));
    }
  }
  
  public void addOverlay(OverlayItem overlay) {
    imageOverlays.add(overlay);
    // populate must follow each change so the framework re-reads size() and createItem() and picks
    // up the new marker.
    populate();
  }
    
  @Override
  protected OverlayItem createItem(int i) {
    return imageOverlays.get(i);
  }
  
  @Override
  public int size() {
    return imageOverlays.size();
  }
  
  @Override
  protected boolean onTap(int position) {
    setFocus(getItem(position));
    mapController.animateTo(getItem(position).getPoint());
    showDialogForShuttleStop(position);
    return true;
  }
  
  // a tap counts as a hit within 22 pixels of the marker in each direction
  @Override
  protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
    // The offsets are measured from the marker anchor and the bounds are strict, so an offset of
    // 21 hits and 22 misses; the drawable's real size plays no part.
    return hitX > -22 && hitX < 22 && hitY < 22 && hitY > -22;
  } 
  
  /*
   * Shows a pop-up dialog for the selected Shuttle Stop
   * 
   * @return void
   */
  public void showDialogForShuttleStop(int position){
    Dialog popup = new Dialog(context);
    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
    popup.setContentView(R.layout.map_dialog);
    
    Poi item = stops.get(position);
    
    // Set Title
    TextView name = (TextView)popup.findViewById(R.id.map_dialog_title);
    // Set Text
    TextView text = (TextView)popup.findViewById(R.id.map_dialog_text);
     // Set Image
    ImageView image = (ImageView)popup.findViewById(R.id.map_dialog_image);
    
    name.setText(item.getName());
    text.setText(item.getDescription());
    
    //use reflection to get resource id from drawable
    try {
       // The stop's image string is taken as the name of a public static field in R.drawable, and
       // getInt(null) reads that static field's resource id.
       Field field = R.drawable.class.getField(item.getImage());
       int resourceId = field.getInt(null);
       image.setImageResource(resourceId);
    }
    //if anything fails (file not found / no matching resource in drawable)
    catch (Exception e) { //set to default picture
       // Any failure, such as a null name or no field by that name, shows the fallback drawable
       // instead.
       image.setImageResource(R.drawable.um_dearborn);
    }

    popup.show();
  }
}
