/*
 * Builds JSON-over-HTTP clients on Jackson: the static factories wrap an ObjectMapper in encoder
 * and decoder adapters and pass them to JsonHttpClient.forNotice or JsonHttpClient.forRequest.
 * Each adapter replaces a null mapper with Jacksons.defaultObjectMapper, so the overloads without
 * a mapper just pass null down. Decoders target a Class, a JavaType or a TypeReference. The Class
 * form is turned into a JavaType by the chosen mapper's type factory before it is stored. The
 * class has no state and no instances.
 */
package net.evsavan.commons.json.jackson;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.evsavan.commons.lang.Checks;
import net.evsavan.commons.net.JsonHttpClient;
import net.evsavan.commons.net.JsonHttpClient.JsonDecoder;
import net.evsavan.commons.net.JsonHttpClient.JsonEncoder;
import net.evsavan.commons.net.JsonHttpClient.JsonHttpNoticer;

public final class JacksonHttps {
	
	/**
	 * The private constructor keeps the class from being instantiated, so only its static methods
	 * are used.
	 */
	private JacksonHttps() {}
	
	public static JsonEncoder createEncoder() {
		return createEncoder(null);
	}
	
	public static JsonEncoder createEncoder(ObjectMapper objectMapper) {
		return new JacksonEncoder(objectMapper);
	}
	
	public static <R> JsonDecoder<R> createDecoder(Class<R> returnClass) {
		return createDecoder(null, returnClass);
	}
	
	public static <R> JsonDecoder<R> createDecoder(ObjectMapper objectMapper, Class<R> returnClass) {
		return new JacksonDecoder<R>(objectMapper, returnClass);
	}
	
	public static <R> JsonDecoder<R> createDecoder(JavaType javaType) {
		return createDecoder(null, javaType);
	}
	
	public static <R> JsonDecoder<R> createDecoder(ObjectMapper objectMapper, JavaType javaType) {
		return new JacksonDecoder<R>(objectMapper, javaType);
	}
	
	public static <R> JsonDecoder<R> createDecoder(ObjectMapper objectMapper, TypeReference<R> typeRef) {
		return new JacksonTypeReferenceDecoder<R>(objectMapper, typeRef);
	}
	
	/**
	 * A notice client takes only an encoder, here built on the default mapper.
	 */
	public static JsonHttpNoticer forNotice(String url) {
		return forNotice(url, createEncoder());
	}
	
	public static JsonHttpNoticer forNotice(String url, JsonEncoder encoder) {
		return JsonHttpClient.forNotice(url, encoder);
	}
	
	public static <R> JsonHttpClient<R> forRequest(String url, Class<R> returnClass) {
		return forRequest(url, null, returnClass);
	}
	
	/**
	 * The same mapper, possibly null, goes to both the encoder and the decoder, so request and
	 * response use one configuration; with null, both fall back to the default mapper.
	 */
	public static <R> JsonHttpClient<R> forRequest(String url, ObjectMapper objectMapper, Class<R> returnClass) {
		JsonEncoder encoder = createEncoder(objectMapper);
		JsonDecoder<R> decoder = createDecoder(objectMapper, returnClass);
		return JsonHttpClient.forRequest(url, encoder, decoder);
	}
	
	public static <R> JsonHttpClient<R> forRequest(String url, JavaType javaType) {
		return forRequest(url, null, javaType);
	}
	
	public static <R> JsonHttpClient<R> forRequest(String url, ObjectMapper objectMapper, JavaType javaType) {
		JsonEncoder encoder = createEncoder(objectMapper);
		JsonDecoder<R> decoder = createDecoder(objectMapper, javaType);
		return JsonHttpClient.forRequest(url, encoder, decoder);
	}
	
	public static <R> JsonHttpClient<R> forRequest(String url, TypeReference<R> typeRef) {
		return forRequest(url, null, typeRef);
	}
	
	public static <R> JsonHttpClient<R> forRequest(String url, ObjectMapper objectMapper, TypeReference<R> typeRef) {
		JsonEncoder encoder = createEncoder(objectMapper);
		JsonDecoder<R> decoder = createDecoder(objectMapper, typeRef);
		return JsonHttpClient.forRequest(url, encoder, decoder);
	}
	
	/**
	 * Only the encoder is created here, on the default mapper; the caller's decoder is used as
	 * given.
	 */
	public static <R> JsonHttpClient<R> forRequest(String url, JsonDecoder<R> decoder) {
		JsonEncoder encoder = createEncoder();
		return JsonHttpClient.forRequest(url, encoder, decoder);
	}
	
	public static <R> JsonHttpClient<R> forRequest(String url, JsonEncoder encoder, JsonDecoder<R> decoder) {
		return JsonHttpClient.forRequest(url, encoder, decoder);
	}
	
	
	private static class JacksonEncoder implements JsonEncoder {

		private final ObjectMapper objectMapper;

		JacksonEncoder(ObjectMapper objectMapper) {
			this.objectMapper = (objectMapper != null ? objectMapper : Jacksons.defaultObjectMapper);
		}

		@Override
		public String toJson(Object object) throws Exception {
			// A null object gives null rather than the text "null" that writeValueAsString would
			// produce for it.
			if (object == null) {
				return null;
			}
			return objectMapper.writeValueAsString(object);
		}
	}
	
	
	private static class JacksonDecoder<R> implements JsonDecoder<R> {

		private final ObjectMapper objectMapper;
		private final JavaType javaType;
		
		/**
		 * The class is resolved to a JavaType before delegating. Both this step and the other
		 * constructor fall back to the same default mapper, so the type is built by the mapper
		 * that later reads with it.
		 */
		JacksonDecoder(ObjectMapper objectMapper, Class<R> returnClass) {
			this(objectMapper, javaType(objectMapper, returnClass));
		}
		
		JacksonDecoder(ObjectMapper objectMapper, JavaType javaType) {
			// The type is verified as present before any field is assigned.
			Checks.verifyNotNull(javaType, "javaType");
			this.objectMapper = defaultIfNull(objectMapper);
			this.javaType = javaType;
		}

		@Override
		public R fromJson(String json) throws Exception {
			// The whole string is parsed into the stored type; parse and mapping errors propagate
			// through the declared Exception.
			return objectMapper.readValue(json, javaType);
		}
		
		private static ObjectMapper defaultIfNull(ObjectMapper objectMapper) {
			return (objectMapper != null ? objectMapper : Jacksons.defaultObjectMapper);
		}
		
		/**
		 * Applies the same null fallback as the constructor. For example, passing String.class
		 * with a null mapper builds a simple String type from the default mapper's type factory.
		 */
		private static JavaType javaType(ObjectMapper objectMapper, Class<?> returnClass) {
			objectMapper = defaultIfNull(objectMapper);
			return objectMapper.getTypeFactory().constructType(returnClass);
		}
	}
	
	
	/**
	 * Keeps the TypeReference itself instead of a JavaType, so a generic target such as List<Foo>,
	 * captured by an anonymous subclass, is resolved by the mapper on each read.
	 */
	private static class JacksonTypeReferenceDecoder<R> implements JsonDecoder<R> {

		private final ObjectMapper objectMapper;
		private final TypeReference<R> typeRef;
		
		JacksonTypeReferenceDecoder(ObjectMapper objectMapper, TypeReference<R> typeRef) {
			Checks.verifyNotNull(typeRef, "typeRef");
			this.objectMapper = (objectMapper != null ? objectMapper : Jacksons.defaultObjectMapper);
			this.typeRef = typeRef;
		}

		@Override
		public R fromJson(String json) throws Exception {
			// Reads with the captured TypeReference; errors propagate the same way as in the
			// JavaType decoder.
			return objectMapper.readValue(json, typeRef);
		}
	}
	
}
