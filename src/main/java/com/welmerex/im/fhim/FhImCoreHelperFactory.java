/*
 * Gives out, through a single eagerly created factory, the FHIM core helper singleton as the
 * ImCoreHelper backend.
 */
package com.welmerex.im.fhim;

import com.welmerex.im.imbase.ImCoreHelper;

/**
 * Gives ImCoreHelperManger the IM backend: the FHIM implementation.
 */
public class FhImCoreHelperFactory {

    private static final FhImCoreHelperFactory sInstance = new FhImCoreHelperFactory();

    private FhImCoreHelperFactory() {
    }

    public static FhImCoreHelperFactory getInstance() {
        return sInstance;
    }

    public ImCoreHelper produce() {
        return FhImCoreHelperImpl.getInstance();
    }
}
