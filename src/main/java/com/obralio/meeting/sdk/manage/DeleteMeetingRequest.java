/*
 * Holds the id of a meeting to delete, empty by default.
 */
package com.obralio.meeting.sdk.manage;

public class DeleteMeetingRequest {
    public String mtgId = "";
}
