/*
 * Holds the fields of a fixed-size packet header and appends them, in a set order, to a byte
 * buffer.
 */
package net.brivora.screenrecorder.protocol;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.ByteOrder;

import net.brivora.screenrecorder.ByteUtil;

public class TcpData implements Serializable {
    /**
     * ver defaults to 1 and type to 2, so an unchanged instance writes those values first.
     */
    public byte ver = 1;
    public byte type = 2;
    public short rev = 0;

    /**
     * These start at zero and stay zero in the output unless set before writeObject.
     */
    public int seq;
    public int time;
    public int size;

    // Writes the 16-byte big-endian header: ver, type, rev, seq, time, size.
    public void writeObject(ByteArrayOutputStream output) {
        // write(int) keeps only the low eight bits, so each byte field takes exactly one byte.
        output.write(ver);
        output.write(type);
        output.write(ByteUtil.shortToBytes(rev, ByteOrder.BIG_ENDIAN), 0, 2);
        output.write(ByteUtil.intToBytes(seq, ByteOrder.BIG_ENDIAN), 0, 4);
        output.write(ByteUtil.intToBytes(time, ByteOrder.BIG_ENDIAN), 0, 4);
        output.write(ByteUtil.intToBytes(size, ByteOrder.BIG_ENDIAN), 0, 4);
    }
}
