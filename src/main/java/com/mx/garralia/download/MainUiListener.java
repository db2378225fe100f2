/*
 * Walks the selection string from left to right and reads one token per advance call. The scan
 * position is kept in offset and the kind of the last token read is kept in token. The constructor
 * already reads the first token, so a caller checks currentToken and then calls advance to move
 * on. Once the end is reached, every later advance answers 9 again.
 */
package com.mx.garralia.download;

import java.util.Set;

/**
 * Splits a download selection into the tokens DownloadController.parseSelection checks: 1 "(",
 * 2 ")", 3 AND/OR, 4 a known column, 5 a comparison, 6 a quoted string, 7 IS, 8 NULL, 9 the end.
 * Anything else throws IllegalArgumentException.
 */
final class MainUiListener {
	private final String selection;
	/**
	 * Words that are not AND, OR, IS or NULL are accepted only if this set's contains finds them
	 * as written.
	 */
	private final Set columns;
	private int offset = 0;
	/**
	 * Holds 0 only until the constructor's first advance.
	 */
	private int token = 0;

	MainUiListener(String selection, Set columns) {
		this.selection = selection;
		this.columns = columns;
		advance();
	}

	int currentToken() {
		return token;
	}

	void advance() {
		int length = selection.length();
		while (offset < length && Character.isWhitespace(selection.charAt(offset))) {
			offset++;
		}
		if (offset >= length) {
			token = 9;
			return;
		}
		char c = selection.charAt(offset);
		if (c == '(') {
			offset++;
			token = 1;
		} else if (c == ')') {
			offset++;
			token = 2;
		} else if (c == '=' || c == '<' || c == '>' || c == '!') {
			// A single =, < or > is a comparison on its own. A following = makes <=, >=, == or !=,
			// and <> is read as one token. A ! must be followed by =, so "!" or "!x" throws.
			offset++;
			if (offset < length) {
				char next = selection.charAt(offset);
				if (next == '=' || (c == '<' && next == '>')) {
					offset++;
				} else if (c == '!') {
					throw new IllegalArgumentException("unexpected character after !");
				}
			} else if (c == '!') {
				throw new IllegalArgumentException("unexpected end after !");
			}
			token = 5;
		} else if (c == '\'') {
			// '' inside the quotes stands for one quote
			offset++;
			// For 'a''b' the scan passes a, skips the pair, passes b and stops after the last
			// quote, so the whole literal is one token.
			while (true) {
				if (offset >= length) {
					throw new IllegalArgumentException("unterminated string");
				}
				if (selection.charAt(offset) == '\'') {
					if (offset + 1 < length && selection.charAt(offset + 1) == '\'') {
						offset += 2;
					} else {
						offset++;
						break;
					}
				} else {
					offset++;
				}
			}
			token = 6;
		} else if (Character.isLetter(c) || c == '_') {
			// A word runs over letters, digits and underscores, so a1_b is one word. A word
			// starting with a digit never gets here and throws as an illegal character.
			int start = offset;
			while (offset < length && (Character.isLetterOrDigit(selection.charAt(offset))
					|| selection.charAt(offset) == '_')) {
				offset++;
			}
			String word = selection.substring(start, offset);
			// Keywords match in any case, so "and" and "Or" are both token 3.
			if (word.equalsIgnoreCase("AND") || word.equalsIgnoreCase("OR")) {
				token = 3;
			} else if (word.equalsIgnoreCase("IS")) {
				token = 7;
			} else if (word.equalsIgnoreCase("NULL")) {
				token = 8;
			} else if (columns.contains(word)) {
				token = 4;
			} else {
				throw new IllegalArgumentException("unrecognized column or keyword: " + word);
			}
		} else {
			throw new IllegalArgumentException("illegal character: " + c);
		}
	}
}
