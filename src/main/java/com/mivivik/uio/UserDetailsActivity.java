/*
 * Home screen that reads the device's last known position and opens the other screens. Once
 * fine-location access is held, either at start or when it is granted, it reads the last fix,
 * keeps it in a field and stores it on the current Parse user. The request button needs that field
 * and hands the position, the name, the email and a geocoded place to the taxi request form. Three
 * other buttons only start their screens.
 */
package com.mivivik.uio;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * Launcher and home screen. Saves the device's last known location as the current user's
 * "location", which the other screens read, and opens them.
 */
public class UserDetailsActivity extends Activity {
	/**
	 * Null until a last known fix is read, and it stays null while permission is missing; the
	 * request button will not go on in that case.
	 */
	Location location;
	Geocoder geocoder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_details);
		// Built up front so the request button can reverse-geocode the saved fix.
		geocoder = new Geocoder(this);
		if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			guardarUbicacion();
		} else {
			// Phone access is asked for in the same prompt, with request code 1; only the first
			// result, for fine location, decides what happens next.
			requestPermissions(new String[] { permission.ACCESS_FINE_LOCATION, permission.CALL_PHONE }, 1);
		}

		findViewById(R.id.btnSolicitar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (location == null) {
					Toast.makeText(getApplicationContext(), "Ubicación no disponible", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(UserDetailsActivity.this, SolicitarTaxiActivity.class);
				intent.putExtra("LatitudLongitud", new LatLng(location.getLatitude(), location.getLongitude()));
				intent.putExtra("Name", nombreApellido());
				intent.putExtra("Email", ParseUser.getCurrentUser().getEmail());
				try {
					// Asks for at most one address. On an I/O failure the Address and Address2
					// extras are left out and the form still opens.
					List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (!addresses.isEmpty()) {
						intent.putExtra("Address", addresses.get(0).getLocality());
						intent.putExtra("Address2", addresses.get(0).getAdminArea());
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				startActivity(intent);
			}
		});
		abrir(R.id.btnTaxis, MainActivity.class);
		abrir(R.id.btnCarreras, Carreras.class);
		abrir(R.id.btnInformacion, MainInformation.class);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is not checked, and only the first result is read; it is fine location
		// because that comes first in the array. A denial leaves location null.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			guardarUbicacion();
		}
	}

	private void guardarUbicacion() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// A GPS fix is tried first and a network fix is the fallback. Both can be null, and then
		// nothing is stored on the user.
		location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			ParseUser currentUser = ParseUser.getCurrentUser();
			currentUser.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
			// Saved in the background with no callback, so a failed save goes unreported here.
			currentUser.saveInBackground();
		}
	}

	/**
	 * Wires a button to start the given screen with a plain intent and no extras.
	 */
	private void abrir(int boton, final Class<?> pantalla) {
		findViewById(boton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserDetailsActivity.this, pantalla));
			}
		});
	}

	/** The Facebook profile's name for a linked user, else the username, as the other screens. */
	private String nombreApellido() {
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (ParseFacebookUtils.isLinked(currentUser)) {
			JSONObject userProfile = currentUser.getJSONObject("profile");
			// A linked user with no profile object gives a null name. optString gives an empty
			// string when the profile has no name key.
			return userProfile == null ? null : userProfile.optString("name");
		}
		return currentUser.getUsername();
	}
}
