package com.lanrato.riversdk.callback;

/**
 * How a purchase request is limited (for example buying the same product again while a purchase
 * of it is still held).
 */
public interface LimitedStrategy {
}
