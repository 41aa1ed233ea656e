/*
 * Shows the "action" extra from the launching intent in a non-cancelable dialog, whose only button
 * closes the screen.
 */
package com.mivivik.uio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

public class MensOperadorActivity extends Activity {

	/**
	 * Static, so the last message shown stays readable through getMyString after this screen
	 * finishes, and is replaced by each new launch.
	 */
	static String message;

	public static String getMyString() {
		return message;
	}
	
	@Override

	public void onBackPressed() {
		Intent myIntent = new Intent(this, UserDetailsActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(myIntent);
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmaciones);	
		message = getIntent().getStringExtra("action");

		AlertDialog.Builder confirmacion = new AlertDialog.Builder(this);
		confirmacion.setTitle("Mensaje de la Central");
		confirmacion.setIcon(R.drawable.ic_launcher);
		confirmacion.setMessage(message);
		confirmacion.setCancelable(false);
		confirmacion.setPositiveButton(Html.fromHtml("Aceptar"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		AlertDialog alertDialog = confirmacion.create();

		alertDialog.show();
	}

}
