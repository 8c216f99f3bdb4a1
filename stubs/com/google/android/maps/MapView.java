// Stand-in for the Google Maps v1 library (a renderer, absent here): keeps the map's state (centre, zoom, mode) and its
// overlays, and holds child views (such as a balloon) like a FrameLayout. No tiles are drawn.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {

	// Overlays are changed from worker threads too, so the list is safe to change while drawn.
	private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	volatile GeoPoint mCenter = new GeoPoint(0, 0);
	volatile int mZoomLevel = 1;
	private boolean mSatellite;
	private boolean mTraffic;
	private boolean mStreetView;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
	}

	public boolean isSatellite() {
		return mSatellite;
	}

	public void setTraffic(boolean on) {
		mTraffic = on;
	}

	public boolean isTraffic() {
		return mTraffic;
	}

	public void setStreetView(boolean on) {
		mStreetView = on;
	}

	public boolean isStreetView() {
		return mStreetView;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}
}
