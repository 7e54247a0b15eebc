/*
 * Declares an empty final class with no fields or methods.
 */
package com.alvelor.mysdk;

public final class UnityPlayer1$1$$ExternalSyntheticApiModelOutline2 {
}
