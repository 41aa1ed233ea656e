/*
 * Guide page fixed to drawable guia5, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab5 extends GuidePage {
	public FragmentTab5() {
		super(R.drawable.guia5);
	}
}
