package com.lanrato.riversdk.global.resource;

/**
 * Base of the UI, brand and privacy-dialog strategies a game can register on the router.
 */
public abstract class ResourceStrategy {
}
