/*
 * Follows one taxi from the nearby list into its detail screen and checks the ride flow against
 * the test server. Confirming stores a ride and pushes to the unit's channel, Call dials the
 * driver's number, Cancel marks the ride and pushes again, and a one-minute timer redraws the map.
 * The second test holds the server's lock to delay its answers, checks that each button stays
 * disabled until its data has arrived, and checks that the timer stops when the screen is
 * destroyed.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SingleItemViewTest extends AppTest {
	/**
	 * Collects the marker titles in the map's order, so tests can check what is drawn.
	 */
	static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	@Test
	public void confirmCallCancelAndRefreshTheChosenTaxi() throws Exception {
		MainActivity list = MainActivityTest.nearbyTaxis();
		list.listview.getChildAt(0).performClick();
		SingleItemView view = Robolectric.buildActivity(SingleItemView.class, nextStarted(list)).setup().get();
		GoogleMap map = ((SupportMapFragment) view.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		assertEquals("Juan Pérez", ((TextView) view.findViewById(R.id.taxista)).getText().toString());
		assertEquals("U01", ((TextView) view.findViewById(R.id.unidad)).getText().toString());
		// The client's marker shows once the screen has the position.
		waitFor(() -> titles(map).contains("Mi ubicación actual"));

		Button confirm = (Button) view.findViewById(R.id.btnConf);
		confirm.performClick();
		// Confirm is done only when the ride is stored, the push is sent, the photo is shown and
		// the button reads Enviado.
		waitFor(() -> !server.objects("Carrera").isEmpty() && !server.pushes().isEmpty()
				&& showsPhoto(view.findViewById(R.id.fototaxista)) && confirm.getText().toString().equals("Enviado"));
		JSONObject carrera = server.objects("Carrera").get(0);
		assertEquals(com.parse.ParseUser.getCurrentUser().getUsername(), carrera.getString("user"));
		assertEquals("Juan Pérez", carrera.getString("taxista"));
		assertEquals("U01", carrera.getString("unidad"));
		assertEquals("Hyundai Accent", carrera.getString("modelo"));
		assertEquals(UserDetailsActivityTest.LAT, carrera.getJSONObject("inicio").getDouble("latitude"), 1e-9);
		assertEquals("APP", carrera.getString("fuente"));
		assertFalse(carrera.getBoolean("confirmado"));
		// Only that these keys exist is checked, not their values.
		for (String key : new String[] { "direccion_inicio", "voucher", "telef_cliente" }) {
			assertTrue(key, carrera.has(key));
		}
		JSONObject push = server.pushes().get(0);
		// The confirm push goes to the channel named after the unit.
		assertEquals("[\"U01\"]", push.getJSONArray("channels").toString());
		// U01 has a one-minute wait in the list, so the wait shown is 1.
		assertEquals("Espera aprox.: 1", ((TextView) view.findViewById(R.id.tvespera)).getText().toString());
		assertEquals(View.VISIBLE, view.findViewById(R.id.tvespera).getVisibility());

		// the driver's row, loaded after Confirm, gives the number
		waitFor(() -> view.telefono != null);
		view.findViewById(R.id.btnLlam).performClick();
		Intent call = nextStarted(view);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0990000001", call.getDataString());

		// Cancel needs the stored ride's object id, which arrives after the save.
		waitFor(() -> view.objectId != null);
		view.findViewById(R.id.btnCancel).performClick();
		waitFor(() -> dialogTitle().equals("Hemos cancelado su unidad correctamente."));
		assertTrue(server.objects("Carrera").get(0).getBoolean("cancelada"));
		// The cancel push picks its target with a where query on the unit, not with a channel.
		assertEquals("{\"unidad\":\"U01\"}", server.pushes().get(1).getJSONObject("where").toString());

		// the one-minute refresh redraws one client and one taxi marker
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// There are exactly two titles, so the refresh leaves no duplicate markers behind.
		waitFor(() -> titles(map).size() == 2 && titles(map).contains("Mi Taxi") && titles(map).contains("Mi ubicación actual"));
	}

	@Test
	public void buttonsWaitForWhatTheyNeedAndTheRefreshEndsWithTheScreen() throws Exception {
		MainActivity list = MainActivityTest.nearbyTaxis();
		list.listview.getChildAt(0).performClick();
		Intent chosen = nextStarted(list);
		ActivityController<SingleItemView> controller;
		// holding the server's lock keeps its answers back, as a slow network does
		synchronized (server) {
			controller = Robolectric.buildActivity(SingleItemView.class, chosen).setup();
			// Confirm stays disabled while the taxi data is held back.
			assertFalse(controller.get().findViewById(R.id.btnConf).isClickable());
			// no number yet: Call dials nothing
			controller.get().findViewById(R.id.btnLlam).performClick();
			// A null next intent means no call was started.
			assertNull(nextStarted(controller.get()));
		}
		SingleItemView view = controller.get();
		waitFor(() -> view.findViewById(R.id.btnConf).isClickable());
		synchronized (server) {
			view.findViewById(R.id.btnConf).performClick();
			// While the ride save is held back, Cancel stays disabled.
			assertFalse(view.findViewById(R.id.btnCancel).isClickable());
		}
		// Cancel becomes usable only after the save has finished and the push has gone out.
		waitFor(() -> view.findViewById(R.id.btnCancel).isClickable() && !server.pushes().isEmpty());

		GoogleMap map = ((SupportMapFragment) view.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
		List<String> shown = titles(map);
		// A live timer would redraw the markers after a minute, so titles that are unchanged after
		// the screen is destroyed show that the timer stopped.
		controller.pause().stop().destroy();
		synchronized (server) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			assertEquals(shown, titles(map));
		}
	}
}
