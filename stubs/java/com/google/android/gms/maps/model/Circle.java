/* Stand-in for Google Maps (Play services), a map renderer that cannot be had here: it keeps what
 * the app draws so that a run can read it, and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final CircleOptions options;
	private final List<Circle> map;

	public Circle(CircleOptions options, List<Circle> map) {
		this.options = options;
		this.map = map;
	}

	/** Takes this circle off its map. */
	public void remove() {
		map.remove(this);
	}

	public LatLng getCenter() {
		return options.center;
	}

	public double getRadius() {
		return options.radius;
	}
}
