package com.welmerex.common.components.websocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * A ByteChannel that may hold data of its own, so callers must check isNeedRead and isNeedWrite
 * rather than rely on the socket alone.
 */
public interface WrappedByteChannel extends ByteChannel {

	/**
	 *  returns whether there is still data left in this channel that was already read from the socket
	 * 
	 * @return Whether there is still data pending
	 */
	public boolean isNeedRead();

	/**
	 * reads from the socket and unwrappes any read data
	 * @param dst The destination of the read data
	 * @return The number of bytes which are filled with data
	 */
	public int readMore(ByteBuffer dst) throws IOException;

	/**
	 * tries to flush the buffers and returns whether the channel still needs to write data
	 * @return Whether there are still bytes to write left
	 */
	public boolean isNeedWrite();

	/**
	 * Pushes out pending data; keep calling it while isNeedWrite is true.
	 */
	public void writeMore() throws IOException;
	
	public boolean isBlocking();

}
