/*
 * Requests a taxi for the signed-in user and follows the ride until a driver takes it. onStartMap
 * reads the user's stored location and saves a new Carrera record. It then pushes a request to up
 * to 30 of the nearest drivers marked active and authorised, and starts RemoteDataTask, which
 * re-reads that Carrera after each answer, pulsing a search circle and redrawing driver markers
 * until its confirmado field turns true. On confirmation the driver's card fills the screen and
 * resultadoTaxista redraws client and driver every two minutes on Handler h. The fields objectId,
 * confirmado, corriendo and munidad carry the ride's state between these callbacks, and onDestroy
 * stops both Handler timers and the poll.
 */
package com.mivivik.uio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UbicacionTaxitasActivity extends FragmentActivity{ 
	
	/**
	 * Last marker added by LoadTaxis; the full set needed for removal is kept in markers.
	 */
	Marker marker;
	SupportMapFragment fm;
	private GoogleMap map;
	Button cancelar, llamar;
	/**
	 * cliente is the user's stored position, set before the Carrera is saved, so the poll has a
	 * centre by the time it starts; taxi is the assigned driver's latest position.
	 */
	LatLng cliente, taxi;
	ParseGeoPoint mcliente, mtaxi, point;
	/**
	 * objectId identifies the saved Carrera for the poll and every cancel path; munidad is the
	 * confirmed driver's unit, which targets the cancel push and the driver re-queries; telefono
	 * holds the driver's phone for the call button.
	 */
	String munidad, objectId, telefono;
	/**
	 * h drives the two-minute tracking redraw started by resultadoTaxista; t drives the ten-minute
	 * close timer of tiempoActivo.
	 */
	Handler h;
	Handler t;
	TextView taxista;
	TextView unidad;
	TextView modelo;
	ImageView taxistaProf;
	float velocidadpro =300;
	Vibrator v;
	RatingBar ratingbar;
	/**
	 * corriendo is a stop flag the poll reads after each unconfirmed answer; confirmado is a boxed
	 * copy of the Carrera's confirmado field and starts out null, which is why it is compared with
	 * Boolean.TRUE.equals.
	 */
	Boolean corriendo = false, confirmado;
	/**
	 * Period in ms of the tracking redraw, set to 120000 by resultadoTaxista.
	 */
	int delay;
	/**
	 * search is the circle of the current poll pass, replaced by DrawCircle; radio is its radius
	 * in metres, which only ever holds 0 or 800.
	 */
	Circle search;
	double radio = 0;
	ParseUser currentUser;
	LinearLayout mitaxista;
	/**
	 * SharedPreferences file from which onStartMap reads the address, phone and voucher for the
	 * ride.
	 */
	public static final String PREFS_DIR_TEL = "MiDireccionTel";
	/**
	 * File where the poll stores the confirmed unit under the key Unidad.
	 */
	public static final String PREFS_TAXISTA = "MiTaxista";
	/**
	 * Rebuilt per driver in onStartMap, so it holds only the driver currently being notified.
	 */
	private List<TaxiPopulation> taxipopulationlist = null;
	LatLng taxi1;
	LatLng taxi2;
	LatLng taxi3;
	LatLng taxi4;
	LatLng taxi5;
	LatLng taxi6;
	LatLng taxi7;
	LatLng taxi8;
	LatLng taxi9;
	LatLng taxi10;
	LatLng taxistas;
	/**
	 * Markers drawn by the last LoadTaxis pass, kept so the next pass can remove them.
	 */
	List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Nearby drivers from the onStartMap query; empty until that query answers, so LoadTaxis draws
	 * nothing before then.
	 */
	List<ParseObject> obj = new ArrayList<ParseObject>();
	float tiempo;
	Location locationA;
	Location locationB;
	float distancia;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubicacion_taxitas);	

			v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			ratingbar = (RatingBar)findViewById(R.id.ratingBar);
			llamar = (Button)findViewById(R.id.btnLlamada);
			
			cancelar=(Button)findViewById(R.id.btnCancelar);
			// Both buttons stay hidden and inert until resultadoTaxista shows them once a driver
			// has confirmed.
			llamar.setClickable(false);
			cancelar.setClickable(false);
			cancelar.setVisibility(View.GONE);
			llamar.setVisibility(View.GONE);
			fm=(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
			// map is taken straight from the fragment and used at once by onStartMap and by every
			// later callback.
			map=fm.getMap();
			// Starts the ride request; everything after this point happens in Parse callbacks and
			// Handler runnables.
			onStartMap();
			
		cancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The button is disabled and relabelled before any network call, so it cannot
				// start a second cancel while this one runs.
				Animation animAlpha = AnimationUtils.loadAnimation(UbicacionTaxitasActivity.this,R.anim.button_anim);
				cancelar.setAnimation(animAlpha);
				cancelar.setClickable(false);
				cancelar.setBackgroundResource(R.drawable.btn_null);
				cancelar.setText("Cancelado..."); 
				
				// The button is only made visible by resultadoTaxista, which runs after munidad is
				// set from the confirmed driver, so the push below has a unit to target.
				final ParseQuery<ParseObject> query = ParseQuery.getQuery("Carrera");
				  query.getInBackground(objectId, new GetCallback<ParseObject>() {
				  
				  
				  public void done(ParseObject carrera, ParseException e) {	
			        	      if (e == null) {
			        	    	  // The pickup address is read here so it can go into the cancel
			        	    	  // message sent to the driver.
			        	    	  final String direccion = carrera.getString("direccion_inicio");
			        	    	  carrera.put("cancelada", true);
			        	    	  carrera.saveInBackground(new SaveCallback() {
				        	    		
				        	    		@Override
				        	    		public void done(ParseException e) {
				        	    			// The push is sent only once cancelada is stored; a
				        	    			// failed save leaves the screen as it is, with the
				        	    			// button disabled.
				        	    			if (e==null) {
				        	    				
				        	    				JSONObject object = new JSONObject();
				        						try {
				        							object.put("action", "com.libertaxistas.uio.CANCELACION_PUSH");
				        							object.put("string", "Cancelar la carrera solicitada hace un momento para  "+nombreApellido()+" a "+direccion);
				        						} catch (JSONException e2) {
				        							e2.printStackTrace();
				        						}
				        						// Targets installations whose unidad field equals
				        						// the driver's unit, unlike the request pushes in
				        						// onStartMap, which go to a channel named after the
				        						// unit.
				        						ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
				        						query.whereEqualTo("unidad", munidad);			
				        						
				        			        	ParsePush push = new ParsePush();
				        			        	push.setQuery(query);
				        			        	push.setData(object);
				        			        	push.sendInBackground(new SendCallback() {
													
													@Override
													public void done(ParseException e) {
														// The dialog appears only if the push went out; it
														// cannot be dismissed, so the way out is its button,
														// which finishes the activity.
														if (e==null) {
															AlertDialog.Builder cancelacion = new AlertDialog.Builder(UbicacionTaxitasActivity.this);
															cancelacion.setCancelable(false);
															cancelacion.setTitle("Hemos cancelado su unidad correctamente.");
															cancelacion.setIcon(R.drawable.taxi_cancelado);
															cancelacion.setMessage("La unidad ha sido cancelada, por favor regresa al inicio");
															cancelacion.setCancelable(false);
															cancelacion.setPositiveButton("Regresar al Inicio.", new DialogInterface.OnClickListener() {
																	
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
															    			finish();
															    		}
																	});
															final AlertDialog alertDialog = cancelacion.create();
																	alertDialog.show();	
														}
													}
												});  
					        	      }
			        	    		}
			        	    		  
								});	        	      
				
				  }
			  }
			});
			}						
			
		});
		
		llamar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away, without the dialer confirming, and needs the
				// CALL_PHONE permission. telefono comes from the driver's "telefono" field.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telefono));
				startActivity(intent);
			}
		});
		

	}
	/**
	 * Creates the ride. The user is fetched again by id so its stored location field is read from
	 * the server; that point becomes cliente and the Carrera's inicio. objectId exists only after
	 * the Carrera save succeeds, so the poll and the driver pushes both start inside the save
	 * callback.
	 */
	protected void onStartMap() {
		
			currentUser = ParseUser.getCurrentUser();
			
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.getInBackground(currentUser.getObjectId(), new GetCallback<ParseUser>()
			{
			    public void done(ParseUser object, ParseException e) {
			    	if (e == null) {
			    		
			    		// The ride starts from the location stored on the user record, not from a
			    		// fresh device fix.
			    		cliente = new LatLng(object.getParseGeoPoint("location").getLatitude(), object.getParseGeoPoint("location").getLongitude());
	
			    		map.addMarker(new MarkerOptions().position(cliente).title("Mi ubicación actual").draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.thumb))).showInfoWindow();
	
			    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(cliente, 15));
			    		
			    		mcliente = new ParseGeoPoint(cliente.latitude, cliente.longitude);
	
			    		
			    		// When the user never stored these values, the defaults such as mi
			    		// direccion are saved into the Carrera as they are.
			    		SharedPreferences data = getSharedPreferences(PREFS_DIR_TEL, MODE_PRIVATE);
		         		final String direccion = data.getString("Direccion", "mi direccion");
		         		// This local telefono is the client's number and hides the field that
		         		// later holds the driver's number.
		         		final String telefono = data.getString("Telefono", "mi telefono");
		         		final String voucher = data.getString("Voucher", "ninguno");
		         		
		         			final ParseObject carrera = new ParseObject("Carrera");
			    		    carrera.put("user", nombreApellido());
			    		    carrera.put("inicio", mcliente);
			    		    carrera.put("direccion_inicio",direccion);
			    		    carrera.put("voucher", voucher);
			    		    carrera.put("telef_cliente", telefono);
			    		    carrera.put("fuente", "APP");
			    		    // The poll treats the ride as pending for as long as confirmado stays
			    		    // false.
			    		    carrera.put("unidad", "Unidad por confirmar");
			    		    carrera.put("confirmado", false);
			    		    
			    		    carrera.saveInBackground(new SaveCallback() {
								
								@Override
								public void done(ParseException e) {
									if (e == null) {
										  
			    		    		  objectId = carrera.getObjectId();			    		    		
			    		    		  // Starts the confirmation poll, which needs objectId. Each pass
			    		    		  // re-issues itself until corriendo is true or the ride is confirmed.
			    		    		  new RemoteDataTask().execute();
			    		    		  
			    		    		  final ParseQuery<ParseObject> query = ParseQuery.getQuery("Taxistas");
									 // Nearest first, at most 30, and only drivers with gps_activo
									 // and autorizado both true.
									 query.whereNear("location", mcliente).setLimit(30).whereEqualTo("gps_activo", true).whereEqualTo("autorizado", true);
									 // Found in the background: this callback runs on the main thread
									 query.findInBackground(new FindCallback<ParseObject>() {
									 public void done(List<ParseObject> ob, ParseException e2) {
									 if (e2 == null) {
						        			
									 // Kept for LoadTaxis, which redraws these positions on every
									 // pending poll answer.
									 obj = ob;
									 
						        		 for(ParseObject taxista:ob){
						        			 
						        			// A fresh list per driver means get(0) below is the
						        			// driver of this iteration.
						        			taxipopulationlist = new LinkedList<TaxiPopulation>();
						        			TaxiPopulation maps = new TaxiPopulation();
						        			maps.setUnidad((String)taxista.get("unidad"));
						        			maps.setTaxi(taxista.getParseGeoPoint("location"));

											taxipopulationlist.add(maps);
											
											JSONObject object = new JSONObject();
											try {
												object.put("action", "com.libertaxistas.uio.RECIEVE_PUSH");
												object.put("string", "Nueva solicitud de taxi para "+nombreApellido());
											} catch (JSONException e3) {
												e3.printStackTrace();
											}
										        	
											 ParsePush push = new ParsePush();
											 // Each driver gets the request on the channel named
											 // after its unit; when no drivers are found, no push
											 // is sent.
											 push.setChannel(taxipopulationlist.get(0).getUnidad());
											 push.setData(object);
											 push.setExpirationTimeInterval(0);
											 push.sendInBackground();
								        		}
										  	
			      
								} else {
									e2.printStackTrace();
								}
									 }
									 });
							        		
										
									}
								}
							});	
			        		
			        	    	} 
			        	    
			      
			    }
			    }
			    
			);
			
			super.onStart();
		}				
	/**
	 * Redraws one marker per driver in obj. Every marker of the previous pass is removed before
	 * the list is refilled.
	 */
	public void LoadTaxis(){ 
		
		 for (Marker old : markers) {
				old.remove();
			}
			markers.clear();
		 
		
			  // With an empty obj the old markers are still removed and none are drawn.
			  for (int i = 0; i < obj.size(); i++) {
				  
				  
			      final double latitud = obj.get(i).getParseGeoPoint("location").getLatitude();
			      final double longitud = obj.get(i).getParseGeoPoint("location").getLongitude();
			      // marker ends up holding the last one drawn.
			      marker = map.addMarker(new MarkerOptions().position(new LatLng(latitud, longitud)).title("Taxista").draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));	    

				        markers.add(marker);
				        
				   }
				
				}				
			
		
	/**
	 * Called from the poll when the ride is confirmed: it shows the call and cancel buttons, draws
	 * and centres on the driver at once, then repeats the redraw every delay ms on h and vibrates
	 * for 500 ms.
	 */
	public void resultadoTaxista(){
		cancelar.setClickable(true);
		llamar.setClickable(true);
		cancelar.setVisibility(View.VISIBLE);
		llamar.setVisibility(View.VISIBLE);
		
		// A new Handler on the main thread; onDestroy clears all of its pending runnables.
		h = new Handler();
	     
		 // 1000*60*2 = 120000 ms, two minutes between redraws.
		 delay = 1000*60*2;
		 
		 // First draw right away, so the driver shows before the first two-minute tick.
		 final ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Taxistas");
		 query2.whereEqualTo("unidad", munidad);
	        query2.getFirstInBackground(new GetCallback<ParseObject>() {
	        	
	        	
	        	public void done(ParseObject object, ParseException e) {	
	        	      if (e == null) {
	        			 telefono = object.getString("telefono");
		
		        	      mtaxi = object.getParseGeoPoint("location");
		        	      
		        	      	taxi =new LatLng(mtaxi.getLatitude(),mtaxi.getLongitude());
		        	      	
		        	      	map.addMarker(new MarkerOptions().position(taxi).title("Mi Taxi").draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi))).showInfoWindow();
		        	
			    		// Zoom 13 is wider than the 15 used on the client's position in
			    		// onStartMap.
			    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(taxi, 13));
		
			    		map.setTrafficEnabled(true);
			    		map.setMyLocationEnabled(true);	  
	
	        	      }  
	        	 }
	          
	        });

	        h.postDelayed(new Runnable(){
	            public void run(){

		        	// Each tick wipes every marker, then redraws the client and driver from fresh
		        	// server reads, so old positions do not pile up on the map.
		        	map.clear();
			
			currentUser = ParseUser.getCurrentUser();
			
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.getInBackground(currentUser.getObjectId(), new GetCallback<ParseUser>()
			{
			    public void done(ParseUser object, ParseException e) {
			    	if (e == null) {
			    		
			    		cliente = new LatLng(object.getParseGeoPoint("location").getLatitude(), object.getParseGeoPoint("location").getLongitude());
	
			    		map.addMarker(new MarkerOptions().position(cliente).title("Mi ubicación actual").draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.thumb))).showInfoWindow();
	
			    		
		        	    }
			      
			    }
			    }
			    
			);
		 
		 // Same lookup as the first draw; this answer and the client's arrive in either order, and
		 // each adds its own marker.
		 final ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Taxistas");
		 query2.whereEqualTo("unidad", munidad);
	        query2.getFirstInBackground(new GetCallback<ParseObject>() {
	        	
	        	
	        	public void done(ParseObject object, ParseException e) {	
	        	      if (e == null) {
	        			 telefono = object.getString("telefono");
		
		        	      mtaxi = object.getParseGeoPoint("location");
		        	      
		        	      	taxi =new LatLng(mtaxi.getLatitude(),mtaxi.getLongitude());
		        	      	
		        	      	map.addMarker(new MarkerOptions().position(taxi).title("Mi Taxi").draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi))).showInfoWindow();
		        	
			    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(taxi, 13));
		
			    		map.setTrafficEnabled(true);
			    		map.setMyLocationEnabled(true);	  
	
	        	      }  
	        	 }
	          
	        });
	        	     
	            // Re-posts itself, so the redraw continues until onDestroy removes h's callbacks.
	            h.postDelayed(this, delay);
	            }
	        }, delay);
	        
	        v.vibrate(500);
	        	
	}
	//***************************************************************************************************************
	private String nombreApellido() {
		
		// Gives the Facebook profile name for linked users and the username otherwise; any
		// exception caught below leaves it null.
		String nombreApellido = null;
		
		// Read from the field currentUser set in onStartMap, before the local on the next line
		// hides it; a missing profile makes getString throw inside the try, so null is returned.
		JSONObject userProfile = currentUser.getJSONObject("profile"); 
      ParseUser currentUser = ParseUser.getCurrentUser();
      
      // A null current user takes the else branch, where getUsername throws and is caught, giving
      // null.
      if ((currentUser != null) && ParseFacebookUtils.isLinked(currentUser)) {  
          try { 
           nombreApellido = userProfile.getString("name"); 
         
         } catch (Exception e){ 
           e.printStackTrace();  
         } 
      } else {
      
          try { 
          	    nombreApellido = currentUser.getUsername();
           } catch (Exception e){ 
             e.printStackTrace();
          }
      }
      
      return nombreApellido ;

		}
	@Override
	protected void onPause() {

		// Same driver lookup and redraw as resultadoTaxista, run on every pause; the answer may
		// arrive after the activity is already in the background.
		final ParseQuery<ParseObject> query2 = ParseQuery.getQuery("Taxistas");
		 query2.whereEqualTo("unidad", munidad);
	        query2.getFirstInBackground(new GetCallback<ParseObject>() {
	        	
	        	
	        	public void done(ParseObject object, ParseException e) {	
	        	      if (e == null) {
	        			 telefono = object.getString("telefono");
		
		        	      mtaxi = object.getParseGeoPoint("location");
		        	      
		        	      	taxi =new LatLng(mtaxi.getLatitude(),mtaxi.getLongitude());
		        	      	
		        	      	map.addMarker(new MarkerOptions().position(taxi).title("Mi Taxi").draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi))).showInfoWindow();
		        	
			    		map.animateCamera(CameraUpdateFactory.newLatLngZoom(taxi, 13));
		
			    		map.setTrafficEnabled(true);
			    		map.setMyLocationEnabled(true);	  
	
	        	      }  
	        	 }
	          
	        });
		
		
		super.onPause();
	}
	/**********************************************************************************/
	 @Override
	 public void onBackPressed() {

				// Once the ride is confirmed, back only sends the task to the background and arms
				// the ten-minute close timer; before that, the user chooses between cancelling and
				// minimising.
				try {
			 // confirmado stays null until the first poll returns; the ride is then unconfirmed.
			 if (Boolean.TRUE.equals(confirmado)) {
					  moveTaskToBack(true);
					  tiempoActivo();
				}else {
					AlertDialog.Builder cancelar = new AlertDialog.Builder(UbicacionTaxitasActivity.this);
						cancelar.setTitle("¿Deseas cancelar la carrera?");
						cancelar.setMessage("Presiona CANCELAR para cancelar la solicitud de taxi, o presiona MINIMIZAR para mantener la solicitud y minimizar la actividad."); 
						cancelar.setIcon(R.drawable.ic_launcher);
						cancelar.setCancelable(false);
						cancelar.setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
							  
							@Override
							public void onClick(DialogInterface dialog, int which) {
								  ParseQuery<ParseObject> query = ParseQuery.getQuery("Carrera");
								  // Fetches the Carrera by objectId, so cancelling writes to the
								  // server record and not to a local copy.
								  query.getInBackground(objectId, new GetCallback<ParseObject>() {
									  
										public void done(ParseObject object, ParseException e) {
								        	      if (e == null) {
								        	    		  // confirmado is read again when the fetch returns,
								        	    		  // because a poll answer may have confirmed the ride
								        	    		  // while the dialog was open; a confirmed ride is
								        	    		  // then left untouched and the user is pointed to the
								        	    		  // cancel button.
								        	    		  if (Boolean.TRUE.equals(confirmado)) {					        	    			  
								        	    			  
								        				      final AlertDialog alertDialog = cancelar.create();
								        				      alertDialog.dismiss();
								        				      
								        				      final AlertDialog.Builder ok = new AlertDialog.Builder(UbicacionTaxitasActivity.this);
								        				      ok.setTitle("Tu carrera ya ha sido confirmada!!");
								        				      ok.setMessage("Para cancelarla usa el boton CANCELAR TAXI en la parte inferior.");
								        				      ok.setIcon(R.drawable.quest2);
								        				      ok.setCancelable(true);
								        							
																ok.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        								
																	public void onClick(DialogInterface dialog, int which) {		
																		
																	}});									
																	
																	   
																   final AlertDialog alertDialog1 = ok.create();
											        			       alertDialog1.show();	    		     
								        	    		  }else{
								        	    			  
									        	    		  // The save is not awaited: corriendo stops the poll
									        	    		  // at its next answer and finish runs at once.
									        	    		  object.put("cancelada", true);
									        	    		  object.saveInBackground();
									        	    		  corriendo = true;
									        	    		  finish();
					
								        	    		  }
								        	    	  }
								        	      }					        	
									});	 								
									}});									
				        		// Minimising keeps the request open and the poll running until the
				        		// close timer finishes the activity.
				        		cancelar.setNegativeButton("Minimizar", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										
										moveTaskToBack(true);
										tiempoActivo();
										
										}});
				    				
									final AlertDialog alertDialog = cancelar.create();
									alertDialog.show();	    
				} }catch (Exception e) {
					e.printStackTrace();
				}
			}
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
	   super.onCreateOptionsMenu(menu);
	   getMenuInflater().inflate(R.menu.home, menu);
	return true;
   } 
   @Override 
   public boolean onOptionsItemSelected(MenuItem item) {
       // The superclass result is ignored; every item returns true.
       super.onOptionsItemSelected(item);
	   switch(item.getItemId()) {
       // Only the home item is handled; any other item just returns true.
       case R.id.home: {
   			try {

			 // A confirmed ride only offers leaving, since cancelling it goes through the cancel
			 // button; null and false both get the cancel-or-minimise dialog.
			 if (Boolean.TRUE.equals(confirmado)) {
				 
					final AlertDialog.Builder confirmacion = new AlertDialog.Builder(UbicacionTaxitasActivity.this);
					confirmacion.setTitle("Regresar a Inicio");
					confirmacion.setIcon(R.drawable.ic_launcher);
					confirmacion.setMessage("Si regresas al inicio, ya no podrás seguir rastreando tu taxi. "+
							"Si deseas minimizar y seguir rastreando tu taxi despues, use el boton '"+
							"Atras' de su dispositivo. (Implica uso de datos). ");
					confirmacion.setCancelable(false);
					confirmacion.setPositiveButton("Inicio",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Leaving stops the polling loop. The tracking redraw keeps
									// its own Handler schedule until the screen is destroyed.
									corriendo=true;
									finish();
								}

							}); 
					// Aceptar closes the dialog and keeps tracking.
					confirmacion.setNegativeButton("Aceptar",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}

							});

					final AlertDialog alertDialog = confirmacion.create();
					alertDialog.show();
				}else if (confirmado == null) {
					AlertDialog.Builder cancelar = new AlertDialog.Builder(UbicacionTaxitasActivity.this);
						cancelar.setTitle("¿Deseas cancelar la carrera?");
						cancelar.setMessage("Presiona CANCELAR para cancelar la solicitud de taxi, o presiona MINIMIZAR para mantener la solicitud y minimizar la actividad."); 
						cancelar.setIcon(R.drawable.ic_launcher);
						cancelar.setCancelable(false);
					cancelar.setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
						  
						@Override
						public void onClick(DialogInterface dialog, int which) {
							  ParseQuery<ParseObject> query = ParseQuery.getQuery("Carrera");
							  query.getInBackground(objectId, new GetCallback<ParseObject>() {
								  
									public void done(ParseObject object, ParseException e) {
							        	      if (e == null) {
							        	    		  // Unlike the back-button path, this branch and the
							        	    		  // false branch cancel without reading confirmado
							        	    		  // again when the fetch returns.
							        	    		  object.put("cancelada", true);
							        	    		  object.saveInBackground();
							        	    		  corriendo = true;
							        	    		  finish();
									}
								}
							});										
			        					
			        		}});									
			        		cancelar.setNegativeButton("Minimizar", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {	
															moveTaskToBack(true);
															tiempoActivo();
														}
									});
				    				
									final AlertDialog alertDialog = cancelar.create();
									alertDialog.show();	    
				}else {
					AlertDialog.Builder cancelar = new AlertDialog.Builder(UbicacionTaxitasActivity.this);
					cancelar.setTitle("¿Deseas cancelar la carrera?");
					cancelar.setMessage("Presiona CANCELAR para cancelar la solicitud de taxi, o presiona MINIMIZAR para mantener la solicitud y minimizar la actividad."); 
					cancelar.setIcon(R.drawable.ic_launcher);
					cancelar.setCancelable(false);
					cancelar.setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
							  
								@Override
							public void onClick(DialogInterface dialog, int which) {
								ParseQuery<ParseObject> query = ParseQuery.getQuery("Carrera");
								query.getInBackground(objectId, new GetCallback<ParseObject>() {
									  
								public void done(ParseObject object, ParseException e) {
									if (e == null) {
									   object.put("cancelada", true);
									   object.saveInBackground();
									   corriendo = true;
									   finish();
									}
								}
							});										
													
										}});									
													cancelar.setNegativeButton("Minimizar", new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	
																	moveTaskToBack(true);
																	tiempoActivo();
																	
																	}});
															
																final AlertDialog alertDialog = cancelar.create();
																alertDialog.show();
				} }catch (Exception e) {
					e.printStackTrace();
				}
   			
       }
   }
       return true;
   }
   @Override
   protected void onDestroy() {
	   // The confirmation poll, the tracking redraw and the minimise timer end with the screen.
	   corriendo = true;
	   // Either handler may never have been created, hence the null checks; passing null removes
	   // every pending runnable and message.
	   if (h != null) {
		   h.removeCallbacksAndMessages(null);
	   }
	   if (t != null) {
		   t.removeCallbacksAndMessages(null);
	   }
	   super.onDestroy();
   }
   public void tiempoActivo(){
		// 1000*60*10 = 600000 ms: ten minutes after minimising, the activity finishes unless it
		// was destroyed first.
		int tiempoRun =1000*60*10;
        	// One handler for every minimise, so that destroy releases all of their timers
        	if (t == null) {
        		t = new Handler();
        	}
        	t.postDelayed(new Runnable() {
    			@Override
    			public void run() {
	    			finish();
	        		// finish leads to onDestroy, which clears this re-post together with any other
	        		// timers on t.
	        		t.postDelayed(this, tiempoRun);}
    		}, tiempoRun);
   }		
	/**********************************************************************************/
			          
			 	    private class RemoteDataTask extends AsyncTask<Void, Void, Void> { 
			    
			 	       
			 	        /**
			 	         * doInBackground only issues an asynchronous get and returns null at once,
			 	         * so the task ends before any answer arrives; the work happens in the
			 	         * callback.
			 	         */
			 	        @Override
			 	        protected Void doInBackground(Void... params) {  
			 	        	
			 	        
			 	        	final ParseQuery<ParseObject> query = ParseQuery.getQuery("Carrera");
							 // objectId is set by the Carrera save in onStartMap, which starts this
							 // poll.
							 query.getInBackground(objectId, new GetCallback<ParseObject>() {
								
								
							// Views and the map are updated directly from this callback.
							public void done(ParseObject object, ParseException e) {
										if (e == null) {
											
											
											
											// getBoolean gives false for a missing field, so
											// confirmado is non-null after the first successful
											// answer.
											confirmado = object.getBoolean("confirmado");
											final String unidadT = object.getString("unidad");
											  final String taxistaT = object.getString("taxista");
											  if (confirmado) {	
												  
												  SharedPreferences data = getSharedPreferences(PREFS_TAXISTA, MODE_PRIVATE);
											         SharedPreferences.Editor editor = data.edit();
												
														
														editor.putString("Unidad", unidadT);
														// commit writes synchronously, so Unidad is stored
														// before the driver lookup starts.
														editor.commit();
												
												final ParseQuery<ParseObject> query = ParseQuery.getQuery("Taxistas"); 
												    
					 							  // Looks the driver up by both the name and the unit
					 							  // taken from the Carrera.
					 							  query.whereEqualTo("taxista", taxistaT);
					 							  query.whereEqualTo("unidad", unidadT);
					 							  query.getFirstInBackground(new GetCallback<ParseObject>() {
					  								  
														
					  								  
					  								  
					  							public void done(ParseObject object, ParseException e) {	
					  								    	    if (e == null) {
					  								    	    	
					  								    	    	final int rank = object.getInt("rank");	  		     
					  								    	    	final ParseFile fileObject = (ParseFile)object.get("foto");	
					  								    	    final String mtaxista = object.getString("taxista");	
					
					  								    	    final String modeloT = object.getString("modelo");
					  								    	    
					  								    	    // rank is an int, so the bar shows whole stars.
					  								    	    ratingbar.setRating(rank);
					  								    	    
					  								    	    // munidad and telefono set here feed the cancel
					  								    	    // push, the call button and the two-minute redraw.
					  								    	    munidad = object.getString("unidad");	  								    	    
					  								    	    telefono = object.getString("telefono");
					  								    	  
					  								    	    mitaxista = (LinearLayout)findViewById(R.id.lnTaxista);
					  								    	taxista = (TextView)findViewById(R.id.tvTaxistaResult);
					  								    	unidad = (TextView)findViewById(R.id.tvUnidadResult);
					  								    	modelo = (TextView)findViewById(R.id.tvModeloResult);   
					  								    	  taxistaProf = (ImageView) findViewById(R.id.taxiProfilePicture);
					  								    	    
					  								    	    taxista.setText(mtaxista.toUpperCase());
					  								    	    unidad.setText(munidad);
					  								    	    modelo.setText(modeloT);
					  								    	    
					  								    	  // A driver may have no photo
					  								    	  if (fileObject != null) {
					  								    	  // Photo bytes are fetched separately; the rest of
					  								    	  // the card is shown without waiting for them.
					  								    	  fileObject.getDataInBackground(new GetDataCallback() {
					                                              public void done(byte[] data, ParseException e) {
					                                              if (e == null) {
					                                                Log.d("test", "We've got data in data.");
					                                                // Decode the Byte[] into
					                                                // Bitmap
					                                                Bitmap bmp = BitmapFactory.decodeByteArray(data, 0,
					                                                    data.length);

					                                                taxistaProf.setImageBitmap(bmp);
					                                                } else {
					                                                Log.d("test",
					                                                    "There was a problem downloading the data.");
					                                                }
					                                              }
					                                            });
					  								    	  }
					  								    	  mitaxista.setVisibility(View.VISIBLE);
					  								    	    // Clears the search circle and the driver markers
					  								    	    // before switching to tracking.
					  								    	    map.clear();
					  								    	    // This branch issues no further poll, so the search
					  								    	    // loop ends with confirmation.
					  								    	    resultadoTaxista();
					  								    	  }
					  								    	  }



					  								});
												  			
											  }else{
									        	    	
									        	    	
									        	    	// Alternates the circle: a radius other than 800 is
									        	    	// raised to 800 in steps of 2, so 0 reaches 800
									        	    	// after 400 steps, while 800 drops back to 0;
									        	    	// successive passes draw 800, 0, 800 and so on.
									        	    	if (radio != 800) {
									        	    		
									        	    		while (radio<800) {
																radio = radio+2;	
																}
													} else {
															radio = 0;	
													}	
				
															// cliente was set before the Carrera was saved, so
															// it is available on the first pass.
															search = DrawCircle(cliente);
															
															// Driver markers come from obj, which the onStartMap
															// query fills only once, so their positions stay the
															// same from pass to pass.
															LoadTaxis();
													
												// keep polling until the ride is confirmed or the activity is closed
												if (corriendo) {
													return;
												} else {
													// Calls doInBackground directly on the main thread,
													// which only issues the next get; passes run back to
													// back, one per server round trip, with no pause
													// between them.
													doInBackground();
										   	}
												  
												  
											  }
										}
											  }
										// Replaces search: on the first pass search is still null,
										// so remove throws, the exception is printed and drawing
										// goes on.
										public Circle DrawCircle(LatLng mcliente) {
											try {
												search.remove();
											} catch (Exception e) {
												e.printStackTrace();
											}
										    // The radius is in metres; the fill is translucent red
										    // under a solid red two-pixel outline.
										    CircleOptions options = new CircleOptions()
										        .center(mcliente)
										        .radius(radio)
										        .fillColor(0x33FF0000)
										        .strokeColor(Color.RED)
										        .strokeWidth(2);
										    return map.addCircle(options);
										}
									});	
			 	    		return null;
			        	  }
						}
		
}
