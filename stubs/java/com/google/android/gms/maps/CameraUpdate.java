/*
 * An empty class, unlike Google Maps' CameraUpdate, which describes a camera move.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
