/*
 * Meeting id and email list, package-private and empty by default.
 */
package com.obralio.meeting.sdk.manage;

import java.util.ArrayList;
import java.util.List;

public class SendEmailRequest {
    String mtgId = "";
    List<String> emailList = new ArrayList<String>();
}
