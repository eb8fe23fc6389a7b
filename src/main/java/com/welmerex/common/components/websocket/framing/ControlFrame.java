package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A PING, PONG or CLOSING frame. Control frames are never fragmented and carry at most 125 bytes;
 * a close frame's payload is a two-byte status code followed by a UTF-8 reason.
 */
public class ControlFrame extends FramedataImpl1 {
	/** normal closure */
	public static final int NORMAL = 1000;
	/** the peer broke the protocol */
	public static final int PROTOCOL_ERROR = 1002;
	/** a message of a type this end does not accept */
	public static final int REFUSE = 1003;
	/** close frame without a status code */
	public static final int NOCODE = 1005;
	/** the connection ended without a close frame */
	public static final int ABNORMAL_CLOSE = 1006;
	/** a text message that is not valid UTF-8 */
	public static final int NO_UTF8 = 1007;
	/** a message too big to process */
	public static final int TOOBIG = 1009;
	/** the connection never opened: connect or opening handshake failed */
	public static final int NEVER_CONNECTED = -1;

	public static final int MAX_PAYLOAD = 125;

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public ControlFrame(Opcode opcode) {
		super(opcode);
	}

	/**
	 * A close frame with the given code and reason (the reason cut to fit in 123 bytes); NOCODE
	 * gives an empty payload, as that code must not be sent.
	 */
	public static ControlFrame close(int code, String reason) {
		ControlFrame frame = new ControlFrame(Opcode.CLOSING);
		if (code == NOCODE) {
			return frame;
		}
		byte[] text = reason == null ? new byte[0] : reason.getBytes(UTF_8);
		int len = Math.min(text.length, MAX_PAYLOAD - 2);
		while (len > 0 && len < text.length && (text[len] & 0xC0) == 0x80) {
			len--;
		}
		ByteBuffer payload = ByteBuffer.allocate(2 + len);
		payload.putShort((short) code);
		payload.put(text, 0, len);
		payload.flip();
		frame.setPayload(payload);
		return frame;
	}

	/**
	 * The status code of a close frame, NOCODE when it carries none.
	 */
	public int getCloseCode() {
		ByteBuffer payload = getPayloadData();
		if (payload.remaining() < 2) {
			return NOCODE;
		}
		return payload.getShort() & 0xFFFF;
	}

	/**
	 * The reason of a close frame, "" when it carries none.
	 */
	public String getCloseMessage() {
		ByteBuffer payload = getPayloadData();
		if (payload.remaining() <= 2) {
			return "";
		}
		payload.position(payload.position() + 2);
		return UTF_8.decode(payload).toString();
	}
}
