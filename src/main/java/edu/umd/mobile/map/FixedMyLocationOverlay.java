/*
 * Draws the user's location with one custom marker instead of the map library's default drawing.
 * The constructor loads the marker once. Each draw projects the fix to screen pixels and sets the
 * marker's bounds so that its centre sits on that pixel.
 */
package edu.umd.mobile.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

import edu.umd.mobile.R;

/**
 * The map's location layer. It draws the user's fix with the app's own marker, centred on the
 * fix.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {
	private final Drawable marker;
	private final Point point = new Point();

	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
		marker = context.getResources().getDrawable(R.drawable.mylocation);
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix,
			GeoPoint myLocation, long when) {
		// The shared point is filled in place on every draw, so no Point is allocated per frame.
		mapView.getProjection().toPixels(myLocation, point);
		// These are integer halves. For a marker 15 pixels wide, halfWidth is 7 and the bounds run
		// from x-7 to x+7, so an odd size is drawn one pixel narrower.
		int halfWidth = marker.getIntrinsicWidth() / 2;
		int halfHeight = marker.getIntrinsicHeight() / 2;
		marker.setBounds(point.x - halfWidth, point.y - halfHeight, point.x + halfWidth,
				point.y + halfHeight);
		marker.draw(canvas);
	}
}
