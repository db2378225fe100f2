/*
 * Single-method predicate: implementers report whether something is currently available.
 */
package com.mx.garralia.navigation;

public interface Condition {

    boolean isAvailable();

}
