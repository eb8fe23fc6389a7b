package net.brivora.screenrecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns numbers into the bytes that the TCP protocol writes, in the byte order asked for.
 */
public class ByteUtil {

    /**
     * Returns the 2 bytes of value, e.g. 0x0102 gives {1, 2} big-endian and {2, 1} little-endian.
     */
    public static byte[] shortToBytes(short value, ByteOrder order) {
        return ByteBuffer.allocate(2).order(order).putShort(value).array();
    }

    /**
     * Returns the 4 bytes of value, e.g. 0x01020304 gives {1, 2, 3, 4} big-endian.
     */
    public static byte[] intToBytes(int value, ByteOrder order) {
        return ByteBuffer.allocate(4).order(order).putInt(value).array();
    }
}
