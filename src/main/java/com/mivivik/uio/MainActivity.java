/*
 * Lists the nearest active, authorised taxi drivers to the current user, with an estimated arrival
 * figure for each. onCreate starts a background task: onPreExecute shows a progress dialog,
 * doInBackground reads the user's stored geopoint and queries the "Taxistas" class around it, and
 * onPostExecute binds the results to the ListView, closes the dialog and shows a toast. The list,
 * query results and distance fields are activity fields shared between the background step and the
 * UI step.
 */
package com.mivivik.uio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity{
	// Declare Variables
	ListView listview;
	ListViewAdapter adapter;
	ProgressDialog mProgressDialog;
	List<ParseObject> ob;
	private List<TaxiPopulation> taxipopulationlist = null;

	float distancia;
	/**
	 * Divisor for the distance in metres: a taxi 1500 m away gets tiempo = 1500 / 300 = 5.
	 */
	float velocidadpro = 5*60;
	float tiempo;

	/**
	 * Reused for every driver in the loop; only the current pair is kept.
	 */
	Location locationA;
	Location locationB;

	ParseGeoPoint point;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get the view from listview_main.xml
		setContentView(R.layout.listview_main);
		// Execute RemoteDataTask AsyncTask
		new RemoteDataTask().execute();
	}

	// RemoteDataTask AsyncTask
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressdialog
			mProgressDialog = new ProgressDialog(MainActivity.this);
			// Set progressdialog message
			mProgressDialog.setIcon(R.drawable.gps);
			mProgressDialog.setTitle("Buscando taxis cercanos a ud.");
			mProgressDialog.setMessage("Rastreando...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Create the array
			taxipopulationlist = new ArrayList<TaxiPopulation>();
			try {
				// Fetch the current user's location before the query that is built around it
				point = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId())
						.getParseGeoPoint("location");
				ParseQuery<ParseObject> query = ParseQuery.getQuery("Taxistas");
				// whereNear orders results from nearest to farthest, which is why the first row is
				// the closest taxi and the limit of 10 keeps only the nearest ten.
				query.whereNear("location", point);
				query.setLimit(10);
				query.whereEqualTo("gps_activo", true);
				query.whereEqualTo("autorizado", true);
				ob = query.find();
				for (ParseObject taxista : ob) {
					locationA = new Location("point A");
					ParseGeoPoint taxi = taxista.getParseGeoPoint("location");
					locationA.setLatitude(taxi.getLatitude());
					locationA.setLongitude(taxi.getLongitude());
					locationB = new Location("point B");
					locationB.setLatitude(point.getLatitude());
					locationB.setLongitude(point.getLongitude());

					// distanceTo returns metres between the driver's point and the user's point.
					distancia = locationA.distanceTo(locationB);
					tiempo = distancia / velocidadpro;
					
					TaxiPopulation map = new TaxiPopulation();
					map.setTaxista((String) taxista.get("taxista"));
					map.setModelo((String) taxista.get("modelo"));
					map.setUnidad((String) taxista.get("unidad"));
					map.setRank((Integer) taxista.get("rank"));
					map.setTaxi(taxista.getParseGeoPoint("location"));
					// A driver may have no photo; the row then keeps the placeholder
					ParseFile foto = taxista.getParseFile("foto");
					map.setFoto(foto == null ? null : foto.getUrl());
					// Math.round on a float gives an int, so 4.4 becomes "4" and 4.5 becomes "5".
					map.setTiempo(String.valueOf(Math.round(tiempo)));
					taxipopulationlist.add(map);
				}
			} catch (ParseException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Locate the listview in listview_main.xml
			listview = (ListView) findViewById(R.id.listview);
			// Pass the results into ListViewAdapter.java
			adapter = new ListViewAdapter(MainActivity.this,
					taxipopulationlist);
			// Binds the Adapter to the ListView
			listview.setAdapter(adapter);
			// Close the progressdialog
			mProgressDialog.dismiss();
			
			Toast toast = Toast
					.makeText(
							getApplicationContext(),
							"Los taxis más cercanos a su ubicación, el primero es el mas cercanos",
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			
		}
	}
}
