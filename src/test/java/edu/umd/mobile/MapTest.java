/*
 * Drives the campus map through its options menu, touch events and the location service. Results
 * are checked by reading pixels from a bitmap the map view draws into. Helpers open the map with a
 * fresh menu, select items and let posted work run. Others simulate a GPS fix, list the overlay
 * class names in order, and project geo points to pixels for colour, centring and tap checks.
 */
package edu.umd.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import edu.umd.mobile.datastore.DBadapter;
import edu.umd.mobile.map.Map;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The campus map, its menu and its markers, drawn through the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends AppTestCase {
	/**
	 * Positions are in microdegrees, as GeoPoint takes them. PARKED serves both as a stored car
	 * and as a simulated fix.
	 */
	private static final GeoPoint CIS = new GeoPoint(42317900, -83232200);
	private static final GeoPoint ELB = new GeoPoint(42316700, -83233300);
	private static final GeoPoint PARKED = new GeoPoint(42316000, -83232500);
	/**
	 * This is the colour expected beside a building that is not highlighted; a highlighted
	 * building shows red at the same pixel.
	 */
	private static final int OUTLINE = Color.rgb(199, 122, 31);

	private final Context app = RuntimeEnvironment.getApplication();
	private Map map;
	private MapView view;
	private RoboMenu menu;

	/**
	 * Each call builds a new activity and menu and repoints the fields. Calling it twice in one
	 * test reopens the screen against the same stored data.
	 */
	private void openMap() {
		map = Robolectric.buildActivity(Map.class).setup().get();
		idle();
		view = (MapView) map.findViewById(R.id.mapview);
		menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
	}

	private MenuItem select(int id) {
		MenuItem item = menu.findItem(id);
		map.onOptionsItemSelected(item);
		idle();
		return item;
	}

	/**
	 * Dividing by 1e6 turns microdegrees into degrees, so PARKED becomes 42.316, -83.2325, the
	 * saddr value checked later. idle lets the listeners receive the fix.
	 */
	private void fix(GeoPoint at) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(at.getLatitudeE6() / 1e6);
		location.setLongitude(at.getLongitudeE6() / 1e6);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private List<String> overlays() {
		List<String> names = new ArrayList<String>();
		for (Overlay overlay : view.getOverlays()) {
			names.add(overlay.getClass().getSimpleName());
		}
		return names;
	}

	/**
	 * Renders the whole view into a fresh bitmap and samples dx pixels to the right of the point,
	 * to read an outline or marker colour beside a position. A sample outside the view throws.
	 */
	private int pixel(GeoPoint at, int dx) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		Point p = view.getProjection().toPixels(at, null);
		return bitmap.getPixel(p.x + dx, p.y);
	}

	/**
	 * A point counts as centred when it projects exactly to half the view's width and height,
	 * using integer division.
	 */
	private void assertCentredOn(GeoPoint at, int zoom) {
		Point p = view.getProjection().toPixels(at, null);
		assertEquals(new Point(view.getWidth() / 2, view.getHeight() / 2), p);
		assertEquals(zoom, view.getZoomLevel());
	}

	/**
	 * A down and an up at the same pixel make a tap. If the tap opened nothing, the dialog
	 * returned is whichever one was shown last.
	 */
	private Dialog tap(GeoPoint at) {
		Point p = view.getProjection().toPixels(at, null);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, p.x, p.y, 0));
		}
		idle();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private int imageColor(Dialog dialog) {
		ImageView image = (ImageView) dialog.findViewById(R.id.map_dialog_image);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private int drawableColor(int id) {
		return ((BitmapDrawable) app.getResources().getDrawable(id)).getBitmap().getPixel(0, 0);
	}

	@Test
	public void openingDrawsTheDatabaseOverlaysAndRestoresTheParkedCar() {
		// A car position is stored before the map opens, so the parking overlay must be present
		// and the menu item already titled for finding the car.
		DBadapter db = new DBadapter(app).open();
		db.insertParkingGeoPoint(PARKED);
		db.close();
		openMap();
		// This list is the overlays' drawing order, with the parking overlay last.
		assertEquals(List.of("Building", "Building", "Building", "BuildingsItemizedOverlay", "Label", "Label",
				"Label", "ShuttleStopItemizedOverlay", "FixedMyLocationOverlay", "ParkingOverlay"), overlays());
		assertEquals(app.getString(R.string.menu_find_car), menu.findItem(R.id.menu_parking).getTitle());
		assertEquals(OUTLINE, pixel(CIS, 15));
		assertEquals(Color.BLUE, pixel(PARKED, 5));
	}

	@Test
	public void buildingListCentresZoomsAndHighlightsThePickedBuilding() {
		openMap();
		select(R.id.menu_building_list);
		ShadowAlertDialog list = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("Computer and Information Science|Engineering Laboratory Building|North Annex",
				String.join("|", list.getItems()));
		// Picking ELB and then CIS checks that the highlight moves: ELB must return to the outline
		// colour.
		list.clickOnItem(1);
		assertCentredOn(ELB, 17);
		assertEquals(Color.RED, pixel(ELB, 15));
		list.clickOnItem(0);
		assertCentredOn(CIS, 17);
		assertEquals(OUTLINE, pixel(ELB, 15));
		assertEquals(Color.RED, pixel(CIS, 15));
	}

	@Test
	public void buildingListAndLayersWaitUntilTheOverlaysAreLoaded() {
		// While the load is held, both items must refuse with a toast and open no dialog. Once the
		// held tasks run, the list must show all three buildings.
		List<Runnable> load = holdTasks();
		openMap();
		select(R.id.menu_building_list);
		select(R.id.menu_layers);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("The map is still loading", ShadowToast.getTextOfLatestToast());
		load.forEach(Runnable::run);
		idle();
		select(R.id.menu_building_list);
		assertEquals(3, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length);
	}

	@Test
	public void layersToggleMarkersPointsOfInterestAndShuttleStops() {
		openMap();
		select(R.id.menu_layers);
		ShadowAlertDialog layers = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		// As the expected list shows, item 1 adds points of interest, item 0 removes building
		// markers and item 2 removes shuttle stops. Toggling item 0 again re-adds building markers
		// at the end.
		layers.clickOnItem(1);
		layers.clickOnItem(0);
		layers.clickOnItem(2);
		assertEquals(List.of("Building", "Building", "Building", "Label", "Label", "Label",
				"FixedMyLocationOverlay", "PoiItemizedOverlay"), overlays());
		layers.clickOnItem(0);
		assertEquals("BuildingsItemizedOverlay", overlays().get(overlays().size() - 1));
	}

	@Test
	public void myLocationAndDirectionsUseTheFixOrShowTheToast() {
		openMap();
		select(R.id.menu_my_location);
		assertEquals("Cannot find your location", ShadowToast.getTextOfLatestToast());
		// Without a reset, the second check could pass on the first toast.
		ShadowToast.reset();
		select(R.id.menu_directions);
		assertEquals("Cannot find your location", ShadowToast.getTextOfLatestToast());

		fix(PARKED);
		select(R.id.menu_my_location);
		assertCentredOn(PARKED, 17);
		select(R.id.menu_directions);
		Uri directions = shadowOf(map).getNextStartedActivity().getData();
		assertEquals("42.316,-83.2325", directions.getQueryParameter("saddr"));
	}

	@Test
	public void markCarStoresTheFixAndFindCarCentresOnItAndForgetsIt() {
		openMap();
		select(R.id.menu_parking);
		assertEquals("Cannot find your location", ShadowToast.getTextOfLatestToast());
		fix(PARKED);
		// With a fix, the item marks the car and retitles itself. After reopening, finding the car
		// must centre at zoom 16, rename the item back and clear the stored position.
		MenuItem parking = select(R.id.menu_parking);
		assertEquals(app.getString(R.string.menu_find_car), parking.getTitle());
		assertEquals(Color.BLUE, pixel(PARKED, 5));

		openMap();
		assertEquals("ParkingOverlay", overlays().get(overlays().size() - 1));
		parking = select(R.id.menu_parking);
		assertCentredOn(PARKED, 16);
		assertEquals(app.getString(R.string.menu_mark_car), parking.getTitle());
		DBadapter db = new DBadapter(app).open();
		assertNull(db.fetchParkingGeoPoint());
		db.close();
	}

	@Test
	public void satelliteItemSwitchesTheMapAndItsOwnTitle() {
		openMap();
		// The title names the mode the item would switch to, so it reads map while satellite is
		// on.
		MenuItem item = select(R.id.menu_mapsatellite);
		assertTrue(view.isSatellite());
		assertEquals(app.getString(R.string.menu_map), item.getTitle());
		select(R.id.menu_mapsatellite);
		assertFalse(view.isSatellite());
		assertEquals(app.getString(R.string.menu_satellite), item.getTitle());
	}

	@Test
	public void tappingAMarkerCentresOnItAndShowsItsDialog() {
		openMap();
		Dialog dialog = tap(CIS);
		assertCentredOn(CIS, 16);
		assertEquals("Computer and Information Science (CIS)", text(dialog, R.id.map_dialog_title));
		assertEquals("Classrooms and computer labs.", text(dialog, R.id.map_dialog_text));
		assertEquals(drawableColor(R.drawable.building_cis), imageColor(dialog));

		// The next taps check a second building and a shuttle stop against their expected
		// drawables. The pond answers only after layer item 1 is turned on.
		dialog = tap(new GeoPoint(42318200, -83230800));
		assertEquals("North Annex (NA)", text(dialog, R.id.map_dialog_title));
		assertEquals(drawableColor(R.drawable.um_dearborn), imageColor(dialog));

		dialog = tap(new GeoPoint(42317200, -83234300));
		assertEquals("University Center", text(dialog, R.id.map_dialog_title));
		assertEquals(drawableColor(R.drawable.shuttle_stop_uc), imageColor(dialog));

		select(R.id.menu_layers);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		dialog = tap(new GeoPoint(42315800, -83231900));
		assertEquals("Campus Pond", text(dialog, R.id.map_dialog_title));
		assertEquals("A pond with a walking path.", text(dialog, R.id.map_dialog_text));
		assertEquals(drawableColor(R.drawable.poi_pond), imageColor(dialog));
	}
}
