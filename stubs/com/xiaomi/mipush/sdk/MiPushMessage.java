// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk; not served by any registry): a push
// message as the SDK puts it into an Intent. Push is not rebuilt, so none arrives here.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }
}
