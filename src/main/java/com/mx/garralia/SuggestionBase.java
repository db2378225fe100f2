package com.mx.garralia;

/**
 * Base of the address bar suggestion entries.
 */
public abstract class SuggestionBase {
}
