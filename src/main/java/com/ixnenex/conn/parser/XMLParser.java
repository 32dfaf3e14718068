/*
 * Converts XML to nested maps and back with kXML's pull parser and serializer. readValue moves to
 * the root tag, then readElement recurses once per element and folds the children into a
 * LinkedHashMap, so document order survives. writeValueAsString walks a map the other way through
 * writeMap and writeElement, and turns each list back into repeated sibling tags.
 * dataStartsWithArray plays no part here.
 */
package com.ixnenex.conn.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML to map and back: an element with child elements is a map, an element with only text is its
 * string, and repeated sibling names are a list. The document reads as {rootName: content}.
 */
public class XMLParser implements Parser {

	public Map<String, Object> readValue(InputStream is, boolean dataStartsWithArray) throws ParserException {
		try {
			KXmlParser parser = new KXmlParser();
			// With a null encoding the pull parser works out the charset from the stream itself.
			parser.setInput(is, null);
			// nextTag skips the prolog and whitespace up to the root start tag, so getName below
			// is the root's name.
			parser.nextTag();
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			map.put(parser.getName(), readElement(parser));
			return map;
		} catch (XmlPullParserException e) {
			throw new ParserException(e);
		} catch (IOException e) {
			throw new ParserException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object readElement(KXmlParser parser) throws XmlPullParserException, IOException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		StringBuilder text = new StringBuilder();
		int event;
		// Stops at this element's own END_TAG; the END_TAGs of nested elements are consumed by the
		// recursive call, so this loop never sees them.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if(event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				Object value = readElement(parser);
				Object previous = map.get(name);
				// The second same-named sibling turns the single value into a list, and later ones
				// join it: <a>1</a><a>2</a><a>3</a> gives a=[1, 2, 3].
				if(previous instanceof List) {
					((List<Object>) previous).add(value);
				} else if(previous != null) {
					List<Object> list = new ArrayList<Object>();
					list.add(previous);
					list.add(value);
					map.put(name, list);
				} else {
					map.put(name, value);
				}
			} else if(event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Text is returned only when no child element was seen; in mixed content the text is
		// dropped and the map is kept.
		if(map.isEmpty()) {
			return text.toString();
		}
		return map;
	}

	public String writeValueAsString(Object o) throws ParserException {
		try {
			StringWriter writer = new StringWriter();
			KXmlSerializer serializer = new KXmlSerializer();
			serializer.setOutput(writer);
			// Anything other than a map writes no elements.
			if(o instanceof Map) {
				writeMap(serializer, (Map<?, ?>) o);
			}
			serializer.flush();
			return writer.toString();
		} catch (IOException e) {
			throw new ParserException(e);
		}
	}

	private static void writeMap(KXmlSerializer serializer, Map<?, ?> map) throws IOException {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			writeElement(serializer, String.valueOf(entry.getKey()), entry.getValue());
		}
	}

	private static void writeElement(KXmlSerializer serializer, String name, Object value) throws IOException {
		// A list repeats the tag once per item instead of nesting, the inverse of how readElement
		// builds lists.
		if(value instanceof List) {
			for (Object item : (List<?>) value) {
				writeElement(serializer, name, item);
			}
			return;
		}
		serializer.startTag(null, name);
		if(value instanceof Map) {
			writeMap(serializer, (Map<?, ?>) value);
		} else if(value != null) {
			// The serializer escapes the text, so & and < come out as &amp; and &lt;, as
			// ParsersTest checks.
			serializer.text(String.valueOf(value));
		}
		serializer.endTag(null, name);
	}
}
