// Stand-in for the old Android framework's vCard parser API (android.syncml.pim, removed from the SDK):
// one property line of a vCard, e.g. "TEL;TYPE=WORK,FAX:123".
package android.syncml.pim;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PropertyNode {
    /** Property name in upper case, without a group prefix ("item1.TEL" gives "TEL"). */
    public String propName;
    /** The decoded value; for structured properties (N, ADR, ORG) the components joined by ';'. */
    public String propValue;
    /** The decoded value components (one element for plain properties). */
    public List<String> propValue_vector = new ArrayList<String>();
    /** TYPE parameter values in upper case ("TEL;WORK;FAX" and "TEL;TYPE=work,fax" both give WORK and FAX). */
    public Set<String> paramMap_TYPE = new HashSet<String>();
}
