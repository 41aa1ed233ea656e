/* Stand-in for Parse's Facebook utilities, which come with the Facebook SDK (a sign-in service
 * that cannot be had here): only the link check that the app calls. */
package com.parse;

public final class ParseFacebookUtils {
	/** True when the user is linked to the "facebook" auth type. */
	public static boolean isLinked(ParseUser user) {
		return user.isLinked("facebook");
	}
}
