/* Stand-in for Google Maps (Play services), a map renderer that cannot be had here: it keeps what
 * the app draws so that a run can read it, and draws nothing. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
	private final List<Circle> map;

	public Circle(List<Circle> map) {
		this.map = map;
	}

	/** Takes this circle off its map. */
	public void remove() {
		map.remove(this);
	}
}
