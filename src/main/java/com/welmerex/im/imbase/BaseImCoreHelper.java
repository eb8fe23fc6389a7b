package com.welmerex.im.imbase;

// SKELETON-H6
public class BaseImCoreHelper {
}
