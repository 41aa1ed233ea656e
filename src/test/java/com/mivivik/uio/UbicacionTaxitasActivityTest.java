package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UbicacionTaxitasActivityTest extends AppTest {
	/**
	 * Kept so that a test can drive the later lifecycle steps itself, as the minimising test does
	 * with pause, stop and destroy.
	 */
	ActivityController<UbicacionTaxitasActivity> controller;
	UbicacionTaxitasActivity tracking;
	GoogleMap map;

	/** Sends a taxi request from the form; the intent that opens the tracking screen. */
	static Intent send() throws Exception {
		SolicitarTaxiActivity form = SolicitarTaxiActivityTest.form();
		SolicitarTaxiActivityTest.type(form, R.id.eTdireccionUser, "Av. Amazonas N34-120");
		SolicitarTaxiActivityTest.type(form, R.id.eTtelefono, "0987000222");
		form.findViewById(R.id.buttonSend).performClick();
		return nextStarted(form);
	}

	void open(Intent intent) {
		controller = Robolectric.buildActivity(UbicacionTaxitasActivity.class, intent).setup();
		tracking = controller.get();
		// The stub map records the markers and circles the screen draws, and the fragment hands
		// back the same map each time, so later reads see the screen's drawing.
		map = ((SupportMapFragment) tracking.getSupportFragmentManager().findFragmentById(R.id.gmap)).getMap();
	}

	/** Opens the tracking screen and waits until it has pushed the request and polls its unconfirmed Carrera. */
	void request() throws Exception {
		open(send());
		// FALSE.equals rules out null, so the screen must have read the Carrera's confirmado;
		// exactly one circle and eleven pushes, one per nearby driver's channel, must also be
		// there.
		waitFor(() -> Boolean.FALSE.equals(tracking.confirmado) && map.getCircles().size() == 1 && server.pushes().size() == 11);
	}

	/** The driver's app confirms the Carrera with its unit and name. */
	void driverConfirms() throws Exception {
		// Only unit, name and confirmado are written; the model, rating and phone checked later
		// must come from the server's driver data.
		rest("PUT", "classes/Carrera/" + tracking.objectId,
				new JSONObject().put("confirmado", true).put("unidad", "U03").put("taxista", "Luis Cevallos"));
		// Waits for the driver panel, the "Mi Taxi" marker and the loaded photo, all of which
		// follow the confirmation.
		waitFor(() -> tracking.findViewById(R.id.lnTaxista).getVisibility() == View.VISIBLE
				&& SingleItemViewTest.titles(map).contains("Mi Taxi") && showsPhoto(tracking.taxistaProf));
	}

	@Test
	public void requestIsPushedToNearbyDriversAndTrackedUntilConfirmedThenCancelled() throws Exception {
		request();
		waitFor(() -> server.pushes().size() == 11);
		// The first stored Carrera is the one this request created.
		JSONObject carrera = server.objects("Carrera").get(0);
		assertEquals("Unidad por confirmar", carrera.getString("unidad"));
		assertFalse(carrera.getBoolean("confirmado"));
		assertEquals("Av. Amazonas N34-120", carrera.getString("direccion_inicio"));
		Set<String> channels = new HashSet<String>();
		for (JSONObject push : server.pushes()) {
			channels.add(push.getJSONArray("channels").getString(0));
		}
		// Eleven distinct channels for eleven pushes means no driver is sent the request twice.
		assertEquals(11, channels.size());
		assertFalse(channels.contains("U12") || channels.contains("U13"));
		for (int pass = 0; pass < 3; pass++) {
			// each poll draws a new search circle
			Circle circle = map.getCircles().get(0);
			// The circle is compared by identity: a new object shows that a poll has redrawn the
			// search.
			waitFor(() -> map.getCircles().get(0) != circle);
			assertEquals(11, Collections.frequency(SingleItemViewTest.titles(map), "Taxista"));
			// The counts stay at eleven drivers and one circle, so each redraw takes off what the
			// previous one drew instead of adding to it.
			assertEquals(1, map.getCircles().size());
		}

		driverConfirms();
		assertEquals("U03", tracking.getSharedPreferences("MiTaxista", Context.MODE_PRIVATE).getString("Unidad", null));
		// The name comes upper-cased: "Luis Cevallos" shows as "LUIS CEVALLOS".
		assertEquals("LUIS CEVALLOS", ((TextView) tracking.findViewById(R.id.tvTaxistaResult)).getText().toString());
		assertEquals("U03", ((TextView) tracking.findViewById(R.id.tvUnidadResult)).getText().toString());
		assertEquals("Kia Rio", ((TextView) tracking.findViewById(R.id.tvModeloResult)).getText().toString());
		assertEquals(3, ((RatingBar) tracking.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.btnLlamada).getVisibility());
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.btnCancelar).getVisibility());
		// Once confirmed, the nearby drivers' markers are gone.
		assertFalse(SingleItemViewTest.titles(map).contains("Taxista"));

		tracking.findViewById(R.id.btnLlamada).performClick();
		Intent call = nextStarted(tracking);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Calling needs CALL_PHONE, which deviceAt grants; the number is that of U03's driver.
		assertEquals("tel:0990000003", call.getDataString());

		tracking.findViewById(R.id.btnCancelar).performClick();
		waitFor(() -> dialogTitle().equals("Hemos cancelado su unidad correctamente."));
		assertTrue(server.objects("Carrera").get(0).getBoolean("cancelada"));
		// Cancelling sends a twelfth push, addressed by unit through a where query instead of a
		// channel.
		assertEquals("{\"unidad\":\"U03\"}", server.pushes().get(11).getJSONObject("where").toString());
	}

	@Test
	public void backAndHomeAskToCancelBeforeTheConfirmationOnly() throws Exception {
		request();
		shadowOf(tracking).clickMenuItem(R.id.home);
		assertEquals("¿Deseas cancelar la carrera?", dialogTitle());
		// Resetting clears the recorded dialogs, so the next dialogTitle can only see the dialog
		// opened after it.
		ShadowAlertDialog.reset();
		tracking.onBackPressed();
		assertEquals("¿Deseas cancelar la carrera?", dialogTitle());

		driverConfirms();
		ShadowAlertDialog.reset();
		tracking.onBackPressed();
		// After the confirmation, back no longer asks to cancel; dialogTitle gives an empty title.
		assertEquals("", dialogTitle());
		shadowOf(tracking).clickMenuItem(R.id.home);
		assertEquals("Regresar a Inicio", dialogTitle());
		// The positive button of the "Regresar a Inicio" dialog closes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> tracking.isFinishing());
	}

	@Test
	public void cancellingFromBackBeforeTheConfirmationMarksTheRideAndCloses() throws Exception {
		request();
		tracking.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> tracking.isFinishing());
		// Accepting the cancel closes the screen and marks the Carrera cancelled on the server.
		waitFor(() -> server.objects("Carrera").get(0).optBoolean("cancelada"));
	}

	@Test
	public void backAndHomeAskToCancelBeforeTheFirstPollAnswers() throws Exception {
		Intent intent = send();
		// holding the server's lock keeps its answers back, as a slow network does
		synchronized (server) {
			// The lock is reentrant, so open() on this thread goes ahead while the server's
			// answers to the screen wait.
			open(intent);
			tracking.onBackPressed();
			assertEquals("¿Deseas cancelar la carrera?", dialogTitle());
			ShadowAlertDialog.reset();
			shadowOf(tracking).clickMenuItem(R.id.home);
			assertEquals("¿Deseas cancelar la carrera?", dialogTitle());
		}
		// the request still goes out
		waitFor(() -> server.pushes().size() == 11);
	}

	@Test
	public void theScreenKeepsAnsweringWhileTheNearbyDriversAreSought() throws Exception {
		Intent intent = send();
		synchronized (server) {
			open(intent);
		}
		// the ride is saved; its callback, which seeks the drivers, has not run yet
		waitFor(() -> !server.objects("Carrera").isEmpty());
		// then the server is slow: another thread holds its lock for three seconds
		Thread slow = new Thread(() -> {
			synchronized (server) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set for whoever checks it.
					Thread.currentThread().interrupt();
				}
			}
		});
		slow.start();
		long longest = 0;
		while (tracking.objectId == null) {
			long start = System.currentTimeMillis();
			// Each idle() runs the main thread's pending tasks; if one of them waited on the
			// server lock, this call would take up to three seconds.
			shadowOf(Looper.getMainLooper()).idle();
			longest = Math.max(longest, System.currentTimeMillis() - start);
			Thread.sleep(5);
		}
		// The bound sits well under the three seconds the other thread holds the lock.
		assertTrue("the main thread was held " + longest + " ms", longest < 1500);
		// Joined so that the lock is free before waiting for the pushes.
		slow.join();
		waitFor(() -> server.pushes().size() == 11);
	}

	@Test
	public void aConfirmingDriverWithoutAPhotoIsShown() throws Exception {
		request();
		rest("PUT", "classes/Carrera/" + tracking.objectId,
				new JSONObject().put("confirmado", true).put("unidad", "U14").put("taxista", "Marco Ruiz"));
		// Only the panel is awaited, not a photo, since this driver has none.
		waitFor(() -> tracking.findViewById(R.id.lnTaxista).getVisibility() == View.VISIBLE);
		assertEquals("MARCO RUIZ", ((TextView) tracking.findViewById(R.id.tvTaxistaResult)).getText().toString());
	}

	@Test
	public void closingAfterMinimisingEndsTheRedrawAndTheTimers() throws Exception {
		request();
		// minimised twice: before the confirmation and after it
		tracking.onBackPressed();
		// The negative button keeps the ride and only minimises the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		driverConfirms();
		tracking.onBackPressed();
		shadowOf(tracking).clickMenuItem(R.id.home);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> tracking.isFinishing());
		// Taken to destroyed so that any task left behind would belong to a dead screen.
		controller.pause().stop().destroy();
		// answers on their way arrive, then the views' own short delays pass: no task of the screen is left
		synchronized (server) {
			for (int i = 0; i < 10; i++) {
				// Ten short rounds let answers already on their way reach the main thread, while
				// the held lock keeps new ones back.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			// Zero means the main looper has no task left to run.
			assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		}
	}
}
