/*
 * Hosts a navigation drawer that switches between terminal, devices and preferences screens, and
 * subclasses supply all three fragments. The terminal is the base screen and has no back stack
 * entry. Devices and preferences go on top through showFragment, which hides the current fragment
 * and pushes an entry named by its tag. currentFragmentTag reads that top name, or "terminal" when
 * nothing is stacked. The drawer indicator is off while a screen is stacked and turns back on when
 * the stack empties. One BillingManager is created lazily and shared with the donate dialogs.
 */
package app.donate;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.pridaria.shared.SerialTerminalFragment;

public abstract class NavDrawerActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    BillingManager billingManager;
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        String tag;
        // A null item is the startup path from onCreate. It replaces the container with a new
        // terminal fragment tagged "terminal" and checks the terminal item, leaving the back stack
        // untouched.
        if (menuItem == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(ViewIds.fragmentContainer, createTerminalFragment(), "terminal");
            transaction.commit();
            ((NavigationView) findViewById(ViewIds.navigationView)).setCheckedItem(ViewIds.navTerminal);
            return true;
        }
        DrawerLayout drawerLayout = findViewById(ViewIds.drawerLayout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        String currentFragmentTag = currentFragmentTag();
        // Any id not matched below, including navTerminal, maps to the tag "terminal".
        int itemId = menuItem.getItemId();
        if (itemId == ViewIds.navDevices) {
            tag = "devices";
        } else if (itemId == ViewIds.navSettings) {
            tag = "preferences";
        } else if (itemId == ViewIds.navInfo) {
            // The info item opens a dialog rather than a screen and returns false, so the drawer
            // does not show it as selected.
            new AboutDialogFragment().show(getSupportFragmentManager(), "info");
            return false;
        } else {
            tag = "terminal";
        }
        // Choosing the screen already on top changes nothing, for example tapping devices while
        // the top entry is named "devices".
        if (tag.equals(currentFragmentTag)) {
            return true;
        }
        FragmentManager fragmentManager = getFragmentManager();
        // popBackStackImmediate runs synchronously, so the count drops on each pass and the loop
        // ends with the terminal as the only screen.
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        }
        // After the pops the terminal is already showing, so the terminal item only calls
        // drawerToggle.setDrawerIndicatorEnabled(true).
        if (itemId == ViewIds.navTerminal) {
            this.drawerToggle.setDrawerIndicatorEnabled(true);
        } else if (itemId == ViewIds.navDevices) {
            showFragment(createDevicesFragment(), tag);
        } else if (itemId == ViewIds.navSettings) {
            showFragment(createPreferencesFragment(), tag);
        }
        return true;
    }

    protected abstract Fragment createDevicesFragment();

    protected abstract Fragment createPreferencesFragment();

    protected abstract Fragment createTerminalFragment();

    public void reloadTerminal() {
        hideKeyboard();
        FragmentManager fragmentManager = getFragmentManager();
        // The post runs after the current main-thread message, and the fragment is looked up by
        // its "terminal" tag only then; it must exist and be a SerialTerminalFragment.
        new Handler(Looper.getMainLooper()).post(() -> ((SerialTerminalFragment) fragmentManager.findFragmentByTag("terminal")).onDeviceChanged(null));
    }

    String currentFragmentTag() {
        FragmentManager fragmentManager = getFragmentManager();
        // With one stacked entry named "preferences", the count is 1 and the name at index 0 is
        // returned; an empty stack means the terminal.
        return fragmentManager.getBackStackEntryCount() > 0 ? fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName() : "terminal";
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(ViewIds.drawerLayout);
        // Back first closes an open drawer; only when the drawer is closed does the default back
        // handling run.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        // Checked after either branch, so reaching the base screen re-checks the terminal item and
        // restores the drawer indicator.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            ((NavigationView) findViewById(ViewIds.navigationView)).setCheckedItem(ViewIds.navTerminal);
            this.drawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_main);
        setSupportActionBar(findViewById(ViewIds.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DrawerLayout drawerLayout = findViewById(ViewIds.drawerLayout);
        this.drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, StringIds.drawerOpen, StringIds.drawerClose);
        drawerLayout.addDrawerListener(this.drawerToggle);
        this.drawerToggle.syncState();
        ((NavigationView) findViewById(ViewIds.navigationView)).setNavigationItemSelectedListener(this);
        // Only a fresh start adds the terminal, because after recreation the fragment manager
        // restores the fragments itself.
        if (savedInstanceState == null) {
            onNavigationItemSelected(null);
        }
        // A restored back stack means a stacked screen is showing, so the indicator stays off, as
        // showFragment leaves it.
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            this.drawerToggle.setDrawerIndicatorEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        ((DrawerLayout) findViewById(ViewIds.drawerLayout)).removeDrawerListener(this.drawerToggle);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toggle sees home first. When the indicator is off it does not consume home, and home
        // then acts as back through hideKeyboard.
        if (this.drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }
        if (menuItem.getItemId() == android.R.id.home) {
            hideKeyboard();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // Hides the soft keyboard, then navigates back.
    public void hideKeyboard() {
        // Any exception is swallowed, such as when getCurrentFocus() returns null because no view
        // has focus, so the back step still runs.
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception unused) {
        }
        onBackPressed();
    }

    BillingManager getBillingManager() {
        // Built on first use and kept while the activity lives, so the loading dialog and donate
        // dialog share its loaded list.
        if (this.billingManager == null) {
            this.billingManager = new BillingManager(this);
        }
        return this.billingManager;
    }

    public void showFragment(Fragment fragment, String tag) {
        String currentFragmentTag = currentFragmentTag();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The current fragment is hidden, not removed, so popping this entry shows it again. The
        // entry is named by tag, which currentFragmentTag reads back.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).hide(fragmentManager.findFragmentByTag(currentFragmentTag)).add(ViewIds.fragmentContainer, fragment, tag).addToBackStack(tag).commit();
        this.drawerToggle.setDrawerIndicatorEnabled(false);
    }
}
