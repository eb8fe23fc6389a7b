package com.welmerex.mos.contact.model;

/**
 * Event posted when the frequent contacts changed, so that screens showing them reload.
 */
public class RefreshCommonContact {
}
