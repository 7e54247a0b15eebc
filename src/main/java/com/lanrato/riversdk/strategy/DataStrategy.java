package com.lanrato.riversdk.strategy;

/**
 * What a UI strategy hands out to handle data; no caller asks it for anything yet.
 */
public interface DataStrategy {
}
