/**
 * Builds big-endian 32-bit ints from four bytes, taken either from an array at an offset or passed
 * one by one; for example, bytes 0, 0, 1, 2 give 258.
 */
class ByteReader {

    int byte0, byte1, byte2, byte3;

    public int readInt(byte[] data, int start) {
        byte0 = data[start + 0];
        byte1 = data[start + 1];
        byte2 = data[start + 2];
        byte3 = data[start + 3];

        // Signed bytes above 127 arrive negative, and adding 256 brings them into 0-255 before the
        // shifts.
        if (byte0 < 0) byte0 += 256; if (byte1 < 0) byte1 += 256;
        if (byte2 < 0) byte2 += 256; if (byte3 < 0) byte3 += 256;

        byte0 = (byte0 << 24);
        byte1 = (byte1 << 16);
        byte2 = (byte2 << 8);

        return (byte0 + byte1 + byte2 + byte3);
    }

    public int fromBytes(int b0, int b1, int b2, int b3) {
        if (b0 < 0) b0 += 256; if (b1 < 0) b1 += 256;
        if (b2 < 0) b2 += 256; if (b3 < 0) b3 += 256;
        
        return (b0 << 24) + (b1 << 16) + (b2 << 8) + b3;

    }

}
