/*
 * Stand-in for the AMap (Gaode) Android map SDK (its served jar draws the map with Android-only
 * native libraries that cannot load on the JVM): a plain replacement of the members this app calls. Nothing
 * is drawn; the map keeps its markers and camera in memory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera move: a new target or a new zoom. */
public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;

	CameraUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	void applyTo(AMap map) {
		if (target != null) {
			map.setCameraTarget(target);
		}
		if (zoom != null) {
			// Any zoom is kept; AMap keeps zoom within range.
			map.setZoom(zoom);
		}
	}
}
