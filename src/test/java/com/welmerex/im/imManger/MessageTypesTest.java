/*
 * Builds an IMCommNormalMessage with a chosen mime and content, passes it through
 * FhimUtils.IMCommToBaseMsg, and checks the resulting body type. The checks cover each known mime,
 * an emoji case where content alone decides the type, and an unknown mime that falls back to a
 * placeholder text and type 0.
 */
package com.welmerex.im.imManger;

import static org.junit.Assert.assertEquals;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.mplus.R;
import com.welmerex.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a message's mime becomes the type the chat screens draw (IMCommToBaseMsg). */
@RunWith(RobolectricTestRunner.class)
public class MessageTypesTest {

    /**
     * Ids and userdata are fixed, so only mime and content vary between cases.
     */
    private static int bodyType(String mime, String content) {
        IMCommNormalMessage m = new IMCommNormalMessage();
        m.msgid = 1700000000001L;
        m.sender = 20001;
        m.receiver = 20002;
        m.mime = mime;
        m.content = content;
        m.userdata = "";
        return FhimUtils.IMCommToBaseMsg(m, 1).getMessagebodytype();
    }

    @Test
    public void eachMimeHasItsBodyType() {
        assertEquals(1, bodyType("txt", "hi"));
        assertEquals(2, bodyType("image", "{hash:\"h\",filename:\"a.png\"}"));
        assertEquals(3, bodyType("file", "{fileid:\"f\",filename:\"a.doc\"}"));
        assertEquals(4, bodyType("voice", "{hash:\"h\",voicelen:3}"));
        assertEquals(21, bodyType("emoji", "{hash:\"h\",filename:\"a.gif\"}"));
        // Same mime as the line above. An emojicode instead of hash and filename gives 22 rather
        // than 21.
        assertEquals(22, bodyType("emoji", "{emojicode:\"[smile]\"}"));
        assertEquals(10, bodyType("notice", "group notice"));
        assertEquals(23, bodyType("voicechat", "{}"));
        assertEquals(16, bodyType("cloudfile", "{fileid:\"f\"}"));
        // The unknown message leaves every other field at its default, and the result still
        // converts.
        IMCommNormalMessage unknown = new IMCommNormalMessage();
        unknown.mime = "hologram";
        unknown.content = "?";
        assertEquals(Utils.getString(R.string.im_chatmessage_nothastype), FhimUtils.IMCommToBaseMsg(unknown, 1).getText());
        assertEquals(0, FhimUtils.IMCommToBaseMsg(unknown, 1).getMessagebodytype());
    }
}
