/*
 * Adapter that binds a list of CarrerasPopulation records to rows showing address, driver, model,
 * unit and date. The list passed in is used directly for the count, item lookup and row text, so
 * changes to it appear after the ListView is refreshed. Each inflated row caches its five
 * TextViews in a ViewHolder kept as the view's tag. getItemId returns the position, so ids change
 * when the list order changes.
 */
package com.mivivik.uio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter3 extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	private List<CarrerasPopulation> carreraspopulationlist = null;
	private ArrayList<CarrerasPopulation> arraylist;

	public ListViewAdapter3(Context context,
							List<CarrerasPopulation> carreraspopulationlist) {
		this.context = context;
		this.carreraspopulationlist = carreraspopulationlist;
		inflater = LayoutInflater.from(context);
		this.arraylist = new ArrayList<CarrerasPopulation>();
		this.arraylist.addAll(carreraspopulationlist);
	}

	public class ViewHolder {
		TextView direccion;
		TextView taxista;
		TextView modelo;
		TextView unidad;
		TextView fecha;
	}

	@Override
	public int getCount() {
		return carreraspopulationlist.size();
	}

	@Override
	public Object getItem(int position) {
		return carreraspopulationlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Only fresh rows pay for the five lookups; a recycled view already carries the holder set
		// here.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.listview_item3, null);
			// Locate the TextViews in listview_item3.xml
			holder.direccion = (TextView) view.findViewById(R.id.mdireccion);
			holder.taxista = (TextView) view.findViewById(R.id.mtaxista);
			holder.modelo = (TextView) view.findViewById(R.id.mmodelo);
			holder.unidad = (TextView) view.findViewById(R.id.munidad);
			holder.fecha = (TextView) view.findViewById(R.id.mfecha);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into TextViews
		holder.taxista.setText(carreraspopulationlist.get(position).getTaxista());
		holder.modelo.setText(carreraspopulationlist.get(position).getModelo());
		holder.unidad.setText(carreraspopulationlist.get(position).getUnidad());
		holder.direccion.setText(carreraspopulationlist.get(position).getDireccion());
		holder.fecha.setText(carreraspopulationlist.get(position).getFecha());
		return view;
	}
}
