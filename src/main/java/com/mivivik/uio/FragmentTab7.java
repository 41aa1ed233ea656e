/*
 * Guide page fixed to drawable guia7, with nothing added to GuidePage.
 */
package com.mivivik.uio;

public class FragmentTab7 extends GuidePage {
	public FragmentTab7() {
		super(R.drawable.guia7);
	}
}
