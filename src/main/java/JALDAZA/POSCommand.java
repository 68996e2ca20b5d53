package JALDAZA;

import static JALDAZA.JALDAZA_2.ERR_PARAM;
import static JALDAZA.JALDAZA_2.ERR_PROCESSING;
import static JALDAZA.JALDAZA_2.POS_SUCCESS;
import static JALDAZA.JALDAZA_2.WRITETIMEOUT;

import POSAPI.POSInterfaceAPI;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Turns each command of JALDAZA_2 into its ESC/POS bytes and writes them through the interface.
 * Each method returns POS_SUCCESS when every byte was written, ERR_PROCESSING when fewer were,
 * and ERR_PARAM, sending nothing, when a value does not fit its field or range.
 */
public class POSCommand {

    private POSInterfaceAPI pos_interface;

    public POSCommand(POSInterfaceAPI POS_Interface) {
        pos_interface = POS_Interface;
    }

    // Hands the bytes to the interface and to RecordData; returns the interface's count.
    public int WriteBuffer(byte[] buffer, int offset, int count, int timeout) {
        RecordData.record("W", buffer, offset, count);
        return pos_interface.WriteBuffer(buffer, offset, count, timeout);
    }

    // The command's bytes, or null when a value does not fit a byte (so nL nH of a value above
    // 65535 or below 0 gives null too).
    private static byte[] cmd(int... values) {
        byte[] command = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            if (values[i] < 0 || values[i] > 255) {
                return null;
            }
            command[i] = (byte) values[i];
        }
        return command;
    }

    // Writes one command whole: ERR_PARAM for null, else POS_SUCCESS or ERR_PROCESSING by the count.
    private int send(byte[] command, int timeout) {
        if (command == null) {
            return ERR_PARAM;
        }
        int written = WriteBuffer(command, 0, command.length, timeout);
        return written == command.length ? POS_SUCCESS : ERR_PROCESSING;
    }

    private int send(byte[] command) {
        return send(command, WRITETIMEOUT);
    }

    //System commands
    // ESC @
    public int _systemReset() {
        return send(cmd(0x1B, 0x40));
    }

    // GS a 0
    public int _systemCloseQueryReturn() {
        return send(cmd(0x1D, 0x61, 0x00));
    }

    // ESC S / ESC L
    public int _systemSelectPrintMode(int Mode) {
        if (Mode < 0 || Mode > 1) {
            return ERR_PARAM;
        }
        return send(cmd(0x1B, Mode == 0 ? 0x53 : 0x4C));
    }

    // ESC c 0
    public int _systemSelectPaperType(int PaperType) {
        return send(cmd(0x1B, 0x63, 0x30, PaperType));
    }

    // GS P
    public int _systemSetMotionUnit(int HorizontalUnit, int VerticalUnit) {
        return send(cmd(0x1D, 0x50, HorizontalUnit, VerticalUnit));
    }

    // DLE EOT, then the answer is read into QueryStatusBuffer
    public int _systemQueryStatus(byte[] QueryStatusBuffer, int ReadSize, int Port_type) {
        if ((Port_type != JALDAZA_2.FIRSTPORT && Port_type != JALDAZA_2.SECONDPORT)
                || QueryStatusBuffer == null || ReadSize < 1 || ReadSize > QueryStatusBuffer.length) {
            return ERR_PARAM;
        }
        int error_code = send(cmd(0x10, 0x04, Port_type));
        if (error_code != POS_SUCCESS) {
            return error_code;
        }
        int read = pos_interface.ReadBuffer(QueryStatusBuffer, 0, ReadSize, WRITETIMEOUT);
        RecordData.record("R", QueryStatusBuffer, 0, read);
        return read == ReadSize ? POS_SUCCESS : ERR_PROCESSING;
    }

    // LF
    public int _systemFeedLine() {
        return send(cmd(0x0A));
    }

    // GS V m n
    public int _systemCutPaper(int CutMode, int FeedDistance) {
        if (CutMode < 0 || CutMode > 1) {
            return ERR_PARAM;
        }
        return send(cmd(0x1D, 0x56, 65 + CutMode, FeedDistance));
    }

    // the file's bytes as they are
    public int _systemDownloadFile(String FileName, int TimeOut) {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(FileName));
        } catch (IOException | RuntimeException e) {
            return ERR_PARAM;
        }
        return send(data, TimeOut);
    }

    // ESC p
    public int _cashdrawerOpen(int CashdrawerID, int PulseOnTimes, int PulseOffTimes) {
        if (CashdrawerID < 0 || CashdrawerID > 1) {
            return ERR_PARAM;
        }
        return send(cmd(0x1B, 0x70, CashdrawerID, PulseOnTimes, PulseOffTimes));
    }

    //Text commands
    // ESC R
    public int _textSelectCharSet(int CharSet) {
        return send(cmd(0x1B, 0x52, CharSet));
    }

    // ESC t
    public int _textSelectCodePage(int CodePage) {
        return send(cmd(0x1B, 0x74, CodePage));
    }

    // ESC 3
    public int _textSetLineHeight(int Height) {
        return send(cmd(0x1B, 0x33, Height));
    }

    // ESC SP for single-byte characters / FS S for double-byte ones
    public int _textSetCharacterSpace(int LeftSpace, int RightSpace, int Mode) {
        if (Mode == 0) {
            return send(cmd(0x1B, 0x20, RightSpace));
        } else if (Mode == 1) {
            return send(cmd(0x1C, 0x53, LeftSpace, RightSpace));
        }
        return ERR_PARAM;
    }

    // ESC a
    public int _textStandardModeAlignment(int Alignment) {
        if (Alignment < 0 || Alignment > 2) {
            return ERR_PARAM;
        }
        return send(cmd(0x1B, 0x61, Alignment));
    }

    // GS ( N fn 48: select character colour
    public int _textSetColorPrint(int Color) {
        if (Color < 0 || Color > 3) {
            return ERR_PARAM;
        }
        return send(cmd(0x1D, 0x28, 0x4E, 0x02, 0x00, 0x30, 48 + Color));
    }

    // ESC r
    public int _textEnterOrQuitColorPrint(int ColorPrint) {
        return send(cmd(0x1B, 0x72, ColorPrint));
    }

    // GS !
    public int _textSelectFontMagnifyTimes(int HorizontalTimes, int VerticalTimes) {
        if (HorizontalTimes < 1 || HorizontalTimes > 8 || VerticalTimes < 1 || VerticalTimes > 8) {
            return ERR_PARAM;
        }
        return send(cmd(0x1D, 0x21, (HorizontalTimes - 1) << 4 | (VerticalTimes - 1)));
    }

    // ESC V
    public int _textStandardModeRotate(int Rotate) {
        return send(cmd(0x1B, 0x56, Rotate));
    }

    // ESC {
    public int _textStandardModeUpsideDown(int UpsideDown) {
        return send(cmd(0x1B, 0x7B, UpsideDown));
    }

    // ESC M
    public int _textSelectFontType(int FontType) {
        return send(cmd(0x1B, 0x4D, FontType));
    }

    // GS B
    public int _textStyleReverse(int Reverse) {
        return send(cmd(0x1D, 0x42, Reverse));
    }

    // GS b
    public int _textStyleSmooth(int Smooth) {
        return send(cmd(0x1D, 0x62, Smooth));
    }

    // ESC E
    public int _textStyleBold(int Bold) {
        return send(cmd(0x1B, 0x45, Bold));
    }

    // ESC - and FS -: single- and double-byte text alike, whatever FontType
    public int _textStyleUnderline(int Underline, int FontType) {
        if (Underline < 0 || Underline > 2) {
            return ERR_PARAM;
        }
        return send(cmd(0x1B, 0x2D, Underline, 0x1C, 0x2D, Underline));
    }

    // ESC %
    public int _textUserDefinedCharacterEnable(int Enable) {
        return send(cmd(0x1B, 0x25, Enable));
    }

    // ESC &: image[k] is character StartingCode+k
    public int _textUserDefinedCharacterDefine(int BytesOfHeight, int DotsOfWidth, int StartingCode, int EndingCode, Bitmap[] image) {
        if (BytesOfHeight < 1 || BytesOfHeight > 3 || StartingCode < 32 || StartingCode > EndingCode || EndingCode > 126
                || image == null || image.length < EndingCode - StartingCode + 1 || DotsOfWidth < 0 || DotsOfWidth > 255) {
            return ERR_PARAM;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x26);
        out.write(BytesOfHeight);
        out.write(StartingCode);
        out.write(EndingCode);
        for (int k = 0; k <= EndingCode - StartingCode; k++) {
            out.write(DotsOfWidth);
            putColumns(out, image[k], DotsOfWidth, 0, BytesOfHeight);
        }
        return send(out.toByteArray());
    }

    // ESC ?
    public int _textUserDefinedCharacterCancel(int CharCode) {
        return send(cmd(0x1B, 0x3F, CharCode));
    }

    //Image commands
    // True for a dark dot: luminance below 128 with transparency over white; white beyond the edge.
    private static boolean dark(Bitmap image, int x, int y) {
        if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
            return false;
        }
        int pixel = image.getPixel(x, y);
        int alpha = Color.alpha(pixel);
        int luminance = 299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel);
        return (luminance * alpha + 255000 * (255 - alpha)) / 255 < 128000;
    }

    // Eight dots from (x, y) on, a step of (dx, dy) each, as one byte: the first dot = bit 7.
    private static int dots(Bitmap image, int x, int y, int dx, int dy) {
        int value = 0;
        for (int bit = 0; bit < 8; bit++) {
            if (dark(image, x + bit * dx, y + bit * dy)) {
                value |= 0x80 >> bit;
            }
        }
        return value;
    }

    // The first count columns, each bytesPerColumn bytes from row top down.
    private static void putColumns(ByteArrayOutputStream out, Bitmap image, int count, int top, int bytesPerColumn) {
        for (int x = 0; x < count; x++) {
            for (int b = 0; b < bytesPerColumn; b++) {
                out.write(dots(image, x, top + b * 8, 0, 1));
            }
        }
    }

    // Every row, each bytesPerRow bytes from the left.
    private static void putRows(ByteArrayOutputStream out, Bitmap image, int bytesPerRow) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                out.write(dots(image, b * 8, y, 1, 0));
            }
        }
    }

    // A new black-and-white copy, PrinterWidth wide with the height in proportion when PrinterWidth > 0.
    public Bitmap _imageInitWithUIImage(Bitmap image, int PrinterWidth) {
        if (image == null || image.isRecycled()) {
            return null;
        }
        Bitmap scaled = image;
        if (PrinterWidth > 0) {
            int height = Math.max(1, Math.round((float) image.getHeight() * PrinterWidth / image.getWidth()));
            scaled = Bitmap.createScaledBitmap(image, PrinterWidth, height, true);
        }
        int width = scaled.getWidth();
        int height = scaled.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                result.setPixel(x, y, dark(scaled, x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        if (scaled != image) {
            scaled.recycle();
        }
        return result;
    }

    // ESC 3 24, then per band of 24 rows ESC $, ESC * and LF; ESC 2 at the end
    public int _imageDownLoadAndPrint(Bitmap image, int SingleDoubleFlag, int StartHorPos) {
        int width = image.getWidth();
        byte[] position = cmd(0x1B, 0x24, StartHorPos & 0xFF, StartHorPos >> 8);
        byte[] header = cmd(0x1B, 0x2A, 32 + SingleDoubleFlag, width & 0xFF, width >> 8);
        if (SingleDoubleFlag < 0 || SingleDoubleFlag > 1 || position == null || header == null) {
            return ERR_PARAM;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x33);
        out.write(0x18);
        for (int top = 0; top < image.getHeight(); top += 24) {
            out.write(position, 0, position.length);
            out.write(header, 0, header.length);
            putColumns(out, image, width, top, 3);
            out.write(0x0A);
        }
        out.write(0x1B);
        out.write(0x32);
        return send(out.toByteArray());
    }

    // GS 8 L fn 83: define download graphics with key code ImageID
    public int _imageDownloadToPrinterRAM(Bitmap image, int ImageID) {
        int x = image.getWidth();
        int y = image.getHeight();
        int bytesPerRow = (x + 7) / 8;
        int p = 11 + bytesPerRow * y;
        byte[] header = cmd(0x1D, 0x38, 0x4C, p & 0xFF, p >> 8 & 0xFF, p >> 16 & 0xFF, p >>> 24,
                0x30, 0x53, 0x30, '0' + ImageID / 10, '0' + ImageID % 10, 0x01, x & 0xFF, x >> 8, y & 0xFF, y >> 8, 0x31);
        if (ImageID < 0 || ImageID > 99 || header == null) {
            return ERR_PARAM;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, header.length);
        putRows(out, image, bytesPerRow);
        return send(out.toByteArray());
    }

    // GS ( L fn 85: print download graphics
    public int _imageRAMPrint(int ImageID, int Mode) {
        if (ImageID < 0 || ImageID > 99 || Mode < 0 || Mode > 3) {
            return ERR_PARAM;
        }
        return send(cmd(0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x55, '0' + ImageID / 10, '0' + ImageID % 10, 1 + (Mode & 1), 1 + (Mode >> 1)));
    }

    // FS q: define NV bit images
    public int _imageDownloadToPrinterFlash(int image_num, Bitmap[] image) {
        if (image_num < 1 || image_num > 255 || image == null || image.length < image_num) {
            return ERR_PARAM;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1C);
        out.write(0x71);
        out.write(image_num);
        for (int i = 0; i < image_num; i++) {
            int x = (image[i].getWidth() + 7) / 8;
            int y = (image[i].getHeight() + 7) / 8;
            byte[] size = cmd(x & 0xFF, x >> 8, y & 0xFF, y >> 8);
            if (size == null) {
                return ERR_PARAM;
            }
            out.write(size, 0, size.length);
            putColumns(out, image[i], x * 8, 0, y);
        }
        return send(out.toByteArray());
    }

    // FS p
    public int _imageFlashPrint(int ImageID, int Mode) {
        if (ImageID < 1 || Mode < 0 || Mode > 3) {
            return ERR_PARAM;
        }
        return send(cmd(0x1C, 0x70, ImageID, Mode));
    }

    // Black text on white, one line, as wide and high as the text measures.
    public Bitmap _createRasterBitmap(String printText, int textSize, int bold) {
        if (printText == null || printText.isEmpty() || textSize < 1) {
            return null;
        }
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(bold != 0);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(printText)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawText(printText, 0, -metrics.ascent, paint);
        return image;
    }

    // GS v 0
    public int _imageStandardModeRasterPrint(Bitmap image) {
        int x = (image.getWidth() + 7) / 8;
        int y = image.getHeight();
        byte[] header = cmd(0x1D, 0x76, 0x30, 0x00, x & 0xFF, x >> 8, y & 0xFF, y >> 8);
        if (header == null) {
            return ERR_PARAM;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header, 0, header.length);
        putRows(out, image, x);
        return send(out.toByteArray());
    }

    //Barcode commands
    // GS w
    public int _barcodeSetModuleWidth(int Width) {
        return send(cmd(0x1D, 0x77, Width));
    }

    // GS h
    public int _barcodeSelectBarcodeHeight(int Height) {
        return send(cmd(0x1D, 0x68, Height));
    }

    // GS f
    public int _barcodeSelectHriFontType(int FontType) {
        return send(cmd(0x1D, 0x66, FontType));
    }

    // GS H
    public int _barcodeSetHriFontPosition(int Position) {
        return send(cmd(0x1D, 0x48, Position));
    }

    // GS k m n: the data follows from JALDAZA_2
    public int _barcodePrint1Dimension(int Type, int DataLength) {
        return send(cmd(0x1D, 0x6B, Type, DataLength));
    }

    // GS k m nL nH: the data follows from JALDAZA_2
    public int _barcodePrint2Dimension(int Type, int DataLength) {
        return send(cmd(0x1D, 0x6B, Type, DataLength & 0xFF, DataLength >> 8));
    }

    // GS ( k: QR set-up
    public int _barcodePrintQR(int BasicElementWidth, int SymbolType, int LanguageMode) {
        return send(cmd(0x1D, 0x28, 0x6B, 0x05, 0x00, 0x4C, 0x41, BasicElementWidth, SymbolType, LanguageMode));
    }

    // GS ( k: PDF417 correction grade
    public int _barcodePrintPDF417CorrectionGrade(int CorrectGrade) {
        if (CorrectGrade < 0 || CorrectGrade > 8) {
            return ERR_PARAM;
        }
        return send(cmd(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x4B, 0x45, CorrectGrade));
    }

    // GS ( k: PDF417 set-up
    public int _barcodePrintPDF417(int AppearanceToHeight, int AppearanceToWidth, int RowsNumber, int ColumnsNumber, int Xsize, int LineHeight) {
        return send(cmd(0x1D, 0x28, 0x6B, 0x08, 0x00, 0x4B, 0x41, AppearanceToHeight, AppearanceToWidth, RowsNumber, ColumnsNumber, Xsize, LineHeight));
    }

    // GS ( k: GS1 DataBar set-up
    public int _barcodePrintGS1DataBar1Dimension(int BarcodeType, int BasicElementWidth, int BarcodeHeight, int BasicElementHeight,
            int SeparatorHeight, int SegmentHeight, int HRI, int AI) {
        return send(cmd(0x1D, 0x28, 0x6B, 0x0A, 0x00, 0x4E, 0x41, BarcodeType, BasicElementWidth, BarcodeHeight, BasicElementHeight,
                SeparatorHeight, SegmentHeight, HRI, AI));
    }

    //Standard and page mode commands
    // ESC $ absolute / ESC \ relative
    public int _standardModeSetHorStartingPosition(int Mode, int X) {
        if (Mode < 0 || Mode > 1) {
            return ERR_PARAM;
        }
        return send(cmd(0x1B, Mode == 0 ? 0x24 : 0x5C, X & 0xFF, X >> 8));
    }

    // GS L
    public int _standardModeSetLeftMargin(int LeftMargin) {
        return send(cmd(0x1D, 0x4C, LeftMargin & 0xFF, LeftMargin >> 8));
    }

    // GS W
    public int _standardModeSetPrintAreaWidth(int Width) {
        return send(cmd(0x1D, 0x57, Width & 0xFF, Width >> 8));
    }

    // ESC W
    public int _pageModeSetPrintArea(int X, int Y, int AreaWidth, int AreaHeight) {
        return send(cmd(0x1B, 0x57, X & 0xFF, X >> 8, Y & 0xFF, Y >> 8, AreaWidth & 0xFF, AreaWidth >> 8, AreaHeight & 0xFF, AreaHeight >> 8));
    }

    // ESC T
    public int _pageModeSetPrintDirection(int Direction) {
        if (Direction < 0 || Direction > 3) {
            return ERR_PARAM;
        }
        return send(cmd(0x1B, 0x54, Direction));
    }

    // GS $ absolute / GS \ relative
    public int _pageModeSetVerStartingPosition(int Mode, int Y) {
        if (Mode < 0 || Mode > 1) {
            return ERR_PARAM;
        }
        return send(cmd(0x1D, Mode == 0 ? 0x24 : 0x5C, Y & 0xFF, Y >> 8));
    }

    // ESC FF
    public int _pageModePrint() {
        return send(cmd(0x1B, 0x0C));
    }

    // CAN
    public int _pageModeClearBuffer() {
        return send(cmd(0x18));
    }
}
