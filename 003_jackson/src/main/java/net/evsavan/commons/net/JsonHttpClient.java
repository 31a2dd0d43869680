package net.evsavan.commons.net;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublisher;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

/**
 * Sends an object, encoded by its encoder, to its URL over HTTP(S) as a POST and returns the
 * answer decoded by its decoder. An answer whose status is not a success throws IOException.
 */
public final class JsonHttpClient<R> {
	
	private static final HttpClient HTTP_CLIENT = HttpClient.newHttpClient();
	
	public interface JsonEncoder {
		/** A null result means the request has no body. */
		String toJson(Object object) throws Exception;
	}
	
	public interface JsonDecoder<R> {
		R fromJson(String json) throws Exception;
	}
	
	/** Sends like a client, but decodes nothing. */
	public interface JsonHttpNoticer {
		void notice(Object object) throws Exception;
	}
	
	public static <R> JsonHttpClient<R> forRequest(String url, JsonEncoder encoder, JsonDecoder<R> decoder) {
		return new JsonHttpClient<R>(url, encoder, decoder);
	}
	
	public static JsonHttpNoticer forNotice(String url, JsonEncoder encoder) {
		return object -> send(url, encoder, object);
	}
	
	private final String url;
	private final JsonEncoder encoder;
	private final JsonDecoder<R> decoder;
	
	private JsonHttpClient(String url, JsonEncoder encoder, JsonDecoder<R> decoder) {
		this.url = url;
		this.encoder = encoder;
		this.decoder = decoder;
	}
	
	public R request(Object object) throws Exception {
		return decoder.fromJson(send(url, encoder, object));
	}
	
	private static String send(String url, JsonEncoder encoder, Object object) throws Exception {
		String json = encoder.toJson(object);
		BodyPublisher body = (json == null ? BodyPublishers.noBody() : BodyPublishers.ofString(json));
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/json; charset=UTF-8")
				.POST(body)
				.build();
		HttpResponse<String> response = HTTP_CLIENT.send(request, BodyHandlers.ofString());
		if (response.statusCode() / 100 != 2) {
			throw new IOException("HTTP " + response.statusCode() + " from " + url + ": " + response.body());
		}
		return response.body();
	}
}
