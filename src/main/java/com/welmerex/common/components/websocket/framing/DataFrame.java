package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;

/**
 * A frame carrying message data: TEXT, BINARY or a CONTINUOUS fragment.
 */
public class DataFrame extends FramedataImpl1 {
	public DataFrame(Opcode opcode) {
		super(opcode);
	}
}
