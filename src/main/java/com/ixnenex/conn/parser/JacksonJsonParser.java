/*
 * Turns a JSON answer into a map for the converters, and any object into JSON text, through one
 * shared Jackson ObjectMapper; in both directions Jackson's IOException is wrapped in
 * ParserException.
 */
package com.ixnenex.conn.parser;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JacksonJsonParser implements Parser {
	/** Key of the returned map that holds a top-level JSON array (PARSER_JSON_ARRAY) */
	public static final String ARRAY_KEY = "array";

	private final ObjectMapper mapper = new ObjectMapper();

	@SuppressWarnings("unchecked")
	public Map<String, Object> readValue(InputStream is, boolean dataStartsWithArray) throws ParserException {
		try {
			// A top-level array can't be read as a Map, so it is read as a List and wrapped under
			// ARRAY_KEY: [1,2] gives {array: [1,2]}.
			if(dataStartsWithArray) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(ARRAY_KEY, mapper.readValue(is, List.class));
				return map;
			}
			return mapper.readValue(is, Map.class);
		} catch (IOException e) {
			throw new ParserException(e);
		}
	}

	public String writeValueAsString(Object o) throws ParserException {
		try {
			return mapper.writeValueAsString(o);
		} catch (IOException e) {
			throw new ParserException(e);
		}
	}
}
