// Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl; not served by any registry): the delegate
// that SangforAuth reports its steps to (vpnCallback(result, authType); result -2 means init failed).
package com.sangfor.ssl;

public interface IVpnDelegate {
    void vpnCallback(int vpnResult, int authType);

    void vpnRndCodeCallback(byte[] data);

    void reloginCallback(int status, int result);
}
