// Stand-in for the Google Maps v1 library (a renderer, absent here): a layer drawn over the map that may answer taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Called by the MapView for each of its overlays when it draws. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
