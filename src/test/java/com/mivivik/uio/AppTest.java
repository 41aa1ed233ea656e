package com.mivivik.uio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.parse.ParseTesting;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import parseserver.ParseServer;

/** Runs the app under Robolectric against the Parse server stand-in, with the seed loaded anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static ParseServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = new ParseServer(1337, "stubs/seed.json");
		} else {
			server.reset();
		}
	}

	@After
	public void resetParse() {
		ParseTesting.destroy();
	}

	/** Lets the main looper run until the condition holds, as callbacks arrive from the server. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether the view shows a bitmap loaded from the server rather than a drawable of the app. */
	static boolean showsPhoto(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
	}

	/** The title of the latest dialog shown, or "" before any. */
	static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getTitle());
	}

	/** A REST call to the server, as another app of the backend (the driver's app) makes it. */
	static JSONObject rest(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
		connection.setRequestMethod(method);
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
