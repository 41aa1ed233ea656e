/*
 * Guide page fixed to drawable guia1, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab1 extends GuidePage {
	public FragmentTab1() {
		super(R.drawable.guia1);
	}
}
