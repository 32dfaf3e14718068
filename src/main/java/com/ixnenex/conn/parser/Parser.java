package com.ixnenex.conn.parser;

import java.io.InputStream;
import java.util.Map;

/**
 * Reads an answer into a map for the converters, and writes a request map as the body text.
 */
public interface Parser {
	Map<String, Object> readValue(InputStream is, boolean dataStartsWithArray) throws ParserException;

	String writeValueAsString(Object o) throws ParserException;
}
