/*
 * Wraps a POSCommand object in a printer API that returns status codes (POS_SUCCESS 1000,
 * ERR_PROCESSING 1001, ERR_PARAM 1002). Most methods log entry and exit through LogManager, hand
 * their arguments to one or more pos_command calls, and store the result in the shared error_code
 * field before returning it. Sequences of several commands (paper feeds, font styles, images,
 * barcodes, print areas) hold m_Lock from the first command to the last, so other locked sequences
 * on the same instance cannot slip commands in between. Single-command methods do not take the
 * lock. Barcode methods check their arguments, encode the text as GB18030, send setup commands and
 * then a header that carries the byte count, and finally write exactly that many payload bytes
 * with WriteBuffer.
 */
package JALDAZA;

import POSAPI.POSInterfaceAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class JALDAZA_2 {

    /**
     * Tag for the android.util.Log calls, which only the barcode methods make alongside
     * LogManager.
     */
    private final static String LOG_TAG = "SNBC_POS";
    
    /**
     * The pos_command results are compared against POS_SUCCESS, so these codes are both what the
     * lower layer reports and what this class returns.
     */
    public final static int POS_SUCCESS                        = 1000;
    public final static int ERR_PROCESSING                     = 1001;
    public final static int ERR_PARAM                          = 1002;

    public final static int FIRSTPORT                          = 1;
    public final static int SECONDPORT                         = 2;

    /**
     * Timeout passed to every WriteBuffer call in this class; its unit is whatever
     * POSCommand.WriteBuffer expects.
     */
    public final static int WRITETIMEOUT                       = 10000;
    
    /**
     * Level tags passed as the first argument to LogManager.writeLog: E for rejected parameters, D
     * for the enter and exit traces.
     */
    private final static String E                              = "E";
    private final static String D                              = "D";
    
    /**
     * Only RECORD_LOG is tested; any other IsRecord value, not just NO_RECODE_LOG, skips the
     * initialisation.
     */
    public final static int		RECORD_LOG					   = 1;
    public final static int		NO_RECODE_LOG				   = 0;

    /**
     * Set only by the POSInterfaceAPI constructor; every printer command in this class goes
     * through it.
     */
    public POSCommand	pos_command;
    /**
     * Result of the most recent command on this instance. Methods assign it and then return it,
     * and it starts at 0, which is not one of the status codes.
     */
    private int         error_code = 0;
    /**
     * One lock per instance; it keeps the steps of a multi-command sequence together on the
     * printer stream.
     */
    private Lock        m_Lock = new ReentrantLock();
    
    /**
     * Leaves pos_command null, so only recordCommunicationData and LogTrace can be used on an
     * object built this way.
     */
    public JALDAZA_2(){
    }
    
    /**
     * All later commands go through this POSCommand, built over the given transport interface.
     */
    public JALDAZA_2(POSInterfaceAPI POS_Interface){
    	pos_command	 = new POSCommand(POS_Interface);
    }

	//分析交互数据
	public int recordCommunicationData(Context contexts, int IsRecord, String FileName){

		// Calls RecordData.init only when recording is requested; POS_SUCCESS is returned either
		// way, and the init outcome is not checked.
		if(IsRecord == RECORD_LOG)
		{
			RecordData.init(contexts, FileName);
			
		}
		return POS_SUCCESS;
	}

	//分析日志
	public int LogTrace(Context contexts, int IsRecord, String FileName){

		// Same pattern as recordCommunicationData, but it initialises LogManager, which every
		// other method in the class writes to.
		if(IsRecord == RECORD_LOG)
		{
			LogManager.init(contexts, FileName);
		}
        return POS_SUCCESS;
	}
    
    //System commands
    public int systemReset() {
    	LogManager.writeLog(D, "systemReset --enter");
        // The reset and the close-query command are sent under one lock. The second assignment
        // overwrites the first, so the returned code reflects only _systemCloseQueryReturn.
        m_Lock.lock();
        error_code = pos_command._systemReset();
        error_code = pos_command._systemCloseQueryReturn();
        m_Lock.unlock();
    	LogManager.writeLog(D, "systemReset --out,error_code=" + error_code);
        return error_code;
    }

    public int systemSelectPrintMode(int Mode) {
    	LogManager.writeLog(D, "systemSelectPrintMode --enter,parameter:" + Mode);
        // Single command with no lock and no range check here; Mode goes to POSCommand unchanged.
        error_code = pos_command._systemSelectPrintMode(Mode);
    	LogManager.writeLog(D, "systemSelectPrintMode --out,error_code=" + error_code);
        return error_code;
    }

    public int systemSelectPaperType(int PaperType) {
    	LogManager.writeLog(D, "systemSelectPaperType --enter,parameter:" + PaperType);
        error_code = pos_command._systemSelectPaperType(PaperType);
    	LogManager.writeLog(D, "systemSelectPaperType --out,error_code=" + error_code);
        return error_code;
    }

    public int systemSetMotionUnit(int HorizontalUnit, int VerticalUnit) {
    	LogManager.writeLog(D, "systemSetMotionUni --enter,parameter:" + HorizontalUnit + "--" + VerticalUnit);
        error_code = pos_command._systemSetMotionUnit(HorizontalUnit, VerticalUnit);
    	LogManager.writeLog(D, "systemSetMotionUni --out,error_code=" + error_code);
        return error_code;
    }
    
    public int systemQueryStatus(byte[] QueryStatusBuffer, int ReadSize, int Port_type) {
    	LogManager.writeLog(D, "systemQueryStatus --enter");
        // The caller's buffer, ReadSize and Port_type go straight through; this method returns
        // only the status code, not a byte count.
        error_code = pos_command._systemQueryStatus(QueryStatusBuffer, ReadSize, Port_type);
    	LogManager.writeLog(D, "systemQueryStatus --out,error_code=" + error_code);
        return error_code;
    }

    public int systemFeedLine(int LineNum) {
    	LogManager.writeLog(D, "systemFeedLine --enter,parameter:" + LineNum);
        int i = 0;
        // Only LineNum 0 to 255 is accepted. Each line is a separate one-line feed, so LineNum 3
        // sends three commands and returns the code of the last one. With LineNum 0 nothing is
        // sent, and the method returns whatever error_code already held.
        if (LineNum<0 || LineNum>255) return ERR_PARAM;
        m_Lock.lock();
        for (i=0; i<LineNum; i++) {
            error_code = pos_command._systemFeedLine();
        }
        m_Lock.unlock();
    	LogManager.writeLog(D, "systemFeedLine --out,error_code=" + error_code);
        return error_code;
    }
    
    public int systemCutPaper(int CutMode, int FeedDistance) {
    	LogManager.writeLog(D, "systemCutPaper --enter,parameter:" + CutMode + "--" + FeedDistance);
        error_code = pos_command._systemCutPaper(CutMode, FeedDistance);
    	LogManager.writeLog(D, "systemCutPaper --out,error_code=" + error_code);
        return error_code;
    }
    
    public int systemDownloadFile(String FileName,int TimeOut)
    {
        LogManager.writeLog(D, "systemDownloadFile --enter");
        error_code = pos_command._systemDownloadFile(FileName, TimeOut);
        LogManager.writeLog(D, "systemDownloadFile --out,error_code=" + error_code);
        return error_code;
    }

    
    public int cashdrawerOpen(int CashdrawerID, int PulseOnTimes, int PulseOffTimes) {
    	LogManager.writeLog(D, "cashdrawerOpen --enter,parameter:" + CashdrawerID + "--" + PulseOnTimes + "--" + PulseOffTimes);
        error_code = pos_command._cashdrawerOpen(CashdrawerID, PulseOnTimes, PulseOffTimes);
        LogManager.writeLog(D, "cashdrawerOpen --out,error_code=" + error_code);
        return error_code;
    }
    
    //Text commands
    public int textSelectCharSetAndCodePage(int CharSet, int CodePage) {
        LogManager.writeLog(D, "textSelectCharSetAndCodePage --enter,parameter:" + CharSet + "--" + CodePage);
        m_Lock.lock();
        // The character set is selected first. If that fails, the code page is not sent, the exit
        // trace is skipped, and the character-set code is returned.
        error_code = pos_command._textSelectCharSet(CharSet);
        if (error_code != POS_SUCCESS) {
            m_Lock.unlock();
            return error_code;
        }
        error_code = pos_command._textSelectCodePage(CodePage);
        m_Lock.unlock();
        LogManager.writeLog(D, "textSelectCharSetAndCodePage --out,error_code=" + error_code);
        return error_code;
    }

    public int textSetLineHeight(int Height) {
        LogManager.writeLog(D, "textSetLineHeight --enter,parameter:" + Height);
        error_code = pos_command._textSetLineHeight(Height);
        LogManager.writeLog(D, "textSetLineHeight --out,error_code=" + error_code);
        return error_code;
    }

    public int textSetCharacterSpace(int LeftSpace, int RightSpace, int Mode) {
    	LogManager.writeLog(D, "textSetCharacterSpace --enter,parameter:" + LeftSpace + "--" + RightSpace + "--" + Mode);
        error_code = pos_command._textSetCharacterSpace(LeftSpace, RightSpace, Mode);
        LogManager.writeLog(D, "textSetCharacterSpace --out,error_code=" + error_code);
        return error_code;
    }

    public int textStandardModeAlignment(int Alignment) {
    	LogManager.writeLog(D, "textStandardModeAlignment --enter,parameter:" + Alignment);
        error_code = pos_command._textStandardModeAlignment(Alignment);
        LogManager.writeLog(D, "textStandardModeAlignment --out,error_code=" + error_code);
        return error_code;
    }

    public int textSetColorPrint(int Color) {
    	LogManager.writeLog(D, "textSetPrintColor --enter,parameter:" + Color);
    	error_code = pos_command._textSetColorPrint(Color);
    	LogManager.writeLog(D, "textSetPrintColor --out,error_code=" + error_code);
        return error_code;
    }
    
    public int textPrint(byte[] Buffer, int BytesOfBuffer) {
        LogManager.writeLog(D, "textPrint --enter");
        // A null buffer or a negative count returns ERR_PROCESSING, not ERR_PARAM. A count of 0 is
        // allowed and succeeds if WriteBuffer reports 0 bytes.
        if ((Buffer == null) || (BytesOfBuffer < 0)) {
            return ERR_PROCESSING;
        }
        // WriteBuffer returns the number of bytes written, and only a full write counts as
        // success. For example, writing 60 of 100 bytes gives ERR_PROCESSING. Only the first
        // BytesOfBuffer bytes of Buffer are sent, even if the array is longer.
        int nReturn = pos_command.WriteBuffer(Buffer, 0, BytesOfBuffer, WRITETIMEOUT);
        if(nReturn == BytesOfBuffer){
            error_code = POS_SUCCESS;
        }else{
        	error_code = ERR_PROCESSING;
        }
        LogManager.writeLog(D, "textPrint --out,error_code=" + error_code);
        return error_code;
    }
    
    public int textSelectFontMagnifyTimes(int HorizontalTimes, int VerticalTimes) {
    	LogManager.writeLog(D, "textSelectFontMagnifyTimes --enter,parameter:" + HorizontalTimes + "--" + VerticalTimes);
        error_code = pos_command._textSelectFontMagnifyTimes(HorizontalTimes, VerticalTimes);
        LogManager.writeLog(D, "textSelectFontMagnifyTimes --out,error_code=" + error_code);
        return error_code;
    }

    public int textStandardModeRotate(int Rotate) {
    	LogManager.writeLog(D, "textStandardModeRotate --enter,parameter:" + Rotate);
        error_code = pos_command._textStandardModeRotate(Rotate);
        LogManager.writeLog(D, "textStandardModeRotate --out,error_code=" + error_code);
        return error_code;
    }

    public int textStandardModeUpsideDown(int UpsideDown) {
    	LogManager.writeLog(D, "textStandardModeUpsideDown --enter,parameter:" + UpsideDown);
        error_code = pos_command._textStandardModeUpsideDown(UpsideDown);
        LogManager.writeLog(D, "textStandardModeUpsideDown --out,error_code=" + error_code);
        return error_code;
    }
    
    /**
     * Sends six commands in order under one lock: font type, reverse, smoothing, bold,
     * upside-down, then underline. The first failure stops the sequence and returns that code, so
     * the styles already sent stay applied.
     */
    public int textSelectFont(int FontType, int FontStyle) {
        // FontStyle is split into bytes, so nHigh = FontStyle/256 and nLow = FontStyle%256.
        // For example, FontStyle 1160 (0x488) gives nHigh 4 and nLow 0x88, which turns reverse on,
        // smoothing off, bold on, upside-down off and underline mode 1.
        int nHigh = FontStyle/256;
        int nLow = FontStyle%256;
        int nTemp = 0;
        LogManager.writeLog(D, "textSelectFont --enter,parameter:" + FontType + "--" + FontStyle);
        // The lock spans all six commands, so the printer receives the whole font setup as one
        // block.
        m_Lock.lock();

        error_code = pos_command._textSelectFontType(FontType);
        if (error_code != POS_SUCCESS) {
            m_Lock.unlock();
            LogManager.writeLog(D, "textSelectFont --out,_textSelectFontType::error_code=" + error_code);
            return error_code;
        }
        // In terms of FontStyle, 0x0400 turns on reverse, 0x0800 smoothing, 0x0008 bold and 0x0200
        // upside-down. Each command receives 0 or 1.
        nTemp=(nHigh>>2)&0x01;
        error_code = pos_command._textStyleReverse(nTemp);
        if (error_code != POS_SUCCESS) {
            m_Lock.unlock();
            LogManager.writeLog(D, "textSelectFont --out,_textStyleReverse::error_code=" + error_code);
            return error_code;
        }
        nTemp=(nHigh>>3)&0x01;
        error_code = pos_command._textStyleSmooth(nTemp);
        if (error_code != POS_SUCCESS) {
            m_Lock.unlock();
            LogManager.writeLog(D, "textSelectFont --out,_textStyleSmooth::error_code=" + error_code);
            return error_code;
        }
        nTemp=(nLow>>3)&0x01;
        error_code = pos_command._textStyleBold(nTemp);
        if (error_code != POS_SUCCESS) {
            m_Lock.unlock();
            LogManager.writeLog(D, "textSelectFont --out,_textStyleBold::error_code=" + error_code);
            return error_code;
        }
        nTemp=(nHigh>>1)&0x01;
        error_code = pos_command._textStandardModeUpsideDown(nTemp);
        if (error_code != POS_SUCCESS) {
            m_Lock.unlock();
            LogManager.writeLog(D, "textSelectFont --out,_textStandardModeUpsideDown::error_code=" + error_code);
            return error_code;
        }
        // 0x0080 selects underline mode 1 and takes priority over 0x0100, which selects mode 2.
        // For example, FontStyle 0x0180 gives mode 1. The underline command also receives
        // FontType.
        if ((nLow&0x80)==0x80) {
            error_code = pos_command._textStyleUnderline(1,FontType);
        }else if ((nHigh&0x01)==0x01) {
            error_code = pos_command._textStyleUnderline(2,FontType);
        } else {
            error_code = pos_command._textStyleUnderline(0,FontType);
        }
        // On success, the returned code is the underline command's result.
        m_Lock.unlock();
        LogManager.writeLog(D, "textSelectFont --out,error_code=" + error_code);
        return error_code;
    }
    
    /*
     * 进入或退出彩色打印模式
     */
    public int textEnterOrQuitColorPrint(int ColorPrint) {
    	LogManager.writeLog(D, "textEnterOrQuitColorPrint --enter,parameter:" + ColorPrint);
        // Single command with no lock; ColorPrint goes to POSCommand without a range check.
        error_code = pos_command._textEnterOrQuitColorPrint(ColorPrint);
        LogManager.writeLog(D, "textEnterOrQuitColorPrint --out,error_code=" + error_code);
        return error_code;
    }
    
    /*
     * 自定义字符启用或关闭
     */
    public int textUserDefinedCharacterEnable(int Enable) {
        LogManager.writeLog(D, "textUserDefinedCharacterEnable --enter,parameter:" + Enable);
        error_code = pos_command._textUserDefinedCharacterEnable(Enable);
        LogManager.writeLog(D, "textUserDefinedCharacterEnable --out,error_code=" + error_code);
        return error_code;
    }
    
    /*
     * 自定义字符定义
     */
    public int textUserDefinedCharacterDefine(int BytesOfHeight, int DotsOfWidth, int StartingCode, int EndingCode, Bitmap[] image) {
        LogManager.writeLog(D, "textUserDefinedCharacterDefine --enter,parameter:" + BytesOfHeight + "--" + DotsOfWidth + "--" + StartingCode + "--" + EndingCode);
        // The bitmap array and code range go to POSCommand unchanged. No count of images against
        // StartingCode..EndingCode is checked here.
        error_code = pos_command._textUserDefinedCharacterDefine(BytesOfHeight, DotsOfWidth, StartingCode, EndingCode, image);
        LogManager.writeLog(D, "textUserDefinedCharacterDefine --out,error_code=" + error_code);
        return error_code;
    }
    
    /*
     * 自定义字符取消
     */
    public int textUserDefinedCharacterCancel(int CharCode) {
        LogManager.writeLog(D, "textUserDefinedCharacterCancel --enter,parameter:" + CharCode);
        error_code = pos_command._textUserDefinedCharacterCancel(CharCode);
        LogManager.writeLog(D, "textUserDefinedCharacterCancel --out,error_code=" + error_code);
        return error_code;
    }
    
    //Image commands
    public int imageStandardModePrint(Bitmap image, int SingleDoubleFlag, int StartHorPos, int PrinterWidth) {
    	Bitmap m_image = null;
        // PrinterWidth must be 0 or between 64 and 65535; 32 is rejected and 0 passes. This check
        // runs before the entry trace, so a rejected call leaves no log line.
        if ((PrinterWidth<64 && PrinterWidth!=0) || PrinterWidth>65535) {
            return ERR_PARAM;
        }
        LogManager.writeLog(D, "imagePrint --enter,parameter:" + SingleDoubleFlag + "--" + StartHorPos + "--" + PrinterWidth);
        m_Lock.lock();

        // _imageInitWithUIImage produces the bitmap that is actually sent, from the caller's image
        // and PrinterWidth. A null result aborts with ERR_PROCESSING before anything is
        // downloaded.
        m_image = pos_command._imageInitWithUIImage(image, PrinterWidth);
        if (m_image==null) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }
        error_code = pos_command._imageDownLoadAndPrint(m_image, SingleDoubleFlag, StartHorPos);
        // The bitmap returned by _imageInitWithUIImage is recycled right after the download,
        // whatever the result.
        m_image.recycle();
        m_Lock.unlock();
        LogManager.writeLog(D, "imagePrint --out,error_code=" + error_code);
        return error_code;
    }
    
    public int imageDownloadToPrinterRAM(int ImageID, Bitmap image, int PrinterWidth) {
    	Bitmap m_image = null;
        // Unlike imageStandardModePrint, PrinterWidth is not range-checked here. It goes straight
        // to _imageInitWithUIImage.
        LogManager.writeLog(D, "imageDownloadToPrinterRAM --enter,parameter:" + ImageID + "--" + PrinterWidth);
        m_Lock.lock();
        
        m_image = pos_command._imageInitWithUIImage(image, PrinterWidth);
        if (m_image==null) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }
        error_code = pos_command._imageDownloadToPrinterRAM(m_image, ImageID);
        m_image.recycle();
        m_Lock.unlock();
        LogManager.writeLog(D, "imageDownloadToPrinterRAM --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * Prints an image stored earlier by imageDownloadToPrinterRAM, using the same ImageID; single
     * command with no lock.
     */
    public int imageRAMPrint(int ImageID, int Mode) {
    	LogManager.writeLog(D, "imageRAMPrint --enter,parameter:" + ImageID + "--" + Mode);
    	error_code = pos_command._imageRAMPrint(ImageID, Mode);
    	LogManager.writeLog(D, "imageRAMPrint --out,error_code=" + error_code);
        return error_code;
    }
    
    public int imageDownloadToPrinterFlash(int image_num, Bitmap[] cg_image, int PrinterWidth) {
        // cg_image must hold at least image_num entries; otherwise the loop throws
        // ArrayIndexOutOfBoundsException while the lock is held.
        Bitmap[] image = new Bitmap[image_num];
        int i = 0;
        LogManager.writeLog(D, "imageDownloadToPrinterFlash --enter,parameter:" + image_num + "--" + PrinterWidth);
        m_Lock.lock();
        for(i = 0;i<image_num;i++){
            // Each of the caller's bitmaps is recycled as soon as it has been prepared, so the
            // caller cannot draw them again after this call. If a preparation returns null, the
            // method returns ERR_PROCESSING. Caller bitmaps before that index are already
            // recycled, and the prepared ones are left as they are.
            image[i] = pos_command._imageInitWithUIImage(cg_image[i], PrinterWidth);
            if (image[i]==null) {
                m_Lock.unlock();
                return ERR_PROCESSING;
            }
            cg_image[i].recycle();
        }
        // All prepared images go to flash in one command, and all of them are recycled afterwards
        // whatever the result.
        error_code = pos_command._imageDownloadToPrinterFlash(image_num, image);
        for(i = 0;i<image_num;i++){
            image[i].recycle();
        }
        m_Lock.unlock();
        LogManager.writeLog(D, "imageDownloadToPrinterFlash --out,error_code=" + error_code);
        return error_code;
    }

    public int imageFlashPrint(int ImageID, int Mode) {
    	LogManager.writeLog(D, "imageFlashPrint --enter,parameter:" + ImageID + "--" + Mode);
    	// Prints by ImageID from the set stored through imageDownloadToPrinterFlash; single
    	// command with no lock.
    	error_code = pos_command._imageFlashPrint(ImageID, Mode);
    	LogManager.writeLog(D, "imageFlashPrint --out,error_code=" + error_code);
        return error_code;
    }
    
    public Bitmap imageCreateRasterBitmap(String printText, int textSize, int bold) {
        Bitmap image = null;
        LogManager.writeLog(D, "createRasterBitmap --enter,parameter:" + printText + "--" + textSize  + "--" + bold);
        
        // Returns whatever _createRasterBitmap builds and sends nothing to the printer. error_code
        // is not updated, so the exit trace shows the previous command's code.
        image = pos_command._createRasterBitmap(printText, textSize, bold);
        LogManager.writeLog(D, "createRasterBitmap --out,error_code=" + error_code);
        return image;
    }

    public int imageStandardModeRasterPrint(Bitmap image, int PrinterWidth) {
    	Bitmap m_image = null;
        LogManager.writeLog(D, "imageStandardModeRasterPrint --enter,parameter:" + PrinterWidth);
        // PrinterWidth must be 0 or between 64 and 2040 (2048 minus 8). For example, 2040 passes
        // and 2041 returns ERR_PARAM.
        if ((PrinterWidth<64 && PrinterWidth!=0) || PrinterWidth>2048-8) {
            return ERR_PARAM;
        }
        m_Lock.lock();
        
        m_image = pos_command._imageInitWithUIImage(image, PrinterWidth);
        if (m_image==null) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }
        // Same prepare, send and recycle pattern as imageStandardModePrint, but with the raster
        // print command and no position or density arguments.
        error_code = pos_command._imageStandardModeRasterPrint(m_image);
        m_image.recycle();
        m_Lock.unlock();
        LogManager.writeLog(D, "imageStandardModeRasterPrint --out,error_code=" + error_code);
        return error_code;
    }
    
    /**
     * Checks the general ranges, then a length rule for each type, then makes sure the encoded
     * text holds enough bytes. Only after that does it take the lock, send four setup commands and
     * the header, and write the payload.
     */
    public int barcodePrint1Dimension(String pszBuffer, int DataLength, int nType, int nWidthX, int nHeight, int nHriFontType, int nHriFontPosition) {
        int result = POS_SUCCESS;
        byte[] send_buf = null;
        
        LogManager.writeLog(D, "_barcodePrint1Dimension---parameter error, nType:" + nType + " nWidthX:" + nWidthX + " nHeight:" + nHeight + " nHriFontType:" + nHriFontType + " nBytesOfBuffer:" + DataLength);
        // nType must be 65 to 73 (0x41 to 0x49), nWidthX 2 to 6, nHeight 1 to 255, nHriFontType 0
        // or 1, nHriFontPosition 0 to 3, and DataLength at least 1.
        if (nType<65 || nType>73 || nWidthX<2 || nWidthX>6 || nHeight<1 || nHeight>255 ||
            nHriFontType<0 || nHriFontType>1 || nHriFontPosition<0 || nHriFontPosition>3 || DataLength<1) {
        	Log.e(LOG_TAG, "_barcodePrint1Dimension---parameter error, nType:" + nType + " nWidthX:" + nWidthX + " nHeight:" + nHeight + " nHriFontType:" + nHriFontType + " nBytesOfBuffer:" + DataLength);
            LogManager.writeLog(E, "_barcodePrint1Dimension---parameter error, nType:" + nType + " nWidthX:" + nWidthX + " nHeight:" + nHeight + " nHriFontType:" + nHriFontType + " nBytesOfBuffer:" + DataLength);
            return ERR_PARAM;
        }
        // DataLength limits by type: 0x41 and 0x42 need 11 to 12; 0x43 needs 12 to 13; 0x44 needs
        // 7 to 8; 0x45, 0x47 and 0x48 need 1 to 255; 0x46 needs an even count up to 254; 0x49
        // needs 2 to 255. These rejections write no error log.
        if (nType == 0x41) {
            if (DataLength<11 || DataLength>12) {
                return ERR_PARAM;
            }
        } else if (nType == 0x42) {
            if (DataLength<11 || DataLength>12) {
                return ERR_PARAM;
            }
        } else if (nType == 0x43) {
            if (DataLength<12 || DataLength>13) {
                return ERR_PARAM;
            }
        } else if (nType == 0x44) {
            if (DataLength<7 || DataLength>8) {
                return ERR_PARAM;
            }
        } else if (nType == 0x45) {
            if (DataLength<1 || DataLength>255) {
                return ERR_PARAM;
            }
        } else if (nType == 0x46) {
            if (DataLength<1 || DataLength>255 || DataLength%2!=0) {
                return ERR_PARAM;
            }
        } else if (nType == 0x47) {
            if (DataLength<1 || DataLength>255) {
                return ERR_PARAM;
            }
        } else if (nType == 0x48) {
            if (DataLength<1 || DataLength>255) {
                return ERR_PARAM;
            }
        } else if (nType == 0x49) {
            if (DataLength<2 || DataLength>255) {
                return ERR_PARAM;
            }
        }
        try {
            // DataLength counts GB18030 bytes, not characters. ASCII digits take one byte each, so
            // "12345678901" gives 11 bytes.
            send_buf = pszBuffer.getBytes("GB18030");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // An encoded buffer shorter than DataLength is rejected. A longer one is allowed, and only
        // its first DataLength bytes are sent.
        if(send_buf.length < DataLength ){
            send_buf = null;
            return ERR_PARAM;
        }
        
        // The lock runs from the first setup command to the last payload byte, so the header and
        // its data cannot be separated by another locked sequence.
        m_Lock.lock();

        // Module width, height, HRI font and HRI position are sent in that order. The first
        // failure returns its own code.
        result = pos_command._barcodeSetModuleWidth(nWidthX);
        if (result != POS_SUCCESS) {
            m_Lock.unlock();
            return result;
        }
        result = pos_command._barcodeSelectBarcodeHeight(nHeight);
        if (result != POS_SUCCESS) {
            m_Lock.unlock();
            return result;
        }
        result = pos_command._barcodeSelectHriFontType(nHriFontType);
        if (result != POS_SUCCESS) {
            m_Lock.unlock();
            return result;
        }
        result = pos_command._barcodeSetHriFontPosition(nHriFontPosition);
        if (result != POS_SUCCESS) {
            m_Lock.unlock();
            return result;
        }
        
        // This header carries the type and DataLength, and the printer then expects exactly that
        // many data bytes. That is why the WriteBuffer call below must follow it directly.
        result = pos_command._barcodePrint1Dimension(nType, DataLength);
        if (result != POS_SUCCESS) {
            m_Lock.unlock();
            return result;
        }
        
        result = pos_command.WriteBuffer(send_buf, 0, DataLength, WRITETIMEOUT);
        send_buf = null;
        // Only a full write of DataLength bytes counts as success; a partial write gives
        // ERR_PROCESSING.
        if(result == DataLength){
            error_code = POS_SUCCESS;
        }else{
            error_code = ERR_PROCESSING;
        }
        
        m_Lock.unlock();
        Log.d(LOG_TAG, "_barcodePrint1Dimension---out,error_code =" + error_code);
        LogManager.writeLog(D, "_barcodePrint1Dimension---out,error_code =" + error_code);
        return error_code;
    }
 
    /**
     * Validates the position and QR settings, encodes the text, then, under one lock, sets the
     * horizontal start, sends the QR settings and the 0x4C header, and writes the payload.
     */
    public int barcodePrintQR(String pszBuffer, int DataLength, int nOrgx, int BasicElementWidth, int SymbolType, int LanguageMode) {
        int nReturn = POS_SUCCESS;
        byte[] send_buf = null;
        
        Log.d(LOG_TAG,"barcodePrintQR---enter,parameter:pszInfo:" + pszBuffer + ";nOrgx:" + nOrgx + ";BasicElementWidth:" + BasicElementWidth + ";SymbolType:" + SymbolType + ";iLanguageMode:" + LanguageMode + ";nBytesOfBuffer:" + DataLength);
        LogManager.writeLog(D, "barcodePrintQR---enter,parameter:pszInfo:" + pszBuffer + ";nOrgx:" + nOrgx + ";BasicElementWidth:" + BasicElementWidth + ";SymbolType:" + SymbolType + ";iLanguageMode:" + LanguageMode + ";nBytesOfBuffer:" + DataLength);
        // nOrgx must be 0 to 9999, BasicElementWidth 1 to 10, SymbolType 1 or 2, and LanguageMode
        // 0 or 1. Each rejection is logged with the offending value.
        if (nOrgx < 0 || nOrgx > 9999) {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,nOrgx = " + nOrgx);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,nOrgx = " + nOrgx);
            return ERR_PARAM;
        }
        if (BasicElementWidth < 1 || BasicElementWidth > 10) {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,BasicElementWidth =" + BasicElementWidth);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,BasicElementWidth =" + BasicElementWidth);
            return ERR_PARAM;
        }
        if (SymbolType < 0x01 || SymbolType > 0x02) {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,iSymbolType = " + SymbolType);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,iSymbolType = " + SymbolType);
            return ERR_PARAM;
        }
        if (LanguageMode < 0x00 || LanguageMode > 0x01) {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,iLanguageMode =" + LanguageMode);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,iLanguageMode =" + LanguageMode);
            return ERR_PARAM;
        }
        // pszBuffer.length() counts characters; the byte count against DataLength is checked after
        // encoding.
        if(DataLength < 1 || pszBuffer.length() <= 0)
        {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,pszInfo = " + pszBuffer);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,pszInfo = " + pszBuffer);
            return ERR_PARAM;
        }
        try {
            send_buf = pszBuffer.getBytes("GB18030");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(send_buf.length < DataLength ){
            send_buf = null;
            return ERR_PARAM;
        }
        
        m_Lock.lock();

        // The symbol's left edge is set with the same command standardModeSetStartingPosition
        // uses. A failure here returns ERR_PROCESSING rather than the command's own code.
        nReturn = pos_command._standardModeSetHorStartingPosition(0, nOrgx);
        if (nReturn != POS_SUCCESS) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }
        error_code = pos_command._barcodePrintQR(BasicElementWidth, SymbolType, LanguageMode);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        // 0x4C is the type byte for QR in the shared two-dimensional header; PDF417, MaxiCode and
        // GS1 DataBar use 0x4B, 0x4D and 0x4E.
        error_code = pos_command._barcodePrint2Dimension(0x4C, DataLength);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        nReturn = pos_command.WriteBuffer(send_buf, 0, DataLength, WRITETIMEOUT);
        send_buf = null;
        if(nReturn != DataLength){
            error_code = ERR_PROCESSING;
        }else{
            error_code = POS_SUCCESS;
        }
        m_Lock.unlock();
        
        Log.d(LOG_TAG, "barcodePrintQR---out,error_code = " + error_code);
        LogManager.writeLog(D, "barcodePrintQR---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Only DataLength and the text are checked here. Every layout value goes to POSCommand
     * unchanged.
     */
    public int barcodePrintPDF417(String pszBuffer,int DataLength,int AppearanceToHeight, int AppearanceToWidth, int RowsNumber, int ColumnsNumber, int Xsize, int LineHeight, int nCorrectGrade) {
    	int result = 0;
        byte[] send_buf = null;
        LogManager.writeLog(D, "barcodePrintPDF417---enter,parameter:pszBuffer:" + pszBuffer + ";DataLength:" + DataLength + ";AppearanceToHeight:" + AppearanceToHeight + 
        ";AppearanceToWidth:" + AppearanceToWidth + ";RowsNumber:" + RowsNumber + ";ColumnsNumber:" + ColumnsNumber +
        ";Xsize:" + Xsize + ";LineHeight:" + LineHeight + ";nCorrectGrade:" + nCorrectGrade);
        if (DataLength < 1 || pszBuffer.length() <= 0) return ERR_PARAM;
        try {
            send_buf = pszBuffer.getBytes("GB18030");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(send_buf.length < DataLength ){
            send_buf = null;
            return ERR_PARAM;
        }
        m_Lock.lock();

        // The correction grade is sent before the layout. A failure returns ERR_PROCESSING instead
        // of the command's own code.
        result = pos_command._barcodePrintPDF417CorrectionGrade(nCorrectGrade);
        if (result != POS_SUCCESS) {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }
        error_code = pos_command._barcodePrintPDF417(AppearanceToHeight, AppearanceToWidth, RowsNumber, ColumnsNumber, Xsize, LineHeight);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        // The header announces DataLength bytes of PDF417 data, and the WriteBuffer call below
        // supplies them.
        error_code = pos_command._barcodePrint2Dimension(0x4B, DataLength);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        result = pos_command.WriteBuffer(send_buf, 0, DataLength, WRITETIMEOUT);
        send_buf = null;
        if(result != DataLength){
            error_code = ERR_PROCESSING;
        }else{
            error_code = POS_SUCCESS;
        }
        m_Lock.unlock();
        LogManager.writeLog(D, "barcodePrintPDF417---out,error_code = " + error_code);
        return error_code;
    }

    public int barcodePrintMaxicode(String pszBuffer, int DataLength) {
        int result = 0;
        byte[] send_buf = null;
        LogManager.writeLog(D, "barcodePrintMaxicode---enter,parameter:pszBuffer:" + pszBuffer + ";DataLength:" + DataLength);
        // No range check comes before encoding. A DataLength of 0 or less passes the byte-count
        // test and goes on to the header and WriteBuffer as it is.
        try {
            send_buf = pszBuffer.getBytes("GB18030");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(send_buf.length < DataLength ){
            send_buf = null;
            return ERR_PARAM;
        }
        m_Lock.lock();
        
        // No setup commands come first; the 0x4D header is followed directly by the payload.
        error_code = pos_command._barcodePrint2Dimension(0x4D, DataLength);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        result = pos_command.WriteBuffer(send_buf, 0, DataLength, WRITETIMEOUT);
        send_buf = null;
        if(result != DataLength){
        	error_code = ERR_PROCESSING;
        }else{
            error_code = POS_SUCCESS;
        }
        m_Lock.unlock();
        Log.d(LOG_TAG, "barcodePrintMaxicode---out,error_code = " + error_code);
        LogManager.writeLog(D, "barcodePrintMaxicode---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Only the byte count is checked here. All layout parameters go to
     * _barcodePrintGS1DataBar1Dimension unchanged before the payload header.
     */
    public int barcodePrintGS1DataBar(String pszBuffer, int DataLength, int BarcodeType, int BasicElementWidth, int BarcodeHeight, int BasicElementHeight, int SeparatorHeight, int SegmentHeight, int HRI, int AI) {
        int result = 0;
        byte[] send_buf = null;
        LogManager.writeLog(D, "barcodePrintGS1DataBar---enter,parameter:pszBuffer:" + pszBuffer + ";DataLength:" + DataLength + ";BarcodeType:" + BarcodeType + 
        ";BasicElementWidth:" + BasicElementWidth + ";BarcodeHeight:" + BarcodeHeight + ";BasicElementHeight:" + BasicElementHeight +
        ";SeparatorHeight:" + SeparatorHeight + ";SegmentHeight:" + SegmentHeight + ";HRI:" + HRI + ";AI:" + AI);
        try {
            send_buf = pszBuffer.getBytes("GB18030");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(send_buf.length < DataLength ){
            send_buf = null;
            return ERR_PARAM;
        }
        m_Lock.lock();

        // All eight layout values go out in one command before the header, and a failure stops
        // before any data is sent.
        error_code = pos_command._barcodePrintGS1DataBar1Dimension(BarcodeType, BasicElementWidth, BarcodeHeight, BasicElementHeight,
        		SeparatorHeight, SegmentHeight, HRI, AI);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        // 0x4E header with DataLength, followed by the payload.
        error_code = pos_command._barcodePrint2Dimension(0x4E, DataLength);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        result = pos_command.WriteBuffer(send_buf, 0, DataLength, WRITETIMEOUT);
        send_buf = null;
        if(result != DataLength){
            error_code = ERR_PROCESSING;
        }else{
            error_code = POS_SUCCESS;
        }
        m_Lock.unlock();
        Log.d(LOG_TAG, "barcodePrintGS1DataBar---out,error_code = " + error_code);
        LogManager.writeLog(D, "barcodePrintGS1DataBar---out,error_code = " + error_code);
        return error_code;
    }

    /**
     * Both values must be 0 to 65535. The left margin is sent before the width, and a margin
     * failure means the width is never sent.
     */
    public int standardModeSetPrintAreaWidth(int LeftMargin, int Width) {
        LogManager.writeLog(D, "standardModeSetPrintAreaWidth---enter,parameter:" + LeftMargin + "--" + Width);
        if(LeftMargin<0 || LeftMargin>65535 || Width<0 || Width>65535){
            return ERR_PARAM;
        }

        m_Lock.lock();
        
        error_code = pos_command._standardModeSetLeftMargin(LeftMargin);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }

        error_code = pos_command._standardModeSetPrintAreaWidth(Width);

        m_Lock.unlock();
        LogManager.writeLog(D, "standardModeSetPrintAreaWidth---out,error_code = " + error_code);
        return error_code;
    }

    public int pageModeSetPrintArea(int X, int Y, int AreaWidth, int AreaHeight, int Direction) {
        LogManager.writeLog(D, "pageModeSetPrintArea---enter,parameter:" + X + "--" + Y + "--" + AreaWidth + "--" + AreaHeight + "--" + Direction);
        // Each coordinate and size must be 0 to 65535, and Direction must be 0 to 3. The area is
        // sent before the direction, under one lock.
        if (X<0 || X>65535 || Y<0 || Y>65535 || AreaWidth<0 || AreaWidth>65535 || AreaHeight<0 || AreaHeight>65535 || Direction<0 || Direction>3) {
            return ERR_PARAM;
        }

        m_Lock.lock();

        error_code = pos_command._pageModeSetPrintArea(X, Y, AreaWidth, AreaHeight);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            LogManager.writeLog(D, "pageModeSetPrintArea---out,error_code = " + error_code);
            return error_code;
        }
        // Sent only after the area command succeeds; its result is the one returned.
        error_code = pos_command._pageModeSetPrintDirection(Direction);
        m_Lock.unlock();
        LogManager.writeLog(D, "pageModeSetPrintArea---out,error_code = " + error_code);
        return error_code;
    }

    public int standardModeSetStartingPosition(int X) {
        LogManager.writeLog(D, "standardModeSetStartingPosition---enter,parameter:" + X);
        // X is not range-checked and no lock is taken. The first argument, 0, is passed the same
        // way in the QR and page-mode paths.
        error_code = pos_command._standardModeSetHorStartingPosition(0, X);
        LogManager.writeLog(D, "standardModeSetStartingPosition---out,error_code = " + error_code);
        return error_code;
    }

    public int pageModeSetStartingPosition(int X, int Y) {
        LogManager.writeLog(D, "pageModeSetStartingPosition---enter,parameter:" + X + "--" + Y);
        // X and Y are sent under one lock so the two position commands stay adjacent. If X fails,
        // Y is not sent.
        m_Lock.lock();

        // Page mode reuses the horizontal starting-position command for X, then sets Y.
        error_code = pos_command._standardModeSetHorStartingPosition(0, X);
        if(error_code != POS_SUCCESS){
            m_Lock.unlock();
            return error_code;
        }
        error_code = pos_command._pageModeSetVerStartingPosition(0, Y);
        m_Lock.unlock();
        LogManager.writeLog(D, "pageModeSetStartingPosition---out,error_code = " + error_code);
        return error_code;
    }

    public int pageModePrint() {
        LogManager.writeLog(D, "pageModePrint---enter");
        // Single command with no lock; it works on whatever area and position the page-mode
        // setters above have sent.
        error_code = pos_command._pageModePrint();
        LogManager.writeLog(D, "pageModePrint---out,error_code = " + error_code);
        return error_code;
    }

    public int pageModeClearBuffer(){
        // The only command method that writes no trace. Like the other single commands, it takes
        // no lock.
        error_code = pos_command._pageModeClearBuffer();
        return error_code;
    }
}
