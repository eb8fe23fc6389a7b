/*
 * Returns the agent version as a fixed string literal.
 */
package com.welmerex.mobileark;

public class MobileArkAgent {

    public static String getVersion(){
        return "4.5.1";
    }


}
