package net.evsavan.commons.json.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

public final class Jacksons {
	
	/**
	 * The shared mapper that every null ObjectMapper argument falls back to.
	 */
	public static final ObjectMapper defaultObjectMapper = new ObjectMapper();
	
	private Jacksons() {}
}
