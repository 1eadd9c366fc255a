// Stand-in for the outside android.common utility library (not available): fills {0}, {1}, ...
// in a URL pattern with the given values, as text.
package android.common;

public class UrlUtility {
	public static String format(String pattern, Object... args) {
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}
}
