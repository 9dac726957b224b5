/*
 * Loads the building list from the database, gives each building a default fill and a text label,
 * and exposes one tappable marker per building at its center point. Markers are added in the same
 * order as the buildings list, so a tap position, a highlight position and an index into getNames
 * all refer to the same building. A tap centers the map on the marker, colors that building red
 * while restoring the previously highlighted one, and opens a dialog with its name, abbreviation,
 * description and image.
 */
package edu.umd.mobile.map;

import android.app.Dialog;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.OverlayItem;

import edu.umd.mobile.R;
import edu.umd.mobile.datastore.DBadapter;

import java.util.ArrayList;

public class BuildingsItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private Context context;

	private DBadapter mDbHelper;

	private ArrayList<OverlayItem> imageOverlays;
	private ArrayList<Building> buildings;
	private ArrayList<Label> labels;
	
	private MapController mapController;

	private int fill;
	private int highlighted;

	public BuildingsItemizedOverlay(Context context, MapController mapController, Drawable defaultMarker) {
		super(boundCenter(defaultMarker));
		this.context = context;
		this.mapController = mapController;
		imageOverlays = new ArrayList<OverlayItem>();
		this.buildings = new ArrayList<Building>();
		this.labels = new ArrayList<Label>();

		mDbHelper = new DBadapter(context);
		try {
			mDbHelper.open();
			// createBuildings replaces the buildings list and fills labels; the markers are
			// created afterwards from whatever list results.
			createBuildings();
			mDbHelper.close();
		} catch (SQLException e) {

		} catch (Exception e) {

		}

		for(Building b : buildings) {
			addOverlay(new OverlayItem(b.getPoint(), b.getName(), b.getAbbreviation()));
		}
	}

	public ArrayList<Building> getBuildings() {
		return buildings;
	}
	
	public ArrayList<Label> getLabels() {
		return labels;
	}
	
	public void addOverlay(OverlayItem overlay) {
		imageOverlays.add(overlay);
		// populate is called after every add so the base overlay rebuilds its items through
		// createItem and size.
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
		highlight(position);
		showDialogForBuilding(position);
		return true;
	}

	void highlight(int position) {
		// highlighted starts at 0, so the first call restores building 0's fill even if it was
		// never red.
		buildings.get(highlighted).setFillColor(fill);
		buildings.get(position).setFillColor(Color.RED);
		highlighted = position;
	}
	
	public Building get(int position) {
		return buildings.get(position);
	}
	
	public CharSequence[] getNames() {
		CharSequence[] names = new CharSequence[buildings.size()];
		for(int i = 0; i < buildings.size(); i++) {
			names[i] = buildings.get(i).getName();
		}
		return names;
	}
	
	public void showDialogForBuilding(int position) {
		Dialog popup = new Dialog(context);
		popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup.setContentView(R.layout.map_dialog);

		Building item = buildings.get(position);

		TextView name = (TextView) popup.findViewById(R.id.map_dialog_title);
		TextView text = (TextView) popup.findViewById(R.id.map_dialog_text);
		ImageView image = (ImageView) popup.findViewById(R.id.map_dialog_image);

		name.setText(item.getName() + " (" + item.getAbbreviation() + ")");
		text.setText(item.getDescription());
		try {
			// Finds the drawable by looking up a field with the image name on the generated
			// resource class; any failure, such as no field by that name, falls back to the
			// default image.
			int id = R.drawable.class.getField(item.getImage()).getInt(null);
			image.setImageResource(id);
		} catch (Exception e) {
			image.setImageResource(R.drawable.um_dearborn);
		}

		popup.show();
	}

	private void createBuildings() {
		
		// The default fill, which highlight also uses to undo the red color.
		fill = Color.rgb(199, 122, 31);
		
		buildings = mDbHelper.fetchBuildings();
		
		for(Building b : buildings) {		
			b.setFillColor(fill);
			labels.add(new Label(b.getAbbreviation(), b.getPoint()));
		}
	}
}
