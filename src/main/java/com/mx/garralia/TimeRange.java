/*
 * A time span given by its start and end values as longs.
 */
package com.mx.garralia;

public interface TimeRange {
	long getEndTime();

	long getStartTime();
}
