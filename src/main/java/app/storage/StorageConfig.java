package app.storage;

import android.content.Context;

/**
 * Storage settings taken from the Context.
 */
public final class StorageConfig {
	/** The storage is named after the app's package. */
	public static String storageName(Context context) {
		return context.getPackageName();
	}
}
