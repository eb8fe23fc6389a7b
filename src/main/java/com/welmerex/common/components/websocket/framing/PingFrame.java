package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;

/**
 * Class to represent a ping request.
 */
public class PingFrame extends ControlFrame {
	/**
	 * A control frame whose only own setting is the PING opcode.
	 */
	public PingFrame() {
		super(Opcode.PING);
	}
}
