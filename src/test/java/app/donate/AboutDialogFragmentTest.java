/*
 * Robolectric tests of the About dialog opened from the navigation drawer. They check its text and
 * links, and the detail level picked by a long press on OK, with its effect on the device list and
 * the connection log. They also check the donate flow with and without the billing permission.
 * openAbout and donate drive the UI, and idle runs queued main-looper work so that dialogs and
 * toasts appear before the asserts.
 */
package app.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.PaidBillingShadow;

import de.pridaria.serial_usb_terminal.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.device.Host;
import stubs.device.SerialDevice;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogFragmentTest {

    static AlertDialog openAbout(MainActivity activity) {
        NavDrawerActivityTest.pick(activity, ViewIds.navInfo);
        // If the fragment tagged "info" is missing, this throws and the test fails.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("info")).getDialog();
    }

    static void idle() {
        // Clicks that post work to the main looper take effect only once this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Info shows the About text with app name, version and package filled in
    @Test
    public void aboutText() {
        MainActivity activity = NavDrawerActivityTest.start();
        AlertDialog about = openAbout(activity);
        assertTrue(about.isShowing());
        TextView message = about.findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text, text.contains("Serial USB Terminal") && text.contains("1.0") && text.contains("de.pridaria.serial_usb_terminal"));
        // No unfilled "$(" placeholder may be left in the text.
        assertFalse(text, text.contains("$("));
        StringBuilder links = new StringBuilder();
        for (URLSpan span : ((Spanned) message.getText()).getSpans(0, text.length(), URLSpan.class)) {
            links.append(span.getURL()).append(' ');
        }
        // The link carries the app name URL-encoded, with %20 for each space.
        assertTrue(links.toString(), links.toString().contains("Serial%20USB%20Terminal"));
        // without the billing permission there is no donate button
        assertEquals(View.GONE, about.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    // A long press on OK picks the detail level; the device list and the terminal use it
    @Test
    public void detailLevel() {
        MainActivity activity = NavDrawerActivityTest.start();
        // The device is marked broken so that the connect step later fails.
        Host.attach(SerialDevice.cdc(), true).broken = true;
        AlertDialog about = openAbout(activity);
        about.getButton(DialogInterface.BUTTON_POSITIVE).performLongClick();
        idle();
        // A long press closes About and opens the level list.
        assertFalse(about.isShowing());
        ListView levels = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Details + Error stack", levels.getItemAtPosition(2));
        shadowOf(levels).performItemClick(2);
        idle();

        NavDrawerActivityTest.pick(activity, ViewIds.navDevices);
        ListView list = activity.findViewById(android.R.id.list);
        // Measuring and laying out the list makes it create its rows; without this, getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        // At the level with error stack, device rows show their hash.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(app.usb.ViewIds.hashContainer).getVisibility());
        // Going back returns to the terminal, where connect is tried.
        activity.onBackPressed();
        idle();
        // a failed open is logged with its stack trace
        shadowOf(activity).clickMenuItem(ViewIds.connect);
        idle();
        String log = ((TextView) activity.findViewById(ViewIds.receive_text)).getText().toString();
        assertTrue(log, log.contains("Connection failed") && log.contains("\u00a0at\u00a0"));
    }

    static void donate(MainActivity activity) {
        Button button = openAbout(activity).getButton(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
    }

    // With the billing permission the donate button opens the loading dialog; the
    // stand-in answers unpaid and that ends in its message
    @Test
    public void donateUnpaid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
        MainActivity activity = NavDrawerActivityTest.start();
        donate(activity);
        // The last shown dialog is the loading dialog opened by the donate click.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertEquals("Loading donation options", shadowOf(loading).getTitle());
        assertEquals("Donate: billing setup failed with error: Billing service unavailable on device", ShadowToast.getTextOfLatestToast());
        // After the setup fails, loading closes and no list fragment is added.
        assertFalse(loading.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("donate"));
    }

    // paid (a test-only shadow of the stand-in): products sorted by price, a purchase is
    // consumed and thanked; the loaded prices then open the list directly
    @Test
    @Config(shadows = PaidBillingShadow.class)
    public void donatePaid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.android.vending.BILLING");
        MainActivity activity = NavDrawerActivityTest.start();
        donate(activity);
        DialogFragment list = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("donate");
        ListView rows = ((AlertDialog) list.getDialog()).getListView();
        assertEquals("Donation \u20ac1.00", rows.getItemAtPosition(0));
        assertEquals("Donation \u20ac2.00", rows.getItemAtPosition(1));
        // Rows are ascending by price, with at least seven of them.
        assertEquals("Donation \u20ac20.00", rows.getItemAtPosition(6));
        // Picking row 4 buys and consumes it, then a thank-you toast shows and the list closes.
        shadowOf(rows).performItemClick(4);
        idle();
        assertEquals("Thank you for your donation!", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("donate"));
        donate(activity);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("donate"));
        // Only one ProgressDialog was ever shown, so the second donate skipped loading and used
        // the prices it had already loaded.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
    }
}
