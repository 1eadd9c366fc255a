// Stand-in for the outside com.aswife library (not available): the Application base class; it
// makes the application reachable for the library's own helpers (com.aswife.common.Util).
package com.aswife.activity;

import android.app.Application;
import android.content.Context;

public class ASWifeApplication extends Application {
	private static ASWifeApplication sInstance;

	public ASWifeApplication() {
		sInstance = this;
	}

	/** The running application (set as soon as it is constructed). */
	public static Context GetContext() {
		return sInstance;
	}
}
