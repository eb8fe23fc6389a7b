// Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl; not served by any registry): its helper
// turning a dotted IPv4 address into a number.
package com.sangfor.ssl.common;

public final class VpnCommon {

    private VpnCommon() {
    }

    /** "a.b.c.d" gives a<<24 | b<<16 | c<<8 | d; anything else gives 0. */
    public static long ipToLong(String ip) {
        String[] parts = ip == null ? new String[0] : ip.split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        long value = 0;
        try {
            for (String part : parts) {
                int b = Integer.parseInt(part);
                if (b < 0 || b > 255) {
                    return 0;
                }
                value = (value << 8) | b;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return value;
    }
}
