/* Stand-in for Google Maps (Play services), a map renderer that cannot be had here: it keeps what
 * the app draws so that a run can read it, and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final MarkerOptions options;
	private final List<Marker> map;

	public Marker(MarkerOptions options, List<Marker> map) {
		this.options = options;
		this.map = map;
	}

	public void showInfoWindow() {
	}

	/** Takes this marker off its map. */
	public void remove() {
		map.remove(this);
	}

	public String getTitle() {
		return options.title;
	}
}
