/*
 * Shows a driver's message, received in the "action" intent extra, in a dialog that only its two
 * buttons can close. "Califícalo" opens the rating screen, "Gracias" just closes this screen, and
 * the back key returns to UserDetailsActivity. The message is also kept in a static field so
 * getMyString can return it later.
 */
package com.mivivik.uio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

public class ConfirmacionesActivity extends Activity{
	/**
	 * Static, so it outlives the activity and is shared by all its instances; each onCreate
	 * overwrites it.
	 */
	static String message;
	
	//  Returns the last message shown by this activity
	public static String getMyString(){
	    return message;   
	 }
	
	//  Goes back to UserDetailsActivity
	  @Override
	  public void onBackPressed() {
		  Intent myIntent = new Intent(this, UserDetailsActivity.class);
          // With CLEAR_TOP, if UserDetailsActivity is already in the task, the activities above it
          // are closed instead of a second copy being stacked.
          myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(myIntent);
		finish();
		 	  }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmaciones);
		 message = getIntent().getStringExtra("action"); // Message passed in the "action" extra

		
		final AlertDialog.Builder confirmacion = new AlertDialog.Builder(this);        
			confirmacion.setTitle("Mensaje de tu taxista");
			confirmacion.setIcon(R.drawable.ic_launcher);
			confirmacion.setMessage(message);
			// Not cancelable, so the dialog stays until one of the two buttons is chosen.
			confirmacion.setCancelable(false);
			confirmacion.setPositiveButton(Html.fromHtml("Califícalo"),
			new DialogInterface.OnClickListener() {
		     	public void onClick(DialogInterface dialog, int id) {	   	
		     		 Intent myIntent = new Intent(ConfirmacionesActivity.this, Calificar.class);
		                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                startActivity(myIntent);
		                 // Finishing keeps this screen from staying under the rating screen.
		                 finish();		     	
		        }
			});
			confirmacion.setNegativeButton(Html.fromHtml("Gracias"),
			new DialogInterface.OnClickListener() {
		     	public void onClick(DialogInterface dialog, final int id) {
		     		finish();
		        }
		    });				
			final AlertDialog alertDialog = confirmacion.create();
			alertDialog.show();		
	}
	

}
