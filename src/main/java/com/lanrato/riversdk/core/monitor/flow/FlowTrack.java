package com.lanrato.riversdk.core.monitor.flow;

/**
 * A tracked flow (such as a purchase): its name and the id its events are reported under.
 */
public interface FlowTrack {
    String getFlowId();

    String getFlowName();
}
