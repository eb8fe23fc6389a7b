package com.welmerex.mediaselector.util;

// SKELETON-H6
public class MediaItem {
}
