package com.welmerex.sprite;

// SKELETON-H6
public class FHSpriteUtil {
}
