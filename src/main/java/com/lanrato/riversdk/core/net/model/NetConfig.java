package com.lanrato.riversdk.core.net.model;

/**
 * Settings of the network-latency report: ping interval in seconds and the trace id.
 */
public class NetConfig {
    private int pingInterval;
    private String traceId = "";

    public NetConfig() {
    }

    public NetConfig(int pingInterval, String traceId) {
        this.pingInterval = pingInterval;
        this.traceId = traceId;
    }

    public int getPingInterval() {
        return pingInterval;
    }

    public String getTraceId() {
        return traceId;
    }
}
