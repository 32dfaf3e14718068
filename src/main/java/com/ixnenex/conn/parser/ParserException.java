/*
 * Checked wrapper for the cause of a failed parse or write.
 */
package com.ixnenex.conn.parser;

public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParserException(Throwable cause) {
		super(cause);
	}
}
