// Robolectric shadow of Activity for the host: Robolectric's own onBackPressed only finishes the
// activity; this one runs Android's Activity.onBackPressed, which pops the fragment back stack.
package stubs.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ActivityBackShadow extends ShadowActivity {
    @RealObject Activity activity;

    @Implementation
    protected void onBackPressed() {
        reflector(ActivityReflector.class, activity).onBackPressed();
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
