package com.welmerex.util;

// SKELETON-H6
public class Utils {
}
