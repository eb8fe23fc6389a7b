package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;
import com.welmerex.common.components.websocket.exceptions.InvalidDataException;

import java.nio.ByteBuffer;

/**
 * Defines all functions of an single Frame needed to build compute raw byte representation of the frame
 */
public interface FrameBuilder extends Framedata {
	/**
	 * sets the flag meaning if this frame is the final one or not
	 * @param fin true, if this Frame is the final fragment
	 */
	public void setFin( boolean fin );
	/**
	 * sets the opcode
	 * @param optcode the Opcode to be used for this Frame
	 */
	public void setOptcode( Opcode optcode );
	/**
	 * sets the payload
	 * @param payload the payload for this frame
	 */
	public void setPayload( ByteBuffer payload ) throws InvalidDataException;
	/**
	 * transfers the masked bit
	 * @param transferemasked true, when this frame has to be masked
	 */
	public void setTransferemasked( boolean transferemasked );
}
