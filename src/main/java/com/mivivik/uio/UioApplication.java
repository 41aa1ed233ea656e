package com.mivivik.uio;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseUser;

/**
 * Initialises Parse against the server named in res/values, with the local datastore that the
 * favourite addresses are pinned to, and an automatic user for every screen.
 */
public class UioApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.enableLocalDataStore()
				.build());
		ParseUser.enableAutomaticUser();
	}
}
