package JALDAZA;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The trace of JALDAZA_2's calls: after init, each writeLog appends one line
 * "yyyy-MM-dd HH:mm:ss.SSS level message" to the file; before init it does nothing.
 */
public class LogManager {

    private final static String LOG_TAG = "SNBC_POS";

    private static Writer writer = null;

    public static synchronized void init(Context context, String FileName) {
        writer = open(context, FileName, writer);
    }

    public static synchronized void writeLog(String level, String message) {
        append(writer, level + " " + message);
    }

    // Closes the old file and opens FileName in the app's files dir for appending; null on failure.
    static Writer open(Context context, String FileName, Writer old) {
        try {
            if (old != null) {
                old.close();
            }
            return new FileWriter(new File(context.getFilesDir(), FileName), true);
        } catch (IOException e) {
            Log.e(LOG_TAG, "open " + FileName + " failed: " + e);
            return null;
        }
    }

    // Appends one time-stamped line; nothing while no file is open.
    static void append(Writer out, String text) {
        if (out == null) {
            return;
        }
        try {
            out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + text + "\n");
            out.flush();
        } catch (IOException e) {
            Log.e(LOG_TAG, "write failed: " + e);
        }
    }
}
