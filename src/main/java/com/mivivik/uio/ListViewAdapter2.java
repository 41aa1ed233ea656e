/*
 * Shows a list of addresses and, when one row is tapped, hands the chosen address back to the
 * activity that started the hosting screen. The context must be an Activity: the click handler
 * casts it to read that activity's incoming intent, set its result and finish it. Rows are
 * recycled through a ViewHolder stored in each view's tag, so text lookups happen only once per
 * inflated view.
 */
package com.mivivik.uio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter2 extends BaseAdapter {

	Context mContext;
	LayoutInflater inflater;
	private List<Direcciones> direcciones = null;
	private ArrayList<Direcciones> arraylist;
	/**
	 * Set on each click from the extra "LatitudLongitud" of the hosting activity's intent; if that
	 * intent is null it keeps its earlier value, which starts as null.
	 */
	LatLng loc;

	public ListViewAdapter2(Context context,
			List<Direcciones> direcciones2) {
		mContext = context;
		this.direcciones = direcciones2;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<Direcciones>();
		this.arraylist.addAll(direcciones2);
	}

	public class ViewHolder {
		TextView direccion;
	}

	@Override
	public int getCount() {
		return direcciones.size();
	}

	@Override
	public Direcciones getItem(int position) {
		return direcciones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A null view means no recycled row exists, so a new one is inflated and its TextView is
		// cached in the tag; otherwise the cached holder is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.listview_item2, null);
			// Locate the TextViews in listview_item2.xml
			holder.direccion = (TextView) view.findViewById(R.id.tvMin);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into TextViews
		holder.direccion.setText(direcciones.get(position).getDirecciones());

		// Listen for ListView Item Click
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The location the screen was opened with is sent back unchanged alongside the
				// selected address, so the caller receives both in one result intent.
				Intent intent = ((Activity) mContext).getIntent();
				if (intent != null) {
					loc = intent.getParcelableExtra("LatitudLongitud");
				}
				Intent theintent = new Intent();
				theintent.putExtra("result",direcciones.get(position).getDirecciones());
				theintent.putExtra("LatitudLongitud",loc);
				((Activity) mContext).setResult(1, theintent);
				((Activity) mContext).finish();
			}
		});

		return view;
	}

}
