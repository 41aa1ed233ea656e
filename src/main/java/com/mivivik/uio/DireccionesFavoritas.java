package com.mivivik.uio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DireccionesFavoritas extends Activity {
	// Declare Variables
	ListView listview;
	List<ParseObject> ob;
	ProgressDialog mProgressDialog;
	ListViewAdapter2 adapter;
	TextView notificacion;
	Intent intent = getIntent();
	static String message;
	JSONObject notification;
	private List<Direcciones> direcciones = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_direcciones_favoritas);
		// Execute RemoteDataTask AsyncTask
		new RemoteDataTask().execute();
		
	}

	// RemoteDataTask AsyncTask
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(DireccionesFavoritas.this);
			// Set progressdialog title
			mProgressDialog.setTitle("Cargando información");
			// Set progressdialog message
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Create the array
			direcciones = new ArrayList<Direcciones>();
			try {
				// Query the "LocDir" table in the local datastore
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
						"LocDir");
				query.fromLocalDatastore();
				query.orderByDescending("direccion");
				ob = query.find();
				for (ParseObject locdir : ob) {
					Direcciones map = new Direcciones();
					map.setDirecciones((String) locdir.get("direccion"));
					direcciones.add(map);
				}
			} catch (ParseException e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Locate the listview in activity_direcciones_favoritas.xml
			listview = (ListView) findViewById(R.id.listViewDir);

			// Pass the results into ListViewAdapter2.java
			adapter = new ListViewAdapter2(DireccionesFavoritas.this,
					direcciones);
			// Binds the Adapter to the ListView
			listview.setAdapter(adapter);
			// Close the progressdialog
			mProgressDialog.dismiss();
		}
	}

}
