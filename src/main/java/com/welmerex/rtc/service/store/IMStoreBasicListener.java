package com.welmerex.rtc.service.store;

/**
 * Base for a listener that handles every store event; subclasses implement each method.
 */
public abstract class IMStoreBasicListener implements IMStoreListener {
}
