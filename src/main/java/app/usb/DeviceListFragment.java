/*
 * Lists the attached USB devices as one row per serial port and stores which port the terminal
 * should use. onResume calls refreshDevices, which probes each device with the default prober and
 * falls back to the user's custom driver assignments in customDevices. It then refills the shared
 * devices list that the anonymous adapter draws. Taps and the context menu go through selectPort,
 * which writes the choice to DeviceStore and rebuilds the list so the green highlight follows.
 * Unknown devices open promptDriver, which saves a driver choice to preferences and rescans, while
 * the refresh button rescans on tap and clears the selection on long press.
 */
package app.usb;

import android.app.ListFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.donate.NavDrawerActivity;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * show list of USB devices
 */
public class DeviceListFragment extends ListFragment {

    /**
     * One list row: a USB device and, for a driver with several ports, one of its ports. hash
     * holds the DeviceHasher value for the device. isSelected is true only for the row that
     * matches the stored selection (same device and port), so it marks the current choice rather
     * than driver support.
     */
    static class DeviceEntry {
        UsbDevice device;
        int hash;
        /**
         * Null marks a row for a device that neither the default prober nor the custom lookup
         * recognized, or whose driver reports no ports; such rows open the driver dialog instead
         * of connecting.
         */
        UsbSerialDriver driver;
        /**
         * Zero-based port of the driver; the row text adds one, so portIndex 1 reads as Port 2,
         * and rows without a driver always carry 0.
         */
        int portIndex;
        boolean isSelected;
        /**
         * True when the default prober found nothing and the driver came from the user's custom
         * assignment; rows with no driver at all get false.
         */
        boolean isCustom;

        /**
         * isCustom comes before isSelected here, unlike the field order, and callers pass both
         * positionally.
         */
        DeviceEntry(UsbDevice device, int hash, UsbSerialDriver driver, int portIndex, boolean isCustom, boolean isSelected) {
            this.device = device;
            this.hash = hash;
            this.driver = driver;
            this.portIndex = portIndex;
            this.isCustom = isCustom;
            this.isSelected = isSelected;
        }
    }

    private UsbManager usbManager;
    private UsbSerialProber prober;
    /**
     * Backing list handed to the adapter; refreshDevices clears and refills this same object, so
     * replacing it with a new list would leave the adapter showing stale rows. A single null
     * element stands for the empty state.
     */
    private ArrayList<DeviceEntry> devices;
    private ArrayAdapter<DeviceEntry> adapter;
    private Set<String> customDevices;
    /**
     * Read once in onCreate: 0 hides the hash line and any other value shows it, so a changed
     * setting applies only after the fragment is recreated.
     */
    private int detailLevel = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which installs the refresh button.
        setHasOptionsMenu(true);
        usbManager = (UsbManager) getActivity().getSystemService(Context.USB_SERVICE);
        prober = UsbSerialProber.getDefaultProber();
        devices = new ArrayList<>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        detailLevel = prefs.getInt(getString(StringIds.detailLevelKey), 0);
        // The set returned by SharedPreferences must not be edited in place, so a HashSet copy is
        // kept; promptDriver edits the copy and writes it back under the same key.
        customDevices = new HashSet<>(prefs.getStringSet(getActivity().getString(StringIds.customDevicesKey), new HashSet<>()));

        // Rows are drawn by hand because the list mixes real entries with a null placeholder, and
        // each entry fills several text fields.
        adapter = new ArrayAdapter<DeviceEntry>(getActivity(), ItemLayoutIds.deviceItemLayoutId, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Null here is the placeholder that refreshDevices adds when no device is
                // attached.
                DeviceEntry deviceEntry = devices.get(position);

                // Reuse view if possible
                View view = convertView != null ? convertView :
                        getActivity().getLayoutInflater().inflate(ItemLayoutIds.deviceItemLayoutId, parent, false);

                TextView titleTextView = view.findViewById(ViewIds.titleText);
                TextView summaryTextView = view.findViewById(ViewIds.summaryText);

                if (deviceEntry == null) {
                    // Handle "No devices" case
                    view.findViewById(ViewIds.detailsContainer).setVisibility(View.GONE);
                    // A recycled view may still carry the green or gray title of a device row, so
                    // the background is reset.
                    titleTextView.setBackgroundColor(Color.TRANSPARENT);
                    summaryTextView.setText("\nNo devices\n");
                    return view;
                }

                // Show details container
                view.findViewById(ViewIds.detailsContainer).setVisibility(View.VISIBLE);

                // Set title background
                titleTextView.setBackgroundColor(deviceEntry.isSelected ? Color.GREEN : Color.GRAY);

                // Summary text logic
                if (deviceEntry.driver != null) {
                    // The port number appears only for multi-port drivers; portIndex 0 on a
                    // two-port driver ends the text with Port 1.
                    if (deviceEntry.driver.getPorts().size() > 1) {
                        summaryTextView.setText((deviceEntry.isCustom ? "Custom" : "Serial") + " device - " + DeviceHelper.getDriverName(deviceEntry.driver)
                                + " - Port " + (deviceEntry.portIndex + 1));
                    } else {
                        summaryTextView.setText((deviceEntry.isCustom ? "Custom" : "Serial") + " device - " + DeviceHelper.getDriverName(deviceEntry.driver));
                    }
                } else {
                    summaryTextView.setText("Unknown device");
                }

                String manufacturer = DeviceHelper.getManufacturer(deviceEntry.device);
                String product = DeviceHelper.getProductName(deviceEntry.device);

                ((TextView) view.findViewById(ViewIds.vendorIdText)).setText(String.format(Locale.US, "%04X", deviceEntry.device.getVendorId()));
                ((TextView) view.findViewById(ViewIds.productIdText)).setText(String.format(Locale.US, "%04X", deviceEntry.device.getProductId()));

                ((TextView) view.findViewById(ViewIds.manufacturerText)).setText(manufacturer != null ? manufacturer : "Unknown");
                ((TextView) view.findViewById(ViewIds.productNameText)).setText(product != null ? product : "Unknown");

                // Handle detail level and show serial hash if needed
                if (detailLevel != 0) {
                    view.findViewById(ViewIds.hashContainer).setVisibility(View.VISIBLE);

                    // The hash without the serial cannot fail. The serial-based hash and the
                    // serial number may throw without permission or support, and then serialHash stays
                    // 0.
                    int hash = DeviceHelper.getDeviceHash(deviceEntry.device, false);
                    int serialHash = 0;
                    String serialNumber;

                    try {
                        serialHash = DeviceHelper.getDeviceHash(deviceEntry.device, true);
                        serialNumber = deviceEntry.device.getSerialNumber();
                    } catch (SecurityException ignored) {
                        serialNumber = "<no permission>";
                    } catch (UnsupportedOperationException ignored) {
                        serialNumber = "<not supported>";
                    }

                    ((TextView) view.findViewById(ViewIds.hashText))
                            .setText(String.format(Locale.US, "    Hash:%08X %08X  Serial:%s", hash, serialHash, serialNumber));
                }

                return view;
            }
        };

        setListAdapter(adapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The position indexes the same devices list the adapter uses, so the placeholder row
        // yields null and gets no menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        DeviceEntry entry = (DeviceEntry) getListAdapter().getItem(info.position);
        if(entry == null)
            return;
        // Opening the menu already stores this row as the selection and rebuilds the list, so the
        // highlight moves before any item is picked.
        selectPort(entry);
        // Connect is offered only for rows with a driver, and Edit only for custom rows.
        if(entry.driver != null)
            menu.add(Menu.NONE, 1, Menu.NONE, "Connect");
        if(entry.isCustom)
            menu.add(Menu.NONE, 2, Menu.NONE, "Edit");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DeviceEntry entry = (DeviceEntry) getListAdapter().getItem(info.position);
        if(entry == null)
            return super.onContextItemSelected(item);
        // Item ids 1 and 2 are the ones added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1:
                selectPort(entry);
                ((NavDrawerActivity)getActivity()).reloadTerminal();
                return true;
            case 2:
                promptDriver(entry);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.menu_devices, menu);
        // The reset item gets an ImageButton as its action view, and a custom action view does not
        // route taps through the menu, so the click listener below calls onOptionsItemSelected
        // itself.
        MenuItem item = menu.findItem(ViewIds.resetItem);
        ImageButton imageButton = new ImageButton(getActivity());
        imageButton.setImageResource(DrawableIds.ic_usb_refresh);
        imageButton.setBackground(null);
        item.setActionView(imageButton);
        // A long press clears the stored selection before rebuilding, so every row turns gray.
        item.getActionView().setOnLongClickListener(v -> {
            Toast.makeText(getActivity(), "reset device selection", Toast.LENGTH_LONG).show();
            DeviceStore.clearSelection(getActivity());
            refreshDevices();
            return true;
        });
        item.getActionView().setOnClickListener(v -> onOptionsItemSelected(item));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A plain tap only rescans the devices and leaves the stored selection in place.
        if (item.getItemId() == ViewIds.resetItem) {
            refreshDevices();
            return true;
        }
        // Returning false lets other handlers process menu items this fragment does not own.
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        DeviceEntry entry = (DeviceEntry) getListAdapter().getItem(position);
        if(entry == null)
            return;
        // A row with a driver connects right away; an unknown device first asks which driver to
        // use.
        if(entry.driver != null) {
            selectPort(entry);
            ((NavDrawerActivity)getActivity()).reloadTerminal();
        } else {
            promptDriver(entry);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(StringIds.usb_devices_title);
        // Registered here and unregistered in onPause, so the pair stays balanced across resume
        // cycles.
        registerForContextMenu(getListView());
        // Rescanning on every resume picks up devices attached or removed while the screen was
        // hidden.
        refreshDevices();
    }

    @Override
    public void onPause() {
        unregisterForContextMenu(getListView());
        super.onPause();
    }

    private void refreshDevices() {
        devices.clear();
        // Null when nothing is stored, in which case no row is marked selected.
        DeviceStore selected = DeviceStore.getSelected(getActivity());
        DeviceHelper.DeviceHasher hasher = new DeviceHelper.DeviceHasher();

        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = prober.probeDevice(device);
            // Taken before the fallback lookup: true means the default prober failed, and it
            // reaches a row only if the custom lookup then supplies a driver.
            boolean isCustom = driver==null;
            if(driver == null)
                driver = DeviceHelper.probeCustomDriver(device, customDevices);
            // Hashed once per device and shared by all of its port rows.
            int deviceHash = hasher.hash(device);
            // A driver with zero ports is treated like no driver. Otherwise there is one row per
            // port: a two-port device yields portIndex 0 and 1, and only the row whose device and
            // index both equal the stored selection is marked.
            if(driver != null && driver.getPorts().size() != 0) {
                for(int i=0; i<driver.getPorts().size(); i++)
                    devices.add(new DeviceEntry(device, deviceHash, driver, i, isCustom, selected!=null && selected.device.equals(device) && selected.portIndex==i));
            } else {
                devices.add(new DeviceEntry(device, deviceHash, null, 0  /*portIndex*/, false /*isCustom*/,false /*isSelected*/));
            }
        }
        // The null placeholder keeps a visible No devices row, and every handler checks for null
        // before using an entry.
        if(devices.isEmpty()) {
            devices.add(null);
        }
        adapter.notifyDataSetChanged();
    }

    private void selectPort(DeviceEntry entry) {
        // The choice is persisted first and the list rebuilt after, so the new green row reflects
        // what was stored.
        DeviceStore.select(getActivity(), entry.device, entry.hash, entry.portIndex);
        refreshDevices();
    }

    private void promptDriver(DeviceEntry deviceEntry) {
        // One-element array so the dialog lambdas can update the choice.
        int[] selectedIndex = new int[1];
        UsbDevice device = deviceEntry.device;
        // The dialog opens with the device's current driver already chosen.
        selectedIndex[0] = DeviceHelper.getDriverIndex(device,customDevices);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Driver for unknown device:");
        // Each tap only records the index and nothing is stored until OK, so cancelling keeps the
        // old assignment.
        builder.setSingleChoiceItems(DeviceHelper.driverItemsId, selectedIndex[0], (dialog, which) -> selectedIndex[0] = which);
        builder.setPositiveButton("OK", (dialog, which) -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor edit = prefs.edit();

            // Save the selected driver and update custom devices set
            DeviceHelper.saveDriver(device, selectedIndex[0], customDevices);
            edit.putStringSet(getActivity().getString(StringIds.customDevicesKey), customDevices);
            // apply writes in the background, but the in-memory set already holds the change, so
            // the refresh below sees it.
            edit.apply();

            refreshDevices();
            getActivity().invalidateOptionsMenu(); // Trigger menu redraw
        });
        builder.create().show();
    }

}
