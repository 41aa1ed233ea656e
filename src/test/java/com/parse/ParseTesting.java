package com.parse;

/** Reaches Parse's package-private reset, so that each test's Application may initialise it again. */
public final class ParseTesting {
	public static void destroy() {
		Parse.destroy();
	}
}
