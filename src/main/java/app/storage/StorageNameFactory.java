/*
 * Supplies a storage name: each get() fetches a fresh Context from the injected Provider and
 * passes it to StorageConfig.storageName. Preconditions.checkNotNull turns a null result into a
 * NullPointerException carrying the given message, so get() never returns null. create and the
 * constructor build the same object.
 */
package app.storage;

import android.content.Context;

import dagger.internal.Preconditions;
import java.util.function.Supplier;
import javax.inject.Provider;

public final class StorageNameFactory implements Supplier<String> {
	  private final Provider<Context> contextProvider;

	  public StorageNameFactory(Provider<Context> contextProvider) {
	    this.contextProvider = contextProvider;
	  }

	  @Override
	  public String get() {
	    return provideStorageName(contextProvider.get());
	  }

	  public static StorageNameFactory create(Provider<Context> contextProvider) {
	    return new StorageNameFactory(contextProvider);
	  }

	  public static String provideStorageName(Context context) {
	    return Preconditions.checkNotNull(StorageConfig.storageName(context), "Cannot return null from a non-@Nullable @Provides method");
	  }
	}
