/*
 * Stand-in for the AMap (Gaode) Android map SDK (its served jar draws the map with Android-only
 * native libraries that cannot load on the JVM): a plain replacement of the members this app calls. Nothing
 * is drawn; the map keeps its markers and camera in memory.
 */
package com.amap.api.maps.model;

/** A marker on the map, with the position and title of its options. */
public final class Marker {
	private final LatLng position;
	private final String title;

	public Marker(LatLng position, String title) {
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
