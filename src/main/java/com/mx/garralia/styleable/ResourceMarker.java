/*
 * Declares an empty final class with no members or behavior.
 */
package com.mx.garralia.styleable;

public final class ResourceMarker {
}
