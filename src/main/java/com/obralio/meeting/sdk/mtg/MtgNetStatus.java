/*
 * Holds three network timing figures, delivered through onNetStatus and printable for logging.
 */
package com.obralio.meeting.sdk.mtg;

public class MtgNetStatus {

    public int latency;//网络延时
    public int sendDelay;//发送延时
    public int receiveDelay;//接收延时

    @Override
    public String toString() {
        // Prints all three fields, e.g. MtgNetStatus{latency=40, sendDelay=10, receiveDelay=12}.
        return "MtgNetStatus{" +
                "latency=" + latency +
                ", sendDelay=" + sendDelay +
                ", receiveDelay=" + receiveDelay +
                '}';
    }
}
