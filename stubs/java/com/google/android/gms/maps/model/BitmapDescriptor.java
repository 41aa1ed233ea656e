/* Stand-in for Google Maps (Play services), a map renderer that cannot be had here: it keeps what
 * the app draws so that a run can read it, and draws nothing. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
