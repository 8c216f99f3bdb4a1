/*
 * Keeps a list of map markers for the overlay and shows a single balloon view for whichever marker
 * is tapped. addOverlay appends to the list and calls populate, after which the base class reads
 * the items back through size and createItem. onTap first looks for a balloon already inside the
 * MapView, creates and adds one if none is found, then fills it with the tapped item and makes it
 * visible.
 */
package com.cydarex.ui.maplocation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map's marker; a tap on it shows a BalloonOverlayView with the item's
 * title and address.
 */
public class BuildingsOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> _overlays = new ArrayList<OverlayItem>();
	private Context _context;
	private MapView _mapView;
	private BalloonOverlayView _balloonView;
	private int _markerHeight;

	public BuildingsOverlay(Context context, Drawable defaultMarker,
			MapView mapView) {
		// boundCenterBottom anchors each marker at the bottom centre of the drawable, so the
		// marker's tip, not its middle, sits on the point.
		super(boundCenterBottom(defaultMarker));
		_context = context;
		_mapView = mapView;
		// The height is read once here and later handed to the balloon when it is created.
		_markerHeight = defaultMarker.getIntrinsicHeight();
	}

	public void addOverlay(OverlayItem overlay) {
		_overlays.add(overlay);
		// populate must follow every add, or the base class keeps using the old item count.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return _overlays.get(i);
	}

	@Override
	public int size() {
		return _overlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		if (_balloonView == null) {
			// a balloon left by an earlier overlay of this map is reused
			for (int i = 0; i < _mapView.getChildCount(); i++) {
				// If the map holds several balloons, the loop keeps the last one it meets.
				if (_mapView.getChildAt(i) instanceof BalloonOverlayView) {
					_balloonView = (BalloonOverlayView) _mapView.getChildAt(i);
				}
			}
		}
		if (_balloonView == null) {
			_balloonView = new BalloonOverlayView(_context, _markerHeight);
			_mapView.addView(_balloonView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		_balloonView.setData(getItem(index));
		_balloonView.setVisibility(View.VISIBLE);
		// Returning true marks the tap as handled.
		return true;
	}
}
