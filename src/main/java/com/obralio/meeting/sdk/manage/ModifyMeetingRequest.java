/*
 * An empty request type with no fields or methods.
 */
package com.obralio.meeting.sdk.manage;

public class ModifyMeetingRequest {
}
