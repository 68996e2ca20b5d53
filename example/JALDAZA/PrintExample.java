/*
 * Runs one receipt job end to end under Robolectric: a JALDAZA_2 over a PrinterStandIn on
 * printer.bin resets the printer, prints GB18030 text, a 1D barcode, a QR code and a rendered
 * bitmap, then feeds and cuts. Each call's return code is printed as it goes. Trace and record
 * logging are switched on first so that every later call lands in trace.log and data.log, and both
 * files are dumped at the end.
 */
package JALDAZA;

import POSAPI.PrinterStandIn;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Plays the app's part: opens the printer stand-in on a file, prints a short receipt through
 * JALDAZA_2 and shows each call's return code, the printer file and the log and record files.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {

    @Test
    public void printReceipt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File printer = new File(context.getFilesDir(), "printer.bin");
        JALDAZA_2 pos = new JALDAZA_2(new PrinterStandIn(printer));
        // Both logs must be set up before the print calls, because until init LogManager.writeLog
        // and RecordData.record drop everything.
        System.out.println("LogTrace: " + pos.LogTrace(context, JALDAZA_2.RECORD_LOG, "trace.log"));
        System.out.println("recordCommunicationData: " + pos.recordCommunicationData(context, JALDAZA_2.RECORD_LOG, "data.log"));

        System.out.println("systemReset: " + pos.systemReset());
        byte[] text = "Receipt 0001  total 12.50\n".getBytes("GB18030");
        System.out.println("textPrint: " + pos.textPrint(text, text.length));
        // The data length 10 matches the ten digits; in the parameter order JobsTest checks, 0x49
        // is the GS k type, 2 the module width, 80 the height, 0 the HRI font and 2 its position.
        System.out.println("barcodePrint1Dimension: " + pos.barcodePrint1Dimension("0123456789", 10, 0x49, 2, 80, 0, 2));
        System.out.println("barcodePrintQR: " + pos.barcodePrintQR("https://example.com/r/0001", 26, 0, 4, 2, 0));
        Bitmap bitmap = pos.imageCreateRasterBitmap("Thank you", 24, 1);
        System.out.println("imageCreateRasterBitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        System.out.println("imageStandardModePrint: " + pos.imageStandardModePrint(bitmap, 0, 0, 0));
        System.out.println("systemFeedLine: " + pos.systemFeedLine(3));
        System.out.println("systemCutPaper: " + pos.systemCutPaper(0, 0));

        System.out.println("printer file: " + printer + ", " + printer.length() + " bytes");
        for (String name : new String[] {"trace.log", "data.log"}) {
            File file = new File(context.getFilesDir(), name);
            System.out.println("--- " + file + "\n" + new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }
}
