// Stand-in for the Google Maps v1 library (a renderer, absent here): moves and zooms its MapView.
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mMapView.mZoomLevel = zoomLevel;
		mMapView.postInvalidate();
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.postInvalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
