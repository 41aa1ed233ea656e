/*
 * Guide page fixed to drawable guia3, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab3 extends GuidePage {
	public FragmentTab3() {
		super(R.drawable.guia3);
	}
}
