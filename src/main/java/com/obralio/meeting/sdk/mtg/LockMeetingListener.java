/*
 * Empty interface declaring no methods, so implementing it requires nothing.
 */
package com.obralio.meeting.sdk.mtg;

public interface LockMeetingListener {
}
