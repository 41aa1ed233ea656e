/*
 * Opens the guide and checks that it has fourteen pages, each with its title in the pager's title
 * strip and its guiaN drawable shown. Each page is selected in turn and the main looper is idled
 * so the fragment and the strip catch up.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainInformationTest extends AppTest {
	@Test
	public void guideShowsFourteenPagesWithTheirTitles() {
		MainInformation activity = Robolectric.buildActivity(MainInformation.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(14, pager.getAdapter().getCount());
		PagerTitleStrip strip = null;
		// Looks for the title strip among the pager's children; if there is none, strip stays null
		// and the first title read fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof PagerTitleStrip) {
				strip = (PagerTitleStrip) pager.getChildAt(i);
			}
		}
		String[] titles = { "Bienvenido", "Pantalla Inicial", "Satelite", "Historial", "Información", "Icono",
				"Solicitar", "Completar Datos", "Forma de Pago", "Busqueda de Taxi", "Respuesta",
				"Interacción con Taxista", "Califica y Socializa", "Regresar" };
		for (int page = 0; page < 14; page++) {
			pager.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
			// Child 1 of a PagerTitleStrip is the current title, between the previous and next
			// ones.
			assertEquals(titles[page], ((TextView) strip.getChildAt(1)).getText().toString());
			// A FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
			// id>:<position>.
			Fragment shown = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
			// The fragment's view is wrapped in a container, so the ImageView is its first child.
			ImageView image = (ImageView) ((ViewGroup) shown.getView()).getChildAt(0);
			// Page 0 should show guia1, so the name is built from page + 1 and looked up as a
			// drawable.
			assertEquals(activity.getResources().getIdentifier("guia" + (page + 1), "drawable", activity.getPackageName()),
					shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}
}
