// Stand-in for the old Android framework's vCard parser API (android.syncml.pim, removed from the SDK):
// collects the records that VCardParser reads.
package android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {
    /** The parsed records, in the order they appear. */
    public List<VNode> vNodeList = new ArrayList<VNode>();
}
