package com.welmerex.gaea.client.os;

/**
 * A page element that handles input for the engine (e.g. an input field, type 160).
 */
public interface ProcessModeHandler {

    /** The element type, as the engine numbers them. */
    int getViewType();
}
