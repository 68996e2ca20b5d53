/*
 * Sets up every JALDAZA test around a JALDAZA_2 that writes into an in-memory Capture instead of a
 * device. The Capture keeps the bytes of each accepted write and answers reads with a fixed reply.
 * Tests call pos, then check with assertSent everything sent since the last reset, shown as spaced
 * hex.
 */
package JALDAZA;

import static org.junit.Assert.assertEquals;

import POSAPI.POSInterfaceAPI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** A capturing transport and a JALDAZA_2 on it, as an app builds it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinterTestBase {

    /** Keeps what was written; after writesLeft full writes each write takes nothing. */
    static class Capture implements POSInterfaceAPI {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        int writesLeft = Integer.MAX_VALUE;
        byte[] answer = {0x12};

        public int WriteBuffer(byte[] buffer, int offset, int count, int timeout) {
            // Post-decrement: with writesLeft 1 the first write is kept and every later one
            // returns 0, a short write. The counter keeps going down after that, so only
            // reassigning it allows writes again.
            if (writesLeft-- <= 0) {
                return 0;
            }
            sent.write(buffer, offset, count);
            return count;
        }

        public int ReadBuffer(byte[] buffer, int offset, int count, int timeout) {
            // An empty answer makes this return 0, which is how a test simulates a printer that
            // does not reply.
            int read = Math.min(count, answer.length);
            System.arraycopy(answer, 0, buffer, offset, read);
            return read;
        }
    }

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty capture and
     * unlimited writes.
     */
    final Capture printer = new Capture();
    final JALDAZA_2 pos = new JALDAZA_2(printer);

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // %02X prints a Byte as unsigned, so -1 shows as FF. An empty array gives an empty
            // string.
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return text.toString();
    }

    void assertSent(String expected) {
        assertEquals(expected, hex(printer.sent.toByteArray()));
    }

    /** A white bitmap whose top-left darkWidth x darkHeight dots are black. */
    static Bitmap image(int width, int height, int darkWidth, int darkHeight) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawColor(Color.WHITE);
        for (int y = 0; y < darkHeight; y++) {
            for (int x = 0; x < darkWidth; x++) {
                image.setPixel(x, y, Color.BLACK);
            }
        }
        return image;
    }
}
