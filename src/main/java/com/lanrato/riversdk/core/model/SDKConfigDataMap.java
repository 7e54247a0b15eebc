package com.lanrato.riversdk.core.model;

/**
 * The SDK configuration map (the game's ids and keys).
 */
public class SDKConfigDataMap extends DataMap {

    public SDKConfigDataMap(int capacity) {
        super(capacity);
    }
}
