/*
 * Single-method contract that returns a List for a query given two strings.
 */
package com.mx.garralia;

import java.util.List;

public interface QueryProvider {
    List query2(String first, String second);
}
