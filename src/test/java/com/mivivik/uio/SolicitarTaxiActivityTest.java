/*
 * Robolectric tests of the taxi request form, which each test reaches as the app does: form()
 * starts at the home screen from UserDetailsActivityTest.home(), clicks the request button and
 * builds the form from the intent home started. The tests write to and read from the shared fake
 * server, and read toasts, dialogs and started intents through AppTest's helpers. The send test
 * also runs a local GreenMail SMTP server to catch the app's mail. UbicacionTaxitasActivityTest
 * reuses form() and type() to send a request before tracking it.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.parse.ParseUser;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SolicitarTaxiActivityTest extends AppTest {
	/** Opens the request form from home, once the user's last phone has been filled in. */
	static SolicitarTaxiActivity form() throws Exception {
		UserDetailsActivity home = UserDetailsActivityTest.home();
		home.findViewById(R.id.btnSolicitar).performClick();
		// Building from the intent home started hands the form the same extras (location, name,
		// address) that the app passes; setup() runs it through create, start and resume.
		SolicitarTaxiActivity form = Robolectric.buildActivity(SolicitarTaxiActivity.class, nextStarted(home)).setup().get();
		// Callers get the form only once the phone toast has shown and position0 is set, so its
		// server-fed fields are in place before they type or click.
		waitFor(() -> "Tu último número celular se ha actualizado".equals(ShadowToast.getTextOfLatestToast()) && form.position0);
		return form;
	}

	/**
	 * Sets the text directly, with no key events, which is all the form's click handlers read.
	 */
	static void type(SolicitarTaxiActivity form, int field, String text) {
		((TextView) form.findViewById(field)).setText(text);
	}

	@Test
	public void sendSavesTheRequestUpdatesThePhoneMailsAndOpensTracking() throws Exception {
		UserDetailsActivity home = UserDetailsActivityTest.home();
		// The phone is changed on the server before the form opens, so the 0987000111 awaited
		// below must come from the form reading the server.
		rest("PUT", "users/" + ParseUser.getCurrentUser().getObjectId(), new JSONObject().put("telefono", "0987000111"));
		home.findViewById(R.id.btnSolicitar).performClick();
		SolicitarTaxiActivity form = Robolectric.buildActivity(SolicitarTaxiActivity.class, nextStarted(home)).setup().get();
		EditText telefono = (EditText) form.findViewById(R.id.eTtelefono);
		waitFor(() -> telefono.getText().toString().equals("0987000111") && form.position0);
		assertEquals(ParseUser.getCurrentUser().getUsername(), ((TextView) form.findViewById(R.id.eTnombres)).getText().toString());
		// The locality and admin area of the geocoder address given in home(), joined with a
		// comma.
		assertEquals("Quito, Pichincha", ((TextView) form.findViewById(R.id.eTdireccion)).getText().toString());
		// The LatLng stub's toString format, applied to UserDetailsActivityTest's LAT and LNG.
		assertEquals("lat/lng: (-0.180653,-78.467834)", ((TextView) form.findViewById(R.id.eTcoordenadas)).getText().toString());

		type(form, R.id.eTemail, "cliente@correo.example");
		type(form, R.id.eTdireccionUser, "Av. Amazonas N34-120");
		// A phone different from the server's, so the update awaited below can be told apart.
		type(form, R.id.eTtelefono, "0987000222");
		// smtp.gmail.com is this machine in the tests' hosts file
		GreenMail mail = new GreenMail(new ServerSetup(587, "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		// Started before the click so that the app finds a listener on port 587; with
		// authentication disabled, any credentials the app sends are accepted.
		mail.start();
		try {
			form.findViewById(R.id.buttonSend).performClick();
			assertEquals(UbicacionTaxitasActivity.class.getName(), nextStarted(form).getComponent().getClassName());
			assertTrue(form.isFinishing());
			SharedPreferences prefs = form.getSharedPreferences("MiDireccionTel", Context.MODE_PRIVATE);
			assertEquals("Av. Amazonas N34-120", prefs.getString("Direccion", null));
			assertEquals("0987000222", prefs.getString("Telefono", null));
			// An empty string rather than null: the voucher key is written even when no voucher
			// was validated.
			assertEquals("", prefs.getString("Voucher", null));
			// The server update and the mail arrive after the click has returned, so both are
			// polled for.
			waitFor(() -> "0987000222".equals(server.objects("_User").get(0).optString("telefono"))
					&& mail.getReceivedMessages().length > 0);
			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("Muchas gracias por utilizar MIVIVIK", sent.getSubject());
			assertEquals("cliente@correo.example", sent.getRecipients(Message.RecipientType.TO)[0].toString().replaceAll(".*<|>", ""));
			assertEquals("notificaciones@correo.example", sent.getRecipients(Message.RecipientType.CC)[0].toString());
		} finally {
			// Stopped in finally so that a failed assertion does not leave port 587 taken for the
			// next test.
			mail.stop();
		}
	}

	@Test
	public void emptyAddressOrPhoneMarksBothFields() throws Exception {
		SolicitarTaxiActivity form = form();
		type(form, R.id.eTdireccionUser, "Av. Amazonas N34-120");
		type(form, R.id.eTtelefono, "");
		form.findViewById(R.id.buttonSend).performClick();
		String required = form.getString(R.string.error_field_required);
		assertEquals(required, ((EditText) form.findViewById(R.id.eTdireccionUser)).getError().toString());
		assertEquals(required, ((EditText) form.findViewById(R.id.eTtelefono)).getError().toString());
		// Only the phone is empty, yet both fields get the error; and no screen is started.
		assertNull(nextStarted(form));
	}

	@Test
	public void voucherIsCheckedAgainstRidesAndCompanyRanges() throws Exception {
		SolicitarTaxiActivity form = form();
		// A ride already carrying voucher 1500 is on the server before any check.
		rest("POST", "classes/Carrera", new JSONObject().put("voucher", "1500"));
		form.mySpinner.setSelection(1);
		// The voucher field and company label are used only after the form has set position1.
		waitFor(() -> form.position1);
		TextView empresa = (TextView) form.findViewById(R.id.textViewEmpresa);
		EditText voucher = (EditText) form.findViewById(R.id.eTvoucher);

		voucher.setText("1500");
		form.findViewById(R.id.buttonvalidar).performClick();
		waitFor(() -> voucher.getText().length() == 0);
		// 1500 matches the stored ride, so the field is cleared and the toast says it was used.
		assertEquals("Error, este voucher ya ha sido utilizado", ShadowToast.getTextOfLatestToast());

		voucher.setText("5100");
		form.findViewById(R.id.buttonvalidar).performClick();
		waitFor(() -> empresa.getText().length() > 0);
		assertEquals("Comercial Pichincha Cía. Ltda.", empresa.getText().toString());
		// 5100 falls in a company's range: the company name shows and the validate button's
		// background becomes the check drawable.
		assertEquals(R.drawable.check, shadowOf(form.findViewById(R.id.buttonvalidar).getBackground()).getCreatedFromResId());

		voucher.setText("7000");
		form.findViewById(R.id.buttonvalidar).performClick();
		waitFor(() -> voucher.getText().length() == 0);
		// 7000 matches no range, so the field is cleared with a toast.
		assertEquals("Error, este número de voucher no ha sido asignado a ninguna empresa", ShadowToast.getTextOfLatestToast());

		// empty: asked for again
		form.findViewById(R.id.buttonvalidar).performClick();
		// The empty case is decided at once, with no wait, and uses error_field_required_2 rather
		// than the send form's message.
		assertEquals(form.getString(R.string.error_field_required_2), voucher.getError().toString());
	}

	@Test
	public void saveWithAnEmptyAddressSaysSo() throws Exception {
		SolicitarTaxiActivity form = form();
		type(form, R.id.eTdireccionUser, "");
		form.findViewById(R.id.btnsave1).performClick();
		// The save button checks only the address and answers with a toast.
		assertEquals("El campo esta vacio", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendWithoutNetworkShowsTheDialog() throws Exception {
		SolicitarTaxiActivity form = form();
		ConnectivityManager connectivity = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).clearAllNetworks();
		// Both the networks and the active network info are cleared, so the app's connectivity
		// check finds nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		type(form, R.id.eTdireccionUser, "Av. Amazonas N34-120");
		type(form, R.id.eTtelefono, "0987000222");
		form.findViewById(R.id.buttonSend).performClick();
		assertEquals("No estas conectado a Internet!!!", dialogTitle());
		// The send stops at the dialog: no screen is started.
		assertNull(nextStarted(form));
	}
}
