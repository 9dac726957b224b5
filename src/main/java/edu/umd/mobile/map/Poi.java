/*
 * Holds one map marker's name, description, position and image reference, all fixed in the
 * constructor and returned exactly as given.
 */
package edu.umd.mobile.map;

import com.google.android.maps.GeoPoint;

/**
 * A point of interest or a shuttle stop on the map.
 */
public class Poi {
	private final String name;
	private final String description;
	private final GeoPoint point;
	private final String image;

	public Poi(String name, String description, GeoPoint point, String image) {
		this.name = name;
		this.description = description;
		this.point = point;
		this.image = image;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}
}
