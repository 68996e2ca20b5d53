package POSAPI;

/**
 * The transport to the printer (USB, serial, network) that the app opens and hands to
 * JALDAZA_2; the library holds no implementation of it.
 */
public interface POSInterfaceAPI {

    // Writes buffer[offset..offset+count) and returns the count written, negative on failure.
    int WriteBuffer(byte[] buffer, int offset, int count, int timeout);

    // Reads up to count bytes into buffer at offset and returns the count read, negative on failure.
    int ReadBuffer(byte[] buffer, int offset, int count, int timeout);
}
