/*
 * Settings screen made of a ViewPager with four preference pages under a TabLayout: data, log,
 * terminal and notifications, each loaded from its own preference XML. The selected tab is kept in
 * a static field on pause and restored when the view is next created. The notification page ties a
 * switch to the app's notification channel state. Turning it on asks for the notification
 * permission or opens the system notification settings, and the switch is re-read when either
 * returns. The same page passes itself to the save-directory preference and stores a picked folder
 * through StorageUtil.
 */
package de.pridaria.shared;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import androidx.legacy.app.FragmentPagerAdapter;
import app.donate.LayoutIds;
import app.donate.StringIds;
import app.donate.XmlIds;
import app.donate.ViewIds;

import java.util.Arrays;

public class SettingsTabsFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Static so the value outlives this fragment instance; it is written in onPause and read in
     * onViewCreated, starting at 0.
     */
    static int lastTabPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(LayoutIds.settingsTabs, container, false);

        viewPager = fragmentView.findViewById(ViewIds.viewPager);
        // Using the child fragment manager makes the pages belong to this fragment.
        viewPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        tabLayout = fragmentView.findViewById(ViewIds.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(tabLayout != null)
            lastTabPosition = tabLayout.getSelectedTabPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(StringIds.settingsTitle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set viewPager, restoring the tab saved at the last pause.
        viewPager.setCurrentItem(lastTabPosition);
    }

    public class PagesAdapter extends FragmentPagerAdapter {

        public PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0: return new SettingsTabsFragment.DataPrefsFragment();
                case 1: return new SettingsTabsFragment.LogPrefsFragment();
                case 2: return new SettingsTabsFragment.TerminalPrefsFragment();
                case 3: return new SettingsTabsFragment.NotificationPrefsFragment();
                default:
                    // Not reached while getCount returns 4.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch(position) {
                case 0: return getString(StringIds.dataTabTitle);
                case 1: return getString(StringIds.logTabTitle);
                case 2: return getString(StringIds.terminalTabTitle);
                case 3: return getString(StringIds.notificationTabTitle);
                default: return "???";
            }
        }
    }

    public static class DataPrefsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(XmlIds.dataPreferences);
        }

    }

    public static class LogPrefsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(XmlIds.logPreferences);
        }

    }

    public static class TerminalPrefsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(XmlIds.terminalPreferences);
        }
    }

    public static class NotificationPrefsFragment extends PreferenceFragment {

        private SaveDirectoryPreference saveDirectoryPreference;
        private SwitchPreference notificationPreference;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(XmlIds.notificationPreferences);
            saveDirectoryPreference = (SaveDirectoryPreference) getPreferenceManager().findPreference(getString(StringIds.cfgSaveDirectory));
            // The preference is given this fragment; a result with request code 6 delivered here
            // stores the chosen folder in it.
            saveDirectoryPreference.setFragment(this);

            notificationPreference = (SwitchPreference) getPreferenceManager().findPreference("no_pref_notification");
            // Below Android 8 the switch is shown checked and cannot be changed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationPreference.setEnabled(false);
                notificationPreference.setChecked(true);
            } else {
                notificationPreference.setChecked(SerialService.isNotificationChannelEnabled(getContext()));
                // Returning true lets the switch take the new value at once; the actual state is
                // read back when the permission dialog or the settings screen returns.
                notificationPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                    // On Android 13 and later with notifications off, the runtime permission is
                    // requested first; in every other case, including turning notifications off,
                    // the system settings open.
                    if (!SerialService.isNotificationChannelEnabled(getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                    } else {
                        openNotificationSettings();
                    }
                    return true;
                });
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Request 6 carries a directory URI chosen by the user, whose access StorageUtil
            // persists and whose value it saves in preferences.
            if (requestCode == 6) {
                if (resultCode == Activity.RESULT_OK) {
                    String directory = StorageUtil.saveDirectoryUri(getActivity(), data.getData());
                    if (saveDirectoryPreference != null) {
                        saveDirectoryPreference.setDirectory(directory);
                    }
                }
            }
            // Request 7 is the settings screen started by openNotificationSettings, and on return
            // the switch is re-read from the channel state.
            if (requestCode == 7) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    notificationPreference != null)  {
                    notificationPreference.setChecked(SerialService.isNotificationChannelEnabled(getContext()));
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only a result for exactly the notification permission is handled.
            if (Arrays.equals(permissions, new String[] {Manifest.permission.POST_NOTIFICATIONS}) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationPreference != null)
                    notificationPreference.setChecked(SerialService.isNotificationChannelEnabled(getContext()));
                // If notifications are still off after the dialog, for example because the
                // permission was denied, the system settings open instead.
                if (!SerialService.isNotificationChannelEnabled(getContext()))
                    openNotificationSettings();
            }
        }

        private void openNotificationSettings() {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            // Request code 7 routes the return to onActivityResult, which refreshes the switch.
            startActivityForResult(intent, 7);
        }
    }

}
