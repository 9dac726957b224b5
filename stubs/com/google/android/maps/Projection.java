/*
 * Stand-in for the Google Maps add-on for Android, which no registry serves: the Mercator
 * projection of a MapView at its centre and zoom, a world of 256 * 2^zoom pixels square.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final double worldSize;
	private final double left;
	private final double top;

	Projection(GeoPoint center, int zoom, int width, int height) {
		worldSize = 256.0 * (1 << zoom);
		left = x(center) - width / 2;
		top = y(center) - height / 2;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.set((int) Math.round(x(in) - left), (int) Math.round(y(in) - top));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double longitude = (x + left) / worldSize * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + top) / worldSize))));
		return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
	}

	private double x(GeoPoint p) {
		return (p.getLongitudeE6() / 1e6 + 180) / 360 * worldSize;
	}

	private double y(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
