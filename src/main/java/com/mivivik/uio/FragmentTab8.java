/*
 * Guide page fixed to drawable guia8, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab8 extends GuidePage {
	public FragmentTab8() {
		super(R.drawable.guia8);
	}
}
