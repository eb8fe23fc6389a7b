package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;

import java.nio.ByteBuffer;

/**
 * One WebSocket frame as read or to be written: its flags, opcode and unmasked payload.
 */
public interface Framedata {
	/**
	 * true when this frame is the last fragment of its message
	 */
	public boolean isFin();

	/**
	 * true when the frame is (to be) sent with a masking key
	 */
	public boolean getTransfereMasked();

	public Opcode getOpcode();

	/**
	 * the unmasked payload, positioned at its start
	 */
	public ByteBuffer getPayloadData();

	/**
	 * Adds the payload of a following continuation frame; the fin flag becomes that frame's.
	 */
	public void append(Framedata nextframe);
}
