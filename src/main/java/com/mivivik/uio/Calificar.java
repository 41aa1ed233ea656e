/*
 * Lets a rider rate, on five criteria, the driver of the unit saved in the "MiTaxista"
 * preferences, and folds that rating into the driver's Parse record. On creation it finds the
 * "Taxistas" row whose "unidad" matches the saved unit, to show the driver's name and photo.
 * Meanwhile five rating-bar listeners copy each bar's value into a float field. Pressing send
 * averages those fields, fetches the row again, updates its rank and rating count, and saves it.
 * After a successful save, a Facebook-linked user gets a share dialog whose result returns through
 * onActivityResult, and any other user gets a confirmation dialog that closes the screen.
 */
package com.mivivik.uio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class Calificar extends Activity {	
	/**
	 * Tracks the pending Facebook share dialog; it gets the saved state in onCreate and the
	 * dialog's result in onActivityResult.
	 */
	private UiLifecycleHelper uiHelper;
	RatingBar puntualidad,presentacion,precio,limpieza,atencion;
	TextView nombretaxista;
	Button enviar;
	ImageView miTaxista;
	/**
	 * Latest value of each rating bar; a bar the user never touches keeps the field default 0,
	 * which still counts in the average.
	 */
	float punt,pres,prec,lim,aten,resultado; 
	/**
	 * The average truncated to an int, which is the value actually folded into the rank.
	 */
	int res;
	public static final String PREFS_TAXISTA = "MiTaxista";
	String unidad;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    uiHelper = new UiLifecycleHelper(this, null);
	    uiHelper.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_calificar);
		
		nombretaxista =(TextView)findViewById(R.id.txtnombreTaxista);
		miTaxista =(ImageView)findViewById(R.id.imTaxista);
		puntualidad =(RatingBar)findViewById(R.id.ratingBarPun);
		presentacion =(RatingBar)findViewById(R.id.ratingBarPres);
		precio=(RatingBar)findViewById(R.id.ratingBarPre);
		limpieza=(RatingBar)findViewById(R.id.ratingBarLim);
		atencion=(RatingBar)findViewById(R.id.ratingBarAten);
		enviar=(Button)findViewById(R.id.btnEnvCal);
		
		SharedPreferences mitaxista = getSharedPreferences(PREFS_TAXISTA, MODE_PRIVATE);
		
		// Without a saved unit, the lookup searches for the literal "mi unidad".
		unidad=mitaxista.getString("Unidad", "mi unidad");
		
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Taxistas");
		query.whereEqualTo("unidad", unidad);
		query.getFirstInBackground(new GetCallback<ParseObject>() {
	      @Override
	      public   void done(ParseObject object, ParseException e) {
	    	// On any error the callback does nothing, so the name and photo keep their layout
	    	// contents.
	    	if(e==null){
	    	  String nombreTaxi=object.getString("taxista");
	          nombretaxista.setText(nombreTaxi.toUpperCase());
	          ParseFile fileObject = (ParseFile)object.get("foto");
	          // A driver may have no photo
	          if (fileObject != null) {
	          fileObject.getDataInBackground(new GetDataCallback() {
	               public void done(byte[] data, ParseException e) {
	                 if (e == null) {
	                   Log.d("test", "We've got data in data.");
	          
	                   // The downloaded bytes are decoded whole into a Bitmap for the driver's
	                   // picture.
	                   Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
	                                   
	                   miTaxista.setImageBitmap(bmp);
	                 } else {
	                   Log.d("test", "There was a problem downloading the data.");
	                 }
	               }
	             });
	          }
	    	}
						}
		});
	      
		// The listeners only record the value; nothing is sent until the send button is pressed.
		puntualidad.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				punt=rating;			
		        }
		  });
		
		presentacion.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				pres=rating;		
		        }
		  });
		
		precio.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				prec=rating;			
		        }
		  });
		
		limpieza.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				lim=rating;
		}
		  });
		
		atencion.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				aten=rating;
		}
		  });

		
		enviar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Animation animAlpha = AnimationUtils.loadAnimation(Calificar.this, R.anim.button_anim);
		    	enviar.setAnimation(animAlpha);
				// The button is disabled before the request so another tap cannot send the same
				// rating again while it is in flight; envioFallido re-enables it.
				enviar.setClickable(false);
				enviar.setBackgroundResource(R.drawable.btn_null);
				enviar.setText("Enviado...");		
				// Example: bars 5, 4, 4, 3, 4 give 20 / 5 = 4.0 and res 4; bars 5, 5, 4, 4, 4 give
				// 4.4, which is also truncated to res 4.
				resultado=(punt+pres+prec+lim+aten)/5;
				res=(int)resultado;
				
				SharedPreferences mitaxista = getSharedPreferences(PREFS_TAXISTA, MODE_PRIVATE);
				
				// The unit is read again at send time, so the rating goes to the unit stored now.
				unidad=mitaxista.getString("Unidad", "mi unidad");			
				ParseQuery<ParseObject> query = ParseQuery.getQuery("Taxistas");
				query.whereEqualTo("unidad", unidad);
				query.getFirstInBackground(new GetCallback<ParseObject>() {
			      @Override
			      public   void done(ParseObject object, ParseException e) {
			    	if(e==null){
			    		// The rank is the mean of all the driver's ratings; "calificaciones" counts them
			    		int calificaciones = object.getInt("calificaciones");
			    		// All integer arithmetic, truncated at each save: rank 4 over 3 ratings
			    		// plus res 5 gives (12 + 5) / 4 = 17 / 4 = 4.
			    		object.put("rank", (object.getInt("rank") * calificaciones + res) / (calificaciones + 1));
			    		object.put("calificaciones", calificaciones + 1);
					// The dialogs only follow a successful save; a failed save or a failed lookup
					// restores the button through envioFallido.
					object.saveInBackground(new SaveCallback(){

						@Override
						public void done(ParseException e) {
							if (e==null){
								ParseUser currentUser = ParseUser.getCurrentUser();	        
								// Linked users get the share dialog instead of the confirmation;
								// their confirmation appears from onActivityResult once the share
								// completes.
								if (ParseFacebookUtils.isLinked(currentUser)) {
									String applicationName = "MiviVik";
									
								    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(Calificar.this)
								            .setLink("https://play.google.com/store/apps/details?id=com.mivivik.uio")
								            .setPicture("https://fbcdn-photos-b-a.akamaihd.net/hphotos-ak-xaf1/t39.2081-0/p128x128/10734299_1017026864989514_1177621198_n.png")
								            .setDescription("He utilizado recientemente la aplicacion de " + applicationName)
								            .setName("He calificado una carrera realizada por Mivivik")
	
								            .build();
								    // Registering the pending call lets uiHelper match the
								    // returned result to this dialog in onActivityResult.
								    uiHelper.trackPendingDialogCall(shareDialog.present());
								    
								} else {
									 final AlertDialog.Builder confirmacion = new AlertDialog.Builder(Calificar.this);        
										confirmacion.setTitle("Calificación enviada");
										confirmacion.setIcon(R.drawable.ic_launcher);
										confirmacion.setMessage("Hemos enviado la calificación, muchas gracias");
										// Not cancelable, so the only way out is "Regresar", which
										// finishes the activity.
										confirmacion.setCancelable(false);
										confirmacion.setPositiveButton("Regresar",	
										new DialogInterface.OnClickListener() {
											     	public void onClick(DialogInterface dialog, int id) {	   	
											     		finish();
											        }
										});
										
										final AlertDialog alertDialog = confirmacion.create();
										alertDialog.show();
									
									
								}
							} else {
								envioFallido();
							}
						}
							
						
					});
			    	} else {
			    		envioFallido();
			    	}
						
					}
				});
					
				
			}
		});	
	}

	/** The lookup or the save failed: the rating is not sent, and the button sends it again. */
	private void envioFallido() {
		// Undoes the disabled state set when the rating was sent, so the user can try again.
		enviar.setClickable(true);
		enviar.setBackgroundResource(R.drawable.boton_selec);
		enviar.setText("Enviar calificación");
		Toast.makeText(getApplicationContext(), "Error, no se ha enviado la calificación", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	        // uiHelper dispatches the result of the tracked share dialog to onError or onComplete;
	        // on error only a log line is written, so the screen stays open with the button
	        // disabled.
	        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	            @Override
	            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	                Log.e("Activity", String.format("Error: %s", error.toString()));
	            }

	            @Override
	            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	                Log.i("Activity", "Success!");
	                
                	 // Same confirmation as for users without a linked account, shown once the
                	 // share has completed.
                	 final AlertDialog.Builder confirmacion = new AlertDialog.Builder(Calificar.this);        
					confirmacion.setTitle("Calificación enviada");
					confirmacion.setIcon(R.drawable.ic_launcher);
					confirmacion.setMessage("Hemos enviado la calificación, muchas gracias");
					confirmacion.setCancelable(false);
					confirmacion.setPositiveButton("Regresar",	
					new DialogInterface.OnClickListener() {
						     	public void onClick(DialogInterface dialog, int id) {	   	
						     		finish();
						        }
					});
					
					final AlertDialog alertDialog = confirmacion.create();
					alertDialog.show();
				
	            }
	        });
	}
}
