package com.welmerex.im.fhim;

// SKELETON-H6
public class FhImCoreHelperFactory {
}
