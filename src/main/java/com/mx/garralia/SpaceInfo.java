/*
 * Interface for anything that can report its available space as a long.
 */
package com.mx.garralia;

public interface SpaceInfo {
    public abstract long getAvailableSpace();
}
