package JALDAZA;

import android.content.Context;

import java.io.Writer;

/**
 * The record of every transfer with the printer: after init, each one appends a line
 * "yyyy-MM-dd HH:mm:ss.SSS W <count>: <hex bytes>" (R for what was read).
 */
public class RecordData {

    private static Writer writer = null;

    public static synchronized void init(Context context, String FileName) {
        writer = LogManager.open(context, FileName, writer);
    }

    // Direction is "W" or "R"; a negative count (a failed transfer) records nothing.
    public static synchronized void record(String direction, byte[] buffer, int offset, int count) {
        if (writer == null || count < 0) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = offset; i < offset + count; i++) {
            hex.append(String.format(" %02X", buffer[i]));
        }
        LogManager.append(writer, direction + " " + count + ":" + hex);
    }
}
