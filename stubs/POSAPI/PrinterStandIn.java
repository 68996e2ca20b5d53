package POSAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the receipt printer, a device that is not rebuilt here: it appends every byte
 * written to a file, and answers each real-time status request DLE EOT n (10 04 n) with one
 * status byte, 0x12 (no error), that the next read returns.
 */
public class PrinterStandIn implements POSInterfaceAPI {

    private final File file;
    private int pending = 0;

    public PrinterStandIn(File file) {
        this.file = file;
    }

    public synchronized int WriteBuffer(byte[] buffer, int offset, int count, int timeout) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buffer, offset, count);
        } catch (IOException e) {
            return -1;
        }
        for (int i = offset; i + 2 < offset + count; i++) {
            if (buffer[i] == 0x10 && buffer[i + 1] == 0x04) {
                pending++;
            }
        }
        return count;
    }

    public synchronized int ReadBuffer(byte[] buffer, int offset, int count, int timeout) {
        int read = Math.min(count, pending);
        for (int i = 0; i < read; i++) {
            buffer[offset + i] = 0x12;
        }
        pending -= read;
        return read;
    }
}
