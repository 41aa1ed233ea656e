/*
 * Screen that hosts a ViewPager whose pages come from ViewPagerAdapter, using the support fragment
 * manager so the pages are fragments.
 */
package com.mivivik.uio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

public class MainInformation extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_information);
		// Locate the ViewPager in activity_main_information.xml
		ViewPager vpPager = (ViewPager) findViewById(R.id.pager);
		// Set the ViewPagerAdapter into ViewPager
		vpPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
	}
}
