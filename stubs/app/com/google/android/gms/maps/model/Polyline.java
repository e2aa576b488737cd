// Stand-in for the Google Maps SDK's Polyline (the renderer can't run here). Java, so that
// Kotlin callers can read `points` as a mutable list and assign any List to it.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;
import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final GoogleMap map;
    private List<LatLng> points;
    private List<PatternItem> pattern;
    private float zIndex;
    private float width;
    private int color;

    public Polyline(GoogleMap map, PolylineOptions o) {
        this.map = map;
        points = new ArrayList<>(o.getPoints());
        width = o.getWidth();
        color = o.getColor();
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> p) { points = new ArrayList<>(p); }
    public List<PatternItem> getPattern() { return pattern; }
    public void setPattern(List<PatternItem> p) { pattern = p; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float z) { zIndex = z; }
    public float getWidth() { return width; }
    public void setWidth(float w) { width = w; }
    public int getColor() { return color; }
    public void setColor(int c) { color = c; }
    public void remove() { map.getPolylines().remove(this); }
}
