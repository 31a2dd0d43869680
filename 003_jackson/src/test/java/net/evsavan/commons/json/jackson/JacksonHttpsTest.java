/*
 * Runs JacksonHttps clients against a local JDK HTTP server that records each request body and
 * answers with the status and body the test sets. It checks JSON encoding of a bean, decoding into
 * a class or a TypeReference, an empty body for a null request, and IOException on an error
 * status.
 */
package net.evsavan.commons.json.jackson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.core.type.TypeReference;
import com.sun.net.httpserver.HttpServer;

class JacksonHttpsTest {

	/**
	 * Public fields and a public no-argument constructor let Jackson read and build it; the
	 * expected JSON lists name, then count.
	 */
	public static class Item {
		public String name;
		public int count;

		public Item() {}

		Item(String name, int count) {
			this.name = name;
			this.count = count;
		}
	}

	private HttpServer server;
	private String url;
	private String received;
	private int status = 200;
	private String answer = "";

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 lets the system choose a free port, which is read back to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells the server there is no response body; it is used when answer is
			// empty.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/items";
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void requestSendsBeanAndDecodesAnswer() throws Exception {
		answer = "{\"name\":\"reply\",\"count\":2}";

		Item reply = JacksonHttps.forRequest(url, Item.class).request(new Item("a", 1));

		assertEquals("{\"name\":\"a\",\"count\":1}", received);
		assertEquals("reply", reply.name);
		assertEquals(2, reply.count);
	}

	@Test
	void requestWithGenericAnswer() throws Exception {
		answer = "[{\"name\":\"x\",\"count\":3}]";

		// A null object is expected to encode to null, so the request goes out without a body.
		List<Item> items = JacksonHttps.forRequest(url, new TypeReference<List<Item>>() {}).request(null);

		assertEquals("", received);
		assertEquals(3, items.get(0).count);
	}

	@Test
	void errorStatusThrows() {
		status = 500;
		// Status 500 is outside 2xx, so both calls are expected to throw IOException rather than
		// decode the {} body.
		answer = "{}";

		assertThrows(IOException.class, () -> JacksonHttps.forRequest(url, Item.class).request(new Item("a", 1)));
		assertThrows(IOException.class, () -> JacksonHttps.forNotice(url).notice(new Item("a", 1)));
	}

	@Test
	void noticeSendsBean() throws Exception {
		JacksonHttps.forNotice(url).notice(new Item("n", 5));

		assertEquals("{\"name\":\"n\",\"count\":5}", received);
	}

	@Test
	void encoderAndDecoderAlone() throws Exception {
		String json = JacksonHttps.createEncoder().toJson(new Item("e", 7));
		Item item = JacksonHttps.createDecoder(Item.class).fromJson(json);

		assertEquals("e", item.name);
		assertEquals(7, item.count);
		assertNull(JacksonHttps.createEncoder().toJson(null));
		assertThrows(IllegalArgumentException.class, () -> JacksonHttps.createDecoder((Class<Item>) null));
		assertThrows(IllegalArgumentException.class, () -> JacksonHttps.createDecoder(null, (TypeReference<Item>) null));
	}
}
