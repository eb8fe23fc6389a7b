/*
 * Holds the state every frame shares (fin flag, opcode, unmasked payload, masking flag) behind the
 * Framedata getters and the setters used to build a frame. The static get picks the frame subclass
 * for an opcode, and append merges a continuation frame's payload into this frame.
 */
package com.welmerex.common.components.websocket.framing;

import com.welmerex.common.components.websocket.enums.Opcode;

import java.nio.ByteBuffer;

/**
 * Fields and accessors shared by data and control frames.
 */
public abstract class FramedataImpl1 implements FrameBuilder {
	/**
	 * Default payload, so a new frame reports length 0 rather than null; it is never handed out
	 * directly, since getPayloadData returns a duplicate.
	 */
	private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

	private boolean fin = true;
	private Opcode optcode;
	private ByteBuffer unmaskedpayload = EMPTY;
	private boolean transferemasked;

	protected FramedataImpl1(Opcode op) {
		optcode = op;
	}

	/**
	 * A new frame of the kind that carries the given opcode.
	 */
	public static FramedataImpl1 get(Opcode opcode) {
		// PONG and CLOSING share ControlFrame, while TEXT and any other opcode fall through to
		// DataFrame; a null opcode throws NullPointerException here.
		switch (opcode) {
		case PING:
			return new PingFrame();
		case PONG:
		case CLOSING:
			return new ControlFrame(opcode);
		case BINARY:
			return new BinaryFrame();
		case CONTINUOUS:
			return new ContinuousFrame();
		default:
			return new DataFrame(opcode);
		}
	}

	@Override
	public boolean isFin() {
		return fin;
	}

	@Override
	public boolean getTransfereMasked() {
		return transferemasked;
	}

	@Override
	public Opcode getOpcode() {
		return optcode;
	}

	@Override
	public ByteBuffer getPayloadData() {
		// The duplicate has its own position and limit, so a caller reading it does not consume
		// the stored payload, though the bytes are shared.
		return unmaskedpayload.duplicate();
	}

	@Override
	public void setFin(boolean fin) {
		this.fin = fin;
	}

	@Override
	public void setOptcode(Opcode optcode) {
		this.optcode = optcode;
	}

	@Override
	public void setPayload(ByteBuffer payload) {
		unmaskedpayload = payload;
	}

	@Override
	public void setTransferemasked(boolean transferemasked) {
		this.transferemasked = transferemasked;
	}

	@Override
	public void append(Framedata nextframe) {
		ByteBuffer own = getPayloadData();
		ByteBuffer next = nextframe.getPayloadData();
		// The new buffer is sized from both remaining counts: 3 own bytes and 5 next bytes give an
		// 8-byte buffer.
		ByteBuffer joined = ByteBuffer.allocate(own.remaining() + next.remaining());
		joined.put(own).put(next);
		// Without flip the buffer would sit at position 8 and read as empty.
		joined.flip();
		unmaskedpayload = joined;
		// The merged frame ends its message only when the appended fragment is the final one.
		fin = nextframe.isFin();
	}

	@Override
	public String toString() {
		return "Framedata{ optcode:" + optcode + ", fin:" + fin + ", payloadlength:" + unmaskedpayload.remaining() + "}";
	}
}
