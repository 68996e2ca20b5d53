/*
 * Drives JALDAZA_2 through its failure paths and checks both the returned code and exactly which
 * bytes reached the capture. Refused writes must give ERR_PROCESSING, and out-of-range arguments
 * must give ERR_PARAM, nearly always before anything is sent. Status reads with no answer, and
 * recycled or null images, must also fail. The image converter must return a new, scaled copy that
 * is strictly black and white.
 */
package JALDAZA;

import static JALDAZA.JALDAZA_2.ERR_PARAM;
import static JALDAZA.JALDAZA_2.ERR_PROCESSING;
import static JALDAZA.JALDAZA_2.SECONDPORT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends PrinterTestBase {

    @Test
    public void shortWriteGivesProcessingAndStopsTheSequence() {
        // Only the first write is kept. ERR_PROCESSING then shows that textSelectFont makes at
        // least one more write, which comes back short.
        printer.writesLeft = 1;
        assertEquals(ERR_PROCESSING, pos.textSelectFont(0, 0));
        assertSent("1B 4D 00");

        printer.sent.reset();
        printer.writesLeft = 5;
        assertEquals(ERR_PROCESSING, pos.barcodePrint1Dimension("12345678", 8, 0x44, 3, 50, 1, 2));
        // Five writes land, carrying the arguments 3, 50 (0x32), 1, 2, 0x44 and 8. The sixth
        // write, which would carry the digits, is refused.
        assertSent("1D 77 03 1D 68 32 1D 66 01 1D 48 02 1D 6B 44 08");

        // Reassigning 0 makes the very first write of each call come back short.
        printer.writesLeft = 0;
        assertEquals(ERR_PROCESSING, pos.textPrint(new byte[] {0x41}, 1));
        assertEquals(ERR_PROCESSING, pos.imageStandardModePrint(image(8, 8, 8, 8), 0, 0, 0));
    }

    @Test
    public void jaldazaChecksRejectWithNothingSent() {
        Bitmap image = image(8, 8, 8, 8);
        assertEquals(ERR_PARAM, pos.systemFeedLine(256));
        assertEquals(ERR_PARAM, pos.barcodePrint1Dimension("12345678", 8, 0x4A, 3, 50, 1, 2));
        assertEquals(ERR_PARAM, pos.barcodePrint1Dimension("1234567890", 10, 0x41, 3, 50, 1, 2));
        assertEquals(ERR_PARAM, pos.barcodePrint1Dimension("123", 3, 0x46, 3, 50, 1, 2));
        assertEquals(ERR_PARAM, pos.barcodePrint1Dimension("中", 3, 0x45, 3, 50, 1, 2));
        assertEquals(ERR_PARAM, pos.barcodePrintQR("abc", 3, 10000, 4, 2, 1));
        assertEquals(ERR_PARAM, pos.barcodePrintQR("abc", 3, 0, 11, 2, 1));
        assertEquals(ERR_PARAM, pos.barcodePrintQR("abc", 3, 0, 4, 3, 1));
        assertEquals(ERR_PARAM, pos.barcodePrintQR("abc", 3, 0, 4, 2, 2));
        assertEquals(ERR_PARAM, pos.barcodePrintMaxicode("中", 3));
        assertEquals(ERR_PARAM, pos.imageStandardModePrint(image, 0, 0, 63));
        assertEquals(ERR_PARAM, pos.imageStandardModeRasterPrint(image, 2041));
        assertEquals(ERR_PARAM, pos.standardModeSetPrintAreaWidth(65536, 0));
        assertEquals(ERR_PARAM, pos.pageModeSetPrintArea(0, 0, 10, 10, 4));
        // After all these rejections the capture is still empty, so each check happens before the
        // first write.
        assertSent("");
    }

    @Test
    public void commandRangesRejectWithNothingSent() {
        Bitmap image = image(8, 8, 8, 8);
        assertEquals(ERR_PARAM, pos.systemSelectPrintMode(2));
        assertEquals(ERR_PARAM, pos.systemSetMotionUnit(256, 1));
        assertEquals(ERR_PARAM, pos.systemCutPaper(2, 0));
        assertEquals(ERR_PARAM, pos.systemDownloadFile("/no/such/file", 1000));
        assertEquals(ERR_PARAM, pos.cashdrawerOpen(2, 1, 1));
        assertEquals(ERR_PARAM, pos.textSelectFont(-1, 0));
        assertEquals(ERR_PARAM, pos.textSetCharacterSpace(0, 0, 2));
        assertEquals(ERR_PARAM, pos.textStandardModeAlignment(3));
        assertEquals(ERR_PARAM, pos.textSetColorPrint(4));
        assertEquals(ERR_PARAM, pos.textSelectFontMagnifyTimes(0, 1));
        assertEquals(ERR_PARAM, pos.textUserDefinedCharacterDefine(1, 8, 65, 66, new Bitmap[] {image}));
        assertEquals(ERR_PARAM, pos.imageStandardModePrint(image, 2, 0, 0));
        assertEquals(ERR_PARAM, pos.imageDownloadToPrinterRAM(100, image, 0));
        assertEquals(ERR_PARAM, pos.imageRAMPrint(1, 4));
        assertEquals(ERR_PARAM, pos.imageFlashPrint(0, 0));
        assertEquals(ERR_PARAM, pos.standardModeSetStartingPosition(65536));
        assertEquals(ERR_PARAM, pos.barcodePrintGS1DataBar("0123", 4, 256, 2, 3, 4, 5, 6, 7, 8));
        // a correction grade out of range comes back from JALDAZA_2 as ERR_PROCESSING
        assertEquals(ERR_PROCESSING, pos.barcodePrintPDF417("abc", 3, 1, 2, 3, 4, 5, 6, 9));
        // The PDF417 call above also sent nothing, even though it returned ERR_PROCESSING.
        assertSent("");
        assertEquals(ERR_PARAM, pos.pageModeSetStartingPosition(0, 65536));
        // Unlike the others, this call writes the first position, 0 as the two bytes 00 00, before
        // it rejects 65536. So the capture holds those four bytes.
        assertSent("1B 24 00 00");
    }

    @Test
    public void statusQueryRejectsBadRequestsAndMissingAnswer() {
        byte[] status = new byte[1];
        assertEquals(ERR_PARAM, pos.systemQueryStatus(status, 1, 3));
        assertEquals(ERR_PARAM, pos.systemQueryStatus(status, 2, SECONDPORT));
        assertSent("");
        printer.answer = new byte[0];
        // The request 10 04 02 goes out, but ReadBuffer returns 0 bytes, so the call fails with
        // ERR_PROCESSING.
        assertEquals(ERR_PROCESSING, pos.systemQueryStatus(status, 1, SECONDPORT));
        assertSent("10 04 02");
    }

    @Test
    public void imageConversionMakesANewBlackAndWhiteBitmap() {
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        Paint paint = new Paint();
        paint.setColor(0xFF800000);
        canvas.drawRect(0, 0, 50, 25, paint);
        paint.setColor(0xFFFFFF00);
        canvas.drawRect(50, 0, 100, 25, paint);
        // the lower half stays transparent

        Bitmap scaled = pos.pos_command._imageInitWithUIImage(source, 64);
        assertEquals(64, scaled.getWidth());
        // Height scales in proportion to width: 50 * 64 / 100 = 32.
        assertEquals(32, scaled.getHeight());
        // Point (10,5) maps back to about (16,8), which is in the dark red block and becomes
        // black. Point (50,5) maps to about (78,8), which is yellow and becomes white. Point
        // (10,25) maps to about (16,39), which is transparent and becomes white.
        assertEquals(Color.BLACK, scaled.getPixel(10, 5));
        assertEquals(Color.WHITE, scaled.getPixel(50, 5));
        assertEquals(Color.WHITE, scaled.getPixel(10, 25));
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                int pixel = scaled.getPixel(x, y);
                assertTrue(pixel == Color.BLACK || pixel == Color.WHITE);
            }
        }
        // With width 0 the size is kept at 100 x 50, yet a different bitmap comes back and the
        // source is left unrecycled.
        Bitmap same = pos.pos_command._imageInitWithUIImage(source, 0);
        assertNotSame(source, same);
        assertEquals(100, same.getWidth());
        assertFalse(source.isRecycled());

        source.recycle();
        // A recycled bitmap, a null image and empty raster text all fail, and none of them send
        // anything.
        assertEquals(ERR_PROCESSING, pos.imageStandardModePrint(source, 0, 0, 0));
        assertEquals(ERR_PROCESSING, pos.imageDownloadToPrinterRAM(1, null, 0));
        assertNull(pos.imageCreateRasterBitmap("", 24, 0));
        assertSent("");
    }
}
