/*
 * Builds the settings screen as tabs over a ViewPager. Page 0 is a serial-port SettingsFragment,
 * and every later page comes from the parent SettingsTabsFragment adapter, shifted by one. The
 * selected tab is kept in a static field that is written in onPause and applied in onViewCreated,
 * so it survives the fragment being recreated within the same process. While started,
 * SettingsFragment loads the serial preference screen and listens to the default shared
 * preferences, so the baud rate and flow control lists follow values written elsewhere.
 */
package app.usb;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.donate.LayoutIds;
import app.donate.ViewIds;

import de.pridaria.shared.SettingsTabsFragment;

public class TabsFragment extends SettingsTabsFragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Static, so every instance shares it; it starts at 0, the settings tab, and is lost with the
     * process.
     */
    static int selectedTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutIds.settingsTabs, container, false);
        viewPager = view.findViewById(ViewIds.viewPager);
        // The pages are nested fragments, so the child fragment manager owns them.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));
        tabLayout = view.findViewById(ViewIds.tabLayout);
        // Tabs are built from the adapter's count and page titles.
        tabLayout.setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // tabLayout is null if no view was ever created.
        if(tabLayout != null)
            selectedTab = tabLayout.getSelectedTabPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(app.donate.StringIds.settingsTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewPager is assigned in onCreateView, which runs before this method.
        viewPager.setCurrentItem(selectedTab);
    }

    public class TabsPagerAdapter extends SettingsTabsFragment.PagesAdapter {
        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // One extra page sits in front of the parent's pages; with three parent pages the
            // pager shows four.
            return 1 + super.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0)
                return getString(StringIds.settingsTabTitle);
            // Positions shift down by one for the parent, so tab 1 shows the parent's page 0.
            return super.getPageTitle(position-1);
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0)
                return new SettingsFragment();
            // A new SettingsFragment is built whenever the pager asks for page 0; the other
            // positions use the same one-step shift as the titles.
            return super.getItem(position-1);
        }
    }

    /**
     * Settings
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        private ListPreference baudRatePref;
        private ListPreference flowControlPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The preferences must be loaded before findPreference can return the two lists.
            addPreferencesFromResource(XmlIds.preferences_serial);
            baudRatePref = (ListPreference) findPreference(getString(StringIds.pref_baud_rate));
            flowControlPref = (ListPreference) findPreference(getString(StringIds.pref_flow_control));
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The listener fires for any key in the default preferences, and only the two list
            // keys are handled. Both fields are set in onCreate, which runs before onStart
            // registers the listener.
            if(key.equals(baudRatePref.getKey())) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String value = preferences.getString(key, baudRatePref.getValue());
                // setValue stores the value and fires this listener again, so it runs only when
                // the shown value differs; the second call sees equal values and stops.
                if (!baudRatePref.getValue().equals(value))
                    baudRatePref.setValue(value);
            }
            if(key.equals(flowControlPref.getKey())) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String value = preferences.getString(key, flowControlPref.getValue());
                if (!flowControlPref.getValue().equals(value))
                    flowControlPref.setValue(value);
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registered in onStart and removed in onStop, so updates arrive only while the
            // fragment is started.
            PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onStop() {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
            super.onStop();
        }
    }
}
