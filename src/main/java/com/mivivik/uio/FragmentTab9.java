/*
 * Guide page fixed to drawable guia9, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab9 extends GuidePage {
	public FragmentTab9() {
		super(R.drawable.guia9);
	}
}
