/*
 * Checks that the rides screen lists only the current user's rides, with their fields and the
 * creation time shown in the device's time zone. The test changes the default time zone, so an
 * after-hook puts back the zone saved when the class loaded.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CarrerasTest extends AppTest {
	/**
	 * Captured once when the class loads, before any test changes the default.
	 */
	static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(ZONE);
	}

	@Test
	public void listsTheUsersRides() throws Exception {
		// the device keeps Quito's time, UTC-5
		TimeZone.setDefault(TimeZone.getTimeZone("America/Guayaquil"));
		// The rides screen is opened from home with the intent that home's button starts.
		UserDetailsActivity home = UserDetailsActivityTest.home();
		rest("POST", "classes/Carrera", new JSONObject().put("user", ParseUser.getCurrentUser().getUsername())
				.put("direccion_inicio", "Av. Amazonas N34-120").put("taxista", "Juan Pérez")
				.put("modelo", "Hyundai Accent").put("unidad", "U01"));
		// A ride of another user; it must not be listed, which is why the count is one.
		rest("POST", "classes/Carrera", new JSONObject().put("user", "otro").put("direccion_inicio", "Calle Larga"));
		home.findViewById(R.id.btnCarreras).performClick();
		Carreras carreras = Robolectric.buildActivity(Carreras.class, nextStarted(home)).setup().get();
		waitFor(() -> carreras.adapter != null);
		ListView list = (ListView) carreras.findViewById(R.id.listview3);
		// Robolectric makes no row views until the list is populated by hand.
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		String[] shown = { "Av. Amazonas N34-120", "Juan Pérez", "Hyundai Accent", "U01" };
		int[] views = { R.id.mdireccion, R.id.mtaxista, R.id.mmodelo, R.id.munidad };
		for (int i = 0; i < views.length; i++) {
			assertEquals(shown[i], ((TextView) list.getChildAt(0).findViewById(views[i])).getText().toString());
		}
		String fecha = ((TextView) list.getChildAt(0).findViewById(R.id.mfecha)).getText().toString();
		String createdAt = server.objects("Carrera").get(0).getString("createdAt");
		// The expected text is the server's createdAt instant at UTC-5 in dd/MM/yyyy HH:mm, so a
		// ride created at 15:30 UTC shows as 10:30.
		assertEquals(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm").withZone(ZoneOffset.ofHours(-5)).format(Instant.parse(createdAt)), fecha);
	}
}
