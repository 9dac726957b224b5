/*
 * Stores the app's map data, building outlines, points of interest, shuttle stops, links, a
 * parked-car location and per-table version numbers in a local SQLite database, and reads them
 * back as Building, Poi, Link and GeoPoint objects. On first use, the nested open helper copies a
 * prebuilt database file from the assets folder into the app's database path. After that, a higher
 * schema version makes the helper recreate every table empty. Callers must call open() before any
 * insert, fetch, reset or transaction method, because each one uses the write or read handle set
 * there, and close() when done. A table is rebuilt by a reset method followed by inserts, and its
 * version row is recorded with insertVersion or updateVersion and checked with fetchVersion.
 */
package edu.umd.mobile.datastore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import edu.umd.mobile.map.Building;
import edu.umd.mobile.map.Poi;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class controls the entire database for the application. It handles
 * creating the database and tables as well as the insertion and retrieving of
 * the data. It also is in charge of updating the database when necessary.
 * 
 */
public class DBadapter {

	/**
	 * Column names shared by the CREATE statements, the inserts and the cursor lookups. KEY_ID is
	 * both the buildings primary key and the value that ties each buildingGeoPoints row to its
	 * building.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_ORDER = "pointOrder";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_TABLE = "tablename";
	public static final String KEY_VERSION = "version";
	public static final String KEY_LINK = "link";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ABBR = "abbr";

	/* Names of all the tables present */
	public static final String TABLE_VERSION = "version";
	public static final String TABLE_BUILDINGS = "buildings";
	public static final String TABLE_BUILDING_GEOPOINTS = "buildingGeoPoints";
	public static final String TABLE_POI = "poi";
	public static final String TABLE_LINKS = "links";
	public static final String TABLE_SHUTTLE = "shuttle";
	public static final String TABLE_PARKING = "parking";

	/* Table creation statements, used by this class only */
	private static final String TABLE_VERSION_CREATE = "CREATE TABLE version "
			+ "(" + KEY_TABLE + " TEXT primary key, " + KEY_VERSION + " INT);";

	/**
	 * Latitude and longitude are stored as INT in the same microdegree form the GeoPoint
	 * constructor takes, for example 38.9869° as 38986900. Because id is the primary key,
	 * inserting a second row with the same id fails.
	 */
	private static final String TABLE_BUILDINGS_CREATE = "CREATE TABLE buildings "
			+ "("
			+ KEY_ID
			+ " INT primary key not null, "
			+ KEY_NAME
			+ " TEXT, "
			+ KEY_ABBR
			+ " TEXT, "
			+ KEY_IMAGE
			+ " TEXT, "
			+ KEY_LATITUDE
			+ " INT, "
			+ KEY_LONGITUDE
			+ " INT, "
			+ KEY_DESCRIPTION
			+ " TEXT);";

	/**
	 * There is no key, so one building id has many rows. Sorting them by pointOrder gives the
	 * outline points in sequence.
	 */
	private static final String TABLE_BUILDING_GEOPOINTS_CREATE = "CREATE TABLE buildingGeoPoints "
			+ "("
			+ KEY_ID
			+ " INT, "
			+ KEY_ORDER
			+ " INT, "
			+ KEY_LATITUDE + " INT, " + KEY_LONGITUDE + " INT);";

	/**
	 * There is no key, so the same point of interest can be stored twice.
	 */
	private static final String TABLE_POI_CREATE = "CREATE TABLE poi " + "("
			+ KEY_NAME + " TEXT, " + KEY_IMAGE + " TEXT, " + KEY_LATITUDE
			+ " INT, " + KEY_LONGITUDE + " INT, " + KEY_DESCRIPTION
			+ " TEXT);";

	/**
	 * Same column layout as poi, so fetchShuttleStops can build the same Poi objects.
	 */
	private static final String TABLE_SHUTTLE_CREATE = "CREATE TABLE shuttle "
			+ "(" + KEY_NAME + " TEXT, " + KEY_IMAGE + " TEXT, " + KEY_LATITUDE
			+ " INT, " + KEY_LONGITUDE + " INT, " + KEY_DESCRIPTION
			+ " TEXT);";

	/**
	 * Name is the primary key, so inserting a second link with an existing name makes insert
	 * return -1.
	 */
	private static final String TABLE_LINKS_CREATE = "CREATE TABLE links "
			+ "(" + KEY_NAME + " TEXT primary key, " + KEY_LINK + " TEXT,"
			+ KEY_TYPE + " TEXT);";

	/**
	 * There is no key, and fetchParkingGeoPoint reads only the first row that comes back.
	 */
	private static final String TABLE_PARKING_CREATE = "CREATE TABLE parking "
			+ "(" + KEY_LATITUDE + " INT, " + KEY_LONGITUDE + " INT);";

	/**
	 * The same name is used for the asset file that gets copied and for the file in the app's
	 * database directory.
	 */
	private static final String DATABASE_NAME = "umd";
	/**
	 * When this number is higher than the version stored in an installed database,
	 * SQLiteOpenHelper runs onUpgrade, which drops and recreates every table empty.
	 */
	private static final int DATABASE_VERSION = 3;// IMPORTANT: update version
													// every time you update
													// the DB file

	private final Context context;
	/**
	 * These three fields are null until open() runs. The close() and data methods depend on them
	 * being set.
	 */
	private MyDbOpenHelper mdoh;
	private SQLiteDatabase write;
	private SQLiteDatabase read;

	public DBadapter(Context context) {
		this.context = context;
	}

	/* Open up the database and assign it to the write and read variables */
	public DBadapter open() throws SQLException {
		// Constructing the helper may copy the asset database first if no database file can be
		// opened yet.
		mdoh = new MyDbOpenHelper(context);
		write = mdoh.getWritableDatabase();
		// This is called after getWritableDatabase, so SQLiteOpenHelper normally returns that same
		// open handle.
		read = mdoh.getReadableDatabase();
		return this;
	}

	public void close() {
		mdoh.close();
	}

	public long insertLink(String name, String link, String type) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_LINK, link);
		initialValues.put(KEY_TYPE, type);
		// Returns the new row id, or -1 if the insert fails, for example when the name is already
		// present.
		return write.insert(TABLE_LINKS, null, initialValues);
	}

	public long insertVersion(String table, int version) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TABLE, table);
		initialValues.put(KEY_VERSION, version);
		// Tablename is the primary key, so a second insert for the same table returns -1. Use
		// updateVersion once a row exists.
		return write.insert(TABLE_VERSION, null, initialValues);
	}

	public long insertBuilding(int id, String name, String abbr, int latitude,
			int longitude, String img, String desc) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_ABBR, abbr);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);
		initialValues.put(KEY_IMAGE, img);
		initialValues.put(KEY_DESCRIPTION, desc);
		return write.insert(TABLE_BUILDINGS, null, initialValues);
	}

	public long insertGeoPoint(int id, int order, int latitude, int longitude) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_ORDER, order);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);
		return write.insert(TABLE_BUILDING_GEOPOINTS, null, initialValues);
	}

	/**
	 * The description comes before the coordinates in the argument list, unlike the column order
	 * in the table.
	 */
	public long insertPoi(String name, String desc, int latitude,
			int longitude, String img) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);
		initialValues.put(KEY_IMAGE, img);
		initialValues.put(KEY_DESCRIPTION, desc);
		return write.insert(TABLE_POI, null, initialValues);
	}

	public long insertShuttleStop(String name, String desc, int latitude,
			int longitude, String img) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);
		initialValues.put(KEY_IMAGE, img);
		initialValues.put(KEY_DESCRIPTION, desc);
		return write.insert(TABLE_SHUTTLE, null, initialValues);
	}

	public void insertParkingGeoPoint(GeoPoint parkingGeoPoint)
			throws SQLException {
		// The values are written as quoted text. The INT column affinity stores them as integers,
		// so getInt reads them back unchanged.
		write.execSQL("INSERT INTO " + TABLE_PARKING + " VALUES " + "( '"
				+ parkingGeoPoint.getLatitudeE6() + "', '"
				+ parkingGeoPoint.getLongitudeE6() + "');");
	}

	public long updateVersion(String tableName, int version) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TABLE, tableName);
		initialValues.put(KEY_VERSION, version);
		// Returns the number of rows changed. A 0 means no version row exists yet for that table,
		// so insertVersion is needed.
		return write.update(TABLE_VERSION, initialValues, KEY_TABLE + " = ?",
				new String[] { String.valueOf(tableName) });
	}

	public ArrayList<Link> fetchLinks(String type) {
		ArrayList<Link> links;
		Link link;
		// On an empty result, moveToFirst leaves isAfterLast true, so the loop never runs and an
		// empty list is returned.
		Cursor c = read.rawQuery("SELECT * FROM " + TABLE_LINKS + " WHERE "
				+ KEY_TYPE + " = ?", new String[] { String.valueOf(type) });
		try {
			links = new ArrayList<Link>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				link = new Link();
				link.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
				link.setName(c.getString(c.getColumnIndex(KEY_NAME)));
				links.add(link);
				c.moveToNext();
			}
		} catch (Exception e) {
			// Any failure while reading discards the rows read so far and returns null instead of
			// a partial list.
			links = null;
		}
		c.close();
		return links;
	}

	// TODO check if the query should use * as it did in fetchLinks()
	public int fetchVersion(String table) {
		Cursor c = read.rawQuery("SELECT " + KEY_VERSION + " FROM "
				+ TABLE_VERSION + " WHERE " + KEY_TABLE + " = ? LIMIT 1",
				new String[] { String.valueOf(table) });
		// With no matching row, moveToFirst fails and getInt throws. The empty catch then leaves
		// -1 as the "no version" result.
		int version = -1;
		try {
			c.moveToFirst();
			version = c.getInt(c.getColumnIndex(KEY_VERSION));
		} catch (Exception e) {

		}
		c.close();
		return version;
	}

	public ArrayList<Building> fetchBuildings() {
		ArrayList<Building> buildings;
		Building building;
		// Buildings are sorted by name. The outer cursor stays open while each building runs its
		// own outline query.
		Cursor c = read.rawQuery("SELECT * FROM " + TABLE_BUILDINGS
				+ " ORDER BY " + KEY_NAME, null);
		try {
			buildings = new ArrayList<Building>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int id = c.getInt(c.getColumnIndex(KEY_ID));
				int latitude = c.getInt(c.getColumnIndex(KEY_LATITUDE));
				int longitude = c.getInt(c.getColumnIndex(KEY_LONGITUDE));
				String name = c.getString(c.getColumnIndex(KEY_NAME));
				String abbr = c.getString(c.getColumnIndex(KEY_ABBR));
				String description = c.getString(c
						.getColumnIndex(KEY_DESCRIPTION));
				String image = c.getString(c.getColumnIndex(KEY_IMAGE));
				GeoPoint center = new GeoPoint(latitude, longitude);
				building = new Building(center, abbr, name, description, image);
				// Runs one extra query per building row. On a read error, that building keeps
				// whatever outline points were added before it.
				addBuildingCoordinates(building, id);
				buildings.add(building);
				c.moveToNext();
			}
		} catch (Exception e) {
			buildings = null;
		}
		c.close();
		return buildings;
	}

	private void addBuildingCoordinates(Building building, int buildingId) {
		// The id is placed in the SQL as a quoted literal. Rows come back sorted by pointOrder so
		// the points are added in outline order.
		Cursor c = read.rawQuery("SELECT * FROM " + TABLE_BUILDING_GEOPOINTS
				+ " WHERE " + KEY_ID + " = '" + buildingId + "' ORDER BY "
				+ KEY_ORDER, null);
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int la = c.getInt(c.getColumnIndex(KEY_LATITUDE));
				int lo = c.getInt(c.getColumnIndex(KEY_LONGITUDE));
				GeoPoint point = new GeoPoint(la, lo);
				building.addCoordinate(point);
				c.moveToNext();
			}
		} catch (Exception e) {
		}
		c.close();
	}

	/*
	 * Returns a GeoPoint of the stored parking location, or null if none is
	 * stored.
	 * 
	 * @returns GeoPoint of the car location in the DB
	 */
	public GeoPoint fetchParkingGeoPoint() throws SQLException {
		Cursor c = read.query(TABLE_PARKING, new String[] { KEY_LATITUDE,
				KEY_LONGITUDE }, null, null, null, null, null);
		GeoPoint parkingGeoPoint = null;
		try {
			// With no stored location, getInt throws and the catch leaves parkingGeoPoint null,
			// which is what the method returns.
			c.moveToFirst();
			int la = c.getInt(c.getColumnIndex(KEY_LATITUDE));
			int lo = c.getInt(c.getColumnIndex(KEY_LONGITUDE));
			parkingGeoPoint = new GeoPoint(la, lo);
		} catch (Exception e) {

		}
		c.close();
		return parkingGeoPoint;
	}

	public Link fetchLink(String type) {
		Link link;
		// Only one link is returned per type. With no ORDER BY, which row comes back when several
		// share a type is not fixed.
		Cursor c = read.rawQuery("SELECT * FROM " + TABLE_LINKS + " WHERE "
				+ KEY_TYPE + " = ? LIMIT 1",
				new String[] { String.valueOf(type) });
		try {
			link = new Link();
			c.moveToFirst();
			link.setLink(c.getString(c.getColumnIndex(KEY_LINK)));
			link.setName(c.getString(c.getColumnIndex(KEY_NAME)));
		} catch (Exception e) {
			// Null when no row has that type, because reading from an empty cursor throws.
			link = null;
		}
		c.close();
		return link;
	}

	public ArrayList<Poi> fetchPois() {
		ArrayList<Poi> pois;
		Poi poi;
		// There is no ORDER BY, so the list order is whatever SQLite returns. An empty table gives
		// an empty list, and a read error gives null.
		Cursor c = read.rawQuery("SELECT * FROM " + TABLE_POI, null);
		try {
			pois = new ArrayList<Poi>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int latitude = c.getInt(c.getColumnIndex(KEY_LATITUDE));
				int longitude = c.getInt(c.getColumnIndex(KEY_LONGITUDE));
				String name = c.getString(c.getColumnIndex(KEY_NAME));
				String description = c.getString(c
						.getColumnIndex(KEY_DESCRIPTION));
				String image = c.getString(c.getColumnIndex(KEY_IMAGE));
				GeoPoint center = new GeoPoint(latitude, longitude);
				poi = new Poi(name, description, center, image);
				pois.add(poi);
				c.moveToNext();
			}
		} catch (Exception e) {
			pois = null;
		}
		c.close();
		return pois;
	}

	public ArrayList<Poi> fetchShuttleStops() {
		// Reads the same columns as fetchPois, so each stop is returned as a Poi.
		Cursor c = read.rawQuery("SELECT * FROM " + TABLE_SHUTTLE, null);
		ArrayList<Poi> pois;
		Poi poi;
		try {
			pois = new ArrayList<Poi>();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int latitude = c.getInt(c.getColumnIndex(KEY_LATITUDE));
				int longitude = c.getInt(c.getColumnIndex(KEY_LONGITUDE));
				String name = c.getString(c.getColumnIndex(KEY_NAME));
				String description = c.getString(c
						.getColumnIndex(KEY_DESCRIPTION));
				String image = c.getString(c.getColumnIndex(KEY_IMAGE));
				GeoPoint center = new GeoPoint(latitude, longitude);
				poi = new Poi(name, description, center, image);
				pois.add(poi);
				c.moveToNext();
			}
		} catch (Exception e) {
			pois = null;
		}
		c.close();
		return pois;
	}

	public void deleteParkingGeoPoint() throws SQLException {
		// Removes every stored parking row, not just the first one.
		write.execSQL("DELETE FROM " + TABLE_PARKING);
	}

	public void resetLinksTable() {
		// Dropping and recreating the table clears all rows. The matching version row is left as
		// it is.
		write.execSQL("DROP TABLE IF EXISTS " + TABLE_LINKS);
		write.execSQL(TABLE_LINKS_CREATE);
	}

	public void resetBuildingsTable() {
		// Both tables are reset together because the outline rows refer to building ids that are
		// about to be replaced.
		write.execSQL("DROP TABLE IF EXISTS " + TABLE_BUILDINGS);
		write.execSQL("DROP TABLE IF EXISTS " + TABLE_BUILDING_GEOPOINTS);
		write.execSQL(TABLE_BUILDINGS_CREATE);
		write.execSQL(TABLE_BUILDING_GEOPOINTS_CREATE);
	}

	public void resetPoiTable() {
		write.execSQL("DROP TABLE IF EXISTS " + TABLE_POI);
		write.execSQL(TABLE_POI_CREATE);
	}

	public void resetShuttleTable() {
		write.execSQL("DROP TABLE IF EXISTS " + TABLE_SHUTTLE);
		write.execSQL(TABLE_SHUTTLE_CREATE);
	}

	/**
	 * The feed parsers reset and refill a table inside a transaction. endTransaction rolls it back
	 * unless setTransactionSuccessful ran, and does nothing when none was begun.
	 */
	public void beginTransaction() {
		write.beginTransaction();
	}

	public void setTransactionSuccessful() {
		write.setTransactionSuccessful();
	}

	public void endTransaction() {
		if (write.inTransaction()) {
			write.endTransaction();
		}
	}

	/*
	 * Creates a copy of the database from the assets folder.
	 */
	private static class MyDbOpenHelper extends SQLiteOpenHelper {

		private Context context;

		/**
		 * When no database can be opened, getReadableDatabase first creates an empty file and its
		 * directory, with onCreate adding nothing. createNewDatabase then overwrites that file
		 * with the asset copy. The temporary handle is closed afterwards so that the next open
		 * reads the copied file.
		 */
		MyDbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
			if (!isDatabaseExisting()) {
				SQLiteDatabase temp = getReadableDatabase();
				createNewDatabase();
				temp.close();
			}
		}

		/**
		 * Intentionally empty, because the tables come from the copied asset file rather than from
		 * CREATE statements.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped, including parking and version, so a version bump clears the
			// stored car location and all recorded table versions.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUILDING_GEOPOINTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUILDINGS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LINKS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_POI);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHUTTLE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARKING);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSION);
			// The tables are recreated empty. They stay empty until a reset-and-insert pass or a
			// new asset copy fills them.
			db.execSQL(TABLE_BUILDING_GEOPOINTS_CREATE);
			db.execSQL(TABLE_BUILDINGS_CREATE);
			db.execSQL(TABLE_LINKS_CREATE);
			db.execSQL(TABLE_POI_CREATE);
			db.execSQL(TABLE_SHUTTLE_CREATE);
			db.execSQL(TABLE_PARKING_CREATE);
			db.execSQL(TABLE_VERSION_CREATE);
		}

		/**
		 * A successful read-only open means a database file already exists at the path. Any
		 * SQLiteException leaves checkDB null, so the method returns false.
		 */
		private boolean isDatabaseExisting() {
			SQLiteDatabase checkDB = null;
			try {
				checkDB = SQLiteDatabase.openDatabase(context.getDatabasePath(
						DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
				checkDB.close();
			} catch (SQLiteException e) {
				/* Database doesn't exist yet */
			}
			return checkDB != null;
		}

		/* Create a new database from the file in assets platform */
		public void createNewDatabase() {
			try {
				InputStream myInput = context.getAssets().open(DATABASE_NAME);
				// The helper's own file, so the copy replaces what it opens.
				OutputStream myOutput = new FileOutputStream(context
						.getDatabasePath(DATABASE_NAME));
				// The file is copied in 1024-byte chunks. The loop ends when read returns -1 at
				// the end of the stream, or 0.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.flush();
				myOutput.close();
				myInput.close();
				Log.i("DBadapter", "New database created...");
			} catch (IOException e) {
				// The IOException is only logged and is not rethrown, so the constructor goes on
				// with whatever file is at the path.
				Log.e("DBadapter", "Could not create new database...");
				e.printStackTrace();
			}
		}

	}

}
