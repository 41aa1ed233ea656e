/*
 * Fragment that keeps a drawable resource id, fixed when it is built, and shows it as a bare
 * ImageView.
 */
package com.mivivik.uio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** One page of the guide (MainInformation): shows that page's image. */
public class GuidePage extends Fragment {
	private final int image;

	GuidePage(int image) {
		this.image = image;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The ImageView is the whole view, built in code with no layout, so each view creation
		// makes a new one.
		ImageView page = new ImageView(getActivity());
		page.setImageResource(image);
		return page;
	}
}
