package net.brivora.screenrecorder;

import static org.junit.Assert.assertArrayEquals;

import net.brivora.screenrecorder.protocol.TcpData;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;

import org.junit.Test;

/** The screen stream's packet header: 16 bytes, big-endian ver, type, rev, seq, time, size. */
public class TcpDataTest {

    @Test
    public void headerIsSixteenBigEndianBytes() {
        TcpData header = new TcpData();
        header.seq = 0x01020304;
        header.time = 1000;
        header.size = 258;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        header.writeObject(out);
        assertArrayEquals(new byte[]{1, 2, 0, 0, 1, 2, 3, 4, 0, 0, 0x03, (byte) 0xe8, 0, 0, 1, 2}, out.toByteArray());
    }

    @Test
    public void byteOrderIsFollowed() {
        assertArrayEquals(new byte[]{1, 2}, ByteUtil.shortToBytes((short) 0x0102, ByteOrder.BIG_ENDIAN));
        assertArrayEquals(new byte[]{2, 1}, ByteUtil.shortToBytes((short) 0x0102, ByteOrder.LITTLE_ENDIAN));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, ByteUtil.intToBytes(0x01020304, ByteOrder.LITTLE_ENDIAN));
    }
}
