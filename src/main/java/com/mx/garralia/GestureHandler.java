/*
 * Base gesture callback whose handleGesture ignores the list; subclasses override it.
 */
package com.mx.garralia;

import java.util.List;

public class GestureHandler {

    public void handleGesture(List list) {
    }
}
