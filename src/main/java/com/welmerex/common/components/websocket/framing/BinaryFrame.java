package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;

/**
 * Class to represent a binary request. Including all its data in one frame.
 */
public class BinaryFrame extends DataFrame {
	/**
	 * Only fixes the opcode to BINARY; everything else comes from DataFrame.
	 */
	public BinaryFrame()  {
		super(Opcode.BINARY);
	}
}
