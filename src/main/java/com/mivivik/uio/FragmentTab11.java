/*
 * Guide page fixed to drawable guia11, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab11 extends GuidePage {
	public FragmentTab11() {
		super(R.drawable.guia11);
	}
}
