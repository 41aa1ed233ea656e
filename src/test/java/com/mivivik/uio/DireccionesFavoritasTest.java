/*
 * Saves two addresses from the taxi request form, opens the favourites screen through the form's
 * button, and checks the list and that picking an entry fills the form's address field. The
 * favourites screen is built from the form's own request intent, and its result is handed back to
 * the form by hand.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DireccionesFavoritasTest extends AppTest {
	@Test
	public void savedAddressesAreListedAndTheChosenOneFillsTheForm() throws Exception {
		SolicitarTaxiActivity form = SolicitarTaxiActivityTest.form();
		for (String address : new String[] { "Av. 6 de Diciembre N24-10", "Calle Guayaquil 1020" }) {
			SolicitarTaxiActivityTest.type(form, R.id.eTdireccionUser, address);
			form.findViewById(R.id.btnsave1).performClick();
			waitFor(() -> "Guardado".equals(ShadowToast.getTextOfLatestToast()));
			// Cleared so the next wait sees a new Guardado toast and not the first one again.
			ShadowToast.reset();
		}
		// Emptied so any later text in the field can only come from the picked favourite.
		SolicitarTaxiActivityTest.type(form, R.id.eTdireccionUser, "");

		form.findViewById(R.id.btnFav).performClick();
		ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
		// The started intent is resolved through the package manager rather than by reading its
		// component, so it is checked by where it lands.
		assertEquals(DireccionesFavoritas.class.getName(),
				form.getPackageManager().resolveActivity(request.intent, 0).activityInfo.name);
		DireccionesFavoritas favoritas = Robolectric.buildActivity(DireccionesFavoritas.class, new Intent(request.intent)).setup().get();
		waitFor(() -> favoritas.adapter != null);
		ListView list = (ListView) favoritas.findViewById(R.id.listViewDir);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		// The last saved address heads the list, so row 1 holds the first one saved.
		assertEquals("Calle Guayaquil 1020", ((TextView) list.getChildAt(0).findViewById(R.id.tvMin)).getText().toString());

		list.getChildAt(1).performClick();
		// The favourites screen answers with result code 1, and that code is passed to the form
		// unchanged.
		assertEquals(1, shadowOf(favoritas).getResultCode());
		Intent result = shadowOf(favoritas).getResultIntent();
		shadowOf(form).receiveResult(request.intent, 1, result);
		assertEquals("Av. 6 de Diciembre N24-10", ((TextView) form.findViewById(R.id.eTdireccionUser)).getText().toString());
	}
}
