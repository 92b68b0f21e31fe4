/*
 * Stand-in for the AMap (Gaode) Android map SDK (its served jar draws the map with Android-only
 * native libraries that cannot load on the JVM): a plain replacement of the members this app calls. Nothing
 * is drawn; the map keeps its markers and camera in memory.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** An empty view holding one AMap; its lifecycle calls do nothing. */
public class MapView extends FrameLayout {
	private final AMap map = new AMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
