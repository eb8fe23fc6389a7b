// Stand-in for the Yuntongxun ECSDK (not served by any registry): media statistics of a call.
package com.yuntongxun.ecsdk;

public class CallStatisticsInfo {
    private int fractionLost;

    public int getFractionLost() {
        return fractionLost;
    }
}
