/*
 * Checks DialogKey. A one-to-one key orders its two user ids so both sides get equal keys, a group
 * key is written with a g prefix, and getPeerId returns the other user.
 */
package com.welmerex.rtc.service.store.dataobj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** A dialog's key is the same from both sides of a chat. */
public class DialogKeyTest {

    @Test
    public void oneToOneKeyIsSymmetric() {
        // The smaller id comes first, so 7 and 3 give "3_7".
        assertEquals("3_7", new DialogKey(7, 3).toString());
        assertEquals(new DialogKey(3, 7), new DialogKey(7, 3));
        assertEquals(new DialogKey(3, 7).hashCode(), new DialogKey(7, 3).hashCode());
    }

    @Test
    public void groupKeyDiffersFromUsers() {
        assertEquals("g12", new DialogKey(12L).toString());
        // Group 12 and the user pair 1, 2 give keys that are not equal.
        assertNotEquals(new DialogKey(12L), new DialogKey(1, 2));
    }

    @Test
    public void peerIsTheOtherUser() {
        DialogKey key = new DialogKey(3, 7);
        assertEquals(7, key.getPeerId(3));
        assertEquals(3, key.getPeerId(7));
    }
}
