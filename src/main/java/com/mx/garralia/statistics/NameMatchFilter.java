/*
 * Filename filter that accepts a file only when its whole name matches the given regular
 * expression.
 */
package com.mx.garralia.statistics;

import java.io.File;
import java.io.FilenameFilter;

final class NameMatchFilter implements FilenameFilter {
	private String pattern;

	NameMatchFilter(String pattern) {
		this.pattern = pattern;
	}

	public final boolean accept(File dir, String filename) {
		return filename.matches(pattern);
	}
}
