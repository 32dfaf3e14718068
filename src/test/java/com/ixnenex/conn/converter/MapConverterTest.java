/*
 * Tests MapConverter in both directions and ReflectionUtils cloning under Robolectric. Each test
 * builds nested maps with dict and picks a converter by the map's single outer key. It then checks
 * fields on the resulting model objects, or the map built back from them. The converters field is
 * filled anew for each test method, because JUnit creates a fresh instance for each one.
 */
package com.ixnenex.conn.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixnenex.conn.ServerCase;
import com.ixnenex.conn.model.Address;
import com.ixnenex.conn.model.Customer;
import com.ixnenex.conn.model.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapConverterTest {

	private final List<MapConverter> converters = converters();

	/**
	 * Holds a primitive, a boxed number, a self-typed reference, a list and a map, so one clone
	 * covers each kind of field plus a reference cycle.
	 */
	public static class Node {
		public long size;
		public Integer count;
		public Node other;
		public List<Object> flags;
		public Map<String, Object> extra;
	}

	/**
	 * Casting null to InputStream fixes which getConverters overload the bare null binds to.
	 */
	private static List<MapConverter> converters() {
		ServerCase.factory();
		return MapConverter.getConverters((InputStream) null);
	}

	/**
	 * Reads arguments as key, value, key, value, so dict("a", 1, "b", 2) gives {a=1, b=2}. An odd
	 * count throws ArrayIndexOutOfBoundsException, a non-String key throws ClassCastException, and
	 * a repeated key keeps its last value.
	 */
	private static Map<String, Object> dict(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		for(int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/**
	 * Nests map under the converter name as the only outer key, for example {User={id=7}}, and
	 * returns the first converted object. An unknown name gives a null list, so this helper cannot
	 * be used for that case.
	 */
	private Object convert(String converter, Map<String, Object> map) {
		return MapConverter.getConversionClass(converters, dict(converter, map)).get(0);
	}

	@Test
	public void convertsMapsIntoObjects() {
		// String inputs must be parsed: "7" becomes int 7, "3,5" becomes 3.5f with a comma decimal
		// separator, and "2001-02-03" becomes a Calendar.
		User user = (User) convert("User", dict("id", "7", "score", "3,5", "rate", 2, "born", "2001-02-03",
				"city", "Oslo", "homecity", "Rome", "tags", new ArrayList<Object>(Arrays.asList("x", "y")), "extra", dict("name", "Bob"),
				"addresses", new ArrayList<Object>(Arrays.asList(dict("city", "A"), dict("city", "B")))));
		assertEquals(7, user.id);
		assertEquals(3.5f, user.score, 0);
		assertEquals(2.0, user.rate, 0);
		assertEquals(2001, user.born.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, user.born.get(Calendar.MONTH));
		// Flat keys city and homecity must land in the nested address and home objects, and
		// extra's name must land on user.name.
		assertEquals("Oslo", user.address.city);
		assertEquals("Rome", user.home.city);
		assertEquals("B", user.addresses.get(1).city);
		assertEquals(Arrays.asList("x", "y"), user.tags);
		assertEquals("Bob", user.name);

		// The Second converter fills home from the addresses list, and the last entry, B, is
		// expected.
		User second = (User) convert("Second", dict("addresses", new ArrayList<Object>(Arrays.asList(dict("city", "A"), dict("city", "B")))));
		assertEquals("B", second.home.city);
		Customer customer = (Customer) convert("Customer", dict("name", "Cy", "level", "gold"));
		assertEquals("Cy", customer.name);
		assertEquals("gold", customer.level);
		assertEquals("Oslo", ((Address) convert("Plain", dict("city", "Oslo"))).city);
		// Calls getConversionClass directly because convert would fail on the null result.
		assertNull(MapConverter.getConversionClass(converters, dict("Unknown", dict())));
		// A null name value must not stop id from being set.
		assertEquals(7, ((User) convert("UserInfo", dict("id", 7, "name", null))).id);
		// Naming a primitive type is expected to give its default value, 0 for int.
		assertEquals(0, ReflectionUtils.createInstanceClass("int"));
	}

	@Test
	public void invertsObjectsIntoMaps() {
		User user = new User();
		user.id = 7;
		user.address = new Address();
		user.address.city = "Oslo";
		user.addresses = new ArrayList<Address>(Arrays.asList(user.address));
		// The result is keyed by the converter name. The single address is flattened into city,
		// while list elements are wrapped as {Address={...}}.
		Map<?, ?> inner = (Map<?, ?>) MapConverter.getInversionDict(converters, "User", user).get("User");
		assertEquals(7, inner.get("id"));
		assertEquals("Oslo", inner.get("city"));
		assertEquals(Arrays.asList(dict("Address", dict("city", "Oslo"))), inner.get("addresses"));
		// The Plain converter returns the fields with no outer key.
		assertEquals(dict("city", "Oslo"), MapConverter.getInversionDict(converters, "Plain", user.address));
	}

	@Test
	public void cloneObjectCopiesListsAndNestedObjects() {
		User user = (User) convert("User", dict("id", 7, "city", "Oslo", "tags", new ArrayList<Object>(Arrays.asList("x")),
				"addresses", new ArrayList<Object>(Arrays.asList(dict("city", "A")))));
		// Nested objects and lists must be new instances with equal contents.
		User copy = (User) ReflectionUtils.cloneObject(user);
		assertEquals(7, copy.id);
		assertNotSame(user.address, copy.address);
		assertEquals("Oslo", copy.address.city);
		assertNotSame(user.addresses.get(0), copy.addresses.get(0));
		assertEquals("A", copy.addresses.get(0).city);
		assertNotSame(user.tags, copy.tags);
		assertEquals(user.tags, copy.tags);

		Node node = new Node();
		node.size = 5;
		node.count = 3;
		node.flags = new ArrayList<Object>(Arrays.asList(true, 9L));
		node.extra = dict("k", "v");
		node.other = new Node();
		// Builds the cycle node, other, node; the copy must close the loop on itself, not on the
		// original.
		node.other.other = node;
		Node nodeCopy = (Node) ReflectionUtils.cloneObject(node);
		assertEquals(5, nodeCopy.size);
		assertEquals(node.count, nodeCopy.count);
		assertEquals(node.flags, nodeCopy.flags);
		assertNotSame(node.extra, nodeCopy.extra);
		assertEquals(node.extra, nodeCopy.extra);
		assertSame(nodeCopy, nodeCopy.other.other);
	}
}
