/*
 * Opens the nearby-taxi list from home and checks it against the seed data: the count, the order,
 * the wait text, the driver name, the photo, the toast, and the extras of the detail screen opened
 * by a tap. nearbyTaxis is shared with other tests that need the list loaded.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	/** Opens the nearby taxis from home and waits for the list. */
	static MainActivity nearbyTaxis() throws Exception {
		UserDetailsActivity home = UserDetailsActivityTest.home();
		home.findViewById(R.id.btnTaxis).performClick();
		MainActivity list = Robolectric.buildActivity(MainActivity.class, nextStarted(home)).setup().get();
		// The adapter is only set once the server has answered, so waiting for it means the list
		// is loaded.
		waitFor(() -> list.adapter != null);
		// Row views exist only after the list is populated by hand.
		shadowOf(list.listview).populateItems();
		return list;
	}

	@Test
	public void listsTheTenNearestAuthorisedActiveTaxisWithWaitAndPhoto() throws Exception {
		MainActivity list = nearbyTaxis();
		ListView listview = list.listview;
		assertEquals(10, listview.getAdapter().getCount());
		// the seed's authorised taxis with GPS on, nearest first: U01 at 300 m, U02 at 600 m ... U10 at 3600 m;
		// U12 (not authorised) and U13 (GPS off) are nearer, U11 is the eleventh
		String[] waits = { "1 min.", "2 min.", "3 min.", "4 min.", "5 min.", "6 min.", "7 min.", "8 min.", "10 min.", "12 min." };
		for (int i = 0; i < 10; i++) {
			TaxiPopulation taxi = (TaxiPopulation) listview.getAdapter().getItem(i);
			// Units U01 to U10 in order, written with two digits, so nearest-first is checked by
			// unit.
			assertEquals(String.format("U%02d", i + 1), taxi.getUnidad());
			assertEquals(waits[i], ((TextView) listview.getChildAt(i).findViewById(R.id.tiempoesp)).getText().toString());
		}
		TextView driver = (TextView) listview.getChildAt(0).findViewById(R.id.taxista);
		assertEquals("Juan Pérez", driver.getText().toString());
		ImageView photo = (ImageView) listview.getChildAt(0).findViewById(R.id.fototaxista);
		waitFor(() -> showsPhoto(photo));
		assertEquals("Los taxis más cercanos a su ubicación, el primero es el mas cercanos", ShadowToast.getTextOfLatestToast());

		listview.getChildAt(1).performClick();
		Intent chosen = nextStarted(list);
		assertEquals(SingleItemView.class.getName(), chosen.getComponent().getClassName());
		assertEquals("U02", chosen.getStringExtra("unidad"));
		assertEquals("María Andrade", chosen.getStringExtra("taxista"));
		assertEquals(2, chosen.getIntExtra("rank", 0));
		// Only the end of the value is checked, so the server's host and port do not matter.
		assertTrue(chosen.getStringExtra("foto").endsWith("/files/taxista_b.png"));
		LatLng taxi = chosen.getParcelableExtra("taxi");
		// The taxi's position arrives as a LatLng parcelable, and its latitude is matched to
		// within 1e-9.
		assertEquals(-0.175257, taxi.latitude, 1e-9);
		// Picking a taxi also closes the list screen.
		assertTrue(list.isFinishing());
	}
}
