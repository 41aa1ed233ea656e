/* Stand-in for Google Maps (Play services), a map renderer that cannot be had here: it keeps what
 * the app draws so that a run can read it, and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
