/*
 * Tests of the home screen, which is also the start of the other two test classes: deviceAt()
 * gives the device its permissions and a last GPS location through Robolectric shadows, and home()
 * starts the screen, waits until the current user is saved on the server, then gives the screen's
 * geocoder a Quito, Pichincha address. The single test checks the saved user's location, the
 * extras of the request intent and the screens the remaining buttons open.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseUser;

import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserDetailsActivityTest extends AppTest {
	/**
	 * The form's coordinates text in SolicitarTaxiActivityTest is this pair, printed through
	 * LatLng.
	 */
	static final double LAT = -0.180653, LNG = -78.467834;

	/** The device's part: location permission and a last known location. */
	static void deviceAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		// CALL_PHONE is granted here for the tracking screen's call button.
		shadowOf(app).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.CALL_PHONE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Starts the app at home, with the user saved on the server at the device's location. */
	static UserDetailsActivity home() throws Exception {
		deviceAt(LAT, LNG);
		UserDetailsActivity home = Robolectric.buildActivity(UserDetailsActivity.class).setup().get();
		// The user is saved after the screen starts, so the test waits for both the local id and
		// the server copy.
		waitFor(() -> ParseUser.getCurrentUser().getObjectId() != null && !server.objects("_User").isEmpty());
		Address address = new Address(Locale.getDefault());
		address.setLocality("Quito");
		address.setAdminArea("Pichincha");
		// Set after the wait and before any click, so the address extras read at a click come from
		// this result.
		shadowOf(home.geocoder).setFromLocation(Collections.singletonList(address));
		return home;
	}

	@Test
	public void startSavesTheUserWithItsLocationAndOpensEveryScreen() throws Exception {
		UserDetailsActivity home = home();
		JSONObject user = server.objects("_User").get(0);
		assertEquals(ParseUser.getCurrentUser().getObjectId(), user.getString("objectId"));
		assertEquals(LAT, user.getJSONObject("location").getDouble("latitude"), 1e-9);
		assertEquals(LNG, user.getJSONObject("location").getDouble("longitude"), 1e-9);

		home.findViewById(R.id.btnSolicitar).performClick();
		Intent solicitar = nextStarted(home);
		assertEquals(SolicitarTaxiActivity.class.getName(), solicitar.getComponent().getClassName());
		// The LatLng stub parcels latitude then longitude, and reads them back in that order.
		LatLng loc = solicitar.getParcelableExtra("LatitudLongitud");
		assertEquals(LAT, loc.latitude, 1e-9);
		assertEquals(ParseUser.getCurrentUser().getUsername(), solicitar.getStringExtra("Name"));
		// Guards the equality above, which would also pass if both names were null.
		assertNotNull(solicitar.getStringExtra("Name"));
		assertEquals("Quito", solicitar.getStringExtra("Address"));
		assertEquals("Pichincha", solicitar.getStringExtra("Address2"));

		int[] buttons = { R.id.btnTaxis, R.id.btnCarreras, R.id.btnInformacion };
		Class<?>[] screens = { MainActivity.class, Carreras.class, MainInformation.class };
		// Buttons and screens are paired by index, so both arrays must keep the same length and
		// order.
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
		}
	}
}
