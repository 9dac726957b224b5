/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: a layer that the
 * MapView draws and hands taps to. The base layer draws nothing and takes no tap.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
