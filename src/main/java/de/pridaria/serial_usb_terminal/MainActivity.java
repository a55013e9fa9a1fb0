/*
 * Main screen that hands the device list, settings tabs and terminal fragments to the navigation
 * drawer base class, and notes USB attachment in the terminal.
 */
package de.pridaria.serial_usb_terminal;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import app.donate.NavDrawerActivity;

import app.usb.DeviceListFragment;
import app.usb.TabsFragment;
import app.usb.TerminalFragment;

import java.util.Date;

public class MainActivity extends NavDrawerActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        // report a newly attached USB device in the terminal
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction()) && getFragmentManager().findFragmentByTag("terminal") != null) {
            // This only runs when a fragment tagged "terminal" exists, so the cast and the log
            // call have a target. The message is stamped with the current time.
            TerminalFragment fragment = (TerminalFragment) getFragmentManager().findFragmentByTag("terminal");
            fragment.logMessage(new Date(), "USB device detected", null);
        }
        // The intent is passed on to the base class in every case.
        super.onNewIntent(intent);
    }

    @Override
    protected Fragment createDevicesFragment() {
        return new DeviceListFragment();
    }

    @Override
    protected Fragment createPreferencesFragment() {
        return new TabsFragment();
    }

    @Override
    protected Fragment createTerminalFragment() {
        return new TerminalFragment();
    }
}
