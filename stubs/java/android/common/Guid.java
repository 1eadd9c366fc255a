// Stand-in for the outside android.common utility library (not available): a GUID value, kept
// in the text form it was given.
package android.common;

import java.io.Serializable;

public class Guid implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String mText;

	private Guid(String text) {
		mText = text;
	}

	public static Guid parse(String text) {
		return new Guid(text);
	}

	@Override
	public String toString() {
		return mText;
	}
}
