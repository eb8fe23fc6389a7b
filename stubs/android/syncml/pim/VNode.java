// Stand-in for the old Android framework's vCard parser API (android.syncml.pim, removed from the SDK):
// one BEGIN:VCARD ... END:VCARD record with its properties in file order.
package android.syncml.pim;

import java.util.ArrayList;

public class VNode {
    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
