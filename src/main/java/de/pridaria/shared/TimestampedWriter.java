/*
 * Writes a session log to an output stream, putting a formatted timestamp at the start of each
 * line. A change between received and sent data always starts a new line, because receive and send
 * share the direction and atLineStart state. configure sets the date format, receive delimiter,
 * send terminator, whether sent data is logged, and hex display. In hex mode, bytes go through
 * SerialTextUtil.writeHex and each finished line ends with a newline.
 */
package de.pridaria.shared;

import app.donate.ArrayUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log writer with time-stamps and send/receive demarcation
 */
public class TimestampedWriter {
    private enum Direction {NONE, RECEIVE, SEND}

    ;
    private boolean hexMode;
    private byte delimiter;
    private byte[] terminator;
    private boolean sendEnabled;
    private SimpleDateFormat dateFormat;
    private OutputStream out;
    private Direction direction = Direction.NONE;
    /**
     * True when the next write must begin with a timestamp.
     */
    private boolean atLineStart = true;
    String directory;
    String fileName;

    TimestampedWriter(StorageUtil.OutputFileHandle fileHandle) {
        out = fileHandle.outputStream;
        directory = fileHandle.location;
        fileName = fileHandle.fileName;
    }

    public void close() throws IOException {
        out.close();
    }

    void configure(SimpleDateFormat dateFormat, byte[] terminator, boolean sendEnabled, byte delimiter, int displayMode) {
        this.dateFormat = dateFormat;
        this.terminator = terminator;
        this.sendEnabled = sendEnabled;
        this.delimiter = delimiter;
        // Only display mode 1 means hex; any other value logs raw bytes.
        this.hexMode = displayMode == 1;
    }

    void reset() {
        // Forgets the direction, so the next receive or send starts a new timestamped line.
        direction = Direction.NONE;
    }

    void receive(Date timestamp, byte[] bytes) throws IOException {
        if (direction != Direction.RECEIVE) {
            // Hex mode ends the open line of the other direction first.
            if (!atLineStart && hexMode)
                out.write('\n');
            direction = Direction.RECEIVE;
            atLineStart = true;
        }
        // A delimiter of -128 turns splitting off: each received array starts its own line and is
        // written in one piece.
        if (delimiter == -128)
            atLineStart = true;
        int startPos = 0;
        int endPos = -1; // included in output
        // Splits on the delimiter, which stays in the output. With '\n' and the bytes a b \n c,
        // the first pass writes 3 bytes and starts a new line; the second writes c and leaves the
        // line open.
        while (startPos >= 0) {
            if (delimiter != -128)
                endPos = ArrayUtils.indexOfByte(bytes, delimiter, startPos);
            int portionLength = endPos == -1 ? bytes.length - startPos : endPos - startPos + 1;

            if (atLineStart) {
                if (timestamp != null && dateFormat != null) {
                    out.write(dateFormat.format(timestamp).getBytes());
                }
                atLineStart = false;
            }
            if (hexMode)
                SerialTextUtil.writeHex(out, bytes, startPos, startPos + portionLength);
            else
                out.write(bytes, startPos, portionLength);
            if (endPos == -1) {
                atLineStart = false;
                startPos = -1;
            } else {
                // A delimiter in the last position ends the loop, and the next array starts a new
                // line.
                if (endPos != bytes.length - 1) {
                    atLineStart = true;
                    startPos = endPos + 1;
                } else {
                    atLineStart = true;
                    startPos = -1;
                }
            }
            if (atLineStart && hexMode)
                out.write('\n');
        }
    }

    void send(Date timestamp, byte[] bytes) throws IOException {
        if (sendEnabled) {
            if (direction != Direction.SEND) {
                // Hex mode ends the open line of the other direction first.
                if (!atLineStart && hexMode)
                    out.write('\n');
                direction = Direction.SEND;
                atLineStart = true;
            }
            if (atLineStart) {
                if (timestamp != null && dateFormat != null) {
                    out.write(dateFormat.format(timestamp).getBytes());
                }
                atLineStart = false;
            }
            if (hexMode)
                SerialTextUtil.writeHex(out, bytes, 0, bytes.length);
            else
                out.write(bytes);

            // A line ends when the last byte of the array equals the last byte of the terminator.
            // With a null terminator, only a change of direction or reset starts a new line.
            if (terminator != null && bytes[bytes.length - 1] == terminator[terminator.length - 1]) {
                atLineStart = true;
            }
            if (atLineStart && hexMode)
                out.write('\n');
        }
    }

}
