/*
 * Guide page fixed to drawable guia6, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab6 extends GuidePage {
	public FragmentTab6() {
		super(R.drawable.guia6);
	}
}
