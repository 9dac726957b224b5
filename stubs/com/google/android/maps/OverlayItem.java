/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: one marker of an
 * ItemizedOverlay. Title and snippet are taken but not shown.
 */
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
