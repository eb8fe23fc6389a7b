package android.syncml.pim;

/**
 * A screen-mirroring target read from a scanned "screen_scheme://" code (ScanUtil.createVScreenEntity):
 * the receiver's address and port that ScreenRecordManager sends the recording to, and its mirror code.
 * Posted on the event bus to MainActivity when isSuc.
 */
public class VScreenEntity {
    public String localIp;
    public String port;
    public String mirrorCode;
    public boolean isSuc;
}
