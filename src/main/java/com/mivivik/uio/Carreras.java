package com.mivivik.uio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Carreras extends Activity {
	ParseUser currentUser = ParseUser.getCurrentUser();

	// Declare Variables
	ListView listview;
	List<ParseObject> ob;
	ProgressDialog mProgressDialog;
	ListViewAdapter3 adapter;
	private List<CarrerasPopulation> carreraspopulationlist = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_main2);
		// Execute RemoteDataTask AsyncTask
		new RemoteDataTask().execute();
	}

	// RemoteDataTask AsyncTask
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(Carreras.this);
			// Set progressdialog title
			mProgressDialog.setTitle("Cargando tus carreras.");
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Create the array
			carreraspopulationlist = new ArrayList<CarrerasPopulation>();
			try {
				// Query the "Carrera" table for the current user's rides
				ParseQuery<ParseObject> query = ParseQuery
						.getQuery("Carrera");
				query.whereEqualTo("user", nombreApellido());
				
		
				query.setLimit(50);
				ob = query.find();
				for (ParseObject carrera : ob) {
					CarrerasPopulation map = new CarrerasPopulation();
				
					
					// Shift the creation time by -5 hours (Quito's time) and format it as UTC, so that
					// the device's own time zone is not applied on top of the shift
					Date date = carrera.getCreatedAt();
					Date newDate = new Date(date.getTime() + TimeUnit.HOURS.toMillis(-5));
					SimpleDateFormat formater = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					formater.setTimeZone(TimeZone.getTimeZone("UTC"));

					String datestring = formater.format(newDate);
					
					
					map.setDireccion((String) carrera.get("direccion_inicio"));
					map.setModelo((String) carrera.get("modelo"));
					map.setUnidad((String) carrera.get("unidad"));
					map.setTaxista((String) carrera.get("taxista"));
					map.setFecha(datestring);
		
					
					carreraspopulationlist.add(map);
				}
			} catch (ParseException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Locate the listview in listview_main2.xml
			listview = (ListView) findViewById(R.id.listview3);

			// Pass the results into ListViewAdapter3.java
			adapter = new ListViewAdapter3(Carreras.this,
					carreraspopulationlist);
			// Binds the Adapter to the ListView
			listview.setAdapter(adapter);
			// Close the progressdialog
			mProgressDialog.dismiss();
		
		}
	}
	private String nombreApellido(){
		String nombreApellido=null;
		JSONObject userProfile = currentUser.getJSONObject("profile");
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null && ParseFacebookUtils.isLinked(currentUser)) {
			 try {							 
				 nombreApellido=userProfile.getString("name");
								 
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}else{
			try {
				nombreApellido=currentUser.getUsername();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return nombreApellido;
	}
}
