package com.welmerex.im.iminfo;

// SKELETON-H6
public class EncryptAgent {
}
