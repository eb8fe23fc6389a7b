package com.welmerex.mobileark.localability.commonability;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a native ability: whether it worked, a message (the value asked for, or why it
 * failed) and named values handed back to the page.
 */
public class ResultHolder {
    public boolean success;
    public String resultMessage = "";
    public Map<String, Object> mapReturnValue = new HashMap<String, Object>();
}
