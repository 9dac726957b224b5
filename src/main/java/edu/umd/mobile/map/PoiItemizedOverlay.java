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

/**
 * Map layer with one marker per point of interest from the local database. Tapping a marker
 * centres the map on it and opens a details dialog.
 */
public class PoiItemizedOverlay extends ItemizedOverlay<OverlayItem> {

  private Context context;
  private DBadapter mDbHelper;
  private MapController mapController;
  private ArrayList<OverlayItem> imageOverlays;
  private ArrayList<Poi> pois;

  public PoiItemizedOverlay(Context context, MapController mapController, Drawable defaultMarker) {
    // boundCenter places the marker so its centre sits on the item's geo point.
    super(boundCenter(defaultMarker));
    this.context = context;
    this.mapController = mapController;
    imageOverlays = new ArrayList<OverlayItem>();
    mDbHelper = new DBadapter(context);
    try {
      mDbHelper.open();
      pois = mDbHelper.fetchPois();
      mDbHelper.close();
    } catch (SQLException e) {
    } catch (Exception e) {
    }
    // Items are added in the order fetchPois returned them, so overlay index i matches pois index
    // i; showDialogForPOI relies on this to look up the tapped point.
    for( int i = 0; i < pois.size(); i++ ) {
      Poi p = pois.get(i);
      this.addOverlay(new OverlayItem(p.getPoint(), p.getName(), p.getDescription()));
    }
  }
  
  public void addOverlay(OverlayItem overlay) {
    imageOverlays.add(overlay);
    // populate() has to run after each add so the base class reads size() and createItem() again.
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
    showDialogForPOI(position);
    // Returning true marks the tap as handled.
    return true;
  }
  
  // a tap counts as a hit within 22 pixels of the marker in each direction
  @Override
  protected boolean hitTest(OverlayItem item, Drawable marker, int hitX, int hitY) {
    // The bounds are exclusive, so an offset of 21 pixels hits and 22 misses. The marker
    // drawable's own size is not used.
    return hitX > -22 && hitX < 22 && hitY < 22 && hitY > -22;
  } 

  /**
   * Shows a pop-up dialog for the selected Point of Interest
   * @param position The Point of Interest position
   */
  public void showDialogForPOI(int position){
    Dialog popup = new Dialog(context);
    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
    popup.setContentView(R.layout.map_dialog);
    
    Poi item = pois.get(position);
    
    // Set Title
    TextView name = (TextView)popup.findViewById(R.id.map_dialog_title);
    // Set Text
    TextView text = (TextView)popup.findViewById(R.id.map_dialog_text);
     // Set Image
    ImageView image = (ImageView)popup.findViewById(R.id.map_dialog_image);
    
    name.setText(item.getName());
    text.setText(item.getDescription());
    
    // use reflection to get resource id from drawable
    try {
       // The stored image name must match an R.drawable field name exactly. A null or unknown name
       // throws and falls through to the default image.
       Field field = R.drawable.class.getField(item.getImage());
       // Resource ids are static fields, so no instance is passed.
       int resourceId = field.getInt(null);
       image.setImageResource(resourceId);
    }
    catch (Exception e) {
       /*
        * if anything fails (file not found / no matching resource in drawable)
        * set to default picture
        */
       image.setImageResource(R.drawable.um_dearborn);
    }

    popup.show();
  }
}
