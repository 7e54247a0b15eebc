package com.lanrato.riversdk.core.eventbus.model;

/**
 * Where a subscriber receives an event: POSTING on the poster's thread, MAIN on the main thread,
 * BACKGROUND on a worker.
 */
public enum ThreadMode {
    POSTING, MAIN, BACKGROUND
}
