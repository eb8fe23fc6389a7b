// Stand-in for the old Android framework's vCard parser API (android.syncml.pim.vcard, removed from the SDK):
// thrown when the text is not a well-formed vCard.
package android.syncml.pim.vcard;

public class VCardException extends Exception {
    public VCardException(String message) {
        super(message);
    }
}
