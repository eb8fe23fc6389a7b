package com.welmerex.im.imbase;

/**
 * Base of the IM backends that ImCoreHelperManger forwards to.
 */
public abstract class BaseImCoreHelper implements ImCoreHelper {
}
