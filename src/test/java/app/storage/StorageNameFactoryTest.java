/*
 * Checks that StorageNameFactory, given a Context provider, yields that context's package name. A
 * ContextWrapper whose getPackageName returns null makes get throw NullPointerException rather
 * than return null.
 */
package app.storage;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageNameFactoryTest {
    @Test
    public void suppliesTheStorageNameForTheContextAndNeverNull() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("de.pridaria.serial_usb_terminal", StorageNameFactory.create(() -> app).get());
        Context unnamed = new ContextWrapper(app) {
            @Override public String getPackageName() { return null; }
        };
        assertThrows(NullPointerException.class, () -> StorageNameFactory.create(() -> unnamed).get());
    }
}
