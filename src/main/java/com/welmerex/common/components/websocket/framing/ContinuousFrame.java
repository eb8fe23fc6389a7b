package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;

/**
 * Class to represent a continuous frame which follows a BinaryFrame or a TextFrame.
 */
public class ContinuousFrame extends DataFrame {
	/**
	 * Fixes the CONTINUOUS opcode used for the later fragments of a message.
	 */
	public ContinuousFrame() {
		super(Opcode.CONTINUOUS);
	}
}
