package com.lanrato.riversdk.billingdata;

/**
 * Why one purchase of a batch (consume, acknowledge) failed: code, message and the store's data.
 */
public class FailureRecord<T> {
    private final int code;
    private final String msg;
    private final T data;

    public FailureRecord(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
