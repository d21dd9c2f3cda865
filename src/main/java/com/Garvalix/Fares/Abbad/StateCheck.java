/*
 * Declares a single isReady check for types that report a boolean ready state.
 */
package com.Garvalix.Fares.Abbad;

public interface StateCheck {
    boolean isReady();
}
