/*
 * Guide page fixed to drawable guia14, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab14 extends GuidePage {
	public FragmentTab14() {
		super(R.drawable.guia14);
	}
}
