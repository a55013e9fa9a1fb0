/*
 * Robolectric tests that drive MainActivity's navigation drawer and check which screen ends up
 * visible and which drawer item is checked. start binds the service through Host, sets up the
 * activity and drains the main looper. pick taps a drawer row the way a user would, then lets
 * fragment transactions, delayed tasks and the drawer's motion finish. top and checked read the
 * result back: the visible fragment's tag and the checked menu item. The tests compare these after
 * picks, back presses and the toolbar home action.
 */
package app.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.pridaria.serial_usb_terminal.MainActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.device.Host;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerActivityTest {

    /**
     * Host.bindService runs before the activity is built, and the looper is drained afterwards so
     * work posted during setup has run before any assertion.
     */
    static MainActivity start() {
        Host.bindService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void pick(MainActivity activity, int itemId) {
        // a tap on the item's row in the drawer
        NavigationView nav = activity.findViewById(ViewIds.navigationView);
        ArrayList<View> found = new ArrayList<>();
        // The item's title text finds its views. The first match is taken and the loop climbs to
        // the nearest ancestor with a click listener, which is the row the drawer reacts to. This
        // throws if no view carries the title, and it assumes such an ancestor exists.
        nav.findViewsWithText(found, nav.getMenu().findItem(itemId).getTitle(), View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The fragment switch is forced to finish now. The clock then moves one second so delayed
        // tasks such as the drawer closing come due. computeScroll advances the drawer's scroller
        // by one step, and the last idle runs whatever that step posts.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(ViewIds.drawerLayout).computeScroll(); // a frame: the drawer settles
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String top(MainActivity activity) {
        // The helper fails unless the fragment under the current tag is actually visible, not
        // merely added. A tag with no fragment gives null and a NullPointerException here.
        String tag = ((NavDrawerActivity) activity).currentFragmentTag();
        assertTrue(activity.getFragmentManager().findFragmentByTag(tag).isVisible());
        return tag;
    }

    /**
     * Returns the id of the first checked item in menu order, or 0 when no item is checked.
     */
    static int checked(MainActivity activity) {
        Menu menu = ((NavigationView) activity.findViewById(ViewIds.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                return menu.getItem(i).getItemId();
            }
        }
        return 0;
    }

    // The app opens on the terminal, drawer closed, toolbar with title and menu, macro buttons shown
    @Test
    public void startsOnTerminal() {
        MainActivity activity = start();
        // 8388611 is the value of Gravity.START, the drawer's edge.
        assertFalse(((DrawerLayout) activity.findViewById(ViewIds.drawerLayout)).isDrawerOpen(8388611));
        assertEquals("terminal", top(activity));
        assertEquals(ViewIds.navTerminal, checked(activity));
        assertEquals(activity.getString(StringIds.appTitle), activity.getSupportActionBar().getTitle().toString());
        assertNotNull(((Toolbar) activity.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.connect));
        // The macro button is found by the Integer tag 1, and its label must read M1.
        TextView macro = activity.findViewById(ViewIds.macro_rows).findViewWithTag(1);
        assertEquals("M1", macro.getText().toString());
        assertTrue(macro.isShown());
    }

    // Each drawer item shows its screen; back and home return to the terminal
    @Test
    public void drawerItemsAndBack() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(ViewIds.drawerLayout);
        // The drawer opens without animation, so the assertion after the pick checks that the pick
        // itself closed it.
        drawer.openDrawer(8388611, false);
        pick(activity, ViewIds.navDevices);
        assertFalse(drawer.isDrawerOpen(8388611));
        assertEquals("devices", top(activity));
        assertEquals(ViewIds.navDevices, checked(activity));
        pick(activity, ViewIds.navSettings);
        assertEquals("preferences", top(activity));
        // After Devices and then Settings, there is only one back stack entry, so back from
        // preferences lands on the terminal rather than on devices.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("terminal", top(activity));
        assertEquals(ViewIds.navTerminal, checked(activity));

        pick(activity, ViewIds.navDevices);
        // The home id is fed to onOptionsItemSelected as the toolbar's up arrow would send it.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("terminal", top(activity));
        assertEquals(ViewIds.navTerminal, checked(activity));

        // Info is looked up in the support fragment manager. The terminal stays visible and
        // checked, so picking Info does not replace the terminal screen.
        pick(activity, ViewIds.navInfo);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("info"));
        assertEquals("terminal", top(activity));
        assertEquals(ViewIds.navTerminal, checked(activity));
    }
}
