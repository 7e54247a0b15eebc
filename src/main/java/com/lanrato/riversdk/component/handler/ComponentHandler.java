package com.lanrato.riversdk.component.handler;

/**
 * Common type of the platform handlers (auth, social, purchase) that route tables name.
 */
public interface ComponentHandler {
}
