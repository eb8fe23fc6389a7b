/*
 * Adds no fields or parsing beyond its JSON response base class.
 */
package com.welmerex.mobileark.net.rsp.app;

import com.welmerex.mobileark.net.rsp.BaseJsonResponseMsg;

public class ReportOpenAppInfoRsp extends BaseJsonResponseMsg {

}
