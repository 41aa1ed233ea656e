/* Stand-in for Google Maps (Play services), a map renderer that cannot be had here: it keeps what
 * the app draws so that a run can read it, and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate();
	}
}
