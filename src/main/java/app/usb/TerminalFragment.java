/*
 * Drives a USB serial terminal screen on top of a shared serial terminal fragment. It reads line
 * settings from shared preferences, opens the port through DeviceStore and a USB permission
 * broadcast, and keeps flow control and modem control lines in step with the device. connectDevice
 * parses the settings, asks for permission when needed and hands a UsbSerialConnection to
 * serialService before applyFlowControl and onConnectState run. The nested ControlLines then polls
 * the port every 100 ms on the main looper, mirroring line states and setting the idle flag that
 * isServiceReady reads to gate sending. Received data passes through an XON/XOFF filter only in
 * inline flow control mode, and the poll also reads that filter's state.
 */
package app.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import com.hoho.android.usbserial.util.XonXoffFilter;

import de.pridaria.shared.ConfigManager;
import de.pridaria.shared.SerialConnection;
import de.pridaria.shared.SerialTerminalFragment;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.Map;
import app.BoolIds;

public class TerminalFragment extends SerialTerminalFragment {

    /**
     * Maps preference strings to stop-bit constants. Only the two non-default choices are listed,
     * so any other string, such as "1", misses the lookup and connectDevice falls back to
     * STOPBITS_1.
     */
    private final Map<String, Integer> stopBitsMap = PairMap.of(
            "2", UsbSerialPort.STOPBITS_2,
            "1.5", UsbSerialPort.STOPBITS_1_5);
    /**
     * Parity names from the preferences. A string that is not one of these four keys makes
     * connectDevice use PARITY_NONE.
     */
    private final Map<String, Integer> parityMap = PairMap.of(
            "Odd", UsbSerialPort.PARITY_ODD,
            "Even", UsbSerialPort.PARITY_EVEN,
            "Mark", UsbSerialPort.PARITY_MARK,
            "Space", UsbSerialPort.PARITY_SPACE);
    /**
     * Flow control preference strings. They are used to parse the setting, and in reverse by
     * applyFlowControl to find display text. A missing key means NONE.
     */
    private final Map<String, UsbSerialPort.FlowControl> flowControlMap = PairMap.of(
            "RTS/CTS", UsbSerialPort.FlowControl.RTS_CTS,
            "DTR/DSR", UsbSerialPort.FlowControl.DTR_DSR,
            "XON/XOFF", UsbSerialPort.FlowControl.XON_XOFF);
    /**
     * Pending task that ends a BREAK. It is non-null only between startBreak and endBreak, so
     * onDisconnected can cancel it.
     */
    private Runnable breakRunnable;
    private ControlLines controlLines = new ControlLines();
    /**
     * Line settings as read at the last connectDevice call. onSharedPreferenceChanged compares
     * them with the current preferences to decide whether to reconnect.
     */
    private String baudRate, dataBits, stopBits, parity;
    /**
     * Set only in XON_XOFF_INLINE mode. appendReceived passes received data through it, and
     * pollControlLines reads its XON state.
     */
    private XonXoffFilter inputFilter;

    /**
     * Owns the modem control line toggles and the flow-control idle state. Its delayed work runs
     * on the main looper through its own handler.
     */
    class ControlLines {
        private View controlsView;
        private ToggleButton rtsButton, ctsButton, dtrButton, dsrButton, cdButton, riButton;

        private boolean controlLinesEnabled;
        /**
         * Mode actually applied to the port, which can differ from the preference:
         * applyFlowControl may turn XON_XOFF into XON_XOFF_INLINE or fall back to NONE.
         */
        UsbSerialPort.FlowControl flowControl = UsbSerialPort.FlowControl.NONE;

        /**
         * True when the peer allows sending. It starts true and is set back to true on reset or on
         * a polling failure, so a stale state does not block sending.
         */
        private boolean idle=true;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Held as one Runnable instance so removeCallbacks cancels the exact task that postDelayed
         * scheduled.
         */
        private final Runnable pollTask = this::pollControlLines;


        /**
         * Only the RTS and DTR buttons use this listener, since those are the outputs. When
         * disconnected, the click's own toggle is undone so the button keeps its previous state.
         */
        private void onToggleClicked(View view) {
            ToggleButton b = (ToggleButton) view;
            if (connectionState != ConnectionState.True) {
                b.setChecked(!b.isChecked());
                Toast.makeText(getActivity(), "Serial device not connected", Toast.LENGTH_SHORT).show();
                return;
            }
            // lineName is set before the port call so the failure toast can name the line that
            // failed.
            String lineName = "";
            DeviceStore device = ((UsbSerialConnection)serialService.getConnection()).getDevice();
            try {
                if (b.equals(rtsButton)) { lineName="RTS"; device.port.setRTS(b.isChecked()); }
                if (b.equals(dtrButton)) { lineName="DTR"; device.port.setDTR(b.isChecked()); }
            } catch (IOException e) {
                Toast.makeText(getActivity(), "set" + lineName + " failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Mirrors each line into its button, toggling only the buttons that differ. When flow
         * control is on, it then derives idle from the port's CTS, DSR or XON state, or from the
         * inline filter. It reposts itself after 100 ms only on success. When disconnected it just
         * sets idle and stops.
         */
        private void pollControlLines() {
            if (connectionState != ConnectionState.True) {
                idle = true;
                return;
            }
            DeviceStore device = ((UsbSerialConnection)serialService.getConnection()).getDevice();
            try {
                if (controlLinesEnabled) {
                    EnumSet<UsbSerialPort.ControlLine> controlLines = device.port.getControlLines();
                    if (rtsButton.isChecked() != controlLines.contains(UsbSerialPort.ControlLine.RTS)) rtsButton.toggle();
                    if (ctsButton.isChecked() != controlLines.contains(UsbSerialPort.ControlLine.CTS)) ctsButton.toggle();
                    if (dtrButton.isChecked() != controlLines.contains(UsbSerialPort.ControlLine.DTR)) dtrButton.toggle();
                    if (dsrButton.isChecked() != controlLines.contains(UsbSerialPort.ControlLine.DSR)) dsrButton.toggle();
                    if (cdButton.isChecked() != controlLines.contains(UsbSerialPort.ControlLine.CD)) cdButton.toggle();
                    if (riButton.isChecked() != controlLines.contains(UsbSerialPort.ControlLine.RI)) riButton.toggle();
                }
                if (flowControl != UsbSerialPort.FlowControl.NONE) {
                    boolean newIdle;
                    switch(device.port.getFlowControl()) {
                        case RTS_CTS:
                            newIdle = device.port.getCTS();
                            break;
                        case DTR_DSR:
                            newIdle = device.port.getDSR();
                            break;
                        case XON_XOFF:
                            newIdle = device.port.getXON();
                            break;
                        case XON_XOFF_INLINE:
                            newIdle = inputFilter != null && inputFilter.isXon();
                            break;
                        default:
                            newIdle = true;
                            break;
                    }
                    // Buttons are updated only on a change. For example, CTS dropping under
                    // RTS_CTS flips idle to false and disables sending until CTS returns. While
                    // fileUploader is non-null the buttons stay disabled either way.
                    if (newIdle != idle) {
                        idle = newIdle;
                        updateEnabled(idle && fileUploader == null);
                    }
                }
                handler.postDelayed(pollTask, 100);
            } catch (IOException e) {
                // Nothing reposts pollTask on this path, so polling stays stopped until
                // updateVisibility starts it again. idle is reset so the last polled state does
                // not keep sending blocked.
                idle = true;
                // The button update and log line run 20 ms later and are skipped if the connection
                // has dropped in the meantime.
                handler.postDelayed(() -> {
                    if (connectionState != ConnectionState.True)
                        return;
                    updateEnabled(fileUploader == null);
                    logMessage(new java.util.Date(), "getControlLines() failed: " + e.getMessage() + " -> stopped control line refresh", null);
                }, 20);
            }
        }

        /**
         * Must run before the other ControlLines methods, since they all use the buttons. The
         * control row is inflated into the parent at index 1, and the buttons are then looked up
         * from the whole fragment view, which now contains that row.
         */
        void bindViews(View view) {
            ViewGroup controlLinesParent = view.findViewById(ViewIds.control_lines_parent);
            controlsView = getActivity().getLayoutInflater().inflate(ItemLayoutIds.control_lines, controlLinesParent, false);
            controlLinesParent.addView(controlsView, 1);
            rtsButton = view.findViewById(ViewIds.control_line_rts);
            ctsButton = view.findViewById(ViewIds.control_line_cts);
            dtrButton = view.findViewById(ViewIds.control_line_dtr);
            dsrButton = view.findViewById(ViewIds.control_line_dsr);
            cdButton = view.findViewById(ViewIds.control_line_cd);
            riButton = view.findViewById(ViewIds.control_line_ri);
            rtsButton.setOnClickListener(ControlLines.this::onToggleClicked);
            dtrButton.setOnClickListener(ControlLines.this::onToggleClicked);
        }

        /**
         * Old values are kept in locals so the port is reconfigured only when the flow control
         * mode changes while connected. Visibility and polling are refreshed only when either
         * setting changed.
         */
        void onPreferencesChanged(SharedPreferences sharedPreferences) {
            boolean controlLinesEnabled = this.controlLinesEnabled;
            UsbSerialPort.FlowControl flowControl = this.flowControl;
            this.controlLinesEnabled = sharedPreferences.getBoolean(getString(StringIds.pref_control_lines), getResources().getBoolean(BoolIds.pref_control_lines_default));
            // Any string that is not one of the three map keys yields null, which the next line
            // turns into NONE.
            this.flowControl = flowControlMap.get(sharedPreferences.getString(getString(StringIds.pref_flow_control), getString(StringIds.pref_flow_control_default)));
            if (this.flowControl == null) this.flowControl = UsbSerialPort.FlowControl.NONE;
            if(flowControl != this.flowControl && connectionState == ConnectionState.True)
                applyFlowControl(this.flowControl, true);
            if(controlLinesEnabled != this.controlLinesEnabled || flowControl != this.flowControl)
                updateVisibility();
        }

        /**
         * Applies a flow control mode to the connected port. showToast picks a toast for live
         * preference changes and a log line for the call from connectDevice. serialService must
         * already hold the connection. On any failure the mode drops to NONE and the filter is
         * cleared, so isServiceReady no longer waits on idle.
         */
        void applyFlowControl(UsbSerialPort.FlowControl newFlowControl, boolean showToast) {
            // Display text is the map key whose value matches. Modes not in the map, such as NONE,
            // show as "???".
            String newFlowControlText = "???";
            for(Map.Entry<String, UsbSerialPort.FlowControl> entry : flowControlMap.entrySet())
                if(entry.getValue().equals(newFlowControl))
                    newFlowControlText = entry.getKey();
            // Inserts a Unicode word joiner after the slash so that text like "RTS/CTS" is not
            // split across lines in the message.
            newFlowControlText = newFlowControlText.replace("/", "/\u2060");

            try {
                DeviceStore device = ((UsbSerialConnection)serialService.getConnection()).getDevice();
                if(newFlowControl == UsbSerialPort.FlowControl.XON_XOFF && device.port.getSupportedFlowControl().contains(UsbSerialPort.FlowControl.XON_XOFF_INLINE))
                    // prefer inline XON/XOFF handling where the port supports it
                    newFlowControl = UsbSerialPort.FlowControl.XON_XOFF_INLINE;
                // The port is reconfigured only when the mode actually differs from the port's
                // current one; the filter always follows the new mode.
                if(newFlowControl != device.port.getFlowControl())
                    device.port.setFlowControl(newFlowControl);
                flowControl = newFlowControl;
                inputFilter = flowControl == UsbSerialPort.FlowControl.XON_XOFF_INLINE ? new XonXoffFilter() : null;
            } catch (UnsupportedOperationException e) {
                flowControl = UsbSerialPort.FlowControl.NONE;
                inputFilter = null;
                String msg = "Flow control " + newFlowControlText + " not supported -> Reverted to None.";
                if (showToast)
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                else
                    logMessage(new java.util.Date(), msg, null);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(getString(StringIds.pref_flow_control), getString(StringIds.pref_flow_control_default));
                editor.apply();
            } catch (Exception e) {
                flowControl = UsbSerialPort.FlowControl.NONE;
                inputFilter = null;
                String msg = "Setting flow control " + newFlowControlText + " failed";
                if (showToast)
                    Toast.makeText(getActivity(), msg + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                else
                    logMessage(new java.util.Date(), msg, e);
            }
        }

        /**
         * Does nothing unless connected. It shows each toggle only if the port supports that line,
         * hides the whole row when control lines are off, and restarts polling. Calling
         * removeCallbacks before pollControlLines keeps two polling loops from running at once.
         */
        void updateVisibility() {
            if (connectionState == ConnectionState.True && serialService.getConnection() != null) {
                DeviceStore device = ((UsbSerialConnection)serialService.getConnection()).getDevice();
                if (controlLinesEnabled) {
                    try {
                        EnumSet<UsbSerialPort.ControlLine> controlLines =
                                device.port.getSupportedControlLines();
                        rtsButton.setVisibility(controlLines.contains(UsbSerialPort.ControlLine.RTS) ? View.VISIBLE : View.INVISIBLE);
                        ctsButton.setVisibility(controlLines.contains(UsbSerialPort.ControlLine.CTS) ? View.VISIBLE : View.INVISIBLE);
                        dtrButton.setVisibility(controlLines.contains(UsbSerialPort.ControlLine.DTR) ? View.VISIBLE : View.INVISIBLE);
                        dsrButton.setVisibility(controlLines.contains(UsbSerialPort.ControlLine.DSR) ? View.VISIBLE : View.INVISIBLE);
                        cdButton.setVisibility(controlLines.contains(UsbSerialPort.ControlLine.CD) ? View.VISIBLE : View.INVISIBLE);
                        riButton.setVisibility(controlLines.contains(UsbSerialPort.ControlLine.RI) ? View.VISIBLE : View.INVISIBLE);
                    } catch (IOException e) {
                        // Turning control lines off here hides the row below and, without flow
                        // control, keeps polling from starting.
                        controlLinesEnabled = false;
                        Toast.makeText(getActivity(), "getSupportedControlLines() failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                controlsView.setVisibility(controlLinesEnabled ? View.VISIBLE : View.GONE);
                // With no flow control the poll does not update idle, so idle is set true and the
                // buttons enabled directly.
                if (flowControl == UsbSerialPort.FlowControl.NONE) {
                    idle = true;
                    updateEnabled(fileUploader == null);
                }
                handler.removeCallbacks(pollTask);
                if (controlLinesEnabled || flowControl != UsbSerialPort.FlowControl.NONE)
                    pollControlLines();
            }
        }

        /**
         * Stops polling and unchecks every toggle; called on pause and on disconnect. idle is
         * reset so sending is not blocked after the next connect.
         */
        void reset() {
            handler.removeCallbacks(pollTask);
            idle = true;
            rtsButton.setChecked(false);
            ctsButton.setChecked(false);
            dtrButton.setChecked(false);
            dsrButton.setChecked(false);
            cdButton.setChecked(false);
            riButton.setChecked(false);
        }

    }

    /**
     * Receives the result of the USB permission request made by connectDevice. It retries the
     * connection with the grant flag, which keeps connectDevice from asking again.
     */
    private BroadcastReceiver grantReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.example.serial_usb_terminal.GRANT_USB")) {
                connectDevice(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
            }
        }
    };

    /*
     * Lifecycle
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registered as not exported. connectDevice sets this app's package on its permission
        // intent so the broadcast can reach this receiver. onStop unregisters it to match this
        // call.
        ContextCompat.registerReceiver(getActivity(), grantReceiver, new IntentFilter("com.example.serial_usb_terminal.GRANT_USB"), ContextCompat.RECEIVER_NOT_EXPORTED);

        new ConfigManager(getActivity()).handleClass(StringIds.class);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(grantReceiver);
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Buttons must be bound here, before onResume calls updateVisibility.
        controlLines.bindViews(view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.menu_terminal_usb, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == ViewIds.menu_send_break) {
            startBreak();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restarts the control line display and the polling that onPause stopped.
        controlLines.updateVisibility();
    }

    @Override
    public void onPause() {
        controlLines.reset();
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Only the four line parameters force a full reconnect; flow control and control line
        // settings are applied live by onPreferencesChanged. For example, changing the baud rate
        // from 9600 to 115200 while connected disconnects and then reconnects at the new rate.
        if(connectionState == ConnectionState.True) {
            if (!baudRate.equals(sharedPreferences.getString(getString(StringIds.pref_baud_rate), getString(StringIds.pref_baud_rate_default)))
                    || !dataBits.equals(sharedPreferences.getString(getString(StringIds.pref_data_bits), getString(StringIds.pref_data_bits_default)))
                    || !stopBits.equals(sharedPreferences.getString(getString(StringIds.pref_stop_bits), getString(StringIds.pref_stop_bits_default)))
                    || !parity.equals(sharedPreferences.getString(getString(StringIds.pref_parity), getString(StringIds.pref_parity_default)))) {
                disconnect(new java.util.Date(), null, null);
                connectDevice(null);
            }
        }
        controlLines.onPreferencesChanged(sharedPreferences);
    }

    @Override
    public void connectDevice(Boolean permissionGranted) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Kept as strings so later preference changes can be compared with the values in use.
        baudRate = sharedPreferences.getString(getString(StringIds.pref_baud_rate), getString(StringIds.pref_baud_rate_default));
        dataBits = sharedPreferences.getString(getString(StringIds.pref_data_bits), getString(StringIds.pref_data_bits_default));
        stopBits = sharedPreferences.getString(getString(StringIds.pref_stop_bits), getString(StringIds.pref_stop_bits_default));
        parity = sharedPreferences.getString(getString(StringIds.pref_parity), getString(StringIds.pref_parity_default));
        String flowControlPref = sharedPreferences.getString(getString(StringIds.pref_flow_control), getString(StringIds.pref_flow_control_default));

        // parseInt throws on a non-numeric string. That happens before the try block, so it does
        // not lead to a disconnect.
        int baud = Integer.parseInt(baudRate);
        int dataBits = Integer.parseInt(this.dataBits);
        Integer stopBits = stopBitsMap.get(this.stopBits);
        if(stopBits == null) stopBits = UsbSerialPort.STOPBITS_1;
        Integer parity = parityMap.get(this.parity);
        if(parity == null) parity = UsbSerialPort.PARITY_NONE;
        UsbSerialPort.FlowControl flowControl = flowControlMap.get(flowControlPref);
        if(flowControl == null) flowControl = UsbSerialPort.FlowControl.NONE;

        DeviceStore device = DeviceStore.find(getActivity());

        if(device == null) {
            if(!((UsbManager) getActivity().getSystemService(Context.USB_SERVICE)).getDeviceList().isEmpty()) {
                logMessage(new java.util.Date(), "Unknown device connected -> select driver in 'USB Devices' tab", null);
            } else {
                logMessage(new java.util.Date(), "No serial device connected", null);
            }
            return;
        }

        try {
            UsbDeviceConnection usbConnection = device.usbManager.openDevice(device.driver.getDevice());
            // permissionGranted is null on a direct call and a Boolean when the grant receiver
            // calls back. Trace: on the first call, open fails without permission, so permission
            // is requested and the method returns. On denial the receiver calls with false, so
            // this branch is skipped and the next block logs "Permission denied" instead of asking
            // again.
            if (usbConnection == null && permissionGranted == null && !device.usbManager.hasPermission(device.driver.getDevice())) {
                // The pending intent is made mutable so the system can add
                // EXTRA_PERMISSION_GRANTED to it.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE : 0;
                Intent usbPermissionIntent = new Intent("com.example.serial_usb_terminal.GRANT_USB");
                usbPermissionIntent.setPackage(getActivity().getPackageName());
                PendingIntent usbPermissionPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, usbPermissionIntent, flags);
                device.usbManager.requestPermission(device.driver.getDevice(), usbPermissionPendingIntent);
                return;
            }

            if (usbConnection == null) {
                if (!device.usbManager.hasPermission(device.driver.getDevice()))
                    logMessage(new java.util.Date(), "Connection to " + device.deviceName + " failed: Permission denied", null);
                else
                    logMessage(new java.util.Date(), "Connection to " + device.deviceName + " failed: Open failed", null);
                return;
            }

            // The order is register, open, set line parameters, then connect. Any exception along
            // the way ends in disconnect.
            device.register(getActivity());

            UsbSerialConnection connection = new UsbSerialConnection(getActivity().getApplicationContext(), device, usbConnection, baud);
            device.port.open(usbConnection);
            device.port.setParameters(baud, dataBits, stopBits, parity);
            serialService.connect(connection);
            // This must come after serialService.connect, because applyFlowControl reaches the port
            // through serialService.getConnection(). onConnectState comes last because it starts
            // control line polling with the flow control state already settled.
            controlLines.applyFlowControl(flowControl, false);
            onConnectState(new java.util.Date(), true, connection);
        } catch (Exception e) {
            disconnect(new java.util.Date(), "Connection failed", e);
        }
    }

    /**
     * Sets BREAK on the port and schedules endBreak after the configured duration in milliseconds.
     * A repeated request cancels the earlier end task, so only the latest one runs. Pending writes
     * are dropped and the buttons disabled for the length of the break.
     */
    private void startBreak() {
        if (connectionState != ConnectionState.True) {
            showToast("Serial device not connected");
        } else {
            try {
                DeviceStore device = ((UsbSerialConnection)serialService.getConnection()).getDevice();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The "0" prefix leaves a numeric value unchanged: for example "250" becomes
                // "0250", which parses to 250 ms.
                int delay = Integer.parseInt("0" + sharedPreferences.getString(getString(StringIds.pref_break_duration), getString(StringIds.pref_break_duration_default)));
                device.port.setBreak(true);
                logMessage(new java.util.Date(), "BREAK begin", null);
                handler.removeCallbacks(breakRunnable);
                breakRunnable = this::endBreak;
                handler.postDelayed(breakRunnable, delay);
                clearWriteQueue();
                disableButtons();
            } catch (Exception e) {
                logMessage(new java.util.Date(), "BREAK failed", e);
            }
        }
    }

    private void endBreak() {
        // Cleared first so onDisconnected does not try to cancel a task that has already run.
        // After a disconnect the port is left alone.
        breakRunnable = null;
        if (connectionState != ConnectionState.True)
            return;
        try {
            enableButtons();
            DeviceStore device = ((UsbSerialConnection)serialService.getConnection()).getDevice();
            logMessage(new java.util.Date(), "BREAK end", null);
            device.port.setBreak(false);
        } catch (IOException e) {
            logMessage(new java.util.Date(), "BREAK failed", e);
        }
    }

    @Override
    protected void onConnectState(java.util.Date timeConnect, boolean connected, SerialConnection connection) {
        super.onConnectState(timeConnect, connected, connection);
        // updateVisibility acts only when connectionState is True, so it starts polling on a
        // connect and does nothing on a disconnect report.
        controlLines.updateVisibility();
    }

    @Override
    protected void onDisconnected(java.util.Date timeDisconnect, String message, Exception e) {
        // A pending BREAK end is cancelled and polling stopped before the base class handles the
        // disconnect.
        if(breakRunnable != null) {
            handler.removeCallbacks(breakRunnable);
            breakRunnable = null;
        }
        controlLines.reset();
        super.onDisconnected(timeDisconnect, message, e);
    }
    @Override
    public void onDeviceChanged(String deviceAddress) {
        // The passed address is not used. The address of the device DeviceStore finds is passed on
        // instead, and nothing happens when no device is found.
        DeviceStore device = DeviceStore.find(getActivity());
        if(device != null)
            super.onDeviceChanged(device.deviceAddress);
    }

    @Override
    protected boolean isServiceReady() {
        // Sending is allowed when not connected, when no flow control is set, or when the last
        // poll found the peer ready.
        return connectionState != ConnectionState.True ||
                controlLines.flowControl == UsbSerialPort.FlowControl.NONE ||
                controlLines.idle;
    }

    /*
     * RX/TX
     */

    @Override
    protected void appendReceived(ArrayDeque timestamps, ArrayDeque data) {
        // inputFilter is non-null only in XON_XOFF_INLINE mode. Each chunk is replaced by its
        // filtered copy, and timestamps is passed through unchanged.
        if(inputFilter != null) {
            ArrayDeque<byte[]> filtered = new ArrayDeque<>(data.size());
            for(Object chunk : data) {
                // Each chunk is cast to a byte array. One filter instance runs across all chunks,
                // and pollControlLines reads its isXon state.
                filtered.add(inputFilter.filter((byte[]) chunk));
            }
            super.appendReceived(timestamps, filtered);
        } else {
            super.appendReceived(timestamps, data);
        }
    }
}
