/*
 * Sends a picked file over a serial link as plain 256-byte chunks, as text lines, or as XMODEM
 * blocks with a checksum or a CRC. FilePickerDialog fills a TransferSettings with the mode and the
 * file. The constructor then reads the whole file into a list of blocks before anything is sent.
 * In modes 0 and 1 the caller pulls each block through sendNextBlock; in modes 2 to 4
 * onBytesReceived drives the handshake, moving on after ACK and resending after NAK. All listener
 * callbacks are posted to the main looper and check for a detached listener first.
 */
package de.pridaria.shared;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.donate.LayoutIds;
import app.donate.StringIds;
import app.donate.ViewIds;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * file upload as raw blocks, lines or xmodem blocks
 */
public class BlockSender {
    /**
     * XMODEM control bytes: SOH opens a 128-byte frame, STX opens a 1024-byte frame, EOT ends the
     * transfer, and ACK and NAK are the receiver's replies.
     */
    private static byte SOH = 0x01;
    private static byte STX = 0x02;
    private static byte EOT = 0x04;
    public static byte ACK = 0x06;
    public static byte NAK = 0x15;
    /**
     * When the receiver sends 'C', modes 3 and 4 start with CRC frames; mode 2 starts on NAK
     * instead.
     */
    private static byte CRC_REQUEST = 'C';
    /**
     * NAKs are counted in nakCount, which each ACK resets; the third NAK in a row reports an error
     * instead of a resend.
     */
    private static int MAX_NAK_COUNT = 3;

    /**
     * Receives transfer events, and BlockSender posts every call to the main looper. isLine is
     * true only when a block comes from the line branch of sendNextBlock.
     */
    interface TransferListener {
        void onProgress(String text, int number, int max);

        void sendBlock(byte[] data, boolean isLine);

        /**
         * Only the picker dialog calls onDone, when the user confirms the settings; the transfer
         * itself never calls it.
         */
        void onDone();

        /**
         * A null text marks the end of a transfer: after the last chunk or line in modes 0 and 1,
         * and after the ACK to EOT in modes 2 to 4.
         */
        void onError(String text);
    }

    /**
     * parameters for file transfer
     */
    public static class TransferSettings {
        /**
         * 0 = 256byte blocks
         * 1 = line by line
         * 2 = 128byte blocks with 1byte checksum
         * 3 = 128byte blocks with 2byte crc
         * 4 = 1024byte blocks with 2byte crc
         */
        public int mode;
        /**
         * Holds the provider's display name, or the last path segment of the URI when the query
         * returns no cursor; a non-null name enables the OK button.
         */
        public String fileName;
        public Uri fileUri;
    }

    /**
     * ask for transfer settings and launch file picker
     */
    public static class FilePickerDialog extends DialogFragment implements View.OnClickListener {

        /**
         * Edited in place, so the object passed in receives the picked URI, the file name and the
         * mode.
         */
        TransferSettings settings;
        TextView nameView;
        BlockSender.TransferListener listener;

        /**
         * Leaves settings and listener null, and onStart then dismisses the dialog; this is what
         * happens when the system recreates the fragment.
         */
        public FilePickerDialog() {}

        public FilePickerDialog(TransferSettings settings, BlockSender.TransferListener listener) {
            this.settings = settings;
            this.listener = listener;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // 5 is the request code passed in onClick; results with any other code are ignored.
            if (requestCode != 5 || settings == null) {
                return;
            }
            if (data == null || data.getData() == null) {
                return;
            }
            try {
                settings.fileUri = data.getData();
                ContentResolver contentResolver = getActivity().getContentResolver();
                String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
                // Queries only the display name column, and try-with-resources closes the cursor.
                // An empty cursor leaves fileName as it was.
                try (Cursor cursor = contentResolver.query(settings.fileUri, projection, null, null, null)) {
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            settings.fileName = cursor.getString(0);
                        }
                    } else {
                        settings.fileName = settings.fileUri.getLastPathSegment();
                    }
                }
                // The OK button stays disabled from onStart until a pick succeeds here.
                nameView.setText(settings.fileName);
                ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            } catch (Exception e) {
                // Any exception after the pick, such as a failed query, only shows a toast;
                // fileUri may already hold the new URI.
                Toast.makeText(getActivity(), "File selection failed: " + e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onClick(View v) {
            // Lets the user open a document of any type; the result returns to onActivityResult
            // with request code 5.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, 5);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Sets the spinner to the current mode and shows an existing file name, so reopening
            // the dialog keeps the last choice.
            View view = getActivity().getLayoutInflater().inflate(LayoutIds.sendFileDialog, null);
            Spinner spinner = view.findViewById(ViewIds.sendFileMode);
            nameView = view.findViewById(ViewIds.sendFileName);
            view.findViewById(ViewIds.sendFileSelect).setOnClickListener(this);
            if (settings != null) {
                spinner.setSelection(settings.mode);
                if (settings.fileName != null) {
                    nameView.setText(settings.fileName);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(StringIds.sendFileTitle)
                    .setView(view)
                    .setNeutralButton(StringIds.sendFileHelp, (dialog, which) -> {
                        getDialog().dismiss();
                        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(getActivity());
                        helpBuilder.setMessage(SerialTextUtil.htmlToSpanned(getString(StringIds.sendFileHelpTextHead) + getString(StringIds.sendFileHelpTextTail)));
                        helpBuilder.setPositiveButton(android.R.string.ok, null);
                        helpBuilder.show();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (settings != null) {
                            settings.mode = spinner.getSelectedItemPosition();
                            if (listener != null) {
                                listener.onDone();
                            }
                        }
                    });
            return builder.create();
        }

        @Override
        public void onStart() {
            super.onStart();
            if (settings == null) {
                dismiss();
            } else {
                AlertDialog dialog = (AlertDialog) getDialog();
                // OK is enabled only once a file name exists, either from an earlier pick or from
                // onActivityResult.
                if (settings.fileName == null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        }
    }

    /**
     * Holds the whole file, split up front: each entry is a byte[] of blockSize bytes in modes 2
     * to 4, up to 256 bytes in mode 0, or one line in mode 1.
     */
    private ArrayList blocks = new ArrayList();
    /**
     * Is 0 for the caller-paced modes 0 and 1, and 128 or 1024 for XMODEM; this value decides
     * whether onBytesReceived or sendNextBlock does any work.
     */
    private int blockSize;
    /**
     * Zero-based index of the next block to send; the XMODEM block number is blockIndex + 1. It
     * reaches blocks.size() once all data has been acknowledged.
     */
    private int blockIndex;
    private int nakCount;
    /**
     * Stays true until the receiver's first NAK (mode 2) or 'C' (modes 3 and 4) starts the
     * transfer.
     */
    private boolean awaitingStart = true;
    /**
     * True while a reply to the last frame, or the start signal, is expected; onBytesReceived
     * ignores all bytes while it is false.
     */
    private boolean waitingForReply;
    private Handler handler;
    private BlockSender.TransferSettings settings;
    private BlockSender.TransferListener listener;

    BlockSender(Activity activity, BlockSender.TransferSettings _settings, BlockSender.TransferListener _listener) throws IOException {
        listener = _listener;
        settings = _settings;
        // Listener calls run on the main looper, whichever thread the transfer methods are called
        // from.
        handler = new Handler(Looper.getMainLooper());
        // Modes 0 and 1, and any other value, leave blockSize at 0.
        switch (settings.mode) {
            default:
                blockSize = 0;
                break;
            case 2:
            case 3:
                blockSize = 128;
                break;
            case 4:
                blockSize = 1024;
                break;
        }

        // The whole file is read here, so the transfer keeps all of it in memory until it ends.
        BufferedInputStream blockReader = new BufferedInputStream(activity.getContentResolver().openInputStream(settings.fileUri));
        byte[] buffer;
        int len;
        if (blockSize > 0) {
            while (true) {
                buffer = new byte[blockSize];
                // len < 0 means the file ended before any byte of this block was read.
                len = blockReader.read(buffer, 0, blockSize);
                if (len < 0)
                    break;
                // A stream may deliver part of a block per read, so reading goes on until the
                // block is full or the file ends.
                for (int n; len < blockSize && (n = blockReader.read(buffer, len, blockSize - len)) > 0; )
                    len += n;
                // The last block is padded with zeros. For example, 130 bytes in mode 2 give one
                // full block plus a block of 2 data bytes and 126 zeros.
                for (int i = len; i < blockSize; i++)
                    buffer[i] = 0;
                blocks.add(buffer);
            }
        } else if (settings.mode == 0) {
            // 256 byte chunks, last one shortened
            while (true) {
                buffer = new byte[256];
                // Each chunk holds what one read returns, up to 256 bytes; a shorter result is
                // copied into an array of exactly len bytes.
                len = blockReader.read(buffer, 0, buffer.length);
                if (len < 0) break;
                if (len == buffer.length) {
                    blocks.add(buffer);
                } else {
                    byte[] cutbuffer = new byte[len];
                    System.arraycopy(buffer, 0, cutbuffer, 0, len);
                    blocks.add(cutbuffer);
                }
            }
        } else {
            // line by line
            while (true) {
                // readLine returns null at the end of the stream; each array it returns becomes
                // one block.
                byte[] line = SerialTextUtil.readLine(blockReader);
                if (line == null)
                    break;
                blocks.add(line);
            }
        }
        blockReader.close();
        // An empty file fails here instead of starting a transfer that has no blocks.
        if (blocks.size() == 0) {
            throw new IOException("empty file");
        }
        blockIndex = 0;
        // Mode 2 waits for the receiver's NAK (Ctrl-U) and modes 3 and 4 wait for 'C'; no frame is
        // sent until onBytesReceived sees that byte. Modes 0 and 1 send their first block without
        // waiting.
        if (settings.mode == 2) {
            waitingForReply = true;
            handler.post(() -> {
                if (_listener != null)
                    _listener.onProgress("Waiting for '^U'", 0, 0);
            });
        } else if (settings.mode == 3 || settings.mode == 4) {
            waitingForReply = true;
            handler.post(() -> {
                if (_listener != null)
                    _listener.onProgress("Waiting for 'C'", 0, 0);
            });
        } else {
            // Posted, so the first block goes out on a later turn of the main looper, not during
            // construction.
            handler.post(this::sendNextBlock);
        }
    }

    /**
     * Drops the listener, so posted tasks and later replies do nothing from then on.
     */
    void detach() {
        listener = null;
    }

    /**
     * Runs only in XMODEM modes. It scans received bytes for the start signal, ACK or NAK, then
     * sends the next frame, resends the current one or sends EOT. Bytes that match nothing are
     * skipped; the first match ends the scan, so any later bytes in the same array are dropped.
     */
    void onBytesReceived(byte[] data) {
        if (listener == null || blockSize == 0)
            return;
        if (waitingForReply) {
            for (byte b : data) {
                if (awaitingStart) {
                    // Only the start byte of the current mode counts; for example, 'C' is ignored
                    // in mode 2.
                    if (b == BlockSender.NAK && settings.mode == 2) {
                        waitingForReply = false;
                        break;
                    } else if (b == BlockSender.CRC_REQUEST && (settings.mode == 3 || settings.mode == 4)) {
                        waitingForReply = false;
                        break;
                    }
                } else if (b == BlockSender.ACK) {
                    blockIndex++;
                    nakCount = 0;
                    waitingForReply = false;
                    break;
                } else if (b == BlockSender.NAK) {
                    // The first and second NAK in a row leave blockIndex unchanged, so the same
                    // block is rebuilt and resent below. The third reports an error and leaves
                    // waitingForReply set.
                    nakCount++;
                    if (nakCount < MAX_NAK_COUNT) {
                        waitingForReply = false;
                        break;
                    }
                    handler.post(() -> {
                        if (listener != null)
                            listener.onError("received NAK");
                    });
                    break;
                }
                // else: discard
            }
            // Reached after a start signal, an ACK or a resendable NAK; the first of these clears
            // awaitingStart for good.
            if (!waitingForReply) {
                awaitingStart = false;
                // Past the end means the EOT was acknowledged. With 3 blocks, the ACK to EOT moves
                // blockIndex from 3 to 4, and the transfer ends with onError(null).
                if (blockIndex > blocks.size()) {
                    handler.post(() -> {
                        if (listener != null)
                            listener.onError(null);
                    });
                } else if (blockIndex == blocks.size()) {
                    // Sends EOT after the last block is acknowledged. waitingForReply is set again
                    // only inside the posted task, so bytes that arrive before that task runs are
                    // ignored.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onProgress("Finalize", blockIndex, blocks.size());
                            listener.sendBlock(new byte[]{EOT}, false);
                        }
                        waitingForReply = true;
                    }); // still waiting for reply
                } else {
                    // Progress shows 1-based numbers; for example, blockIndex 0 of 3 shows Block
                    // 1/3.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onProgress("Block " + (blockIndex + 1) + "/" + blocks.size(), blockIndex, blocks.size());
                        }
                    });
                    byte[] block = null;
                    if (settings.mode == 2) {
                        // A checksum frame holds SOH, the block number, its complement, 128 data
                        // bytes and one byte that keeps the low 8 bits of the sum. Summing signed
                        // bytes gives the same low byte as summing unsigned ones: 0xFF and 0x02
                        // give 1 either way.
                        int checksum = 0;
                        block = new byte[blockSize + 4];
                        for (int i = 0; i < blockSize; i++) {
                            byte b = ((byte[]) blocks.get(blockIndex))[i];
                            block[3 + i] = b;
                            checksum += b;
                        }
                        block[0] = SOH;
                        // The block number wraps at 256: blockIndex 255 sends number 0 with
                        // complement 0xFF.
                        block[1] = (byte) (blockIndex + 1);
                        block[2] = (byte) ~(blockIndex + 1);
                        block[3 + blockSize] = (byte) checksum;
                    } else if (settings.mode == 3 || settings.mode == 4) {
                        // A CRC frame holds the header, the data, then a 16-bit CRC with
                        // polynomial 0x1021 and start value 0, high byte first, as in XMODEM-CRC.
                        // Each data byte is XORed into bits 8 to 15, then eight shifts follow.
                        // After each shift, crc is XORed with 0x11021 when bit 16 is set, which
                        // clears that bit and keeps crc below 0x10000.
                        int crc = 0;
                        block = new byte[blockSize + 5];
                        for (int i = 0; i < blockSize; i++) {
                            byte b = ((byte[]) blocks.get(blockIndex))[i];
                            block[3 + i] = b;
                            crc = crc ^ ((b & 0xff) << 8);
                            for (int j = 0; j < 8; j++) {
                                crc = crc << 1;
                                if (crc >= 0x10000)
                                    crc = crc ^ 0x11021;
                            }
                        }
                        // Mode 3 frames 128-byte blocks with SOH, and mode 4 frames 1024-byte
                        // blocks with STX.
                        block[0] = settings.mode == 3 ? SOH : STX;
                        block[1] = (byte) (blockIndex + 1);
                        block[2] = (byte) ~(blockIndex + 1);
                        block[3 + blockSize] = (byte) (crc >> 8);
                        block[3 + blockSize + 1] = (byte) crc;
                    }
                    byte[] sendBlock = block;
                    handler.post(() -> {
                        if (listener != null) {
                            listener.sendBlock(sendBlock, false);
                        }
                    });
                    // Set before the posted send runs, so the next ACK or NAK is taken as the
                    // reply to this frame.
                    waitingForReply = true;
                }
            }
        }
    }

    /**
     * Sends one block in modes 0 and 1. The constructor posts the first call, and the caller calls
     * again for each further block. After the last block has gone out, the next call reports
     * onError(null).
     */
    void sendNextBlock() {
        if (listener == null || blockSize != 0)
            return;
        if (blockIndex > blocks.size())
            return;
        handler.post(() -> {
            // Checked again inside the task, because detach may have run between posting and
            // running.
            if (listener == null || blockIndex > blocks.size())
                return;
            if (blockIndex == blocks.size()) {
                listener.onError(null);
            } else {
                // Incremented before the send, so blockIndex - 1 is the block going out: the first
                // call sends entry 0 and shows Block 1/n.
                blockIndex++;
                if (settings.mode == 0) {
                    listener.onProgress("Block " + blockIndex + "/" + blocks.size(), blockIndex - 1, blocks.size());
                    listener.sendBlock((byte[]) blocks.get(blockIndex - 1), false);
                } else {
                    listener.onProgress("Line " + blockIndex + "/" + blocks.size(), blockIndex - 1, blocks.size());
                    listener.sendBlock((byte[]) blocks.get(blockIndex - 1), true);
                }
            }
        });
    }

}
