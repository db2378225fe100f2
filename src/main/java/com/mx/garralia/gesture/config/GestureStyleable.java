package com.mx.garralia.gesture.config;

import com.mx.garralia.styleable.StyleableIds;

/**
 * Attributes of a gesture item in R.xml.gestureconfig: id (the command), title, name, strokes.
 */
public final class GestureStyleable {
	/**
	 * Attribute indices read from a TypedArray follow the order of this array.
	 */
	public static final int[] ITEM = StyleableIds.styleableGroupTwo;
}
