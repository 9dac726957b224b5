/*
 * Draws a building abbreviation as outlined text at a map point, but only when the map is zoomed
 * in past level 16. The text is drawn twice at the same spot, first with the stroke paint and then
 * with the fill paint, so the white letters sit on a black outline.
 */
package edu.umd.mobile.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class Label extends Overlay {
	private String abbreviation;
	private GeoPoint point;
	private Projection projection;
	private Paint fill;
	private Paint stroke;
	private int fillColor;
	private int strokeColor;

	public Label(String abbreviation, GeoPoint point) {
		super();
		this.abbreviation = abbreviation;
		this.point = point;
		
		fill = new Paint();
		stroke = new Paint();
		
		fillColor = Color.WHITE;
		strokeColor = Color.BLACK;
		
		fill.setDither(true);
	    fill.setColor(fillColor);
	    fill.setStyle(Paint.Style.FILL);

	    stroke.setDither(true);
	    stroke.setColor(strokeColor);
	    stroke.setStyle(Paint.Style.STROKE);
	    stroke.setStrokeJoin(Paint.Join.ROUND);
	    stroke.setStrokeCap(Paint.Cap.ROUND);
	    stroke.setStrokeWidth(2.0f);  
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapv, boolean shadow) {
		super.draw(canvas, mapv, shadow);
		if(mapv.getZoomLevel() > 16) {
			projection = mapv.getProjection();
			Point screenPoint = new Point();
			projection.toPixels(point, screenPoint);
			// Shifts the text left 4 pixels per character to roughly center it; for a three-letter
			// abbreviation, x moves 12 pixels left, and y moves 3 pixels down.
			canvas.drawText(abbreviation, screenPoint.x-(abbreviation.length()*4), screenPoint.y+3, stroke);
			canvas.drawText(abbreviation, screenPoint.x-(abbreviation.length()*4), screenPoint.y+3, fill);
		}
	}
}
