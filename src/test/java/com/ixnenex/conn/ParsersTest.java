/*
 * Checks the request bodies that the services write and the answers they read, against the local
 * server of ServerCase. The first test records what each service sends, by method, content type
 * and body. The second serves one body per format and checks the objects, maps, raw bytes and
 * multipart parts that come back.
 */
package com.ixnenex.conn;

import static org.junit.Assert.assertEquals;

import com.ixnenex.conn.model.Address;
import com.ixnenex.conn.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParsersTest extends ServerCase {

	@Test
	public void sendsJsonXmlTextBodiesAndDelete() {
		answer("/echo", 200, "text/plain", "");
		Address address = new Address();
		// & and < test escaping: the JSON body keeps them as they are, the XML body must write
		// entities.
		address.city = "Oslo & <Rome>";
		List<Object> requests = new ArrayList<Object>();
		requests.add(address);
		call(service("postJson"), requests);
		call(service("putXml"), requests);
		HttpTaskConfig text = service("postText");
		// The $1 checks that the key value goes into outData literally, not as a regex replacement
		// group.
		text.setKeys(map("name", "Ann $1"));
		call(text);
		call(service("delete"));

		// exchanges and bodies are in call order, as each call waits for its answer before the
		// next one starts.
		assertEquals("POST", exchanges.get(0).getRequestMethod());
		assertEquals("application/json", exchanges.get(0).getRequestHeaders().getFirst("Content-Type"));
		assertEquals("{\"Address\":{\"city\":\"Oslo & <Rome>\"}}", bodies.get(0));
		assertEquals("PUT", exchanges.get(1).getRequestMethod());
		assertEquals("application/xml", exchanges.get(1).getRequestHeaders().getFirst("Content-Type"));
		assertEquals("<Address><city>Oslo &amp; &lt;Rome&gt;</city></Address>", bodies.get(1));
		assertEquals("POST", exchanges.get(2).getRequestMethod());
		assertEquals("name=Ann $1", bodies.get(2));
		assertEquals("DELETE", exchanges.get(3).getRequestMethod());
	}

	@Test
	public void readsEachAnswerFormat() {
		answer("/xml", 200, "application/xml", "<User><id>7</id><name>Ann</name>"
				+ "<addresses><city>Oslo</city></addresses><addresses><city>Rome</city></addresses></User>");
		User fromXml = (User) call(service("xml")).getObjects().get(0);
		assertEquals(7, fromXml.id);
		assertEquals("Rome", fromXml.addresses.get(1).city);
		// The *Dict services skip the converters, so the object is the parser's map with the root
		// name as its one key.
		Map<?, ?> xmlDict = (Map<?, ?>) call(service("xmlDict")).getObjects().get(0);
		assertEquals("Ann", ((Map<?, ?>) xmlDict.get("User")).get("name"));

		answer("/users", 200, "application/json", "{\"User\": {\"id\": 7}}");
		Map<?, ?> jsonDict = (Map<?, ?>) call(service("jsonDict")).getObjects().get(0);
		// Jackson reads 7 as an Integer, which equals the boxed 7 of the assertion.
		assertEquals(7, ((Map<?, ?>) jsonDict.get("User")).get("id"));

		answer("/array", 200, "application/json", "[{\"city\": \"Oslo\"}, {\"city\": \"Rome\"}]");
		User fromArray = (User) call(service("jsonArray")).getObjects().get(0);
		assertEquals("Rome", fromArray.addresses.get(1).city);

		answer("/raw", 200, "application/octet-stream", "raw bytes");
		assertEquals("raw bytes", new String(call(service("raw")).getData()));

		// The JSON part goes through the converters into objects, while the image part is kept raw
		// as MultiPartData with its Content-ID, type and file name.
		answer("/multipart", 200, "multipart/mixed; boundary=XYZ", "--XYZ\r\nContent-Type: application/json\r\n\r\n"
				+ "{\"User\": {\"id\": 9}}\r\n--XYZ\r\nContent-Type: image/png\r\nContent-ID: <pic>\r\n"
				+ "Content-Disposition: attachment; filename=\"a.png\"\r\n\r\nPNG\r\n--XYZ--\r\n");
		Response multipart = call(service("multipart"));
		assertEquals(9, ((User) multipart.getObjects().get(0)).id);
		MultiPartData part = multipart.getMultiPartData().get(0);
		assertEquals("<pic>", part.getContentId());
		assertEquals("image/png", part.getContentType());
		assertEquals("a.png", part.getFileName());
		assertEquals("PNG", new String(part.getData()));
	}
}
