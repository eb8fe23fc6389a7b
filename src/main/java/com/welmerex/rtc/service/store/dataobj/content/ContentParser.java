package com.welmerex.rtc.service.store.dataobj.content;

import com.welmerex.imsdk.network.IMCommNormalMessage;

/**
 * Reads the type and the typed content of a message from its mime and JSON content.
 */
public class ContentParser {

    /**
     * Message type numbers by mime: 1 txt, 2 image, 3 file, 4 voice, 5 loc, 8 notice,
     * 9 system_readreply, 10 system_revise, 11 cloudfile, 12 share, 13 emoji, 14 voicechat,
     * 15 videochat, 16 html; 0 for any other mime.
     */
    public static int getMimeType(IMCommNormalMessage msg) {
        String mime = msg == null ? null : msg.mime;
        if (mime == null) {
            return 0;
        }
        switch (mime) {
            case "txt":
                return 1;
            case "image":
                return 2;
            case "file":
                return 3;
            case "voice":
                return 4;
            case "loc":
                return 5;
            case "notice":
                return 8;
            case "system_readreply":
                return 9;
            case "system_revise":
                return 10;
            case "cloudfile":
                return 11;
            case "share":
                return 12;
            case "emoji":
                return 13;
            case "voicechat":
                return 14;
            case "videochat":
                return 15;
            case "html":
                return 16;
            default:
                return 0;
        }
    }

    public static ImageContent getImage(IMCommNormalMessage msg) {
        return ImageContent.parseContent(msg.content);
    }

    public static DocumentContent getDocument(IMCommNormalMessage msg) {
        return DocumentContent.parseContent(msg.content);
    }

    public static VoiceContent getVoice(IMCommNormalMessage msg) {
        return VoiceContent.parseContent(msg.content);
    }
}
