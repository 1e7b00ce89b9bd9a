// Stand-in for Umeng's analytics SDK (Maven Central's 6.x has no onError): the member JuAdInit calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static Thread.UncaughtExceptionHandler previous;

	/** Reports the app's uncaught errors: logs them, then hands them on as before. */
	public static synchronized void onError(Context context) {
		// Only logs and passes errors on; Umeng's onError also reports crashes to Umeng.
		if (previous != null || Thread.getDefaultUncaughtExceptionHandler() instanceof Reporter)
			return;
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Reporter(context.getPackageName()));
	}

	private static class Reporter implements Thread.UncaughtExceptionHandler {
		private final String packageName;

		Reporter(String packageName) {
			this.packageName = packageName;
		}

		public void uncaughtException(Thread thread, Throwable error) {
			Log.e("MobclickAgent", packageName + " crashed in " + thread.getName(), error);
			if (previous != null)
				previous.uncaughtException(thread, error);
		}
	}
}
