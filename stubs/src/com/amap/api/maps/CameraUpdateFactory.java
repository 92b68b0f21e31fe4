/*
 * Stand-in for the AMap (Gaode) Android map SDK (its served jar draws the map with Android-only
 * native libraries that cannot load on the JVM): a plain replacement of the members this app calls. Nothing
 * is drawn; the map keeps its markers and camera in memory.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, null);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}
}
