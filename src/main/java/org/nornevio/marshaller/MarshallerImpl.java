/*
 * Marshals through an injected JacksonJsonizer. The DescriptorType argument is not consulted, so
 * every call reads or writes JSON.
 */
package org.nornevio.marshaller;

import com.google.inject.Inject;

import org.nornevio.marshaller.json.JacksonJsonizer;

/**
 * JSON, the only descriptor type, is handled by the jsonizer.
 */
public class MarshallerImpl implements Marshaller {

	private JacksonJsonizer jsonizer;

	@Override
	public String marshall(Object object, DescriptorType type) {
		return jsonizer.toJson(object);
	}

	@Override
	public <T> T unmarshall(String text, Class<T> outputType, DescriptorType type) {
		return jsonizer.fromJson(text, outputType);
	}

	/**
	 * Guice calls this after construction, so the jsonizer is null until injection has run.
	 */
	@Inject
	public void setJsonizer(JacksonJsonizer jsonizer) {
		this.jsonizer = jsonizer;
	}

}
