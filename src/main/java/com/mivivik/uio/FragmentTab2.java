/*
 * Guide page fixed to drawable guia2, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab2 extends GuidePage {
	public FragmentTab2() {
		super(R.drawable.guia2);
	}
}
