/*
 * Shows one taxi driver on a map and lets the client request that driver, phone them and cancel
 * the request, storing rides and sending notices through Parse. onCreate fills the views from the
 * launching Intent and places the taxi marker. It then loads the client's stored location, and
 * that load enables Confirm. Confirm saves a Carrera row and runs RemoteDataTask, which pushes the
 * request, loads the driver's phone and photo and shows a wait estimate. Cancel marks the saved
 * row cancelada and notifies the unit's installations, while a Handler redraws both positions
 * every minute until onDestroy.
 */
package com.mivivik.uio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SingleItemView extends FragmentActivity {
	// Declare Variables
	Intent intent;
	String foto;
	String modelo;
	String unidad;
	String taxista;
	/**
	 * Id of the Carrera row saved by Confirm; it stays null until that save succeeds, and Cancel
	 * looks the row up by it.
	 */
	String objectId;
	String position;
	/**
	 * Client position taken from the current user's stored location; Confirm and the wait estimate
	 * both read it.
	 */
	LatLng cliente;
	ImageLoader imageLoader;
	ParseUser currentUser;
	ParseGeoPoint mtaxi;
	Toast toast;
	TextView txttaxista;
	ProgressDialog mProgressDialog;
	Chronometer crono;TextView timeespera;private GoogleMap map;
	Handler h;
	SupportMapFragment fm;
	

	Button llamar,confirmar,cancelar;
	/**
	 * Taxi position, first from the Intent's taxi extra, then replaced on each minute refresh from
	 * the driver's stored location.
	 */
	LatLng taxi;
	Location locationA;Location locationB;
	/**
	 * Speed used by the wait estimate: the distance in metres is divided by it, so the shown
	 * figure is distance over 300.
	 */
	float velocidadpro=300;float distancia;float tiempo;
	ImageView imgfoto;int delay;
	/**
	 * Driver phone number; null until a Taxistas row for this unidad has been loaded.
	 */
	TextView min;String telefono;
	Vibrator v;
	
	public static final String PREFS_DIR_TEL = "MiDireccionTel";
	public static final String PREFS_TAXISTA = "MiTaxista";
	
	public SingleItemView() {
		// The loader is built here with the activity as its Context, so it exists before onCreate
		// asks it for the photo.
		imageLoader = new ImageLoader(this);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singleitemview);

		confirmar = (Button) findViewById(R.id.btnConf);
		cancelar = (Button) findViewById(R.id.btnCancel);
		llamar = (Button) findViewById(R.id.btnLlam);
		crono = (Chronometer) findViewById(R.id.chrono);
		timeespera = (TextView) findViewById(R.id.tvespera);
		min=(TextView)findViewById(R.id.tvMin);
		v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		Intent i = getIntent();
		
		taxista = i.getStringExtra("taxista");
		modelo = i.getStringExtra("modelo");
		unidad = i.getStringExtra("unidad");
		taxi = i.getParcelableExtra("taxi");
		foto = i.getStringExtra("foto");

		txttaxista = (TextView) findViewById(R.id.taxista);
		TextView txtmodelo = (TextView) findViewById(R.id.modelo);
		TextView txtunidad = (TextView) findViewById(R.id.unidad);

		imgfoto = (ImageView) findViewById(R.id.fototaxista);

		txttaxista.setText(taxista);
		txtmodelo.setText(modelo);
		txtunidad.setText(unidad);

		imageLoader.DisplayImage(foto, imgfoto);
		fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gmap);
		// The map is used right away for the taxi marker, so this relies on the gmap fragment
		// being in the layout.
		map = fm.getMap();
	
		Marker mark1 = map.addMarker(new MarkerOptions()
				.position(taxi)
				.draggable(false)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.taxi)));
		mark1.showInfoWindow();
		
		map.setTrafficEnabled(true);
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(taxi, 14));
		map.setMyLocationEnabled(true);
		h =new Handler();
		// Period in milliseconds; the first refresh also waits this long, so it runs one minute
		// after onCreate and not at once.
		delay = 60000; 
		
		// Refresh the client and taxi positions every minute
		h.postDelayed(new Runnable() {
		    public void run() {
			// Clearing removes every marker, the initial taxi marker included, and the two
			// callbacks below add fresh ones in whichever order they return.
			map.clear();
			
			currentUser = ParseUser.getCurrentUser();
			ParseQuery<ParseUser> query = ParseUser.getQuery();
			query.getInBackground(currentUser.getObjectId(), new GetCallback<ParseUser>() {
				
				@Override
				public void done(ParseUser object, ParseException e) {
					if (e == null) {
						cliente = new LatLng(object.getParseGeoPoint("location").getLatitude(),object.getParseGeoPoint("location").getLongitude());
						Marker mark2 = map.addMarker(new MarkerOptions()
								.position(cliente)
								.title("Mi ubicación actual")
								.draggable(false)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.thumb)));
						mark2.showInfoWindow();
						
					}
				}
			});
			
			ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Taxistas");
			// The first Taxistas row whose unidad matches is taken as this driver, the same lookup
			// RemoteDataTask does.
			query1.whereEqualTo("unidad", unidad);
			query1.getFirstInBackground(new GetCallback<ParseObject>() {
				
				@Override
				public void done(ParseObject object, ParseException e) {
					if (e == null) {
					// Each refresh reloads the driver's telefono for the call button.
					telefono=object.getString("telefono");
					mtaxi = object.getParseGeoPoint("location");
					taxi = new LatLng(mtaxi.getLatitude(),mtaxi.getLongitude());
					Marker mark3 = map.addMarker(new MarkerOptions()
							.position(taxi)
							.title("Mi Taxi")
							.draggable(false)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.taxi)));
					mark3.showInfoWindow();
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(taxi, 13));
					map.setTrafficEnabled(true);
					map.setMyLocationEnabled(true);
					}
				}
			});
		    	
		    	// Reposting itself keeps the refresh going once a minute until onDestroy removes
		    	// the callbacks.
		    	h.postDelayed(this, delay);
		    }
		}, delay);
		
		currentUser = ParseUser.getCurrentUser();
		ParseQuery<ParseUser> query = ParseUser.getQuery();
		// First load of the client's location; only on success is Confirm made clickable, so
		// cliente is set before Confirm can read it.
		query.getInBackground(currentUser.getObjectId(), new GetCallback<ParseUser>() {
			
			@Override
			public void done(ParseUser object, ParseException e) {
				if (e == null) {
					cliente = new LatLng(object.getParseGeoPoint("location").getLatitude(),object.getParseGeoPoint("location").getLongitude());
					Marker mark = map.addMarker(new MarkerOptions()
							.position(cliente)
							.title("Mi ubicación actual")
							.draggable(false)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.thumb)));
					mark.showInfoWindow();
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(cliente, 14));
					confirmar.setClickable(true);
					confirmar.setBackgroundResource(R.drawable.boton_selec);
						
				}
			}
		});

		confirmar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The chosen unit is kept in MiTaxista under Unidad, where other screens can read
				// it after this one closes.
				SharedPreferences mitaxista = getSharedPreferences(PREFS_TAXISTA, MODE_PRIVATE);
				SharedPreferences.Editor editor = mitaxista.edit();
				editor.putString("Unidad", unidad);
				editor.commit();
				
				SharedPreferences prefs = getSharedPreferences(PREFS_DIR_TEL, MODE_PRIVATE);
				// Address, phone and voucher come from MiDireccionTel, with these default texts
				// when a key was never saved.
				String dir = prefs.getString("Direccion", "mi direccion");
				String tel = prefs.getString("Telefono", "mi telefono");
				String voucher = prefs.getString("Voucher", "ninguno");
				
				
				
				ParseGeoPoint mcliente = new ParseGeoPoint(cliente.latitude, cliente.longitude);
				
				final ParseObject carrera = new ParseObject("Carrera");
				carrera.put("user", nombreApellido());
				carrera.put("taxista", taxista);
				carrera.put("unidad", unidad);
				carrera.put("modelo", modelo);
				carrera.put("inicio", mcliente);
				carrera.put("direccion_inicio", dir);
				carrera.put("voucher", voucher);
				carrera.put("telef_cliente", tel);
				carrera.put("fuente", "APP");
				carrera.put("confirmado", false);
				
				carrera.saveInBackground(new SaveCallback() {
					
					@Override
					public void done(ParseException e) {
						if (e == null) {
							objectId=carrera.getObjectId();
							
							cancelar.setClickable(true);
							cancelar.setBackgroundResource(R.drawable.boton_selec_rojo);
						}
						
					}
				});
			
				// Runs the push and screen update without waiting for the save above; Cancel stays
				// off until that save returns the row id.
				new RemoteDataTask().execute();
				
				
				
			}
		});

		
		llamar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The driver's number comes with the row loaded after Confirm or the minute refresh
				if (telefono == null) {
					return;
				}
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telefono));
				startActivity(intent);
				
			}
		});
		
		
		
		cancelar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ParseQuery<ParseObject> query = ParseQuery.getQuery("Carrera");
				// Runs only once the save has set objectId, since Cancel becomes clickable in that
				// save's callback.
				query.getInBackground(objectId, new GetCallback<ParseObject>() {
				
				@Override
				public void done(ParseObject carrera, ParseException e) {
					if (e == null) {
						carrera.put("cancelada", true);
						carrera.saveInBackground(new SaveCallback() {
							
							public void done(ParseException e) {
								if (e == null) {
									// The cancel notice targets installations whose unidad field
									// equals this unit, while the request itself went to the
									// channel named by unidad.
									ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
									pushQuery.whereEqualTo("unidad", unidad);
									ParsePush push = new ParsePush();
									push.setQuery(pushQuery);
									push.setMessage("Cancelar la carrera solicitada hace un momento para  " + nombreApellido());
									push.sendInBackground(new SendCallback() {
										public void done(ParseException e) {
											if (e == null) {
												AlertDialog.Builder cancelacion = new AlertDialog.Builder(SingleItemView.this);
												cancelacion.setCancelable(false);
												cancelacion.setTitle("Hemos cancelado su unidad correctamente.");
												cancelacion.setIcon(R.drawable.taxi_cancelado);
												cancelacion.setMessage("La unidad ha sido cancelada, por favor regresa al inicio");
												cancelacion.setCancelable(false);
												cancelacion.setPositiveButton(
														"Regresar al Inicio.",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,int which) {
																finish();
															}
														});
												AlertDialog alertDialog = cancelacion.create();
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
		// Setting a listener makes a button clickable; Confirm waits for the client's location
		// and Cancel for the saved ride, as the callbacks above make them clickable.
		confirmar.setClickable(false);
		cancelar.setClickable(false);

	}
	
	private String nombreApellido() {
		String nombreApellido = null;
		// Reads the profile from the field set in onCreate; for a Facebook-linked user the name is
		// taken from it.
		JSONObject userProfile = this.currentUser.getJSONObject("profile");
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null&& ParseFacebookUtils.isLinked(currentUser)) {
			try {
				nombreApellido = userProfile.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				nombreApellido =currentUser.getUsername();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// Null when a lookup throws, because the exceptions are only printed; the push texts then
		// show null as the name.
		return nombreApellido;
	}
	/**
	 * Sends the ride request and updates the screen. doInBackground only starts asynchronous Parse
	 * calls and returns, so onPostExecute runs before the push, phone or photo results come back.
	 */
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {

				
		@Override
		protected void onPostExecute(Void result) {
			
			Drawable myDrawable = getResources().getDrawable(R.drawable.reloj);
			confirmar.setBackgroundResource(R.drawable.boton_selec_verde);
			confirmar.setCompoundDrawablesWithIntrinsicBounds(myDrawable, null, null, null);
			confirmar.setText("Enviado");
			confirmar.setClickable(false);
			crono.setVisibility(View.VISIBLE);
			min.setVisibility(View.VISIBLE);
			crono.start();
			llamar.setBackgroundResource(R.drawable.llamar);
			llamar.setClickable(true);
			v.vibrate(500);
			    locationA = new Location("point A");
			    locationA.setLatitude(taxi.latitude);
			    locationA.setLongitude(taxi.longitude);
			    
			    locationB = new Location("point B");
			    locationB.setLatitude(cliente.latitude);
			    locationB.setLongitude(cliente.longitude);
			    
			 // Straight-line distance in metres between taxi and client; for 4500 m, 4500 / 300
			 // gives 15, which round turns into the text 15.
			 distancia = locationA.distanceTo(locationB);
			    tiempo = distancia/velocidadpro;
			  timeespera.setVisibility(View.VISIBLE);
		   timeespera.setText("Espera aprox.: "+  String.valueOf(Math.round(tiempo)));
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(taxi, 14));
			// The dialog opened in onPreExecute is closed here, once the confirmed state is on
			// screen.
			mProgressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(SingleItemView.this);
			// Set progressdialog icon
			mProgressDialog.setIcon(R.drawable.ic_launcher);

			// Set progressdialog message
			mProgressDialog.setMessage("Enviando...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The action names the receiver the driver's app listens for, and string carries the
			// text shown with the request.
			JSONObject object = new JSONObject();
			try {
				object.put("action", "com.taxifingertaxistas.RECIEVE_PUSH");
				object.put("string", "Nueva solicitud de taxi para "+ nombreApellido());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ParsePush push = new ParsePush();
			// The request goes to the push channel named after the unit.
			push.setChannel(unidad);
			push.setData(object);
				
			push.sendInBackground(new SendCallback() {
					
					@Override
					public void done(ParseException e) {
						if (e == null) {
							 toast = Toast.makeText(getApplicationContext(), "Hemos enviado tu solicitud, el taxi esta en camino.", Toast.LENGTH_SHORT);
						     toast.setGravity(Gravity.CENTER, 0, 0);
						     toast.show();
						}
						
					}
			});
			
			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Taxistas");
			query.whereEqualTo("unidad", unidad);
		
			// This row supplies the phone for the call button that onPostExecute enables, and the
			// driver's photo file.
			query.getFirstInBackground(new GetCallback<ParseObject>() {

					public void done(ParseObject object, ParseException e) {
					if (e != null) {
						return;
					}
					// The driver's telefono, for the call button that Confirm enables.
					telefono = object.getString("telefono");
					ParseFile fileObject = (ParseFile) object.get("foto");
					// A driver may have no photo; the ImageLoader's image then stays.
					if (fileObject == null) {
						return;
					}
				fileObject.getDataInBackground(new GetDataCallback() {
					public void done(byte[] data, ParseException e) {
						if (e == null) {
							Log.d("test","We've got data in data.");
							// Decode the Byte[] into
							// Bitmap
							Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);

							// Set the Bitmap into the
							// ImageView
							imgfoto.setImageBitmap(bmp);
							// The name view is shown again once the downloaded photo has replaced
							// the ImageLoader's image.
							txttaxista.setVisibility(View.VISIBLE);
							
						} else {
							Log.d("test","There was a problem downloading the data.");
						}
					}
				});
			}
		});
		// No result is passed on; onPostExecute works from the activity's fields.
		return null;
		}

	}
	@Override
	public void onBackPressed() {
		// The task goes to the background instead of the activity finishing, so the ride screen
		// and its minute refresh stay alive.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		// The minute refresh ends with the screen.
		h.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
