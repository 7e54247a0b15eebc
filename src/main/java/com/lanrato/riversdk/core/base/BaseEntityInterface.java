package com.lanrato.riversdk.core.base;

import java.io.Serializable;

/**
 * Marks the SDK's data entities.
 */
public interface BaseEntityInterface extends Serializable {
}
