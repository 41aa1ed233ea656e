/*
 * Guide page fixed to drawable guia10, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab10 extends GuidePage {
	public FragmentTab10() {
		super(R.drawable.guia10);
	}
}
