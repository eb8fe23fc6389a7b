/*
 * Carries a single public account field for a user-list request.
 */
package com.obralio.meeting.sdk.user;

public class UserListRequest {
    public String account;
}
