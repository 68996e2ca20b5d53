/*
 * Checks, job by job, the exact bytes JALDAZA_2 sends for each public call by comparing what
 * PrinterTestBase captured against a hex string through assertSent, and also checks the trace and
 * record files. Each expected string is POSCommand's commands joined in call order, so a test
 * breaks if a wrapper reorders, drops or adds a command. The expected bytes read image(w, h, dw,
 * dh) as a w by h bitmap with a dark dw by dh block at the top left.
 */
package JALDAZA;

import static JALDAZA.JALDAZA_2.FIRSTPORT;
import static JALDAZA.JALDAZA_2.NO_RECODE_LOG;
import static JALDAZA.JALDAZA_2.POS_SUCCESS;
import static JALDAZA.JALDAZA_2.RECORD_LOG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** One test a job of shared/jobs.md, through JALDAZA_2 as an app calls it. */
public class JobsTest extends PrinterTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void recordsCommunicationData() throws Exception {
        // NO_RECODE_LOG still returns POS_SUCCESS but opens no file, which the last assertion
        // checks through the absence of none.log.
        assertEquals(POS_SUCCESS, pos.recordCommunicationData(context, NO_RECODE_LOG, "none.log"));
        assertEquals(POS_SUCCESS, pos.recordCommunicationData(context, RECORD_LOG, "data.log"));
        pos.systemReset();
        String record = read("data.log");
        // systemReset writes ESC @ and GS a 0 as two separate transfers, so the record holds
        // exactly two W lines; .* cannot cross a newline, so a third line would fail the match.
        assertTrue(record, record.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} W 2: 1B 40\n.* W 3: 1D 61 00\n"));
        assertFalse(new File(context.getFilesDir(), "none.log").exists());
    }

    @Test
    public void tracesCalls() throws Exception {
        assertEquals(POS_SUCCESS, pos.LogTrace(context, NO_RECODE_LOG, "none.log"));
        assertEquals(POS_SUCCESS, pos.LogTrace(context, RECORD_LOG, "trace.log"));
        pos.pageModePrint();
        String trace = read("trace.log");
        // Each traced call writes an enter line and an out line that carries the code the call
        // returned.
        assertTrue(trace, trace.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} D pageModePrint---enter\n"
                + ".* D pageModePrint---out,error_code = 1000\n"));
        assertFalse(new File(context.getFilesDir(), "none.log").exists());
    }

    @Test
    public void resetsPrinter() {
        assertEquals(POS_SUCCESS, pos.systemReset());
        assertSent("1B 40 1D 61 00");
    }

    @Test
    public void setsPrinterUp() {
        assertEquals(POS_SUCCESS, pos.systemSelectPrintMode(1));
        assertEquals(POS_SUCCESS, pos.systemSelectPaperType(0));
        assertEquals(POS_SUCCESS, pos.systemSetMotionUnit(180, 200));
        // Print mode 1 selects ESC L rather than ESC S; 180 and 200 go out as B4 and C8.
        assertSent("1B 4C 1B 63 30 00 1D 50 B4 C8");
    }

    @Test
    public void queriesStatus() {
        byte[] status = new byte[1];
        assertEquals(POS_SUCCESS, pos.systemQueryStatus(status, 1, FIRSTPORT));
        assertSent("10 04 01");
        // The status byte checked is the one read back into the buffer after DLE EOT 1 went out.
        assertEquals(0x12, status[0]);
    }

    @Test
    public void feedsAndCuts() {
        assertEquals(POS_SUCCESS, pos.systemFeedLine(2));
        assertEquals(POS_SUCCESS, pos.systemCutPaper(1, 10));
        // Two feeds are two LF bytes; cut mode 1 gives 65 + 1 = 0x42, and the feed distance 10
        // goes out as 0A.
        assertSent("0A 0A 1D 56 42 0A");
    }

    @Test
    public void downloadsFile() throws Exception {
        File file = new File(context.getFilesDir(), "logo.bin");
        Files.write(file.toPath(), new byte[] {0x1B, 0x40, 0x00, (byte) 0xFF});
        assertEquals(POS_SUCCESS, pos.systemDownloadFile(file.getPath(), 5000));
        assertSent("1B 40 00 FF");
    }

    @Test
    public void opensCashDrawer() {
        assertEquals(POS_SUCCESS, pos.cashdrawerOpen(1, 50, 100));
        assertSent("1B 70 01 32 64");
    }

    @Test
    public void setsTextFormat() {
        assertEquals(POS_SUCCESS, pos.textSelectCharSetAndCodePage(15, 255));
        assertEquals(POS_SUCCESS, pos.textSetLineHeight(30));
        assertEquals(POS_SUCCESS, pos.textSetCharacterSpace(2, 3, 0));
        assertEquals(POS_SUCCESS, pos.textSetCharacterSpace(2, 3, 1));
        assertEquals(POS_SUCCESS, pos.textStandardModeAlignment(1));
        assertEquals(POS_SUCCESS, pos.textSetColorPrint(2));
        assertEquals(POS_SUCCESS, pos.textEnterOrQuitColorPrint(1));
        assertEquals(POS_SUCCESS, pos.textSelectFontMagnifyTimes(2, 3));
        assertEquals(POS_SUCCESS, pos.textStandardModeRotate(1));
        assertEquals(POS_SUCCESS, pos.textStandardModeUpsideDown(1));
        // Code page 255 is FF and line height 30 is 1E. Character-space mode 0 sends only the
        // right space 03, while mode 1 sends both. Colour 2 is 48 + 2 = 0x32, and magnify 2 by 3
        // packs to (2 - 1) << 4 | (3 - 1) = 0x12.
        assertSent("1B 52 0F 1B 74 FF 1B 33 1E 1B 20 03 1C 53 02 03 1B 61 01 1D 28 4E 02 00 30 32 1B 72 01 1D 21 12"
                + " 1B 56 01 1B 7B 01");
    }

    @Test
    public void selectsFontAndStyle() {
        // 1160 = 0x488: reverse on, smooth off, bold on, upside-down off, underline 1
        assertEquals(POS_SUCCESS, pos.textSelectFont(1, 1160));
        // 0x1FF: high byte 1, low byte 0xFF: bold on, underline 1 ahead of the high byte's mode 2
        assertEquals(POS_SUCCESS, pos.textSelectFont(1, 0x1FF));
        // Each textSelectFont call emits one command per attribute in a fixed order: ESC M, GS B,
        // GS b, ESC E, ESC {, then underline for both single- and double-byte text.
        assertSent("1B 4D 01 1D 42 01 1D 62 00 1B 45 01 1B 7B 00 1B 2D 01 1C 2D 01"
                + " 1B 4D 01 1D 42 00 1D 62 00 1B 45 01 1B 7B 00 1B 2D 01 1C 2D 01");
    }

    @Test
    public void printsText() throws Exception {
        byte[] text = "ab中\n".getBytes("GB18030");
        assertEquals(POS_SUCCESS, pos.textPrint(text, text.length));
        // GB18030 encodes the Chinese character as D6 D0, and textPrint passes the bytes through
        // unchanged.
        assertSent("61 62 D6 D0 0A");
    }

    @Test
    public void definesUserCharacters() {
        assertEquals(POS_SUCCESS, pos.textUserDefinedCharacterEnable(1));
        assertEquals(POS_SUCCESS, pos.textUserDefinedCharacterDefine(2, 2, 65, 66, new Bitmap[] {image(2, 16, 1, 9), image(1, 1, 1, 1)}));
        assertEquals(POS_SUCCESS, pos.textUserDefinedCharacterCancel(65));
        // Codes 65 and 66 go out as 41 42. Each character is its width 02 followed by two columns
        // of two bytes, so the 9-dot column reads FF 80. The 1-pixel image, read past its edge as
        // white, gives 80 00 00 00.
        assertSent("1B 25 01 1B 26 02 41 42 02 FF 80 00 00 02 80 00 00 00 1B 3F 41");
    }

    @Test
    public void printsImage() {
        assertEquals(POS_SUCCESS, pos.imageStandardModePrint(image(2, 25, 1, 25), 1, 5, 0));
        // Height 25 takes two 24-row bands, each made of ESC $ 5, ESC * 0x21 (32 + 1) with width
        // 2, three bytes per column and LF; row 24 alone falls in the second band and reads 80.
        assertSent("1B 33 18 1B 24 05 00 1B 2A 21 02 00 FF FF FF 00 00 00 0A 1B 24 05 00 1B 2A 21 02 00 80 00 00 00 00 00 0A 1B 32");
    }

    @Test
    public void keepsImageInRam() {
        assertEquals(POS_SUCCESS, pos.imageDownloadToPrinterRAM(7, image(10, 2, 9, 1), 0));
        assertEquals(POS_SUCCESS, pos.imageRAMPrint(7, 2));
        // For 10 by 2 dots, each row takes (10 + 7) / 8 = 2 bytes, so the size field is 11 + 2 * 2
        // = 15. ID 7 becomes the digits 30 37, and mode 2 gives 1 + 0 and 1 + 1.
        assertSent("1D 38 4C 0F 00 00 00 30 53 30 30 37 01 0A 00 02 00 31 FF 80 00 00 1D 28 4C 06 00 30 55 30 37 01 02");
    }

    @Test
    public void keepsImagesInFlash() {
        Bitmap[] images = {image(3, 9, 1, 9), image(8, 8, 0, 0)};
        assertEquals(POS_SUCCESS, pos.imageDownloadToPrinterFlash(2, images, 0));
        assertEquals(POS_SUCCESS, pos.imageFlashPrint(2, 1));
        // The 3 by 9 image rounds to 1 by 2 bytes, so eight columns of two bytes follow with only
        // the first one dark; the blank 8 by 8 image is 1 by 1, which gives eight zero bytes.
        assertSent("1C 71 02 01 00 02 00 FF 80" + " 00 00".repeat(7) + " 01 00 01 00" + " 00".repeat(8) + " 1C 70 02 01");
    }

    @Test
    public void rasterPrintsText() {
        Bitmap text = pos.imageCreateRasterBitmap("Hi", 24, 1);
        int x = (text.getWidth() + 7) / 8;
        assertEquals(POS_SUCCESS, pos.imageStandardModeRasterPrint(text, 0));
        byte[] sent = printer.sent.toByteArray();
        assertEquals(8 + x * text.getHeight(), sent.length);
        assertTrue(hex(sent).startsWith(String.format("1D 76 30 00 %02X 00 %02X 00", x, text.getHeight())));
        // The header takes 8 bytes, or 24 hex characters, so the rest must show at least one dark
        // dot of the drawn text.
        assertNotEquals("no dark dot", hex(sent).substring(24).replace("00", "").trim(), "");
    }

    @Test
    public void prints1DimensionBarcode() {
        assertEquals(POS_SUCCESS, pos.barcodePrint1Dimension("12345678", 8, 0x44, 3, 50, 1, 2));
        // Module width 3, height 50 = 0x32, HRI font 1 and position 2 are sent before GS k with
        // type 0x44 and length 8.
        assertSent("1D 77 03 1D 68 32 1D 66 01 1D 48 02 1D 6B 44 08 31 32 33 34 35 36 37 38");
    }

    @Test
    public void printsQR() {
        assertEquals(POS_SUCCESS, pos.barcodePrintQR("abc", 3, 300, 4, 2, 1));
        // 300 becomes the horizontal position 2C 01 ahead of the QR set-up, and the data length 3
        // goes out as nL nH 03 00.
        assertSent("1B 24 2C 01 1D 28 6B 05 00 4C 41 04 02 01 1D 6B 4C 03 00 61 62 63");
    }

    @Test
    public void printsPDF417() {
        assertEquals(POS_SUCCESS, pos.barcodePrintPDF417("abc", 3, 1, 2, 3, 4, 5, 6, 2));
        assertSent("1D 28 6B 03 00 4B 45 02 1D 28 6B 08 00 4B 41 01 02 03 04 05 06 1D 6B 4B 03 00 61 62 63");
    }

    @Test
    public void printsMaxicode() {
        assertEquals(POS_SUCCESS, pos.barcodePrintMaxicode("abcd", 3));
        // Only the first 3 characters of abcd go out, because the length argument limits the data.
        assertSent("1D 6B 4D 03 00 61 62 63");
    }

    @Test
    public void printsGS1DataBar() {
        assertEquals(POS_SUCCESS, pos.barcodePrintGS1DataBar("0123", 4, 1, 2, 3, 4, 5, 6, 7, 8));
        assertSent("1D 28 6B 0A 00 4E 41 01 02 03 04 05 06 07 08 1D 6B 4E 04 00 30 31 32 33");
    }

    @Test
    public void setsStandardModeArea() {
        assertEquals(POS_SUCCESS, pos.standardModeSetPrintAreaWidth(10, 512));
        assertEquals(POS_SUCCESS, pos.standardModeSetStartingPosition(300));
        // The area call sends the left margin 10 and then the width 512 as 00 02; starting
        // position 300 uses absolute ESC $.
        assertSent("1D 4C 0A 00 1D 57 00 02 1B 24 2C 01");
    }

    @Test
    public void printsInPageMode() {
        assertEquals(POS_SUCCESS, pos.pageModeSetPrintArea(1, 2, 512, 600, 3));
        assertEquals(POS_SUCCESS, pos.pageModeSetStartingPosition(16, 32));
        assertEquals(POS_SUCCESS, pos.pageModePrint());
        assertEquals(POS_SUCCESS, pos.pageModeClearBuffer());
        // The fifth argument 3 becomes ESC T 03 after ESC W, where 600 is 58 02. The starting
        // position sends horizontal 16 by ESC $ and vertical 32 by GS $.
        assertSent("1B 57 01 00 02 00 00 02 58 02 1B 54 03 1B 24 10 00 1D 24 20 00 1B 0C 18");
    }
}
