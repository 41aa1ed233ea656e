/*
 * Guide page fixed to drawable guia13, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab13 extends GuidePage {
	public FragmentTab13() {
		super(R.drawable.guia13);
	}
}
