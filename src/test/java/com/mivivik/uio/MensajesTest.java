/*
 * Checks the two message screens, which show the text from the action extra in a dialog. For the
 * driver's message, the positive button opens the rating screen and closes the message, while the
 * negative one only closes it. The operator's message closes when accepted, and on both screens
 * Back starts the home screen.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MensajesTest extends AppTest {
	/**
	 * The screens read their text from the action extra.
	 */
	static Intent message(String text) {
		return new Intent().putExtra("action", text);
	}

	static void click(int button) {
		// Clicks the given button of the latest dialog, then idles the main looper so the work
		// posted by the click runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void driversMessageOffersTheRatingOrThanks() throws Exception {
		ConfirmacionesActivity activity = Robolectric.buildActivity(ConfirmacionesActivity.class, message("Tu taxi ha llegado")).setup().get();
		assertEquals("Mensaje de tu taxista", dialogTitle());
		assertEquals("Tu taxi ha llegado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The text is also kept where a static getter can read it.
		assertEquals("Tu taxi ha llegado", ConfirmacionesActivity.getMyString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Calificar.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// Each screen is built fresh, so the latest dialog belongs to that screen.
		ConfirmacionesActivity thanks = Robolectric.buildActivity(ConfirmacionesActivity.class, message("Gracias")).setup().get();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(thanks.isFinishing());

		ConfirmacionesActivity back = Robolectric.buildActivity(ConfirmacionesActivity.class, message("Hola")).setup().get();
		back.onBackPressed();
		assertEquals(UserDetailsActivity.class.getName(), nextStarted(back).getComponent().getClassName());
	}

	@Test
	public void operatorsMessageIsShownUntilAccepted() throws Exception {
		MensOperadorActivity activity = Robolectric.buildActivity(MensOperadorActivity.class, message("Servicio normal")).setup().get();
		assertEquals("Mensaje de la Central", dialogTitle());
		assertEquals("Servicio normal", MensOperadorActivity.getMyString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());

		MensOperadorActivity back = Robolectric.buildActivity(MensOperadorActivity.class, message("Hola")).setup().get();
		back.onBackPressed();
		assertEquals(UserDetailsActivity.class.getName(), nextStarted(back).getComponent().getClassName());
	}
}
