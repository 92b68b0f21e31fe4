/*
 * Stand-in for the AMap (Gaode) Android map SDK (its served jar draws the map with Android-only
 * native libraries that cannot load on the JVM): a plain replacement of the members this app calls. Nothing
 * is drawn; the map keeps its markers and camera in memory.
 */
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: a list of markers and a camera target/zoom. The listeners are only kept; nothing calls
 * them (there are no touches and no loading here).
 */
public class AMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;
	private float zoom;

	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerDragListener markerDragListener;
	private OnMapLoadedListener mapLoadedListener;
	private InfoWindowAdapter infoWindowAdapter;

	AMap() {
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition(), options.getTitle());
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		update.applyTo(this);
	}

	void setCameraTarget(LatLng target) {
		cameraTarget = target;
	}

	void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		markerDragListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMarkers() {
		return markers;
	}

	/** Where the camera was last moved to, or null. */
	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	/** The zoom last set, or 0. */
	public float getZoom() {
		return zoom;
	}
}
