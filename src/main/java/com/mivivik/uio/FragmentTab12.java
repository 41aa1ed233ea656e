/*
 * Guide page fixed to drawable guia12, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab12 extends GuidePage {
	public FragmentTab12() {
		super(R.drawable.guia12);
	}
}
