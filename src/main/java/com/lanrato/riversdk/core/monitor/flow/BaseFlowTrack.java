package com.lanrato.riversdk.core.monitor.flow;

/**
 * A flow whose id is made when the flow starts, from the data it starts with.
 */
public abstract class BaseFlowTrack<T> implements FlowTrack {
    protected String flowId = "";

    protected abstract void generateFlowId(T data);

    public void startFlow(T data) {
        generateFlowId(data);
    }

    @Override
    public String getFlowId() {
        return flowId;
    }
}
