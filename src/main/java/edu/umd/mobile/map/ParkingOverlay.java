/*
 * Draws a parked-car marker, a blue square with a black border and a white letter P, centered on a
 * map point. update swaps that point, and the next draw uses it.
 */
package edu.umd.mobile.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class ParkingOverlay extends Overlay {
	GeoPoint point;
	/**
	 * Reused target for projecting the point on each draw.
	 */
	Point center;
	Path path;
	Paint stroke;
	Paint fill;
	Paint letter;

	/**
	 * Creates a parking marker at the given location.
	 */
	public ParkingOverlay(GeoPoint p) {
		point = p;
		center = new Point();
		path = new Path();

		stroke = new Paint();
		stroke.setDither(true);
		stroke.setColor(0xFF000000);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeJoin(Paint.Join.ROUND);
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setStrokeWidth(2);

		fill = new Paint();
		fill.setDither(true);
		fill.setColor(0xFF0000FF);
		fill.setStyle(Paint.Style.FILL);

		letter = new Paint();
		letter.setDither(true);
		letter.setColor(0xFFFFFFFF);
		letter.setStyle(Paint.Style.FILL);

	}

	public void update(GeoPoint p) {
		point = p;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);

		path.reset();
		
		Projection projection = mapView.getProjection();
		projection.toPixels(point, center);
		// Builds a square of half-width 7 around the center; a point projected to (100, 200) gives
		// corners (93, 193) and (107, 207).
		path.addRect(center.x - 7, center.y - 7, center.x + 7, center.y + 7,
				Path.Direction.CW);
		canvas.drawPath(path, fill);
		canvas.drawPath(path, stroke);
		// Offsets of 3 left and 4 down place the letter near the center of the box.
		canvas.drawText("P", center.x - 3, center.y + 4, letter);
	}
}
