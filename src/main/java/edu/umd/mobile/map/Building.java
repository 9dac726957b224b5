/*
 * Draws one building as a filled, outlined polygon on a map view. Coordinates are added with
 * addCoordinate or replaced with setCoordinates, and each method keeps a matching list of screen
 * points the same length. On every frame, draw refills those points from the map's projection
 * before tracing the outline. The building also carries a center point, names, a description and
 * an image name for callers, and its fill color can be changed after creation to mark it.
 */
package edu.umd.mobile.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

/**
 * This class represents an individual building on the map. The building
 * is drawn within this class. 
 */
public class Building extends Overlay {
	private final GeoPoint point;
	private final String abbreviation;
	private final String name;
	private String description;
	private String image;
	
	/**
	 * Geographic corners of the outline, in order; index i pairs with index i of points.
	 */
	private ArrayList<GeoPoint> coordinates;
	/**
	 * Reused screen-space targets, so draw can project each corner without allocating a new Point
	 * every frame.
	 */
	private ArrayList<Point> points;
	private Path path;
	private Paint fill;
	private Paint stroke;
	
	private Projection projection;
	
	private int fillColor;
	private int strokeColor;
	
	public Building(GeoPoint point, String abbreviation, String name, String description, String image) {
		super();
		this.point = point;
		this.abbreviation = abbreviation;
		this.name = name;
		this.description = description;
		this.image = image;
		
		coordinates = new ArrayList<GeoPoint>();
		points = new ArrayList<Point>();
		
		path = new Path();
		fill = new Paint();
		stroke = new Paint();
		
		fillColor = Color.YELLOW;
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

	public void addCoordinate(GeoPoint coordinate) {
		coordinates.add(coordinate);
		// Keeps points the same size as coordinates, since draw indexes both lists with the same
		// i.
		points.add(new Point());
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapv, boolean shadow) {
		super.draw(canvas, mapv, shadow);
		// The path is reused, so it must be cleared before this frame's outline is traced.
		path.reset();
		projection = mapv.getProjection();
		for(int i = 0; i < coordinates.size(); i++){
			projection.toPixels(coordinates.get(i), points.get(i));
		}
		// Needs at least one coordinate; with none, points.get(0) throws. The loop below also
		// visits point 0, giving a zero-length first segment, and the final lineTo closes the
		// shape.
		path.moveTo(points.get(0).x, points.get(0).y);
		for(Point p : points)
			path.lineTo(p.x, p.y);
		path.lineTo(points.get(0).x, points.get(0).y);
		// The fill goes down first so the stroke outline stays visible on top.
		canvas.drawPath(path, fill);
		canvas.drawPath(path, stroke);
	}
	
	public GeoPoint getPoint() {
		return point;
	}

	public String getName() {
		return name;
	}

	public String getAbbreviation() {
		return abbreviation;
	}
	
	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public void setCoordinates(ArrayList<GeoPoint> coordinates) {
		this.coordinates = coordinates;
		// Rebuilds points to match the length of the new list, keeping the two lists paired.
		this.points.clear();
		for(int i = 0; i < this.coordinates.size(); i++){
			points.add(new Point());
		}
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		this.fill.setColor(this.fillColor);
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		this.stroke.setColor(this.strokeColor);
	}
}
