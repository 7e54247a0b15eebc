package com.lanrato.riversdk.component.core.model;

/**
 * The kinds of platform component the registry holds.
 */
public enum ComponentType {
    SOCIAL, PURCHASE, AUTH, REVIEW
}
