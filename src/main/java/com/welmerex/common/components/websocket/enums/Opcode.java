package com.welmerex.common.components.websocket.enums;

/** An enum like class which represents the opcode of a WebSocket frame*/
public enum Opcode {CONTINUOUS, TEXT, BINARY, PING, PONG, CLOSING}
