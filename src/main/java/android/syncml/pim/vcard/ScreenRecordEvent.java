package android.syncml.pim.vcard;

/**
 * Screen projection state, posted on EventBusMap channel 1: status 0 when recording has started,
 * any other status (1 to stop, or the recorder's error code) when it is to stop or has stopped.
 * strErrorMsg is the string resource of the message to show, 0 for none.
 */
public class ScreenRecordEvent {
    public int status;
    public int strErrorMsg;

    public ScreenRecordEvent(int status, int strErrorMsg) {
        this.status = status;
        this.strErrorMsg = strErrorMsg;
    }
}
