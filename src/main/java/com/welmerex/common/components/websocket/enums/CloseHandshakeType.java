package com.welmerex.common.components.websocket.enums;

/** An enum like class which represents the CLOSING State of an WebSocket*/
public enum CloseHandshakeType {NONE, ONEWAY, TWOWAY}
