/*
 * Binds a list of TaxiPopulation entries to listview_item rows, one per taxi, showing driver,
 * model, unit, rank, waiting time in minutes and a photo fetched by ImageLoader. Rows are
 * recycled, and their child views are kept in a ViewHolder stored in each view's tag. Tapping a
 * row packs that taxi's fields and location into an intent for SingleItemView, starts it and
 * finishes the hosting activity.
 */
package com.mivivik.uio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	
	// Declare Variables
	Context context;
	LayoutInflater inflater;
	/**
	 * Held by reference: getCount, getItem and getView all read the caller's list.
	 */
	private List<TaxiPopulation> taxipopulationlist = null;
	/**
	 * A separate list holding the same entries, filled once at construction.
	 */
	private ArrayList<TaxiPopulation> arraylist;
	ImageLoader imageLoader;
 
	public ListViewAdapter(Context context,
			List<TaxiPopulation> taxipopulationlist) {
		this.context = context;
		this.taxipopulationlist = taxipopulationlist;
		inflater = LayoutInflater.from(context);
		this.arraylist = new ArrayList<TaxiPopulation>();
		this.arraylist.addAll(taxipopulationlist);
		// One loader per adapter, shared by all rows.
		imageLoader = new ImageLoader(context);
	}
 
	public class ViewHolder {
		TextView taxista;
		TextView modelo;
		TextView unidad;
		TextView tiempo;
		RatingBar rank;
		ImageView foto;
	}
 
	@Override
	public int getCount() {
		return taxipopulationlist.size();
	}
 
	@Override
	public Object getItem(int position) {
		return taxipopulationlist.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes if the list is reordered.
		return position;
	}
 
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A null view means no row is available for reuse, so this branch inflates a row and looks
		// up its child views once; recycled rows skip the lookups through the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.listview_item, null);
			// Locate the views in listview_item.xml
			holder.taxista = (TextView) view.findViewById(R.id.taxista);
			holder.modelo = (TextView) view.findViewById(R.id.modelo);
			holder.unidad = (TextView) view.findViewById(R.id.unidad);
			holder.foto = (ImageView) view.findViewById(R.id.fototaxista);
			holder.rank = (RatingBar) view.findViewById(R.id.ratingBarPun);
			holder.tiempo = (TextView) view.findViewById(R.id.tiempoesp);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into TextViews
		holder.taxista.setText(taxipopulationlist.get(position).getTaxista());
		holder.modelo.setText(taxipopulationlist.get(position).getModelo());
		holder.unidad.setText(taxipopulationlist.get(position).getUnidad());
		holder.rank.setRating(taxipopulationlist.get(position).getRank());
		// For example, a tiempo of 7 is shown as "7 min.".
		holder.tiempo.setText(String.valueOf(taxipopulationlist.get(position).getTiempo())+" min.");
		// Set the results into ImageView
			imageLoader.DisplayImage(taxipopulationlist.get(position)
				.getFoto(), holder.foto);
		// Listen for ListView Item Click
		view.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View arg0) {
				// Send single item click data to SingleItemView Class
			    LatLng taxi = new LatLng(taxipopulationlist.get(position).getTaxi().getLatitude(),taxipopulationlist.get(position).getTaxi().getLongitude());

				
				// The intent carries driver, model, unit, rank, location and photo so
				// SingleItemView needs no lookup of its own.
				Intent intent = new Intent(context,
						SingleItemView.class);
				// Pass all data taxista
				intent.putExtra("taxista", (taxipopulationlist.get(position)
						.getTaxista()));
				// Pass all data modelo
				intent.putExtra("modelo",
						(taxipopulationlist.get(position)
								.getModelo()));
				// Pass all data unidad
				intent.putExtra("unidad",
						(taxipopulationlist.get(position)
								.getUnidad()));
				// Pass all data rank
				intent.putExtra("rank", (taxipopulationlist.get(position)
						.getRank()));
				
				//LatLng para mostrar ubicación de taxi				
				
				intent.putExtra("taxi",taxi );
				
				// Pass the photo
				intent.putExtra("foto",
						(taxipopulationlist.get(position).getFoto()));
				// Start the SingleItemView Class
				context.startActivity(intent);
				((Activity) context).finish();
			}
 
		});
 
		return view;
	}
 
}
