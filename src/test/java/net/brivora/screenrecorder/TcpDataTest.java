package net.brivora.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;

import com.welmerex.mobileark.ui.activity.screenrecord.ScreenRecordManager;
import com.welmerex.util.ScanUtil;

import net.brivora.screenrecorder.protocol.TcpData;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The screen stream's packet header: 16 bytes, big-endian ver, type, rev, seq, time, size; the stream goes to the
 * receiver of a scanned code once the system grants the capture.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpDataTest {

    @Test
    public void grantedCaptureConnectsToTheScannedReceiver() throws Exception {
        try (ServerSocket receiver = new ServerSocket(0)) {
            receiver.setSoTimeout(10000);
            ScreenRecordManager manager = new ScreenRecordManager(Robolectric.buildActivity(Activity.class).setup().get());
            manager.setVScreenEntity(ScanUtil.createVScreenEntity("screen_scheme://?ip=127.0.0.1&port=" + receiver.getLocalPort()));
            // the system's grant: a projection token in the capture result, as the system's capture screen returns it
            Object projection = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMediaProjection.class},
                    (p, m, args) -> m.getReturnType() == boolean.class ? (Object) true : m.getReturnType() == int.class ? (Object) 0 : null);
            Binder token = new Binder();
            token.attachInterface((IMediaProjection) projection, IMediaProjection.class.getName());
            Bundle grant = new Bundle();
            grant.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
            manager.onActivityResult(ScreenRecordManager.REQUEST_MEDIA_PROJECTION, Activity.RESULT_OK, new Intent().putExtras(grant));
            try (Socket stream = receiver.accept()) {
                manager.stopRecorder();
                assertEquals(-1, stream.getInputStream().read());
            }
        }
    }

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
