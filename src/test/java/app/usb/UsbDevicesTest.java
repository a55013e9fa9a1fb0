/*
 * Drives MainActivity with devices attached through Host and checks the USB device list,
 * connecting and disconnecting, port selection, BREAK, control lines, flow control and attach
 * intents. start binds the serial service, sets up the activity and keeps both controllers;
 * stopReader disconnects after each test. The helpers wrap the main looper: idle runs tasks that
 * are due now, and wait advances the clock. click, pref, tap and contextItem each settle the
 * looper after acting, so assertions see the terminal text the action produced. List rows are
 * rendered fresh from the adapter and read by view id.
 */
package app.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;


import de.pridaria.serial_usb_terminal.MainActivity;
import de.pridaria.serial_usb_terminal.R;
import de.pridaria.shared.SerialService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stubs.device.Host;
import stubs.device.SerialDevice;

/** USB devices screen and the terminal's USB parts, run from MainActivity with the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class UsbDevicesTest {
    private ServiceController<SerialService> service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        service = Host.bindService();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void stopReader() {
        // service is null only when start never ran.
        if (service != null)
            service.get().disconnect();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike idle, this moves the looper's clock forward by millis and runs every task that comes
     * due within that span.
     */
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.receive_text)).getText().toString();
    }

    private void click(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    private void pref(String key, String value) {
        // apply updates the in-memory values at once; the idle afterwards runs whatever the change
        // posts to the main looper before the next step.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).apply();
        idle();
    }

    private ListView openDevices() {
        NavigationView nav = activity.findViewById(R.id.navigationView);
        // The drawer item is triggered through the menu without a tap. The fragment is then found
        // by its "devices" tag, and the cast fails if another fragment holds that tag.
        nav.getMenu().performIdentifierAction(R.id.navDevices, 0);
        idle();
        return ((DeviceListFragment) activity.getFragmentManager().findFragmentByTag("devices")).getListView();
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row on every call, so each read
        // reflects the adapter's current data rather than the view on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(ListView list, int position) {
        // The title's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) row(list, position).findViewById(R.id.titleText).getBackground()).getColor();
    }

    private static void tap(ListView list, int position) {
        // The position also serves as the row id. wait(100) lets delayed work from the click run.
        list.performItemClick(row(list, position), position, position);
        wait(100);
    }

    /** Long press on the row, then the context menu's item at index. */
    private static void contextItem(ListView list, int position, int index) {
        // getChildAt takes the on-screen child index, which equals the position only while the
        // list is not scrolled. The context menu shows as a framework AlertDialog, and clicking
        // its list at index picks the menu item.
        list.showContextMenuForChild(list.getChildAt(position));
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        wait(100);
    }

    private static int count(String text, String part) {
        // The limit -1 keeps trailing empty strings, so a match at the very end still counts:
        // "aXbX" split on "X" gives ["a","b",""], so the count is 2. part is read as a regex.
        return text.split(part, -1).length - 1;
    }

    // A row per device with ids and names, hash and serial rows at detail level 1,
    // the selected row marked, "No devices" without devices
    @Test
    public void deviceList() {
        SerialDevice device = Host.attach(SerialDevice.cdc(), false);
        start();
        // The debug level is set after start but before the list opens, so the list renders with
        // the hash row shown.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("pref_debug_level", 1).apply();
        ListView list = openDevices();
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Serial device - CdcAcm", rowText(row, R.id.summaryText));
        assertEquals("2341", rowText(row, R.id.vendorIdText));
        assertEquals("0043", rowText(row, R.id.productIdText));
        assertEquals("Stand-in", rowText(row, R.id.manufacturerText));
        assertEquals(device.device.getProductName(), rowText(row, R.id.productNameText));
        assertEquals(View.VISIBLE, row.findViewById(R.id.hashContainer).getVisibility());
        // Any leading spaces, then eight uppercase hex digits, eight zeros, and a serial that
        // reads no permission. The row's text is the failure message.
        assertTrue(rowText(row, R.id.hashText), rowText(row, R.id.hashText).matches(" *Hash:[0-9A-F]{8} 00000000  Serial:<no permission>"));
        // An unselected row is gray, and it turns green once tapped and the list is reopened.
        assertEquals(Color.GRAY, color(list, 0));

        tap(list, 0);
        list = openDevices();
        assertEquals(Color.GREEN, color(list, 0));
        // long press on refresh resets the selection
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.resetItem).getActionView().performLongClick();
        assertEquals(Color.GRAY, color(list, 0));

        Host.detach(device);
        // After the detach, refresh rebuilds the list into a single row whose summary says there
        // are no devices.
        click(R.id.resetItem);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("\nNo devices\n", rowText(row(list, 0), R.id.summaryText));
    }

    // An unknown device's prompt stores the chosen driver, the row then reads "Custom device";
    // its context menu offers Edit and Connect
    @Test
    public void unknownDevice() {
        SerialDevice device = Host.attach(SerialDevice.unknown(), true);
        start();
        click(R.id.connect);
        assertTrue(text().contains("Unknown device connected -> select driver in 'USB Devices' tab"));
        ListView list = openDevices();
        assertEquals("Unknown device", rowText(row(list, 0), R.id.summaryText));
        tap(list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No driver is checked at first. Index 0 is chosen and confirmed, and the set then holds
        // the entry 1234:5678:CdcAcm.
        assertEquals(-1, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Custom device - CdcAcm", rowText(row(list, 0), R.id.summaryText));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getStringSet("pref_custom_devices", null).contains("1234:5678:CdcAcm"));

        // context menu: Edit prompts with the stored driver checked, Connect connects
        contextItem(list, 0, 1);
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
        contextItem(list, 0, 0);
        assertTrue(text(), text().endsWith("Connected to " + device.device.getDeviceName()));
    }

    // Permission first, then the port gets the line settings; disconnect
    @Test
    public void connectDisconnect() {
        SerialDevice device = Host.attach(SerialDevice.cdc(), false);
        start();
        // Each setting is written before connecting, so the port opens with them.
        pref("pref_baud_rate", "19200");
        pref("pref_data_bits", "7");
        pref("pref_stop_bits", "2");
        pref("pref_parity", "Even");
        click(R.id.connect);
        // Exactly one permission request comes before the connection.
        assertEquals(1, device.permissionRequests);
        assertTrue(text(), text().contains("Connected to " + device.device.getDeviceName()));
        // baud rate, stop bits code 2 (2 bits), parity code 2 (even), data bits
        assertEquals("[19200, 2, 2, 7]", Arrays.toString(device.lineCoding()));
        // Both lines are raised on connect.
        assertTrue(device.dtr && device.rts);
        // CDC has RTS/DTR only
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.control_line_cts).getVisibility());
        // A second click on connect disconnects, and DTR drops.
        click(R.id.connect);
        assertTrue(text().endsWith("Disconnected"));
        assertFalse(device.dtr);
    }

    // Permission denied, open failed, no device at all
    @Test
    public void connectFails() {
        SerialDevice device = Host.attach(SerialDevice.cdc(), false);
        // With grantOnRequest false, the permission request is refused and the terminal ends with
        // the denial.
        device.grantOnRequest = false;
        start();
        click(R.id.connect);
        assertTrue(text(), text().endsWith("Connection to " + device.device.getDeviceName() + " failed: Permission denied"));
        device.grantOnRequest = true;
        // Permission is now granted but opening the port fails.
        device.openFails = true;
        click(R.id.connect);
        assertTrue(text(), text().endsWith("Connection to " + device.device.getDeviceName() + " failed: Open failed"));
        // With the device detached, connect finds nothing to open.
        Host.detach(device);
        click(R.id.connect);
        assertTrue(text(), text().endsWith("No serial device connected"));
    }

    // A 2-port device has a row per port; selecting port 2 reconnects to it and marks its
    // row, selecting the connected one keeps it
    @Test
    public void selectPort() {
        // A CDC device with two ports, attached with true as the second argument.
        SerialDevice device = Host.attach(new SerialDevice(SerialDevice.CDC_VID, SerialDevice.CDC_PID, 2), true);
        start();
        click(R.id.connect);
        String name = device.device.getDeviceName();
        // Multi-port devices get a " port N" suffix in the connect message.
        assertTrue(text(), text().endsWith("Connected to " + name + " port 1"));
        ListView list = openDevices();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Serial device - CdcAcm - Port 2", rowText(row(list, 1), R.id.summaryText));
        tap(list, 1);
        // The tap leaves the back stack empty, and exactly one Disconnected line shows port 1 was
        // closed once before port 2 opened.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(1, count(text(), "Disconnected"));
        assertTrue(text(), text().endsWith("Connected to " + name + " port 2"));

        list = openDevices();
        assertEquals(Color.GRAY, color(list, 0));
        assertEquals(Color.GREEN, color(list, 1));
        // Tapping the already connected port keeps the count at one, so no reconnect happens.
        tap(list, 1);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(1, count(text(), "Disconnected"));
    }

    // BREAK for the break duration; RTS/DTR toggles reach the port
    @Test
    public void breakAndControlLines() {
        SerialDevice device = Host.attach(SerialDevice.ftdi(), true);
        start();
        // Duration 250 ms: BREAK is still on after 200 ms and off after 300 ms in total.
        pref("pref_break_duration", "250");
        click(R.id.connect);
        click(R.id.menu_send_break);
        assertTrue(device.breakOn);
        assertTrue(text().endsWith("BREAK begin"));
        wait(200);
        assertTrue(device.breakOn);
        wait(100);
        assertFalse(device.breakOn);
        assertTrue(text().endsWith("BREAK end"));

        View rts = activity.findViewById(R.id.control_line_rts);
        // The FTDI device shows the RI line, unlike CDC, where CTS stays invisible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.control_line_ri).getVisibility());
        // The RTS toggle starts checked because connecting raised RTS.
        assertTrue(((ToggleButton) rts).isChecked());
        rts.performClick();
        assertFalse(device.rts);
        activity.findViewById(R.id.control_line_dtr).performClick();
        assertFalse(device.dtr);
        // Clearing the modem status must reach the CTS toggle within 200 ms of looper time.
        device.modemStatus = 0;
        wait(200);
        assertFalse(((ToggleButton) activity.findViewById(R.id.control_line_cts)).isChecked());
    }

    // Unsupported flow control reverts with its message; inline XON/XOFF filters the data
    @Test
    public void flowControl() throws Exception {
        SerialDevice cdc = Host.attach(SerialDevice.cdc(), true);
        start();
        pref("pref_flow_control", "RTS/CTS");
        click(R.id.connect);
        // The message contains U+2060, the word joiner, between the slash and CTS.
        assertTrue(text(), text().contains("Flow control RTS/\u2060CTS not supported -> Reverted to None."));
        assertEquals("None", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_flow_control", null));
        // This click disconnects before the device is detached.
        click(R.id.connect);
        Host.detach(cdc);

        SerialDevice ftdi = Host.attach(SerialDevice.ftdi(), true);
        pref("pref_flow_control", "XON/XOFF");
        click(R.id.connect);
        View send = activity.findViewById(R.id.btn_sendButton);
        assertTrue(send.isEnabled());
        ftdi.feed("ab\u0013cd");
        for (int i = 0; i < 500 && !text().endsWith("abcd"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(text(), text().endsWith("abcd"));
        wait(200);
        // After the XOFF, the send button is disabled once 200 ms have passed.
        assertFalse(send.isEnabled());

        // flow control turned off while disconnected: the next connection keeps XON/XOFF bytes
        click(R.id.connect);
        pref("pref_flow_control", "None");
        click(R.id.connect);
        // With flow control off, the XOFF byte is kept and shown in caret form as ^S.
        ftdi.feed("\u0013ef");
        for (int i = 0; i < 500 && !text().endsWith("ef"); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(text(), text().endsWith("^Sef"));
    }

    // An attached-device intent is logged in the terminal
    @Test
    public void deviceDetected() throws Exception {
        start();
        // Android hands the intent only to an activity that names a device filter
        XmlResourceParser filter = activity.getResources().getXml(activity.getPackageManager().getActivityInfo(
                activity.getComponentName(), PackageManager.GET_META_DATA).metaData.getInt(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        while (filter.next() != XmlResourceParser.START_TAG || filter.getName().equals("resources"));
        assertEquals("usb-device", filter.getName());
        // newIntent delivers the attach intent to the running activity rather than starting a new
        // one.
        controller.newIntent(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        idle();
        assertTrue(text().endsWith("USB device detected"));
    }
}
