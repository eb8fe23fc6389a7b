// Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl; not served by any registry): the exception
// SangforAuth.init declares.
package com.sangfor.ssl;

public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
