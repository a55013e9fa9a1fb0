package de.pridaria.shared;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import de.pridaria.serial_usb_terminal.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.donate.ViewIds;
import stubs.device.Host;
import stubs.device.SerialDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * XMODEM control bytes: the receiver answers with ACK or NAK, and the sender ends the transfer
     * with a lone EOT.
     */
    static final byte ACK = 6, NAK = 0x15, EOT = 4;
    final List<byte[]> frames = new ArrayList<>();
    /**
     * Starts as "running". onError(null) sets "finished" and any other text is stored as is, so a
     * test can tell a completed transfer from a failed one.
     */
    String result = "running";
    ServiceController<SerialService> service;

    @After
    public void disconnect() {
        // Only the full-app test binds the service; the direct BlockSender tests leave this null.
        if (service != null)
            service.get().disconnect();
    }

    BlockSender sender(int mode, byte[] content) throws Exception {
        BlockSender.TransferSettings settings = new BlockSender.TransferSettings();
        settings.mode = mode;
        settings.fileUri = Uri.parse("content://provider/upload.bin");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // the file arrives from its provider 100 bytes at a time, as through a pipe
        shadowOf(activity.getContentResolver()).registerInputStream(settings.fileUri, new ByteArrayInputStream(content) {
            public int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 100)); }
            // Returning 0 keeps the sender from taking the size from available(), so it has to
            // keep reading in chunks.
            public int available() { return 0; }
        });
        BlockSender sender = new BlockSender(activity, settings, new BlockSender.TransferListener() {
            public void onProgress(String text, int number, int max) {}
            // Every block the sender hands out is recorded in order, so last() is the newest frame
            // and frames.size() counts retransmissions.
            public void sendBlock(byte[] data, boolean isLine) { frames.add(data); }
            public void onDone() {}
            public void onError(String text) { result = text == null ? "finished" : text; }
        });
        // Runs anything the constructor posted to the main looper before the test sends its first
        // reply.
        idle();
        return sender;
    }

    void reply(BlockSender sender, byte... data) {
        // Delivers the bytes as the receiver's answer, then drains the looper so the sender's
        // reaction is already in frames when the test asserts.
        sender.onBytesReceived(data);
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    byte[] last() { return frames.get(frames.size() - 1); }

    @Test
    public void uploadFromTheTerminalInAllModes() throws Exception {
        // Bound before MainActivity is created so the activity's bindService finds the binder; the
        // device is attached with permission already held, so connecting needs no dialog.
        service = Host.bindService();
        SerialDevice device = Host.attach(SerialDevice.cdc(), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Toolbar toolbar = activity.findViewById(ViewIds.toolbar);
        toolbar.getMenu().performIdentifierAction(ViewIds.connect, 0);
        idle();
        TextView shown = activity.findViewById(ViewIds.receive_text);
        String text = "first line\nsecond line\n".repeat(12);
        // a picked file comes as a content Uri
        File file = new File(activity.getCacheDir(), "share/upload.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        Uri uri = ConfigTest.contentUri(activity, file);
        // Six passes. Mode 5 selects spinner entry 3 again but stops after the first idle, before
        // any 'C' is fed, so that upload stays waiting for the cancel below.
        for (int mode = 0; mode < 6; mode++) {
            toolbar.getMenu().performIdentifierAction(ViewIds.send_upload, 0);
            idle();
            BlockSender.FilePickerDialog picker = (BlockSender.FilePickerDialog) activity.getFragmentManager().findFragmentByTag("fileUpload");
            AlertDialog dialog = (AlertDialog) picker.getDialog();
            ((Spinner) dialog.findViewById(ViewIds.sendFileMode)).setSelection(mode == 5 ? 3 : mode);
            dialog.findViewById(ViewIds.sendFileSelect).performClick();
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
            // Hands the picked content Uri to the dialog the way the system would after
            // ACTION_GET_CONTENT.
            picker.onActivityResult(5, Activity.RESULT_OK, new Intent().setData(uri));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ByteArrayOutputStream got = new ByteArrayOutputStream(), pending = new ByteArrayOutputStream();
            // raw mode: one block per main-loop task, the first one 256 bytes
            if (mode == 0) {
                // awaitSent with a zero timeout only checks, so each iteration runs one task and
                // stops as soon as the device holds a byte.
                for (int i = 0; i < 50 && !device.awaitSent(1, 0); i++)
                    shadowOf(Looper.getMainLooper()).runOneTask();
                got.write(device.sent());
                assertEquals(256, got.size());
            }
            idle();
            if (mode == 5)
                break;
            // the receiver: starts XMODEM with NAK or 'C', ACKs each block and the EOT
            if (mode > 1)
                device.feed(new byte[] {mode == 2 ? NAK : (byte) 'C'});
            // Frame sizes: 3 header bytes (start, block number, its complement) plus 128 data
            // bytes plus a 1-byte checksum gives 132, plus a 2-byte CRC gives 133, and 1024 data
            // bytes plus CRC gives 1029.
            int frame = mode == 2 ? 132 : mode == 3 ? 133 : 1029;
            // split with -1 yields the number of "Upload finished" messages plus one. Pass m
            // therefore waits for its own m+1st message and for the device to drain, with at most
            // 5000 rounds of about 2 ms.
            for (int i = 0; i < 5000 && (shown.getText().toString().split("Upload finished", -1).length <= mode + 1 || device.awaitSent(1, 0)); i++) {
                Thread.sleep(2);
                idle();
                pending.write(device.sent());
                byte[] data = pending.toByteArray();
                if (mode < 2)
                    got.write(data);
                else if (data.length >= frame)
                    got.write(data, 3, frame - (mode == 2 ? 4 : 5));
                else if (data.length != 1 || data[0] != EOT)
                    continue;
                if (mode > 1)
                    device.feed(new byte[] {ACK});
                pending.reset();
            }
            // The text is 23 × 12 = 276 bytes. With 128-byte blocks that is 2 full blocks plus 20
            // bytes, padded by 108 zeros to 384; one 1024-byte block needs 748 zeros. Mode 1 sends
            // each \n as \r\n.
            String expected = mode == 1 ? text.replace("\n", "\r\n") : mode < 2 ? text : mode < 4 ? text + "\0".repeat(108) : text + "\0".repeat(748);
            assertEquals(shown.getText().toString(), expected, got.toString());
        }
        // an XMODEM upload the receiver never starts is canceled
        activity.findViewById(ViewIds.cancel).performClick();
        assertTrue(shown.getText().toString().contains("Upload canceled"));
    }

    @Test
    public void xmodemChecksumNakRetryAndEot() throws Exception {
        byte[] content = new byte[130];
        // 0xF0+i gives 128 bytes for block 1; block 2 holds 0x70 and 0x71 (the low bytes of 0x170
        // and 0x171), then zero padding.
        for (int i = 0; i < content.length; i++)
            content[i] = (byte) (0xF0 + i);
        BlockSender sender = sender(2, content);
        // before the receiver's NAK nothing is sent; ACK and 'C' don't start a checksum transfer
        reply(sender, ACK, (byte) 'C');
        assertEquals(0, frames.size());
        reply(sender, NAK);
        byte[] frame = last();
        assertEquals(132, frame.length);
        // SOH (1), block number 1 and its complement 0xFE.
        assertArrayEquals(new byte[] {1, 1, (byte) 0xFE}, java.util.Arrays.copyOf(frame, 3));
        int sum = 0;
        for (int i = 0; i < 128; i++)
            sum += content[i] & 0xff;
        // The checksum is the low byte of the sum of the 128 data bytes.
        assertEquals((byte) sum, frame[131]);
        // a NAK resends the same block
        reply(sender, NAK);
        assertEquals(2, frames.size());
        assertArrayEquals(frame, last());
        reply(sender, ACK);
        frame = last();
        assertArrayEquals(new byte[] {1, 2, (byte) 0xFD, (byte) 0x70, (byte) 0x71, 0}, java.util.Arrays.copyOf(frame, 6));
        // 0x70 + 0x71 = 0xE1; the padding zeros add nothing.
        assertEquals((byte) 0xE1, frame[131]);
        reply(sender, ACK);
        assertArrayEquals(new byte[] {EOT}, last());
        // The transfer counts as finished only once the EOT is ACKed.
        assertEquals("running", result);
        reply(sender, ACK);
        assertEquals("finished", result);
    }

    @Test
    public void thirdNakFails() throws Exception {
        BlockSender sender = sender(2, "x".getBytes());
        // The first NAK starts the transfer; the next two resend the block, giving 3 frames. The
        // fourth NAK sends nothing and fails with "received NAK".
        reply(sender, NAK);
        reply(sender, NAK);
        reply(sender, NAK);
        assertEquals(3, frames.size());
        reply(sender, NAK);
        assertEquals(3, frames.size());
        assertEquals("received NAK", result);
    }

    @Test
    public void xmodemCrcFrames() throws Exception {
        // CRC-16/XMODEM of "123456789" padded with zeros to the block size
        byte[] text = "123456789".getBytes();
        BlockSender sender = sender(3, text);
        // In the 128-byte CRC mode a NAK does not start the transfer; only 'C' does.
        reply(sender, NAK);
        assertEquals(0, frames.size());
        reply(sender, (byte) 'C');
        byte[] frame = last();
        assertEquals(133, frame.length);
        assertEquals(1, frame[0]);
        // The CRC follows the payload, high byte first.
        assertEquals((byte) 0xD0, frame[131]);
        assertEquals((byte) 0x53, frame[132]);

        // The second sender shares the listener's list, so old frames are cleared first.
        frames.clear();
        sender = sender(4, text);
        reply(sender, (byte) 'C');
        frame = last();
        assertEquals(1029, frame.length);
        // A first byte of 2 (STX) marks a 1024-byte block; its CRC sits in the last two bytes,
        // 1027 and 1028.
        assertEquals(2, frame[0]);
        assertEquals((byte) 0x1D, frame[1027]);
        assertEquals((byte) 0x54, frame[1028]);
    }
}
