/*
 * Guide page fixed to drawable guia4, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab4 extends GuidePage {
	public FragmentTab4() {
		super(R.drawable.guia4);
	}
}
