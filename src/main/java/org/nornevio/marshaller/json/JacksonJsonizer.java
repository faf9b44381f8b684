/*
 * Converts objects to JSON text and back with one shared Jackson ObjectMapper. Jackson's checked
 * processing errors become unchecked CoreExceptions that keep the original as cause.
 */
package org.nornevio.marshaller.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.nornevio.core.exception.CoreException;

/**
 * JSON through Jackson. Properties that the target class lacks are skipped when reading.
 */
public class JacksonJsonizer {

	/**
	 * With unknown properties ignored, JSON of a wider object such as {"id":7,"pages":412} still
	 * reads into a class that has only id.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public String toJson(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new CoreException(e);
		}
	}

	public <T> T fromJson(String json, Class<T> outputType) {
		try {
			return mapper.readValue(json, outputType);
		} catch (JsonProcessingException e) {
			throw new CoreException(e);
		}
	}

}
