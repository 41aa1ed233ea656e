/*
 * Rates a driver through the rating screen and reads the stored rank back from the test server.
 * The unit to rate comes from the MiTaxista preferences, which must be written before the screen
 * is built. The tests cover averaging into the rank, folding into earlier ratings, a failed send
 * that can be retried, a driver without a photo, and a Facebook user who is sent to share before
 * the thank-you dialog.
 */
package com.mivivik.uio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.widget.FacebookDialog;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CalificarTest extends AppTest {
	/** Rates the driver of unit U03 (stored by the tracking screen once he confirms) with 5, 4, 4, 3 and 5 stars and sends it. */
	static Calificar rate() throws Exception {
		// Written before the screen is built, because the screen reads the unit when it starts and
		// looks up the driver by it.
		RuntimeEnvironment.getApplication().getSharedPreferences("MiTaxista", Context.MODE_PRIVATE).edit().putString("Unidad", "U03").commit();
		Calificar calificar = Robolectric.buildActivity(Calificar.class).setup().get();
		TextView name = (TextView) calificar.findViewById(R.id.txtnombreTaxista);
		// Waits for the name and also for the photo, which arrives later from its URL.
		waitFor(() -> name.getText().toString().equals("LUIS CEVALLOS") && showsPhoto(calificar.miTaxista));
		int[] bars = { R.id.ratingBarPun, R.id.ratingBarPres, R.id.ratingBarPre, R.id.ratingBarLim, R.id.ratingBarAten };
		// The mean of these stars is (5 + 4 + 4 + 3 + 5) / 5 = 4.2.
		float[] stars = { 5, 4, 4, 3, 5 };
		for (int i = 0; i < bars.length; i++) {
			((RatingBar) calificar.findViewById(bars[i])).setRating(stars[i]);
		}
		View send = calificar.findViewById(R.id.btnEnvCal);
		// the user scrolls to the button on the host's default (small) screen
		send.requestRectangleOnScreen(new Rect(0, 0, send.getWidth(), send.getHeight()), true);
		// Fails if the button is still off screen, where a user could not tap it.
		assertTrue(send.getGlobalVisibleRect(new Rect()));
		send.performClick();
		return calificar;
	}

	static JSONObject u03() throws Exception {
		// Scans the server's stored Taxistas rows for unit U03 and returns null if there is none.
		for (JSONObject taxi : server.objects("Taxistas")) {
			if (taxi.getString("unidad").equals("U03")) {
				return taxi;
			}
		}
		return null;
	}

	static int rankOfU03() throws Exception {
		return u03().getInt("rank");
	}

	@Test
	public void ratingsAreAveragedIntoTheDriversRank() throws Exception {
		rate();
		waitFor(() -> dialogTitle().equals("Calificación enviada"));
		// The 4.2 mean is stored as the integer rank 4.
		assertEquals(4, rankOfU03());
	}

	@Test
	public void theRankIsTheMeanOfEveryRating() throws Exception {
		// three earlier ratings with a mean of 2; this one's mean is 4.2
		rest("PUT", "classes/Taxistas/" + u03().getString("objectId"), new JSONObject().put("rank", 2).put("calificaciones", 3));
		rate();
		waitFor(() -> dialogTitle().equals("Calificación enviada"));
		// Three ratings with a mean of 2 plus this one at 4.2 give (3 × 2 + 4.2) / 4 = 2.55, which
		// is stored as rank 2. calificaciones counts the ratings, so it goes from 3 to 4.
		assertEquals(2, rankOfU03());
		assertEquals(4, u03().getInt("calificaciones"));
	}

	@Test
	public void aFailedSendCanBeSentAgain() throws Exception {
		// no driver has this unit, so the driver's lookup fails
		RuntimeEnvironment.getApplication().getSharedPreferences("MiTaxista", Context.MODE_PRIVATE).edit().putString("Unidad", "U99").commit();
		Calificar calificar = Robolectric.buildActivity(Calificar.class).setup().get();
		// Clicked at once; the driver lookup for U99 fails, so the send does not go through.
		calificar.enviar.performClick();
		waitFor(() -> "Error, no se ha enviado la calificación".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the button is enabled again with its original label, so the rating can
		// be sent once more.
		assertTrue(calificar.enviar.isClickable());
		assertEquals("Enviar calificación", calificar.enviar.getText().toString());
	}

	@Test
	public void aDriverWithoutAPhotoIsShown() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("MiTaxista", Context.MODE_PRIVATE).edit().putString("Unidad", "U14").commit();
		Calificar calificar = Robolectric.buildActivity(Calificar.class).setup().get();
		// Passes as soon as the name shows; there is no photo to wait for, since U14 has none.
		waitFor(() -> calificar.nombretaxista.getText().toString().equals("MARCO RUIZ"));
	}

	@Test
	public void aFacebookUserSharesTheRatingFirst() throws Exception {
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", "1020304050");
		authData.put("access_token", "token");
		// Logs in through Parse's third-party login with Facebook auth data that the test server
		// accepts, which makes the user linked.
		ParseUser.logInWithInBackground("facebook", authData);
		waitFor(() -> ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().isLinked("facebook"));
		Calificar calificar = rate();
		waitFor(() -> shadowOf(calificar).peekNextStartedActivityForResult() != null);
		assertEquals(4, rankOfU03());
		// No dialog yet, because for a Facebook user the share comes before the thank-you.
		assertEquals("", dialogTitle());
		ShadowActivity.IntentForResult share = shadowOf(calificar).getNextStartedActivityForResult();
		assertEquals(FacebookDialog.ACTION_SHARE, share.intent.getAction());
		// the sharing app's part: the share is done
		shadowOf(calificar).receiveResult(share.intent, Activity.RESULT_OK, null);
		// The thank-you dialog appears only once the share result comes back.
		assertEquals("Calificación enviada", dialogTitle());
	}
}
